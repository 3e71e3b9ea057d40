import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logging in to the parameter-weight auction, bidding and logging out, through Main.
 */
class LicitacijaTest {

    @BeforeAll
    static void pripremi() throws Exception {
        Okruzenje.pripremi();
    }

    static Main prijava(String link) throws Exception {
        Main main = Okruzenje.otvoriMain();
        Okruzenje.naEdt(() -> {
            Okruzenje.nadji(main, JTextField.class, "link za pristup").setText(link);
            return null;
        });
        Okruzenje.klikni(main, "Aktiviraj");
        Okruzenje.unesiPin("1234");
        Okruzenje.cekaj(() -> Okruzenje.nadjiDugme(main, "Deaktiviraj") != null, "prijava");
        return main;
    }

    @Test
    void prijavaNaLicitacijuSaParametrima() throws Exception {
        Main main = prijava(Okruzenje.LINK_TIP1);
        assertEquals("Nabavka računarske opreme", main.lblNazivLicitacije.getText());
        Calendar otvaranje = Calendar.getInstance();
        otvaranje.add(Calendar.MINUTE, -10);
        assertEquals(String.format("%02d.%02d.%d", otvaranje.get(Calendar.DAY_OF_MONTH), otvaranje.get(Calendar.MONTH) + 1, otvaranje.get(Calendar.YEAR)),
                ((JTextField) Okruzenje.polje(main, "tfVremeOtvaranja")).getText().substring(0, 10));
        assertEquals(3, main.tableParametri.getRowCount());
        assertEquals(3, main.tableRang.getRowCount());
        assertEquals("NE", ((JLabel) Okruzenje.polje(main, "lblPonudaPrvorangiranaDaNe")).getText());
        assertEquals("2", ((JLabel) Okruzenje.polje(main, "lblRangVrednost")).getText());
        assertEquals("33.56", ((JTextField) Okruzenje.polje(main, "tfVrednostPonude")).getText());
        Okruzenje.cekaj(() -> !((JTextField) Okruzenje.polje(main, "tfVremeDoZatvaranja")).getText().isEmpty(), "odbrojavanje");
        Okruzenje.klikni(main, "Deaktiviraj");
        assertEquals("Odjava sa licitacije uspešna.", Okruzenje.potvrdiPoruku(""));
        main.dispose();
    }
}
