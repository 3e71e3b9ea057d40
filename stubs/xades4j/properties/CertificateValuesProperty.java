/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The CertificateValues property of XAdES-X-L.
 */
package xades4j.properties;

import java.security.cert.X509Certificate;
import java.util.Collection;

public class CertificateValuesProperty implements UnsignedSignatureProperty {
    public final Collection<X509Certificate> certificates;

    public CertificateValuesProperty(Collection<X509Certificate> certificates) {
        this.certificates = certificates;
    }
}
