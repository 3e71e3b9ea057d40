/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * An unsigned signature property.
 */
package xades4j.properties;

public interface UnsignedSignatureProperty {
}
