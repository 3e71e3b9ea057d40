/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Profile of XAdES-C signers (the form itself is not supported, see SignerC).
 */
package xades4j.production;

import xades4j.providers.KeyingDataProvider;
import xades4j.providers.ValidationDataProvider;

public class XadesCSigningProfile extends XadesSigningProfile {
    public XadesCSigningProfile(KeyingDataProvider keyingProvider, ValidationDataProvider validationDataProvider) {
        super(keyingProvider);
    }

    @Override
    public XadesSigner newSigner() {
        return new SignerC(this);
    }
}
