/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Profile of signature verifiers.
 */
package xades4j.verification;

import xades4j.providers.CertificateValidationProvider;

public class XadesVerificationProfile {
    public XadesVerificationProfile(CertificateValidationProvider certificateValidator) {
    }

    public XadesVerifier newVerifier() {
        return new XadesVerifier();
    }
}
