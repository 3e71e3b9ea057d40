/*
 * Drives the main window through the Okruzenje helpers. It checks the window's title, menus, icons
 * and starting controls, then a save-then-cancel round trip of the proxy dialog read back through
 * Config, and whether DebugLogger writes its log file depending on the DebugLogEnabled setting.
 * The proxy and log tests change files in Main's working folder. Each restores what it touched in
 * a finally block: cfg.xml gets back its earlier text when there was one, and DebugLogEnabled is
 * set back to false.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import Signing.Config;

/**
 * The main window as it starts, its proxy settings, and the debug log.
 */
class MainTest {

    @Test
    void prozorSeOtvaraSaMenijima() throws Exception {
        // otvoriMain builds and shows the window on the event thread and records it, so the same
        // window can later be found by zatvoriProzore.
        Main main = Okruzenje.otvoriMain();
        assertEquals("Servis elektronske licitacije - Verzija 1.0", main.getTitle());
        JMenuBar meni = main.getJMenuBar();
        assertEquals("Opcije", meni.getMenu(0).getText());
        assertEquals("Izvezi podatke o sertifikatu", meni.getMenu(0).getItem(0).getText());
        assertEquals("Podešavanja", meni.getMenu(1).getText());
        // The Podešavanja menu must hold exactly three items, among them the Proxy server and CA i
        // SSL Sertifikati entries the other tests choose by text.
        assertEquals(3, meni.getMenu(1).getItemCount());
        assertTrue(Okruzenje.nadji(main, JTextField.class, "link za pristup").isEditable());
        assertTrue(Okruzenje.nadjiDugme(main, "Aktiviraj").isEnabled());
        assertEquals(4, main.getIconImages().size());
        main.dispose();
    }

    /** Podešavanja → Proxy server: Potvrdi writes cfg.xml, reopening shows it, Odustani writes nothing. */
    @Test
    void proxyPodesavanjaKrozCfgXml() throws Exception {
        Main main = Okruzenje.otvoriMain();
        File cfg = new File(Okruzenje.radniFolder(), "cfg.xml");
        // The file's text is kept before the dialog rewrites it; null means cfg.xml did not exist,
        // and then the written file is left in place afterwards.
        String pre = cfg.exists() ? Files.readString(cfg.toPath()) : null;
        try {
            Okruzenje.izaberi(main, "Podešavanja", "Proxy server");
            Dialog d = Okruzenje.dijalog("Podešavanja Web Proxy-a");
            // The text fields are taken by position in sakupi's order: the first is the address
            // and the second the port, as the proxyAddress and proxyPort asserts below rely on.
            Okruzenje.naEdt(() -> {
                Okruzenje.nadji(d, JCheckBox.class, "Koristi proxy podešavanja").setSelected(true);
                java.util.List<JTextField> sva = new java.util.ArrayList<>();
                sakupi(d, sva);
                sva.get(0).setText("proxy.lokalno");
                sva.get(1).setText("3129");
                return null;
            });
            // klikni only posts the click, so the test waits for the dialog to close before
            // reading Config; reading earlier could see the old values.
            Okruzenje.klikni(d, "Potvrdi");
            Okruzenje.cekaj(() -> !d.isShowing(), "zatvaranje");
            assertEquals("true", Config.VratiVrednostKonfiguracionogElementa("useProxy"));
            assertEquals("proxy.lokalno", Config.VratiVrednostKonfiguracionogElementa("proxyAddress"));
            assertEquals("3129", Config.VratiVrednostKonfiguracionogElementa("proxyPort"));

            // A second opening must show the saved values, proving the dialog reads them back
            // rather than keeping them in memory.
            Okruzenje.izaberi(main, "Podešavanja", "Proxy server");
            Dialog ponovo = Okruzenje.dijalog("Podešavanja Web Proxy-a");
            java.util.List<JTextField> sva = new java.util.ArrayList<>();
            Okruzenje.naEdt(() -> {
                sakupi(ponovo, sva);
                return null;
            });
            assertEquals("proxy.lokalno", sva.get(0).getText());
            assertTrue(Okruzenje.nadji(ponovo, JCheckBox.class, "Koristi proxy podešavanja").isSelected());
            Okruzenje.naEdt(() -> {
                sva.get(1).setText("9999");
                return null;
            });
            // The port is changed to 9999 and then cancelled, so proxyPort must still read 3129.
            Okruzenje.klikni(ponovo, "Odustani");
            Okruzenje.cekaj(() -> !ponovo.isShowing(), "zatvaranje");
            assertEquals("3129", Config.VratiVrednostKonfiguracionogElementa("proxyPort"));
        } finally {
            if (pre != null)
                Files.writeString(cfg.toPath(), pre);
            main.dispose();
        }
    }

    /**
     * Collects text fields depth first in component order. A JTextField is itself a Container, so
     * it is tested first and its own children are never searched.
     */
    static void sakupi(java.awt.Container c, java.util.List<JTextField> polja) {
        for (java.awt.Component k : c.getComponents()) {
            if (k instanceof JTextField)
                polja.add((JTextField) k);
            else if (k instanceof java.awt.Container)
                sakupi((java.awt.Container) k, polja);
        }
    }

    /** With DebugLogEnabled=true a logged action appends to DebugLog/log.txt; without it nothing is written. */
    @Test
    void debugLogPremaPodesavanju() throws Exception {
        Okruzenje.otvoriMain().dispose();
        File log = new File(Okruzenje.radniFolder(), "DebugLog/log.txt");
        // Removing the old log makes the existence check reflect only what this test writes.
        log.delete();
        Config.PostaviKonfiguracioniElement("DebugLogEnabled", "false");
        DebugLogger.Log.appendLine("test", "isključen");
        assertFalse(log.exists());
        Config.PostaviKonfiguracioniElement("DebugLogEnabled", "true");
        try {
            DebugLogger.Log.appendLine("test", "uključen");
            assertTrue(Files.readString(log.toPath()).contains("MESSAGE: uključen"));
        } finally {
            // The setting is switched off again whether or not the assertion passed, so later
            // tests start with logging disabled.
            Config.PostaviKonfiguracioniElement("DebugLogEnabled", "false");
        }
    }
}
