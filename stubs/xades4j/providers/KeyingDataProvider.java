/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Gives the signing key and its certificate chain (the signing certificate first).
 */
package xades4j.providers;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public interface KeyingDataProvider {
    List<X509Certificate> getSigningCertificateChain();

    PrivateKey getSigningKey();
}
