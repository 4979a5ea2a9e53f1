/*
 * Holds the settings for the Direct RPC listener and creates its listener connections.
 * createManagedConnectionObject checks the Direct RPC license, builds one DynamicLibrary on first
 * use without COBOL metadata, and passes it with this factory to each
 * EntireXDirectListenerConnection, which reads serverAddress and the node name from it.
 * startupCallBack creates a ConnectionMonitor without opening a connection, and shutdownCallBack
 * clears the library and the monitor. fillWmDescriptor exposes only the server address, property
 * file and metadata properties.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

public class EntireXDirectListenerConnectionFactory extends WmManagedConnectionFactory {

	private static final long serialVersionUID = 1L;

	/**
	 * Default address until setServerAddress replaces it; each listener connection copies it when
	 * constructed, and fillWmDescriptor requires at least one character.
	 */
	private String serverAddress = "RPC/SRV1/CALLNAT";
	private String propertyFile;
	private String metadataInformation;

	private transient ConnectionMonitor monitor;
	private transient DynamicLibrary library = null;
	private transient ARTLogger logger;
	/**
	 * Initialized with the field, so the constructor can read the logger from it.
	 */
	private transient EntireXAdapter instance = EntireXAdapter.getInstance();

	public EntireXDirectListenerConnectionFactory() {
		logger = instance.getLogger();
	}

	/**
	 * Always returns "" and the setter ignores its value, so the property has no storage in this
	 * factory.
	 */
	public String getCobolMetadataInformation() {
		return ""; // NOT USED
	}

	public void setCobolMetadataInformation(String s) {
		// NOT USED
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
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		try {
			this.serverAddress = serverAddress;
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}

	public void setPropertyFile(String propertyFile) {
		try {
			this.propertyFile = propertyFile;
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}

	@Override
	public WmManagedConnection createManagedConnectionObject(Subject subj, ConnectionRequestInfo crinfo) throws AdapterException {
		try {
			LicenseCheck licenseCheck = instance.doLicenseCheck();
			// A null check result skips the test; only a check that exists and lacks the Direct
			// RPC license stops the connection.
			if (licenseCheck != null && !licenseCheck.hasDirectRpcLicense()) {
				throw instance.createAdapterConnectionException(250, new String[] { licenseCheck.getDirectRpcErrormessage() });
			}
			if (library == null) {
				// Built once without COBOL metadata and reused by every connection until
				// shutdownCallBack clears it.
				library = new DynamicLibrary(propertyFile, metadataInformation, null, false);
			}
			return new EntireXDirectListenerConnection(library, this);
		} catch (RuntimeException e) {
			// Runtime failures reach the caller as an AdapterException with code 250.
			throw EntireXException.createAdapterException(250, e);
		}
	}

	@Override
	public void startupCallBack() throws ResourceException {
		// create monitor
		try {
			monitor = new ConnectionMonitor(this, "Direct RPC");
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}

	@Override
	public void shutdownCallBack() throws ResourceException {
		library = null;

		// remove monitor
		if (monitor != null) {
			monitor.remove();
			monitor = null;
		}
		logger.logDebugPlus(5, 251);
	}

	@Override
	public int queryTransactionSupportLevel() {
		// Always 2, the same level the outbound factory reports when its transaction type is
		// "none".
		return 2;
	}

	@Override
	public void fillWmDescriptor(WmDescriptor dfield, Locale locale) throws AdapterException {
		try {
			String[] params = {
					"serverAddress",
					"propertyFile",
					"metadataInformation" };
			dfield.createGroup("EntireXAbstractConnection", params);
			dfield.setMinStringLength("serverAddress", 1);
			dfield.setHidden("propertyFile");
			// cobolMetadataInformation is marked hidden although it is not in the group.
			dfield.setHidden("cobolMetadataInformation");
			dfield.setDescriptions(instance.getAdapterResourceBundleManager(), locale);
			dfield.setShowConnectionName(false);
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}

	@Override
	public void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo dfield, Locale locale) throws AdapterException {
		try {
			instance.fillResourceAdapterMetadataInfo(dfield, locale);
			// Adds the same sync RPC client template that
			// EntireXDirectConnectionFactory.getServiceTemplate returns.
			dfield.addServiceTemplate(EntireXAdapterConstants.SYNC_RPC_CLIENT_SERVICE_TEMPLATE);
		} catch (EntireXDirectListenerConnectionFactoryException e) {
			return;
		}
	}
}
