/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The RevocationValues property of XAdES-X-L.
 */
package xades4j.properties;

import java.security.cert.X509CRL;
import java.util.Collection;

public class RevocationValuesProperty implements UnsignedSignatureProperty {
    public final Collection<X509CRL> crls;

    public RevocationValuesProperty(Collection<X509CRL> crls) {
        this.crls = crls;
    }
}
