/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Profile of XAdES-BES signers.
 */
package xades4j.production;

import xades4j.providers.KeyingDataProvider;

public class XadesBesSigningProfile extends XadesSigningProfile {
    public XadesBesSigningProfile(KeyingDataProvider keyingProvider) {
        super(keyingProvider);
    }

    @Override
    public XadesSigner newSigner() {
        return new SignerBES(this);
    }
}
