/*
 * Uses a combo box as a table cell editor, setting the combo's horizontal alignment to centre and
 * its vertical alignment to bottom.
 */
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class CellEditorCombo extends DefaultCellEditor {
    public CellEditorCombo(JComboBox<Object> comboBox) {
        super(comboBox);
        comboBox.setAlignmentX(JComboBox.CENTER_ALIGNMENT);
        comboBox.setAlignmentY(JComboBox.BOTTOM_ALIGNMENT);
    }
}
