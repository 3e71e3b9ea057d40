/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Validates a certificate and gives the data that validated it.
 */
package xades4j.providers;

import java.security.cert.X509Certificate;

public interface CertificateValidationProvider {
    ValidationData validate(X509Certificate certificate) throws Exception;
}
