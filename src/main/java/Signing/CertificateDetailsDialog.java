/*
 * Builds a read-only, scrollable text summary of one X509Certificate and shows it with a close
 * button. The thumbprint comes from X509Cert.getThumbPrint, so an encoding or digest error there
 * makes the constructor throw.
 */
package Signing;

import java.awt.BorderLayout;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Subject, issuer, serial number, validity and SHA-1 thumbprint of a certificate.
 */
public class CertificateDetailsDialog extends JDialog {

    public CertificateDetailsDialog(X509Certificate cert) throws Exception {
        setTitle("Detalji sertifikata");
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss");
        // The serial number is printed in uppercase hexadecimal, so 255 becomes FF. Dates use
        // day.month.year. hour:minute:second in the default time zone.
        JTextArea text = new JTextArea(
                "Subjekat: " + cert.getSubjectX500Principal().getName() + "\n"
                + "Izdavalac: " + cert.getIssuerX500Principal().getName() + "\n"
                + "Serijski broj: " + cert.getSerialNumber().toString(16).toUpperCase() + "\n"
                + "Važi od: " + df.format(cert.getNotBefore()) + "\n"
                + "Važi do: " + df.format(cert.getNotAfter()) + "\n"
                + "Thumbprint (SHA-1): " + X509Cert.getThumbPrint(cert));
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton zatvori = new JButton("Zatvori");
        // Closing disposes the dialog, so this instance is not meant to be shown again.
        zatvori.addActionListener(e -> dispose());
        getContentPane().add(zatvori, BorderLayout.SOUTH);
        pack();
    }
}
