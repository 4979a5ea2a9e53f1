package com.zallador.entirex.directrpc;

/**
 * Management interface; port and capacity changes apply only while stopped, and take effect at the
 * next start.
 */
public interface DirectRPCMBean {
	/**
	 * Start the DirectRPC/AdminRPC Service
	 * @throws DirectRPCStartupException
	 */
	public void start()
	throws DirectRPCStartupException;
	
	/**
	 * Stop the DirectRPC. 
	 */
	public void stop();
	
	/**
	 * Finally shutdown the DirectRPC 
	 */
	public void shutdown();
	
	/**
	 * @return the Logging Queue Capacity
	 */
	public int getLoggingQueueCapacity();
	
	/**
	 * @return the current Logging Level
	 */
	public String getLoggingLevel();

	/**
	 * @return the possible Logging Levels (enumeration)
	 */
	public String[] getLoggingLevels();

	/**
	 * @return Name of Log file
	 */
	public String getLogFileName();

	/**
	 * @return the TCP port number of the first TCP port 
	 */
	public int getTCPPortNumber();
	
	/**
	 * @return SSL port number of the first SSL port 
	 */
	public int getSSLPortNumber();

	/**
	 * @return the running or stopped status
	 */
	public String getStatus();

	/**
	 * Return AutoStart flag
	 * @return boolean
	 */
	public boolean getAutoStart();
	
	/**
	 * Return FIPS Mode flag
	 * @return boolean
	 */
	public boolean getFipsMode();

	/**
	 * @return the default charset for a Unicode platform
	 */
	public String getWindowsUnixDefaultCharset();

	/**
	 * @return the default charset for an IBM Mainframe platform
	 */
	public String getIbmMainframeDefaultCharset();
	
	/**
	 * @return the default charset for a Siemens Mainframe platform
	 */
	public String getSiemensMainframeDefaultCharset();
	
	/**
	 * @return the names of the services
	 */
	public String[] getServices();
	
	/**
	 * Change Logging Level
	 * @param level new log level
	 */
	public void changeLoggingLevel(String level);
	
	/**
	 * Change TCP Port Number. Direct RPC needs to be hard stopped before the port number may
	 * be change. The new port number may be used at a Start-Stop cycle.
	 * @param portNumber
	 */
	public void changeTCPPortNumber(int portNumber);

	/**
	 * Change SSL Port Number. Direct RPC needs to be hard stopped before the port number may
	 * be change. The new port number may be used at a Start-Stop cycle.
	 * @param portNumber
	 */
	public void changeSSLPortNumber(int portNumber);

	/**
	 * Change Logging Queue Capacity. Direct RPC needs to be hard stopped before the capaciy may
	 * be change. The new capacity may be used at a Start-Stop cycle.
	 * @param capacity
	 */
	public void changeLoggingQueueCapacity(int capacity);

	/**
	 * Change the Autostart flag
	 * @param autostart
	 */
	public void changeAutoStart(boolean autostart);

	/**
	 * Change the FIPS Mode flag
	 * @param fipsmode
	 */
	public void changeFipsMode(boolean fipsmode);
	
	/**
	 * Change the default charset for a Unicode target platform
	 * @param name name of charset
	 */
	public void changeWindowsUnixDefaultCharset(String name);

	/**
	 * Change the default charset for an IBM Mainframe target platform
	 * @param name name of charset
	 */
	public void changeIbmMainframeDefaultCharset(String name);

	/**
	 * Change the default charset for a Siemens Mainframe target platform
	 * @param name name of charset
	 */
	public void changeSiemensMainframeDefaultCharset(String name);

} // end of DirectRPCMBean
