package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.base.ExtendedSettings;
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

/**
 * Adapter ConnectionFactory
 * The EntireXListenerConnectionFactory is responsible for :
 * - managing several configuration parameters used by the EntireX listeners.
 * - creating managed connections representing connections from Software AG EntireX webMethods Adapter to the EntireX broker
 *
 */


public class EntireXListenerConnectionFactory extends WmManagedConnectionFactory {
   private static final long serialVersionUID = 2L;
   private String brokerID = "localhost:1971";
   private String serverAddress = "RPC/SRV1/CALLNAT";
   private String propertyFile;
   private String metadataInformation;
   private String userid;
   private String password;
   private String encryptionLevel = "No_Encryption";
   private String encoding;
   private String waitTime = "60S";
   private String libraryName;
   private String rpcUserid;
   private String rpcPassword;
   private String compression = "NO_COMPRESSION";

   /**
    * Transient fields are not serialized; after deserialization they are null, because the
    * constructor is not run for a Serializable class.
    */
   private transient ConnectionMonitor monitor;
   private transient DynamicLibrary library = null;
   private transient ARTLogger logger;
   private transient EntireXAdapter instance;
 	 /**
 	  * Set to true only by the reliable subclass constructor; it selects the library mode, the
 	  * type string and the service template.
 	  */
 	 protected boolean reliable; // this flag indicates whether the connection factory is reliable or not
   private boolean persistentSocket = true;


   private static final String NO_ENCRYPTION = "No_Encryption";
   private static final String ENCRYPTION = "Encryption";
   private static final String EE_ENCRYPTION = "End_to_End_Encryption";

