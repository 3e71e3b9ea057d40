/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * XML content signed inside a ds:Object of the signature.
 */
package xades4j.production;

import org.w3c.dom.Node;

import xades4j.properties.DataObjectDesc;

public class EnvelopedXmlObject extends DataObjectDesc {
    public EnvelopedXmlObject(Node content, String mimeType, String encoding) {
        super(content, mimeType, encoding);
    }
}
