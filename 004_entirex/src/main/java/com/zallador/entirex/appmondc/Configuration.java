package com.zallador.entirex.appmondc;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.logger.LoggingLevel;

import java.util.Properties;

/** Encapsulates the configuration settings for the AppMon Data Collector server. */
public class Configuration {
	private static final String MAX_LINES_PER_FILE = "entirex.appmondc.maxlines"; //$NON-NLS-1$
	private final static String SEPARATOR_CHAR = "entirex.appmondc.separator"; //$NON-NLS-1$
	final static String DIRECTRPC_PORT = "entirex.appmondc.port"; //$NON-NLS-1$
	final static String LOG_LEVEL = "entirex.appmondc.loglevel"; //$NON-NLS-1$
	final static String SERVICE = "entirex.appmondc.service"; //$NON-NLS-1$
	final static String APPMONDC_DIRECTORY = "entirex.appmondc.directory"; //$NON-NLS-1$
	
	private final static String APPMONDC_DEFAULT_DIRECTORY = "entirex.appmondc.defaultdirectory";
	private final static String APPMONDC_LOG_DIRECTORY = "entirex.appmondc.logdirectory";
	private final static String FILES_PER_DAY = "entirex.appmondc.filesperday";
	private final static String TIMESTAMP_IN_DATAFILENAME = "entirex.appmondc.timestampindatafilename";
	private final static String USE_ZERO_AS_NULLVALUE = "entirex.appmondc.usezeroasnullvalue";
	private final static String APPMONDC_PREFIX = "entirex.appmondc.datafileprefix";
	private final static String CALLBACK_CLASS = "entirex.appmondc.callback.class";
	private final static String CALLBACK_CLASSPATH = "entirex.appmondc.callback.classpath";
	private final Log log;
	private final String traceLevel;
	private final Properties properties;
	private final char separator;
	private String defaultDirectory;
	private long startTimeStamp;
	
	/**
	 * Creates a {@link Configuration} for the AppMon Data Collector server that reads settings from the
	 * given properties.
	 */
	public Configuration(final Properties props) {
		this.properties = props;
		this.log = new Log();
		traceLevel = properties.getProperty("entirex.trace"); //$NON-NLS-1$
		// The given properties win over the system property of the same name, which wins over the
		// current directory ".".
		defaultDirectory = properties.getProperty(Configuration.APPMONDC_DEFAULT_DIRECTORY,
				System.getProperty(Configuration.APPMONDC_DEFAULT_DIRECTORY, "."));

		String s = properties.getProperty(SEPARATOR_CHAR);
		// Only a single ',' or ';' is accepted; anything else, including ";;" or an empty string,
		// falls back to the comma.
		if (s != null && (s.length() == 1 && (s.charAt(0) == ',' || s.charAt(0) == ';'))) {
			separator = s.charAt(0);
		} else {
			separator = ',';
		}

	}

	/**
	 * Returns the {@link Log} object for this class.
	 */
	public Log getLogger() {
		return log;
	}

	/**
	 * Gets the port number from the {@link #DIRECTRPC_PORT} property, or 0 if it is missing or invalid.
	 */
	int getDirectPort() {
		try {
			// A missing property gives parseInt a null, which throws and so also yields 0, as does
			// text such as "80a".
			return Integer.parseInt(this.properties.getProperty(DIRECTRPC_PORT));
		} catch (final Exception exception) {
			return 0;
		}
	}

	/**
	 * Gets the {@link LoggingLevel logging level} for this AppMon Data Collector server. This is
	 * derived from the {@link #LOG_LEVEL} property. An invalid logging level value yields the
	 * {@link LoggingLevel#DEFAULT_LOGGING_LEVEL default logging level}, and a message with the invalid
	 * value and the level used instead is logged.
	 */
	LoggingLevel getLogLevel() {
		final String loggingLevel = this.properties.getProperty(LOG_LEVEL);
		try {
			// A missing property passes null to valueOf, which throws a NullPointerException
			// rather than IllegalArgumentException, so both are caught here.
			return LoggingLevel.valueOf(loggingLevel);
		} catch (final IllegalArgumentException | NullPointerException exception) {
			final LoggingLevel def = LoggingLevel.DEFAULT_LOGGING_LEVEL;
			Dump.log(Messages.getString("Configuration.loglevel", loggingLevel, //$NON-NLS-1$
					def.toString()), 0);
			return def;
		}
	}

