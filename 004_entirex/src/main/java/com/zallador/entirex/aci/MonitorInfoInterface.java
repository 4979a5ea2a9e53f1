package com.zallador.entirex.aci;

/**
 * Interface to implement the implicit administration of
 * broker and server (Informants API).
 * 
 */
public interface MonitorInfoInterface {

	
	
	/**
	 * Returns port number of ARGUS server.<p>
	 * The Port entry is of format host:port/service:protocol.
	 * (The service and protocol property value in the entry
	 * is hard-coded as 'Argus:TCP'.)
	 *
	 * @return port specification of ARGUS server, <code>null</code> if no
	 *          ARGUS is available 
	 */	
	String getArgusPort();
		


	/**
	 * Returns timeout value for ARGUS server
	 *
	 * @return the specified timeout value, <code>null</code> if no
	 *          ARGUS is available 
	 */
	String getArgusTimeout();

	
	
	/**
	 * Returns status for the broker: is the broker running on a different host
	 * than the ARGUS registration host.
	 *
	 * @return <code>true</code> if broker runs on other host than ARGUS.
	 */
	boolean remoteMonitoring();
	
	
	
	/**
	 * Returns monitor information about the status of the broker ID 
	 * given to the constructor.
	 *
	 * @return server information
	 */
	String[][] getServerInfo(); 
	
		
	
	/**
	 * Returns extended server information.
	 *
	 * @return server information
	 */
	String[][] getServerEnhancedInfo();
	
		
	
	/**
	 * Returns an array of table names for which 
	 * monitor information is available.
	 *
	 * @return list of table names
	 */
	String[] getTableNames();
	
	
	
	/**
	 * Returns all monitor information for a table.
	 *
	 * @param type specifies the type of information to return
	 * @return information  2-dimensional array containing
	 *                      <br>index 1: row <br>index 2: column
	 */
	String[][] getTable(int type);



	/**
	 * Stops a broker service
	 * 
	 * @return return code from broker:
	 *           0 = server stopped
	 *           4 = server stopped. An additional error message was generated
	 *           BROKER_ERROR = broker returned an error code
	 */
	int stopServer();

	
	/**
	 * Enables or disables Trace Level for Server.
	 * 
	 * @param trace sets trace level as defined in class CCITrace
	 * @return return code from broker (0 = trace toggled)
	 */
	int setTrace(int trace);


}
