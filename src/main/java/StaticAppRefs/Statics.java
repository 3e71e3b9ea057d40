/*
 * Mutable global settings read across the app; IDTipLicitacije starts at 0, which the formatter
 * treats as two decimals.
 */
package StaticAppRefs;

import Signing.OsCheck;

import javax.swing.JFrame;

public final class Statics {
    public static int IDTipLicitacije = 0;

    public static OsCheck.OSType myOStype;
    public static String appWorkingFolder;
    public static JFrame mainFrame;
    public static boolean forcePKCS11;
}
