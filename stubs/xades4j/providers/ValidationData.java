/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The certificates and CRLs that validate a certificate.
 */
package xades4j.providers;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class ValidationData {
    final Collection<X509Certificate> certs;
    final Collection<X509CRL> crls;

    public ValidationData(Collection<X509Certificate> certs, Collection<X509CRL> crls) {
        this.certs = certs;
        this.crls = crls;
    }

    public Collection<X509Certificate> getCerts() {
        return certs;
    }

    public Collection<X509CRL> getCrls() {
        return crls;
    }
}
