/*
 * Turns one table column into a column of buttons. The constructor installs this object as that
 * column's renderer and adds a mouse listener to the whole table, and each click that lands in the
 * column calls the given action directly on the event thread. One shared button paints every cell,
 * and only its text changes from cell to cell.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a column as buttons. A click on a cell of that column fires the action with the table
 * as source and "modelRow;modelColumn" as command.
 */
public class ButtonColumn implements TableCellRenderer {

    JButton button = new JButton();

    public ButtonColumn(final JTable table, final Action action, final int column) {
        table.getColumnModel().getColumn(column).setCellRenderer(this);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int col = table.columnAtPoint(e.getPoint());
                // A click outside any cell gives -1 from rowAtPoint or columnAtPoint. The view
                // column is mapped to the model index, so a moved column still matches.
                if (row < 0 || col < 0 || table.convertColumnIndexToModel(col) != column)
                    return;
                // The row is mapped to its model index, so sorting does not change which row is
                // reported. For example, view row 2 showing model row 5 in column 3 gives "5;3".
                action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED,
                        table.convertRowIndexToModel(row) + ";" + column));
            }
        });
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value shows an empty button instead of "null".
        button.setText(value == null ? "" : value.toString());
        return button;
    }
}
