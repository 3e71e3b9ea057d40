package ClientLogging;

import StaticAppRefs.Statics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.ssl.util.UTF8;

import prideDor.Encryption;

public class Logger {

    File logFile;
    String otlGuid;
    Encryption encriptor;

    public Logger(String myOtlGuid) throws Exception
    {
        // The GUID needs at least five dash-separated parts, or the indexing throws. The key puts
        // the parts in the order 1,3,0,2,4, so "a-b-c-d-e" gives "bdace".
        String[] myOtlGuidParts = myOtlGuid.split("-");
        String myOtlGuidDerived = new StringBuilder(myOtlGuidParts[1]).append(myOtlGuidParts[3]).append(myOtlGuidParts[0]).append(myOtlGuidParts[2]).append(myOtlGuidParts[4]).toString();

        encriptor = new Encryption(myOtlGuidDerived);

        otlGuid = myOtlGuid;

        File logFolder = new File(new StringBuilder(String.valueOf(Statics.appWorkingFolder)).append(File.separator).append("ClientLogs").toString());

        if (!logFolder.exists())
        {
            if(!new File(new StringBuilder(String.valueOf(Statics.appWorkingFolder)).append(File.separator).append("ClientLogs").toString()).mkdirs())
                throw new Exception("Neuspe\u00c5\u00a1no kreiranje log direktorijuma.");
        }

        // Each GUID has one file. An existing file is appended to and keeps its original first
        // line.
        logFile = new File(new StringBuilder(String.valueOf(Statics.appWorkingFolder)).append(File.separator).append("ClientLogs").append(File.separator).append(myOtlGuid).append(".cll").toString());

        if(!logFile.exists())
        {
            logFile.createNewFile();

            try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getAbsolutePath(), true)))) {
                // A new file starts with the GUID in Base64, not encrypted, encoded with the
                // platform charset.
                out.println(DatatypeConverter.printBase64Binary(myOtlGuid.getBytes()));
            }
            catch (IOException e)
            {
                throw e;
            }
        }

    }

    public void AppendToLogOrCreateINewIfNotExists(String component, String logText) throws Exception
    {
        // Local time of the machine.
        String timeStamp = new SimpleDateFormat("dd.MM.yyyy. HH:mm:ss").format(Calendar.getInstance().getTime());

        String logTextWithTimeStamp = new StringBuilder(timeStamp).append(" - COMPONENT: ").append(component).append("\r\n\t\tLOGTEXT: ").append(logText).toString();

        // Each record is encrypted and then Base64-encoded, so its embedded line breaks never
        // split it. Each output line holds exactly one record.
        byte[] encryptedLogRecord = encriptor.encrypt(UTF8.toBytes(logTextWithTimeStamp));

        String toAppend = DatatypeConverter.printBase64Binary(encryptedLogRecord);

        try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getAbsolutePath(), true)))) {
            out.println(toAppend);
        }
        catch (IOException e)
        {
            throw e;
        }
    }

}
