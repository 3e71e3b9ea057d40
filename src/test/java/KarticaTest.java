/*
 * Tests the card layer directly. pkcs11Drv is used for slots, certificates and PIN checks;
 * pkcs11SCKeyingProvider filters qualified certificates and asks for the library when none is
 * configured; signer signs raw bytes and XAdES-T XML. Calls that wait on a dialog run in
 * CompletableFuture.supplyAsync, while the test thread answers the dialog through Okruzenje. The
 * library path is read from Config once before all tests. The test that blanks it expects the
 * dialog choice to write it back, which keeps the config intact for later tests.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ClientLogging.Logger;
import Signing.Config;
import Signing.X509Cert;
import Signing.pkcs11SCKeyingProvider;
import Signing.signer;
import dotNetSC.pkcs11Drv;
import renraRex.wsClientLicitacija;

/**
 * The card over PKCS#11 (SoftHSM2), the qualified-certificate filter and the signer.
 */
class KarticaTest {

    /**
     * PKCS11LibPath as configured at setup. It is used to open the card and is typed into the
     * library dialog.
     */
    static String biblioteka;

    @BeforeAll
    static void pripremi() throws Exception {
        Okruzenje.pripremi();
        Okruzenje.otvoriMain();
        biblioteka = Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath");
    }

    @AfterAll
    static void zatvori() throws Exception {
        Okruzenje.zatvoriProzore();
    }

    static wsClientLicitacija klijent() throws Exception {
        // A fresh client to the local service on each call, with a Logger built from a fixed
        // identifier.
        return new wsClientLicitacija("https://localhost:8443/wsSprovodjenjeLicitacije/Licitacija.svc", new Logger("XXXXXXXX-XXXX-XXXX-XXXX-000000000001"));
    }

    @Test
    void slotoviSertifikatiIPin() throws Exception {
        pkcs11Drv kartica = new pkcs11Drv(biblioteka);
        // A driver opened without a slot only lists slots. The one opened on the first slot reads
        // its certificates and checks PINs.
        long[] slotovi = kartica.listSlots();
        pkcs11Drv slot = new pkcs11Drv(biblioteka, slotovi[0]);
        List<X509Certificate> sertifikati = slot.listCertificates(slotovi[0]);
        // The signing certificate's subject starts with the holder's CN followed by a comma. This
        // tells it apart from the authentication certificate, whose CN continues with
        // "Autentifikacija".
        assertTrue(sertifikati.stream().anyMatch(c -> c.getSubjectX500Principal().getName().startsWith("CN=Petar Petrović,")));
        assertTrue(sertifikati.stream().anyMatch(c -> c.getSubjectX500Principal().getName().startsWith("CN=Petar Petrović Autentifikacija")));
        // A wrong PIN returns false instead of throwing.
        assertFalse(slot.checkPin("0000"));
        assertTrue(slot.checkPin("1234"));
        slot.Unload();
        // When there is more than one slot, the last one must fail to open.
        assertTrue(slotovi.length == 1 || !canOpen(slotovi[slotovi.length - 1]));
    }

