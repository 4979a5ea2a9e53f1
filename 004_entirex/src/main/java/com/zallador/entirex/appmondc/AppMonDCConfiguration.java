package com.zallador.entirex.appmondc;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.logger.LoggingLevel;

import java.util.Properties;

/**
 * The parameters and behavior of the application monitoring data collector are
 * controlled by settings in a property list. The following is a listing of the
 * significant parameters.
 */
public class AppMonDCConfiguration {
	public static final String APPMON_DC_SERVICE = "SAG/APPLICATIONMONITORING/DATACOLLECTOR";

	public static final String MAX_LINES_PER_FILE = "entirex.appmondc.maxlines";
	public static final String SEPARATOR_CHAR = "entirex.appmondc.separator";
	static final String DIRECTRPC_PORT = "entirex.appmondc.port";
	static final String DIRECTRPC_USE_SSL = "entirex.appmondc.usessl";
	public static final String LOG_LEVEL= "entirex.appmondc.loglevel";
	static final String SERVICE = "entirex.appmondc.service";

	/**
	 * Parameter for working directory of the Application Monitoring Data
	 * Collector. Defaults to the default directory.
	 */
	public static final String APPMONDC_DIRECTORY = "entirex.appmondc.directory";

	/**
	 * Default parameter for working directory of the Application Monitoring Data Collector
	 * if can't be determined otherwise
	 */
	private final static String APPMONDC_DEFAULT_DIRECTORY = "entirex.appmondc.defaultdirectory";

	/**
	 * Name of directory of log, entirex.appmondc.defaultdirectory if not supplied
	 */
	private static final String APPMONDC_LOG_DIRECTORY = "entirex.appmondc.logdirectory";

	public static final String FILES_PER_DAY = "entirex.appmondc.filesperday";
	public static final String TIMESTAMP_IN_DATAFILENAME = "entirex.appmondc.timestampindatafilename";
	public static final String USE_ZERO_AS_NULLVALUE = "entirex.appmondc.usezeroasnullvalue";

	/**
	 * prefix of datafile
	 */
	private final static String APPMONDC_PREFIX = "entirex.appmondc.datafileprefix";

	/**
	 * name of callback class, fully qualified, with package if not in default
	 * package
	 */
	public final static String CALLBACK_CLASS = "entirex.appmondc.callback.class";

	/**
	 * Yes if the callback is internal
	 */
	public final static String CALLBACK_INTERNAL = "entirex.appmondc.callback.internal";

	/**
	 * Path(s) where the callback classes can be found.
	 */
	private final static String CALLBACK_CLASSPATH = "entirex.appmondc.callback.classpath";

	/**
	 * Set to no if data is written not to data file but only to callback
	 */
	public static final String CREATE_FILE = "entirex.appmondc.createfile";

	/**
	 * Shows or hides processing errors.
	 */
	public static final String SHOW_PROCESSING_ERRORS = "entirex.appmondc.showprocessingerrors";

	/**
	 * Java Keystore (JKS) that contains the private keys and certificates. Use
	 * in combination with KEY_STORE_PASSWORD.
	 */
	public static final String KEY_STORE_NAME = "entirex.appmondc.keystore";

	/**
	 * Password for accessing private keys and certificates in the Java Keystore
	 * (JKS).
	 */
	public static final String KEY_STORE_PASSWORD = "entirex.appmondc.keystore.password";

	private final Log log;
	private final String traceLevel;
	private final Properties properties;
	private final char separator;
	private String defaultDirectory;
	private long startTimeStamp;

	/**
	 * 
	 * @param p
	 *            A property list to configure the behavior of the data
	 *            collector.
	 */
	public AppMonDCConfiguration(Properties p) {
		// The given list is kept, not copied, so setLogLevel and updateProperty change the
		// caller's Properties.
		properties = p;
		log = new Log();
		traceLevel = properties.getProperty("entirex.trace");
		// Lookup order: property list, then system property, then the current directory.
		defaultDirectory = properties.getProperty(APPMONDC_DEFAULT_DIRECTORY,
				System.getProperty(APPMONDC_DEFAULT_DIRECTORY, "."));
		// Only an exact ";" selects semicolon; anything else, including unset, gives comma.
		separator = ";".equals(properties.getProperty(SEPARATOR_CHAR)) ? ';' : ',';
	}

	public Log getLogger() {
		return log;
	}

	boolean getUseSSL() {
		// Only the exact lowercase string "true" enables SSL.
		return "true".equals(properties.getProperty(DIRECTRPC_USE_SSL));
	}

