/*
 * Drives Main against the local test service for both kinds of auction: parameter values
 * (LINK_TIP1) and catalogue prices (LINK_TIP2). aktiviraj types a link and clicks Aktiviraj.
 * prijava adds the PIN and waits for the Deaktiviraj button. deaktiviraj logs out and confirms the
 * message, and odjava also disposes the window. Several tests change shared state: the server
 * clock offset, auction timing and a rival offer on Okruzenje.servis, plus the JVM default time
 * zone and locale. Each restores it in a finally block so later tests see the original fixture.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prideDor.Encryption;

/**
 * Logging in, bidding and logging out through Main, for both kinds of auction.
 */
class LicitacijaTest {

    /**
     * The session GUID of LINK_TIP1. It names the client log file, forms that file's first line,
     * and its segments are reordered into the log's decryption key.
     */
    static final String GUID = "7C9E6679-7425-40DE-944B-E07FC1F90AE7";

    @BeforeAll
    static void pripremi() throws Exception {
        Okruzenje.pripremi();
    }

    static Main aktiviraj(String link) throws Exception {
        return aktiviraj(Okruzenje.otvoriMain(), link);
    }

    static Main aktiviraj(Main main, String link) throws Exception {
        Okruzenje.naEdt(() -> {
            Okruzenje.nadji(main, JTextField.class, "link za pristup").setText(link);
            return null;
        });
        Okruzenje.klikni(main, "Aktiviraj");
        return main;
    }

    static Main prijava(String link) throws Exception {
        return prijava(Okruzenje.otvoriMain(), link);
    }

    /**
     * The Deaktiviraj button appearing is taken as the sign that login has finished.
     */
    static Main prijava(Main main, String link) throws Exception {
        aktiviraj(main, link);
        Okruzenje.unesiPin("1234");
        Okruzenje.cekaj(() -> Okruzenje.nadjiDugme(main, "Deaktiviraj") != null, "prijava");
        return main;
    }

    static String tekst(Main main, String polje) {
        Object komponenta = Okruzenje.polje(main, polje);
        // Only JLabel and JTextField are handled; any other component type throws
        // ClassCastException.
        return komponenta instanceof JLabel ? ((JLabel) komponenta).getText() : ((JTextField) komponenta).getText();
    }

    /** Edits a cell the way a user does: start editing, type or choose, then leave the cell. */
    static boolean unesi(JTable table, int red, int kolona, String vrednost) throws Exception {
        // Returns false when the editor refuses the value and stays open. The next call then
        // reuses that editor instead of starting a new one. For a combo, each item whose text
        // starts with the value gets selected, so the last match wins.
        return Okruzenje.naEdt(() -> {
            if (!table.isEditing())
                table.editCellAt(red, kolona);
            if (table.getEditorComponent() instanceof JComboBox) {
                JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
                for (int i = 0; i < combo.getItemCount(); i++)
                    if (combo.getItemAt(i).toString().startsWith(vrednost))
                        combo.setSelectedIndex(i);
            } else {
                ((JTextField) table.getEditorComponent()).setText(vrednost);
            }
            // a chosen combo item ends the editing by itself
            return !table.isEditing() || table.getCellEditor().stopCellEditing();
        });
    }

    static void odjava(Main main) throws Exception {
        deaktiviraj(main);
        main.dispose();
    }

    static void deaktiviraj(Main main) throws Exception {
        Okruzenje.klikni(main, "Deaktiviraj");
        // The logout confirmation is found by an empty title.
        assertEquals("Odjava sa licitacije uspešna.", Okruzenje.potvrdiPoruku(""));
    }

    /**
     * Direct children of the content pane, used to compare which panels each auction type shows.
     */
    static Set<Component> naEkranu(Main main) throws Exception {
        return Okruzenje.naEdt(() -> new HashSet<>(Arrays.asList(main.getContentPane().getComponents())));
    }

    @AfterEach
    void zatvori() throws Exception {
        Okruzenje.zatvoriProzore();
    }

