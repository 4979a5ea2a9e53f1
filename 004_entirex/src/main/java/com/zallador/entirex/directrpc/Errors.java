package com.zallador.entirex.directrpc;

import java.text.MessageFormat;

/**
 * Errors that can occur when using DirectRPC.
 * 
 * Based on Entire X Broker ACI return codes.
 *
 */
public class Errors {

	/** Error number for "Direct RPC not started". */
	public static final String DIRECT_RPC_NOT_ACTIVE_NUMBER = "0008";

	/**
	 * Each entry is {error class, error number, MessageFormat text}; a null class means the
	 * current class applies.
	 */
	static final String[] USER_DOES_NOT_EXIST = { "0002", "0002", "User does not exist" };
	static final String[] NO_MESSAGE = { "0003", "0003", "No matching conversation found" };
	static final String[] NO_CONVERSATION = { "0003", "0003", "No matching conversation found for {0}" };
	static final String[] PARTNER_EOC = { "0003", "0005", "Partner finished the conversation" };
	static final String[] NOT_REGISTERED = { "0007", "0007", "{0} not registered" };
	static final String[] SHUTDOWN_IMMED_REQUIRED = { "0010", "0050", "Shutdown IMMED required" };
	static final String[] SHUTDOWN_QUIESCE_REQUIRED = { "0010", "0051", "Shutdown QUIESCE required" };
	static final String[] NO_LAST_MESSAGE = { "0020", "0006", "API: Last Message Not Found" };
	static final String[] MESSAGE_TRUNCATED = { "0020", "0094", "API: MSG Truncated To Fit Receive-Buffer" };
	static final String[] NO_REGISTER = { "0020", "0098", "{0} not possible without Register ({1})" };
	static final String[] LOGON_REQUIRED = { "0020", "0134", "LOGON required" };
	static final String[] INVALID_FUNCTION = { "0020", "0182", "Invalid FUNCTION {0}" };
	static final String[] INVALID_SERVICE = { "0020", "0183", "Invalid CLASS/NAME/SERVICE" };
	static final String[] INVALID_FUNC_CONVID = { "0020", "0185", "Invalid FUNCTION/CONVID combination ({0}/{1})" };
	static final String[] INVALID_FUNC_OPTION = { "0020", "0187", "Invalid FUNCTION/OPTION combination ({0}/{1})" };
	static final String[] INCONSISTENT_SECURITY = { "0020", "0379", "Inconsistent security installation{0}" };
	static final String[] INVALID_API_VERSION = { "0020", "0208", "Invalid API version {0}" };
	static final String[] WAIT_TIMEOUT = { "0074", "0074", "WAIT timeout occurred" };
	static final String[] SPFX_ERROR = { "0078", "0221", "Invalid SPFX version {0}" };
	static final String[] REGISTERED_WITHOUT_ATTACH = { "0020", "0052", "Already registered without ATTACH ({0})" };
	static final String[] REGISTERED_WITH_ATTACH = { "0020", "0048", "Already registered with ATTACH ({0})" };
	static final String[] REGISTER_INTERNAL = { "0020", "0268", "Register for internal service {0} rejected" };
	static final String[] NO_SINGLECONVERSATION_MODE = { "0020", "0901", "User did not request SINGLE-CONV-MODE ({0})" };
	static final String[] SCM_MISMATCH_ERROR = { "0020", "0911", "ARF SEND Mismatching USER-ID and TOKEN ({0})" };
	static final String[] BAD_USERID = { "0008", "0350", "Bad user ID detected, access denied" };
	/**
	 * Unlike the class 0020 entries, these use class 0300.
	 */
	static final String[] SCM_MISSSING_TOKEN = { "0300", "0078", "Missing TOKEN" };
	static final String[] CMD_SERVICE_NOT_FOUND = { "0300", "0052", "Service {0} not found" };

