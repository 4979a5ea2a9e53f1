package com.zallador.entirex.aci;

import com.zallador.entirex.appmon.AppMon;

import java.nio.charset.Charset;

/**
 * Abstract base for the Broker communication implementations.
 */  
public abstract class BrokerImpl {
	/**
	 * String.getBytes() uses the JVM default charset, so these option bytes follow the platform
	 * encoding rather than the Broker code page.
	 */
	static final byte[] OPT_ANY             = "ANY".getBytes();
	static final byte[] OPT_MSG             = "MSG".getBytes();
	static final byte[] OPT_HOLD            = "HOLD".getBytes();
	static final byte[] OPT_IMMED           = "IMMED".getBytes();
	static final byte[] OPT_QUIESCE         = "QUIESCE".getBytes();
	static final byte[] OPT_CANCEL          = "CANCEL".getBytes();
	static final byte[] OPT_LAST            = "LAST".getBytes();
	static final byte[] OPT_NEXT            = "NEXT".getBytes();
	static final byte[] OPT_PREVIEW         = "PREVIEW".getBytes();
	static final byte[] OPT_COMMIT          = "COMMIT".getBytes();
	static final byte[] OPT_BACKOUT         = "BACKOUT".getBytes();
	static final byte[] OPT_ATTACH          = "ATTACH".getBytes();
	static final byte[] OPT_SYNC            = "SYNC".getBytes();
	static final byte[] OPT_QUERY           = "QUERY".getBytes();
	static final byte[] OPT_DELETE          = "DELETE".getBytes();
	static final byte[] OPT_COMMITBOTH      = "COMMITBOTH".getBytes();
	static final byte[] OPT_EOC             = "EOC".getBytes();
	static final byte[] OPT_EOCCANCEL       = "EOCCANCEL".getBytes();
	static final byte[] OPT_SETUSTATUS      = "SETUSTATUS".getBytes();
	static final byte[] OPT_DURABLE         = "DURABLE".getBytes();
	static final byte[] OPT_TERMINATE       = "TERMINATE".getBytes();
	/**
	 * The byte form is "CHKSVC", not the constant's name, so matching an option by its name text
	 * will not find it.
	 */
	static final byte[] OPT_CHECKSERVICE    = "CHKSVC".getBytes();
	/**
	 * The byte form is "ACK", so the same caution about the name applies here.
	 */
	static final byte[] OPT_ACKNOWLEDGE     = "ACK".getBytes();

	/**
	 * An all-zero UniqueID string serves as the "no ID" value tested by isNullUniqueID.
	 */
	static final String NULL_UNIQUE_ID = "0000000000000000000000000000";

	/**
	 * Determines whether the test UniqueID is null.
	 * 
	 * @param testUniqueId 
	 *   The test UniqueID.
	 * 
   * @return
   *          true if the UniqueID is null; otherwise, false.
	 */
	public static final boolean isNullUniqueID(String testUniqueId) {
	    // Exact string equality with the all-zero constant. A null argument throws
	    // NullPointerException, and a zero string of any other length counts as not null.
	    return testUniqueId.equals(NULL_UNIQUE_ID);
	}

	/**
	 * Return the date and time of the last commit.
	 * 
   * @return
   *          commit timestamp
	 */
	public abstract String getCommitTimestamp();

	/**
	 * Set the RPC library name.
	 * 
	 * @param libname
	 *   The name of the RPC library.
	 */
	public abstract void setRpcLibrary(String libname);
	
	/**
	 * Sets the RPC program name.
	 * 
	 * @param programname 
	 *           The name of the RPC program. 
	 */
	public abstract void setRpcProgram(String programname);
		

	/**
	 * Reset the ACI control block. 
	 */
	public abstract void reset();

	/**
	 * Register a Broker message for sending.
	 * 
	 * @param s 
	 *   The <strong>SendData</strong> BrokerMessage.
	 */
	public abstract void setSendData(BrokerMessage s);

	/**
	 * Set the <strong>UserData</strong> field for SendData.
	 * 
	 * @param uServData 
	 *   The additional byte array.
	 */
	public abstract void setUserData(byte[] uServData);

	/**
	 * Set the user status.
	 * 
	 * @param uStat 
	 *   The user status.
	 */
	public abstract void setUserStatus(String uStat);

	/**
	 * Returns the Unit of Work status.
	 *
   * @return
   *   The current status of the Unit of Work (UOW).
	 */
	public abstract String getUOWStatus();

	/**
	 * Return the UserStatus.
	 * 
   *  @return
   *          User status.
	 */
	public abstract String getUserStatus();

	/**
	 * Set the wait option.
	 * 
	 * @param waitoption 
	 *   The wait option.
	 */
	public abstract void setWait(String waitoption);

	/**
	 * Sets the receive length.
	 * 
	 * @param reclength 
	 *   The size of the receive message buffer.
	 */
	public abstract void setReceiveLength(int reclength);

