/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Enveloped signatures: no job of the client makes one (only the XAdES-C branch calls it).
 */
package xades4j.production;

import org.w3c.dom.Element;

public class Enveloped {
    final XadesSigner signer;

    public Enveloped(XadesSigner signer) {
        this.signer = signer;
    }

    public void sign(Element elementToSign) {
        throw new UnsupportedOperationException("Enveloped signatures are not supported by this replacement");
    }
}
