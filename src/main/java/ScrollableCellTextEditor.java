import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Lets the user scroll and select a multi-line text in place; the text itself is not changed.
 */
public class ScrollableCellTextEditor extends AbstractCellEditor implements TableCellEditor {

    ScrollableCellTextRenderer view = new ScrollableCellTextRenderer();

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return view.getTableCellRendererComponent(table, value, isSelected, true, row, column);
    }

    @Override
    public Object getCellEditorValue() {
        return view.text.getText();
    }
}
