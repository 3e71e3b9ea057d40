/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Gives the signature policy.
 */
package xades4j.providers;

import xades4j.properties.SignaturePolicyBase;

public interface SignaturePolicyInfoProvider {
    SignaturePolicyBase getSignaturePolicy();
}
