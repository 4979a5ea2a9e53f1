package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.dynamicrpc.FormatBufferParser;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.idl.svm.SVMParser;

import java.util.List;
import java.util.Map;

/** Class that contains the formatbufferentries
 */
public class Formatter {
	private final FormatBufferEntries fbeRequest = new FormatBufferEntries();

	private final FormatBufferEntries fbeReply = new FormatBufferEntries();

	private final FormatBufferEntries fbeComplete = new FormatBufferEntries();

	private int requestType;

	private final RPCMessage rpcMessage;

	private char bufferType;

	private final Configuration configuration;

	private MappingData mapping;

	private String targetProgram;

	private String channelName;

	private char interfaceType;

	/** Offset of the programming language in the mapping metadata.
	 */
	private static final int OFFSET_TARGET_LANGUAGE = 15;

	// Offset of the language flavour in the mapping metadata
	private static final int OFFSET_TARGET_LANGUAGE_FLAVOUR = 16;

	static final int REQUEST_SEND = 1;

	static final int REQUEST_RECEIVE = 2;

	/** RequestType for RPC */
	public static final int REQUEST_SEND_RECEIVE = 3;

	static final int REQUEST_RELIABLE_SEND = 6;

	/** Creates a new Formatter. An existing mapping must be used.
	 * 
	 * @param config The configuration
	 * @param message The RPC message containing the RPC properties
	 * @param mappingData mapping data
	 * @throws FormatBufferException if buffer format error occurred
	 * @throws RPCMessageException if RPC server mapping invalid
	 */
	public Formatter(FormatBufferEntries formatBufferEntries, Configuration config, RPCMessage message,
			MappingData mappingData) throws FormatBufferException, RPCMessageException {
		rpcMessage = message;
		configuration = config;
		mapping = mappingData;
		init(formatBufferEntries);
	}

	/** Creates a new Formatter
	 * @param config The configuration
	 * @param message The RPC message containing the RPC properties
	 * @throws FormatBufferException if buffer format error occurred
	 * @throws RPCMessageException if RPC server mapping invalid
	 */
	public Formatter(FormatBufferEntries formatBufferEntries, Configuration config, RPCMessage message)
			throws FormatBufferException, RPCMessageException {
		rpcMessage = message;
		configuration = config;
		// Returns null when neither an SVM nor a message mapping exists; init then falls back to
		// the configuration defaults.
		mapping = searchMapping();
		init(formatBufferEntries);
	}

	/** Creates a new Formatter using a different format buffer entries but using the general properties from another formatter.
	 * @param formatBufferEntries format buffer entries to use
	 * @param source Formatter as source for the general properties
	 * @throws FormatBufferException if buffer format error occurred
	 * @throws RPCMessageException if RPC server mapping invalid
	 */
	public Formatter(FormatBufferEntries formatBufferEntries, Formatter source) throws FormatBufferException,
			RPCMessageException {
		// Reuses the source's mapping as is, so searchMapping is not run again and only the
		// entries differ.
		this(formatBufferEntries, source.configuration, source.rpcMessage, source.mapping);
	}

