/*
 * Dialog for picking the PKCS#11 library path. The field starts from the stored PKCS11LibPath,
 * Izaberi fills it from a file chooser, and Potvrdi writes the trimmed text through Config.
 * Potvrdi only hides the dialog, while Odustani also disposes it, so the caller checks okPressed
 * after the dialog closes.
 */
package Signing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Choice of the PKCS#11 library file. Potvrdi saves the path as PKCS11LibPath in cfg.xml and sets
 * okPressed; Odustani leaves both unchanged.
 */
public class PKCS11LibSelection extends JDialog {

    public boolean okPressed = false;

    public PKCS11LibSelection() {
        setTitle("PKCS#11 datoteka");
        final JTextField tfPutanja = new JTextField(30);
        // A missing file or key leaves the field empty.
        String putanja = Config.VratiVrednostKonfiguracionogElementa("PKCS11LibPath");
        if (putanja != null)
            tfPutanja.setText(putanja);

        JButton izaberi = new JButton("Izaberi...");
        izaberi.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Izbor PKCS#11 datoteke");
            // Only an approved choice replaces the field; cancelling the chooser keeps the typed
            // path.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
                tfPutanja.setText(chooser.getSelectedFile().getAbsolutePath());
        });
        JPanel izbor = new JPanel(new FlowLayout());
        izbor.add(new JLabel("PKCS#11 datoteka:"));
        izbor.add(tfPutanja);
        izbor.add(izaberi);
        getContentPane().add(izbor, BorderLayout.CENTER);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Potvrdi");
        ok.addActionListener(e -> {
            // The path is not checked here, so any text, an empty one included, is saved.
            Config.PostaviKonfiguracioniElement("PKCS11LibPath", tfPutanja.getText().trim());
            okPressed = true;
            setVisible(false);
        });
        JButton cancel = new JButton("Odustani");
        cancel.addActionListener(e -> {
            setVisible(false);
            dispose();
        });
        buttonPane.add(ok);
        buttonPane.add(cancel);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        pack();
    }
}
