/*
 * Drives the certificate-export menu item through a Main window. One test picks the single card
 * certificate, saves to a chosen file and enters the PIN. It then checks that the saved Zahtev XML
 * holds the certificate data and a signature that verifies against ponudjac.cer, with no time
 * stamp. The other test checks that export is refused while logged in to an auction. Setup runs
 * once for the class, and windows are closed after each test so dialog lookups start clean.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import Signing.X509Cert;

/**
 * Opcije → Izvezi podatke o sertifikatu, through Main.
 */
class IzvozSertifikataTest {

    @BeforeAll
    static void pripremi() throws Exception {
        Okruzenje.pripremi();
    }

    @AfterEach
    void zatvori() throws Exception {
        Okruzenje.zatvoriProzore();
    }

    @Test
    void izvozPotpisanihPodatakaOSertifikatu() throws Exception {
        File izvoz = new File(Okruzenje.radniFolder(), "izvoz.xml");
        // Removes any file left by an earlier run, so the parse below reads only what this export
        // wrote.
        izvoz.delete();
        Main main = Okruzenje.otvoriMain();
        Okruzenje.izaberi(main, "Opcije", "Izvezi podatke o sertifikatu");
        Dialog izbor = Okruzenje.dijalog("Izbor sertifikata");
        JTable sertifikati = Okruzenje.nadji(izbor, JTable.class, null);
        // Exactly one certificate is offered for export.
        assertEquals(1, (int) Okruzenje.naEdt(sertifikati::getRowCount));
        Okruzenje.naEdt(() -> {
            sertifikati.setRowSelectionInterval(0, 0);
            return null;
        });
        Okruzenje.klikni(izbor, "Potvrdi");

        Dialog snimanje = Okruzenje.dijalog("Izaberite ili imenujte novi fajl za snimanje podataka o sertifikatu");
        JFileChooser chooser = Okruzenje.nadji(snimanje, JFileChooser.class, null);
        // The proposed file name is the certificate holder's name plus ".xml".
        assertEquals("Petar Petrović.xml", Okruzenje.naEdt(() -> chooser.getSelectedFile().getName()));
        Okruzenje.naEdt(() -> {
            // The name is given without an extension, yet izvoz.xml is read below, so the
            // application appends ".xml".
            chooser.setSelectedFile(new File(Okruzenje.radniFolder(), "izvoz"));
            chooser.approveSelection();
            return null;
        });
        Okruzenje.unesiPin("1234");
        assertEquals("Podaci o sertifikatu uspešno snimljeni.", Okruzenje.potvrdiPoruku("Info"));

        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(new File(Okruzenje.KARTICA, "ponudjac.cer")));
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(izvoz);
        assertEquals("Zahtev", doc.getDocumentElement().getTagName());
        // The serial number is expected in uppercase hex; serial 255 would give "FF".
        assertEquals(cert.getSerialNumber().toString(16).toUpperCase(), doc.getElementsByTagName("SerijskiBrojSertifikata").item(0).getTextContent());
        assertEquals(X509Cert.getThumbPrint(cert), doc.getElementsByTagName("ThumbprintSertifikata").item(0).getTextContent());
        assertEquals(cert.getIssuerDN().getName(), doc.getElementsByTagName("IssuerSertifikata").item(0).getTextContent());

        // Marks the root's Id attribute as an XML ID, so a reference by "#Id" can resolve when the
        // signature is checked.
        xades4j.utils.DOMHelper.useIdAsXmlId(doc.getDocumentElement());
        Element potpis = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
        assertEquals("Potpis_ucesnika_licitacije", potpis.getAttribute("Id"));
        // The Apache XML Security library must be initialised before an XMLSignature is built from
        // an element.
        org.apache.xml.security.Init.init();
        XMLSignature signature = new XMLSignature(potpis, "");
        assertTrue(signature.checkSignatureValue(cert));
        assertEquals(cert, signature.getKeyInfo().getX509Certificate());
        // This export signs without a SignatureTimeStamp, unlike the XAdES-T signing in
        // KarticaTest.
        assertEquals(0, doc.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp").getLength());
    }

    @Test
    void izvozNijeDozvoljenTokomLicitacije() throws Exception {
        // Logs in first, so the export is attempted during an active session.
        Main main = LicitacijaTest.prijava(Okruzenje.LINK_TIP1);
        Okruzenje.izaberi(main, "Opcije", "Izvezi podatke o sertifikatu");
        assertEquals("Greška prilikom izvoza sertifikata: Ova operacija nije dozvoljena dok ste aktivni na licitaciji!", Okruzenje.potvrdiPoruku("Greška"));
        // The link field stays read-only, which shows the session was not ended by the refused
        // export.
        assertTrue(Okruzenje.naEdt(() -> !Okruzenje.nadji(main, JTextField.class, "link za pristup").isEditable()));
        // the session goes on with its own web client
        assertTrue(main.licitacijaClient != null && main.myLogger != null);
    }
}
