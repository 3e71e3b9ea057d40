/*
 * Holds one combo box entry: a decimal value, a display label and a text reference id. toString
 * returns the label, so a JComboBox shows labels while getValue yields the chosen number.
 */
import java.math.BigDecimal;

public class ComboItemWithNumericValue {
    private BigDecimal value;
    private String label;
    private String refID;

    public ComboItemWithNumericValue(BigDecimal value, String label, String refID) {
        this.value = value;
        this.label = label;
        this.refID = refID;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getRefID() {
        return refID;
    }

    public void setRefID(String refID) {
        this.refID = refID;
    }
}
