package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.cobol.CobolTransformer;
import com.zallador.entirex.idl.svm.SVMParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every TargetTransporter has an instance of this configuration class, where specific properties can be set.
 * Depending on the source and target implementation, specialized transformers can be used.
 * To better communicate implementation-specific properties, a specialized configuration class should be used instead.
 *
 * @see BridgeMachine
 *
 */
public abstract class Configuration
{
	/**
	 * The different message type to be processed
	 */
	public enum MessageType
	{
		/**
		 * BRIDGE RPCMessage as passed to the BridgeMachine.
		 */
		MSG_TYPE_RPC_MESSAGE,

		/**
		 * The XML representation of a BRIDGE RPCMessage.
		 *
		 * @see #MSG_TYPE_RPC_MESSAGE
		 */
		MSG_TYPE_XML,

		/**
		 * Structured data of the bridge message.
		 */
		MSG_TYPE_STRUCT_DATA,

		/**
		 * Message type defined by the back-end implementation, which has to provide its own transformer.
		 */
		MSG_TYPE_FROM_IMPLEMENTATION,
		/**
		 * SVM mainframe data. Used by the Cobol bridge implementations
		 */
		MSG_TYPE_CVM_SVM,
		/**
		 * SVM mainframe data with custom marshalling, which has to provide its own transformer.
		 */
		MSG_TYPE_CVM_SVM_CUSTOM
	};

	/**
	 * Filename containing XML-Converter rules.
	 */
	public static final String XMM_FILENAME = "entirex.bridge.xmm";
	/**
	 * Filename containing Names-Converter rules.
	 */
	private static final String NAMES_FILENAME = "entirex.bridge.names.file";

	/**
	 * Filename for the IDL file
	 */
	public static final String IDL_FILENAME = "entirex.bridge.idl";

	/**
	 * Encoding for XML processing.
	 */
	private static final String XML_ENCODING = "entirex.bridge.xml.encoding";


	/**
	 * The supported call types.
	 */
	private final List<Character> supportedCallTypes = new ArrayList<Character>();

	/**
	 * The source message type.
	 */
	private MessageType sourceMsgType;

	/**
	 * Target transporter for this bridge.
	 */
	private final TargetTransporter<RequestResponseData> transporter;

	/**
	 * Transformer for this bridge. It takes the {@linkplain #sourceMsgType} and creates a new representation of it (the
	 * {@link #targetMsgType}) in order target process it.
	 */
	private TransformerInterface<RequestResponseData> transformer;

	/** The target message the {@link #transformer} creates. */
	private MessageType targetMsgType;

	/** The bridge specific properties. */
	protected BridgeProperties props;

	/**
	 * The bridge resources, created for the component name.
	 */
	private final BridgeResources bridgeResources;


	/**
	 * The parsed SVM mappings.
	 */
	private Map<String, MappingData> svmMapping;

	/**
	 * Set once the SVM mappings have been read.
	 */
	private boolean svmProcessed = false;

	private final String componentNameVersion; //combination of component name and version

	private final Logger logger = new Logger();

	/**
	 * RPC protocol version required for Natural servers and minimum RPC protocol version for COBOL servers.
	 */
	private static final int PROTOCOL_VERSION_NATURAL = 1140;
	/**
	 * A COBOL server accepts any protocol version from 2000 up; a Natural server accepts exactly
	 * 1140.
	 */
	private static final int MIN_PROTOCOL_VERSION_COBOL = 2000;

	/** Flag for an internal bridge. */
	private boolean internalBridge = false;

	private boolean monitoringEnabled = false;

	/** Global encoding for xml processing. */
	private String xmlEncoding;

	private boolean isNaturalServer;
	private boolean isCOBOLServer;

	public enum ImplementationType
	{
		IMPL_RPC_SERVER, IMPL_LISTENER, IMPL_BRIDGE, IMPL_ADAPTER_CONNECTION
	};

