/*
 * Classifies the running system by substrings of the lower-cased os.name property. Mac is checked
 * first because "darwin" contains "win".
 */
package Signing;

import java.util.Locale;

/**
 * Tells the operating system from the os.name property.
 */
public final class OsCheck {

    public enum OSType {
        Windows, MacOS, Linux, Other
    }

    public static OSType getOperatingSystemType() {
        // Locale.ENGLISH keeps the lower-casing independent of the default locale, and a missing
        // property gives Other.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
        if (os.contains("mac") || os.contains("darwin"))
            return OSType.MacOS;
        if (os.contains("win"))
            return OSType.Windows;
        if (os.contains("nux"))
            return OSType.Linux;
        return OSType.Other;
    }
}