	/**
	 * Sets the "AdjustReclen" flag.
	 * 
	 * @param updatereclen
	 *   The value <b>true</b> for the "AdjustReclen" option, otherwise
	 *   <b>false</b>.
	 */
	public abstract void setAdjustReclen(boolean updatereclen);

	/**
	 * Return the received message buffer.
	 * 
	 * @return
	 *   Broker message.
	 */
	public abstract BrokerMessage getReceivedMessage();

	/**
	 * Returns the received data length.
	 * 
	 * @return
	 *   The received data length.
	 */
	public abstract int getReceiveLength();

	/**
	 * Returns the user data.
	 * 
	 * @return
	 *   The user data.
	 */
	public abstract byte[] getUserData();

	/**
	 * Return the API version of the native Broker layer in integer format.
	 * 
	 * @return 
	 * 	The API version.
	 * @throws BrokerException
	 *          in case of an error.
	 */
	public abstract int getApiVersion() throws BrokerException;

	/**
	 * Sets the service.
	 * 
	 * @param service
	 *			The service.
	 */
	public abstract void setService(BrokerService service);

	/**
	 * Registers the specified service with the Broker.
	 * 
	 * @param reply
	 *           A reply message for synchronizing a server
	 *           at the Broker.
	 * @param immediateAllowed
	 *           The RPC server flag.
	 */
	public abstract void register(byte[] reply, BrokerService.RPCServerFlag immediateAllowed) throws BrokerException;

	/**
	 * De-registers the specified service from the Broker.
	 * 
	 * @param reply
	 *           Reply message for synchronizing a server at the
	 *           the Broker.
	 */
	public abstract void deregister(byte[] reply) throws BrokerException;

	/**
	 * Sets the current instance of {@link com.zallador.entirex.appmon.AppMon}.
	 * 
	 * @param appMon
	 *          The <code>AppMon</code> instance.
	 */
	public abstract void setAppMon(AppMon appMon);

	/**
	 * Sends a message to the Broker.
	 * 
	 * @param convid 
	 *          The conversation ID.
	 * @param oneShot
	 *          The one-shot flag.
	 * @param option
	 *          The send option.
	 */
	public abstract void send(String convid, boolean oneShot, byte[] option) throws BrokerException;

	/**
	 * Receives a message from the Broker.
	 * 
	 * @param request
	 *          The receive option.
	 * @param qualifier
	 *          Additional request bytes.
	 */
	public abstract void receive(String request, byte[] qualifier) throws BrokerException;

	/**
	 * Returns the conversation ID.
	 * 
	 * @return
	 *   The conversation ID.
	 */
	public abstract String getConvID();

	/**
	 * Return the Broker Client ID.
	 * 
	 * @return
	 *   The Broker Client ID
	 */
	public abstract String getClientUID();

	/**
	 * Returns the server class of the current send or receive buffer.
	 * 
	 * @return the server class of the current send or receive buffer
	 */
	public abstract String getServerClass();

	/**
	 * Returns the server name of the current send or receive buffer.
	 * 
	 * @return the server name of the current send or receive buffer
	 */
	public abstract String getServerName();

	/**
	 * Returns the service name of the current send or receive buffer.
	 * 
	 * @return the service name of the current send or receive buffer
	 */
	public abstract String getServiceName();

	/**
	 * Returns the conversation status of the current send or receive
	 * buffer. 
	 * 
	 * @return
	 *   The conversation status.
	 */
	public abstract String getConvStat();

	/**
	 * Return the Broker UOW ID for the current send or receive buffer.
	 * 
	 * @return
	 *   The Broker UOW ID of the current buffer.
	 */
	public abstract String getUOWID();

	/**
	 * Return the ADCOUNT value for the current receive buffer. 
	 * 
	 * @return
	 *   The ADCOUNT value of the current receive buffer.
	 */
	public abstract int getAdcount();

	/**
	 * Sends back an error to the client.
	 * 
	 * @throws BrokerException
	 *         in case of an error.
	 */
	public abstract void replyError() throws BrokerException;

	/**
	 * Ends the conversation.
	 * 
	 * @param option
	 *            The end-of-conversation option.
	 * @param qualifer
	 *           Additional request bytes.
	 */
	public abstract void endConversation(String option, byte[] qualifer) throws BrokerException;

	/**
	 * Returns the ACI THRESHOLD Compression Level.
	 * 
	 * @return
	 *   The Compression Level value.
	 */
	public abstract int getCompressionLevel();

	/**
	 * Set the ACI THRESHOLD Compression Level.
	 * 
	 * @param compressionLevel 
	 *   Compression Level value.
	 */
	public abstract void setCompressionLevel(int compressionLevel);

	/**
	 * Set the Broker Code Page.
	 * 
	 * @param codePage 
	 *           The Broker code page.
	 */
	public abstract void setCodePage(java.nio.charset.Charset codePage);

