package com.zallador.entirex.brokerlog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class BLog {

    static final boolean DO_CONV_SHORT = false;

    // --------------------------------------------------------------------
    // Trace message identifiers
    // --------------------------------------------------------------------

    private final static String ETBD0282 = " ETBD0282";
    private final static String ETBE0236 = " ETBE0236";
    private final static String ETBE0076 = " ETBE0076";
    private final static String ETBE0043 = " ETBE0043";
    private final static String ETBD0943 = " ETBD0943";
    private final static String ETBD0286 = " ETBD0286";
    private final static String TRCSHOW = " TRCSHOW";
    private final static String ETB = " ETB";
    private final static String ETBERR = " ETBE";

    // --------------------------------------------------------------------
    // Prefixes for trace lines
    // --------------------------------------------------------------------

    private final static String PREFIX = "Prefix    = ";
    private final static String UNIQUE = "Unique-ID = ";
    private final static String KEY = "Key string: ";
    private final static String REPLY = "Reply Strg: ";
    private final static String BIN = "Bin string: ";
    private final static String SEQID = "SeqID     = ";
    private final static String PARTNER_SEQID = " , Partner SeqID = ";
    private final static String OUT = "(OUT)";
    private final static String RECEIVE = "Receive";
    private final static String RECEIVE_ALL = "Receive   = ALL";

    // --------------------------------------------------------------------
    // Trace types
    // --------------------------------------------------------------------

    public final static int TRACE_UNDEF = 0;
    public final static int TRACE_KERNEL = 1;
    public final static int TRACE_CSTUB = 2;
    public final static int TRACE_JSTUB = 3;
    public final static int TRACE_NSTUB = 4;
    public final static int TRACE_DIRECTRPC = 5;

    private final static int STANDARD_ERROR_CODE_LENGTH = 8;
    private final static int STANDARD_ERROR_CLASS_BEGIN_INDEX = 0;
    private final static int STANDARD_ERROR_CLASS_END_INDEX = 4;
    private final static int STANDARD_ERROR_NUMBER_BEGIN_INDEX = 4;
    private final static int STANDARD_ERROR_NUMBER_END_INDEX = 8;

    private static int traceType = TRACE_UNDEF;

    // --------------------------------------------------------------------
    // Requests and zero requests
    // --------------------------------------------------------------------

    private static HashMap<String,Entry> requests = new HashMap<String,Entry>();
    private static LinkedList<Entry> zeroRequests = new LinkedList<Entry>();

    private static boolean outputAll;
    private static boolean outputShort;

    private static LineNumberReader reader;
    private static boolean eof;

    private static boolean infileOpen;
    private static boolean outfileOpen;
    private static int numberCalls;

    private static String[] noShows;
    private static char sepChar;

    private static String convFilter;
    private static String userFilter;
    private static String serviceFilter;
    private static String dateFilter;

    private static PrintWriter csvOut;

    private final static HashMap<String,String> lastReceivePerServer = new HashMap<String,String>();

    // --------------------------------------------------------------------
    // External processes
    // --------------------------------------------------------------------

    private static Externals ext;

    // --------------------------------------------------------------------
    // System properties to use --2liner and --usecallno behaviour
    // --entirex.blog.2liner       - Trace lines are split each in 2 lines
    // --entirex.blog.usecallno    - Use call numbers instead of line numbers
    // --------------------------------------------------------------------

    private final static boolean twoLiner = (System.getProperty("entirex.blog.2liner","").isEmpty() ? false : true);
    private final static boolean useCallNumber = (System.getProperty("entirex.blog.usecallno","").isEmpty() ? false : true);

    // --------------------------------------------------------------------
    // Headers
    // --------------------------------------------------------------------

    private final static String SHORT_HEADER_1 = "Phys Userid,Userid,Certuid,"+
                                               "Token,User,Service";
    private final static String SHORT_HEADER_2 = "Phys Userid,Userid,Certuid,"+
                                               "Token,User,Service,Convids";

    private final static String MEDIUM_HEADER  = "Req,Reply,Phys Userid,Userid,Certuid,"+
                                               "Token,User,Function,"+
                                               "Error,Service,Convid,Uowid,Uowstatus,"+
                                               "Slen,Retl,Cuid";

    private final static String LONG_HEADER    = "Req,Reply,Phys Userid,Userid,Certuid,"+
                                               "Token,User,Function,"+
                                               "Error,Service,Convid,Uowid,Uowstatus,"+
                                               "Slen,Retl,Cuid,"+
                                               "Time1,Time2,Api,Rlen,Cstat,Charset,SecurityToken,Security,"+
                                               "TimeDiff,ReplyTime,Seqid,AppName,Node,Stub,Library,Program,Brokerid,AppMon,Date,"+
                                               "MessageIDRequest,CorrelationIDRequest,MessageIDReply,CorrelationIDReply,PartnerSeqid";

    // --------------------------------------------------------------------
    // Utils
    // --------------------------------------------------------------------

    private BLog() { }

    /**
     * Returns the next non-empty, trimmed trace line with any leading "(OUT)" marker removed.
     * Error lines containing " ETBE" are reported to stderr and skipped, except " ETBE0236", which
     * is skipped silently. At end of input it returns " ETB" once, closes the reader and sets eof,
     * so callers' scan loops stop on that sentinel. The next call then throws EOFException, which
     * ends the main loop in blog.
     */
    private static String nextLine() throws IOException {
        // A second call after end of input must not touch the closed reader. Throwing here is the
        // only way out of the endless main loop.
        if (eof) {
            throw new EOFException();
        }
        String line = reader.readLine();

        if (line == null) {
            eof = true;
            infileOpen = false;
            reader.close();
            // The sentinel contains " ETB", so every "read until terminator" loop that checks
            // contains(ETB) stops here instead of spinning on a null line.
            return ETB;
        }
        // Blank lines are skipped recursively, so a long run of blank lines costs one stack frame
        // per line.
        if (line.isEmpty()) {
            return nextLine();
        }

        line = line.trim();  // Strip leading and trailing white spaces

        // In two-liner mode the physical line pair is joined into one logical line. When the
        // second half is missing, the first half is still returned, and the following call throws
        // EOFException.
        if (twoLiner) {  // Each trace line in 2 lines?
            String line2 = reader.readLine();
            if (line2 != null) {
                line += line2.trim();
            } else {
                eof = true;
                infileOpen = false;
                reader.close();
            }
        }

        if (line.isEmpty()) {
            return nextLine();
        }

        // Trace lines may carry an "(OUT)" marker. Stripping it lets the prefix checks such as
        // startsWith(BIN) and startsWith(RECEIVE) still match.
        if (line.startsWith(OUT)) {
            line = line.substring(OUT.length()).trim();
        }

        // Any " ETBE" error line is consumed here and never reaches the parser, so it cannot be
        // mistaken for part of a request or reply.
        if (line.indexOf(ETBERR) >= 0) {
            if (line.indexOf(ETBE0236) >= 0) { // problem with disconnect: avoid error
            } else {
                System.err.print(reader.getLineNumber() + ": " + line);
                // For " ETBE0043" the following line is printed on the same stderr line, and that
                // line is consumed too.
                if (line.indexOf(ETBE0043) >= 0) {
                    line = nextLine();
                    System.err.println(" " + line);
                } else {
                    System.err.println();
                }
            }
            // " ETBE0076" is also reported through Error.error(9). Processing still continues with
            // the next line.
            if (line.indexOf(ETBE0076) >= 0) {
                Error.error(Error.ERROR_MESSAGE_ERRONEOUS_OUTPUT,"",reader.getLineNumber());
            }
            return nextLine();
        }

        return line;
    }

    /**
     * Resets every shared static state, including helper classes and maps, so that blog can be
     * called more than once in the same JVM.
     */
    private static void init() {
        Binary.init();
        Conv.init();
        User.init();
        Entry.init();
        Misc.init();

        requests.clear();
        zeroRequests.clear();
        lastReceivePerServer.clear();

        eof     = false;
        infileOpen = false;
        outfileOpen = false;
        numberCalls = 0;
    }

    /**
     * Drops pending requests and closes whichever files are still open. It is called both on
     * normal completion and after an error, so the open flags guard against a double close.
     */
    private static void close() {
        requests = null;
        zeroRequests = null;

        requests = new HashMap<String,Entry>();
        zeroRequests = new LinkedList<Entry>();

        if (infileOpen) {
            infileOpen = false;
            try {
                reader.close();
            }
            catch (IOException e) {
                System.err.println(e);
            }
        }
        if (outfileOpen) {
            outfileOpen = false;
            csvOut.close();
        }

    }

    // --------------------------------------------------------------------
    // Main processing method
    // --------------------------------------------------------------------

    /**
     * The main method for using blog as a Java class or internal processing method.
     *
     * @throws ProcessingException if an error occurs during processing
     */
    public static int blog(String filenameIn, String filenameOut, boolean outputAll, boolean outputShort,
    String noShows, String convFilter, String userFilter, String serviceFilter, String dateFilter, char sepChar, int type,
    boolean appmon, boolean mst)
    throws ProcessingException {
        BLog.outputAll = outputAll;
        BLog.outputShort = outputShort;
        BLog.noShows = Misc.splitString(noShows);
        BLog.sepChar = sepChar;

        // Must run after the options are stored and before any parsing, because it clears the
        // request tables left over from an earlier call.
        init();

        // Externals are needed for statistics (mst) and for pushing collected MSM data (appmon)
        boolean needsExternals = mst || appmon;
        ext = new Externals(needsExternals);

        if (filenameOut == null) {
            filenameOut = filenameIn+".csv";
        }

        // Set convid filter if given
        if (convFilter != null) {
            convFilter = convFilter.toUpperCase(Locale.US);
        }
        BLog.convFilter = convFilter;

        // Set userid filter if given
        if (userFilter != null) {
            userFilter = userFilter.toUpperCase(Locale.US);
        }
        BLog.userFilter = userFilter;

        // Set servicename filter if given
        if (serviceFilter != null) {
            serviceFilter = serviceFilter.toLowerCase(Locale.US);
        }
        BLog.serviceFilter = serviceFilter;

        // Set date filter if given
        BLog.dateFilter = dateFilter;

        List<String> msmData = new ArrayList<String>();

        try {
            File f = new File(filenameIn);
            if (!f.exists()) {
                Error.exception(Error.ERROR_MESSAGE_FILE,filenameIn+" (does not exist)",0);
            }
            else if (!f.canRead() || !f.isFile()) {
                Error.exception(Error.ERROR_MESSAGE_FILE,filenameIn+" (cannot be read)",0);
            }
            f = null;

            // Open file with traces
            reader = new LineNumberReader(new BufferedReader(new FileReader(filenameIn)));
            infileOpen = true;
            // The first line is read before the loop. Each branch below must leave the next
            // unprocessed line in line before it continues, because the loop never reads on its
            // own.
            String line = nextLine();

            // Loop through file
            int index;
            int lineno = 0;
            int callno = 0;
            int valueErr = 0;

            // Check output file
            f = new File(filenameOut);
            // The output file is only checked here. It is created later, and only when there is at
            // least one entry to write.
            if (f.exists() && (!f.canWrite() || !f.isFile())) {
                Error.exception(Error.ERROR_MESSAGE_FILE,filenameOut+" (cannot be written)",0);
            }
            f = null;

            // Loop per line
            String prefix    = null;
            String time      = null;
            String dateTime  = null;
            String date      = null;
            String puid      = null;
            StringBuilder value     = new StringBuilder();
            StringBuilder bin       = new StringBuilder();
            boolean request = false;
            Entry entry  = null;

            // Normalized strings
            String binString = null;
            String valString = null;

            // Start with the trace type specified
            String tid = null;
            traceType = type;

            // This only exits through EOFException from nextLine, through the break on a malformed
            // kernel record, or through an exception.
            while (true)
            {
                // Check for new trace type if undefined
                if (traceType == TRACE_UNDEF) {
                    index = line.indexOf("ZallaDor.EntireX");
                    if (index >= 0) {
                        traceType = TRACE_NSTUB;
                    } else {
                        index = line.indexOf("EntireX Direct RPC");
                        if (index >= 0) {
                            traceType = TRACE_DIRECTRPC;
                        } else {
                            index = line.indexOf("Trace started:");
                            if (index >= 0) {
                                traceType = TRACE_JSTUB;
                            } else {
                                // Java Stub JAPI trace
                                index = line.indexOf("Java version=");
                                if (index >= 0) {
                                    traceType = TRACE_JSTUB;
                                } else {
                                    index = (line.startsWith("EntireX Broker Stub Trace") ? 0 : -1);
                                    if (index >= 0) {
                                        traceType = TRACE_CSTUB;
                                    }
                                }
                            }
                        }
                    }
                }
                // Java, .NET and Direct RPC traces hold a whole request or reply on one line.
                // Direct RPC pairs calls by puid, the others by thread.
                if (traceType == TRACE_JSTUB || traceType == TRACE_NSTUB || traceType == TRACE_DIRECTRPC) {
                    if (JavaTrace.isRequest(line)) {
                        // Request
                        request = true;
                        lineno = reader.getLineNumber();

                        time = JavaTrace.getTime(line);
                        puid = JavaTrace.getPuid(line);
                        dateTime = JavaTrace.getDateTime(line);
                        date = JavaTrace.getDate(line);

                        if (traceType == TRACE_DIRECTRPC) {
                            tid = puid;
                        } else {
                            tid = JavaTrace.getThread(line);
                        }
                        binString = null;
                        valString = JavaTrace.getRequest(line);
                        line = nextLine();
                    } else if (JavaTrace.isReply(line)) {
                        // Reply
                        request = false;
                        lineno = reader.getLineNumber();

                        time = JavaTrace.getTime(line);
                        puid = JavaTrace.getPuid(line);
                        dateTime = JavaTrace.getDateTime(line);
                        date = JavaTrace.getDate(line);

                        if (traceType == TRACE_DIRECTRPC) {
                            tid = puid;
                        } else {
                            tid = JavaTrace.getThread(line);
                        }
                        binString = null;
                        valString = JavaTrace.getReply(line);
                        line = nextLine();
                    } else if (appmon && line.contains(" MSM ")) {
                        String[] parts = line.split(" MSM ", 2);
                        if (parts.length == 2) {
                            msmData.add(parts[1]);
                        }
                        line = nextLine();
                        continue; // for Java: skip rest of loop logic
                    } else {
                        if (mst) {
                            ext.checkForStatistics(line);
                        }
                        line = nextLine();
                        continue; // for Java: skip rest of loop logic
                    }
                } else if (traceType == TRACE_CSTUB) {
                    // The builder is cleared for every C stub line, so a reply never inherits text
                    // from the previous record.
                    value.setLength(0);
                    if (CStubTrace.isRequest(line)) {
                        // Request
                        request = true;
                        lineno = reader.getLineNumber();

                        time = CStubTrace.getTime(line);
                        binString = null;
                        value.append(CStubTrace.getRequest(line));

                        tid = CStubTrace.getThread(line);
                        puid = CStubTrace.getPuid(tid);

                        // Reset reply timestamps
                        CStubTrace.resetReply(tid);

                        dateTime = CStubTrace.getDateTime(line);
                        date = CStubTrace.getDate(line);

                        line = nextLine();

                        // A C stub request continues over following lines until the accumulated
                        // text ends with '.'. If the first part is empty, charAt(-1) throws an
                        // exception.
                        while (value.charAt(value.length() - 1) != '.') {
                            value.append(line.trim());
                            line = nextLine();
                        }

                        valString = value.toString();
                    } else if (CStubTrace.isReply(line)) {
                        request = false;
                        lineno = reader.getLineNumber();

                        time = CStubTrace.getTime(line);
                        tid = CStubTrace.getThread(line);
                        // A repeated reply for the same thread is skipped so that one request is
                        // not paired twice.
                        if (CStubTrace.isDuplicateReply(tid)) {
                            // Skip duplicate reply
                            line = nextLine();
                            continue; // for C: skip rest of loop logic
                        }

                        binString = null;
                        value.append(CStubTrace.getReply(line));
                        puid = null;
                        puid = CStubTrace.getPuid(tid);
                        dateTime = CStubTrace.getDateTime(line);
                        date = CStubTrace.getDate(line);

                        line = nextLine();

                        // Unlike requests, an empty reply text is allowed and skips the
                        // continuation scan.
                        if (value.length() > 0) {
                            while (value.charAt(value.length() - 1) != '.') {
                                value.append(line.trim());
                                line = nextLine();
                            }
                        }
                        valString = value.toString();
                    } else if (appmon && CStubTrace.isMsm(line)) {
                        // Append line with MSM strings
                        value.append(CStubTrace.getMsm(line));
                        line = nextLine();
                        while (value.charAt(value.length() - 1) != '.') {
                            value.append(line.trim());
                            line = nextLine();
                        }
                        // The trailing dot is removed before storing, so MSM data holds only the
                        // payload.
                        value.setLength(value.length() - 1); // remove trailing dot
                        msmData.add(value.toString());
                        continue; // skip rest of loop logic
                    } else {
                        line = nextLine();
                        continue; // for C: skip rest of loop logic
                    }
                } else {
                    // Kernel trace: " ETBD0282" opens a call record. " ETBD0943" opens an MSM
                    // record and switches the type to kernel. Everything else is skipped, apart
                    // from statistics after " ETBD0286".
                    index = line.indexOf(ETBD0282);

                    if (index < 0) {
                        index = line.indexOf(ETBD0943);

                        // The header line is consumed in both cases, so this branch always makes
                        // progress.
                        line = nextLine();  // read next line anyway..

                        if (index >= 0) {
                            traceType = TRACE_KERNEL;

                            StringBuilder msm = new StringBuilder();

                            // MSM trace record read
                            while (!line.startsWith(BIN) && !line.contains(ETB) && !line.contains(TRCSHOW) &&
                                !line.contains(SEQID) && !line.startsWith(RECEIVE) && !line.trim().startsWith("W00/")) {
                                msm.append(line);
                                line = nextLine();
                            }
                            if (appmon) {
                                // This assumes the MSM text is non-empty. An empty block would
                                // make deleteCharAt(-1) throw.
                                msm.deleteCharAt(msm.length() - 1); // skip trailing dot
                                msmData.add(msm.toString());
                            }
                            continue; // skip rest of loop logic
                        } else {
                            // Statistics traces
                            if (mst) {
                                index = line.indexOf(ETBD0286);
                                if (index >= 0) {
                                    line = nextLine();
                                    ext.checkForStatistics(" "+line);
                                }
                            }

                            continue; // skip rest of loop logic
                        }
                    }

                    traceType = TRACE_KERNEL;

                    // Request
                    lineno = reader.getLineNumber();

                    // Get time
                    index = line.lastIndexOf(':',line.length()-2);

                    if (line.charAt(index+3) == '.')
                    {
                        time = line.substring(index-5,index+7);
                    }
                    else
                    {
                        time = line.substring(index-5,index+3);
                    }

                    // Check for datetime and date
                    index = line.indexOf('-');

                    if (index >= 0)
                    {
                        dateTime = line.substring(index-4,index+7) + time;
                        date = line.substring(index-4,index+6);
                    }

                    line = nextLine();

                    // Get prefix if available and read next line
                    index = line.indexOf(PREFIX);

                    // A record without a "Prefix = " line is abandoned. The current line is then
                    // examined again as a possible record start.
                    if (index < 0) {
                        continue; // skip rest of loop logic
                    }
                    prefix = line.substring(index+PREFIX.length());

                    line = nextLine();

                    // Check for second prefix line
                    index = line.indexOf(UNIQUE);

                    // The prefix can wrap onto a second line. Anything before the "Unique-ID" line
                    // is appended to it.
                    if (index < 0) {
                        prefix += line;
                        line = nextLine();
                    }

                    value.setLength(0);
                    bin.setLength(0);
                    binString = null;

                    // Get puid
                    index = line.indexOf(UNIQUE);

                    if (index < 0) {
                        line = nextLine();
                        continue; // skip rest of loop logic
                    }
                    puid = line.substring(index+UNIQUE.length());
                    // Kernel calls are paired by the unique ID, which acts as the thread key.
                    tid = puid;

                    // A unique ID is expected to be 56 characters long. Other lengths are
                    // reported, but parsing goes on.
                    if (puid.length() != 56)
                    {
                        Error.error(Error.ERROR_MESSAGE_WRONG_USER_LENGTH,puid,lineno);
                    }

                    line = nextLine();

                    // Get value string or key string
                    index = line.indexOf(REPLY);

                    // A "Reply Strg:" line makes this record a reply. Otherwise a "Key string:"
                    // line must follow, which makes it a request.
                    if (index >= 0)
                    {
                        request = false;
                        value.append(line.substring(index+REPLY.length()));

                        line = nextLine();

                        // Check for multiline reply strings
                        while (!line.startsWith(BIN) && !line.contains(ETB) && !line.contains(TRCSHOW) &&
                               !line.contains(ETBD0943) && !line.contains(SEQID) && !line.startsWith(RECEIVE) &&
                               !line.trim().startsWith("W00/"))
                        {
                            value.append(line);
                            line = nextLine();
                        }

                        valString = value.toString();
                    }
                    else
                    {
                        index = line.indexOf(KEY);

                        if (index < 0)
                        {
                            Error.error(Error.ERROR_MESSAGE_MISSING_REPLY,"",lineno);
                            // With neither a reply nor a key string the record structure is
                            // unknown. The whole parse stops here, and the entries gathered so far
                            // are still written.
                            break;
                        }
                        request = true;
                        value.append(line.substring(index+KEY.length()));

                        line = nextLine();

                        // Check for multiline key strings
                        while (!line.startsWith(BIN) && !line.contains(ETB) && !line.contains(TRCSHOW) &&
                               !line.contains(SEQID) && !line.contains(ETBD0943) && !line.startsWith(RECEIVE))
                        {
                            value.append(line);
                            line = nextLine();
                        }

                        valString = value.toString();
                    }

                    // Normalize value string
                    if (value.length() > 0)
                    {
                        if (value.charAt(value.length()-1) != '.')
                        {
                            if (valueErr++ < 5) {
                                Error.error(Error.ERROR_MESSAGE_TRACE_INCOMPLETE,"",lineno);
                            }
                        }
                        else
                        {
                            valString = valString.substring(0,valString.length()-1);
                        }
                    }

                    // Check for binary string
                    if (line.startsWith(BIN))
                    {
                        bin.append(line.substring(BIN.length()));

                        while (true) {
                            line = nextLine();
                            // Binary data runs until any line holding ':' or another record
                            // marker. Binary text that contained ':' would therefore be cut short.
                            if (line.contains(ETB) || line.contains(TRCSHOW) || line.indexOf(':') >= 0
                                || line.contains(SEQID) || line.contains(ETBD0943) || line.startsWith(RECEIVE)) {
                                break;
                            }
                            bin.append(line);
                        }

                        // Binary data is kept only for verbose output, where printSecurity decodes
                        // it.
                        if (outputAll) {
                            binString = bin.toString();
                        }
                    }

                    // Check for Receive - all line (may be after Bin string line)
                    if (line.startsWith(RECEIVE_ALL)) {
                        line = nextLine();
                    }

                    // Check for sequence id
                    if (line.startsWith(SEQID)) {
                        index = line.indexOf(PARTNER_SEQID);
                        if (index == -1) {
                            valString = "SEQID=" + line.substring(SEQID.length()) + ',' + valString;
                        } else {
                            valString ="SEQID=" + line.substring(SEQID.length(), index) + ',' +
                               "PSEQID=" + line.substring(index + PARTNER_SEQID.length(), line.length()) + ',' + valString;
                        }
                    }
                }

                // Analyze line record completely: Get linenumber
                if (useCallNumber) {
                    lineno = callno++;
                }

                if (request) {
                    entry = new Entry(lineno, puid, prefix, valString, binString, true, time, outputShort, tid, dateTime, date);
                    // Requests without a usable key are paired with replies in arrival order.
                    if (Misc.checkNulls(tid)) {
                        // No thread ID: work with FIFO (first in first out)
                        zeroRequests.addLast(entry);
                    } else {
                        // Request found: store in table
                        if (requests.containsKey(tid)) {
                            // Java stubs may legitimately issue a new request on a thread before
                            // the previous reply arrives. For other types this is reported. In
                            // both cases the older request is emitted without a reply.
                            if (traceType != TRACE_JSTUB) {
                                // Second request for the same id: error
                                Error.error(Error.ERROR_MESSAGE_TOO_MANY_REQUESTS,puid,lineno);
                            }
                            // Allow for multiple requests: the previous request is added without a reply.
                            Entry.add(requests.get(tid));
                            requests.put(tid, entry);
                        } else {
                            requests.put(tid, entry);
                        }
                    }
                } else {
                    // Reply found
                    if (Misc.checkNulls(tid)) {
                        // No thread ID: work with FIFO (first in first out)
                        if (zeroRequests.isEmpty()) {
                            entry = new Entry(lineno, puid, prefix, valString, binString, false, time, outputShort, tid, dateTime, date);
                            Entry.add(entry);
                        } else {
                            entry = zeroRequests.removeFirst();
                            Entry.add(entry);
                            entry.update(lineno, valString, binString, time, dateTime, date);
                        }
                    } else {
                        // Search for right request
                        entry = requests.get(tid);
                        if (entry != null) {
                            requests.remove(tid);
                            Entry.add(entry);
                            entry.update(lineno, valString, binString, time, dateTime, date);
                        } else {
                            entry = new Entry(lineno, puid, prefix, valString, binString, false, time, outputShort, tid, dateTime, date);
                            Entry.add(entry);
                        }
                    }
                }
            }
        }
        catch (EOFException e) { // ignore
        }
        catch (IOException e) {
            close();
            Error.exception(Error.ERROR_MESSAGE_FILE,e.getMessage(),0);
        }
        catch (OutOfMemoryError e) {
            close();
            Error.exception(Error.ERROR_MESSAGE_OUT_OF_MEMORY,Integer.toString(Entry.getEntries().size()),0);
        }

        if (mst) {
            ext.outputStatistics();
        }

        return writeDataToCsvFile(filenameOut, msmData);
    }

    /**
     * Writes all collected entries, and any leftover requests, to the CSV file, then closes
     * everything. The returned count is the number of rows written in long or medium mode; in
     * short mode it counts only the per-service rows. The file is created only when at least one
     * entry exists.
     */
    static int writeDataToCsvFile(String filenameOut, List<String> msmData)
        throws ProcessingException
    {
        try {
            // Unanswered requests are added before writing, so they appear as entries with no
            // reply.
            handleLeftovers();

            ArrayList<Entry> entries = Entry.getEntries();
            if (!entries.isEmpty()) {
                csvOut = new PrintWriter(new BufferedWriter(new FileWriter(filenameOut)), false);
                outfileOpen = true;

                csvOut.println(getHeaderRow());
            }

            // Analyze entry record completely
            if (outputShort) {
                // In short mode the output has one row per user and service, and the convid,
                // service, user and date filters are not applied.
                for (User user : User.getUsers().values()) {
                    analyzeUser(user);
                }
            } else {
                for (Entry entry : entries) {
                    if (filter(entry)) {
                        analyzeEntry(entry);
                    }
                }
            }

            if (!msmData.isEmpty()) {
                ext.pushToDataCollector(msmData);
            }
        }
        catch (OutOfMemoryError e) {
            close();
            Error.exception(Error.ERROR_MESSAGE_OUT_OF_MEMORY,Integer.toString(numberCalls),0);
        }
        catch (IOException e) {
            close();
            Error.exception(Error.ERROR_MESSAGE_FILE,e.getMessage(),0);
        }

        // In both paths close() runs, which resets the request tables and closes the writer.
        if (csvOut != null) {
            csvOut.flush();
        }
        close();
        return numberCalls;
    }

    /**
     * Adds every request still waiting for a reply to the entry list, keyed requests first and
     * then the FIFO queue. Without this, requests with no reply would be dropped from the output.
     */
    private static void handleLeftovers()
    {
        Entry request;
        String puid;

        // Analyze left over requests
        Iterator<String> itString = requests.keySet().iterator();

        while (itString.hasNext()) {
            puid = itString.next();
            request = requests.get(puid);
            Entry.add(request);
        };

        // left over zero requests
        for (int i = 0; i < zeroRequests.size(); i++) {
            // Analyze entry record completely
            request = zeroRequests.get(i);
            Entry.add(request);
        }
    }

    /**
     * The column set must match what analyzeEntry prints for the same options, or the rows and
     * headers would misalign. In Java stub mode a Thread column is added, matching
     * printLineNumbers. CallDiff appears only when both verbose output and call numbers are in
     * use.
     */
    private static String getHeaderRow()
    {
        String header;
        if (outputShort) {
            header = SHORT_HEADER_1;
        } else {
            if (outputAll) {
                header = LONG_HEADER;
                if (useCallNumber) {
                    header += ",CallDiff";
                }
            } else {
                header = MEDIUM_HEADER;
            }
        }

        if (!outputShort && traceType == TRACE_JSTUB) {
            header = "Thread,"+header;
        }

        if (sepChar != ',') {
            header = header.replace(',',sepChar);
        }

        return header;
    }


    /**
     * Writes one CSV row. The print order must follow the header order, and each printer ends with
     * a separator except the last ones. printSep is called here to separate the Cuid column from
     * the verbose block.
     */
    static void analyzeEntry(Entry entry) {
        // Print any line numbers
        printLineNumbers(entry);

        // Print user
        String userName = printUser(entry);

        // Print function
        String function = printFunction(entry);

        // Print error
        boolean error = printError(entry);

        // Print all metadata
        printCommonMetaData(entry);

        // All additional data for VERBOSE
        if (outputAll) {
            printSep();
            printFullMetaData(entry);
            printSecurity(entry);
            printPerformance(entry, userName, function, error);
            printSequence(entry);
            printApplication(entry);
            printAppmon(entry);
            printAdditionalInfo(entry);
        }

        csvOut.println();
        numberCalls++;
    }

    private static void printLineNumbers(Entry entry) {
        if (traceType == TRACE_JSTUB) {
            csvOut.print(entry.tid);
            printSep();
        }
        csvOut.print(entry.linenoReq);
        printSep();
        csvOut.print(entry.linenoRpl);
        printSep();
    }

    private static String printUser(Entry entry) {
        // Print the physical userid
        csvOut.print(entry.actpuid);
        printSep();

        // Print UID=, CERTUID and TK
        csvOut.print(Misc.find(entry.valueReq,"UID=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"CERTUID=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"TK=",false));
        printSep();

        // If user found, print user name
        String userName = "";
        if (entry.user != null) {
            userName = entry.user.getName();
            csvOut.print(userName);
        }
        printSep();
        return userName;
    }

    private static String printFunction(Entry entry) {
        // Print function F=
        String function = Misc.find(entry.valueReq,"F=",true);
        csvOut.print(function);

        // Print option OP=
        String option = Misc.find(entry.valueReq,",OP=",true);
        // The option "msg" is left out of the function column.
        if (!option.isEmpty()) {
            if (!option.equals("msg")) {
                csvOut.print(' ');
                csvOut.print(option);
            }
        }

        // Print wait
        if (function.equals("send") || function.equals("receive") || function.equals("rec_pub")) {
            option = Misc.find(entry.valueReq,",W=",true);
            if (!option.isEmpty()) {
                csvOut.print(" w=");
                csvOut.print(option);
            }
        }
        printSep();
        return function;
    }

    /**
     * An 8-character code is split into class and number, for example "00200003" becomes "0020
     * 0003". A zero code with an empty or "successful" text prints nothing. Codes of other
     * lengths, including a missing code, are printed raw. Returns true when no standard error was
     * found.
     */
    private static boolean printError(Entry entry) {
        // Print error or success
        String error = null;
        String errorCode = removeTrailingDot(Misc.find(entry.valueRpl, "EC=",false));
        // Commas in the error text are replaced so that they do not split the CSV column.
        String errorText = Misc.find(entry.valueRpl,"TXT=",true).trim().replace(',',' ');

        if (errorCode.length() != STANDARD_ERROR_CODE_LENGTH) {
            // Non standard error
            csvOut.print(errorCode);
            csvOut.print(' ');
            csvOut.print(errorText);
        } else if (!errorCode.equals("00000000") || !(errorText.isEmpty() || errorText.startsWith("successful"))) {
            error = errorCode.substring(STANDARD_ERROR_CLASS_BEGIN_INDEX, STANDARD_ERROR_CLASS_END_INDEX) + ' ' +
            errorCode.substring(STANDARD_ERROR_NUMBER_BEGIN_INDEX, STANDARD_ERROR_NUMBER_END_INDEX) + ' ' + errorText;
            csvOut.print(error);
            if (showError(errorCode, noShows)) {
                Error.error(Error.ERROR_MESSAGE_FOUND, error, entry.linenoRpl);
            }
        }
        printSep();
        return error == null; // true if No error occurred.
    }

    private static void printCommonMetaData(Entry entry) {
        // Print SERVICE and CONVID
        csvOut.print(Misc.findService(entry));
        printSep();
        printStar(Misc.findConvid(entry));
        printSep();

        // Print UOWID
        printStar(Misc.find(entry,"UOWID=",false));
        printSep();

        // Print UOWST
        csvOut.print(Misc.find(entry.valueRpl,"UOWST=",true));
        printSep();

        // Print send length, return length and CUID
        csvOut.print(Misc.find(entry.valueReq,"SL=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueRpl,"RETL=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueRpl,"CUID=",true));
    }

    private static void printFullMetaData(Entry entry) {
        // Print request and reply time
        csvOut.print('\'');
        csvOut.print(entry.timeReq);
        csvOut.print('\'');
        printSep();
        csvOut.print('\'');
        csvOut.print(entry.timeRpl);
        csvOut.print('\'');
        printSep();

        // Print API name
        if (entry.api != ' ') {
            csvOut.print(entry.api);
        } else {
            csvOut.print(Misc.find(entry,"API=",false));
        }
        printSep();

        // Print RL and CST
        csvOut.print(Misc.find(entry.valueReq,"RL=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueRpl,"CST=",false));
        printSep();

        // Print charset
        String protocolCharset = Misc.find(entry.valueReq,"LSACI=",false);
        if (protocolCharset.isEmpty()) {
            csvOut.print(entry.charset);
        } else {
            csvOut.print(protocolCharset);
        }
        String payloadCharset = Misc.find(entry.valueReq,"LS=",false);
        if (!payloadCharset.isEmpty()) {
            csvOut.print(" / ");
            csvOut.print(payloadCharset);
        }
        printSep();
    }

    /**
     * Decodes the binary request and reply to show whether a security token is present, plus the
     * security flags. FL=Y prints "fl:". EL=1 prints broker encryption, and any other non-zero EL
     * prints target encryption.
     */
    private static void printSecurity(Entry entry) {
        // Print Securitytoken = present or not
        Binary reqbin = new Binary(entry.binReq,entry.offset,entry.linenoReq);
        csvOut.print(reqbin.sectoken);

        Binary repbin = new Binary(entry.binRpl,entry.offset,entry.linenoRpl);
        if (!repbin.sectoken.isEmpty()) {
            csvOut.print(" / ");
            csvOut.print(repbin.sectoken);
        }
        printSep();

        // Print Security
        String securityIndicator = Misc.find(entry.valueReq,"FL=",false);
        if (!securityIndicator.isEmpty() && securityIndicator.charAt(0) == 'Y') {
            csvOut.print("fl:");
        }
        securityIndicator = Misc.find(entry.valueReq,"EL=",false);
        if (!securityIndicator.isEmpty() && securityIndicator.charAt(0) != '0') {
            csvOut.print("el-");
            csvOut.print(securityIndicator.charAt(0) == '1' ? "broker" : "target");
            csvOut.print(':');
        }
        csvOut.print(reqbin.password);
        if (!reqbin.newpassword.isEmpty()) {
            csvOut.print('/');
            csvOut.print(reqbin.newpassword);
        }
        printSep();
    }

    /**
     * For server users, whose names start with "S", the gap between a successful receive's reply
     * and the next send's request is shown as ReplyTime. A failed receive discards the remembered
     * time. Each send consumes it, so it is shown at most once.
     */
    private static void printPerformance(Entry entry, String userName, String function, boolean error) {
        // Print time difference between request and reply
        csvOut.print('\'');
        csvOut.print(Misc.diff(entry.timeReq, entry.timeRpl));
        csvOut.print('\'');
        printSep();

        // Print time difference between receive and send for same client and user
        if (userName.startsWith("S")) {
            // Remember the time differences per servers
            if (function.equals("receive")) {
                if (error) {
                    // Remove the entry (if found)
                    lastReceivePerServer.remove(userName);
                } else {
                    lastReceivePerServer.put(userName, entry.timeRpl);
                }
            } else if (function.equals("send")) {
                String replyTime = Misc.diff(lastReceivePerServer.get(userName), entry.timeReq);
                if (!replyTime.isEmpty()) {
                    csvOut.print('\'');
                    csvOut.print(replyTime);
                    csvOut.print('\'');
                }
                // No more needed (send necessary to avoid duplicates)
                lastReceivePerServer.remove(userName);
            }
        }
        printSep();
    }

    /**
     * In kernel traces the request and reply SEQID should match. A mismatch is reported when both
     * are present. The reply's ID is preferred for output.
     */
    private static void printSequence(Entry entry) {
        // Print SEQID when available as SEQID=...
        String requestSequenceID = removeTrailingDot(Misc.find(entry.valueReq,"SEQID=",false));
        String replySequenceID = removeTrailingDot(Misc.find(entry.valueRpl,"SEQID=",false));

        if (traceType == TRACE_KERNEL && !requestSequenceID.equals(replySequenceID) && !requestSequenceID.isEmpty() && ! replySequenceID.isEmpty()) {
            Error.error(Error.ERROR_MESSAGE_DIFFERENT_SEQUENCE_IDS, new String[] {requestSequenceID, replySequenceID}, entry.linenoRpl);
        }

        csvOut.print(replySequenceID.isEmpty() ? requestSequenceID : replySequenceID);
        printSep();
    }

    // Print application info: name, node, stub and library
    private static void printApplication(Entry entry) {
        csvOut.print(Misc.find(entry.valueReq,"ANAME=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"ANODE=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"ATYPE=",false));
        csvOut.print(' ');

        String stubVersion = Misc.find(entry.valueReq,"AVERS=",false);
        if (stubVersion.isEmpty()) {
            stubVersion = Misc.find(entry.valueReq,"SVERS=",false);
        }
        csvOut.print(stubVersion);

        printSep();
        csvOut.print(Misc.find(entry.valueReq,"RPCLIB=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"RPCPGM=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"BID=",false));
        printSep();
    }

    private static void printAppmon(Entry entry) {
        String requestAppmon = Misc.find(entry.valueReq,"APPMON=",false);
        String replyAppmon = Misc.find(entry.valueRpl,"APPMON=",false);

        if (!requestAppmon.isEmpty() || !replyAppmon.isEmpty()) {
            csvOut.print(requestAppmon);
            csvOut.print(':');
            csvOut.print(replyAppmon);
        }
        printSep();
    }

    private static void printAdditionalInfo(Entry entry) {
        // Print date
        csvOut.print(entry.date);
        printSep();

        // Print messageID and correlationID
        csvOut.print(Misc.find(entry.valueReq,"MSGID=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueReq,"CORID=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueRpl,"MSGID=",false));
        printSep();
        csvOut.print(Misc.find(entry.valueRpl,"CORID=",false));
        printSep();

        // Print PartnerSEQID
        csvOut.print(Misc.find(entry.valueRpl,"PSEQID=",false));

        // CallDiff is only meaningful with call numbers, and it matches the extra header column.
        if (useCallNumber) {
            printSep();
            csvOut.print(entry.linenoRpl - entry.linenoReq);
        }
    }

    private static String removeTrailingDot(String value) {
        return value.isEmpty() || value.charAt(value.length()-1) != '.' ? value : value.substring(0,value.length()-1);
    }

    /**
     * Returns false when the code is in the suppression list, or when the list contains "all" in
     * any case. A null list suppresses nothing.
     */
    private static boolean showError(String err, String[] noShows) {
        if (noShows == null) {
            return true;
        } else {
            for (String noShow : noShows) {
                if (err.equals(noShow) || noShow.equalsIgnoreCase("all")) {
                    // Found: don't show error
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Short mode writes one row per service of the user, or a single row ending in a separator
     * when the user has no service set. Only the per-service rows are counted in numberCalls.
     */
    static void analyzeUser(User user) {
        // Short output only for user's

        Set<String> services = user.getServices();

        // One line per service, or a single line without service

        if (services != null) {
            Iterator<String> it = services.iterator();
            String service = null;

            while (it.hasNext())
            {
                service = it.next();

                // Print the physical userid
                csvOut.print(user.getPuid());
                printSep();

                // Print UID, CERTUID and TK
                csvOut.print(user.getUserID());
                printSep();
                csvOut.print(user.getCertUID());
                printSep();
                csvOut.print(user.getToken());
                printSep();

                // Print user
                csvOut.print(user.getName());
                printSep();

                // Print service
                csvOut.print(service);
                csvOut.println();
                numberCalls++;
            };
        } else {
            csvOut.print(user.getPuid());
            printSep();

            // Print UID, CERTUID and TK
            csvOut.print(user.getUserID());
            printSep();
            csvOut.print(user.getCertUID());
            printSep();
            csvOut.print(user.getToken());
            printSep();

            // Print user
            csvOut.print(user.getName());
            printSep();

            csvOut.println();
        }
    }

    private static void printSep() {
        csvOut.print(sepChar);
    }

    /**
     * A non-empty convid or UOWID is marked with a leading '*'. An empty value prints nothing.
     */
    private static void printStar(String string) {
        if (!string.isEmpty()) {
            csvOut.print('*');
            csvOut.print(string);
        }
    }

    // Filter entries by convid, service, user and date
    private static boolean filter(Entry entry) {
        if (convFilter != null) {
            String s = Misc.findConvid(entry);
            if (!s.equals(convFilter)) {
                return false;  // no listing
            }
        }
        if (serviceFilter != null) {
            String s = Misc.findService(entry);
            if (!s.equals(serviceFilter)) {
                return false;  // no listing
            }
        }
        if (userFilter != null) {
            if (entry.user != null) {
                String s = entry.user.getName();
                if (!s.equals(userFilter)) {
                    return false;  // no listing
                }
            }
        }
        if (dateFilter != null) {
            if (entry.date != null) {
                if (!entry.date.equals(dateFilter)) {
                    return false;
                }
            }
        }
        return true;
    }
}
