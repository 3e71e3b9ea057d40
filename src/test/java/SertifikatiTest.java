/*
 * Checks TrustCertificateStore against a fresh store file. It then tests that a TLS Context built
 * from a certificate list completes a handshake with the service on localhost:8443 when given the
 * service certificate and fails when given the CA certificate alone. Finally it drives the
 * Sertifikati dialog to add, refuse, inspect and delete SSL certificates. The certificates come
 * from files that setup.sh writes during Okruzenje.pripremi and are loaded once before all tests,
 * and every window is closed after each test. The dialog test finds its tables and buttons by
 * their position in the content pane, so it depends on the dialog's layout order.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import SSLContextProvider.Context;
import TCS.TrustCertificateStore;

/**
 * The certificate stores, the TLS context built from one, and Podešavanja → CA i SSL Sertifikati.
 */
class SertifikatiTest {

    static X509Certificate ca, ponudjac, servis;

    @BeforeAll
    static void pripremi() throws Exception {
        // Also starts the service that the handshake test connects to.
        Okruzenje.pripremi();
        ca = ucitaj("ca.cer");
        ponudjac = ucitaj("ponudjac.cer");
        servis = ucitaj("service.cer");
    }

    @AfterEach
    void zatvori() throws Exception {
        // Closing everything after each test keeps a dialog left open by a failed test from being
        // found by the next one.
        Okruzenje.zatvoriProzore();
    }

