/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Unsigned properties to add to a signature.
 */
package xades4j.properties;

import java.util.Collection;

public class UnsignedProperties {
    public final Collection<UnsignedSignatureProperty> signatureProperties;

    public UnsignedProperties(Collection<UnsignedSignatureProperty> signatureProperties) {
        this.signatureProperties = signatureProperties;
    }
}
