/*
 * Holds the settings for outbound Direct RPC connections and builds those connections.
 * createManagedConnectionObject checks the Direct RPC license and builds one DynamicLibrary from
 * the property file and the two metadata strings. It hands that library, the DYNAMIC_PARAMS names
 * and this factory to each new EntireXDirectConnection. startupCallBack makes a first connection
 * through the same path for a ConnectionMonitor. shutdownCallBack drops the cached library and
 * removes the monitor, so the next start rebuilds the library from the current settings.
 * fillWmDescriptor lists the editable properties by the names of their getter and setter pairs.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

public class EntireXDirectConnectionFactory extends EntireXAbstractServiceConnectionfactory {

	private static final long serialVersionUID = 2L;

	/**
	 * Parameter names passed unchanged to every EntireXDirectConnection this factory creates.
	 */
	private static final String[] DYNAMIC_PARAMS = {
			"rpc.library",
			"rpc.userid",
			"rpc.password",
			"server.address"
	};

	/**
	 * Default address used until setServerAddress replaces it; fillWmDescriptor requires at least
	 * one character.
	 */
	private String serverAddress = "RPC/SRV1/CALLNAT";
	private String propertyFile;
	private String metadataInformation;
	/**
	 * Default wait time; getWaitTime reports an empty value as null rather than this default.
	 */
	private String waitTime = "60S";
	private String libraryName;
	private String rpcUserid;
	private String rpcPassword;

	/**
	 * Transient fields are not serialized; monitor and library are set by the startup and
	 * connection methods, logger and instance by the constructor.
	 */
	private transient ConnectionMonitor monitor;
	private transient DynamicLibrary library = null;
	private transient ARTLogger logger;
	private transient EntireXAdapter instance;
	/**
	 * True only after setTransactionType("local"); it drives queryTransactionSupportLevel and is
	 * passed to each connection.
	 */
	private boolean transactionControl = false;
	private String cobolMetadataInformation;

	/**
	 * Takes the adapter singleton and its logger once, for license checks, error creation,
	 * descriptions and logging.
	 */
	public EntireXDirectConnectionFactory() {
		instance = EntireXAdapter.getInstance();
		logger = instance.getLogger();
	}

	/**
	 * An empty name is reported as null, so "" and unset look the same to callers; getRpcUserid,
	 * getRpcPassword and getWaitTime follow the same rule.
	 */
	public String getLibraryName() {
		if (libraryName != null && libraryName.length() == 0) {
			return null;
		}
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		try {
			this.libraryName = libraryName;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}		
	}

	public String getPropertyFile() {
		return propertyFile;
	}

	public String getMetadataInformation() {
		return metadataInformation;
	}

	public void setMetadataInformation(String metadataInformation) {
		try {
			this.metadataInformation = metadataInformation;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public void setRpcPassword(String rpcPassword) {
		try {
			this.rpcPassword = rpcPassword;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public void setRpcUserid(String rpcUserid) {
		try {
			this.rpcUserid = rpcUserid;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public void setWaitTime(String waitTime) {
		try {
			this.waitTime = waitTime;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public String getRpcPassword() {
		try {
			if (rpcPassword != null && rpcPassword.length() == 0) {
				return null;
			}
			return rpcPassword;
		} catch (EntireXDirectConnectionFactoryException e) {
			return null;
		}
	}

	public String getRpcUserid() {
		if (rpcUserid != null && rpcUserid.length() == 0) {
			return null;
		}
		return rpcUserid;
	}

	public String getWaitTime() {
		try {
			if (waitTime != null && waitTime.length() == 0) {
				return null;
			}
			return waitTime;
		} catch (EntireXDirectConnectionFactoryException e) {
			return null;
		}
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		try {
			this.serverAddress = serverAddress;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}		
	}

	public void setPropertyFile(String propertyFile) {
		try {
			this.propertyFile = propertyFile;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}		
	}

	/**
	 * Only the exact string "local" turns transaction control on; null, "none" or "LOCAL" all turn
	 * it off, and getTransactionType maps the flag back to "local" or "none".
	 */
	public void setTransactionType(String s) {
		try {
			transactionControl = "local".equals(s);
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public String getTransactionType() {
		try {
			return transactionControl ? "local" : "none";
		} catch (EntireXDirectConnectionFactoryException e) {
			return null;
		}
	}

	@Override
	public WmManagedConnection createManagedConnectionObject(Subject subj, ConnectionRequestInfo crinfo) throws AdapterException {
		try {
			// A null check result skips the test; only a check that exists and lacks the Direct
			// RPC license stops the connection.
			LicenseCheck licenseCheck = instance.doLicenseCheck();
			if (licenseCheck != null && !licenseCheck.hasDirectRpcLicense()) {
				throw instance.createAdapterConnectionException(250, new String[] { licenseCheck.getDirectRpcErrormessage() });
			}
			// The library is built once and shared; changed settings take effect only after
			// shutdownCallBack clears it.
			if (library == null) {
				library = new DynamicLibrary(propertyFile, metadataInformation, cobolMetadataInformation, false);
				super.setDetailedSVMError(library);
			}
			return new EntireXDirectConnection(DYNAMIC_PARAMS, library, this, transactionControl);
		} catch (RuntimeException e) {
			throw EntireXException.createAdapterException(250, e);
		}
	}

	@Override
	public void startupCallBack() throws ResourceException {
		try {
			// Builds a connection at startup, so license or library errors surface here; the cast
			// holds because createManagedConnectionObject returns an EntireXDirectConnection.
			monitor = new ConnectionMonitor(this, (EntireXDirectConnection) createManagedConnectionObject(null, null), "Direct RPC");
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	@Override
	public void shutdownCallBack() throws ResourceException {
		try {
			// Clearing the library makes the next createManagedConnectionObject rebuild it from
			// the current settings.
			library = null;
			monitor.remove();
			monitor = null;
			logger.logDebugPlus(5, 251);
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	@Override
	public int queryTransactionSupportLevel() {
		try {
			// Returns 4 when the transaction type is "local" and 2 otherwise.
			return transactionControl ? 4 : 2;
		} catch (EntireXDirectConnectionFactoryException e) {	
			return 0;
		}
	}

	@Override
	public void fillWmDescriptor(WmDescriptor dfield, Locale locale) throws AdapterException {
		try {
			// Each name must match a getter and setter pair of this class for the descriptor to
			// bind it.
			String[] params = { 
				"serverAddress",
				"waitTime",
				"libraryName",
				"rpcUserid",
				"rpcPassword",
				"propertyFile",
				"metadataInformation",
				"transactionType",
				"cobolMetadataInformation"
			};
			dfield.createGroup("EntireXAbstractConnection", params);
			dfield.setMinStringLength("serverAddress", 1);
			dfield.setValidValues("transactionType", new String[] { "none", "local" });
			// propertyFile and cobolMetadataInformation stay in the group but are hidden, and
			// rpcPassword is shown as a masked field.
			dfield.setHidden("propertyFile");
			dfield.setHidden("cobolMetadataInformation");
			dfield.setPassword("rpcPassword");
			dfield.setDescriptions(instance.getAdapterResourceBundleManager(), locale);
			dfield.setShowConnectionName(false);
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	public String getCobolMetadataInformation() {
		return cobolMetadataInformation;
	}

	public void setCobolMetadataInformation(String cobolMetadataInformation) {
		try {
			this.cobolMetadataInformation = cobolMetadataInformation;
		} catch (EntireXDirectConnectionFactoryException e) {
			return;
		}
	}

	/**
	 * Names the service template offered for connections of this factory.
	 */
	@Override
	protected String getServiceTemplate() {
		return EntireXAdapterConstants.SYNC_RPC_CLIENT_SERVICE_TEMPLATE;
	}
}
