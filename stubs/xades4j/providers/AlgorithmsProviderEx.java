/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * The algorithms of a signature, as XML Signature URIs.
 */
package xades4j.providers;

public interface AlgorithmsProviderEx {
    String getSignatureAlgorithm(String keyAlgorithm);

    String getCanonicalizationAlgorithm();

    String getDigestAlgorithm();
}