	/**
	 * Undo the UOW request.
	 * 
	 * @param option
	 *          The undo option.
	 * @param qualifer
	 *          Additional request bytes.
	 */
	public abstract void undo(String option, byte[] qualifer) throws BrokerException;

	/**
	 * Sets the UOW Store Type.
	 * 
	 * @param type
	 *          The store type.
	 */
	public abstract void setStore(String type);

	/**
	 * Set time to wait for a UOW reply before a UOW timeout occurs.
	 * 
	 * @param uow_time 
	 *           The UOWTime value.
	 */
	public abstract void setUOWTime(String uow_time);

	/**
	 * Sets the UOW status persistence flag.
	 * 
	 * @param uow_stat_p 
	 *           The UOW status persistence value.
	 */
	public abstract void setUOWStatP(int uow_stat_p);

	/**
	 * Defines whether the UOW status information is deleted
	 * after the UOW completes.
	 * 
	 * @param uowstatuslifetime 
	 *            The UOW status lifetime.
	 */
	public abstract void setUOWStatusLifetime(String uowstatuslifetime);

	/**
	 * Set the UOW ID from an existing UOW.
	 * 
	 * @param uow_id 
	 *           The UOW ID of an existing UOW.
	 */
	public abstract void setUOWID(String uow_id);

	/**
	 * Return the BROKER STORE type.
	 * 
	 * @return
	 *   The store type.
	 */
	public abstract String getStore();

	/**
	 * Sends a commit or backout to the Broker.
	 * 
	 * @param request
	 *          The syncpoint option.
	 * @param qualifer 
	 *          Additional request bytes.
	 */
	public abstract void syncpoint(String request, byte[] qualifer) throws BrokerException;

	/**
	 * Returns the Broker connection string.
	 * 
	 * @return
	 *   The Broker connection string.
	 */
	public abstract String getConnInfo();

	/**
	 * Sets the security.
	 * 
	 * @param security 
	 *           The security object.
	 * @param domain_id 
	 *           The Domain ID.
	 * @param logon
	 *           The logon flag.
	 * @param logoff
	 *           The logoff flag.
	 */
	public abstract void setSecurity(BrokerSecurity security, int domain_id, boolean logon,
			boolean logoff) throws BrokerException;

	/**
	 * Returns the kernel version of the connected Broker. 
	 * 
	 * @return
	 *   The version of the Broker kernel.
	 * @throws BrokerException
	 *           in case of an error.
	 */
	public abstract String kernelvers() throws BrokerException;

	/**
	 * Returns the Broker version.
	 * 
	 * @return
	 *   Broker version information.
	 * @throws BrokerException
	 *           in case of an error.
	 */
	public abstract String brokerversion() throws BrokerException;

	/**
	 * Performs a logon process with user name and password.
	 * 
	 * @param user_name 
	 *           Broker user name.
	 * @param password
	 *           The password.
	 */
	public abstract void logon(String user_name, String password) throws BrokerException;

	/**
	 * Returns the security token.
	 * 
	 * @return
	 *   The security token.
	 */
	public abstract byte[] getSecurityToken();

	/**
	 * Performs a logon process by retrieving the security token
	 * from the specified environment variable.
	 * 
	 * @param name
	 *    Name of the environment variable from which the security
	 *    token is retrieved.
	 */
	public abstract void autoLogon(String name);

	/**
	 * Performs a logoff process.
	 * @throws BrokerException
	 *          in case of an error.
	 */
	public abstract void logoff() throws BrokerException;

	/**
	 * Reconnects an existing connection.
	 * 
	 * @param connection_info 
	 *           The Broker connection string.
	 * @param compression 
	 *           The compression.
	 */
	public abstract void reconnect(String connection_info, String compression);

	/**
	 * Disconnects an existing connection.
	 */
	public abstract void disconnect();

	/**
	 * Returns the <strong>UniqueID</strong>.
	 * 
	 * @return
	 *   The <strong>UniqueID</strong>.
	 */
	public abstract String getUniqueID();

	/**
	 * Returns the ACI layer client ID.
	 */
	public abstract String getApplicationName();

	/**
	 * Set the ACI layer client ID.
	 * 
	 * @param client_id
	 *          Client ID for broker API/ACI layer.
	 * @see #getApplicationName
	 */
	public abstract void setApplicationName(String client_id);

	/**
	 * Returns true if logging is enabled for all commands.
	 * 
	 * @return
	 *   True if logging is enabled; otherwise, false.
	 */
	public abstract boolean isLogCommand();

	/**
	 * Set flag that enables logging on all commands.
	 * 
	 * @param log
	 *   If true, log for all commands.
	 */
	public abstract void setLogCommand(boolean log);

	/**
	 * Enables the roaming function for this broker.
	 */
	public abstract void enableRoaming();


}
