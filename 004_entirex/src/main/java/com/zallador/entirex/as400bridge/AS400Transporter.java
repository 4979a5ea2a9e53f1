/*
 * Bridges RPC requests to programs on an AS/400 through the IBM Toolbox for Java. start reads the
 * bridge properties once, sets toolbox tracing from the dump trace level, and builds the AS400
 * connection and ProgramCall that every later call reuses, so start must run before any call.
 * sendReceive and sendOnly both go through callProgram. callProgram turns the request's byte
 * parameters into ProgramParameters, runs the program at a path built from the library and program
 * names, and wraps the output bytes in a new response. Receive-only, conversational and
 * reliable-send modes are rejected with fixed error codes.
 */
package com.zallador.entirex.as400bridge;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.Trace;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.cobol.ProgramRequestResponseData;
import com.zallador.entirex.rpcbridge.BridgeMachine;
import com.zallador.entirex.rpcbridge.BridgeProperties;
import com.zallador.entirex.rpcbridge.CobolTransporter;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.util.Arrays;

/**
 * AS/400 Transporter
 */
class AS400Transporter extends CobolTransporter {
    // AS400 object
    private AS400 system;
    // AS400 ProgramCall object
    private ProgramCall program;
    // Target encoding
    private String encoding;
    // AS400 program path (with placeholders for library and program)
    private String programPath;
    // CCSID queried from the system
    private int ccsid;
    // JT400 version and build
    private static String version;
    // Error class from the configuration
    private String errorClass;
    /**
     * Java encoding name derived from the system CCSID; it stays null until a traced call queries
     * the CCSID successfully.
     */
    private String actualEncoding;
    /**
     * Monitor fed with names, lengths and timestamps of each call; it is null unless setAppMon
     * received an XAIClientAppMon, and while null every monitoring step is skipped.
     */
    private XAIClientAppMon appMon;

    // Starts AS400Transporter
    @Override
    public void start(final BridgeMachine machine) throws TransporterException {
        super.start(machine);

        final Configuration configuration = getConfiguration();

        super.init(configuration);
        // Kept so failure logs can print the configuration's error class followed by a four-digit
        // code, 0050 or 0051.
        errorClass = configuration.getErrorClass();

        // version is static, so the toolbox banner is logged only by the first transporter started
        // in the JVM.
        if (version == null) {
            version = "Open Source Software, JTOpen 9.6, codebase 5770-SS1 V7R3M0.00 built=20180910 @X0";
            Dump.loga("Using IBM Toolbox for Java (AS/400): " + version);
        }

        // Get user properties for AS400Transporter
        final BridgeProperties propAccess = getPropAccess();

        // Set the target encoding
        encoding = propAccess.getStringProperty("entirex.bridge.targetencoding");

        // Set AS400 trace on
        try {
            // Toolbox trace output goes to the dump writer; errors are always traced, warnings and
            // information from dump level 1, data streams and PCML from level 3.
            Trace.setPrintWriter(Dump.getPrintWriter());
            Trace.setTraceErrorOn(true);
            final int level = Dump.getTrace();
            Trace.setTraceWarningOn(level > 0);
            Trace.setTraceInformationOn(level > 0);
            Trace.setTraceDatastreamOn(level > 2);
            Trace.setTracePCMLOn(level > 2);
            Trace.setTraceOn(true);
        } catch (final IOException e) {
            // If the writer cannot be set, the remaining trace switches are skipped and start
            // continues without toolbox tracing.
            Dump.loga("Call to AS400.setPrintWriter failed: " + e.toString());
        }

        // Set AS/400 options
        final String host = propAccess.getStringProperty(AS400Configuration.AS400_SERVER_HOST);
        // A missing host is fatal, but an empty password is allowed and selects the constructor
        // that takes no password.
        if (host.isEmpty()) {
            throw new IllegalArgumentException("No host specified");
        }
        final String pwd = propAccess.getStringProperty(AS400Configuration.AS400_SERVER_PASSWORD);
        if (pwd.isEmpty()) {
            system = new AS400(host, propAccess.getStringProperty(AS400Configuration.AS400_SERVER_USER));
        } else {
            system = new AS400(host,
                    propAccess.getStringProperty(AS400Configuration.AS400_SERVER_USER),
                    pwd);
        }
        programPath = propAccess.getStringProperty(AS400Configuration.AS400_PROGRAM_PATH);
        // One ProgramCall bound to this connection serves every request, so all calls share its
        // timeout and its message list.
        program     = new ProgramCall(system);
        int t;
        try {
            // A non-numeric value such as "abc" falls back to 60 seconds.
            t = Integer.parseInt(propAccess.getStringProperty(AS400Configuration.AS400_TIMEOUT));
        } catch (final NumberFormatException e) {
            t = 60;
        }
        // timeout, 60 seconds if not a valid number
        program.setTimeOut(t);
    }

