/*
 * Runs RPC calls through a direct transport session, building a DynamicDirectRPCService on demand.
 * The constructor binds the transport to the adapter's shared direct-RPC state and takes the
 * factory's node name as the default user. call creates the service if needed and lets setDefaults
 * lay per-call properties over factory settings. It then attaches monitoring and the server's
 * character encoding and hands the call to the library. Transactions map to the service's
 * conversation begin, commit and rollback, which are skipped until a service exists, and
 * destroyConnection logs off before destroying the transport.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.appmon.RPCClientAppMon;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.zallador.entirex.directrpc.InternalTransportSession;
import com.zallador.entirex.directrpc.State;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicDirectRPCService;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicRPCException;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.wm.data.IDataCursor;

import java.util.Properties;

import javax.resource.ResourceException;

public class EntireXDirectConnection extends EntireXAbstractServiceConnection {

	private final InternalTransportSession transport;

	public EntireXDirectConnection(String[] dynamicParams, DynamicLibrary library, EntireXDirectConnectionFactory connectionFactory, boolean reliable) {
		super(dynamicParams, library, false, reliable);
		this.connectionFactory = connectionFactory;
		// The state comes from the adapter's shared direct-RPC instance, and the transport built
		// on the next line is tied to it.
		state = EntireXAdapter.getInstance().getDirectRPCInstance().getState();
		transport = new InternalTransportSession(state);
		defaultUserid = this.connectionFactory.getNodeName();
	}

	private void setDefaults(Properties properties, DynamicLibrary l, String progName) throws BrokerException, MetaDataException {
		// Each setting comes from the call's properties first and from the factory otherwise.
		String serverAddr = properties.getProperty(EntireXConnectionFactory.DYN_PAR_SERVER_ADDRESS, connectionFactory.getServerAddress());
		// The service is replaced only when the address differs from the current service's string
		// form, so repeated calls to one address reuse the same service object.
		if (!serverAddr.equals(service.toString())) {
			service = new DynamicDirectRPCService(EntireXAdapter.getInstance().getDirectRPCInstance().getTCPPortNumber(1), transport, super.library, IDataMarshallerImplementation.getInstance(), serverAddr, defaultUserid,
					"EntireX Adapter");
		}
		service.setAdjustReceiveLen(true);
		String waittime = connectionFactory.getWaitTime();
		if (waittime == null) {
			service.setDefaultWaittime("60S");	
		} else {
			// A wait time ending in a digit gets a seconds suffix, e.g. "30" becomes "30S" while
			// "2M" is kept; null, which the factory returns for an empty value, falls back to
			// "60S".
			if (Character.isDigit(waittime.charAt(waittime.length() - 1))) {
				waittime += "S";	
			}
			service.setDefaultWaittime(waittime);
		}

		String rpcUserid = properties.getProperty(EntireXConnectionFactory.DYN_PAR_RPC_USER, connectionFactory.getRpcUserid());
		String rpcLibrary = properties.getProperty(EntireXConnectionFactory.DYN_PAR_RPC_LIBRARY, connectionFactory.getLibraryName());
		// Natural logon is switched on when either an RPC user or an RPC library is given.
		service.setNaturalLogon(rpcUserid != null || rpcLibrary != null);
		if (rpcUserid != null) {
			service.setUserid(rpcUserid);
			service.setRPCUserId(rpcUserid);
			service.setRPCPassword(properties.getProperty(EntireXConnectionFactory.DYN_PAR_RPC_PASSWORD, connectionFactory.getRpcPassword()));
		} else if (service.getRPCUserId() != null) {
			service.setUserid(defaultUserid);
			service.setRPCUserId(null);
			service.setRPCPassword(null);
		}
		if (rpcLibrary != null) {
			service.setLibraryName(rpcLibrary);
		} else {
			// Without a configured library, the library name comes from the metadata for this
			// program.
			service.setLibraryName(l.getLibraryName(progName));
		}
	}
	
	@Override
	protected void call(IDataCursor inCursor, IDataCursor outCursor, CallParameters callParams, DynamicLibrary l, Properties properties) throws EntireXException {
		String progName = callParams.getProgName();
		logger.logDebugPlus(5, 204, new String[] { progName, id });
		try {
			// Created with the factory's address; setDefaults may then replace it when the
			// properties name another address.
			if (service == null) {
				service = new DynamicDirectRPCService(EntireXAdapter.getInstance().getDirectRPCInstance().getTCPPortNumber(1), transport, super.library, IDataMarshallerImplementation.getInstance(), connectionFactory
						.getServerAddress(), defaultUserid, "EntireX Adapter");
			}
			// A null library argument falls back to the connection's own library.
			l = (l == null) ? super.library : l;
			setDefaults(properties, l, progName);
			
			if (appMon instanceof RPCClientAppMon) {
				RPCClientAppMon c = (RPCClientAppMon) appMon;
				c.setClientInfo(progName, l.getLibraryName(progName), service.getServerAddress(), transport.getBrokerID());
			}
			transport.setAppMon(appMon);
			service.setAppMon(appMon);

			// The encoding is looked up from the transport for the service's address on every
			// call.
			service.setCharacterEncoding(transport.getServerEncoding(service.toString()));
			if (isTransactional()) {
				// The transaction is marked running before the call, so commit or rollback can
				// follow it.
				getTransaction().setTransactionState(RPCTransaction.TransactionState.TRANSACTION_RUNNING);
			}
			l.call(service, inCursor, outCursor, callParams);
		} catch (DynamicRPCException dre) {
			addErrorInfo();
			throw new EntireXException(211, dre);
		} catch (BrokerException se) {
			addErrorInfo();
			throw new EntireXException(se);
		} catch (DirectRPCException dre) {
			addErrorInfo();
			throw new EntireXException(dre.getErrorMessage(), dre.getErrorClass(), dre.getErrorNumber(), dre);
		}
	}

	private void addErrorInfo() {
		// Does nothing without a monitor; the user ID is added only when non-empty.
		if (appMon != null) {
			appMon.appendMeasurementPointsToMeasurementBuffer("EXXBRKCOLLECTORS", state.getConfig().getAppmondcCollectorID());
			appMon.appendMeasurementPointsToMeasurementBuffer("EXXBRKCLIAPPNAMS", "EntireX Adapter");
			appMon.appendMeasurementPointsToMeasurementBuffer("EXXBRKCLIHOSTNAS", state.getConfig().getHostName());
			String userID = service.getUserID();
			if (userID.length() > 0) {
				appMon.appendMeasurementPointsToMeasurementBuffer("EXXBRKCLIUSERIDS", userID);
			}
			appMon.appendMeasurementPointsToMeasurementBuffer("EXXBRKAPPLINAMES", service.getServerAddress());
			
		}
	}

	@Override
	String pingServer() throws BrokerException, MetaDataException {
		// Always builds a fresh service for the factory's address, without the library, replacing
		// any existing one.
		service = new DynamicDirectRPCService(EntireXAdapter.getInstance().getDirectRPCInstance().getTCPPortNumber(1), transport, connectionFactory.getServerAddress(), "EntireX Adapter");
		String res = service.ping();
		try {
			// An encoding lookup failure is ignored so the ping result is still returned.
			service.setCharacterEncoding(transport.getServerEncoding(service.toString()));
		} catch (DirectRPCException dre) {
		}
		return res;
	}

	@Override
	public String getEncoding() {
		if (service == null) {
			// Reports "-" both before any call and when the server gave no encoding.
			return "-"; // If no call has been made
		}
		String e = service.getCharacterEncoding();
		if (e == null || e.length() == 0) {
			return "-";
		}
		return e;
	}

	/**
	 * Logoff errors are ignored so the transport is still destroyed. Logoff is skipped when no
	 * service exists yet, that is, before any call or ping.
	 */
	protected void destroyConnection() throws ResourceException {
		logger.logDebugPlus(5, 203, new String[] { id, connectionFactory.getNodeName() });
		try {
			if (service != null) {
				service.logoff();
			}
		} catch (DirectRPCException dre) {
			// Ignore
		}
		transport.destroy();
	}

	@Override
	protected void beginTransaction() {
		// Without a service there is no conversation yet, so beginning, committing and rolling
		// back are all skipped.
		if (service != null) {
			service.newConversation();
		}
	}

	@Override
	protected void commitTransaction() throws BrokerException {
		if (service != null) {
			service.conversationCommit();
		}
	}

	@Override
	protected void rollbackTransaction() throws BrokerException {
		if (service != null) {
			service.conversationRollback();
		}
	}

	@Override
	public void setAppMon(AppMon appMon) {
		this.appMon = appMon;
	}

	@Override
	public void setDynamicOutputParams(String[] metadata) {
		super.setDynamicOutputParams(metadata);
	}

	private final EntireXDirectConnectionFactory connectionFactory;
	private final String defaultUserid;
	/**
	 * Null until the first call or ping; replaced when setDefaults sees a new address and on every
	 * pingServer.
	 */
	private DynamicDirectRPCService service;
	private AppMon appMon;
	/**
	 * Also read for the host name and collector ID that addErrorInfo records.
	 */
	private State state;
}
