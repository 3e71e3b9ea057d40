/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Extending existing signatures (XAdES-X, X-L): no job of the client does it; not supported.
 */
package xades4j.production;

import org.apache.xml.security.signature.XMLSignature;

import xades4j.properties.UnsignedProperties;

public class XadesSignatureFormatExtenderImpl {
    public void enrichSignature(XMLSignature signature, UnsignedProperties properties) {
        throw new UnsupportedOperationException("Extending signatures is not supported by this replacement");
    }
}
