/*
 * Formats like the NumberFormatter variant, except that the number of decimals follows
 * Statics.IDTipLicitacije; this class keeps its own separate copies of the static fields.
 */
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
            
            DecimalFormat df = null;
            
            // A value of 2 gives three decimals, so 1234.5 becomes "1 234,500"; 1 and every other
            // value, including the default 0, give two decimals, as "1 234,50".
            switch (StaticAppRefs.Statics.IDTipLicitacije)
            {
            default:
                    df = new DecimalFormat("###,###.00", dfs);
                    break;
            case 1:
                    df = new DecimalFormat("###,###.00", dfs);
                    break;
            case 2:
                    df = new DecimalFormat("###,###.000", dfs);
                    break;
            }
            
            return df.format(bdValue);    
        }
        catch (Exception ex)
        {
            // Any formatting failure, such as a null argument, gives an empty string instead of an
            // exception.
            return "";
        }
    }
}
