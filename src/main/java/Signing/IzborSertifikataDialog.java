/*
 * Chooser that fills a read-only table with the owner, issuer and expiry date of each X509Cert, in
 * list order, and sets chosenCert from the selected row. Both buttons only hide the dialog. The
 * caller reads chosenCert once it closes, and disposing it is left to the caller.
 */
package Signing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Lists the certificates to choose from. Potvrdi with a selected row sets chosenCert; closing the
 * dialog any other way leaves it null.
 */
public class IzborSertifikataDialog extends JDialog {

    public X509Cert chosenCert = null;

    public IzborSertifikataDialog(final List<X509Cert> certs) {
        setTitle("Izbor sertifikata");
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy.");
        // isCellEditable returns false for every cell, so a double click selects a row instead of
        // starting an edit.
        DefaultTableModel model = new DefaultTableModel(new Object[]{"Vlasnik", "Izdavalac", "Važi do"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (X509Cert c : certs)
            model.addRow(new Object[]{c.cert.getSubjectX500Principal().getName(), c.cert.getIssuerX500Principal().getName(), df.format(c.cert.getNotAfter())});
        final JTable table = new JTable(model);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("Potvrdi");
        ok.addActionListener(e -> {
            // With no row selected, Potvrdi does nothing and the dialog stays open.
            if (table.getSelectedRow() < 0)
                return;
            // The selected row index maps straight into certs because rows are added in list order
            // and no sorter is set.
            chosenCert = certs.get(table.getSelectedRow());
            setVisible(false);
        });
        JButton cancel = new JButton("Odustani");
        cancel.addActionListener(e -> setVisible(false));
        buttonPane.add(ok);
        buttonPane.add(cancel);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        setSize(600, 250);
    }
}
