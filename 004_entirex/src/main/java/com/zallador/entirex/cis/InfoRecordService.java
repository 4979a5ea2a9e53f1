package com.zallador.entirex.cis;

import java.io.PrintStream;

/**
 * This class contains all the information about a service.
 **/

public class InfoRecordService extends InfoRecord {

	/**
	 * Server class.
	 */
	String serverClass;

	/**
	 * Server name.
	 */
	String serverName;

	/**
	 * Service name.
	 */
	String service;

	/**
	 * Name of the translation routine.
	 */
	String translationName;

	/**
	 * Conversation timeout in seconds.
	 */
	int conversationTimeout;

	/**
	 * Number of active server.
	 */
	int activeServers;

	/**
	 * The number of active conversations.
	 */
	int activeConversations;

	/**
	 * Highest number of active conversations.
	 */
	int highestNumberOfConversations;

	/**
	 * The number of actives Long Message Buffers.
	 */
	int activeLongBuffers;

	/**
	 * Highest number of active long buffers.
	 */
	int highestNumberOfLongBuffers;

	/**
	 * The number of actives Short Message Buffers.
	 */
	int activeShortBuffers;

	/**
	 * Highest number of active short buffers.
	 */
	int highestNumberOfShortBuffers;

	/**
	 * The number of waiting servers
	 */
	int waitServer;

	/**
	 * The number of occupied servers.
	 */
	int occupiedServer;

	/**
	 * The number of the active pending conversations.
	 */
	int activePendingConversations;

	/**
	 * The highest number of active pending conversations.
	 */
	int highestNumberOfPendingConversations;

	/**
	 * The overall number of requests sent to this service.
	 */
	int requests;

	/**
	 * The maximum number of active UOW.
	 */
	int maxNumberOfActiveUOW;

	/**
	 * The maximum number of UOW broker messages. 0 means no limitation.
	 */
	int maxNumberOfMessagesInOneUOW;

	/**
	 * The maximum lifetime of an UOW in seconds. 0 means no limitation.
	 */
	int maxLifetimeOfUOW;

	/**
	 * The maximum number of bytes in the application-part of the broker
	 * message. 0 means no limitation.
	 */
	int maxMessageSize;

	/**
	 * Current number of active UOW.
	 */
	int activeUOW;

	/**
	 * Indicates whether the UOW status data should be persistently stored in
	 * the broker
	 */
	boolean storeUOWToBroker;

	/**
	 * Multiplier for calculating an additional lifetime of an UOW status of the
	 * broker stub
	 */
	byte uowStatusLifetimeMultiplier;
	/**
	 * Indicates, whether new messages are published with the
	 * NO_STATUS_IND_MASK (new messages have no UOW status). This is only then
	 * true, when the entire service works successful with messages without a
	 * special UOW status attribute.
	 */
	boolean defaultStatusAttributeForAllUOW;

	/**
	 * Contains the global status of the encryption.
	 */
	byte encryptionLevel;

	/**
	 * The number of active attached servers.
	 */
	int activeAttachServers;

	/**
	 * Additional time
	 */
	int uowStatusAdditionalLifetime;

	/**
	 * Contains the number of reserved conversations for allocation at program
	 * start
	 */
	int numberOfConversations;

	/**
	 * Contains the number of reserved servers for allocation at program start
	 */
	int numberOfServers;

	/**
	 * Contains the number of reserved long message buffers for allocation at
	 * program start
	 */
	int numberOfLongMessageBuffers;

	/**
	 * Contains the number of reserved short message buffers for allocation at
	 * program start
	 */
	int numberOfShortMessageBuffers;

	/**
	 * A name defined by the client to start a conversation.
	 */
	String nameOfConversationRoutine;

	/**
	 * Optional conversation parameters.
	 */
	String conversationParameters;

	/**
	 * Field to indicate if the SAG Adabas Controller is used (single system
	 * replication)
	 */
	boolean adabasReplicatorFlag;

	/**
	 * True if the server works in single conversation mode.
	 */
	boolean singleConversationMode;

	/**
	 * True if the server works in single conversation mode with the attribute
	 * "prefetch".
	 */
	boolean singleConversationModePrefetch;

	/**
	 * The set of processing flags (Remote Procedure Call - programming style)
	 */
	String rpcMarker;

	/**
	 * Contains the number of attempts to postpone
	 */
	int maxPostponeAttempts;
	/**
	 * Contains the reconnect time in seconds
	 */
	int secPostponeDelay;

	/**
	 * Returns the number of active attached servers.
	 * 
	 * @return activeAttachServers - number of active attached servers.
	 */
	public int getActiveAttachServers() {
		// All fields in this class are package-private, with no setters, so only code in this
		// package fills them. The getters return the stored values unchanged.
		return (activeAttachServers);
	}

	/**
	 * Returns the number of active conversations
	 */
	public int getActiveConversations() {
		return (activeConversations);
	}

	/**
	 * Returns the number of actives Long Message Buffers.
	 */
	public int getActiveLongBuffers() {
		return (activeLongBuffers);
	}

	/**
	 * Returns the number of active pending conversations.
	 */
	public int getActivePendingConversations() {
		return (activePendingConversations);
	}

