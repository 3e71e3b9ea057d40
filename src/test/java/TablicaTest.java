import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ess.LicitacijaParameterWeight.LicitacijaParameterWeight;

/**
 * The auction screen's tables on an auction built from the service's XML: the cell editors'
 * conversion and refused input, and the own offer marked on the board.
 */
class TablicaTest {

    static Document xml(String tekst) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(tekst)));
    }

    static LicitacijaParameterWeight licitacija() throws Exception {
        String parametar = "<ParametarLicitacije><NazivParametraLicitacije>%s</NazivParametraLicitacije><TipParametra>%s</TipParametra>"
                + "<MenjaSeNaLicitaciji>true</MenjaSeNaLicitaciji><Ponder>1</Ponder><PocetnaVrednost>10</PocetnaVrednost></ParametarLicitacije>";
        return new LicitacijaParameterWeight(xml("<UlazniParametri><Licitacija><IDNarucilac>1</IDNarucilac><NazivLicitacije>L</NazivLicitacije>"
                + "<NajavljenoVremeOtvaranja>2026-12-31 23:30:00</NajavljenoVremeOtvaranja><VremeDoZatvaranjaUmS>1000</VremeDoZatvaranjaUmS></Licitacija>"
                + String.format(parametar, "Cena", "D") + String.format(parametar, "Rok", "C") + "</UlazniParametri>"));
    }

    static boolean unesi(JTable table, int red, String tekst) {
        if (!table.isEditing())
            table.editCellAt(red, 2);
        ((JTextField) table.getEditorComponent()).setText(tekst);
        return table.getCellEditor().stopCellEditing();
    }

    @Test
    void uredjivaciPretvarajuIOdbijajuUnos() throws Exception {
        LicitacijaParameterWeight licitacija = licitacija();
        assertEquals(11, licitacija.NajavljenoVremeOtvaranja.getMonth());
        assertEquals(126, licitacija.NajavljenoVremeOtvaranja.getYear());
        Okruzenje.naEdt(() -> {
            JTableModel_Parametri model = new JTableModel_Parametri();
            model.LoadData(licitacija, false);
            JTable table = model.table;
            assertFalse(unesi(table, 0, "1.234,5"));
            assertTrue(table.isEditing());
            assertTrue(unesi(table, 0, "1 234,5"));
            assertEquals(0, new BigDecimal("1234.5").compareTo(licitacija.ParametriLicitacije.get(0).VrednostParametra));
            assertFalse(unesi(table, 1, "7,5"));
            assertFalse(unesi(table, 1, ""));
            assertTrue(unesi(table, 1, "7"));
            assertEquals(new BigDecimal("7.0"), licitacija.ParametriLicitacije.get(1).VrednostParametra);
            return null;
        });
    }

    @Test
    void tablaOznacavaSopstvenuPonudu() throws Exception {
        LicitacijaParameterWeight licitacija = licitacija();
        String red = "<Rang><RedniBroj>%d</RedniBroj><IzracunataVrednostPonude>%s</IzracunataVrednostPonude><RangPonude>%d</RangPonude></Rang>";
        licitacija.importujTablu(xml("<Tabla><Prvorangirani>false</Prvorangirani><Rezultat><IzracunataVrednostPonude>20.5</IzracunataVrednostPonude>"
                + "</Rezultat><VremePromene>x</VremePromene><VremeDoZatvaranjaUmS>1000</VremeDoZatvaranjaUmS>" + String.format(red, 1, "30", 1)
                + String.format(red, 2, "20.5", 2) + "<StatusLicitacije><Naziv>U toku</Naziv></StatusLicitacije></Tabla>"));
        Okruzenje.naEdt(() -> {
            JTableModel_Rang model = new JTableModel_Rang();
            model.LoadData(licitacija, false);
            assertEquals(2, model.getRowCount());
            assertEquals(2, licitacija.novaTabla.MojRang);
            Color tudja = model.table.prepareRenderer(model.table.getCellRenderer(0, 1), 0, 1).getBackground();
            Color moja = model.table.prepareRenderer(model.table.getCellRenderer(1, 1), 1, 1).getBackground();
            assertNotEquals(tudja, moja);
            model.ClearData();
            assertEquals(0, model.getRowCount());
            return null;
        });
    }
}