    /**
     * Any exception from the constructor counts as "cannot open".
     */
    static boolean canOpen(long slot) {
        try {
            new pkcs11Drv(biblioteka, slot);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void kvalifikovaniSertifikatiINeizabranaBiblioteka() throws Exception {
        // A blank library path makes the provider ask for the PKCS#11 file in a dialog.
        Config.PostaviKonfiguracioniElement("PKCS11LibPath", "");
        wsClientLicitacija ws = klijent();
        // Runs off the test thread because the call waits until the dialog below is confirmed.
        CompletableFuture<List<X509Cert>> lista = CompletableFuture.supplyAsync(() -> {
            try {
                return new pkcs11SCKeyingProvider(ws).IzvuciKvalifikovaneSerifikate(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Dialog izbor = Okruzenje.dijalog("PKCS#11 datoteka");
        Okruzenje.naEdt(() -> {
            Okruzenje.nadji(izbor, JTextField.class, null).setText(biblioteka);
            return null;
        });
        Okruzenje.klikni(izbor, "Potvrdi");
        List<X509Cert> kvalifikovani = lista.get();
        // Only the signing certificate passes the qualified filter; the authentication certificate
        // is dropped.
        assertEquals(1, kvalifikovani.size());
        assertTrue(kvalifikovani.get(0).cert.getSubjectX500Principal().getName().startsWith("CN=Petar Petrović,"));
        // The path chosen in the dialog is saved back to Config, which also restores it for the
        // other tests.
        assertEquals(biblioteka, Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath"));
    }

    /**
     * The signer finds the registered certificate, asks for the PIN, signs with the card's key and
     * makes XAdES-T signatures; a time-stamp server that refuses the credentials fails the signing.
     */
    @Test
    void potpisivanjeKarticomIOdustajanjeOdPina() throws Exception {
        wsClientLicitacija ws = klijent();
        X509Certificate cert = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new java.io.FileInputStream(new File(Okruzenje.KARTICA, "ponudjac.cer")));
        // Lowercase hex here, as toString(16) gives it, unlike the uppercase form in the export
        // file.
        String serijski = cert.getSerialNumber().toString(16);
        String thumbprint = X509Cert.getThumbPrint(cert);

        // Cancelling the PIN dialog makes the constructor fail. napravi returns the exception as a
        // value, so the future completes normally and its message can be checked.
        CompletableFuture<Object> odustao = CompletableFuture.supplyAsync(() -> napravi(serijski, thumbprint, "vremenski-zig", ws));
        Okruzenje.klikni(Okruzenje.dijalog("Unesite PIN kod"), "Odustani");
        assertEquals("Odustali ste od unosa PIN koda.", ((Exception) odustao.get()).getMessage());

        CompletableFuture<Object> potpisnik = CompletableFuture.supplyAsync(() -> napravi(serijski, thumbprint, "vremenski-zig", ws));
        Okruzenje.unesiPin("1234");
        signer s = (signer) potpisnik.get();
        // The raw-bytes signature must verify as SHA1withRSA with the certificate's public key,
        // which matches the algorithm Sha1Alghorithm sets for XML.
        Signature provera = Signature.getInstance("SHA1withRSA");
        provera.initVerify(cert);
        provera.update("poruka".getBytes(StandardCharsets.UTF_8));
        assertTrue(provera.verify(s.potpisiSadrzaj("poruka".getBytes(StandardCharsets.UTF_8))));

        Document zahtev = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        zahtev.appendChild(zahtev.createElement("Ponuda")).setTextContent("100");
        // XAdES-T signing wraps the request in Zahtev, gives the signature the fixed Id and adds
        // SigningTime.
        String potpisan = s.signXml(zahtev, "XADES-T");
        assertTrue(potpisan.contains("<Zahtev>") && potpisan.contains("Id=\"Potpis_ucesnika_licitacije\"") && potpisan.contains("SigningTime"));
        // The service's check returns the signed payload element, here Ponuda.
        assertEquals("Ponuda", Okruzenje.servis.proveriPotpis(cert, potpisan).getTagName());
        s.cleanup();

        // The wrong time-stamp password does not stop the signer from being built. The failure
        // comes only when signXml asks the time-stamp server and is refused with 401.
        CompletableFuture<Object> odbijen = CompletableFuture.supplyAsync(() -> napravi(serijski, thumbprint, "pogresna", ws));
        Okruzenje.unesiPin("1234");
        Exception greska = org.junit.jupiter.api.Assertions.assertThrows(Exception.class, () -> ((signer) odbijen.get()).signXml(zahtev, "XADES-T"));
        assertTrue(greska.getMessage().startsWith("Greška u potpisivanju: "), greska.getMessage());
        assertTrue(greska.getMessage().contains("401"), greska.getMessage());
    }

    /**
     * Credentials are Base64 of "licitacija;" plus the password; for "pogresna" that is the Base64
     * of "licitacija;pogresna". Any constructor exception is returned rather than thrown, so
     * callers cast the result to signer or Exception.
     */
    static Object napravi(String serijski, String thumbprint, String lozinka, wsClientLicitacija ws) {
        try {
            return new signer("", serijski, thumbprint, java.util.Base64.getEncoder().encodeToString(("licitacija;" + lozinka).getBytes(StandardCharsets.UTF_8)),
                    "http://localhost:8080/tsa", ws);
        } catch (Exception e) {
            return e;
        }
    }
}