    @Test
    void prijavaNaLicitacijuSaParametrimaIDnevnik() throws Exception {
        Main main = prijava(Okruzenje.LINK_TIP1);
        assertEquals("Nabavka računarske opreme", main.lblNazivLicitacije.getText());
        // The fixture opens the auction ten minutes before now. Computing the date from now minus
        // ten minutes keeps the check right just after midnight. Only the first ten characters are
        // compared, with day and month padded to two digits.
        Calendar otvaranje = Calendar.getInstance();
        otvaranje.add(Calendar.MINUTE, -10);
        assertEquals(String.format("%02d.%02d.%d", otvaranje.get(Calendar.DAY_OF_MONTH), otvaranje.get(Calendar.MONTH) + 1, otvaranje.get(Calendar.YEAR)),
                tekst(main, "tfVremeOtvaranja").substring(0, 10));
        assertEquals(3, main.tableParametri.getRowCount());
        assertEquals(3, main.tableRang.getRowCount());
        // the own offer's row on the board gives the rank shown, and first rank means "DA"
        int rang = Integer.parseInt(tekst(main, "lblRangVrednost"));
        double vrednost = Double.parseDouble(tekst(main, "tfVrednostPonude"));
        boolean nadjen = false;
        // The own offer is the row whose value (column 1) and rank (column 2) match the shown
        // value and rank.
        for (int i = 0; i < main.tableRang.getRowCount(); i++)
            nadjen |= main.tableRang.getValueAt(i, 1).equals(vrednost) && main.tableRang.getValueAt(i, 2).equals(rang);
        assertTrue(nadjen);
        assertEquals(rang == 1 ? "DA" : "NE", tekst(main, "lblPonudaPrvorangiranaDaNe"));
        // The countdown fields are filled only after a timer tick, so the test waits for them.
        Okruzenje.cekaj(() -> !tekst(main, "tfVremeDoZatvaranja").isEmpty() && !tekst(main, "tfVremeOdOsvezavanja").isEmpty(), "odbrojavanje");

        List<String> dnevnik = Files.readAllLines(new File(Okruzenje.radniFolder(), "ClientLogs/" + GUID + ".cll").toPath());
        assertEquals(GUID, new String(Base64.getDecoder().decode(dnevnik.get(0)), StandardCharsets.UTF_8));
        String[] d = GUID.split("-");
        // The key joins the GUID segments in the order 2, 4, 1, 3, 5. For this GUID that is "7425"
        // + "944B" + "7C9E6679" + "40DE" + "E07FC1F90AE7".
        String zapis = new String(new Encryption(d[1] + d[3] + d[0] + d[2] + d[4]).decrypt(Base64.getDecoder().decode(dnevnik.get(1))), StandardCharsets.UTF_8);
        assertTrue(zapis.contains("COMPONENT: LicitacijaClient"), zapis);

        odjava(main);
        // Passes only when the Aktiviraj button is back after logout.
        assertEquals("Aktiviraj", Okruzenje.nadjiDugme(main, "Aktiviraj") == null ? "" : "Aktiviraj");
        assertEquals(0, main.tableRang.getRowCount());
        assertEquals("", main.lblNazivLicitacije.getText());
    }