    /**
     * Null parameter values become output-only parameters of the declared length; other values
     * become input parameters carrying their bytes, with that length as output size. A false run
     * result raises code 50 with the system messages. Toolbox exceptions and runtime errors raise
     * code 51, including a request that is not ProgramRequestResponseData.
     */
    private RequestResponseData callProgram(String progName, final String libName, final RequestResponseData message)
            throws TransporterException {

        if (appMon != null) {
            appMon.setApplicationName(system.getSystemName());
            appMon.setUserId(system.getUserId());
            appMon.setProgramName(progName.trim());
        }
        // Per-parameter dumps with decoded values are written only at trace level 3 or higher.
        final boolean debug = Dump.getTrace() >= 3;
        try {
            final ProgramRequestResponseData rrd = (ProgramRequestResponseData) message;
            // Get program values input from EntireX
            final byte[][] paramValues = rrd.getParameterValues();
            final int[] paramLengths = rrd.getParameterLengths();

            // Get number of parameters
            final int params = paramValues.length;
            Dump.log("AS/400 number parameters=" + params, 2);

            final ProgramParameter[] parameterList = new ProgramParameter[params];

            // Sums input byte counts only, e.g. inputs of 10 and 20 bytes plus one output
            // parameter give 30; the monitor receives the running total after each parameter.
            int requestLen = 0;
            // Set program parameter values
            for (int i = 0; i < params; i++) {
                final byte[] value = paramValues[i];
                final int    length = paramLengths[i];
                if (value == null) {
                    parameterList[i] = new ProgramParameter(length);
                    if (debug) {
                        Dump.loga("AS/400 output parameter " + (i + 1) + ", length=" + length);
                    }
                } else {
                    parameterList[i] = new ProgramParameter(value, length);
                    requestLen += value.length;
                    if (debug) {
                        // Values are decoded with the target encoding for the log only; an unknown
                        // encoding name throws UnsupportedEncodingException, an IOException, and
                        // so ends the call with code 51.
                        Dump.loga("AS/400 input parameter " + (i + 1) + ", length=" + length + ", value=" + new String(value, encoding).trim());
                    }
                }
                if (appMon != null) {
                    appMon.setRequestLength(requestLen);
                }
            }

            // Placeholders are filled textually, e.g. "/QSYS.LIB/%library%.LIB/%program%.PGM" with
            // library MYLIB and program CALC becomes "/QSYS.LIB/MYLIB.LIB/CALC.PGM"; the program
            // name is not trimmed here, unlike the name given to the monitor.
            final String path = programPath.replace("%library%", libName).replace("%program%", progName);

            // Only provide expensive tracings if explicitly set
            if (Dump.getTrace() >= 1) {
                // Query CCSID from the system
                if (ccsid == 0) {
                    // Zero means the CCSID is not yet known, so a failed query is retried on the
                    // next traced call and meanwhile the log shows CCSID=0/null.
                    try {
                        ccsid = system.getCcsid();
                        actualEncoding = ccsidToEncoding(ccsid);
                    } catch (final Throwable e) {
                        // don't halt just because the CCSID is not available
                        Dump.log("Calling getCcsid failed: " + e.toString());
                    }
                }
                Dump.log("Calling AS/400 program, BID=" + system.getSystemName() + ",UID=" + system.getUserId() + ",RPCPGM=" + path +
                        ",LS=" + encoding + ",CCSID=" + ccsid + '/' + actualEncoding + ",W=" + program.getTimeout());
            }

            if (appMon != null) {
                // The timestamps bracket only the run call, so parameter setup and reply handling
                // fall outside the measured time.
                appMon.setCallTimeStamp();
            }

            final boolean callokay = program.run(path, parameterList);

            if (appMon != null) {
                appMon.setReturnTimeStamp();
            }

            // Message texts follow "Program failed" directly, each followed by a space, with the
            // last space trimmed, giving "Program failed<msg1> <msg2>".
            if (!callokay) {
                Dump.log("AS/400 call failed");
                final AS400Message[] messagelist = program.getMessageList();
                final StringBuilder sb = new StringBuilder("Program failed");
                for (int i = 0; i < messagelist.length; i++) {
                    sb.append(messagelist[i]);
                    sb.append(' ');
                }
                final String error = sb.toString().trim();
                Dump.log("Reply from AS/400 program, TXT=" + error + ",EC=" + errorClass + "0050");
                throw new TransporterException(50, error);
            }
            Dump.log("Reply from AS/400 program, EC=00000000");

            // Reply length counts only parameters that returned data; null outputs add nothing.
            int len = 0;
            for (int i = 0; i < params; i++) {
                final byte[] b = parameterList[i].getOutputData();
                if (b == null) {
                    if (debug) {
                        Dump.loga("AS/400 call reply parameter " + (i + 1) + " empty");
                    }
                } else {
                    if (debug) {
                        Dump.loga("AS/400 call reply parameter " + (i + 1) + " length=" + b.length + ", value=" + new String(b, encoding).trim());
                    }
                    len += b.length;
                }
            }
            Dump.log("AS/400 call length of reply=" + len, 3);

            if (appMon != null) {
                appMon.setReplyLength(len);
            }

            // Get output values
            final byte[][] b = new byte[params][];
            // One slot per parameter in request order, holding null where a parameter returned no
            // data.
            Arrays.setAll(b, i -> parameterList[i].getOutputData());

            return new ProgramRequestResponseData(b, null);
        } catch (AS400SecurityException
                | ErrorCompletingRequestException
                | ObjectDoesNotExistException
                | PropertyVetoException
                | IOException
                | InterruptedException
                | RuntimeException e) {
            // Code 51 covers every exception path; the stack trace goes to the dump before the
            // exception is wrapped.
            Dump.log("Reply from AS/400 program, TXT=" + e.toString() + ",EC=" + errorClass + "0051");
            Dump.printStackTrace(e);
            throw new TransporterException(51, e);
        }
    }

