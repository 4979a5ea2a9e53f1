package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.DynamicProgram;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.rpcbridge.RPCACIConfiguration;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * The class <code>ACIConnectionFactory</code> provides methods to set connection parameters and to create
 * <code>EntireXBridgeConnection</code> instances for the EntireX ACI adapter service.
 */
public class ACIConnectionFactory extends EntireXBridgeConnectionFactory {
  private final static long serialVersionUID = 2L;

  /**
   * These pipeline values are passed to the connection as dynamic parameters, so credentials can
   * be supplied per call.
   */
  private static final String[] DYNAMIC_PARAMS = new String[] { "logon.userid", "logon.password" };
  private static final String NO_ENCRYPTION = "No_Encryption";
  private static final String ENCRYPTION = "Encryption";
  private static final String EE_ENCRYPTION = "End_to_End_Encryption";
  private static final String NATURAL_MARSHALLING = "Natural";
  private static final String COBOL_MARSHALLING = "COBOL";

  /**
   * The default broker already carries a port, so it matches what normalizeBrokerID produces.
   */
  private String brokerID = "localhost:1971";
  private String serverAddress = "ACLASS/ASERVER/ASERVICE";
  private String userid;
  private String password;
  private String encryptionLevel = NO_ENCRYPTION;
  private String waitTime = "60S";
  private String marshalling;
  private String encoding;

  @Override
  protected void addProperties(Properties properties) {
    properties.put("entirex.bridge.targetencoding", encoding == null ? "" : encoding);
    // The target encoding and the server codepage are always written with the same value.
    properties.put("entirex.server.codepage", encoding == null ? "" : encoding);
    properties.put("entirex.rpcacibridge.brokerid", brokerID == null ? "" : brokerID);
    properties.put("entirex.rpcacibridge.serveraddress", serverAddress == null ? "" : serverAddress);
    // With no userid set, the node name is used, cut to at most 32 characters.
    properties.put("entirex.rpcacibridge.userid", userid == null || userid.length() == 0 ? EntireXConnectionFactory.stringMaxLen(
        getNodeName(), 32) : userid);
    // Properties rejects null values, so every unset field is written as "".
    properties.put("entirex.rpcacibridge.password", password == null ? "" : password);
    // Security is always "auto", whatever the other settings are.
    properties.put("entirex.rpcacibridge.security", "auto");
    properties.put("entirex.rpcacibridge.encryptionlevel", encryptionLevel == null ? "" : encryptionLevel);
    properties.put("entirex.rpcacibridge.waittime", waitTime == null ? "" : waitTime);
  }

  @Override
  protected String getHostName() {
    return brokerID;
  }

  @Override
  protected String getServerName() {
    return serverAddress;
  }

  static String normalizeBrokerID(String brokerID) {
    // A broker ID with no colon gets the default port, e.g. "host" becomes "host:1971". A null
    // brokerID throws NullPointerException.
    if (brokerID.indexOf(':') < 0) {
      return brokerID + ":1971";
    }
    return brokerID;
  }

  /**
   * Gets the marshalling format.
   * @return marshalling The marshalling format.
   */
  public String getMarshalling() {
    // Null or empty falls back to COBOL; the field itself keeps whatever was set.
    return marshalling == null || marshalling.length() == 0 ? COBOL_MARSHALLING : marshalling;
  }
  
  /**
   * The marshalling format that should be used in ACIService. If not set, "<code>COBOL</code>" is the default.
   * @param marshalling The marshalling format.
   * @see ACIConnectionFactory#getMarshalling()
   */
  public void setMarshalling(String marshalling) {
    this.marshalling = marshalling;
  }
  
  /**
   * The password used for credentials.
   * @return password The current password
   */
  public String getPassword() {
    // An empty password is reported as null.
    return password == null || password.length() == 0 ? null : password;
  }

  /**
   * Sets the 'wait time' used for requesting an entry from the servers wait queue.
   * @param waitTime The wait time.
   */
  public void setWaitTime(String waitTime) {
    this.waitTime = waitTime;
  }
  
  /**
   * Sets the encryption level.
   * @param encryptionLevel The encryption level.
   */
  public void setEncryptionLevel(String encryptionLevel) {
    this.encryptionLevel = encryptionLevel;
  }
  
  /**
   * Gets the encryption level.
   * @return encryptionLevel The encryption level.
   */
  public String getEncryptionLevel() {
    return encryptionLevel;
  }
  
  /**
   * Sets the password used for credentials.
   * @param password The password.
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Sets the userid used for credentials.
   * @param userid The used for credentials.
   */
  public void setUserid(String userid) {
    this.userid = userid;
  }

  /**
   * Gets the userid used for credentials.
   * @return userid The used for credentials.
   */
  public String getUserid() {
    return userid;
  }
 
  /** 
   * Gets the 'wait time' used for requesting an entry from the servers wait queue.
   * @return waitTime 
   */
  public String getWaitTime() {
    // An empty wait time is reported as null, although addProperties writes the raw field.
    return waitTime == null || waitTime.length() == 0 ? null : waitTime;
  }