    @Test
    void greskeUPrijavi() throws Exception {
        // A link whose tail is not a GUID gives an error, then the usual logout message, and
        // leaves the link field editable.
        Main main = aktiviraj("https://localhost:8443/nije-guid");
        assertEquals("Proverite da li ste uneli ispravan link za pristup licitaciji.", Okruzenje.potvrdiPoruku("Greška u prijavi na licitaiju"));
        assertEquals("Odjava sa licitacije uspešna.", Okruzenje.potvrdiPoruku(""));
        assertTrue(Okruzenje.nadji(main, JTextField.class, "link za pristup").isEditable());
        main.dispose();

        // Moves the server clock 90000 ms, that is 90 s, beyond the 15 s difference the client
        // accepts.
        Okruzenje.servis.pomakSata = 90000;
        try {
            main = aktiviraj(Okruzenje.LINK_TIP1);
            assertTrue(Okruzenje.potvrdiPoruku("Greška u prijavi na licitaiju").contains("iza vremena na serveru za licitaciju, što je veće od maksimalne dozvoljene razlike od 15 sekundi."));
            Okruzenje.potvrdiPoruku("");
            main.dispose();
        } finally {
            Okruzenje.servis.pomakSata = 0;
        }

        // the clock check in a zone with daylight saving while its standard time is in effect
        TimeZone zona = TimeZone.getDefault();
        // Picks a zone that is on standard time now. When Belgrade is in daylight time, Sydney, in
        // the opposite season, is not.
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("Europe/Belgrade").inDaylightTime(new Date()) ? "Australia/Sydney" : "Europe/Belgrade"));
        try {
            main = aktiviraj(Okruzenje.LINK_TIP1);
            // A wrong PIN is reported, and the PIN is asked for again in the same login.
            Okruzenje.unesiPin("0000");
            assertEquals("Uneli ste pogrešan PIN kod", Okruzenje.potvrdiPoruku("Greška"));
            Okruzenje.unesiPin("1234");
            // main is reassigned in this test, so the lambda needs an effectively final copy.
            Main prijavljen = main;
            Okruzenje.cekaj(() -> Okruzenje.nadjiDugme(prijavljen, "Deaktiviraj") != null, "prijava");
            odjava(main);
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    void slanjeNovihVrednostiIPrethodneVrednosti() throws Exception {
        Main main = prijava(Okruzenje.LINK_TIP1);
        JTable tabela = main.tableParametri.table;
        Okruzenje.naEdt(() -> {
            // Turns on e-mail notification with a CC address. Both are checked on the server after
            // the accepted send.
            Okruzenje.nadji(main, JCheckBox.class, "Pošalji obaveštenje o svakoj promeni na e-mail:").doClick();
            ((JTextField) Okruzenje.polje(main, "tfEmailZaObavestenje")).setText("kopija@primer.rs");
            return null;
        });

        // "12a" is refused by the numeric editor. The open editor is then reused for "50".
        assertFalse(unesi(tabela, 0, 2, "12a"));
        assertTrue(unesi(tabela, 0, 2, "50"));
        Okruzenje.klikni(main, "Pošalji nove vrednosti");
        // Answering "Ne" sends nothing, so the status field stays empty.
        Okruzenje.klikni(Okruzenje.dijalog("Potvrda slanja ponude"), "Ne");
        assertEquals("", tekst(main, "tfGreskaGeneralno"));

        Okruzenje.klikni(main, "Pošalji nove vrednosti");
        // The confirmation shows the price with a decimal comma and two decimals: 50 becomes
        // "50,00".
        assertTrue(Okruzenje.poruka(Okruzenje.dijalog("Potvrda slanja ponude")).contains("Cena: 50,00"));
        Okruzenje.klikni(Okruzenje.dijalog("Potvrda slanja ponude"), "Da");
        Okruzenje.cekaj(() -> !tekst(main, "tfGreskaGeneralno").isEmpty(), "rezultat");
        assertTrue(tekst(main, "tfGreskaGeneralno").endsWith("Greška"));
        // The server's rejection lands in column 3 of the row it concerns.
        assertEquals("Vrednost mora biti između 100 i 1000.", tabela.getValueAt(0, 3));

        Okruzenje.klikni(main, "Postavi prethodne vrednosti");
        // compareTo ignores scale, so 900 and 900.00 both match the restored value.
        Okruzenje.cekaj(() -> new java.math.BigDecimal("900").compareTo((java.math.BigDecimal) tabela.getValueAt(0, 2)) == 0, "prethodna vrednost");

        assertTrue(unesi(tabela, 1, 2, "5"));
        assertTrue(unesi(tabela, 2, 2, "Produžena"));
        Okruzenje.klikni(main, "Pošalji nove vrednosti");
        Okruzenje.klikni(Okruzenje.dijalog("Potvrda slanja ponude"), "Da");
        Okruzenje.cekaj(() -> tekst(main, "tfGreskaGeneralno").endsWith("Nova ponuda uspešno predata."), "uspešno slanje");
        assertEquals(Color.BLUE, ((JTextField) Okruzenje.polje(main, "tfGreskaGeneralno")).getForeground());
        assertEquals("DA", tekst(main, "lblPonudaPrvorangiranaDaNe"));
        assertEquals("55.56", tekst(main, "tfVrednostPonude"));
        // BigDecimal.equals also compares scale, so the previous value must be exactly 5.0.
        assertEquals(new java.math.BigDecimal("5.0"), tabela.getValueAt(1, 1));
        assertEquals("true", Okruzenje.servis.poslednjiEmail);
        assertEquals("kopija@primer.rs", Okruzenje.servis.poslednjiCC);

        // undoing a later edit brings back the sent qualifier with its value
        assertTrue(unesi(tabela, 2, 2, "Standardna"));
        Okruzenje.klikni(main, "Postavi prethodne vrednosti");
        Okruzenje.klikni(main, "Pošalji nove vrednosti");
        assertTrue(Okruzenje.poruka(Okruzenje.dijalog("Potvrda slanja ponude")).contains("Garancija: Produžena"));
        Okruzenje.klikni(Okruzenje.dijalog("Potvrda slanja ponude"), "Ne");
        odjava(main);
    }

    @Test
    void licitacijaSaKatalogomCena() throws Exception {
        // in one window after a parameter-weight session, and back: each screen as a fresh start shows it
        Main main = prijava(Okruzenje.LINK_TIP1);
        // Records the parameter-auction layout to compare the catalogue layout against.
        Set<Component> parametri = naEkranu(main);
        deaktiviraj(main);
        // the prices read the same under a default locale whose decimal separator is the dot
        Locale jezik = Locale.getDefault();
        // Under Locale.US the prices 118 and 120.5 still read correctly, so they do not depend on
        // the default decimal separator.
        Locale.setDefault(Locale.US);
        try {
            prijava(main, Okruzenje.LINK_TIP2);
            assertEquals(0, new java.math.BigDecimal("118").compareTo((java.math.BigDecimal) main.tableArtikli.table.getValueAt(0, 3)));
            assertEquals(0, new java.math.BigDecimal("120.5").compareTo((java.math.BigDecimal) main.tableArtikli.table.getValueAt(0, 4)));
        } finally {
            Locale.setDefault(jezik);
        }
        JTable tabela = main.tableArtikli.table;
        Set<Component> katalog = new HashSet<>(parametri);
        // The catalogue screen is the parameter screen without the rank split pane and the
        // value/rank panel, plus the articles table.
        katalog.removeAll(Arrays.asList(main.splitRangParametri, Okruzenje.<Component>polje(main, "panel_VrednostRang")));
        katalog.add(main.scrollPane_Artikli);
        assertEquals(katalog, naEkranu(main));
        assertEquals(2, tabela.getRowCount());
        assertEquals("Papir A4", tabela.getValueAt(0, 1));
        assertEquals("ris", tabela.getValueAt(0, 2));
        // Column 7 holds the row colour. It changes from #FFB6C1 to #90EE90 once the new price is
        // accepted.
        assertEquals(Color.decode("#FFB6C1"), tabela.getValueAt(0, 7));

        // A comma decimal is typed and stored as 117.5 (checked below).
        assertTrue(unesi(tabela, 0, 5, "117,5"));
        Okruzenje.klikni(main, "Pošalji nove cene");
        Okruzenje.cekaj(() -> tekst(main, "tfGreskaGeneralno").endsWith("Nova ponuda uspešno predata."), "uspešno slanje");
        Okruzenje.cekaj(() -> new java.math.BigDecimal("117.5").compareTo((java.math.BigDecimal) tabela.getValueAt(0, 4)) == 0, "nova tekuća cena");
        assertEquals(Color.decode("#90EE90"), tabela.getValueAt(0, 7));

        assertTrue(unesi(tabela, 1, 5, "50"));
        Okruzenje.klikni(main, "Pošalji nove cene");
        Okruzenje.cekaj(() -> tekst(main, "tfGreskaGeneralno").endsWith("Greška"), "greška");
        Okruzenje.klikni(main, "Detaljnije");
        // Errors are listed by row number: table row index 1 is "red.br. 2".
        assertTrue(Okruzenje.potvrdiPoruku("Detalji grešaka").startsWith("Artikal sa red.br. 2: Nova cena mora biti niža"));

        assertTrue(unesi(tabela, 0, 5, "100"));
        // Clearing the cell stores null, not an empty string.
        assertTrue(unesi(tabela, 1, 5, ""));
        assertEquals(null, tabela.getValueAt(1, 5));
        Okruzenje.klikni(main, "Obriši nove cene");
        Okruzenje.cekaj(() -> tabela.getValueAt(0, 5) == null, "brisanje novih cena");
        deaktiviraj(main);

        // Logging back in to LINK_TIP1 in the same window must restore the first layout exactly.
        prijava(main, Okruzenje.LINK_TIP1);
        assertEquals(parametri, naEkranu(main));
        assertTrue(unesi(main.tableParametri.table, 0, 2, "50"));
        Okruzenje.klikni(main, "Pošalji nove vrednosti");
        Okruzenje.klikni(Okruzenje.dijalog("Potvrda slanja ponude"), "Da");
        // The server still refuses 50 here, as in the parameter test.
        Okruzenje.cekaj(() -> "Vrednost mora biti između 100 i 1000.".equals(main.tableParametri.table.getValueAt(0, 3)), "odbijena ponuda");
        odjava(main);
    }

    @Test
    void tablaSeOsvezavaMenjaPeriodIZavrsava() throws Exception {
        Main main = prijava(Okruzenje.LINK_TIP1);
        double najbolja = (Double) main.tableRang.getValueAt(0, 1);
        // The rival's price change shows up only after the board refreshes, so the test waits.
        Okruzenje.servis.promeniPonudu("1", "Drugi ponuđač", "Cena", "100");
        Okruzenje.cekaj(() -> (Double) main.tableRang.getValueAt(0, 1) != najbolja, "osvežavanje table");

        assertTrue(main.tableParametri.isCellEditable(1, 2));
        // Moving the auction six minutes earlier enters a period where row 1 is locked and row 0
        // stays editable.
        Okruzenje.servis.pomeriLicitaciju("1", -6 * 60000, 0);
        Okruzenje.cekaj(() -> !main.tableParametri.isCellEditable(1, 2), "novi period");
        assertTrue(main.tableParametri.isCellEditable(0, 2));

        // Moving the end 4000 s earlier closes the auction. The forced logout keeps the board and
        // name, unlike a manual logout, and disables sending.
        Okruzenje.servis.pomeriLicitaciju("1", 0, -4000 * 1000L);
        try {
            assertEquals("Licitacija je završena. Bićete odjavljeni sa licitacije.", Okruzenje.potvrdiPoruku("Informacija"));
            assertEquals("Odjava sa licitacije uspešna.", Okruzenje.potvrdiPoruku(""));
            assertNotEquals(0, main.tableRang.getRowCount());
            assertEquals("Nabavka računarske opreme", main.lblNazivLicitacije.getText());
            assertFalse(Okruzenje.nadjiDugme(main, "Pošalji nove vrednosti").isEnabled());
        } finally {
            // Undoes both shifts and the rival's price, so other tests see the original fixture.
            Okruzenje.servis.pomeriLicitaciju("1", 6 * 60000, 4000 * 1000L);
            Okruzenje.servis.promeniPonudu("1", "Drugi ponuđač", "Cena", "800");
        }
        // Already logged out by the server, so the window is only disposed.
        main.dispose();
    }
}
