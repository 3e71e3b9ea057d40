/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * An implied signature policy (xades:SignaturePolicyImplied).
 */
package xades4j.properties;

public class SignaturePolicyImpliedProperty extends SignaturePolicyBase {
}
