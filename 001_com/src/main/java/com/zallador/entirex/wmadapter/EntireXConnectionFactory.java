/*
 * Holds the settings for an adapter connection to an RPC server reached through a broker, and
 * builds a connection object from them on request. Setters mostly store values as given, while
 * several getters turn an empty string into null so that blank fields read as unset.
 * createManagedConnectionObject builds one DynamicLibrary on first use, shares it with every
 * connection made afterwards, and configures a new Broker with user, encryption and compression
 * before wrapping it. startupCallBack creates a monitoring connection with the non-persistent
 * socket setting. shutdownCallBack drops the library and removes that monitor, so it expects
 * startupCallBack to have run first.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmDescriptor;

import java.util.Locale;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

/**
 * This class creates EntireXConnection objects.
 */
public class EntireXConnectionFactory extends EntireXAbstractServiceConnectionfactory {

	private static final long serialVersionUID = 2L;
	static final String DYN_PAR_LOGON_USER = "logon.userid";
	static final String DYN_PAR_LOGON_PASSWORD = "logon.password";
	static final String DYN_PAR_RPC_USER = "rpc.userid";
	static final String DYN_PAR_RPC_PASSWORD = "rpc.password";
	static final String DYN_PAR_RPC_LIBRARY = "rpc.library";
	static final String DYN_PAR_SERVER_ADDRESS = "server.address";
	/**
	 * Keys of the parameters a single call may supply to override factory settings; the same array
	 * is passed to every EntireXConnection built here.
	 */
	private static final String[] DYNAMIC_PARAMS = { DYN_PAR_LOGON_USER, DYN_PAR_LOGON_PASSWORD, DYN_PAR_RPC_LIBRARY, DYN_PAR_RPC_USER, DYN_PAR_RPC_PASSWORD, DYN_PAR_SERVER_ADDRESS };
	private static final String NO_ENCRYPTION = "No_Encryption";
	private static final String ENCRYPTION = "Encryption";
	private static final String EE_ENCRYPTION = "End_to_End_Encryption";

	private String brokerID = "localhost:1971";
	private String serverAddress = "RPC/SRV1/CALLNAT";
	private String propertyFile;
	private String metadataInformation;
	private String userid;
	private String password;
	/**
	 * Compared against the three level names to choose a numeric security level; any other value,
	 * null included, maps to 0.
	 */
	private String encryptionLevel = NO_ENCRYPTION;
	private String encoding;
	/**
	 * Defaults to 60 seconds; an empty string reads back as null through getWaitTime.
	 */
	private String waitTime = "60S";
	private String libraryName;
	private String rpcUserid;
	private String rpcPassword;
	private String compression = "NO_COMPRESSION";
	private transient ConnectionMonitor monitor;
	/**
	 * Built by the first createManagedConnectionObject call and reused by later ones;
	 * shutdownCallBack clears it so the next creation rebuilds it.
	 */
	private transient DynamicLibrary library = null;
	private transient ARTLogger logger;
	private transient EntireXAdapter instance;
	/**
	 * Selects the service template, the monitor type label and whether waitTime is hidden in the
	 * descriptor.
	 */
	protected boolean reliable;

	/**
	 * True only when setTransactionType receives exactly "local"; it raises the reported
	 * transaction support level from 2 to 4.
	 */
	private boolean transactionControl = false;
	private String cobolMetadataInformation;
	// false only while the monitoring connection is created at startup
	private boolean persistentSocket = true;

	/**
	 * Appends the default port 1971 when the ID has no colon, e.g. "host" becomes "host:1971"
	 * while "host:3930" is kept; a null ID throws NullPointerException.
	 */
	static String normalizeBrokerID(String brokerID) {
		if (brokerID.indexOf(':') < 0) {
			return brokerID + ":1971";
		}
		return brokerID;
	}

