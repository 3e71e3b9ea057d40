/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Gives the extender of existing signatures (used only by the XAdES-X branches).
 */
package xades4j.production;

public class XadesFormatExtenderProfile {
    public XadesSignatureFormatExtenderImpl getFormatExtender() {
        return new XadesSignatureFormatExtenderImpl();
    }
}
