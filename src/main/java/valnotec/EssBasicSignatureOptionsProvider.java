/*
 * Tells xades4j to put the signing certificate into each signature it makes.
 */
package valnotec;

import xades4j.providers.BasicSignatureOptionsProvider;

/**
 * Signatures carry the signing certificate.
 */
public class EssBasicSignatureOptionsProvider implements BasicSignatureOptionsProvider {

    @Override
    public boolean includeSigningCertificate() {
        // Returning true puts the certificate into KeyInfo.
        return true;
    }
}
