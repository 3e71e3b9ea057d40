/*
 * Renders a table cell as right-aligned decimal text. A String value is first parsed to a
 * BigDecimal, every non-null value is then formatted by ResourceBundleReference.formatBigDecimal,
 * and the default label renderer displays the result.
 */
import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class BigDecimalFormattedRenderer extends DefaultTableCellRenderer {

    /**
     * Optional background for every cell this instance renders; null keeps the default background.
     */
    Color color = null;

    BigDecimalFormattedRenderer(Color color) {
        this.color = color;
    }


    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column) {

        if (value == null) {
            // For a null cell the static IDTipLicitacije decides the display: value 2 leaves the
            // cell empty, and any other value shows zero.
            switch (StaticAppRefs.Statics.IDTipLicitacije) {
                case 2:
                    value = null;
                    break;
                default:
                    value = BigDecimal.ZERO;
                    break;
            }
        }
        else {
            // Ako je string
            if (value.getClass().equals(String.class)){
                DecimalFormat df = new DecimalFormat();
                // With BigDecimal parsing on, ordinary numbers come back as BigDecimal, which the
                // cast below needs; text that cannot be parsed shows as zero.
                df.setParseBigDecimal(true);
                try {
                    value = df.parse((String)value);
                } catch (ParseException e) {
                    value = BigDecimal.ZERO;
                }
            }

            value = ResourceBundleReference.formatBigDecimal((BigDecimal)value);
        }

        Component renderer = super
                .getTableCellRendererComponent(table, value, isSelected,
                        hasFocus, row, column);

        if (color != null)
            renderer.setBackground(color);

        // Set alignment
        ((JLabel) renderer).setHorizontalAlignment(SwingConstants.RIGHT);

        return renderer;
    }
}