	private ImplementationType implementationType;

	/**
	 * Instantiates a new configuration.
	 *
	 * @param defaultTargetMsgType The default target message type for this configuration
	 */
	protected Configuration(TargetTransporter<RequestResponseData> targetTransporter, String componentName,
			Configuration.MessageType defaultTargetMsgType, ImplementationType implementationType)
	{
		transporter = targetTransporter;

		// Decorates the name by role, e.g. "X" becomes "RPC Server for X" or "X Bridge"; the
		// decorated name feeds both the resources and componentNameVersion.
		switch (implementationType)
		{
		case IMPL_RPC_SERVER:
			componentName = "RPC Server for " + componentName;
			break;
		case IMPL_LISTENER:
			componentName = "Listener for " + componentName;
			break;
		case IMPL_BRIDGE:
			componentName = componentName + " Bridge";
			break;
		case IMPL_ADAPTER_CONNECTION:
			componentName = componentName + " Connection";
			break;
		default:
			break;
		}

		bridgeResources = new BridgeResources(componentName);

		// Example: "X Bridge" and product version v give "X Bridge v".
		componentNameVersion = componentName + ' ' + EntireXVersion.getProductVersion();

		targetMsgType = defaultTargetMsgType;
		this.implementationType = implementationType;
	}

	/**
	 * @return the component name and version as one string
	 */
	public String getComponentNameVersion()
	{
		return componentNameVersion;
	}

	/**
	 * Sets the source message type.
	 *
	 * @param sourceMsgType Message type of the source
	 */
	public void setSourceMsgType(Configuration.MessageType sourceMsgType)
	{
		this.sourceMsgType = sourceMsgType;
	}

	/** Return the transporter. */
	public TargetTransporter<RequestResponseData> getTargetTransporter()
	{
		return transporter;
	}

	/**
	 * Return the source message type.
	 *
	 * @return The source message type
	 */
	public MessageType getSourceMsgType()
	{
		return sourceMsgType;
	}

	/**
	 * Sets the target message type.
	 *
	 * @param targetMsgType Message type of the target
	 */
	public void setTargetMsgType(Configuration.MessageType targetMsgType)
	{
		this.targetMsgType = targetMsgType;
	}

	/**
	 * Returns the target message type.
	 *
	 * @return The target message type
	 */
	public MessageType getTargetMsgType()
	{
		return targetMsgType;
	}

	/**
	 * Sets the {@link #transformer} for this bridge.
	 *
	 * @param transformer Transformer to set
	 */
	public void setTransformer(TransformerInterface<RequestResponseData> transformer)
	{
		this.transformer = transformer;
	}

	/**
	 * Return the transformer of this bridge.
	 *
	 * @return The transformer
	 */
	public TransformerInterface<RequestResponseData> getTransformer()
	{
		return transformer;
	}

	/**
	 * Returns the bridge specific properties.
	 *
	 * @return The bridge specific properties
	 */
	public BridgeProperties getBridgeProperties()
	{
		return props;
	}

	/**
	 * Sets the bridge specific properties.
	 *
	 * @param p Bridge specific properties to set
	 */
	public void setBridgeProperties(BridgeProperties p)
	{
		props = p;
		// With null properties the server flags and xmlEncoding keep their previous values.
		if (p == null)
			return;
		// targetMarshalling is matched case-insensitively; a value other than "natural" or "cobol"
		// leaves both flags false, so every protocol version is accepted.
		isNaturalServer = props.getStringProperty(targetMarshalling).equalsIgnoreCase("natural");
		isCOBOLServer = props.getStringProperty(targetMarshalling).equalsIgnoreCase("cobol");

		// store encoding for xml processing
		xmlEncoding = props.getStringProperty(XML_ENCODING, "utf-8");
	}