  /** The broker to connect to when using EntireX Broker. */
  public String getBrokerID() {
    return brokerID;
  }

  /** The broker to connect to when using EntireX Broker. */
  public void setBrokerID(String brokerID) {
      // Normalized on set, so getBrokerID and getHostName always return an ID containing a colon.
      this.brokerID = normalizeBrokerID(brokerID);
  }

  /** The server address when using EntireX RPC server. */
  public String getServerAddress() {
    return serverAddress;
  }

  /** The server address to connect to when using EntireX RPC server. */
  public void setServerAddress(String serverAddress) {
    this.serverAddress = serverAddress;
  }
  
  
  /**
   * Gets the target encoding.
   * @return encoding The encoding which should be used.
   */
  public String getEncoding() {
    return encoding;
  }
  
  /**
   * Sets the target encoding; an empty string is stored as <code>null</code>.
   * @param encoding
   */
  public void setEncoding(String encoding) {
    // Only the empty string becomes null; null passes through unchanged and any other value is
    // stored as given.
    if (encoding != null && encoding.length() == 0)
      this.encoding = null;
    else 
      this.encoding = encoding;    
  }
  
  @Override
  protected void fillConnectionDescriptor(WmDescriptor connectionDescriptor, Locale locale) throws AdapterException {
      connectionDescriptor.createGroup("EntireXAbstractConnection", new String[] { "brokerID", "serverAddress",
              "userid", "password", "encryptionLevel", "encoding", "waitTime", "marshalling",
              "propertyFile", "metadataInformation" });
      // A minimum length of 1 makes broker ID and server address required in the descriptor.
      connectionDescriptor.setMinStringLength("brokerID", 1);
      connectionDescriptor.setMinStringLength("serverAddress", 1);
      connectionDescriptor.setHidden("propertyFile");
      connectionDescriptor.setHidden("verbose");
      connectionDescriptor.setHidden("cobolMetadataInformation");
      // Marks the field so it is shown and stored as a password.
      connectionDescriptor.setPassword("password");
      // Only these three encryption levels can be chosen.
      connectionDescriptor.setValidValues("encryptionLevel", new String[] { NO_ENCRYPTION, ENCRYPTION, EE_ENCRYPTION });
      // If encryption settings are disabled, hide the encryption level setting
      if (ExtendedSettings.IS_ENCRYPTION_SETTINGS_DISABLED)
        connectionDescriptor.setHidden("encryptionLevel");
      connectionDescriptor.setValidValues("marshalling", new String[] { COBOL_MARSHALLING, NATURAL_MARSHALLING });
  }

  @Override
  protected String getServiceTemplate() {
    return EntireXAdapterConstants.ACI_CLIENT_SERVICE_TEMPLATE;
  }

  @Override
  protected EntireXBridgeConnection createBridgeConnection(Properties properties) throws MetaDataException,
      UnsupportedEncodingException, XMLException, BrokerException {
    RPCACIConfiguration conf = new RPCACIConfiguration();
    // The ACI factory never passes additional COBOL metadata to the library.
    DynamicLibrary lib = new DynamicLibrary(getPropertyFile(), getMetadataInformation(), null, false);
    super.setDetailedSVMError(lib);
    // The Natural structure check runs only when Natural marshalling is chosen; COBOL, the
    // default, skips it.
    if (getMarshalling().equals(NATURAL_MARSHALLING)) {
      checkNaturalMarshalling(lib);
    }
    return new EntireXBridgeConnection(DYNAMIC_PARAMS, conf, lib, properties, false);
  }

  /**
   * Checks every program; the first array of groups found aborts connection creation.
   */
  private void checkNaturalMarshalling(DynamicLibrary lib) throws MetaDataException {
    Collection<DynamicProgram> programs = lib.getPrograms();
    Iterator<DynamicProgram> itProgs = programs.iterator();
    while (itProgs.hasNext()) {
      DynamicProgram p = itProgs.next();
      checkNaturalMarshalling(p.getFormatBufferEntries(), p.getName());
    }
  }

  private void checkNaturalMarshalling(FormatBufferEntries entries, String programName) {
    for (int i = 0; i < entries.size(); i++) {
      FormatBufferEntry fbe = entries.getEntry(i);
      // Recurses into each group, so nested arrays of groups are found at any depth; arrays of
      // plain fields pass.
      if (fbe.isGroup()) {
        // Any group with one or more dimensions throws, and the message names the program.
        if (fbe.getNumberDimensions() > 0) {
          throw new IllegalArgumentException("Server type Natural does not support arrays of groups" + " (program "
              + programName + ")");
        }
        checkNaturalMarshalling(fbe.getGroupElements(), programName);
      }
    }
  }

  @Override
  protected String hasLicense(LicenseCheck licenseCheck) {
    // The ACI service never requires a license, so no error message is returned.
    return null;
  }

  @Override
  protected String getType() {
    return "ACI";
  }
  
  /**
   * Always returns an empty string.
   */
  public String getCobolMetadataInformation() {
    return "";
  }
  
  /**
   * Has no effect on this connection factory.
   */
  public void setCobolMetadataInformation(String cobolMetadataInformation) {
  }

}