	/**
	 * Returns the number of active server.
	 */
	public int getActiveServers() {
		return (activeServers);
	}

	/**
	 * Returns the number of actives Short Message Buffers.
	 */
	public int getActiveShortBuffers() {
		return (activeShortBuffers);
	}

	/**
	 * Returns the number if active UOW
	 */
	public int getActiveUOW() {
		return (activeUOW);
	}

	/**
	 * Get the current set conversation parameters value.
	 */
	public String getConversationParameters() {
		return (conversationParameters);
	}

	/**
	 * Returns the conversation timeout in seconds.
	 */
	public int getConversationTimeout() {
		return (conversationTimeout);
	}

	/**
	 * Contains the current global status of the encryption.
	 */
	public byte getEncryptionLevel() {
		// The byte is returned as stored, with no range check. Java bytes are signed, so a stored
		// 0xFF reads as -1.
		return (encryptionLevel);
	}

	/**
	 * Returns the highest number of active conversations.
	 */
	public int getHighestNumberOfConversations() {
		return (highestNumberOfConversations);
	}

	/**
	 * Returns the highest number of active long buffers.
	 */
	public int getHighestNumberOfLongBuffers() {
		return (highestNumberOfLongBuffers);
	}

	/**
	 * Returns the highest number of active pending conversations.
	 */
	public int getHighestNumberOfPendingConversations() {
		return (highestNumberOfPendingConversations);
	}

	/**
	 * Returns the highest number of active short buffers.
	 */
	public int getHighestNumberOfShortBuffers() {
		return (highestNumberOfShortBuffers);
	}

	/**
	 * Returns the maximum lifetime of an UOW in seconds (0 means no
	 * limitation).
	 */
	public int getMaxLifetimeOfUOW() {
		// A value of 0 means no limit, so callers must not treat 0 as a zero-second lifetime.
		return (maxLifetimeOfUOW);
	}

	/**
	 * Returns the maximum number of bytes in the application-part. (0 means no
	 * limitation).
	 */
	public int getMaxMessageSize() {
		// A value of 0 means no limit, not zero bytes.
		return (maxMessageSize);
	}

	/**
	 * Returns the maximum number of active UOW.
	 */
	public int getMaxNumberOfActiveUOW() {
		return (maxNumberOfActiveUOW);
	}

	/**
	 * Returns the maximum number of UOW broker messages (0 means no
	 * limitation).
	 */
	public int getMaxNumberOfMessagesInOneUOW() {
		// A value of 0 means no limit, not zero messages.
		return (maxNumberOfMessagesInOneUOW);
	}

	/**
	 * Returns the name of a client defined routine to start a conversation.
	 */
	public String getNameOfConversationRoutine() {
		return (nameOfConversationRoutine);
	}

	/**
	 * Returns the number of reserved conversations for allocation at program
	 * start.
	 */
	public int getNumberOfConversations() {
		return (numberOfConversations);
	}

	/**
	 * Returns the number of reserved long message buffers for allocation at
	 * program start.
	 */
	public int getNumberOfLongMessageBuffers() {
		return (numberOfLongMessageBuffers);
	}

	/**
	 * Returns the number of reserved server for allocation at program start.
	 */
	public int getNumberOfServers() {
		return (numberOfServers);
	}

	/**
	 * Returns the number of reserved short message buffers for allocation at
	 * program start.
	 */
	public int getNumberOfShortMessageBuffers() {
		return (numberOfShortMessageBuffers);
	}

	/**
	 * Returns the number of occupied servers.
	 */
	public int getOccupiedServer() {
		return (occupiedServer);
	}

	/**
	 * Returns the overall number of requests sent to this service.
	 */
	public int getRequests() {
		return (requests);
	}

	/**
	 * Returns the current server class.
	 */
	public String getServerClass() {
		return (serverClass);
	}

	/**
	 * Returns the current server name.
	 */
	public String getServerName() {
		return (serverName);
	}

	/**
	 * Returns the service name.
	 */
	public String getService() {
		return (service);
	}

	/**
	 * Returns the name of the translation routine.
	 */
	public String getTranslationName() {
		return (translationName);
	}

	/**
	 * Returns additional lifetime of an UOW status, which is managed by the
	 * broker stub
	 */
	public int getUowStatusAdditionalLifetime() {
		return (uowStatusAdditionalLifetime);
	}

	/**
	 * Returns multiplicator for calculating an additional lifetime of an UOW
	 * status in the broker stub
	 */
	public byte getUowStatusLifetimeMultiplier() {
		// Returned as a signed byte, so values above 127 read as negative numbers.
		return (uowStatusLifetimeMultiplier);
	}

	/**
	 * Returns the number waiting server.
	 */
	public int getWaitServer() {
		return (waitServer);
	}

	/**
	 * Returns true, if new messages are published with the NO_STATUS_IND_MASK
	 * (new messages are without a UOW status) when the entire service works
	 * successfully with messages without a UOW status.
	 */
	public boolean isDefaultStatusAttributeForAllUOW() {
		// Returned exactly as stored. This class does not derive the flag from any other field.
		return (defaultStatusAttributeForAllUOW);
	}

