/*
 * Turns event attribute maps into delimited text rows and writes them through a FileHandler. start
 * reads the separator and the zero-for-empty setting, rewrites the header with that separator, and
 * opens the handler. processEvent then builds one row of 27 columns in the same order as the
 * header and writes it as a single line. processEvent needs start to have run, because out is null
 * until then. The lifecycle methods are synchronized but processEvent is not, so concurrent writes
 * rely on FileHandler's own lock.
 */
package com.zallador.entirex.appmondc;

public class DataCollectorCSV {
    /**
     * Formats the Time column from the epoch milliseconds in TimeStamp, using the default time
     * zone.
     */
    private final java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.ENGLISH);

    private static final java.lang.String HEADER = "Time,Timestamp,Scenario,ApplicationName,Address,"+
            "TimeResponse,TimeClientLayer,TimeClientTransport,TimeBroker,"+
            "TimeBrokerWaitForServer,TimeServerTransport,TimeServerLayer,TimeServerProgram,"+
            "TimeDBCalls,TimeDBTransport,Program,ClientApplication,"+
            "ClientHost,ClientUser,LengthRequest,LengthReply,"+
            "LengthTotal,DBCalls,ErrorCode,ErrorMessage,"+
            "MessageID,CorrelationID";

    private FileHandler out;
    private char separator;
    /**
     * start rewrites this in place when a separator other than a comma is configured.
     */
    private java.lang.String header = "Time,Timestamp,Scenario,ApplicationName,Address,"+
		"TimeResponse,TimeClientLayer,TimeClientTransport,TimeBroker,"+
		"TimeBrokerWaitForServer,TimeServerTransport,TimeServerLayer,TimeServerProgram,"+
		"TimeDBCalls,TimeDBTransport,Program,ClientApplication,"+
		"ClientHost,ClientUser,LengthRequest,LengthReply,"+
		"LengthTotal,DBCalls,ErrorCode,ErrorMessage,"+
		"MessageID,CorrelationID";
    private boolean useZero;

    public DataCollectorCSV() { }

    public synchronized void start(com.zallador.entirex.appmondc.AppMonDCConfiguration conf, boolean isRestart) {
        separator = conf.getSeparator();
        if (separator != ',') {
            // For example, separator ';' turns the header into "Time;Timestamp;Scenario;...". The
            // column names contain no commas, so only the delimiters change.
            header = header.replace(',',separator);
        }
        // When true, empty or missing numeric columns are written as "0" instead of an empty
        // field.
        useZero = conf.useZeroAsNullValue();
        out = new FileHandler(conf.getAppmondcPrefix(), conf, header);
        if (isRestart) {
        	com.zallador.entirex.aci.Dump.loga("DataCollector restarted");
        } else {
        	com.zallador.entirex.aci.Dump.loga("DataCollector started");
        }
    }

    public void processEvent(java.util.HashMap<java.lang.String,java.lang.String> attributes, java.lang.String eventmapName) throws java.io.IOException {
		// TimeStamp must be a decimal epoch-millisecond string; if it is missing, get returns ""
		// and Long.parseLong throws NumberFormatException before anything is written.
		java.lang.String timeStamp = get(attributes,"TimeStamp", false);
		// create output row
		java.lang.StringBuilder sb = new java.lang.StringBuilder(512);
		// The append order must match the header column for column; adding or moving a field means
		// changing both.
		sb	.append(formatter.format(new java.util.Date(java.lang.Long.parseLong(timeStamp)))).append(separator)
			.append(timeStamp).append(separator)
			.append(get(attributes,"AppMonScenario", false)).append(separator)
			.append(get(attributes,"ApplicationName", false)).append(separator)
			.append(get(attributes,"Address", false)).append(separator)
			.append(get(attributes,"TimeResponse", true)).append(separator)
			.append(get(attributes,"TimeClientLayer", true)).append(separator)
			.append(get(attributes,"TimeClientTransport", true)).append(separator)
			.append(get(attributes,"TimeBroker", true)).append(separator)
			.append(get(attributes,"TimeBrokerWaitForServer", true)).append(separator)
			.append(get(attributes,"TimeServerTransport", true)).append(separator)
			.append(get(attributes,"TimeServerLayer", true)).append(separator)
			.append(get(attributes,"TimeServerProgram", true)).append(separator)
			.append(get(attributes,"TimeDBCalls", true)).append(separator)
			.append(get(attributes,"TimeDBTransport", true)).append(separator)
			.append(get(attributes,"Program", false)).append(separator)
			.append(get(attributes,"ClientApplication", false)).append(separator)
			.append(get(attributes,"ClientHost", false)).append(separator)
			.append(get(attributes,"ClientUser", false)).append(separator)
			.append(get(attributes,"LengthRequest", true)).append(separator)
			.append(get(attributes,"LengthReply", true)).append(separator)
			.append(get(attributes,"LengthTotal", true)).append(separator)
			.append(get(attributes,"DBCalls", true)).append(separator)
			.append(get(attributes,"ErrorCode", false)).append(separator)
			.append(get(attributes,"ErrorMessage", false)).append(separator)
			.append(get(attributes,"MessageID", false)).append(separator)
			.append(get(attributes,"CorrelationID", false))
			.append(FileHandler.LINE_SEPARATOR);

		// One write per event, so FileHandler counts each event as one line toward its per-file
		// limit.
		out.write(sb.toString());

		// At trace level 2 or higher, every raw attribute is also dumped, including ones that have
		// no CSV column.
		if (com.zallador.entirex.aci.Dump.getTrace() >= 2) {
			for (java.util.Map.Entry<java.lang.String, java.lang.String> entry : attributes.entrySet()) {
				java.lang.String key = entry.getKey();
				java.lang.String value = entry.getValue();
				com.zallador.entirex.aci.Dump.log("KPI: " + key + ", VAL: " + value, 2);
			}
		}
	}
	/**
	 * A null or empty value becomes "0" for numeric columns when useZero is set, and "" otherwise.
	 * Text values that contain the separator, a quote, CR or LF are wrapped in quotes with inner
	 * quotes doubled, so a"b becomes "a""b". Numeric values are passed through unchanged.
	 */
	private java.lang.String get(java.util.HashMap<java.lang.String,java.lang.String> attributes, java.lang.String key, boolean isNumber) {
    	java.lang.String s = attributes.get(key);
    	if (s == null || s.length() == 0) {
			if (isNumber && useZero) {
				return "0";
			}
			return "";
    	}
		if (!isNumber && (s.indexOf(separator) >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0)) {
			return "\"" + s.replace("\"", "\"\"") + "\"";
		}
		return s;
	}
    public synchronized void stop() {
        // true also shuts down the daily file-switch scheduler.
        out.stop(true);
		com.zallador.entirex.aci.Dump.loga("DataCollector stopped");
    }
    /**
     * Closes the current handler and scheduler, then start re-reads the configuration and creates
     * a new FileHandler.
     */
    public synchronized void restart(com.zallador.entirex.appmondc.AppMonDCConfiguration conf) {
        out.stop(true);
        start(conf, true);
    }
    /**
     * Closes only the open file; the handler's next write opens a file again through createFile.
     */
    public synchronized void closeFileWriter() {
        out.closeFileWriter();
    }
}
