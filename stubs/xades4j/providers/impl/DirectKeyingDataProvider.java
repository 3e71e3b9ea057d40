/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Keying data given directly.
 */
package xades4j.providers.impl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import xades4j.providers.KeyingDataProvider;

public class DirectKeyingDataProvider implements KeyingDataProvider {
    final List<X509Certificate> chain;
    final PrivateKey key;

    public DirectKeyingDataProvider(List<X509Certificate> chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }

    @Override
    public List<X509Certificate> getSigningCertificateChain() {
        return chain;
    }

    @Override
    public PrivateKey getSigningKey() {
        return key;
    }
}