	/**
	 * Indicates whether the UOW status data should be persistently stored in
	 * the broker
	 */
	public boolean isStoreUOWToBroker() {
		return (storeUOWToBroker);
	}

	/**
	 * Returns true, if the SAG Adabas Controller is used (single system
	 * replication).
	 */
	public boolean isAdabasReplicatorFlag() {
		return (adabasReplicatorFlag);
	}

	/**
	 * Returns true, if the CIS works with single conversation mode.
	 */
	public boolean isSingleConversationMode() {
		return (singleConversationMode);
	}

	/**
	 * Returns true, if the CIS works with single conversation mode attribute
	 * "prefetch".
	 */
	public boolean isSingleConversationModePrefetch() {
		return (singleConversationModePrefetch);
	}

	/**
	 * Returns the string with the set of processing flags.
	 */
	public String getRpcMarker() {
		return (rpcMarker);
	}

	/**
	 * Return the maximum number of attempts of postponing.
	 * 
	 * @return int value
	 */
	public int getMaxPostponeAttempts() {
		return (maxPostponeAttempts);
	}

	/**
	 * Return the reconnect time in seconds.
	 * 
	 * @return int value
	 */
	public int getSecPostponeDelay() {
		return (secPostponeDelay);
	}

	/**
	 * Utility to print all values to system print.
	 * 
	 * @param out
	 *            PrintStream object
	 */
	@Override
	public void print(PrintStream out) {
		// The inherited fields are printed first, then the service fields in declaration order.
		// The > and < markers make blank padding or empty strings visible. For example, an empty
		// serverName prints as "serverName: ><".
		super.print(out);
		out.println("serverClass: >" + serverClass + "<");
		out.println("serverName: >" + serverName + "<");
		out.println("service: >" + service + "<");
		out.println("translationName: >" + translationName + "<");
		out.println("conversationTimeout: >" + conversationTimeout + "<");
		out.println("activeServers: >" + activeServers + "<");
		out.println("activeConversations: >" + activeConversations + "<");
		out.println("highestNumberOfConversations: >"
				+ highestNumberOfConversations + "<");
		out.println("activeLongBuffers: >" + activeLongBuffers + "<");
		out.println("highestNumberOfLongBuffers: >"
				+ highestNumberOfLongBuffers + "<");
		out.println("activeShortBuffers: >" + activeShortBuffers + "<");
		out.println("highestNumberOfShortBuffers: >"
				+ highestNumberOfShortBuffers + "<");
		out.println("waitServer: >" + waitServer + "<");
		out.println("occupiedServer: >" + occupiedServer + "<");
		out.println("activePendingConversations: >"
				+ activePendingConversations + "<");
		out.println("highestNumberOfPendingConversations: >"
				+ highestNumberOfPendingConversations + "<");
		out.println("requests: >" + requests + "<");
		out.println("maxNumberOfActiveUOW: >" + maxNumberOfActiveUOW + "<");
		out.println("maxNumberOfMessagesInOneUOW: >"
				+ maxNumberOfMessagesInOneUOW + "<");
		out.println("maxLifetimeOfUOW: >" + maxLifetimeOfUOW + "<");
		out.println("maxMessageSize: >" + maxMessageSize + "<");
		out.println("activeUOW: >" + activeUOW + "<");
		// Booleans print as true or false. The byte fields uowStatusLifetimeMultiplier and
		// encryptionLevel print as signed decimal numbers.
		out.println("storeUOWToBroker: >" + storeUOWToBroker + "<");
		out.println("uowStatusLifetimeMultiplier: >"
				+ uowStatusLifetimeMultiplier + "<");
		out.println("defaultStatusAttributeForAllUOW: >"
				+ defaultStatusAttributeForAllUOW + "<");
		out.println("encryptionLevel: >" + encryptionLevel + "<");
		out.println("activeAttachServers: >" + activeAttachServers + "<");
		out.println("uowStatusAdditionalLifetime: >"
				+ uowStatusAdditionalLifetime + "<");
		out.println("numberOfConversations: >" + numberOfConversations + "<");
		out.println("numberOfServers: >" + numberOfServers + "<");
		out.println("numberOfLongMessageBuffers: >"
				+ numberOfLongMessageBuffers + "<");
		out.println("numberOfShortMessageBuffers: >"
				+ numberOfShortMessageBuffers + "<");
		// conversationParameters is the only field in this class that print() leaves out, so its
		// value never appears in this output.
		out.println("nameOfConversationRoutine: >"
				+ nameOfConversationRoutine + "<");
		out.println("adabasReplicatorFlag: >" + adabasReplicatorFlag + "<");
		out.println("singleConversationMode: >" + singleConversationMode + "<");
		out.println("singleConversationModePrefetch: >"
				+ singleConversationModePrefetch + "<");
		out.println("rpcMarker: >" + rpcMarker + "<");
		out.println("maxPostponeAttempts: >" + maxPostponeAttempts + "<");
		out.println("secPostponeDelay: >" + secPostponeDelay + "<");
	}

} /* InfoRecordService */
