/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Verification of XAdES signatures: no job of the client verifies one; not supported.
 */
package xades4j.verification;

import org.w3c.dom.Element;

public class XadesVerifier {
    public XAdESVerificationResult verify(Element signature, Object options) {
        throw new UnsupportedOperationException("Verification is not supported by this replacement");
    }
}
