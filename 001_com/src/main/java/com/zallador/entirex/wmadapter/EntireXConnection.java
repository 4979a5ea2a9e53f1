package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Conversation;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.zallador.entirex.dynamicrpc.DynamicRPCService;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.data.IDataCursor;

import java.util.Properties;

import javax.resource.ResourceException;

/**
 * Broker-based connection. A reliable or transactional connection holds one DynamicRPCService and
 * rebuilds it only when the server address changes.
 */
public class EntireXConnection extends EntireXAbstractServiceConnection implements
                                                                       ConnectionUsesBroker
{
	private DynamicRPCService service = null;
	private final Broker broker;
	private final EntireXConnectionFactory connectionFactory;
	private boolean doLogoff;
	private boolean loggedOn;
	private String brokerPassword;
	private String defaultUser;
	private AppMon appMon;
	private final boolean issueLogon;

	public EntireXConnection(String[] dynamicParams,
	                         Broker broker,
	                         DynamicLibrary library,
	                         EntireXConnectionFactory connectionFactory,
	                         boolean reliable,
	                         boolean transactional)
	{
		super(dynamicParams, library, reliable, transactional);
		/* Save the password/user, also used as a default */
		this.broker = broker;
		this.brokerPassword = connectionFactory.getPassword();
		this.defaultUser = broker.getUserID();
		this.connectionFactory =connectionFactory;
		// Explicit logon is needed for reliable calls or when the Broker enforces user security;
		// otherwise the Broker logs on automatically with the stored password.
		issueLogon = (isReliable() || (broker.hasUserSecurity()));
		if (issueLogon) {
			// We will manage logon and logoff ourselves
		} else {
			broker.autoLogon(brokerPassword);
		}
		doLogoff = false;
		loggedOn = false;
	}

	/**
	 * Set defaults taken from the ConnectionFactory, as these are defaults
	 * for dynamic parameters too
	 */
	private void setDefaults(DynamicRPCService service) throws BrokerException
	{
		service.setCharacterEncoding(connectionFactory.getEncoding());
		service.setAdjustReceiveLen(true);
		String waitTime = connectionFactory.getWaitTime();
		if (waitTime == null || waitTime.length() == 0)
		{
			service.setDefaultWaittime("60S");
		}
		else
		{
			// A bare number is taken as seconds, so "30" becomes "30S"; an empty string gets the
			// default above.
			if (Character.isDigit(waitTime.charAt(waitTime.length() - 1)))
			{
				waitTime = waitTime + "S";
			}
			service.setDefaultWaittime(waitTime);
		}
	}

	/**
	 * Set dynamic parameters taken from the properties object of this session:
	 */
	private void setDynamicDefaults(Properties dynamicParameters,
	                                DynamicRPCService service,
	                                DynamicLibrary library,
	                                String progName) throws MetaDataException
	{
		String userId, password;
		boolean logonNecessary = false;

		// First of all: Default Connectionfactory values
		userId = dynamicParameters.getProperty("logon.userid",
		                                       connectionFactory.getUserid());
		password = dynamicParameters.getProperty("logon.password",
		                                         connectionFactory.getPassword());
		// A different user ID needs a reconnect; a null user ID reconnects as the user the Broker
		// had when constructed.
		if (!broker.getUserID().equals(userId))
		{
			// Setting UserID: Reconnect to Broker
			broker.reconnect((userId == null ? defaultUser : userId));
			if (password != null)
			{
				if (!(password.equals(brokerPassword)))
				{
					brokerPassword = password;
				}
			}
			logonNecessary = true;
		}
		else
		{
			// No change:
			if (password == null)
			{
				// No password given. Did we have one?
				if (brokerPassword != null)
				{ // Yes, we had one, but now don't
					// Forget it:
					brokerPassword = null;
					logonNecessary = true;
				}
				// else not given now:
				// No change: logonNecessary = false;
			}
			else
			{
				// Password given
				if (!(password.equals(brokerPassword)))
				{
					brokerPassword = password;
					logonNecessary = true;
				}
			}
		}

		// RPC specific defaults:
		String rpcUser = dynamicParameters.getProperty("rpc.userid",
		                                               connectionFactory.getRpcUserid());
		String rpcLibrary = dynamicParameters.getProperty("rpc.library",
		                                                  connectionFactory.getLibraryName());
		// Natural logon is on when either an RPC user or an RPC library is configured.
		service.setNaturalLogon(rpcUser != null || rpcLibrary != null);
		if (rpcUser != null)
		{
			// RPC user id given: Use these values
			service.setRPCUserId(rpcUser);
			service.setRPCPassword(dynamicParameters.getProperty("rpc.password",
			                                                     connectionFactory.getRpcPassword()));
		}
		else
		{
			// The RPC user falls back to the Broker user only when the service already carries an
			// RPC user; a fresh service stays without one.
			if (service.getRPCUserId() != null)
			{
				// None given: use Broker's user
				service.setRPCUserId(broker.getUserID());
				service.setRPCPassword(brokerPassword);
			}
		}
		if (rpcLibrary != null)
		{
			service.setLibraryName(rpcLibrary);
		}
		else
		{
			// Set to metadata library:
			service.setLibraryName(library.getLibraryName(progName));
		}
		if (logonNecessary)
		{
			// User ID or password changed.
			if (issueLogon)
			{
				logoff();
			}
			else
			{
				// Do autologon
				broker.autoLogon(brokerPassword);
			}
		}
	}

	private void logoff()
	{
		// Skipped unless a call has run since the last logoff. A failed logoff is ignored, and the
		// flags are reset either way.
		if (doLogoff)
		{
			logger.logDebugPlus(5, 205, new String[]{id});
			try
			{
				broker.logoff();
			}
			catch (BrokerException ignore)
			{
			}
			doLogoff = false;
			loggedOn = false;
		}
	}

	private void logon() throws BrokerException
	{
		// Guarded so repeated calls do not log on again; retries clear loggedOn first to force a
		// new logon.
		if (!loggedOn)
		{
			logger.logDebugPlus(5, 202, new String[]{id});
			broker.logon(brokerPassword);
			loggedOn = true;
		}
	}

	/**
	 * Call a service.
	 */
	protected void call(IDataCursor inputDocCursor,
	          IDataCursor outputDocCursor,
	          CallParameters callParameters,
	          DynamicLibrary library,
	          Properties dynamicParameters) throws EntireXException
	{
		try {
			call(inputDocCursor, outputDocCursor, callParameters,
					0, (library != null ? library : this.library), dynamicParameters);
		} catch (DynamicRPCException e) {
			throw new EntireXException(211, e);
		} catch (BrokerException e) {
			throw new EntireXException(e);
		}
	}

	/**
	 * Call a service, retrying once after a logon or connection error.
	 */
	private void call(IDataCursor inputDocCursor,
			IDataCursor outputDocCursor,
			CallParameters callParameters,
			int numTries,
			DynamicLibrary library,
			Properties properties) throws EntireXException,
									      DynamicRPCException,
									      BrokerException
	{
		try
		{
			String progName = callParameters.getProgName();
			logger.logDebugPlus(5, 204, new String[]{progName, id});
			// Dynamic parameters:
			String serverAddress = properties.getProperty("server.address", connectionFactory.getServerAddress());
			// service.toString() is compared with the address, so a changed server.address gets a
			// new service with defaults reapplied.
			if (service != null)
			{
				if (!serverAddress.equals(service.toString()))
				{
					// Address changed: Do new instance:
					service = null;
				}
			}
			if (service == null) {
				service =
					new DynamicRPCService(broker,
						serverAddress,
						library,
						IDataMarshallerImplementation.getInstance());
				service.setClientIdentity("EntireX Adapter");
				setDefaults(service);
				setDynamicDefaults(properties, service, library, progName);
				// Reliable with a transaction uses mode 2 and plain reliable uses mode 1. A
				// non-reliable transactional connection uses a conversation instead.
				if (isReliable())
				{
					if (isTransactional()) {
						service.setReliable(2);
					} else {
						service.setReliable(1);
					}
				}
				else
				{
					if (isTransactional()) {
						// We do a Conversational Call
						service.setConversation(new Conversation(service));
					}
				}
			}
			else
			{
				setDynamicDefaults(properties, service, library, progName);
			}
			if (issueLogon)
			{
				logon();
			}
			// We want to logoff after this call
			doLogoff = true;

			service.setAppMon(appMon);

			if (isTransactional()) {
				getTransaction().setTransactionState(RPCTransaction.TransactionState.TRANSACTION_RUNNING);
			}
			// Do the call
			library.call(service, inputDocCursor, outputDocCursor, callParameters);


		}
		catch (BrokerException ex)
		{
			// numTries records which retry has run: 1 after a relogon, 2 after a connection retry.
			// Each kind runs at most once, though a relogon can still be followed by one
			// connection retry.
			if (EntireXException.isLogonRequiredError(ex) && numTries != 1)
			{
				// Write error to Message log
				logger.logInfo(206, EntireXException.createExceptionText(ex));
				try
				{
					loggedOn = false;
					logon();
				}
				catch (BrokerException ex1)
				{
					throw new EntireXException(ex1);
				}
				call(inputDocCursor, outputDocCursor, callParameters, 1, library, properties);
			}
			else
			{
				// Reliable calls are never repeated after a connection error, because the message
				// may already have been delivered.
				if (EntireXException.isConnectionError(ex) && numTries != 2 &&
				     !isReliable())
				{
					// No retry for a reliable RPC call
					// Write error to Message log
					logger.logInfo(206, EntireXException.createExceptionText(ex));
					call(inputDocCursor, outputDocCursor, callParameters, 2, library, properties);
				}
				else {
					// Rethrow broker exception
					throw (ex);
				}
			}
		}
	}

	/**
	 * Ping the Broker
	 */
	public String pingBroker() throws BrokerException
	{
		try {
			return pingBroker(broker, 0);
		} catch (ConnectionGuardException e) {
		    return null;
		}
	}

	/**
	 * Static function issuing pingBroker with automatic reconnect.
	 */
	/* package */
	static String pingBroker(Broker broker, int numTries) throws BrokerException
	{
		try
		{
			// The kernel version doubles as the ping reply; one retry follows a connection error.
			return broker.kernelversion();
		}
		catch (BrokerException ex)
		{
			if (EntireXException.isConnectionError(ex) && numTries != 2)
			{
				return pingBroker(broker, 2);
			}
			else
			{
				// Propagate Exception
				throw (ex);
			}
		}
	}


	/**
	 * Ping the server
	 */
	String pingServer() throws BrokerException, MetaDataException
	{
		try {
			// An empty string is returned because there is no ping for a reliable instance.
			if (isReliable()) {
				// There is no ping available for a reliable instance
				return "";
			} else {
				// A throwaway service with a short 5 second wait, so a ping does not block for the
				// 60 second call default.
				DynamicRPCService service = new DynamicRPCService(
						broker,
						connectionFactory.getServerAddress());
						service.setClientIdentity("EntireX Adapter");
						service.setDefaultWaittime("5s");
						service.setCharacterEncoding(connectionFactory.getEncoding());
						if (issueLogon)
						{
							logon();
						}
						// We want to logoff after this call
						doLogoff = true;
						return pingServer(service, 0);
			}
		} catch (ConnectionGuardException e) {
		    return null;
		}
	}

	/**
	 * Issue a server ping. In case of a logon or connection error, retry once
	 */
	private String pingServer(DynamicRPCService service, int numTries) throws BrokerException
	{
		try
		{
			return service.ping();
		}
		catch (BrokerException ex)
		{
			if (EntireXException.isLogonRequiredError(ex) && numTries != 1)
			{
				loggedOn = false;
				logon();
				return pingServer(service, 1);
			}
			else
			{
				if (EntireXException.isConnectionError(ex) && numTries != 2)
				{
					/* Connection error: retry */
					return pingServer(service, 2);
				}
				else // Propagate BrokerException
				throw (ex);
			}
		}
	}

	/**
	 * Uses the live service's encoding when one exists and the connection is not reliable, falling
	 * back to the factory setting and then to the ByteConstants encoding.
	 */
	protected String getEncoding()
	{
		String encoding;
		if (isReliable()) {
			encoding = connectionFactory.getEncoding();
		} else {
			if (service != null) {
				encoding = service.getEncodingConstants().getCharacterEncoding();
			}
			else
			{
				encoding = connectionFactory.getEncoding();
			}
		}
		return  (encoding == null || encoding.length() == 0)
							? ByteConstants.getInstance().getCharacterEncoding()
							: encoding;
	}


	/**
	 * Log off and disconnect from the Broker
	 */
	public void destroyConnection() throws ResourceException
	{
		try {
			logger.logDebugPlus(5,
					203,
					new String[]{id, connectionFactory.getNodeName()});

			// Logoff must come before disconnect while the session is still open.
			logoff();
			broker.disconnect();
		} catch (ConnectionGuardException e) {
			// ignored
		}
	}

	protected void beginTransaction() {
		// With no service yet, nothing is set up here; the first call configures reliability or a
		// conversation when the service is built.
		if (service != null) {
			if (isReliable()) {
				service.setReliable(2);
			} else {
				service.setConversation(new Conversation(service));
			}
		}
	}

	protected void commitTransaction() throws BrokerException {
		try {
			// With no service no call ran, so the transaction state is just reset.
			if (service == null) {
				getTransaction().setTransactionState(RPCTransaction.TransactionState.NO_TRANSACTION);
			} else {
				if (isReliable()) {
					service.reliableCommit();
				} else {
					service.closeConversationCommit();
				}
			}
		} catch (ConnectionGuardException e) {
			// ignored
		}
	}

	protected void rollbackTransaction() throws BrokerException {
		try {
			if (service == null) {
				getTransaction().setTransactionState(RPCTransaction.TransactionState.NO_TRANSACTION);
			} else {
				if (isReliable()) {
					service.reliableRollback();
				} else {
					service.closeConversation();
				}
			}
		} catch (ConnectionGuardException e) {
			// ignored
		}
	}

	public void setAppMon(AppMon appMon)
	{
		try {
			// Set the AppMon object which should get processed.
			this.appMon = appMon;
		} catch (ConnectionGuardException e) {
			// ignored
		}
	}

	public void setDynamicOutputParams(String[] dynamicParams)
	{
		try {
			super.setDynamicOutputParams(dynamicParams);
		} catch (ConnectionGuardException e) {
			// ignored
		}
	}
}
