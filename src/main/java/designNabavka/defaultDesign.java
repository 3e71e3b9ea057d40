package designNabavka;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * The application's colours, set in the look and feel before the windows are built.
 */
public final class defaultDesign {

    public static void setColours() {
        Color pozadina = new Color(235, 240, 247);
        UIManager.put("Panel.background", pozadina);
        UIManager.put("OptionPane.background", pozadina);
        UIManager.put("Table.selectionBackground", new Color(184, 207, 229));
    }
}
