/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * XAdES-C: no job of the client makes one; the form is not supported.
 */
package xades4j.production;

import org.w3c.dom.Node;

public class SignerC extends SignerT {
    SignerC(XadesSigningProfile profile) {
        super(profile);
    }

    @Override
    public void sign(SignedDataObjects objects, Node parent, String signatureId, String envelopeName) {
        throw new UnsupportedOperationException("XAdES-C is not supported by this replacement");
    }
}
