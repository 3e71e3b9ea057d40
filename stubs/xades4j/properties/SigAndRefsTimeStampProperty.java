/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The SigAndRefsTimeStamp property of XAdES-X.
 */
package xades4j.properties;

public class SigAndRefsTimeStampProperty implements UnsignedSignatureProperty {
}