	public EntireXConnectionFactory() {
		// The adapter singleton supplies the logger and the resource bundle used for descriptor
		// texts.
		instance = EntireXAdapter.getInstance();
		logger = instance.getLogger();
		reliable = false;
	}

	public String getLibraryName() {
		// An empty library name reads as null, so direct connections then take the library name
		// from the metadata for each program.
		if (libraryName != null && libraryName.length() == 0) {
			return null;
		}
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getPassword() {
		if (password != null && password.length() == 0) {
			return null;
		}
		return password;
	}

	public String getPropertyFile() {
		return this.propertyFile;
	}

	public String getMetadataInformation() {
		return metadataInformation;
	}

	public void setMetadataInformation(String metadataInformation) {
		this.metadataInformation = metadataInformation;
	}

	public void setEncoding(String encoding) {
		// Unlike the other fields, encoding is normalized when set, so an empty string is stored
		// as null.
		if (encoding != null && encoding.length() == 0) {
			this.encoding = null;
		} else {
			this.encoding = encoding;
		}
	}

	public void setRpcPassword(String rpcPassword) {
		this.rpcPassword = rpcPassword;
	}

	public void setRpcUserid(String rpcUserid) {
		this.rpcUserid = rpcUserid;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public void setEncryptionLevel(String encryptionLevel) {
		this.encryptionLevel = encryptionLevel;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUserid() {
		return userid;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String getRpcPassword() {
		if (rpcPassword != null && rpcPassword.length() == 0) {
			return null;
		}
		return rpcPassword;
	}

	public String getRpcUserid() {
		if (rpcUserid != null && rpcUserid.length() == 0) {
			return null;
		}
		return rpcUserid;
	}

	public String getWaitTime() {
		if (waitTime != null && waitTime.length() == 0) {
			return null;
		}
		return waitTime;
	}

	public String getBrokerID() {
		return brokerID;
	}

	public void setBrokerID(String brokerID) {
		this.brokerID = normalizeBrokerID(brokerID);
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setPropertyFile(String propertyFile) {
		this.propertyFile = propertyFile;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public void setTransactionType(String transactionType) {
		// Any value other than "local", null included, turns transaction control off.
		transactionControl = "local".equals(transactionType);
	}

	public String getTransactionType() {
		return (transactionControl) ? "local" : "none";
	}

	public WmManagedConnection createManagedConnectionObject(Subject sub, ConnectionRequestInfo cxRequestInfo) throws AdapterException {
		try {
			// Only the first call builds the library; later connections reuse it until
			// shutdownCallBack clears it.
			if (library == null) {
				library = new DynamicLibrary(propertyFile, metadataInformation, cobolMetadataInformation, reliable);
				setDetailedSVMError(library);
			}
			// A blank user ID is replaced by the node name cut to 32 characters, and the field
			// keeps that value for later calls.
			if (userid == null || userid.length() == 0) {
				userid = stringMaxLen(this.getNodeName(), 32);
			}
			// The last argument is 0 for normal connections and Integer.MAX_VALUE only while
			// startupCallBack has lowered persistentSocket.
			Broker broker = new Broker(brokerID, userid, persistentSocket ? 0 : Integer.MAX_VALUE);
			broker.setApplicationName("EntireX Adapter");
			// "Encryption" gives 1, "End_to_End_Encryption" gives 2, and anything else,
			// "No_Encryption" or null included, leaves 0.
			int enc = 0;
			if (encryptionLevel != null) {
				if (encryptionLevel.equals(ENCRYPTION)) {
					enc = 1;
				} else if (encryptionLevel.equals(EE_ENCRYPTION)) {
					enc = 2;
				}
			}
			broker.useEntireXSecurity(enc, true);
			// A non-empty compression name is passed as text; null or empty sets level 0
			// numerically instead.
			if (compression != null && compression.length() > 0) {
				broker.setCompressionLevel(compression);
			} else {
				broker.setCompressionLevel(0);
			}
			return new EntireXConnection(DYNAMIC_PARAMS, broker, library, this, reliable, transactionControl);
		} catch (RuntimeException e) {
			// Runtime failures during setup surface as adapter error 250 carrying the original
			// exception.
			throw EntireXException.createAdapterException(250, e);
		}
	}

	public void startupCallBack() throws ResourceException {
		// The flag is lowered only around this one creation, so only the monitoring connection
		// gets the non-persistent setting.
		persistentSocket = false;
		monitor = new ConnectionMonitor(this, (EntireXConnection) createManagedConnectionObject(null, null), getType());
		persistentSocket = true;
	}

	private String getType() {
		return reliable ? "Reliable RPC" : "RPC";
	}

	public void shutdownCallBack() throws ResourceException {
		// Clearing the library makes the next createManagedConnectionObject rebuild it from the
		// current metadata settings.
		library = null;
		monitor.remove();
		monitor = null;
		logger.logDebugPlus(5, 251);
	}

	public int queryTransactionSupportLevel() {
		// Returns 4 when transactionType is "local" and 2 otherwise.
		return transactionControl ? 4 : 2;
	}

	public void fillWmDescriptor(WmDescriptor descr, Locale loc) throws AdapterException {
		// Fields are grouped in this display order; brokerID and serverAddress must be at least
		// one character long.
		descr.createGroup("EntireXAbstractConnection", new String[] { "brokerID", "serverAddress", "userid", "password", "encryptionLevel", "encoding", "compression", "waitTime", "libraryName", "rpcUserid", "rpcPassword",
				"propertyFile", "metadataInformation", "transactionType", "cobolMetadataInformation" });
		descr.setMinStringLength("brokerID", 1);
		descr.setMinStringLength("serverAddress", 1);
		descr.setHidden("propertyFile");
		descr.setHidden("cobolMetadataInformation");
		// A reliable connection hides waitTime from configuration.
		if (reliable) {
			descr.setHidden("waitTime");
		}
		descr.setPassword("password");
		descr.setPassword("rpcPassword");
		// These are the same three names that createManagedConnectionObject maps to levels 0, 1
		// and 2.
		descr.setValidValues("encryptionLevel", new String[] { NO_ENCRYPTION, ENCRYPTION, EE_ENCRYPTION });
		// When the extended setting disables encryption settings, the level field is hidden and
		// keeps its stored value.
		if (ExtendedSettings.IS_ENCRYPTION_SETTINGS_DISABLED)
			descr.setHidden("encryptionLevel");
		descr.setValidValues("compression", new String[] { "NO_COMPRESSION", "BEST_COMPRESSION", "BEST_SPEED", "DEFAULT_COMPRESSION", "DEFLATED" });
		descr.setValidValues("transactionType", new String[] { "none", "local" });
		descr.setDescriptions(instance.getAdapterResourceBundleManager(), loc);
		descr.setShowConnectionName(false);
	}

	@Override
	protected String getServiceTemplate() {
		// The reliable flag picks the reliable template; otherwise the synchronous one is used.
		if (reliable) {
			return EntireXAdapterConstants.REL_RPC_CLIENT_SERVICE_TEMPLATE;
		} else {
			return EntireXAdapterConstants.SYNC_RPC_CLIENT_SERVICE_TEMPLATE;
		}
	}

	public String getCobolMetadataInformation() {
		return cobolMetadataInformation;
	}

	public void setCobolMetadataInformation(String cobolMetadataInformation) {
		this.cobolMetadataInformation = cobolMetadataInformation;
	}
	
	
	/**
	 * Returns s unchanged when it is null or short enough, else its first maxLength characters,
	 * e.g. a 40-character name with maxLength 32 keeps characters 0 to 31.
	 */
	public static String stringMaxLen(String s, int maxLength) {
		if (s==null || s.length() <= maxLength)
			return s;
	
		return s.substring(0,maxLength);
	}

}
