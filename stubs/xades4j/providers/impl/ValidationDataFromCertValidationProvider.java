/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Validation data taken from a certificate validation provider.
 */
package xades4j.providers.impl;

import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationDataProvider;

public class ValidationDataFromCertValidationProvider implements ValidationDataProvider {
    final CertificateValidationProvider certificateValidator;

    public ValidationDataFromCertValidationProvider(CertificateValidationProvider certificateValidator) {
        this.certificateValidator = certificateValidator;
    }
}
