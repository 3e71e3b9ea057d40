/*
 * Shows a cell value as a right-aligned integer, turning it into an Integer where it can before
 * the default label renderer draws it.
 */
import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class IntegerFormattedRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        // An empty cell displays as 0, as does a String that is not a whole number, such as 3.5.
        if (value == null) {
            value = 0;
        }
        else {
            // Ako je string
            if (value.getClass().equals(String.class)) {
                try {
                    value = Integer.valueOf((String) value);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
            else if (value.getClass().equals(BigDecimal.class)) {
                try {
                    // intValue drops the fraction, so 12.9 shows as 12.
                    value = ((BigDecimal) value).intValue();
                } catch (Exception e) {
                }
            } else {
                try {
                    // Other types go through their text: a Long 42 becomes 42, while a Double 2.5
                    // fails to parse and is shown unchanged.
                    value = Integer.valueOf(value.toString());
                } catch (Exception e) {
                }
            }
        }

        Component renderer = super.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);

        // Set alignment
        ((JLabel) renderer).setHorizontalAlignment(SwingConstants.RIGHT);

        return renderer;
    }
}
