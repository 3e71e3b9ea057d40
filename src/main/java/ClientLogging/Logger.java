/*
 * Keeps an append-only, encrypted log file for each GUID in the ClientLogs folder under the app
 * working folder. The constructor derives the Encryption key text from the GUID, makes sure the
 * folder and the "<guid>.cll" file exist, and writes a Base64 header line with the GUID only when
 * the file is new. Each append adds one Base64 line that holds one encrypted, timestamped record.
 */
package ClientLogging;

import StaticAppRefs.Statics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.ssl.util.UTF8;

import prideDor.Encryption;

public class Logger {

    File logFile;
    String otlGuid;
    Encryption encryptor;

    public Logger(String myOtlGuid) throws Exception
    {
        // The GUID must split on '-' into at least five parts, or the indexing throws; the parts
        // are reordered 1,3,0,2,4, so "a-b-c-d-e" gives "bdace".
        String[] myOtlGuidParts = myOtlGuid.split("-");
        String myOtlGuidDerived = myOtlGuidParts[1] + myOtlGuidParts[3] + myOtlGuidParts[0] + myOtlGuidParts[2] + myOtlGuidParts[4];

        encryptor = new Encryption(myOtlGuidDerived);

        otlGuid = myOtlGuid;

        File logFolder = new File(Statics.appWorkingFolder + File.separator + "ClientLogs");

        if (!logFolder.exists())
        {
            if(!logFolder.mkdirs())
                throw new Exception("Neuspe\u00c5\u00a1no kreiranje log direktorijuma.");
        }

        logFile = new File(logFolder, myOtlGuid + ".cll");

        if(!logFile.exists())
        {
            logFile.createNewFile();

            try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getAbsolutePath(), true)))) {
                out.println(DatatypeConverter.printBase64Binary(myOtlGuid.getBytes()));
            }
        }

    }

    public void AppendToLogOrCreateINewIfNotExists(String component, String logText) throws Exception
    {
        String timeStamp = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(Calendar.getInstance().getTime());

        String logTextWithTimeStamp = timeStamp + " - COMPONENT: " + component + "\r\n\t\tLOGTEXT: " + logText;

        byte[] encryptedLogRecord = encryptor.encrypt(UTF8.toBytes(logTextWithTimeStamp));

        // Base64 output has no line breaks, so each record stays on one line even though the plain
        // record contains "\r\n".
        String toAppend = DatatypeConverter.printBase64Binary(encryptedLogRecord);

        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getAbsolutePath(), true)))) {
            out.println(toAppend);
        }
    }

}
