/*
 * Recognises request, reply and MSM lines of a C-stub trace and cuts out their text, time, date
 * and thread. isRequest, isMsm and isReply store the match position in a shared static index that
 * getRequest and getMsm read, so each get must follow a true test on the same line. A static set
 * of thread IDs tracks which threads already had a reply until resetReply clears that thread.
 */
package com.zallador.entirex.brokerlog;

import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CStubTrace This class picks out the request/reply parts from a C-stub trace
 * record.
 */
class CStubTrace {
    private static final String STUB_REQUEST = "REQUEST STRING: ";
    private static final String STUB_REPLY   = "REPLY STRING  : ";
    private static final String MSM          = "MSM=";
    // position of the last match, used by the get methods
    private static int index;

    static boolean isRequest(String line) {
        index = line.indexOf(STUB_REQUEST);
        return (index >= 0);
    }

    static boolean isMsm(String line) {
        index = line.indexOf(MSM);
        return (index >= 0);
    }

    private static HashSet<String> lastReply = new HashSet<String>();

    /**
     * Accepts three forms: the reply marker, an exaMain error line, or an EXAASTUB line whose
     * split yields exactly two parts, meaning the marker occurs once with text after it.
     */
    static boolean isReply(String line) {
        index = line.indexOf(STUB_REPLY);
        if (index >= 0) return true;

        // for handling broker shutdown problems
        index = line.indexOf(": exaMain returning: Error");
        if (index >= 0) return true;

        // EXAASTUB return code
        String s[] = line.split("EXAASTUB returning: RC = ");
        return s.length == 2;
    }

    static String getRequest(String line) {
        return line.substring(index + STUB_REQUEST.length());
    }

    static String getMsm(String line) {
        return line.substring(index + MSM.length(), line.length());
    }

    /**
     * Recomputes the position itself rather than relying on isReply, and returns empty if no form
     * matches.
     */
    static String getReply(String line) {
        index = line.indexOf(STUB_REPLY);
        if (index >= 0) return line.substring(index + STUB_REPLY.length());

        // for handling broker shutdown problems
        Pattern PATTERN = Pattern.compile("exaMain returning: Error = (.*), Error Text = (.*)");
        Matcher m = PATTERN.matcher(line);
        if (m.find()) {
            String zeroes = "";
            String errnum = m.group(1);

            // Error numbers of one to four digits end up as eight digits after EC=, and longer
            // ones are used as is. Example: Error = 5 gives EC=00000005,TXT= followed by the error
            // text.
            if (errnum.length() == 1) {
                zeroes = "000";
            } else if (errnum.length() == 2) {
                zeroes = "00";
            } else if (errnum.length() == 3) {
                zeroes = "0";
            }
            return "EC=0000" + zeroes + errnum + ",TXT=" + m.group(2);
        }

        // EXAASTUB return code
        String s[] = line.split("EXAASTUB returning: RC = ");
        // The return code gets a trailing period unless it already ends with one.
        if (s.length == 2)
        	return "EC=" + s[1] +  (s[1].endsWith(".") ? "" : ".");

        return "";
    }

    /**
     * Reads the time after the first colon as HH:MM:SS, and a period at index+9 selects the
     * twelve-char form with fraction. Example: 11:22:15.003 after the colon gives 11:22:15.003,
     * and without a fraction 11:22:15.
     */
    static String getTime(String line) {
        int index = line.indexOf(':');
        if (line.charAt(index+9) == '.')
        	return line.substring(index+1, index+13);
        return line.substring(index+1, index+9);
    }

    static String getDateTime(String line) {
    	int indexD = line.indexOf('>') + 1; //date
    	int indexT = line.indexOf(':') + 1; //time
    	// Day, month and year sit at offsets 0, 3 and 6 after the first '>', and the chars at 2
    	// and 5 are ignored. Example: 29.01.2007 with time 11:22:15.003 gives 2007-01-29
    	// 11:22:15.003, the form Entry.getTimestamp parses.
    	return line.substring(indexD + 6, indexD + 10) + '-' +
    		line.substring(indexD + 3, indexD + 5) + '-' +
    		line.substring(indexD, indexD + 2) + ' ' +
    		line.substring(indexT, indexT + 2) + ':' +
    		line.substring(indexT + 3, indexT + 5) + ':' +
    		line.substring(indexT + 6, indexT + 12);
    }

    public static String getDate(String line) {
    	int indexD = line.indexOf('>') + 1; //date
    	// Same date reordering as getDateTime, without the time part.
    	return line.substring(indexD + 6, indexD + 10) + '-' +
    		line.substring(indexD + 3, indexD + 5) + '-' +
    		line.substring(indexD, indexD + 2);
    }

    static String getThread(String line) {
        // "0000-00000001     <2007-01-29 11:22:15.003>  REQUEST STRING: ..."
        // "29ec-00003002 <011010010>"
        int i = line.indexOf('-');
        // The thread ID is everything before the first hyphen, e.g. 29ec from 29ec-00003002; a
        // line without a hyphen makes substring throw.
        return line.substring(0, i);
    }

    static String getPuid(String tid) {
        return "Thread-" + tid;
    }

    static void resetReply(String tid) {
        lastReply.remove(tid);
    }

    /**
     * Returns false and records the thread on its first reply, then true for that thread until
     * resetReply removes it.
     */
    static boolean isDuplicateReply(String tid) {
        if (lastReply.contains(tid)) return true;
        lastReply.add(tid);
        return false;
    }
}
