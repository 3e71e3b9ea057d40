import ess.LicitacijaBase.LicitacijaBase;
import ess.LicitacijaParameterWeight.LicitacijaParameterWeight;
import ess.LicitacijaParameterWeight.ParametarLicitacije;
import ess.LicitacijaParameterWeight.ParametarLicitacijeKvalifikator;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JTableModel_Parametri extends AbstractTableModel {
    /**
     * Only these five are table columns; the parameter object at index 5 of each row is not shown.
     */
    private String[] columnNames = {"Naziv parametra", "Prethodna vrednost", "Nova vrednost", "Poruka o grešci", "Detalji"};

    /* Primerci JTable-a - tabelarnog prikaz tabele podataka data table model-om (ova klasa)*/
    private ArrayList<Object[]> tableData = new ArrayList<>();
    /**
     * Per-row editability flags indexed by column, kept in step with tableData by LoadData.
     */
    private ArrayList<Boolean[]> isEditable = new ArrayList<>();
    /**
     * Classes reported per column; where the table falls back to super for an editor or renderer,
     * these pick the default ones.
     */
    private Class[] ColumnTypes = new Class[]{String.class, Double.class, Double.class, String.class, Object.class};

    public JTable table;

    LicitacijaParameterWeight licitacija;

    /**
     * Building the table here means it exists before LoadData, so later createTable calls only
     * reapply settings.
     */
    JTableModel_Parametri(){
        createTable();

        setWidthAsPercentages(table,
                .15, .15, .15, .55, 0);
    }

    private static void setWidthAsPercentages(JTable table,
                                              double... percentages) {
        // Each percentage is scaled by 10000 into a preferred width, so .15 gives 1500 and .55
        // gives 5500, keeping the columns in those ratios. Each header also gets a left-aligned
        // renderer.
        final double factor = 10000;

        TableColumnModel model = table.getColumnModel();
        for (int columnIndex = 0; columnIndex < percentages.length; columnIndex++) {
            TableColumn column = model.getColumn(columnIndex);
            column.setPreferredWidth((int) (percentages[columnIndex] * factor));
            // Left-align table header
            DefaultTableCellRenderer renderer =
                    new DefaultTableCellRenderer();
            renderer.setHorizontalAlignment(SwingConstants.LEFT);
            model.getColumn(columnIndex).setHeaderRenderer(renderer);
        }
    }

    /**
     * The argument must be a LicitacijaParameterWeight. Old rows and flags are dropped before the
     * changeable parameters are added in list order.
     */
    public void LoadData(LicitacijaBase licitacija, boolean refresh) {
        // Prikazi tabelu
        createTable();

        this.licitacija = (LicitacijaParameterWeight) licitacija;

        // Isprazni eventualni prethodni sadržaj tabele
        tableData.clear();
        isEditable.clear();

        Iterator<ParametarLicitacije> iterator = this.licitacija.ParametriLicitacije.iterator();
        while (iterator.hasNext()) {
            ParametarLicitacije parametar = iterator.next();
            if (parametar.MenjaSeNaLicitaciji) {
                // Six slots for five columns: the last holds the parameter for the editor and
                // renderer lookups and for the details action.
                Object[] row = new Object[6];
                row[0] = parametar.NazivParametraLicitacije;
                row[1] = parametar.PrethodnaVrednost;
                row[2] = parametar.VrednostParametra;
                row[3] = "";
                row[4] = "(i)";
                row[5] = parametar;

                tableData.add(row);
                // Only the new value and error message cells are editable; the new value's flag is
                // always true here because of the filter above.
                isEditable.add(new Boolean[]{false, false, parametar.MenjaSeNaLicitaciji, true, false});
            }
        }

        // The table already exists from the constructor, so this only reapplies row height and the
        // hidden details column.
        if (!refresh)
            createTable();

        fireTableDataChanged();

    }

    /**
     * Puts each parameter's PrethodnaVrednost back into the new-value column, matching rows to
     * parameters by name; the parameters themselves are not changed.
     */
    public void UpdateDataVratiPrethodnuVrednost(LicitacijaParameterWeight licitacija) {
        for (int i = 0; i < tableData.size(); i++) {
            ParametarLicitacije parametar = licitacija.VratiParametarPoNazivu(String.valueOf(tableData.get(i)[0]));
            tableData.get(i)[2] = parametar.PrethodnaVrednost;
        }

        fireTableDataChanged();
    }

    /**
     * Copies each row's new value into its previous-value column, using only the table data.
     */
    public void UpdateDataPostaviNovuVrednostKaoPrethodnu(LicitacijaParameterWeight licitacija) {
        for (int i = 0; i < tableData.size(); i++) {
            tableData.get(i)[1] = tableData.get(i)[2];
        }

        fireTableDataChanged();
    }

    /**
     * Fills the error message column from each parameter's Greska, found by the row's name.
     */
    public void UpdateDataPostaviGreske(LicitacijaParameterWeight licitacija) {
        for (int i = 0; i < tableData.size(); i++) {
            ParametarLicitacije parametar = licitacija.VratiParametarPoNazivu(String.valueOf(tableData.get(i)[0]));
            tableData.get(i)[3] = parametar.Greska;
        }

        fireTableDataChanged();
    }

    /**
     * Replaces each row's stored parameter with the one of the same name and updates whether its
     * new value may be edited.
     */
    public void UpdateDataPostaviNovaPravilaPromene(LicitacijaParameterWeight licitacija) {
        for (int i = 0; i < tableData.size(); i++) {
            ParametarLicitacije parametar = licitacija.VratiParametarPoNazivu(String.valueOf(tableData.get(i)[0]));

            // Editable cell
            tableData.get(i)[5] = parametar;
            isEditable.get(i)[2] = parametar.MenjaSeNaLicitaciji;
        }

        fireTableDataChanged();
    }

    /**
     * Removes all rows so the table shows none.
     */
    public void ClearData() {
        tableData.clear();

        fireTableDataChanged();
    }

    void createTable() {
        // Only the first call builds the JTable, its editor and renderer choices and the details
        // action. Every call then sets the row height and hides the details column.
        if (table == null) {
            // Create table
            table = new JTable(this){

                // Cell Editing
                @Override
                public TableCellEditor getCellEditor(int row, int column) {
                    // The editor depends on the parameter's TipParametra, read from the hidden
                    // sixth slot of the row.
                    ParametarLicitacije parametar = (ParametarLicitacije)tableData.get(row)[5];

                    if (columnNames[column].equals("Nova vrednost")) {
                        if (parametar != null)
                        {
                            if (parametar.TipParametra.equals("I")) {
                                // Combo with the qualifier values of the parameter
                                ArrayList<ComboItemWithNumericValue> cmbItems = new ArrayList<>();
                                for(ParametarLicitacijeKvalifikator kvalifikator : parametar.ListaKvalifikatora){
                                    // Each qualifier becomes an item holding the qualifier value.
                                    // For a qualifier named A with value 3, the label reads A -
                                    // vrednost: 3.
                                    cmbItems.add(new ComboItemWithNumericValue(kvalifikator.VrednostKvalifikatora, kvalifikator.NazivKvalifikatora + " - vrednost: " + kvalifikator.VrednostKvalifikatora, String.valueOf(kvalifikator.VrednostKvalifikatora)));
                                }
                                JComboBox comboChoices = new JComboBox(cmbItems.toArray());

                                return new CellEditorCombo(comboChoices);
                            }
                            else if (parametar.TipParametra.equals("D")) {
                                return new BigDecimalFormattedEditor();
                            }
                            else if (parametar.TipParametra.equals("C")) {
                                return new IntegerFormattedEditor();
                            }
                        }
                    } else if (columnNames[column].equals("Poruka o grešci")) {
                        return new ScrollableCellTextEditor();
                    }

                    // Other columns, and types other than I, D and C, fall back to the default
                    // editor for the column class.
                    return super.getCellEditor(row, column);
                }

                @Override
                public TableCellRenderer getCellRenderer(int row, int column) {
                    ParametarLicitacije parametar = (ParametarLicitacije)tableData.get(row)[5];

                    if (columnNames[column].equals("Nova vrednost")) {
                        if (parametar != null)
                        {
                            if (parametar.TipParametra.equals("I")) {
                                String toRender = "";

                                for(ParametarLicitacijeKvalifikator kvalifikator : parametar.ListaKvalifikatora){
                                    // Shows the name of the first qualifier whose value equals the
                                    // parameter's current value, or nothing if none does.
                                    if (kvalifikator.VrednostKvalifikatora == parametar.VrednostParametra) {
                                        toRender = kvalifikator.NazivKvalifikatora;
                                        break;
                                    }
                                }
                                return new ComboItemWithNumericValueCellRenderer(toRender);
                            }
                            else if (parametar.TipParametra.equals("D")) {
                                return new BigDecimalFormattedRenderer(null);
                            }
                            else if (parametar.TipParametra.equals("C")) {
                                return new IntegerFormattedRenderer();
                            }
                        }
                    }
                    else if (columnNames[column].equals("Prethodna vrednost")) {
                        if (parametar != null)
                        {
                            if (parametar.TipParametra.equals("I")) {
                                String toRender = "";

                                for(ParametarLicitacijeKvalifikator kvalifikator : parametar.ListaKvalifikatora){
                                    // Same lookup as above, but against the previous value.
                                    if (kvalifikator.VrednostKvalifikatora == parametar.PrethodnaVrednost) {
                                        toRender = kvalifikator.NazivKvalifikatora;
                                        break;
                                    }
                                }
                                return new ComboItemWithNumericValueCellRenderer(toRender);
                            }
                            else if (parametar.TipParametra.equals("D")) {
                                return new BigDecimalFormattedRenderer(null);
                            }
                            else if (parametar.TipParametra.equals("C")) {
                                return new IntegerFormattedRenderer();
                            }
                        }
                    } else if (columnNames[column].equals("Poruka o grešci")) {
                        return new ScrollableCellTextRenderer();
                    }

                    return super.getCellRenderer(row, column);
                }
            };



            Action prikaziDetalje = new AbstractAction()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The action command is read as row;column, so 3;4 gives model row 3 and
                    // column 4. Clicks reported for other columns are ignored.
                    int modelRow = Integer.valueOf( e.getActionCommand().split(";")[0]);
                    int modelColumn = Integer.valueOf( e.getActionCommand().split(";")[1]);

                    if (modelColumn != 4)  // Action is related to other column... Discard and return
                        return;

                    ParametarLicitacije parametar = (ParametarLicitacije)tableData.get(modelRow)[5];


                    // The dialog is modal, so setVisible returns only after it closes; it is
                    // placed relative to the main frame.
                    JDialogParametarDetalji dialogDetalji = new JDialogParametarDetalji(parametar.Detalji.PreuzmiFormatiranoPoljeDetalja());
                    dialogDetalji.setModal(true);
                    dialogDetalji.setLocationRelativeTo(StaticAppRefs.Statics.mainFrame);
                    dialogDetalji.setVisible(true);
                }
            };

            // Hooks the details action to column 4, the column the action checks for.
            new ButtonColumn(table, prikaziDetalje, 4);
        }

        table.setRowHeight(45);

        // Hide details column
        table.getColumnModel().getColumn(4).setMinWidth(0);
        // Zero width hides the details column on screen while its cells stay in the model.
        table.getColumnModel().getColumn(4).setMaxWidth(0);
        table.getColumnModel().getColumn(4).setWidth(0);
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
    public String getColumnName(int col) {
        return columnNames[col];
    }

    @Override
    public Object getValueAt(int row, int col) {
        return tableData.get(row)[col];
    }

    @Override
    public Class getColumnClass(int c) {
        return ColumnTypes[c];
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Editability is per row, from the flags built in LoadData and
        // UpdateDataPostaviNovaPravilaPromene.
        return isEditable.get(row)[col];
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        if (col == 2) { // New value: store it on the parameter as BigDecimal
            ParametarLicitacije parametar = licitacija.VratiParametarPoNazivu(String.valueOf(tableData.get(row)[0]));

            // Parameters with qualifiers are edited with the combo, so the value arrives as a
            // ComboItemWithNumericValue and is unwrapped to its number.
            if (parametar.ListaKvalifikatora != null && parametar.ListaKvalifikatora.size()>0) {
                value = ((ComboItemWithNumericValue)value).getValue();
            }
            // Integer input is converted to BigDecimal
            if (value.getClass() == Integer.class) {
                // Integers go through their text and a double, so 7 becomes
                // BigDecimal.valueOf(7.0), which is 7.0.
                value = BigDecimal.valueOf(Double.valueOf(value.toString()));

                parametar.PostaviVrednost((BigDecimal) value);
            }
            else if (value.getClass() == BigDecimal.class) {
                // A BigDecimal is set unchanged; a value of any other class is only stored in the
                // row below.
                parametar.PostaviVrednost((BigDecimal) value);
            }
        }
        // Set data changed by user in data model
        tableData.get(row)[col] = value;
        fireTableCellUpdated(row, col);
    }
    
}
