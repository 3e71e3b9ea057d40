/*
 * Renders a cell as word-wrapped, read-only red text inside a scroll pane. One area and pane are
 * reused for every cell. ScrollableCellTextEditor uses its own instance and reads the text back
 * from its area.
 */
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a multi-line text, such as an error message, wrapped in a scrollable text area.
 */
public class ScrollableCellTextRenderer implements TableCellRenderer {

    JTextArea text = new JTextArea();
    JScrollPane scroll = new JScrollPane(text);

    ScrollableCellTextRenderer() {
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        text.setForeground(java.awt.Color.RED);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Null shows as empty text.
        text.setText(value == null ? "" : value.toString());
        return scroll;
    }
}
