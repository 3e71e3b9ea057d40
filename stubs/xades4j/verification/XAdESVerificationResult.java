/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The result of verifying a signature.
 */
package xades4j.verification;

import xades4j.providers.ValidationData;

public class XAdESVerificationResult {
    final ValidationData validationData;

    public XAdESVerificationResult(ValidationData validationData) {
        this.validationData = validationData;
    }

    public ValidationData getValidationData() {
        return validationData;
    }
}
