/*
 * Appends plain-text debug entries to DebugLog/log.txt in the app working folder, and does nothing
 * unless the "DebugLogEnabled" setting reads as "true", ignoring case.
 */
package DebugLogger;

import Signing.Config;

import StaticAppRefs.Statics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.swing.JOptionPane;

public final class Log {

    public static void appendLine(String source, String log)
    {

        if(!Boolean.valueOf(Config.VratiVrednostKonfiguracionogElementa("DebugLogEnabled")))
            return;

        File logFolder = new File(Statics.appWorkingFolder + File.separator + "DebugLog");

        if (!logFolder.exists())
        {
            // A failed mkdirs only shows a warning dialog and carries on, so the write below then
            // fails and its exception is swallowed.
            if(!logFolder.mkdirs())
                JOptionPane.showMessageDialog(null, "Neuspesno kreiranje foldera", "Greska u kreiranju foldera log fajla", JOptionPane.WARNING_MESSAGE);
        }

        File logfile = new File(logFolder, "log.txt");

        if(!logfile.exists())
        {
            try {
                logfile.createNewFile();
            } catch (IOException e) {
                JOptionPane.showMessageDialog(null, e.getMessage(), "Greska u kreiranju log fajla", JOptionPane.WARNING_MESSAGE);
            }
        }

        // The text already ends in "\r\n" and println adds another line separator, so a blank line
        // separates entries.
        String logText = Calendar.getInstance().getTime() + " - SOURCE: " + source + "\r\n\t\t\t\tMESSAGE: " + log + "\r\n";
        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logfile, true)))) {
            out.println(logText);
        }
        catch (IOException e)
        {
            // a failed debug log write is ignored
        }
    }
}
