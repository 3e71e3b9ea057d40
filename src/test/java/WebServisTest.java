import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ClientLogging.Logger;
import Signing.Config;
import renraRex.Common;
import renraRex.wsClientLicitacija;

/**
 * The web-service client against the service stand-in: directly and through the proxy, the
 * service's faults, an untrusted service and unreachable public sites.
 */
class WebServisTest {

    static final String ADRESA = "https://localhost:8443/wsSprovodjenjeLicitacije/Licitacija.svc";
    static final String GUID = "7C9E6679-7425-40DE-944B-E07FC1F90AE7";

    @BeforeAll
    static void pripremi() throws Exception {
        Okruzenje.pripremi();
        Okruzenje.otvoriMain();
    }

    @AfterAll
    static void zatvori() throws Exception {
        Config.PostaviKonfiguracioniElement("useProxy", "false");
        Common.proxy = null;
        Okruzenje.zatvoriProzore();
    }

    static wsClientLicitacija klijent() throws Exception {
        return new wsClientLicitacija(ADRESA, new Logger(GUID));
    }

    @Test
    void pozivISertifikatiIGreskeServisa() throws Exception {
        wsClientLicitacija ws = klijent();
        String podaci = ws.VratiSertifikateZaOTL(GUID);
        assertTrue(podaci.contains("<IDTipLicitacije>1</IDTipLicitacije>"), podaci);
        Exception greska = assertThrows(Exception.class, () -> ws.VratiSertifikateZaOTL("00000000-0000-0000-0000-000000000000"));
        assertTrue(greska.getMessage().startsWith("Greška u prijavi na licitaciju - Nepoznat link"), greska.getMessage());

        assertTrue(ws.VerifikujSertifikat(pem("ponudjac.cer")));
        assertFalse(ws.VerifikujSertifikat(pem("service.cer")));

        assertNull(ws.VratiParametre(GUID, "potpis;" + pem("ponudjac.cer")));
        assertNull(ws.VratiTablu(GUID, "potpis;" + pem("ponudjac.cer"), "2000-01-01 00:00:00"));
        assertNull(ws.UpisiPromenu(GUID, "potpis", "<Zahtev/>"));
        assertNull(ws.VratiParametreCataloguePrices(GUID, "potpis;" + pem("ponudjac.cer")));
        assertNull(ws.VratiTabluCataLoguePrices(GUID, "potpis", "2000-01-01 00:00:00"));
        assertNull(ws.UpisiPromenuCataLoguePrices(GUID, "potpis", "<Zahtev/>"));
    }

    static String pem(String ime) throws Exception {
        String tekst = Files.readString(new File(Okruzenje.KARTICA, ime).toPath());
        return tekst.replaceAll("-----[A-Z ]+-----|\\s", "");
    }

    @Test
    void krozProxyINedostupniJavniSajtovi() throws Exception {
        Config.PostaviKonfiguracioniElement("useProxy", "true");
        Config.PostaviKonfiguracioniElement("proxyAddress", "localhost");
        Config.PostaviKonfiguracioniElement("proxyPort", "3128");
        Common.proxy = null;
        assertTrue(klijent().VratiSertifikateZaOTL(GUID).contains("<ServerskoVreme>"));

        Config.PostaviKonfiguracioniElement("proxyPort", "3999");
        Common.proxy = null;
        assertEquals("Javni sajtovi su nedostupni. Proverite stanje internet konekcije.", assertThrows(Exception.class, WebServisTest::klijent).getMessage());
        // the web client itself goes through the configured (closed) proxy too
        Common.proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", 3128));
        wsClientLicitacija ws = klijent();
        assertThrows(Exception.class, () -> ws.VratiSertifikateZaOTL(GUID));
        Config.PostaviKonfiguracioniElement("useProxy", "false");
        Common.proxy = null;
    }

    @Test
    void servisCijiSertifikatNijeUSSLSkladistuSeOdbija() throws Exception {
        File ssl = new File(Okruzenje.radniFolder(), "SSL");
        File sacuvan = new File(Okruzenje.radniFolder(), "SSL.sacuvan");
        Files.move(ssl.toPath(), sacuvan.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            wsClientLicitacija ws = klijent();
            assertTrue(assertThrows(Exception.class, () -> ws.VratiSertifikateZaOTL(GUID)).getMessage().startsWith("Greška u prijavi na licitaciju - "));
        } finally {
            Files.move(sacuvan.toPath(), ssl.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
