/*
 * Fixes the algorithms xades4j uses for signing: RSA with SHA-1 for the signature value, SHA-1 for
 * reference digests, and inclusive canonical XML 1.0 with comments left out.
 */
package valnotec;

import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;

import xades4j.providers.AlgorithmsProviderEx;

/**
 * RSA-SHA1 signatures, SHA-1 digests and canonical XML 1.0.
 */
public class Sha1Alghorithm implements AlgorithmsProviderEx {

    @Override
    public String getSignatureAlgorithm(String keyAlgorithm) {
        return XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1;
    }

    @Override
    public String getCanonicalizationAlgorithm() {
        return Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS;
    }

    @Override
    public String getDigestAlgorithm() {
        return Constants.ALGO_ID_DIGEST_SHA1;
    }
}
