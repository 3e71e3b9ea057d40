import ess.LicitacijaParameterWeight.LicitacijaParameterWeight;
import ess.LicitacijaParameterWeight.TablaRangRed;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Model for the ranking board of a parameter-weight auction, one row per Rang row of the newest
 * board: ordinal, computed offer value and rank. Rows marked ZaFarbanje (the own offer) are
 * painted in a colour of their own.
 */
public class JTableModel_Rang extends AbstractTableModel {
    private String[] columnNames = {"Red.br.", "Vrednost ponude", "Rang"};
    private Class[] ColumnTypes = new Class[]{Integer.class, Double.class, Integer.class};
    private ArrayList<TablaRangRed> tableData = new ArrayList<>();

    public JTable table;

    JTableModel_Rang() {
        table = new JTable(this) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);
                if (!isRowSelected(row))
                    c.setBackground(tableData.get(convertRowIndexToModel(row)).ZaFarbanje ? new Color(255, 230, 153) : getBackground());
                return c;
            }
        };
    }

    /**
     * Reads the board that importujTablu has just built (novaTabla).
     */
    public void LoadData(LicitacijaParameterWeight licitacija, boolean refresh) {
        tableData.clear();
        tableData.addAll(licitacija.novaTabla.Rang);
        fireTableDataChanged();
    }

    public void ClearData() {
        tableData.clear();
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public int getRowCount() {
        return tableData.size();
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Class getColumnClass(int c) {
        return ColumnTypes[c];
    }

    @Override
    public Object getValueAt(int row, int col) {
        TablaRangRed red = tableData.get(row);
        switch (col) {
            case 0:
                return red.RedniBroj;
            case 1:
                return red.IzracunataVrednostPonude;
            default:
                return red.RangPonude;
        }
    }
}
