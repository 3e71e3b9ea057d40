import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Decimal entry with the application's separators (ResourceBundleReference). The value handed to
 * setValueAt is a BigDecimal, or "" for an emptied cell. Text that is not a number is refused:
 * the border turns red and the cell stays in editing.
 */
public class BigDecimalFormattedEditor extends DefaultCellEditor {

    Object value;

    BigDecimalFormattedEditor() {
        super(new JTextField());
        ((JTextField) getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
    }

    /**
     * Returns the converted text, or null when it is refused.
     */
    Object parse(String text) {
        if (text.isEmpty())
            return "";
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(ResourceBundleReference.getNumberDecimalSeparator());
        dfs.setGroupingSeparator(ResourceBundleReference.getNumberGroupingSeparator());
        DecimalFormat df = new DecimalFormat("###,###.###", dfs);
        df.setParseBigDecimal(true);
        ParsePosition pos = new ParsePosition(0);
        Object number = df.parse(text, pos);
        return pos.getIndex() == text.length() ? number : null;
    }

    String format(Object value) {
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString().replace('.', ResourceBundleReference.getNumberDecimalSeparator());
        return value == null ? "" : value.toString();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
        field.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        field.setText(format(value));
        return field;
    }

    @Override
    public boolean stopCellEditing() {
        JTextField field = (JTextField) getComponent();
        value = parse(field.getText().trim());
        if (value == null) {
            field.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }
}