	/**
	 * Modifies the {@link LoggingLevel logging level} for this AppMon Data Collector server by setting
	 * the {@link #LOG_LEVEL} property.
	 *
	 * @param loggingLevel the name of the new logging level
	 */
	public void setLogLevel(final String loggingLevel) {
		// Only the property changes; the level is read again on each call to getLogLevel, so
		// callers see the new value from then on.
		this.properties.setProperty(LOG_LEVEL, loggingLevel);
    }

	/**
	 * An explicit directory property overrides the default directory chosen in the constructor.
	 */
	String getAppmondcDirectory() {
		return properties.getProperty(Configuration.APPMONDC_DIRECTORY, defaultDirectory);
	}
	
	/**
	 * Reads system properties only, never the instance properties, so it can be static; falls back
	 * to the default directory, then ".".
	 */
	static String getLogDirectory() {
	        return System.getProperty(Configuration.APPMONDC_LOG_DIRECTORY, 
	        System.getProperty(Configuration.APPMONDC_DEFAULT_DIRECTORY, "."));
	}

	/**
	 * Gets the datafile prefix for this AppMon Data Collector server. When this property is omitted, it
	 * defaults to "appmondc".
	 */
	public String getAppmondcPrefix() {
		return properties.getProperty(Configuration.APPMONDC_PREFIX, "appmondc");
	}

	/**
	 * Gets the EntireX trace level read from the "entirex.trace" property.
	 */
	String getEntireXTraceLevel() {
		return traceLevel;
	}

	/**
	 * Gets the maximum number of data lines that can be written to a datafile, or
	 * {@link Long#MAX_VALUE} if the property is missing or invalid.
	 */
	long getMaxLinesPerFile() {
		try {
			// A missing property makes parseLong throw NumberFormatException on null, so the limit
			// becomes effectively unbounded.
			return Long.parseLong(this.properties.getProperty(MAX_LINES_PER_FILE));
		} catch (final NumberFormatException exception) {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Gets the character separating the values within the datalines of an AppMon Data Collector server
	 * datafile. By default, the comma (,) is used. A semicolon (;) can be specified using the
	 * {@link #SEPARATOR_CHAR} property.
	 */
	public char getSeparator() {
		return separator;
	}

	/**
	 * Checks if new datafiles are recorded for each day. This action is determined by the
	 * {@link #FILES_PER_DAY} property.
	 */
	public boolean filesPerDay() {
		return Dump.isYes(properties.getProperty(FILES_PER_DAY));
	}

	/**
	 * Checks if the datafile name includes a time stamp. Defaults to "yes".
	 */
	public boolean hasTimeStampInDatafileName() {
		return Dump.isYes(properties.getProperty(TIMESTAMP_IN_DATAFILENAME, "yes"));
	}

	/**
	 * Checks if zero is used as the null value, as set by the {@link #USE_ZERO_AS_NULLVALUE} property.
	 */
	public boolean useZeroAsNullValue() {
		return Dump.isYes(properties.getProperty(USE_ZERO_AS_NULLVALUE));
	}

	/** Sets the starting time stamp of the server. */
	public void setStartTimeStamp(final long timeStamp) {
		// Not set by the constructor; stays 0 until this is called.
		startTimeStamp = timeStamp;
	}

	/** Returns the starting time stamp of the server. */
	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	/**
	 * Gets the name of the callback class from the {@link #CALLBACK_CLASS} property.
	 */
	public String getCallbackClass() {
		return properties.getProperty(CALLBACK_CLASS);
	}

	/**
	 * Gets the path to the Java class for the {@link #CALLBACK_CLASS} parameter. When this property is
	 * omitted, it defaults to an empty string.
	 */
	public String getCallbackClassPath() {
		return properties.getProperty(CALLBACK_CLASSPATH, "");
	}
}
