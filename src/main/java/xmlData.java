import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The last input parameters and board received from the service, as XML documents.
 */
public final class xmlData {

    public static Document xmlUlazni;
    public static Document xmlTabla;

    public static Document stringToXmlDocument(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