	int getDirectPort() {
		try {
			// Missing or non-numeric port returns 0, since parseInt throws on null too.
			return Integer.parseInt(properties.getProperty(DIRECTRPC_PORT));
		} catch (Exception e) {
			return 0;
		}
	}

	LoggingLevel getLogLevel() {
		String loggingLevel = properties.getProperty(LOG_LEVEL);
		try {
			// valueOf rejects an unknown name with IllegalArgumentException; the default level is
			// then used and logged.
			return LoggingLevel.valueOf(loggingLevel);
		} catch (IllegalArgumentException ex) {
			LoggingLevel def = LoggingLevel.DEFAULT_LOGGING_LEVEL;
			Dump.log(Messages.getString("Configuration.loglevel", loggingLevel, def.toString()), 0); //$NON-NLS-1$
			return def;
		}
	}
	public void setLogLevel(String loggingLevel) {
		properties.setProperty(LOG_LEVEL, loggingLevel);
	}

	/**
	 * Provides the working directory of the data collector.
	 * 
	 * @return working directory
	 */
	String getAppmondcDirectory() {
		return properties.getProperty(APPMONDC_DIRECTORY, defaultDirectory);
	}

	/**
	 * Provides the log directory of the data collector, the default directory
	 * if not set.
	 * 
	 * @return log directory
	 */
	static String getLogDirectory() {
		// Reads only system properties, not the instance property list, since the method is
		// static.
		return System.getProperty(APPMONDC_LOG_DIRECTORY, System.getProperty(APPMONDC_DEFAULT_DIRECTORY, "."));
	}

	/**
	 * Used to determine the file prefix where the processed MSM data is stored
	 * in the data directory.
	 * 
	 * @return prefix of data file name
	 */
	public String getAppmondcPrefix() {
		return properties.getProperty(APPMONDC_PREFIX, "appmondc");
	}

	String getEntireXTraceLevel() {
		return traceLevel;
	}

	/**
	 * Provides the maximum number of lines per data file
	 * 
	 * @return value, default Long.MAX_VALUE
	 */
	long getMaxLinesPerFile() {
		try {
			// An unset or non-numeric value means no line limit.
			return Long.parseLong(properties.getProperty(MAX_LINES_PER_FILE));
		} catch (NumberFormatException e) {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * @return value ';' if ";" else ','
	 */
	public char getSeparator() {
		return separator;
	}

	/**
	 * @return true if files per day is set to yes
	 */
    public boolean filesPerDay() {
		return Dump.isYes(properties.getProperty(FILES_PER_DAY));
	}

	/**
	 * @return true if the data file name contains a time stamp, default yes
	 */
	public boolean hasTimeStampInDatafileName() {
		return Dump.isYes(properties.getProperty(TIMESTAMP_IN_DATAFILENAME, "yes"));
	}

	/**
	 * @return true if zero is used as null value
	 */
	public boolean useZeroAsNullValue() {
		return Dump.isYes(properties.getProperty(USE_ZERO_AS_NULLVALUE));
	}

	/**
	 * store the start time of the data collector to the configuration settings
	 *
	 * @param startTimeStamp1
	 *            of DC
	 */
	public void setStartTimeStamp(long startTimeStamp1) {
		startTimeStamp = startTimeStamp1;
	}

	/**
	 * @return startTimeStamp of DC
	 */
	public long getStartTimeStamp() {
		return startTimeStamp;
	}

	/**
	 * Provides the class to call for each MSM message if exists or null
	 */
	public String getCallbackClass() {
		return properties.getProperty(CALLBACK_CLASS);
	}

	/**
	 * Provides the name of the class path
	 */
	public String getCallbackClassPath() {
		return properties.getProperty(CALLBACK_CLASSPATH, "");
	}

	/**
	 * if the internal callback is to be used
	 */
	public boolean getInternalCallback() {
		return Dump.isYes(properties.getProperty(CALLBACK_INTERNAL));
	}

	/**
	 * 
	 * @return false if data only as callback but no write to data file
	 */
	public boolean getCreateFile() {
		// Defaults to yes, so files are written unless explicitly disabled.
		return Dump.isYes(properties.getProperty(CREATE_FILE, "yes"));
	}

	/**
	 * 
	 * @return true if errors while processing in Data Collector shall be shown
	 */
	boolean showProcessingErrors() {
		// Defaults to yes, so processing errors are shown unless disabled.
		return Dump.isYes(properties.getProperty(SHOW_PROCESSING_ERRORS, "yes"));
	}

	/**
	 * Used to change certain parameters during runtime, for example log level
	 */
	void updateProperty(String key, String value) {
		// Writes straight into the live property list, so later getters see the new value at once.
		properties.put(key, value);
	}
}
