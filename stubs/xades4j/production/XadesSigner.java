/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * Makes an enveloping signature: a root element named envelopeName under parent holds the
 * ds:Signature with the given Id, the data objects in ds:Object elements.
 */
package xades4j.production;

import org.w3c.dom.Node;

public interface XadesSigner {
    void sign(SignedDataObjects objects, Node parent, String signatureId, String envelopeName) throws Exception;
}