	// No own error class: the current class is used
	static final String[] PROCESSOR_SOCKET_ERROR = { null, "0001", "Exception during processing call: {0}" };
	static final String[] TRANSPORT_NOT_ACTIVE = { null, "0002", "Transport session not active" };
	static final String[] INVALID_REGISTER = { null, "0004", "Invalid register: replicate from different transport ({0})" };
	static final String[] SEND_RECEIVE_ERROR = { null, "0005", "Send with wait not possible for servers ({0})" };
	static final String[] SEND_ONLY_ERROR = { null, "0006", "Send with no wait not possible for clients ({0})" };
	static final String[] RECEIVE_ERROR = { null, "0007", "Receive not possible for clients ({0})" };
	/**
	 * The number is also exposed as DIRECT_RPC_NOT_ACTIVE_NUMBER so callers can match it without
	 * this array.
	 */
	static final String[] DIRECT_RPC_NOT_ACTIVE = { null, DIRECT_RPC_NOT_ACTIVE_NUMBER, "Direct RPC not started" };
	static final String[] INFO_ERROR = { null, "0009", "Information Service error: {0}" };
	static final String[] COMMAND_ERROR = { null, "0010", "Command Service error: {0}" };
	static final String[] NO_PUB_SUB = { null, "0012", "Publish and Subscribe not supported" };
	static final String[] NO_CHARSET = { null, "0013", "Character set for {0} not available" };
	static final String[] ILLEGAL_LS = { null, "0014", "Encoding LS={0} not supported" };
	static final String[] WRONG_CHARSET = { null, "0015", "{0}" };
	static final String[] UOW_SEND_REPLY_ERROR = { null, "0017", "Send with wait not possible for UOWs ({0})" };
	static final String[] SCM_FILE_ERROR = { null, "0018", "Unable to load/store Single Conversation Mode data: {0}" };
	static final String[] SCM_CONVID_ERROR = { null, "0019", "Invalid usage of convid: {0}" };
	static final String[] UOW_NOT_REGISTERED = { null, "0020", "No listener enabled for {0}" };
	static final String[] NO_UOW_PROCESSOR = { null, "0021", "UOW Processor not available" };
	static final String[] NO_NEWPASSWORD = { null, "0022", "Newpassword not supported" };

	/**
	 * Notification not processed.
	 * 
	 * Used for notifications.
	 */
	public static final String[] NOTIFICATION_NOT_PROCESSED = { "1000", "Notification not processed" };

	/**
	 * Notification cancelled.
	 * 
	 * Used for notifications.
	 */
	public static final String NOTIFICATION_CANCELLED = "1001";
	
	/**
	 * Static and unsynchronized, so one setting applies process-wide to every class-less error.
	 */
	private static String currentClass = "0400";

	/**
	 * Set the error class used for errors without their own class.
	 * 
	 * @param errorClass
	 *            The error class number.
	 * 
	 */
	public static void setCurrentClass(String errorClass) {
		currentClass = errorClass;
	}

	/**
	 * Get the error class.
	 * 
	 * @param error
	 *            Current error specification.
	 * @return Error class.
	 */
	public static String getErrorClass(String[] error) {
		if (error[0] == null) {
			return currentClass;
		}
		return error[0];
	}

	/**
	 * Get the error class.
	 * 
	 * @return current Error class.
	 */
	public static String getErrorClass() {
		return currentClass;
	}

	/**
	 * Get the error number.
	 * 
	 * @param error
	 *            Current error specification.
	 * @return Error number.
	 */
	public static String getErrorNumber(String[] error) {
		return error[1];
	}

	/**
	 * Construct the error text from an error specification.
	 * 
	 * @param error
	 *            Current error specification.
	 * @param params
	 *            Actual parameters for the error text.
	 * @return Formatted error text.
	 */
	public static String getErrorText(String[] error, String[] params) {
		// Placeholders such as {0} are filled from params by position; extra params are ignored
		// and missing ones remain as literal text.
		return new MessageFormat(error[2]).format(params);
	}

}