    static X509Certificate ucitaj(String ime) throws Exception {
        try (FileInputStream in = new FileInputStream(new File(Okruzenje.KARTICA, ime))) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void skladisteDodajeBriseINizuLanac() throws Exception {
        // The old file is deleted so that the constructor must create the store; the exists check
        // then shows the constructor writes it at once.
        File putanja = new File(Okruzenje.radniFolder(), "test-skladiste");
        putanja.delete();
        TrustCertificateStore skladiste = new TrustCertificateStore(putanja.getPath(), "licitacija");
        assertTrue(putanja.exists());
        // With an empty store the chain holds only the leaf certificate itself.
        assertEquals(List.of(ponudjac), skladiste.buildCertificateChain(ponudjac));
        // An empty string means success; adding the same certificate a second time must return a
        // nonempty message.
        assertEquals("", skladiste.addCertificateToStore(ca));
        assertTrue(skladiste.addCertificateToStore(ca).length() > 0);
        // A new instance reads the file, proving the add was saved; the chain now ends in ca, the
        // issuer of ponudjac.
        assertEquals(List.of(ponudjac, ca), new TrustCertificateStore(putanja.getPath(), "licitacija").buildCertificateChain(ponudjac));
        assertEquals(List.of(ca), new TrustCertificateStore(putanja.getPath(), "licitacija").getAllCerts());
        assertEquals("", skladiste.deleteCertificateFromStore(ca));
        assertTrue(skladiste.deleteCertificateFromStore(ca).length() > 0);
        assertEquals(Collections.emptyList(), new TrustCertificateStore(putanja.getPath(), "licitacija").getAllCerts());
        // The existing file opened with another password must fail with IOException.
        assertThrows(java.io.IOException.class, () -> new TrustCertificateStore(putanja.getPath(), "pogresna"));
    }

    @Test
    void kontekstVerujeSamoNavedenimSertifikatima() throws Exception {
        try (SSLSocket s = (SSLSocket) new Context(List.of(servis)).getContext().getSocketFactory().createSocket("localhost", 8443)) {
            s.startHandshake();
        }
        try (SSLSocket s = (SSLSocket) new Context(List.of(ca)).getContext().getSocketFactory().createSocket("localhost", 8443)) {
            assertThrows(javax.net.ssl.SSLException.class, s::startHandshake);
        }
    }

    /**
     * Collects the view of each JScrollPane one level below the content pane, in component order,
     * and returns the one at index koja. A view that is not a JTable throws ClassCastException,
     * and too few panes throw IndexOutOfBoundsException.
     */
    static JTable tabela(Dialog d, int koja) {
        java.util.List<JTable> tabele = new java.util.ArrayList<>();
        for (java.awt.Component c : ((javax.swing.JDialog) d).getContentPane().getComponents())
            if (c instanceof java.awt.Container)
                for (java.awt.Component k : ((java.awt.Container) c).getComponents())
                    if (k instanceof JScrollPane)
                        tabele.add((JTable) ((JScrollPane) k).getViewport().getView());
        return tabele.get(koja);
    }

    static void izaberiFajl(File fajl) throws Exception {
        Dialog izbor = Okruzenje.dijalog("Izbor fajla sertifikata:");
        Okruzenje.naEdt(() -> {
            JFileChooser chooser = Okruzenje.nadji(izbor, JFileChooser.class, null);
            // approveSelection closes the chooser as the approve button would, so the dialog goes
            // on with the chosen file.
            chooser.setSelectedFile(fajl);
            chooser.approveSelection();
            return null;
        });
    }

    /** Dodaj a PEM file to the SSL store, a non-certificate refused, Detalji, Obriši. */
    @Test
    void dijalogSertifikata() throws Exception {
        Main main = Okruzenje.otvoriMain();
        Okruzenje.izaberi(main, "Podešavanja", "CA i SSL Sertifikati");
        Dialog d = Okruzenje.dijalog("Sertifikati");
        // the SSL list is the first scroll pane added, the CA list the second
        JTable ssl = tabela(d, 0);
        // Both stores start with one certificate each; the SSL one is servis, as the final store
        // check shows.
        assertEquals(1, tabela(d, 1).getRowCount());
        assertEquals(1, ssl.getRowCount());

        // The buttons are collected from the first panel of the content pane only, in its
        // component order.
        java.awt.Component[] dugmad = Okruzenje.naEdt(() -> {
            java.util.List<java.awt.Component> l = new java.util.ArrayList<>();
            for (java.awt.Component c : ((javax.swing.JPanel) ((javax.swing.JDialog) d).getContentPane().getComponent(0)).getComponents())
                if (c instanceof javax.swing.JButton)
                    l.add(c);
            return l.toArray(new java.awt.Component[0]);
        });
        // buttons in order: Dodaj, Obriši, Detalji (CA), Dodaj, Obriši, Detalji (SSL)
        klikni(dugmad[3]);
        izaberiFajl(new File(Okruzenje.KARTICA, "ponudjac.cer"));
        // The click is asynchronous, so the test waits for the table to grow to two rows.
        Okruzenje.cekaj(() -> tabela(d, 0).getRowCount() == 2, "dodat sertifikat");

        File nijeSertifikat = new File(Okruzenje.radniFolder(), "nije.cer");
        Files.writeString(nijeSertifikat.toPath(), "nije sertifikat");
        klikni(dugmad[3]);
        izaberiFajl(nijeSertifikat);
        // The refused file produces a message dialog with an empty title, and the table keeps its
        // two rows.
        assertTrue(Okruzenje.potvrdiPoruku("").startsWith("Greška: "));
        assertEquals(2, tabela(d, 0).getRowCount());

        JTable novi = tabela(d, 0);
        // Column 1 holds the certificate objects; the row equal to ponudjac is selected so that
        // Detalji and Obriši act on it.
        int red = Okruzenje.naEdt(() -> {
            for (int i = 0; i < novi.getRowCount(); i++)
                if (novi.getValueAt(i, 1).equals(ponudjac))
                    return i;
            return -1;
        });
        Okruzenje.naEdt(() -> {
            novi.setRowSelectionInterval(red, red);
            return null;
        });
        klikni(dugmad[5]);
        Dialog detalji = Okruzenje.dijalog("Detalji sertifikata");
        String tekst = Okruzenje.naEdt(() -> Okruzenje.nadji(detalji, javax.swing.JTextArea.class, null).getText());
        // The serial number is expected in uppercase hexadecimal, for example serial 255 shown as
        // FF.
        assertTrue(tekst.contains("Serijski broj: " + ponudjac.getSerialNumber().toString(16).toUpperCase()));
        assertTrue(tekst.contains(Signing.X509Cert.getThumbPrint(ponudjac)));
        Okruzenje.klikni(detalji, "Zatvori");
        Okruzenje.cekaj(() -> !detalji.isShowing(), "zatvaranje detalja");

        // Obriši removes the selected ponudjac row; reopening the SSL store from disk must then
        // give only servis.
        klikni(dugmad[4]);
        Okruzenje.cekaj(() -> tabela(d, 0).getRowCount() == 1, "obrisan sertifikat");
        assertEquals(List.of(servis), new TrustCertificateStore(new File(Okruzenje.radniFolder(), "SSL").getPath(), "licitacija").getAllCerts());
    }

    /**
     * Posts the click on a JButton held directly, for buttons found by position rather than by
     * text.
     */
    static void klikni(java.awt.Component dugme) {
        javax.swing.SwingUtilities.invokeLater(((javax.swing.JButton) dugme)::doClick);
    }
}
