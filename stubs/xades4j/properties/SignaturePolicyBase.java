/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The signature policy a signature declares.
 */
package xades4j.properties;

public abstract class SignaturePolicyBase {
}
