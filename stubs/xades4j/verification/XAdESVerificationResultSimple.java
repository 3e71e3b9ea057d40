/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * A short verification result: an error text ("" when none) and the signer certificates.
 */
package xades4j.verification;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class XAdESVerificationResultSimple {
    public String err;
    public List<X509Certificate> signerCerts;

    /** From a verification that went through: no error, the certificates of its validation data. */
    public XAdESVerificationResultSimple(XAdESVerificationResult result) {
        err = "";
        signerCerts = new ArrayList<X509Certificate>(result.getValidationData().getCerts());
    }
}
