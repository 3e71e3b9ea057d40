/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * What a signer is made with: keying data, algorithms, options and the signature policy.
 */
package xades4j.production;

import xades4j.providers.AlgorithmsProviderEx;
import xades4j.providers.BasicSignatureOptionsProvider;
import xades4j.providers.KeyingDataProvider;
import xades4j.providers.SignaturePolicyInfoProvider;
import xades4j.providers.impl.TSAHttpAuthenticationData;

public abstract class XadesSigningProfile {
    final KeyingDataProvider keyingProvider;
    AlgorithmsProviderEx algorithms;
    BasicSignatureOptionsProvider options;
    SignaturePolicyInfoProvider policyProvider;
    TSAHttpAuthenticationData tsaAuthentication;

    protected XadesSigningProfile(KeyingDataProvider keyingProvider) {
        this.keyingProvider = keyingProvider;
    }

    public XadesSigningProfile withPolicyProvider(SignaturePolicyInfoProvider policyProvider) {
        this.policyProvider = policyProvider;
        return this;
    }

    /** Only the time-stamp server's authentication data is bound. */
    public <T> XadesSigningProfile withBinding(Class<T> type, T value) {
        if (value instanceof TSAHttpAuthenticationData)
            tsaAuthentication = (TSAHttpAuthenticationData) value;
        return this;
    }

    public XadesSigningProfile withAlgorithmsProviderEx(AlgorithmsProviderEx algorithms) {
        this.algorithms = algorithms;
        return this;
    }

    public XadesSigningProfile withBasicSignatureOptionsProvider(BasicSignatureOptionsProvider options) {
        this.options = options;
        return this;
    }

    public abstract XadesSigner newSigner();
}
