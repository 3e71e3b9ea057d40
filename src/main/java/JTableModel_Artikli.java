/*
 * Fills a table of auction articles from a LicitacijaCataloguePrice: one column per header
 * attribute, then best price, current offered price and new price, then two zero-width columns
 * holding the article object and its color. LoadData must run before the table exists, because it
 * fills columnNames and, when refresh is false, builds the JTable whose editors and renderers are
 * picked by column name. The current-price cell is tinted with the row's color. An edited new
 * price is written back to the matching article before the cell is stored.
 */
import ess.LicitacijaBase.LicitacijaBase;
import ess.LicitacijaCatalogPrice.ArtikalLicitacije;
import ess.LicitacijaCatalogPrice.LicitacijaCataloguePrice;

import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class JTableModel_Artikli extends AbstractTableModel {

    /**
     * Null until LoadData runs with refresh false; each such call replaces it with a new JTable.
     */
    public JTable table;
    private String[] columnNames;
    private boolean[] isColumnEditable;
    private ArrayList<Object[]> tableData = new ArrayList<>();

    LicitacijaCataloguePrice licitacija;

    /**
     * Rebuilds headers and rows from the given auction, which must be a LicitacijaCataloguePrice.
     * A first call must pass refresh false, since the table is read further down.
     */
    public void LoadData(LicitacijaBase licitacija, boolean refresh) {
        this.licitacija = (LicitacijaCataloguePrice) licitacija;

        if (tableData == null) {
            tableData = new ArrayList<Object[]>();
        }

        tableData.clear();

        // Prepare headers
        columnNames = new String[this.licitacija.AtributiZaHeadere.size() + 6];
        // With N header attributes there are N + 6 columns. For N = 3 they are: 0 row number, 1 to
        // 3 attributes, 4 best price, 5 current price, 6 new price, 7 article, 8 color.
        columnNames[0] = "Red.br.";
        isColumnEditable = new boolean[this.licitacija.AtributiZaHeadere.size() + 6];
        isColumnEditable[0] = true;
        for (int j = 0; j < this.licitacija.AtributiZaHeadere.size(); j++){
            columnNames[j + 1] = this.licitacija.AtributiZaHeadere.get(j).Naziv();
            isColumnEditable[j + 1] = false;
        }
        columnNames[this.licitacija.AtributiZaHeadere.size() + 1] = "Najbolja cena";
        isColumnEditable[this.licitacija.AtributiZaHeadere.size() + 1] = false;
        columnNames[this.licitacija.AtributiZaHeadere.size() + 2] = "Ponuđena trenutna cena";
        isColumnEditable[this.licitacija.AtributiZaHeadere.size() + 2] = false;
        columnNames[this.licitacija.AtributiZaHeadere.size() + 3] = "Nova cena";
        isColumnEditable[this.licitacija.AtributiZaHeadere.size() + 3] = true;
        columnNames[this.licitacija.AtributiZaHeadere.size() + 4] = "Artikal";
        isColumnEditable[this.licitacija.AtributiZaHeadere.size() + 4] = false;
        columnNames[this.licitacija.AtributiZaHeadere.size() + 5] = "Boja";
        isColumnEditable[this.licitacija.AtributiZaHeadere.size() + 5] = false;

        // Prepare data
        for (int i = 0; i < this.licitacija.ArtikliLicitacije.size(); i++){
            Object[] red = new Object[columnNames.length];
            for (int j = 0; j < this.licitacija.AtributiZaHeadere.size(); j++){
                // Attribute values are taken by position, so each article's j-th attribute must
                // belong to the j-th header.
                red[j + 1] = this.licitacija.ArtikliLicitacije.get(i).Atributi().get(j).Opis();
            }

            red[0] = this.licitacija.ArtikliLicitacije.get(i).VratiRBArtiklaNaLicitaciji();
            red[this.licitacija.AtributiZaHeadere.size() + 1] = this.licitacija.ArtikliLicitacije.get(i).VratiNajnizuCenu();
            red[this.licitacija.AtributiZaHeadere.size() + 2] = this.licitacija.ArtikliLicitacije.get(i).VratiTekucuCenu();
            red[this.licitacija.AtributiZaHeadere.size() + 3] = this.licitacija.ArtikliLicitacije.get(i).VratiNovuCenu();
            // The whole article is kept in a hidden column so setValueAt can look it up by its
            // number.
            red[this.licitacija.AtributiZaHeadere.size() + 4] = this.licitacija.ArtikliLicitacije.get(i);
            red[this.licitacija.AtributiZaHeadere.size() + 5] = this.licitacija.ArtikliLicitacije.get(i).Boja();

            tableData.add(red);
        }

        if (!refresh)
            createTable();

        // The selection is read before fireTableDataChanged clears it, then restored. If there are
        // rows but no selection, the first row is selected.
        int selectedRowIndex = table.getSelectedRow();

        // Select row if there is no selected row
        if (tableData.size() > 0 && selectedRowIndex < 0)
            selectedRowIndex = 0;

        fireTableDataChanged();

        // Select row if there is / was selected row
        if (selectedRowIndex >= 0)
            table.setRowSelectionInterval(selectedRowIndex, selectedRowIndex);
    }

    /**
     * Creates a new JTable over this model whose editors and renderers are chosen by column name
     * on every request, then sizes the rows, header and columns.
     */
    void createTable() {
        table = new JTable(this){

            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                if (columnNames[column].equals("Nova cena")) {
                    return new BigDecimalFormattedEditor();
                }

                return null;
            }

            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                if (columnNames[column].equals("Najbolja cena") || columnNames[column].equals("Ponuđena trenutna cena")|| columnNames[column].equals("Nova cena")) {
                    if (columnNames[column].equals("Ponuđena trenutna cena")) {
                        // The color comes from the last, hidden column of the same row; null
                        // leaves the default background.
                        if (table.getValueAt(row, columnNames.length - 1) != null){
                            return new BigDecimalFormattedRenderer((Color)table.getValueAt(row, columnNames.length - 1));
                        }
                        else{
                            return new BigDecimalFormattedRenderer(null);
                        }
                    }
                    else{
                        return new BigDecimalFormattedRenderer(null);
                    }
                }

                return super.getCellRenderer(row, column);
            }
        };

        // Rebuilds the view's columns from the now-filled columnNames so the getColumn calls below
        // find all of them.
        fireTableStructureChanged();

        table.setRowHeight(35);
        table.getTableHeader().setPreferredSize(new Dimension(100, 45));

        // Row count (1, 2, 3,...) and Value columns
        TableColumnModel tcm = table.getColumnModel();
        tcm.getColumn(0).setMinWidth(50);
        tcm.getColumn(0).setMaxWidth(50);
        tcm.getColumn(0).setPreferredWidth(50);
        // Counting from the end keeps these indexes right for any attribute count. For 9 columns,
        // indexes 6, 5 and 4 are new, current and best price, each fixed at 150 pixels.
        tcm.getColumn(columnNames.length - 3).setMinWidth(150);
        tcm.getColumn(columnNames.length - 3).setMaxWidth(150);
        tcm.getColumn(columnNames.length - 3).setPreferredWidth(150);
        tcm.getColumn(columnNames.length - 4).setMinWidth(150);
        tcm.getColumn(columnNames.length - 4).setMaxWidth(150);
        tcm.getColumn(columnNames.length - 4).setPreferredWidth(150);
        tcm.getColumn(columnNames.length - 5).setMinWidth(150);
        tcm.getColumn(columnNames.length - 5).setMaxWidth(150);
        tcm.getColumn(columnNames.length - 5).setPreferredWidth(150);

        // Hidden columns
        tcm.getColumn(columnNames.length - 1).setMinWidth(0);
        // These columns stay in the model, so getValueAt and the renderer still reach the article
        // and color; only their on-screen width is zero.
        tcm.getColumn(columnNames.length - 1).setMaxWidth(0);
        tcm.getColumn(columnNames.length - 1).setPreferredWidth(0);
        tcm.getColumn(columnNames.length - 2).setMinWidth(0);
        tcm.getColumn(columnNames.length - 2).setMaxWidth(0);
        tcm.getColumn(columnNames.length - 2).setPreferredWidth(0);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getColumnCount() {
        return columnNames == null ? 0 : columnNames.length;
    }

    @Override
    public int getRowCount() {
        return tableData.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        return tableData.get(row)[col];
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
        return isColumnEditable[col];
    }

    /**
     * An edited new price is pushed to the auction's article, found by the article number stored
     * in this row; for other columns only the cell is updated.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        // Set data changed by user in data model
        if (columnNames[col].equals("Nova cena")) {
            // Empty input clears the new price
            if ("".equals(value))
                value = null;

            // Set price
            ArtikalLicitacije artikal = licitacija.VratiArtikalPoRednomBroju(((ArtikalLicitacije)tableData.get(row)[columnNames.length - 2]).VratiRBArtiklaNaLicitaciji());
            // The value must be a BigDecimal or null here, or the cast fails.
            artikal.PostaviNovuCenu((BigDecimal)value);
        }

        tableData.get(row)[col] = value;
        fireTableCellUpdated(row, col);
    }
}