	/* Check mapping and initialize properties */
	private void init(FormatBufferEntries fbes) throws RPCMessageException, FormatBufferException {
		// The server mapping of the message is checked only for targets other than the CVM/SVM
		// message types.
		if (configuration.getTargetMsgType() != Configuration.MessageType.MSG_TYPE_CVM_SVM
				&& configuration.getTargetMsgType() != Configuration.MessageType.MSG_TYPE_CVM_SVM_CUSTOM) {
			rpcMessage.checkMessageServerMapping();
		}

		// Blank buffer and interface types in a mapping fall back to the configuration defaults;
		// without a mapping the defaults are used and the program name comes from the message.
		if (mapping != null) {
			bufferType = mapping.getBufferType();
			if (bufferType == ' ') {
				bufferType = configuration.getBufferTypeDefault();
			}

			targetProgram = mapping.getProgramName();
			channelName = mapping.getChannelName();
			interfaceType = mapping.getInterfaceType();
			if (interfaceType == ' ') {
				interfaceType = configuration.getDefaultInterfaceType();
			}
			// Runs only after interfaceType has been resolved, because checkCallType reads it.
			checkMapping();
		}
		else {
			bufferType = configuration.getBufferTypeDefault();
			targetProgram = rpcMessage.getProgramName();
			interfaceType = configuration.getDefaultInterfaceType();
		}

		// Passed-in entries take priority; they are parsed from the mapping or the message buffers
		// only when null.
		FormatBufferEntries fbeTemp = fbes;
		if (fbeTemp == null) {
			if (mapping != null) {
				// Standard way of getting format entries
				fbeTemp = FormatBufferParser.createEntries(mapping, null);
			}
			else {
				// Getting format buffer entries from the format buffer
				// and value buffer of the message
				fbeTemp = FormatBufferParser
						.createEntries(rpcMessage.getRPCFormatbufferString(), rpcMessage.getRPCValuebufferString(), null);
			}
		}

		boolean send = false;
		boolean receive = false;
		for (int i = 0; i < fbeTemp.size(); i++) {
			FormatBufferEntry e = fbeTemp.getEntry(i);
			// An INOUT entry passes both checks, so it lands in the request and reply lists but
			// only once in the complete list, which keeps the original entry order.
			if (e.isIn()) {
				// IN or INOUT
				fbeRequest.addEntry(e);
				fbeComplete.addEntry(e);
				send = true;
			}
			if (e.isOut()) {
				// OUT or INOUT
				fbeReply.addEntry(e);
				// OUT-only entries are added here so fbeComplete holds each entry exactly once.
				if (!e.isIn()) {
					fbeComplete.addEntry(e);
				}
				receive = true;
			}
		}

		// Set the request type
		if (send && receive) {
			requestType = REQUEST_SEND_RECEIVE;
		}
		else if (send) {
			if (rpcMessage.isReliable()) {
				requestType = REQUEST_RELIABLE_SEND;
			}
			else {
				requestType = REQUEST_SEND;
			}
		}
		else {
			// With no IN or OUT entries, buffer type 'S' still makes a full send/receive call;
			// every other buffer type only receives.
			requestType = (bufferType == 'S') ? REQUEST_SEND_RECEIVE : REQUEST_RECEIVE;
		}
		// Reliable RPC allows only IN parameters, so any entry with an OUT direction ends
		// construction with an exception.
		if (rpcMessage.isReliable() && requestType != REQUEST_RELIABLE_SEND) {
			throw new FormatBufferException(Integer.toString(requestType), "Illegal request type for Reliable RPC");
		}
	}

	RPCMessage getRPCMessage() {
		return rpcMessage;
	}

	/** Returns all format buffer entries used for the RPC request
	 * @return The request format buffer entries
	 */
	public FormatBufferEntries getRequestFormat() {
		return fbeRequest;
	}

	/** Returns all format buffer entries used for the RPC reply
	 * @return The reply format buffer entries
	 */
	public FormatBufferEntries getReplyFormat() {
		return fbeReply;
	}

	/** Returns all format buffer entries for the whole RPC
	 * @return The whole format buffer entries
	 */
	public FormatBufferEntries getCompleteFormat() {
		return fbeComplete;
	}

	/** Returns the name of the target program on the server
	 * @return The name of the target program
	 */
	public String getTargetProgram() {
		return targetProgram;
	}

	/** Returns the interface type of the server
	 * @return The interface type of the server
	 */
	public char getInterfaceType() {
		return interfaceType;
	}

	/** Returns the RPC request type
	 * @return The request type
	 */
	public int getRequestType() {
		return requestType;
	}

	/** Returns the Buffer type
	 * @return The buffer type
	 */
	public char getBufferType() {
		return bufferType;
	}

	/** Returns the channel name, when the channel is selected by the mapping
	 * @return The configured channel
	 */
	public String getChannelName() {
		return channelName;
	}

