/*
 * Read-only dialog: the given text fills the centre and a button below disposes the dialog. pack
 * sizes the window to the text, and showing it is left to the caller.
 */
import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;

/**
 * Shows the formatted details of one auction parameter.
 */
public class JDialogParametarDetalji extends JDialog {

    public JDialogParametarDetalji(String detalji) {
        setTitle("Detalji parametra");
        JTextArea text = new JTextArea(detalji);
        text.setEditable(false);
        getContentPane().add(text, BorderLayout.CENTER);
        JButton zatvori = new JButton("Zatvori");
        zatvori.addActionListener(e -> dispose());
        getContentPane().add(zatvori, BorderLayout.SOUTH);
        pack();
    }
}