   /**
    * This constructor creates a <code>EntireXListenerConnectionFactory</code> object initialized for use with the EntireX listeners.
    */
   public EntireXListenerConnectionFactory() {
      instance = EntireXAdapter.getInstance();
      logger = instance.getLogger();
      reliable= false;
   }

public String getLibraryName() {
	try {
		// An empty string is reported as null, so callers treat a blank configuration field the
		// same as an unset one.
		if (libraryName != null && libraryName.length() == 0) {
			return null;
		}
        return libraryName;
	} catch(EntireXListenerConnectionFactoryException e){
		return null;
	}
}

public void setLibraryName(String string) {
	try {
		libraryName = string;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

public String getPassword() {
	try {
		if (password != null && password.length() == 0) {
			return null;
		}
        return password;
	} catch(EntireXListenerConnectionFactoryException e){
		return null;
	}
}

public String getPropertyFile() {
	return propertyFile;
}

public String getMetadataInformation() {
	return metadataInformation;
}

public void setMetadataInformation(String string) {
	try {
		metadataInformation = string;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the encoding property.
 * @param encoding the encoding property.
 */
public void setEncoding(String encoding) {
   // Unlike the other setters, this one maps an empty string to null before storing it.
   if (encoding != null && encoding.length() == 0) {
      this.encoding = null;
   } else {
      this.encoding = encoding;
   }
}

/**
 * Sets the rpcPassword property.
 * @param rpcPassword the rpcPassword property.
 */
public void setRpcPassword(String rpcPassword) {
	try {
		this.rpcPassword = rpcPassword;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the rpcUserid property.
 * @param rpcUserid the rpcUserid property.
 */
public void setRpcUserid(String rpcUserid) {
	try {
		this.rpcUserid = rpcUserid;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the waitTime property.
 * @param waitTime the waitTime property.
 */
public void setWaitTime(String waitTime) {
	try {
		this.waitTime = waitTime;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the encryptionLevel property.
 * @param encryptionLevel the encryptionLevel property.
 */
public void setEncryptionLevel(String encryptionLevel) {
	try {
		this.encryptionLevel = encryptionLevel;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the password property.
 * @param password the password property.
 */
public void setPassword(String password) {
	try {
		this.password = password;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * Sets the userid property.
 * @param userid the userid property.
 */
public void setUserid(String userid) {
	try {
		this.userid = userid;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

public String getBrokerID() {
	return brokerID;
}

public String getEncoding() {
	return encoding;
}

public String getRpcPassword() {
	if (rpcPassword != null && rpcPassword.length()==0)
		return null;
	else
		return rpcPassword;
}

public String getRpcUserid() {
	try {
		if (rpcUserid != null && rpcUserid.length() == 0) {
			return null;
		}
        return rpcUserid;
	} catch(EntireXListenerConnectionFactoryException e){
		return null;
	}
}

public String getWaitTime() {
	try {
		if (waitTime != null && waitTime.length() == 0) {
			return null;
		}
        return waitTime;
	} catch(EntireXListenerConnectionFactoryException e){
		return null;
	}
}

/**
 * @param brokerId the broker ID, normalized before it is stored
 */
public void setBrokerID(String brokerId) {
	try {
		// The stored value is the normalized form, so getBrokerID can differ from what was passed
		// in.
		brokerID = EntireXConnectionFactory.normalizeBrokerID(brokerId);
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

public String getServerAddress() {
	return serverAddress;
}

/**
 * @param serverAddress the serverAddress to set
 */
public void setServerAddress(String serverAddress) {
	try {
		this.serverAddress = serverAddress;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

/**
 * @param propertyFile the propertyFile to set
 */
public void setPropertyFile(String propertyFile) {
	try {
		this.propertyFile = propertyFile;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

public void setCompression(String compression) {
	try {
		this.compression = compression;
	} catch(EntireXListenerConnectionFactoryException e){
	}
}

   /**
    * Creates a new <code>EntireXListenerConnection</code> with its own Broker.
    * @return A new <code>EntireXListenerConnection</code>.
    * @param Subject Managed connection client security context.
    * @param cxRequestInfo The connection request info.
    * @throws AdapterException
    */
   public WmManagedConnection createManagedConnectionObject(final Subject Subject,
                                                           final ConnectionRequestInfo cxRequestInfo
                                                           ) throws AdapterException {
      try {
			// The library is built once and shared by every connection from this factory until
			// shutdownCallBack clears it.
			if (library==null) {
				library = new DynamicLibrary(propertyFile, metadataInformation, null, reliable);
			}
			// When no user ID is configured, the node name is used instead, cut to at most 32
			// characters.
			if (userid == null || (userid != null && userid.length()==0)) {
				userid = EntireXConnectionFactory.stringMaxLen(getNodeName(), 32);
			}
         // A zero timeout keeps the socket persistent; Integer.MAX_VALUE is passed when
         // persistentSocket is false, as it is for the monitor connection.
         final Broker broker = new Broker(brokerID, userid, persistentSocket ? 0 : Integer.MAX_VALUE);
         broker.setApplicationName("EntireX Adapter");

         // Levels: No_Encryption or an unknown value gives 0, Encryption gives 1,
         // End_to_End_Encryption gives 2.
         int level = 0;
         if (encryptionLevel != null) {
             if( encryptionLevel.equals(ENCRYPTION)) {
                 level = 1;
               } else if(encryptionLevel.equals(EE_ENCRYPTION)) {
                 level = 2;
               }
           }
         broker.useEntireXSecurity(level, true);

         // A null or empty compression string falls back to level 0.
         if (compression != null && compression.length() > 0) {
        	 broker.setCompressionLevel(compression);
     	   } else {
     	     broker.setCompressionLevel(0); // default is no compression
     	   }


      return new EntireXListenerConnection(broker, library, this, reliable );
      } catch (final RuntimeException anyex) {
         // Any runtime failure while building the connection is wrapped as adapter error 250.
         throw EntireXException.createAdapterException(250, anyex);
      }
   }

   /**
    * Method invoked after the adapter has been successfully started.
    * Launches the connection monitor as defined in interface.
    * @throws ResourceException
    */
   public void startupCallBack() throws ResourceException {
		try {
      // the monitor's connection is created without a persistent socket
      persistentSocket = false;
   		monitor = new ConnectionMonitor(this, (EntireXListenerConnection)createManagedConnectionObject(null, null), getType());
      persistentSocket = true;
		 } catch(EntireXListenerConnectionFactoryException e){
		}
   }

   /**
    * Returns the type of this adapter.
    * May be "Reliable RPC" or "RPC".
    * @return A string representing the type.
    */
   private String getType() {
	try {
	   return reliable ? "Reliable RPC":"RPC";
	} catch(EntireXListenerConnectionFactoryException e){
		return null;
	}
   }

   /**
    * Method invoked from Package Manager when the adapter is shutdown.
    * Releases the library and removes the connection monitor.
    * @throws ResourceException
    */
   public void shutdownCallBack() throws ResourceException {
      // Dropping the library makes the next createManagedConnectionObject call build a fresh one.
      library = null;
      if (monitor != null) {
        monitor.remove();
        monitor = null;
      }
      logger.logDebugPlus(5, 251);
   }

   /**
    * Queries the level of transaction support that this connector can provide.
    * @return the supported transaction level.
    */
   public int queryTransactionSupportLevel() {
      // This value is returned unconditionally, for both reliable and plain factories.
      return 2;
   }

   /**
    * Creates descriptor information.
    * Defines properties, valid values, minimum lengths, descriptions.
    * Specific method for GUI administration.
    * @param wmDescriptor The descriptor information.
    * @param locale The <code>java.util.Locale</code>.
    * @throws AdapterException
    */
   public void fillWmDescriptor(final WmDescriptor wmDescriptor, final Locale locale) throws AdapterException {
         wmDescriptor.createGroup("EntireXAbstractConnection", new String[] {
            "brokerID",
            "serverAddress",
            "userid",
            "password",
            "encryptionLevel",
            "encoding",
            "compression",
            "waitTime",
            "libraryName",
            "rpcUserid",
            "rpcPassword",
            "propertyFile",
            "metadataInformation"});

         // Only brokerID and serverAddress are required, with at least one character each.
         wmDescriptor.setMinStringLength("brokerID", 1);
         wmDescriptor.setMinStringLength("serverAddress", 1);

         wmDescriptor.setHidden("propertyFile");
         wmDescriptor.setHidden("waitTime");
         wmDescriptor.setHidden("libraryName");
         wmDescriptor.setHidden("rpcUserid");
         wmDescriptor.setHidden("rpcPassword");
         wmDescriptor.setHidden("cobolMetadataInformation");


         wmDescriptor.setPassword("password");

         wmDescriptor.setValidValues("encryptionLevel", new String[] { NO_ENCRYPTION, ENCRYPTION, EE_ENCRYPTION });

         // When encryption settings are disabled, the level field is hidden but keeps its stored
         // value, which defaults to No_Encryption.
         if (ExtendedSettings.IS_ENCRYPTION_SETTINGS_DISABLED) {
            wmDescriptor.setHidden("encryptionLevel");
         }

         wmDescriptor.setValidValues("compression", new String[] { "NO_COMPRESSION", "BEST_COMPRESSION",
                                                                   "BEST_SPEED", "DEFAULT_COMPRESSION",
                                                                   "DEFLATED" });

         wmDescriptor.setDescriptions(instance.getAdapterResourceBundleManager(), locale);
         wmDescriptor.setShowConnectionName(false);
   }

   /**
    * Overwrite dev_guide-method to add metadata template for registered Service
    */

   public void fillResourceAdapterMetadataInfo(final ResourceAdapterMetadataInfo rami,
                                               final Locale locale) throws AdapterException {
        instance.fillResourceAdapterMetadataInfo(rami, locale);
        if (reliable) {
            rami.addServiceTemplate(EntireXAdapterConstants.REL_RPC_CLIENT_SERVICE_TEMPLATE);
        } else {
            rami.addServiceTemplate(EntireXAdapterConstants.SYNC_RPC_CLIENT_SERVICE_TEMPLATE);
        }
    }



/**
 * Always empty and the setter ignores its input, so this property holds no state.
 */
public String getCobolMetadataInformation() {
	return "";
}

public void setCobolMetadataInformation(String string) {
}

}
