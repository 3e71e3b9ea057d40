/*
 * Part of the small replacement of the modified xades4j library that the client was built with
 * (no registry serves it): only the members the client calls, written from those calls.
 * DOM helpers.
 */
package xades4j.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DOMHelper {
    /** Marks every Id attribute in the element and below as an XML ID, so references find it. */
    public static void useIdAsXmlId(Element element) {
        if (element.hasAttributeNS(null, "Id"))
            element.setIdAttributeNS(null, "Id", true);
        NodeList all = element.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (((Element) all.item(i)).hasAttributeNS(null, "Id"))
                ((Element) all.item(i)).setIdAttributeNS(null, "Id", true);
    }
}
