/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * A data object to be signed.
 */
package xades4j.properties;

import org.w3c.dom.Node;

public abstract class DataObjectDesc {
    public final Node content;
    public final String mimeType;
    public final String encoding;

    protected DataObjectDesc(Node content, String mimeType, String encoding) {
        this.content = content;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }
}
