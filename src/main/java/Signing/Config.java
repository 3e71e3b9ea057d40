/*
 * Reads and writes single text settings in an XML file under Statics.appWorkingFolder. Each call
 * parses the file anew, so nothing is cached between a write and a later read. Lookups use
 * getElementsByTagName, which searches every descendant of the root, and only the first match
 * counts. Reads turn every error into null, while writes only print the stack trace.
 */
package Signing;

import StaticAppRefs.Statics;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Settings kept in cfg.xml in the working folder, one element per key under the root element.
 * A missing file or key reads as null; the file is created on the first write.
 */
public final class Config {

    static File cfgFile() {
        return new File(Statics.appWorkingFolder + File.separator + "cfg.xml");
    }

    public static String VratiVrednostKonfiguracionogElementa(String kljuc) {
        try {
            // A missing file reads as no value, not as an error.
            if (!cfgFile().exists())
                return null;
            NodeList elementi = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cfgFile())
                    .getDocumentElement().getElementsByTagName(kljuc);
            return elementi.getLength() == 0 ? null : elementi.item(0).getTextContent();
        } catch (Exception e) {
            return null;
        }
    }

    public static void PostaviKonfiguracioniElement(String kljuc, String vrednost) {
        try {
            Document cfg;
            if (cfgFile().exists()) {
                cfg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cfgFile());
            } else {
                cfg = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                cfg.appendChild(cfg.createElement("Konfiguracija"));
            }
            // An existing element for the key is overwritten in place. Otherwise a new one is
            // appended under the root, so a key written here appears only once.
            NodeList elementi = cfg.getDocumentElement().getElementsByTagName(kljuc);
            Element element = (Element) elementi.item(0);
            if (element == null) {
                element = cfg.createElement(kljuc);
                cfg.getDocumentElement().appendChild(element);
            }
            element.setTextContent(vrednost);
            // The whole document is written back to the file on every call.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(cfg), new StreamResult(cfgFile()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
