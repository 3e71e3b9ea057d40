/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Basic options of a signature.
 */
package xades4j.providers;

public interface BasicSignatureOptionsProvider {
    /** Whether KeyInfo carries the signing certificate and its chain. */
    boolean includeSigningCertificate();
}