	/**
	 * Rejects the unsupported names file parameter.
	 *
	 */
	public void processNamesFile()
	{
		String f = props.getStringProperty(NAMES_FILENAME);
		// getStringProperty never returns null, so the emptiness check alone decides; any
		// non-blank value throws.
		if (f != null && !f.isEmpty())
			throw new IllegalArgumentException("Usage of unsupported parameter \"" + NAMES_FILENAME + "\"");
	}

	/**
	 * Gets the implementation specific transformer related to the target message type.
	 *
	 * @return the implementation specific transformer
	 */
	@SuppressWarnings("incomplete-switch")
	protected TransformerInterface<RequestResponseData> getImplementationSpecificTransformer()
	{
		// Uses the current targetMsgType, so BridgeMachine.start must switch it to XML before it
		// reaches this call.
		switch (targetMsgType)
		{
		case MSG_TYPE_RPC_MESSAGE:
			return new RPCMessageTransformer(this, getBridgeProperties().getStringProperty(
				Configuration.TARGET_ENCODING));

		case MSG_TYPE_STRUCT_DATA:
			return new Transformer(this);

		case MSG_TYPE_CVM_SVM:
			return new CobolTransformer(getBridgeProperties().getStringProperty(Configuration.TARGET_ENCODING),
					getBridgeProperties().getBooleanProperty(Configuration.COBOL_IGNORE_DECIMAL_ERROR), false);

		case MSG_TYPE_FROM_IMPLEMENTATION:
		case MSG_TYPE_CVM_SVM_CUSTOM:
			// These types require the implementation to supply its own transformer; reaching this
			// point means none was provided.
			throw new IllegalArgumentException("Missing Transformer Implementation");

		default:
			throw new IllegalArgumentException("Illegal default Target Message Type: " + targetMsgType);
		}
	}

	public Logger getLogger()
	{
		return logger;
	}

	/** Returns the resource. */
	public BridgeResources getResource()
	{
		return bridgeResources;
	}

	/**
	 * Returns the error class.
	 *
	 * @return class of any error as string
	 */
	public abstract String getErrorClass();


	/**
	 * Gets the maximum RPC protocol version allowed by this bridge.
	 *
	 * @return the maximum allowed RPC protocol version
	 */
	public int getMaxRPCProtocolVersion()
	{
		// Non-Natural servers, including servers with no marshalling set, report 2050 as the
		// maximum.
		return isNaturalServer ? PROTOCOL_VERSION_NATURAL : 2050;
	}

	/**
	 * Checks if is RPC protocol version allowed by this bridge.
	 *
	 * @param version contains the RPC protocol version as Int
	 * @return true if the RPC protocol version is allowed by this bridge
	 */
	public boolean checkRPCProtocolVersion(int version)
	{
		if (isNaturalServer)
			return (version == PROTOCOL_VERSION_NATURAL);
		else if (isCOBOLServer)
			return (version >= MIN_PROTOCOL_VERSION_COBOL);
		else
			return (true); // Otherwise any
	}


	public boolean isMonitoringEnabled()
	{
		return monitoringEnabled;
	}

	public void setMonitoringEnabled(boolean b)
	{
		monitoringEnabled = b;
	}

	public String getXmlEncoding()
	{
		return xmlEncoding;
	}


	protected int getCommunicationModes()
	{
		return 6;
	}

	public boolean isInternalBridge()
	{
		return internalBridge;
	}


	public void setInternalBridge(boolean internalBridge)
	{
		this.internalBridge = internalBridge;
	}

	/**
	 * Returns the server mapping folder (if any).<br>
	 * This method can be overridden for specific server types.
	 *
	 * @return the server mapping folder; default implementation returns empty String
	 */
	protected String getServerMappingFolder()
	{
		return "";
	}

