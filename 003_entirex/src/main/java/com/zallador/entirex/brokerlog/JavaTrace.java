package com.zallador.entirex.brokerlog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Identify and interpret Java trace entries */
class JavaTrace {
    private static final String[] functions = {"SEND", "RECEIVE", "UNDO", "EOC", "DEREGISTER", "REGISTER", "LOGON",
            "LOGOFF", "SYNCPOINT", "KERNELVERS", "SEND_PUB", "REC_PUB", "SUBSCRIBE", "UNSUBSCR", "CNTRL_PUB",
            "REPLYERROR"};

    private static final Pattern CICS_IMS_PATTERN = Pattern.compile("addr=(.*)/.*,port=(.*),");

    /**
     * Set by isRequest and read by getRequest, so each line must pass through isRequest before
     * getRequest is called for it.
     */
    private static String function;
    /**
     * Set as a side effect of getError13Index; it holds the raw match start, not the returned
     * offset past the prefix.
     */
    private static int error13Index;
    /**
     * Set by isRequest and isReply and read by getRequest and getThread, so those calls depend on
     * the most recent classification.
     */
    private static boolean cics_or_ims;

    /** Is this a request entry */
    static boolean isRequest(String line) {
        // "Calling ..." requests
        if (line.contains(" Calling CICS ECI,")) {
            // The ECI check must come before " Calling CICS," because only the trailing comma
            // tells the two prefixes apart.
            function = "CICS_ECI";
            cics_or_ims = true;
            return true;
        }
        if (line.contains(" Calling IMS Connect,")) {
            function = "IMS_CONNECT";
            cics_or_ims = true;
            return true;
        }
        if (line.contains(" Calling AS400 program,")) {
            function = "AS400_CALL";
            cics_or_ims = true;
            return true;
        }
        if (line.contains(" Calling CICS,")) {
            function = "CICS";
            cics_or_ims = true;
            return true;
        }
        // Cleared before the generic function scan so an earlier CICS or IMS line does not affect
        // getThread for this one.
        cics_or_ims = false;
        if (!line.endsWith(")")) return false;
        for (int i=0; i<functions.length; i++) {
            int index = line.indexOf(functions[i]);
            // The name must follow a blank and be followed directly by '(', so "REC_PUB" does not
            // match inside a longer word; a match at index 0 is rejected.
            if (index > 0 && line.charAt(index-1) == ' ' && line.charAt(index+functions[i].length()) == '(') {
                function = functions[i];
                return true;
            }
        }
        return false;
    } //isRequest

    /** Is this a reply entry */
    static boolean isReply(String line) {
        // "Reply from ..." replies
        int j = line.indexOf(" Reply from IMS Connect, ");
        if (j >= 0) {
            cics_or_ims = true;
            return true;
        }
        j = line.indexOf(" Reply from CICS ECI, ");
        if (j >= 0) {
            cics_or_ims = true;
            return true;
        }
        j = line.indexOf(" Reply from AS400 program, ");
        if (j >= 0) {
            cics_or_ims = true;
            return true;
        }
        // Checked last because " Reply from CICS, " would not match a CICS ECI reply, but the
        // order keeps the specific forms first.
        j = line.indexOf(" Reply from CICS, ");
        if (j >= 0) {
            cics_or_ims = true;
            return true;
        }
        cics_or_ims = false;
        j = line.indexOf(" returns: ");
        if (j < 0) {
            // Without " returns: ", a line counts as a reply only if it contains an 0013 error; a
            // match at index 0 is not counted.
            getError13Index(line);
            return (error13Index > 0);
        } else {
            for (int i=0; i<functions.length; i++) {
                int index = line.indexOf(functions[i]);
                // " returns: " must start right after the function name, as in "RECEIVE returns:
                // ".
                if (index > 0 && line.charAt(index-1) == ' ' && j == index+functions[i].length()) {
                    return true;
                }
            }
        }
        return false;
    } //isReply

