/*
 * Command-line tool that copies every member of one AS/400 file into local text files. readFiles
 * connects with the given credentials and loads the member list of the file in the given library.
 * For each member it writes the SRCDTA field of every record, one per line, to a .cob file named
 * after the member. Progress lines and any error are collected and returned, and main prints them.
 */
package com.zallador.entirex.as400bridge;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.MemberDescription;
import com.ibm.as400.access.MemberList;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.SequentialFile;

import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class ReadFilesRemotely {

    public static void main(String[] args) {
        // Exactly five or six arguments are accepted; without the sixth, output goes to the
        // current directory.
        if (args == null || (args.length != 5 && args.length != 6)) {
            System.out.println("Wrong number of parameters, parameters are Host, User, Password, LibraryName, ObjectName [output directory]");
        } else {
            String out[] = readFiles(
                    args[0],
                    args[1],
                    args[2],
                    args[3],
                    args[4],
                    (args.length == 6) ? args[5] : "." // directory
                    );
            for (String s : out) {
                System.out.println(s);
            }
        }
    }
    /**
     *
     * @param host Domain name or IP address
     * @param user User for connection
     * @param password Password
     * @param libraryName Library name, like QGPL
     * @param objectName Name of the file whose members are read
     * @param directory Directory for file output
     * @return the progress and error messages
     */
    public static String[] readFiles(String host, String user, String password, String libraryName, String objectName, String directory) {
        ArrayList<String> out = new ArrayList<String>();
        try {
            // Connect to the system
            AS400 system = new AS400(host, user, password);

            // List all members of the file
            MemberList dir = new MemberList(system, libraryName, objectName);
            dir.load();
            MemberDescription mds[] = dir.getMemberDescriptions();
            for (MemberDescription md : mds) {
                String path = md.getPath();
                // The name is the text after the last slash of the member path, so a path ending
                // in /ABC.MBR yields ABC.MBR.cob.
                String filename = path.substring(path.lastIndexOf('/')+1);
                out.add("Creating file " + filename + ".cob in directory " + directory + " for program " + path);
                File outputFile = new File(directory, filename + ".cob");
                // An existing file of that name is truncated; lines are written in the platform
                // default charset, and the stream is closed even if reading fails.
                try (PrintStream pw = new PrintStream(outputFile, Charset.defaultCharset().name())) {
                    SequentialFile file = new SequentialFile(system, path);
                    file.setRecordFormat();
                    Record r[] = file.readAll();
                    for (Record rec : r) {
                        pw.println(rec.getField("SRCDTA"));
                    }
                }
            }
            // The count line is added only when every member was written without error.
            out.add("Number of files created: " + mds.length);
            system.disconnectAllServices();
        } catch (RuntimeException | AS400SecurityException | ErrorCompletingRequestException | IOException | InterruptedException | ObjectDoesNotExistException | PropertyVetoException e) {
            out.add("Error: " + e.toString());
        }
        String a[] = new String[out.size()];
        return out.toArray(a);
    }

}