    @Override
    public RequestResponseData receiveOnly(final TransporterProperties props) throws TransporterException {
        // Each unsupported mode fails with its own code: 100 here, 101 for sessions, 102 for
        // reliable send.
        throw new TransporterException(100, "receiveOnly not supported");
    }

    @Override
    public void sendOnly(final TransporterProperties props, final RequestResponseData message) throws TransporterException {
        // Runs the same synchronous call as sendReceive and discards the response.
        callProgram(props.getTargetProgram(), props.getLibrary(), message);
    }

    @Override
    public RequestResponseData sendReceive(final TransporterProperties props, final RequestResponseData message) throws TransporterException {
        return callProgram(props.getTargetProgram(), props.getLibrary(), message);
    }

    @Override
    public void startSession(final TransporterProperties props) throws TransporterException {
        throw new TransporterException(101, "Conversations not supported");
    }

    @Override
    public void shutdown() {
        // system is null if start never ran or failed before building the connection; only the
        // command service is disconnected.
        if (system != null) {
            system.disconnectService(AS400.COMMAND);
        }
    }

    /**
     * No conversations exist, so abort and commit have nothing to do.
     */
    @Override
    public void abortSession(final TransporterProperties props) {
    }

    @Override
    public void commitSession(final TransporterProperties props) {
    }

    @Override
    public String ping() {
        try {
            // VRM packs version, release and modification into bytes, e.g. 0x00070300 gives
            // version 7, release 3, modification level 0.
            final int vrm = system.getVRM();
            return  "AS/400 version " + (vrm >> 16) + ", release " + ((vrm & 0xFF00) >> 8) + ", modification level " + (vrm & 0xFF);
        } catch (final AS400SecurityException | IOException e) {
            // Security and I/O errors are returned as text rather than thrown.
            return "Error: " + e.toString();
        }
    }

    @Override
    public void setAppMon(final AppMon monitor) {
        // Other monitor types are ignored, leaving any monitor set earlier in place.
        if (monitor instanceof XAIClientAppMon) {
            appMon = (XAIClientAppMon) monitor;
        }
    }

    @Override
    public void reliableSend(final TransporterProperties props, final RequestResponseData message)
            throws TransporterException {
        throw new TransporterException(102, "Reliable Send not supported");
    }

    /**
     * Converts CCSID Value to Encoding.
     *
     * @param ccsid The CCSID value given
     * @return the Encoding probably used by the system
     */
    private static String ccsidToEncoding(int ccsid) {
        // Nine CCSIDs map to named Java encodings; any other becomes Cp plus the number, with one
        // zero inserted below 100, e.g. 37 gives Cp037 and 500 gives Cp500.
        String encoding;
        switch (ccsid) {
         // standard Java supported encodings
        case 1200:
            encoding = "Unicode";
            break;
        case 5601:
            encoding = "KSC5601";
            break;
        case 5488:
            encoding = "GB18030";
            break;
        case 819:
            encoding = "ISO8859_1";
            break;
        case 2022:
            encoding = "JIS";
            break;
        case 5035:
            encoding = "Cp939";
            break;
        case 954:
            encoding = "EUCJIS";
            break;
        case 1208:
            encoding = "UTF8";
            break;
        case 932:
            encoding = "SJIS";
            break;
        default:
            // other encodings can be passed as CP+CCSID
            encoding = "Cp";
            if (ccsid < 100) {
                encoding += '0';
            }
            encoding += ccsid;
            break;
        }
        return encoding;
    }
}