    /** Find the "0013" error pattern in the given string. Return
     * the index of the error number or returns -1.
     */
    private static int getError13Index(String s) {
        error13Index = s.indexOf("Broker Error 0013 ");
        // 18 is the length of "Broker Error 0013 ", so the result points at the error number after
        // the prefix.
        if (error13Index >= 0) return error13Index+18;
        error13Index = s.indexOf("Error 0013 ");
        // 11 is the length of "Error 0013 ".
        if (error13Index >= 0) return error13Index+11;
        return error13Index;
    } //getError13Index

    /** Identify a request entry: return 'F=SEND,TCP=...' */
    static String getRequest(String line) {
        String s = "F="+function+','+line;
        // Lines that already carry BID= are passed through unchanged after the F= prefix.
        if (cics_or_ims && !line.contains(" BID=")) {
            // no BID=: add BID= if IP addr,port found in "Calling" TCP addr
            Matcher m = CICS_IMS_PATTERN.matcher(line);
            if (m.find()) {
                String bid = "BID="+m.group(1)+":"+m.group(2)+",";
                // When a CICS or IMS address is found, the rest of the line is dropped and only F=
                // and BID= are kept.
                s = "F="+function+','+bid;
            }
        }
        return s;
    } //getRequest

    /** Identify a reply entry: return 'RECEIVE returns: E...'
     * or the same message if no error number can be found.
     */
    static String getReply(String line) {
        int j = getError13Index(line);
        if (j < 0) return line;
        // Takes the four characters after the prefix and skips two more before the text; for
        // "Error 0013 0005  msg" this gives error "0005" and text "msg".
        String error = line.substring(j,j+4);
        String msg = line.substring(j+6);
        return "RECEIVE returns: EC=0013"+error+",TXT="+msg;
    } //getReply

    /** Get the time stamp part of the timestamp */
    static String getTime(String line) {
        int slashIndex = line.indexOf('/');
        // Searches backwards from the first '/' for the blank that starts the time; a line without
        // '/' gives "".
        int spaceIndex = line.lastIndexOf(' ',slashIndex);
        if (spaceIndex >= 0 && slashIndex >= 0)
            return line.substring(spaceIndex+1,slashIndex);
        else
            return "";
    } //getTime

    /** Get the date and time part of the timestamp */
    static String getDateTime(String line) {
        // Assumes a line of at least 11 characters that starts with the date and a separator.
        return line.substring(0,11)+getTime(line);
    } //getDateTime

    /** Get the date part of the timestamp */
    static String getDate(String line) {
        return line.substring(0,10);
    } //getDate

    /** Get the PU number for the given line */
    static String getPuid(String line) {
        return Misc.find(line, "PU=", false);
    } //getPuid

    /** Get the thread part of the timestamp */
    static String getThread(String line) {
        int slashIndex = line.indexOf('/');
        if (slashIndex < 0) return getPuid(line);
        if (cics_or_ims) {
            int index = line.indexOf("Calling ");
            // The thread is the text between the first '/' and the blank before "Calling ".
            if (index > 0) return line.substring(slashIndex+1,index-1).trim();
            index = line.indexOf("Reply from ");
            if (index > 0) return line.substring(slashIndex+1,index-1).trim();
            return "";
        } else {
            for (int i=0; i<functions.length; i++) {
                int index = line.indexOf(functions[i]);
                // Uses the first function name found anywhere after position 0, without the blank
                // and '(' checks of isRequest.
                if (index > 0) return line.substring(slashIndex+1,index-1).trim();
            }
        }
        int index = getError13Index(line);
        // Uses error13Index, the start of the matched prefix, rather than the offset
        // getError13Index returns.
        if (index > 0) return line.substring(slashIndex+1,error13Index-1).trim();
        return getPuid(line);
    } //getThread

 //class JavaTrace
}
