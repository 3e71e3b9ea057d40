/*
 * Renders every cell with one right-aligned text field whose text is fixed at construction. The
 * cell value, selection and focus passed in are ignored, so showing different text needs a new
 * renderer.
 */
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ComboItemWithNumericValueCellRenderer extends DefaultTableCellRenderer {
    JTextField display = new JTextField();

    ComboItemWithNumericValueCellRenderer(String item) {
        display.setHorizontalAlignment(SwingConstants.RIGHT);
        display.setText(item);
    }
    @Override
    public Component getTableCellRendererComponent(
            JTable aTable,
            Object aNumberValue,
            boolean aIsSelected,
            boolean aHasFocus,
            int aRow,
            int aColumn)
    {
        return display;
    }
}
