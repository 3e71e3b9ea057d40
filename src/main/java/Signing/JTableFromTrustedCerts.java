/*
 * Builds a read-only table whose visible column shows each certificate's subject. The certificate
 * object itself sits in column 1, so callers can fetch it from the model by row.
 */
package Signing;

import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Table of certificates: column 0 the subject, column 1 (hidden) the X509Certificate itself.
 */
public class JTableFromTrustedCerts {

    public JTable table;

    public JTableFromTrustedCerts(List<X509Certificate> certs, String header) {
        DefaultTableModel model = new DefaultTableModel(new Object[]{header, ""}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        for (X509Certificate cert : certs)
            model.addRow(new Object[]{cert.getSubjectX500Principal().getName(), cert});
        table = new JTable(model);
        // A minimum and maximum width of 0 hide column 1 while keeping it in the model.
        table.getColumnModel().getColumn(1).setMinWidth(0);
        table.getColumnModel().getColumn(1).setMaxWidth(0);
    }
}
