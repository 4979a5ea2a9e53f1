package com.zallador.entirex.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes the lines from the owner's getDatas to standard output or to the file named by the owner.
 */
public class ExxTraceWriter
{
    private EntireXTrace exxsupp;

    private File file;

    private PrintWriter pw;

    /** Constant: Write text to standard output. */
    public final static int STDOUT = 0;

    /** Constant: Write text to  file name */
    public final static int FILEOUT = 1;

    private Vector<String> vector;

    /**
     * Constructor to create Writer for writing text to a choice of output targets.
     *
     * @param exxsupp the exxsupp
     * @param mode the mode
     * @throws ExxTraceException the ste support exception
     */
    public ExxTraceWriter(EntireXTrace exxsupp, int mode)
    throws ExxTraceException
    {
        this.exxsupp = exxsupp;
        vector = new Vector<String>();
        try
        {
            // For any mode other than STDOUT or FILEOUT, pw stays null and save fails with a
            // NullPointerException.
            switch (mode)
            {
            case STDOUT:
                pw = new PrintWriter(System.out, true);
                break;
            case FILEOUT:
                file = new File(this.exxsupp.getFileName());
                // FileWriter replaces any existing file; autoflush flushes on each println.
                pw = new PrintWriter(new BufferedWriter(new FileWriter(file)), true);
                break;
            }
        }
        catch (SecurityException se)
        {
            System.err.println("Error:" + se.getMessage());
            throw new ExxTraceException(ExxTraceException.E_NO_ACCESS_TO_SYSTEM, se.getMessage());
        }
        catch (IOException ioe)
        {
            System.err.println("Error:" + ioe.getMessage());
            throw new ExxTraceException(ExxTraceException.E_CANT_SAVE_RESULT, ioe.getMessage());
        }
    }

    /**
     * Saves the text to a selected place
     *
     * @return true, if successful
     * @throws ExxTraceException the ste support exception
     */
    public boolean save() throws ExxTraceException
    {
        boolean result = false;
        vector = this.exxsupp.getDatas();
        // If there is no data, the writer is not closed and false is returned.
        if ((vector != null) && (vector.size() > 0))
        {
            String s = "";
            // loop through the result list and write it into opened text stream
            for (int i = 0; i < vector.size(); i++)
            {
                s = vector.elementAt(i);
                pw.println(s);
            }
            result = true;
            // close the file
            try
            {
                // In STDOUT mode only flushes, so System.out stays open; a file writer
                // can save only once.
                if (file != null)
                    pw.close();
                else
                    pw.flush();
            }
            catch (Exception e)
            {
                System.err.println("Error:" + e.getMessage());
                throw new ExxTraceException(ExxTraceException.E_NO_ACCESS_TO_SYSTEM, e.getMessage());
            }
        }
        return result;
    }
}
