/*
 * Formats BigDecimal amounts with a space as the grouping separator and a decimal separator chosen
 * from sifraJezikaApp, which falls back to ',' for any code not listed.
 */
package NumberFormatter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ResourceBundle;

public final class ResourceBundleReference {
    public static String sifraJezikaApp = "sr-Cyrl_RS";

    public static ResourceBundle resourceBundle;

    public static char getNumberDecimalSeparator()
    {
        switch(sifraJezikaApp)
        {
            case "sr-Cyrl_RS":
                return ',';
            case "sr-Latn_RS":
                return ',';
            case "en_US":
                return '.';
        }

        return ',';
    }

    public static char getNumberGroupingSeparator()
    {
        return ' ';

    }

    public static String formatBigDecimal(BigDecimal bdValue)
    {
        try
        {
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setDecimalSeparator(getNumberDecimalSeparator());
            dfs.setGroupingSeparator(getNumberGroupingSeparator());

            // Always two decimals and no forced integer digit, so 1234567.5 gives "1 234 567,50"
            // and 0.5 gives ",50"; a null value throws inside format and the method returns "".
            DecimalFormat df = new DecimalFormat("###,###.00", dfs);

            return df.format(bdValue);
        }
        catch (Exception ex)
        {
            return "";
        }
    }
}