	/* Check the programming language, mapping version and call type of the mapping
	 * against the supported values.
	 */
	private void checkMapping() throws RPCMessageException {

		String libraryName = rpcMessage.getLibraryName();
		String programName = rpcMessage.getProgramName();

		// 'O' is the only target language accepted here.
		checkProgrammingLanguage(libraryName, programName, mapping.getMetaData(), 'O');

		checkMappingVersion(libraryName, programName, mapping.getSvmVersion());

		checkCallType(libraryName, programName, configuration.getSupportedCallTypes());
	}

	/* Searches the SVM mappings and the message properties for a mapping and returns the one found, or null */
	private MappingData searchMapping() throws RPCMessageException {
		String libraryName = rpcMessage.getLibraryName();
		String programName = rpcMessage.getProgramName();
		MappingData mappingSVM = searchSVMMapping(libraryName, programName);
		String mappingCVM = rpcMessage.getProperties().getProperty("SM");
		// A program may be mapped by SVM or by the "SM" message property, but not by both; having
		// both raises error 56.
		if (mappingSVM != null && mappingCVM != null) {
			throw new RPCMessageException(56, RPCMessageException.getString(
					56, new String[] { programName, libraryName }));
		}
		// When there is no SVM entry, the mapping is built from the message itself.
		if (mappingSVM == null && mappingCVM != null) {
			return new MappingData(rpcMessage);
		}
		return mappingSVM;
	}

	private MappingData searchSVMMapping(String libraryName, String programName) {
		// A null map means no SVM mappings are available, so the search reports no mapping.
		Map<String, MappingData> svmMapping = configuration.readSVMMappings();
		if (svmMapping != null) {
			return MappingData.get(svmMapping, libraryName, programName);
		}
		return null;
	}

	/* Check for SVM mapping version */
	private void checkMappingVersion(String libraryName, String programName, String mappingVersion)
			throws RPCMessageException {
		// A null version skips the check, so mappings without a version are accepted.
		if (mappingVersion != null) {
			if (!SVMParser.checkServerMappingVersion(mappingVersion)) {
				// SVM mapping version is not supported
				throw new RPCMessageException(57,
						RPCMessageException.getString(57,
								new String[] { programName, libraryName, mappingVersion }));
			}
		}
	}

	/** Check for equality between requested target programming language and supported target language.
	 * If the mapping data is for a different programming language, an exception is thrown.
	 * Checking is only done if metadata exist and their trimmed length is at least OFFSET_TARGET_LANGUAGE.
	 */
	private void checkProgrammingLanguage(String libraryName, String programName, String mappingMetaData,
			char programmingLanguage) throws RPCMessageException {
		// The length is measured after trimming, but the character is read from the untrimmed
		// string at index 15. Short or null metadata skips the check.
		if (mappingMetaData != null && mappingMetaData.trim().length() >= OFFSET_TARGET_LANGUAGE) {
			if (programmingLanguage != mappingMetaData.charAt(OFFSET_TARGET_LANGUAGE)) {
				String language = IDLMetadata.targetlanguageAsString(mappingMetaData.charAt(OFFSET_TARGET_LANGUAGE));
				throw new RPCMessageException(53,
						RPCMessageException.getString(53,
								new String[] { programName, libraryName, language }));
			}
		}
	}

	/* Check for authorized call types */
	private void checkCallType(String libraryName, String programName, List<Character> interfaceTypes)
			throws RPCMessageException {
		// An empty list of supported call types allows every interface type, and so does a blank
		// interface type.
		if (!interfaceTypes.isEmpty()) {
			if (interfaceType != ' ' && !interfaceTypes.contains(Character.valueOf(interfaceType))) {
				throw new RPCMessageException(54, RPCMessageException
						.getString(54, new String[] { programName,
								libraryName,
								IDLMetadata.interfaceTypeAsString(interfaceType, mapping.getMetaData().charAt(
										OFFSET_TARGET_LANGUAGE), mapping.getMetaData().charAt(
										OFFSET_TARGET_LANGUAGE_FLAVOUR)) }));
			}
		}
	}
}