	/**
	 * Reads the mappings from the SVM files in the server mapping folder (only 'P' and 'M' type mappings).<br>
	 * The folder is processed only once; later calls return the stored result.
	 *
	 * @return a map containing all mapping classes found.
	 */
	Map<String, MappingData> readSVMMappings()
	{
		if (svmProcessed)
			return svmMapping;
		// Set before the folder is read, so a missing or invalid folder is not retried and later
		// calls return null.
		svmProcessed = true; // process the mapping folder only once

		ArrayList<String> mappingList;
		String mappingFolderName = getServerMappingFolder();
		// The default getServerMappingFolder returns "", so without an override no mappings are
		// read and null is returned.
		if (mappingFolderName.isEmpty())
			return null;
		Dump.log("Read mappings from folder: '" + mappingFolderName + "'.");
		File mappingFolder = new File(mappingFolderName);
		if (mappingFolder.isDirectory())
		{
			mappingList = new ArrayList<String>();
			File[] fileList = mappingFolder.listFiles();
			// listFiles returns null on an I/O error; the folder is then treated as empty and an
			// empty map results.
			if (fileList != null)
			{
				for (int i = 0; i < fileList.length; i++)
				{
					String absolutePath = fileList[i].getAbsolutePath();
					if (absolutePath.toLowerCase(Locale.ENGLISH).endsWith(".svm"))
					{
						String line;
						try (BufferedReader reader = new BufferedReader(new FileReader(absolutePath)))
						{
							while ((line = reader.readLine()) != null)
							{
								// Only lines starting with 'P' or 'M' are kept; empty lines are
								// skipped before charAt to avoid an index error.
								if (line.length() > 0 && (line.charAt(0) == 'P' || line.charAt(0) == 'M'))
								{
									mappingList.add(line);
								}
							}
							Dump.log("SVM file read: '" + absolutePath + "'.");
						}
						catch (IOException caught)
						{
							// A file that cannot be read is only logged; lines already collected
							// from it stay in the list and the remaining files are still
							// processed.
							Dump.log(caught.toString());
						}
					}
					else
					{
						Dump.log("Other file skipped: '" + absolutePath + "'.");
					}
				}
			}

			// Parse the mapping lines
			svmMapping = new HashMap<String, MappingData>();

			for (String mapping : mappingList)
			{
				SVMParser parser;
				MappingData newMapping;

				parser = new SVMParser(mapping);
				newMapping = new MappingData(parser);
				// MappingData adds itself to the shared map; how duplicate keys are handled is
				// left to MappingData.put.
				newMapping.put(svmMapping);
				Dump.log("Finished reading mappings from folder: '" + mappingFolderName + "'.");
			}
		}
		else
		{
			Dump.log("Folder for SVM files '" + mappingFolderName + "' is invalid (not a folder).");
			return null;
		}
		return svmMapping;

	}

	protected char getBufferTypeDefault()
	{
		return 'D';
	}

	/**
	 * Sets the supported call type.
	 *
	 * @param call_type the call type, supported as requesting server type
	 */
	public void setSupportedCallType(final char call_type)
	{
		// Duplicates are not filtered; the first call type added becomes the default interface
		// type.
		supportedCallTypes.add(call_type);
	}

	/**
	 * Gets the supported call types.
	 *
	 * @return the list of supported call types
	 */
	public List<Character> getSupportedCallTypes()
	{
		// The live list is returned, so callers can change the supported call types.
		return supportedCallTypes;
	}

	public ImplementationType getImplementationType()
	{
		return implementationType;
	}

	/**
	 * Returns the first supported call type, or a blank if none is set.
	 *
	 * @return the default interface type
	 */
	char getDefaultInterfaceType()
	{
		if (supportedCallTypes.isEmpty())
			return ' ';
		return supportedCallTypes.get(0).charValue();
	}


	public static final String TARGET_ENCODING = "entirex.bridge.targetencoding";
	static String targetMarshalling = "entirex.bridge.marshalling";

	/**
	 * Property key that specifies whether the COBOL transformer ignores decimal errors.
	 */
	public static final String COBOL_IGNORE_DECIMAL_ERROR = "cobol.ignore.decimal.error";
}
