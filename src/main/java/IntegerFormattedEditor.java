/**
 * Whole-number entry: the value handed to setValueAt is an Integer. Anything else, an empty cell
 * included, is refused the same way as in BigDecimalFormattedEditor.
 */
public class IntegerFormattedEditor extends BigDecimalFormattedEditor {

    @Override
    Object parse(String text) {
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    String format(Object value) {
        return value instanceof Number ? String.valueOf(((Number) value).intValue()) : super.format(value);
    }
}
