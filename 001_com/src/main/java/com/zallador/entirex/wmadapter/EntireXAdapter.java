/*
 * Adapter singleton for EntireX, created and registered through createInstance. When initialize
 * runs, it reads the package version, loads wmentirex.cnf, checks the license, creates the
 * DirectRPC instance and a dump logger, and logs a startup summary. Trace level, trace directory,
 * license file name, date and time patterns and locale live in fields that public getters and
 * setters expose. setLicenseFilename also persists them through writeAdapterConfiguration. stop
 * unregisters the adapter, shuts down DirectRPC, the thread runner and both loggers, and clears
 * the singleton so a later createInstance starts fresh.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.DefaultThreadRunner;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.directrpc.DirectRPC;
import com.zallador.entirex.directrpc.DirectRPCStartupException;
import com.zallador.entirex.directrpc.LicenseCheckCallback;
import com.zallador.entirex.dynamicrpc.DynamicMarshaller;
import com.zallador.entirex.logger.LoggerImplementation;
import com.zallador.entirex.logger.LoggingLevel;
import com.zallador.entirex.rpcbridge.LoggerCallback;
import com.zallador.util.IDataMap;
import com.wm.adk.WmAdapter;
import com.wm.adk.admin.AdapterAdmin;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.AdapterTypeInfo;
import com.wm.adk.log.ARTLogger;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.error.MultiReasonException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class EntireXAdapter extends WmAdapter implements LicenseCheckCallback, LoggerCallback {

	static final boolean DEBUG = false;
    /**
     * Set by createInstance, or by initialize while still null, and cleared at the end of stop.
     */
    private static EntireXAdapter instance = null;

    public static EntireXAdapter getInstance() {
        return instance;
    }

	/**
	 * Builds and registers the adapter only when none exists, so repeated calls return the same
	 * object. Any throwable is logged, dumped with its cause chain and rethrown wrapped in
	 * ServiceException, after the partly started adapter is stopped. synchronized keeps concurrent
	 * callers from building two adapters.
	 */
	public static synchronized EntireXAdapter createInstance() throws ServiceException {
		if (instance == null) {
			try {
				instance = new EntireXAdapter();
				AdapterAdmin.registerAdapter(instance);
			} catch (Throwable t) {
			    // Null here means the constructor itself threw, so only the dump log records the
			    // failure.
			    if (instance != null) {
			        instance.logger.logCritical(102, t.toString());
			    }
				Dump.loga("Starting the Adapter failed: "+t);
				dumpException(t);
				if (instance != null) {
				    instance.stop();
				}
				throw new ServiceException(t);
			}
		}
		return instance;
	}

	/**
	 * Dumps the stack trace and then follows the cause chain recursively, ending at null. A
	 * MultiReasonException ends the chain instead, and its detail and reasons tree are dumped.
	 */
	private static void dumpException(Throwable t) {
		if (t == null) {
			return;
		}
		Dump.printStackTrace(t);
		if (t instanceof MultiReasonException) {
			MultiReasonException mre = (MultiReasonException) t;
	        Dump.loga("MultiReasonException detail: "+mre.getDetail());
			Dump.loga("MultiReasonException reasons: ");
	        if (mre.getReasons() != null) {
	        	dumpIData(new IDataMap(mre.getReasons()),"  ");
	        }
		} else {
	        dumpException(t.getCause());
		}
	}

	/**
	 * Walks an IData tree depth first and adds two spaces of indent per nesting level; null values
	 * are skipped. Plain values print as key, text and class name. For example, an Integer 1971
	 * under key port, one level below the reasons map, prints as "    port: 1971
	 * java.lang.Integer".
	 */
	private static void dumpIData(IDataMap map, String indent) {
	    for (Map.Entry<String, Object> entry : map.entrySet()) {
	    	Object val = entry.getValue();
	    	if (val instanceof IData) {
	    		dumpIData(new IDataMap((IData) val), indent+"  ");
	    	} else if (val instanceof MultiReasonException) {
	    		MultiReasonException mre = (MultiReasonException) val;
	    		if (mre.getReasons() != null) {
		    		dumpIData(new IDataMap(mre.getReasons()), "  ");
	    		} else {
			    	Dump.loga(indent + entry.getKey() + ": " + mre.toString());
	    		}
	    	} else if (val instanceof Throwable) {
	    		dumpException((Throwable) val);
	    	} else if (val != null) {
	    		Dump.loga(indent + entry.getKey() + ": " + val.toString() + " " + val.getClass().getName());
	    	}
	    }
	}

	/**
	 * Fallback locale whenever no language code is configured or given.
	 */
	private static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Loaded once when the class initializes; the getString helpers format its entries.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.zallador.entirex.wmadapter.EntireXAdapterResourceBundle");

    /**
     * Holds the EntireX library's own version and date, captured before initEXX overwrites them
     * with the package's values.
     */
    private String jarVersion;
	/**
	 * Package version and time from the WmEntireX package info, or "unknown" when that lookup
	 * fails.
	 */
	private String version;
	private String date;
	private ARTLogger logger;
	private LoggerImplementation dumplogger;
	private File adapterConfigurationFile;
	/**
	 * Kept in 0 to 3; out-of-range values from the file or from setTraceLevel are ignored.
	 */
	private int traceLevel;
	/**
	 * Never left empty by readAdapterConfiguration, which falls back to the server log directory.
	 */
	private String traceDirectory;
	private DefaultThreadRunner threadRunner;
	private Locale locale;
    private DirectRPC directRPC;
    /**
     * Message of the last failed DirectRPC init or start; a successful one resets it to null.
     */
    private String directRPCStartupError;
    /**
     * Assigned by doLicenseCheck before checkLicense runs, so it holds the new object even when
     * that check throws.
     */
    private LicenseCheck license;
    private String licenseFilename;
    private boolean logExecutionTime;

    public EntireXAdapter() throws AdapterException {
        super();
    }

	/**
	 * Shuts down in a fixed order: unregister, pause two seconds, stop DirectRPC and its logger,
	 * stop the thread runner and redirect Dump. The loggers are closed only at the end because the
	 * earlier steps still log through them. Runtime failures in those steps are logged so the
	 * later steps still run.
	 */
	@Override
	public void stop() throws ServiceException {
		logger.logDebugPlus(5, 107, "enter stop()");
		AdapterAdmin.unregisterAdapter(this);
		logger.logDebugPlus(5, 107, "after unregisterAdapter()");

		try {
			// An interrupt just ends the pause early and is not propagated.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// ignore
		}

		try {
			logger.logDebugPlus(5, 107, "after sleep()");
            directRPC.setTerminate(true);
		    directRPC.stop();
			directRPC.closeLogger();
			logger.logDebugPlus(5, 107, "after stop DirectRPC");

			if (threadRunner != null) {
			    threadRunner.stopThreads();
		        logger.logDebugPlus(5, 107, "after stop threadRunner threads");
			}
		} catch (RuntimeException e) {
            logger.logCritical(107, e.toString());
			Dump.printStackTrace(e);
		}

		try {
			// Keeps the current trace level but sends Dump output to System.out, because the dump
			// logger is shut down below.
			Dump.setTrace(Dump.getTrace(), new PrintWriter(System.out, true));
		} catch (RuntimeException e) {
            logger.logCritical(107, e.toString());
		}

		logger.logInfo(101);
		logger.close();
		dumplogger.shutdown();
		instance = null; // the next createInstance starts a new adapter
	}

	@Override
	public ARTLogger getLogger() {
		return logger;
	}
	@Override
	public String getAdapterJCASpecVersion() {
		return "1.0";
	}
	@Override
	public int getAdapterMajorCode() {
		// Same code 800 as the ARTLogger created in initialize.
		return 800;
	}
	@Override
	public String getAdapterName() {
		return "WmEntireX";
	}
	@Override
	public String getAdapterVersion() {
		// Version 1.2 with time T gives "1.2 T"; after a failed package lookup this is "unknown
		// unknown".
		return version + " "+date;
	}
    public String getVersion() {
        return version;
    }
	@Override
	public String getAdapterResourceBundleName() {
		return "com.zallador.entirex.wmadapter.EntireXAdapterResourceBundle";
	}
	public boolean isLogExecutionTime() {
	    return logExecutionTime;
	}

	/**
	 * The order matters. The ARTLogger must exist before anything logs, and initEXX must read the
	 * configuration before DirectRPCWrapper receives the trace directory. DirectRPC must exist
	 * before the dump logger takes its queue capacity from DirectRPC's configuration.
	 * updateTraceLevel needs the dump logger. DirectRPC is only initialized here; startDirectRPC
	 * starts it.
	 */
	@Override
	public void initialize() {
	    // Ensures getInstance returns this object even when it was not built through
	    // createInstance.
	    if (instance == null) {
	        instance = this;
	    }

		logger = new ARTLogger(800, "EntireX Adapter", "com.zallador.entirex.wmadapter.EntireXAdapterResourceBundle");
		logger.logDebugPlus(5, 106, "enter initialize()");
		// Defaults that readAdapterConfiguration replaces when the file supplies valid values.
		traceDirectory = "";
		traceLevel = 0;

		directRPC = null;

		locale = DEFAULT_LOCALE;

		EntireXException.setInstance(this);

		// The file lives in the server config directory; when it is missing, the defaults above
		// stay.
		adapterConfigurationFile = new File(ServerAPI.getServerConfigDir(),"wmentirex.cnf");

		initEXX();

		directRPC = new DirectRPCWrapper(logger, version, traceDirectory).getDirectRPCInstance();

        // Created at FATAL; updateTraceLevel below sets the real level from traceLevel right away.
        dumplogger = LoggerImplementation.createLogger(
                EntireXVersion.getVersionString(),
                directRPC.getConfiguration().getLoggingQueueCapacity(),
                LoggingLevel.FATAL,
                traceDirectory,
                "wmentirex",
                "EntireX-Adapter-Logger");
		dumplogger.start();
		Dump.setLogger(dumplogger);

        updateTraceLevel();

        try {
            directRPC.init(this);//it will be started later on
            directRPCStartupError = null;
        } catch (DirectRPCStartupException e) {
            directRPCStartupError = e.getMessage();
            logger.logCritical(102, directRPCStartupError);
            Dump.printStackTrace(e);
        }

        // Only the exact string "true" enables execution-time logging; any other value or a
        // missing property disables it.
        logExecutionTime = "true".
                    equals(
                            System.getProperty(
                                    "watt.com.zallador.entirex.wmadapter.service.executiontime"));

		Dump.log("Adapter version: "+getAdapterVersion(), 0);
        Dump.log("EntireX jar version: "+jarVersion, 0);
		Dump.log("Logging level: "+getLogLevel(logger), 0);
		Dump.log("Trace level: "+traceLevel, 0);
		Dump.log("Trace directory: "+traceDirectory, 0);
		Dump.log("Date Format: "+DynamicMarshaller.getDateFormat().toPattern(), 0);
		Dump.log("Time Format: "+DynamicMarshaller.getTimeFormat().toPattern(), 0);
	    Dump.log("Locale for Date/Time Format: "+locale.getLanguage(), 0);
	    Dump.log("License filename: "+licenseFilename, 0);
	    // license was assigned by doLicenseCheck during initEXX.
	    Dump.log("License Error: "+license.getLicenseFileErrormessage(), 0);
	    Dump.log("CICS License: "+license.hasCICSLicense(), 0);
	    Dump.log("DirectRPC License: "+license.hasDirectRpcLicense(), 0);
	    Dump.log("IMS License: "+license.hasIMSLicense(), 0);
	    Dump.log("COBOL Converter License: "+license.hasCobolConverterLicense(), 0);
	    Dump.log("EntireX Broker License: "+license.hasBrokerLicense(), 0);
        if (directRPCStartupError != null) {
            Dump.log("DirectRPC StartupError: "+directRPCStartupError, 0);
        }
        Dump.log("Log execution time: "+logExecutionTime, 0);

        Dump.flush();
		logger.logInfo(100, new String[] { getAdapterVersion() } );

	}

	/**
	 * Reports the most verbose enabled level, testing from 5 down to 0. For example, a logger
	 * enabled up to level 3 reports INFO; "unknown" is returned if none is enabled.
	 */
	private String getLogLevel(ARTLogger logger) {
		return logger.isLogEnabled(5) ? "VERBOSE" : logger.isLogEnabled(4) ? "DEBUG" : logger
				.isLogEnabled(3) ? "INFO" : logger.isLogEnabled(2) ? "WARNING" : logger
				.isLogEnabled(1) ? "ERROR" : logger.isLogEnabled(0) ? "CRITICAL" : "unknown";
	}

	/**
	 * Starts the DirectRPC instance that initialize only initialized. On failure it stores the
	 * message, or toString when the message is null, and logs it. A success clears any earlier
	 * error.
	 */
	public void startDirectRPC() {
        try {
            directRPC.start();
            directRPCStartupError = null;
        } catch (DirectRPCStartupException e) {
            directRPCStartupError = e.getMessage();
            if (directRPCStartupError == null) {
                directRPCStartupError = e.toString();
            }
            logger.logCritical(102, directRPCStartupError);
            Dump.printStackTrace(e);
        }
    }

    public String getDirectRPCStartupError() {
        return directRPCStartupError;
    }

	/**
	 * Calls wm.server.packages:packageInfo for the WmEntireX package's version and time; any
	 * exception sets both to "unknown". It then replaces the EntireXVersion product data with the
	 * adapter's and reads the configuration file. Finally it installs the thread runner for
	 * Broker, sets the RPC server identity and runs the license check.
	 */
	private void initEXX() {
		logger.logDebugPlus(5, 106, "enter initEXX()");

		try {
			IData pipeline = IDataFactory.create();
			IDataCursor pipelineCursor = pipeline.getCursor();
			pipelineCursor.insertAfter("package", "WmEntireX");
			pipelineCursor.destroy();
			IData outputValues = Service.doInvoke("wm.server.packages", "packageInfo", pipeline);
			IDataCursor outputCursor = outputValues.getCursor();

			// initialize fields with version of package
			version = IDataUtil.getString(outputCursor, "version");
			date = IDataUtil.getString(outputCursor, "time");

			outputCursor.destroy();

		} catch (Exception e) {
			logger.logCritical(102, e.toString());
			version = "unknown";
			date = "unknown";
		}

        // Must be read before the setters below replace the product version and date.
        jarVersion = EntireXVersion.getProductVersion() + ' '+EntireXVersion.getProductDate();
        EntireXVersion.setProductName("EntireX");
        EntireXVersion.setComponentName("Adapter");
		EntireXVersion.setProductDate(date);
		EntireXVersion.setProductVersion(version);

		readAdapterConfiguration();

        threadRunner = new DefaultThreadRunner(false);
        Broker.setThreadRunner(threadRunner);
        RPCMessage.setServerIdentity("EntireX Adapter " + getAdapterVersion());

   		doLicenseCheck();
    }

	/**
	 * Reads the layout that writeAdapterConfiguration produces. The first character's code is the
	 * trace level; then come lines for the trace directory, license file name, date pattern, time
	 * pattern and language. A digit such as '2' has code 50 and is ignored, because the writer
	 * stores level 2 as the character with code 2.
	 */
	private void readAdapterConfiguration() {
		try {
			FileReader adapterConfigurationReader = new FileReader(adapterConfigurationFile);
			BufferedReader adapterConfigurationBufferedReader = new BufferedReader(
					adapterConfigurationReader);
			int level = adapterConfigurationBufferedReader.read();
			if (level >= 0 && level <= 3) {
				traceLevel = level;
			}

			// Skips the rest of the first line after the level character.
			adapterConfigurationBufferedReader.readLine();// ignore LF

			String line = adapterConfigurationBufferedReader.readLine();
			if (line != null) {
				line = line.trim();
				if (line.length() > 0) {
					traceDirectory = line;
				}
			}

			line = adapterConfigurationBufferedReader.readLine();
			// The directory line is trimmed but this one is not; an empty line keeps the current
			// licenseFilename.
			if (line != null && line.length() > 0) {
				licenseFilename = line;
			}

			String dateFormat = adapterConfigurationBufferedReader.readLine();
			String timeFormat = adapterConfigurationBufferedReader.readLine();
			String lang = adapterConfigurationBufferedReader.readLine();
            // A missing or empty language line selects English.
            setLocale(lang);
			// An invalid pattern gets only a verbose log entry, and DynamicMarshaller keeps its
			// previous formats.
			try {
			    updateDateTimeFormat(dateFormat, timeFormat, locale);
			} catch (IllegalArgumentException e) {
				logger.logDebugPlus(5, 105, "illegal pattern/locale for DateTimeFormat '" + dateFormat + "' '" + timeFormat + "' "+ locale.getLanguage());
			}

			adapterConfigurationBufferedReader.close();

		} catch (FileNotFoundException e) {
			logger.logDebugPlus(5, 105, "no configuration file "+ adapterConfigurationFile);
		} catch (IOException e) {
			logger.logCritical(105, e.toString());
		}
		// Runs even after a read failure, so the trace directory is never empty afterwards.
		if (traceDirectory.length() == 0) {
			traceDirectory = Server.getLogDir().getAbsolutePath();
		}
	}

	/**
	 * Both formats are built before DynamicMarshaller is updated, so a bad time pattern also
	 * leaves the date format unchanged.
	 */
	private void updateDateTimeFormat(String dateFormat, String timeFormat, Locale locale) {
		SimpleDateFormat df = createFormat(dateFormat, locale);
		SimpleDateFormat tf = createFormat(timeFormat, locale);
		DynamicMarshaller.setDateTimeFormat(df, tf);
		logger.logDebugPlus(5, 106, "setting time format to "+ DynamicMarshaller.getTimeFormat().toPattern()+" "+locale.getLanguage());
		logger.logDebugPlus(5, 106, "setting date format to "+ DynamicMarshaller.getDateFormat().toPattern()+" "+locale.getLanguage());
	}

	/**
	 * Takes a language code, where null or empty means English; it changes neither the locale
	 * field nor the configuration file.
	 */
	public void updateDateTimeFormat(String dateFormat, String timeFormat, String lang) {
		if(lang != null && !lang.isEmpty()) {
			updateDateTimeFormat(dateFormat, timeFormat, new Locale(lang));
		} else {
			updateDateTimeFormat(dateFormat, timeFormat, DEFAULT_LOCALE);
		}
	}

	/**
	 * A null or empty pattern yields null, not a format; an invalid pattern makes SimpleDateFormat
	 * throw IllegalArgumentException.
	 */
	private SimpleDateFormat createFormat(String pattern, Locale locale) {
		if (pattern == null || pattern.isEmpty()) {
			return null;
		}
		return new SimpleDateFormat(pattern, locale);
	}

	public String getTraceLevel() {
		return Integer.toString(traceLevel);
	}

	/**
	 * Acts only on a changed value from 0 to 3. For example, "2" while the level is 1 switches the
	 * dump logger to DEBUG, while "5" or the current level does nothing. A non-numeric value
	 * throws NumberFormatException. The file is not rewritten here.
	 */
	public void setTraceLevel(String value) {
		int level = Integer.parseInt(value);
		if (level != traceLevel && level >= 0 && level <= 3) {
			traceLevel = level;
			updateTraceLevel();
		}
	}

	/**
	 * Dump's trace and the dump logger both follow traceLevel; the default branch covers 3, the
	 * only other value that reaches this method.
	 */
	private void updateTraceLevel() {
		Dump.setTrace(traceLevel);
        switch (traceLevel) {
            case 0: dumplogger.setLevel(LoggingLevel.ERROR);
                    break;
            case 1: dumplogger.setLevel(LoggingLevel.INFO);
                    break;
            case 2: dumplogger.setLevel(LoggingLevel.DEBUG);
                    break;
            default: dumplogger.setLevel(LoggingLevel.TRACE);
        }
	}

	/**
	 * Writes the six-line layout readAdapterConfiguration expects. write(int) emits the trace
	 * level as the character with that code, which is what read() returns. A null directory or
	 * license name leaves its line empty, and I/O failures are logged as errors.
	 */
	void writeAdapterConfiguration() {
		try {
			FileWriter adapterConfigurationWriter = new FileWriter(adapterConfigurationFile);
			BufferedWriter adapterConfigurationBuffer = new BufferedWriter(adapterConfigurationWriter);
			adapterConfigurationBuffer.write(traceLevel);
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			if (traceDirectory != null) {
				adapterConfigurationBuffer.write(traceDirectory);
			}
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			if (licenseFilename != null) {
				adapterConfigurationBuffer.write(licenseFilename);
			}
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			adapterConfigurationBuffer.write(DynamicMarshaller.getDateFormat().toPattern());
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			adapterConfigurationBuffer.write(DynamicMarshaller.getTimeFormat().toPattern());
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			adapterConfigurationBuffer.write(locale.getLanguage());
			adapterConfigurationBuffer.write(LINE_SEPARATOR);
			adapterConfigurationBuffer.close();

		} catch (IOException e) {
			logger.logError(105, e.toString());
		}
	}

	public String getTraceFileLocation() {
		return traceDirectory;
	}

	/**
	 * Trims the location and maps empty to the server log directory. Only a real change moves both
	 * the dump logger and DirectRPC, and a null location throws NullPointerException.
	 */
	public void updateTraceFileLocation(String location) {
		location = location.trim();
		if (location.length() == 0) {
			location = Server.getLogDir().getAbsolutePath();
		}
		if (!location.equals(traceDirectory)) {
		    traceDirectory = location;
            dumplogger.changeLogWriter(traceDirectory);
            directRPC.changeLogWriter(traceDirectory);
		}

	}

	/**
	 * Declares eleven connection factory types, one listener type and one notification type.
	 */
	@Override
	public void fillAdapterTypeInfo(AdapterTypeInfo typeInfo, Locale locale) {

		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_CONNECTION_IMPLEMENTATION);
        typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_DIRECT_RPC_CONNECTION_IMPLEMENTATION);
        typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_RELIABLE_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_LISTENER_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_DIRECT_LISTENER_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_RELIABLE_LISTENER_CONNECTION_IMPLEMENTATION);

		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_IMS_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_CICS_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_APPLINX_CONNECTION_IMPLEMENTATION);
		typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_ACI_CONNECTION_IMPLEMENTATION);
        typeInfo.addConnectionFactory(EntireXAdapterConstants.ENTIREX_COBOL_CONVERTER_CONNECTION_IMPLEMENTATION);

		typeInfo.addListenerType(EntireXAdapterConstants.ENTIREX_LISTENER_IMPLEMENTATION);

		typeInfo.addNotificationType(EntireXAdapterConstants.ASYNC_LISTENER_TEMPLATE);
	}

	/**
	 * Labels come from the resource bundle, so getUiItemUrl must compare against the same
	 * getString results.
	 */
	@Override
	public String[] getUiItemNames() {
		return new String[] {
				getString("STR_EA_SETTINGS"),
				getString("STR_DIRECT_RPC_ADMIN"),
				getString("STR_APP_MON_ADMIN"),
				getString("STR_EA_CONNECTIONS"),
				getString("STR_EA_SERVICES"),
				getString("STR_EA_LISTENERS"),
				getString("STR_EA_LICENSE")};
	}

	/**
	 * Maps a localized label back to its page; an unknown label yields an empty string.
	 */
	@Override
	public String getUiItemUrl(String uiItemName) {
		String value = "";
		if(uiItemName.equals(getString("STR_EA_SETTINGS"))) {
			value = "/WmEntireX/settings.dsp";
		}
		else if ( uiItemName.equals(getString("STR_EA_CONNECTIONS"))) {
			value = "/WmEntireX/connectionsstatistics.dsp";
		}
		else if (uiItemName.equals(getString("STR_EA_SERVICES"))) {
			value = "/WmEntireX/servicesstatistics.dsp";
		}
		else if (uiItemName.equals(getString("STR_EA_LISTENERS"))) {
			value = "/WmEntireX/listenerstatistics.dsp";
		}
	    else if (uiItemName.equals(getString("STR_EA_LICENSE"))) {
            value = "/WmEntireX/license.dsp";
        } else if (uiItemName.equals(getString("STR_DIRECT_RPC_ADMIN"))) {
            value = "/WmEntireX/directrpcadmin.dsp";
        } else if (uiItemName.equals(getString("STR_APP_MON_ADMIN"))) {
	        value = "/WmEntireX/appmonadmin.dsp";
	    }
		return value;
	}

	/**
	 * Even with no arguments MessageFormat processes the entry, so a literal single quote must be
	 * doubled; a missing key throws MissingResourceException.
	 */
	public static String getString(final String key) {
		return MessageFormat.format(bundle.getString(key), (Object[]) new String[0]);
	}

	/**
	 * Replaces {0} in the entry with token.
	 */
	public static String getString(final String key, final String token) {
		return MessageFormat.format(bundle.getString(key), (Object[]) new String[] { token });
	}

	public static String getString(final String key, final String[] tokens) {
		return MessageFormat.format(bundle.getString(key), (Object[]) tokens);
	}

    public String getDirectRPCLicenseError() {
        return license.getDirectRpcErrormessage();
    }

    /**
     * Trims and stores the name, reruns the license check, then persists every setting, including
     * the current trace level, directory and formats. A null name throws NullPointerException.
     */
    public void setLicenseFilename(String filename) {
    	licenseFilename = filename.trim();
        doLicenseCheck();
        writeAdapterConfiguration();
    }

    String getLicenseFilename() {
        return licenseFilename;
    }

    /**
     * Builds a fresh LicenseCheck from the current file name and runs it. On a runtime failure it
     * logs and returns null, and license then holds the object built before the failure, or the
     * previous one if construction itself failed.
     */
    public LicenseCheck doLicenseCheck() {
        try {
            license = new LicenseCheck(licenseFilename);
            license.checkLicense();
            return license;
        } catch (RuntimeException e) {
            logger.logCritical(102, e.toString());
            return null;
        }
    }

    public boolean checkDirectRPCLicense() {
        return license.hasDirectRpcLicense();
    }

    public DirectRPC getDirectRPCInstance() {
        return directRPC;
    }

    /**
     * Returns Dump's trace level, which updateTraceLevel sets from traceLevel.
     */
    public int getLoggingLevel() {
        return Dump.getTrace();
    }

    public String getLocale() {
    	return locale.getLanguage();
    }

    /**
     * Null or empty selects English, and otherwise the value is taken as a language code such as
     * "de". Changing the locale alone does not rebuild the date and time formats.
     */
    public void setLocale(String l) {
    	if(l != null && !l.isEmpty()) {
    		locale = new Locale(l);
    	} else {
    		locale = DEFAULT_LOCALE;
    	}
    }
}
