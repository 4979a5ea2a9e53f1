/*
 * Runs one DirectRPC service and lets a JMX client control it. The constructors build the logger
 * and a `State` through the `ProcessorFactory` taken from `Configuration`. `start` checks the
 * license, resets statistics and starts the processor threads. It then opens one `SocketListener`
 * thread per configured TCP and SSL port, marks the state running and starts the in-process
 * monitoring collector. `doStop` undoes these steps in a fixed order and calls `state.init(this)`
 * again so the service can be restarted. Most other methods read or change `Configuration`;
 * changes to ports, queue capacity, key stores, TLS protocols and cipher suites are refused while
 * running and take effect at the next `start`.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.appmon.BrokerSender;
import com.zallador.entirex.appmondc.ApplicationMonitoringDataCollector;
import com.zallador.entirex.appmondc.CollectorUsingSeparateDirectRPC;
import com.zallador.entirex.logger.LogWriter;
import com.zallador.entirex.logger.LoggerImplementation;
import com.zallador.entirex.logger.LoggingLevel;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class DirectRPC implements DirectRPCMBean {

	/**
	 * Holds the running flag, statistics and factories; it is initialised in the constructor and
	 * initialised again at the end of `doStop` so a later `start` begins afresh.
	 */
	private State state;
	LoggerImplementation logger;
	/**
	 * One entry per port opened by the current `start`; `stopSocketListeners` shuts each one down
	 * and empties the set.
	 */
	private HashSet<SocketListener> socketListeners = new HashSet<SocketListener>();
	private Configuration config;
	/**
	 * Tracks whether the beans are actually registered, unlike `config.isJmxEnabled()`, which only
	 * records the setting; it guards `enableJmx` and `disableJmx` against double registration.
	 */
	private boolean jmxEnabled = false;
	/**
	 * Set by `shutdown` or `setTerminate`; `doStop` unregisters the JMX beans only when this is
	 * true, so a plain `stop` keeps JMX reachable for a restart.
	 */
	private boolean terminate = false;
	private LicenseCheckCallback licCallback;
	private ProcessorFactory processorFactory;

	/**
	 * Kept so that `disableJmx` unregisters exactly the names that `enableJmx` registered.
	 */
	private ObjectName[] jmxBeansObjectNames;
	/**
	 * Set by `abort` and cleared by `start`; `getStatus` reports it in preference to the running
	 * state.
	 */
	private String abortError;
	private Map<String,String> appmondcProperties;
	private CollectorUsingSeparateDirectRPC collector;
	/**
	 * Time in milliseconds of the last `start` that got past the already-running check; used by
	 * `getStatus`.
	 */
	private long startTime;

	public void setTerminate(boolean terminate) {
		this.terminate = terminate;
	}
	
	protected DirectRPC(Configuration config, String traceDirectory, String nameOfLogger, Map<String,String> appmondcProperties) {
		// Delegates to the main constructor with a logger built from the configured name/version,
		// logging queue capacity and log level, plus the given trace directory and logger name.
		this(config, 
			LoggerImplementation.createLogger(
				config.getNameVersion(), config.getLoggingQueueCapacity(), config.getLogLevel(), traceDirectory, nameOfLogger, "EntireX-DirectRPC-Logger"),
			appmondcProperties);
	}

	protected DirectRPC(Configuration config, LoggerImplementation logger, Map<String,String> appmondcProperties) {
		this.config = config;
		this.logger = logger;
		this.appmondcProperties = appmondcProperties;
		this.processorFactory = config.getProcessorFactory();
		
		// The factory creates the state, and `init(this)` then links the state back to this
		// service.
		state = processorFactory.createState(config, logger);
		state.init(this);
	}

	/**
	 * Returns `null` when the internal collector is disabled or has not been started yet.
	 */
	ApplicationMonitoringDataCollector getCollector() { return useInternalAppmonDC() && collector != null ? collector.getDC() : null; }
	
	public void changeLogWriter(String traceDirectory) 
	{
		logger.changeLogWriter(traceDirectory);
	}	

	/**
	 * Method for JMX access. Starts the service if auto start is configured
	 * and enables JMX if configured.
	 * @param licCallback 
	 * @throws DirectRPCStartupException 
	 */
	public void init(LicenseCheckCallback licCallback) throws DirectRPCStartupException
	{
		this.licCallback = licCallback;
		// `start` runs before `enableJmx`, so if `start` throws, the JMX beans are not registered
		// by this call.
		if (config.isAutoStart()) start();
		if (config.isJmxEnabled()) enableJmx();
	}
	
	/**
	 * If JMX is enabled, initialize and register bean
	 */
	public void enableJmx()
	{
		if (jmxEnabled) return;	// already enabled
		
		try
		{
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			Object[] jmxBeans = processorFactory.getJMXBeans();
			// The loop pairs `jmxBeans[i]` with `jmxBeansObjectNames[i]`, so the factory must
			// return both arrays in the same order, with at least as many names as beans.
			jmxBeansObjectNames = processorFactory.getJMXBeansObjectNames();
	        for (int i = 0; i < jmxBeans.length; i++)
	        {
	            mbs.registerMBean(jmxBeans[i], jmxBeansObjectNames[i]);
	        }
	        jmxEnabled = true;
		}
		catch (MalformedObjectNameException | InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException | RuntimeException e)
		{
			// This method can run before `start` has started the logger (for example from `init`
			// without auto start), so the logger is started here so that the error can be written.
			logger.start();
			logger.logError("DirectRPC: enableJmx() failed: "+e.toString());
		}		
	}

	/**
	 * If JMX is enabled, unregister the beans
	 */
	public void disableJmx()
	{
		if (!jmxEnabled) return;	// already disabled
		// The flag is cleared before unregistering, so a failed unregistration does not leave it
		// set, and repeated calls return early.
		jmxEnabled = false;

		try
		{
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
	        for (int i = 0; i < jmxBeansObjectNames.length; i++)
	        {
	            mbs.unregisterMBean(jmxBeansObjectNames[i]);
	        }
		}
		catch (MBeanRegistrationException | InstanceNotFoundException | RuntimeException e)
		{
			logger.logError("DirectRPC: disableJmx() failed: "+e.toString());
		}		
	}
	
	/**
	 * @return config
	 */
	public Configuration getConfiguration() 
	{
		return config;	
	}

	/**
	 * Start the DirectRPC service.
	 * @throws DirectRPCStartupException 
	 */
	public void start()
	throws DirectRPCStartupException
	{
		try {
		// The logger is started first, so that the early return and any startup failure can be
		// logged.
		logger.start();
		logger.logTrace("DirectRPC: method start called.");
		// A second `start` while running does nothing, and it leaves `startTime` and `abortError`
		// unchanged.
		if (state.isRunning()) {
			return;
		}
		startTime = System.currentTimeMillis();
		abortError = null;

		logger.logFatal("Starting "+config.getNameVersion());
		// The license is checked only if `init` supplied a callback; with a `null` callback the
		// check is skipped.
		if (licCallback != null && !licCallback.checkDirectRPCLicense())
		{
			String s = "License check failed: " + licCallback.getDirectRPCLicenseError();
			logger.logFatal(s);
			throw new DirectRPCStartupException(s);
		}
		
		state.getStatistics().resetStatistics();

		// For example, 0 TCP ports plus 0 SSL ports gives 0, and start fails before any thread or
		// listener is started.
		if (config.getSSLPortNumbers() + config.getTCPPortNumbers() == 0) {
			throw new DirectRPCStartupException("No TCP or SSL port specified");
		}
		
		// The processor threads are started before any listener opens its port.
		processorFactory.startThreads(state);

		// Port indexes in `Configuration` start at 1, hence `i+1`; with two TCP ports this opens
		// `getTCPPortNumber(1)` and then `getTCPPortNumber(2)`.
		for (int i=0; i<config.getTCPPortNumbers(); i++) {
			startSocketListener(config.getTCPPortNumber(i+1), false, config.getTCPBindAddress(i+1));
		}

		for (int i=0; i<config.getSSLPortNumbers(); i++) {
			startSocketListener(config.getSSLPortNumber(i+1), true, config.getSSLBindAddress(i+1));
		}

		if (logger.infoEnabled()) config.logConfiguration(logger);

		if (config.isRegisterShutdownHandler())
		{
			// Called when the JVM shuts down
			Runnable r =
				new Runnable()
				{
					public void run() 
					{
						logger.logDebug("Shutdown Handler called");
						// `stop` runs before `closeLogger`, so the messages from stopping are
						// written before the log writer closes.
						stop();

						logger.logDebug("Shutdown Handler terminated");
						closeLogger();						
					}
				};

			Runtime.getRuntime().addShutdownHook(new Thread(r, "EntireX-DirectRPC-Shutdown-Handler"));
			// The flag is cleared once the hook is added, so a later restart with the same
			// configuration does not add a second hook.
			config.setRegisterShutdownHandler(false);
		}

		// Running is set only after every listener opened; `startCollector` checks `isRunning`, so
		// it must come after this line.
		state.setRunning(true);
		startCollector();
		
		logger.logTrace("Method start finished.");
		} catch (RuntimeException e) {
			logger.printStackTraceFatal(e);
			throw new DirectRPCStartupException("DirectRPC start failed: "+e.toString());
		}
	}

	private void startCollector() {
		logger.logDebug("Start Collector called "+useInternalAppmonDC()+' '+state.isRunning());
		// The collector is created at most once per run, and only while the service is running; a
		// call made while stopped does nothing, and the next `start` creates the collector
		// instead.
		if (useInternalAppmonDC() && state.isRunning()) {
			if (collector == null) {
				collector = new CollectorUsingSeparateDirectRPC(DirectRPC.this, appmondcProperties);
				collector.start();
				// the senders of this process reach the collector in-process
				BrokerSender.setDirectRPC(this);
			}
		}
	}

	public void changeCollectorProperty(String key, String value) {
		// Works only while a collector exists. It updates the singleton collector, the local
		// properties, and then broadcasts `APPMONCHANGCONFS=key:value,EXXBRKCOLLECTORS=host:port`
		// with this host and TCP port 1.
		if (collector != null) {
			ApplicationMonitoringDataCollector.getInstance().updateProperty(key, value);
			collector.getProperties().put(key, value);
			BrokerSender.sendData("APPMONCHANGCONFS="+key+':'+value+','+
					"EXXBRKCOLLECTORS"+'='+config.getHostName()+':'+getTCPPortNumber(1));
		}
	}
	
	private void stopCollector() {
		logger.logDebug("Stop Collector called");
		// `doStop` calls this before `setRunning(false)`, so the collector is stopped; the
		// reference is cleared in every case so the next `start` creates a new one.
		if (collector != null && state.isRunning()) {
			collector.stop();
		}
		collector = null;
	}

	/**
	 * Register port where DirectRPC will listen to and spawn a SocketListener thread
	 * @param port port number of TCP port
	 * @param secure using SSL
	 * @param bindAddress specific address for which the service is to be registered, null otherwise
	 * @throws DirectRPCStartupException if exception was thrown
	 */
	private void startSocketListener(int port, boolean secure, String bindAddress)
	throws DirectRPCStartupException
	{
		try
		{
			SocketListener socketListener = 
					new SocketListener(state, port, secure, bindAddress, config);
			// The thread is started before the listener is added to the set, so a constructor or
			// start failure leaves the set unchanged.
			socketListener.getThread().start();
			socketListeners.add(socketListener);
	    }
		catch (RuntimeException | IOException | GeneralSecurityException e)
		{
			String s = "Starting "+(secure ? "SSL" : "TCP")+" Listener on port "+port+" failed: "+e.toString();
			if (e instanceof RuntimeException) {
				logger.printStackTraceFatal(e);
			} else {
				logger.logFatal(s);
			}
			// On failure, this closes the listeners already opened by this `start`, stops the
			// timeout and queue managers started by `startThreads`, and shuts the logger down.
			// Running was never set to true, so the service remains stopped.
			stopSocketListeners();
			processorFactory.stopTimeoutMananager(state);
			processorFactory.stopQueueManager(state);
			logger.shutdown();
			throw new DirectRPCStartupException(s);
		}

	}

	// Stops the service and interrupts the main thread
	private Runnable shutdownHandler = new Runnable()
		{
			public void run() 
			{
				// The service stops first, and then the main thread recorded in the configuration
				// is interrupted, so that a main thread blocked waiting on the service can exit.
				doStop();
				Thread mainThread = config.getMainThread();
				// Interrupt the main thread if there is one
				if (mainThread != null)
				{
					mainThread.interrupt();
				}
			}
		};
		
	public Runnable getShutdownHandler() { return shutdownHandler; }

	public void shutdown() 
	{
		logger.logTrace("Method shutdown called.");

		// The flag is set before stopping, so `doStop` also unregisters the JMX beans.
		terminate = true;
		
		runInNormalThread(shutdownHandler, "Shutdown Thread");
		
		logger.logTrace("Method shutdown finished.");
	}

	/**
	 * This method is for calling the given handler in an own non-deamon thread.
	 * Used for calling shutdown or stop in Ctrl-C case, so that the handlers
	 * can call Thread.join().
	 * @param handler
	 * @param threadName
	 */
	private void runInNormalThread(Runnable handler, String threadName) 
	{
		// From a daemon caller, the handler runs in a new non-daemon thread and the caller waits
		// for it; from any other thread it runs inline.
		if (Thread.currentThread().isDaemon())
		{
			// Stop/Shutdown is called via Ctrl-C
			// We must use a non-daemon thread for join() in other threads.
			Thread thread = new Thread(handler, threadName);
			thread.setDaemon(false);
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				logger.logDebug("Thread "+threadName+" interrupted.");
			}
		}
		else
			handler.run();
	}
	
	
	void abort(String error)
	{
		logger.logTrace("Method stop called due to error "+error+".");
		// The error is recorded before stopping so that `getStatus` reports it until the next
		// `start` clears it.
		abortError = error;
		stop();
	}
	
	// This method is immediately shutting down the DirectRPC Service by
	// 1. Killing all threads.
	// 2. making sure all resources (sockets) are freed
	public void stop() 
	{
		// The whole stop is skipped when the logger has no log writer.
		if ( logger.getLogwriter() != null ) 
		{
			logger.logTrace("Method stop called.");
			
			if (Thread.currentThread().isDaemon())
				runInNormalThread(stopHandler, "Stop Thread");
			else
				doStop();
			
			logger.logTrace("Method stop finished.");
		}
	}

	private Runnable stopHandler = new Runnable()
	{
		public void run() 
		{
			doStop();
		}
	};
	
	
	void doStop() 
	{
		try {
			// JMX beans are unregistered on terminate even if the service is not running.
			if (terminate)
				disableJmx();
			
			// This `return` sits inside the `try`, so a stop while already stopped also skips the
			// final log line and `state.init`.
			if (!state.isRunning()) return;
			logger.logInfo("Stopping "+config.getNameVersion());
			
			stopCollector();
			
			// Running is cleared after the collector stops (which checks it) and before the
			// listeners are closed.
			state.setRunning(false);
			
			stopSocketListeners();
	
			// The log queue is drained before the managers stop, and statistics are logged before
			// `logger.shutdown()`, so these messages are written out.
			logger.getLogwriter().drainQueue();
			processorFactory.stopTimeoutMananager(state);
			state.cleanup();
			
			processorFactory.stopQueueManager(state);
			if (logger.infoEnabled()) 
			{
				ParticipantFactory pf = state.getParticipantFactory();
				if (pf != null) pf.logParticipants();
				config.logConfiguration(logger);
			}

			// log statistics at stop
			state.getStatistics().logStatistics(logger);			
	
			logger.shutdown();
		} catch (RuntimeException e) {
			logger.printStackTraceFatal(e);
		}
		logger.logFatal(config.getNameVersion()+" stopped.");
		// The state is initialised again, which lets a later `start` begin with fresh state.
		state.init(this); // to allow restart
	}

	private void stopSocketListeners() {
		for (SocketListener socketListener : socketListeners)
		{
			// Shutdown TCP listener
			Util.shutdown(logger, socketListener.getThread(), socketListener);
		}
		// Clearing the set lets the next `start` begin with no listeners.
		socketListeners.clear();
	}

	public void changeLoggingQueueCapacity(int capacity)
	throws IllegalStateException, IllegalArgumentException
	{
       if (state.isRunning()) 
        	throw new IllegalStateException("Cannot change logging queue capacity while Direct RPC is running");
       // Values below 1 are rejected; for example, a capacity of 0 throws
       // `IllegalArgumentException`.
       if (capacity < 1) 
    	   throw new IllegalArgumentException("Logging queue capacity must be positive ("+capacity+")");

       logger.changeQueueCapacity(capacity);
       // Update configuration
       config.setLoggingQueueCapacity(capacity);
    }

	public int getLoggingQueueCapacity() { 
		return config.getLoggingQueueCapacity(); 
	}

	@Override
	public String getLoggingLevel() { 
		return config.getLogLevel().name();
	}

	@Override
	public String[] getLoggingLevels() { 
		// The names are returned in the enum's declaration order.
		LoggingLevel[] l = LoggingLevel.class.getEnumConstants();
		String[] s = new String[l.length];
		for (int i=0; i<l.length; i++) s[i] = l[i].name();
		return s;
	}

	// Default to first element
	
	/**
	 * Return TCP port number
	 * @param index
	 * @return the TCP port number
	 */
	public int getTCPPortNumber(int index) { 
		return config.getTCPPortNumber(1); 
	}

	public int getTCPPortNumber() { 
		// Returns 0 when no TCP port is configured, instead of reading index 1.
		if (config.getTCPPortNumbers() == 0) {
			return 0;
		}
		return getTCPPortNumber(1); 
	}

	/**
	 * Return SSL port number
	 * @param index
	 * @return the SSL port number
	 */
	public int getSSLPortNumber(int index) { 
		return config.getSSLPortNumber(1); 
	}

	public int getSSLPortNumber() { 
		if (config.getSSLPortNumbers() == 0) {
			return 0;
		}
		return getSSLPortNumber(1); 
	}

	public State getState() { return state; }

	public void changeLoggingLevel(String level) throws IllegalArgumentException 
	{
		LoggingLevel l;
		try
		{
			// Lookup is case-insensitive because the input is upper-cased with the English locale,
			// which avoids locale-specific case rules.
			l = Enum.valueOf(LoggingLevel.class, level.toUpperCase(Locale.ENGLISH));
		}
		catch (IllegalArgumentException e)
		{
			throw new IllegalArgumentException("Illegal value \"" +level+ "\" for Logging Level");
		}
		logger.setLevel(l);
		// Update configuration
		config.setLogLevel(l);
	}

	/**
	 * Change TCP port number at given index
	 * @param index index of TCP port (from 1)
	 * @param portNumber
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	public void changeTCPPortNumber(int index, int portNumber) throws IllegalStateException, IllegalArgumentException
	{
		// The port is only stored here, and the listeners pick it up at the next `start`.
		if (state.isRunning()) throw new IllegalStateException("Cannot change port while Direct RPC is running");
		
		// Set new values so that these can be used at start
		// (changing config.getTCPPortNumbers() can be done with this call only)
		config.setTCPPortNumber(index, portNumber);
	}

	public void changeTCPPortNumber(int portNumber) 
	{
		changeTCPPortNumber(1, portNumber);
	}

	/**
	 * Change SSL port number at given index
	 * @param index index of SSL port (from 1)
	 * @param portNumber
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 */
	public void changeSSLPortNumber(int index, int portNumber) throws IllegalStateException, IllegalArgumentException
	{
		if (state.isRunning()) throw new IllegalStateException("Cannot change port while Direct RPC is running");
		
		// Set new values so that these can be used at start
		// (changing config.getSSLPortNumbers() can be done with this call only)
		config.setSSLPortNumber(index, portNumber);
	}

	public void changeSSLPortNumber(int portNumber) {
		changeSSLPortNumber(1, portNumber);
	}

	public String getStatus() {
		// The abort message takes precedence, so after `abort` the status reads "Stopped due to
		// error: …" until `start` clears it.
		if (abortError != null) return "Stopped due to error: "+abortError;
		return (state.isRunning() ? "Running since "+new Date(startTime) : "Stopped");
	}

	public void changeAutoStart(boolean autostart)
	{
		config.setAutoStart(autostart);
	}

	public void changeFipsMode(boolean fipsmode)
	{
		config.setFipsMode(fipsmode);
	}

	public boolean getAutoStart() {
		return config.isAutoStart();	
	}

	public boolean getFipsMode() {
		return config.isFipsMode();	
	}

	public boolean isJmxEnabled() {
		return config.isJmxEnabled();	
	}

	public void setJmxEnabled(boolean jmxEnabled) {
		config.setJmxEnabled(jmxEnabled);
	}

	public boolean isApplicationMonitoringEnabledExternal()
	{
		return config.isAppmondcEnabledExternal();
	}

	public void setAppMonEnabledExternal(boolean appMonEnabled)
	{
		// When external monitoring is switched off with file creation on and a collector present,
		// a close-files message is broadcast naming this host and TCP port 1.
		if (!appMonEnabled && config.isAppmondcCreateFile() && collector != null) {
			BrokerSender.sendData("APPMONCLOSEFILES=YES,EXXBRKCOLLECTORS="+
				config.getHostName()+':'+getTCPPortNumber(1));
		}
		config.setAppmondcEnabledExternal(appMonEnabled);
	}

	public void setUseInternalAppmonDC(boolean useInternal) {
		config.setUseInternalAppmonDC(useInternal);
		// Enabling starts the collector at once if the service is running; disabling only changes
		// the configuration, and the collector runs until `stop`.
		if (useInternal) {
			startCollector();
		}
	}

	public boolean useInternalAppmonDC() {
		return config.useInternalAppmonDC();
	}

	public String getAppMonCollectorIDExternal()
	{
		return config.getAppmondcCollectorIDExternal();
	}
	
	public String getAppMonCollectorIDInternal()
	{
		return config.getAppmondcCollectorIDInternal();
	}
	
	public void setAppMonCollectorIDExternal(String id)
	{
		// A `null` id is stored as an empty string; any other id is trimmed.
		if (id == null) config.setAppmondcCollectorIDExternal("");
		else config.setAppmondcCollectorIDExternal(id.trim());
	}

	public void changeIbmMainframeDefaultCharset(String name) throws IllegalArgumentException
	{
		try {
			// A charset error from the state is turned into `IllegalArgumentException` carrying
			// the same message.
			state.setIbmMainframeDefaultCharset(name.trim()); 
		} catch (EncodeDecodeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public void changeSiemensMainframeDefaultCharset(String name) throws IllegalArgumentException
	{
		try {
			state.setSiemensMainframeDefaultCharset(name.trim());
		} catch (EncodeDecodeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}
	
	public void changeWindowsUnixDefaultCharset(String name) throws IllegalArgumentException
	{
		try {
			state.setWindowsUnixDefaultCharset(name.trim());
		} catch (EncodeDecodeException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	public String getIbmMainframeDefaultCharset()
	{
		return config.getIbmMainframeDefaultCharset();
	}

	public String getSiemensMainframeDefaultCharset()
	{
		return config.getSiemensMainframeDefaultCharset();
	}

	public String getWindowsUnixDefaultCharset()
	{
		return config.getWindowsUnixDefaultCharset();
	}

	public String getKeyStoreName() {
		return config.getKeyStoreName();
	}

	public void changeKeyStoreName(String keyStoreName) throws IllegalArgumentException {
		// Key store and trust store names can only be changed while stopped; the check throws
		// `IllegalStateException`.
		if (state.isRunning()) 
			throw new IllegalStateException("Cannot change key store alias while Direct RPC is running");
		config.setKeyStoreName(keyStoreName);
	}

	public String getTrustStoreName() {
		return config.getTrustStoreName();
	}

	public void changeTrustStoreName(String trustStoreName) throws IllegalArgumentException 
	{
		if (state.isRunning()) 
			throw new IllegalStateException("Cannot change trust store alias while Direct RPC is running");
		config.setTrustStoreName(trustStoreName);
	}


	public boolean getSSLClientAuthentication()
	{
		return config.isNeedClientAuth();
	}

	public void setSSLClientAuthentication(boolean clientAuth)
	{
		this.config.setNeedClientAuth(clientAuth);
	}

	public String getTLSProtocols() {
		return config.getTLSProtocols();
	}

	public void setTLSProtocols(String protocols)
	{
		if (state.isRunning()) 
			throw new IllegalStateException("Cannot change TLS protocols while Direct RPC is running");
		this.config.setTLSProtocols(protocols);
	}

	public String getCipherSuites() {
		return config.getCipherSuites();
	}

	public void setCipherSuites(String cipherSuites)
	{
		if (state.isRunning()) 
			throw new IllegalStateException("Cannot change cipher suites while Direct RPC is running");
		this.config.setCipherSuites(cipherSuites);
	}

	public String[] getServices() {
		Set<String> s = state.getServiceFactory().getServicesByName();
		// The array is sized to the set, so `toArray` fills it in place.
		String[] a = new String[s.size()];
		return s.toArray(a);
	} 

	public SortedSet<Server> getServers() {
		return state.getServiceFactory().getRunningServers();
	}

	public void shutdownServer(String puid, int option) throws IllegalStateException 
	{
        if (!state.isRunning()) 
        	throw new IllegalStateException("Cannot shutdown server if Direct RPC is not running");

        UserSession u;
        // An unknown puid is only logged, whereas `shutdownService` throws for an unknown name.
        if ((u=state.getUsersessionFactory().getSessionViaPuid(puid)) == null)
			logger.logError("shutdownServerHashcode: no user found for puid "+puid);
		else	
			u.shutdownServers(option);
	}

	public void shutdownServerHashcode(String hashcode, int option) throws IllegalStateException 
	{
        if (!state.isRunning()) 
        	throw new IllegalStateException("Cannot shutdown server if Direct RPC is not running");

        UserSession u;
        if ((u=state.getUsersessionFactory().getSessionViaHashcode(hashcode)) == null)
			logger.logError("shutdownServerHashcode: no user found for hashcode "+hashcode);
		else	
			u.shutdownServers(option);
	}

	public void shutdownService(String name, int option) throws IllegalStateException,	IllegalArgumentException 
	{
        if (!state.isRunning()) 
        	throw new IllegalStateException("Cannot shutdown servers if Direct RPC is not running");

		Service s = state.getServiceFactory().getService(name);
		// An unknown service name throws `IllegalArgumentException`, and nothing is shut down.
		if (s == null) 
        	throw new IllegalArgumentException("Service "+name+" not found");
		
		s.shutdown(option);
	}	

	protected LoggerImplementation getLogger()
	{
		return logger;
	}

	public ProcessorFactory getProcessorFactory() {
		return processorFactory;
	}

	public void closeLogger() { 
		LogWriter lg = logger.getLogwriter();
		// The writer is closed only if the logger has one.
		if (lg != null) lg.close(); 
	}

	public String getLogFileName()
	{
		return logger.getLogFileName();
	}

	public String getAppmondcMaxLines() {return config.getAppmondcMaxLines();}
	public boolean isAppmondcFilesPerDay() {return config.isAppmondcFilesPerDay();}
	public boolean isAppmondcUseZeroasNullValue() {return config.isAppmondcUseZeroasNullValue();}
	public String getAppmondcService() {return config.getAppmondcService();}
	public String getAppmondcSeparator() {return config.getAppmondcSeparator();}
	
}
