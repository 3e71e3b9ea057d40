/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Gives validation data for XAdES-C.
 */
package xades4j.providers;

public interface ValidationDataProvider {
}
