/*
 * Moves RPC payloads between the bridge and IBM MQ queues and builds the text used for tracing and
 * monitoring. sendMessage sets the put options, message format and CCSID, then writes the payload.
 * It writes either the raw bytes or a string decoded with the EntireX code page, runs an optional
 * user exit, puts the message and records the queue status. receiveMessage does the mirror steps:
 * it sets the get options with a wait, calls user exits before and after the get, and then reads
 * the payload back as bytes. Both rely on encodingAndCcsidIdentical, whose static cache is shared
 * by all calls, to decide whether the payload needs conversion.
 */
package com.zallador.entirex.rpcbridge;

import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.constants.MQConstants;
import com.zallador.entirex.aci.Dump;

import java.io.IOException;
import java.util.HashMap;

class MQUtil {
	/**
	 * Each listed reason code gets a fixed text followed by the exception message in parentheses.
	 * For two codes the text is taken from the cause's message instead, and any other code returns
	 * the exception message alone. For example, code 2033 gives "No message available (" + message
	 * + ")".
	 */
	static String getExceptionText(final MQException e) {
		String msg;
		switch (e.reasonCode) {
		case 2042:
			msg = "Object already in use";
			break;
		case 2059:
			msg = "Queue manager not available";
			break;
		case 2058:
			msg = "Queue manager name is not valid or not known";
			break;
		case 2397:
		case 2402:
			msg = e.getCause().getMessage();
			break;
		case 2033:
			msg = "No message available";
			break;
		default:
			return e.getMessage();
		}
		return msg + " (" + e.getMessage() + ")";
	}

	/**
	 * Creates a TransporterException with a message that shows the error text of the MQException.
	 * 
	 * @param type the type of exception to be created
	 * @param e the MQException that needs to be wrapped into a TransporterException
	 * @return a wrapping TransporterException
	 */
	static TransporterException createException(final int type, final MQException e) {
		// The MQException is kept as the cause, so its reason code stays reachable from the
		// wrapper.
		return new TransporterException(type, getExceptionText(e), e);
	}

	/**
	 * Any unlisted CCSID is shown as the bare number. For example, 500 gives "500", even though
	 * getJavaEncodingName maps 500.
	 */
	static String getCharSetName(final int cc) {
		switch (cc) {
		case 1208:
			return "1208 (UTF-8)";
		case 1200:
			return "1200 (UNICODE)";
		case 37:
			return "37 (US_EBCDIC)";
		case 819:
			return "819 (ISO-8859-1)";
		case 850:
			return "850 (ASCII)";
		case 437:
			return "437 (MS-DOS)";
		default:
			return "" + cc;
		}
	}

	/**
	 * Any unlisted CCSID yields null, and dumpMessage passes that null on to Dump.dumpBytes as it
	 * is.
	 */
	private static String getJavaEncodingName(final int cc) {
		switch (cc) {
		case 1208:
			return "UTF8";
		case 1200:
			return "UTF-16";
		case 37:
			return "Cp037";
		case 500:
			return "Cp500";
		case 819:
			return "ISO8859_1";
		case 850:
			return "Cp850";
		default:
			return null;
		}
	}

	/**
	 * An unlisted value is rendered with its number, for example 16 gives "message_type_16".
	 */
	private static String getMessageType(final int m) {
		switch (m) {
		case 1:
			return "request";
		case 2:
			return "reply";
		case 4:
			return "report";
		case 8:
			return "datagram";
		default:
			return "message_type_" + m;
		}
	}

	static String dumpMQGetMessageOptions(final com.ibm.mq.MQGetMessageOptions gmo) {
		return "groupStatus=" + gmo.groupStatus + ",matchOptions=" + gmo.matchOptions + ",options=" + gmo.options
				+ ",resolvedQueueName=" + gmo.resolvedQueueName + ",returnedLength=" + gmo.returnedLength
				+ ",segmentation=" + gmo.segmentation + ",segmentStatus=" + gmo.segmentStatus + ",waitInterval="
				+ gmo.waitInterval;
	}

	/**
	 * Creates a message details string that can e.g. be used for monitoring.
	 * @param msg The MQ message
	 * @param isGet Whether the message was received (true) or is to be sent (false)
	 * @return A message details string
	 * @throws IOException if the message length cannot be determined
	 */
	static String getMessageDetails(final MQMessage msg, final boolean isGet) throws IOException {
		// Fields that still hold their default value, or that are blank or all-zero bytes, are
		// left out, so the string shows only fields that carry something. For example, priority -1
		// is omitted and priority 5 adds ",priority=5".
		return "messageType=" + getMessageType(msg.messageType) + ",messageLen=" + msg.getMessageLength() + ",characterSet="
					+ getCharSetName(msg.characterSet) + ",encoding=" + msg.encoding
					+ getMessageField(",format=", msg.format) + getMessageField(",messageId=", msg.messageId)
					+ getMessageField(",correlationId=", msg.correlationId)
					+ getMessageField(",replyToQueueManagerName=", msg.replyToQueueManagerName)
					+ getMessageField(",replyToQueueName=", msg.replyToQueueName)
					+ getMessageField(",version=", msg.getVersion(), -1)
					+ getMessageField(",accountingToken=", msg.accountingToken)
					+ getMessageField(",applicationIdData=", msg.applicationIdData)
					+ getMessageField(",applicationOriginData=", msg.applicationOriginData)
					+ getMessageField(",backoutCount=", msg.backoutCount, 0)
					+ getMessageField(",expiry=", msg.expiry, -1)
					+ getMessageField(",feedback=", msg.feedback, 0)
					+ getMessageField(",groupId=", msg.groupId)
					+ getMessageField(",messageFlags=", msg.messageFlags, 0)
					+ getMessageField(",messageSequenceNumber=", msg.messageSequenceNumber, 1)
					+ getMessageField(",persistence=", msg.persistence)
					+ getMessageField(",priority=", msg.priority, -1)
					+
					// the following fields are only shown for messages read from the queue
					(isGet ? getMessageField(",putApplicationName=", msg.putApplicationName) : "") + (isGet
					? getMessageField(",putApplicationType=", msg.putApplicationType, 0)
					: "")
					+ getMessageField(",putDateTime=", msg.putDateTime == null ? null : msg.putDateTime.getTime()
							.toString()) + getMessageField(",report=", msg.report)
					+ getMessageField(",userId=", msg.userId);
	}

	/**
	 * A null or whitespace-only value adds nothing; otherwise the trimmed value is used, so format
	 * "MQSTR   " gives ",format=MQSTR".
	 */
	private static String getMessageField(final String name, final String value) {
		return (value == null || value.trim().length() == 0) ? "" : name + value.trim();
	}

	/**
	 * This form always prints its value; it is used for persistence and report.
	 */
	private static String getMessageField(final String name, final int value) {
		return name + value;
	}

	/**
	 * The value is omitted when it equals the given default; for example, a backoutCount of 0 is
	 * dropped.
	 */
	private static String getMessageField(final String name, final int value, final int defaultvalue) {
		return value == defaultvalue ? "" : name + value;
	}

	/**
	 * A null array or one made only of zero bytes adds nothing; at the first nonzero byte the
	 * whole array is printed in hex.
	 */
	private static String getMessageField(final String name, final byte[] value) {
		if (value == null) {
			return "";
		}
		else {
			for (byte element : value) {
				if (element != 0) {
					return name + Util.byteArrayToHexString(value);
				}
			}
			return "";
		}
	}

	static void dumpMessage(final MQMessage msg, boolean isGet) {
		// Reading the whole message is done only at trace level 2 or higher.
		if (Dump.getTrace() < 2) {
			return;
		}
		try {
			final int l = msg.getMessageLength();
			final byte[] b = new byte[l];
			// Seeking to 0 before reading covers the whole message wherever the cursor was.
			// Seeking back afterwards matters in receiveMessage, whose later read would otherwise
			// start at the end of the message.
			msg.seek(0);
			msg.readFully(b);
			// reset offset position
			msg.seek(0);
			Dump.dumpBytes("MQ Bridge: " + (isGet ? "Get MQ message" : "Put MQ message") + " ("
					+ getMessageDetails(msg, isGet) + ") ", b, 2,
					getJavaEncodingName(msg.characterSet));
		}
		catch (IOException e) {
			// A failed dump is only logged and never stops the put or get that called it.
			Dump.log("MQ Bridge: dumpMessage failed: " + e);
		}
	}

	static void sendMessage(final byte[] data, final MQMessage msg, final MQPutMessageOptions pmo,
			final MQQueue outputQueue, final boolean transactional, final int type, final WMQBridgeExit userexit,
			final WMQConfiguration configuration, int ccsid) throws TransporterException {
		try {
			// Flag bits are OR-ed into the caller's options, so any options already set there are
			// kept. The transactional choice picks MQPMO_SYNCPOINT, otherwise MQPMO_NO_SYNCPOINT.
			pmo.options |= MQConstants.MQPMO_FAIL_IF_QUIESCING;
			if (transactional) {
				pmo.options |= MQConstants.MQPMO_SYNCPOINT;
			}
			else {
				pmo.options |= MQConstants.MQPMO_NO_SYNCPOINT;
			}
			String msgFormat;
			int msgCharacterSet;
			// XML targets always get a blank eight-character format and CCSID 1208, whatever ccsid
			// was passed in. Every other target gets format "MQSTR   " and the caller's ccsid.
			if (configuration.getTargetMsgType() == Configuration.MessageType.MSG_TYPE_XML) {
				msgFormat = "        ";
				msgCharacterSet = 1208;
			}
			else {
				msgFormat = "MQSTR   ";
				msgCharacterSet = ccsid;
			}
			msg.format = msgFormat;
			msg.characterSet = msgCharacterSet;
			// non-XML payloads are converted via String unless the EntireX encoding matches the ccsid
			if (configuration.getTargetMsgType() != Configuration.MessageType.MSG_TYPE_XML
					&& !encodingAndCcsidIdentical(msg.characterSet)) {
				// Bytes are decoded with the EntireX code page, then MQ writes the string
				// in msg.characterSet. When the encodings match, the raw bytes are written
				// directly.
				String payload = new String(data, Dump.getCodePage());
				msg.writeString(payload);
			}
			else {
				msg.write(data);
			}

			dumpMessage(msg, false);

			// The exit sees the message after the payload is written and may change both msg and
			// pmo; the second dump shows its effect. A RuntimeException, OutOfMemoryError or
			// StackOverflowError from the exit is recorded under the caller's type and wrapped as
			// MQ_ERR_UEXIT_PUT; other Errors propagate unwrapped.
			if (userexit != null) {
				Dump.log("Calling user exit before MQ Put");
				try {
					userexit.beforePut(msg, pmo);
				}
				catch (RuntimeException | OutOfMemoryError | StackOverflowError e) {
					WMQConfiguration.setQueueStatus(type, e.toString());
					Dump.printStackTrace(e);
					throw new TransporterException(RPCErrors.MQ_ERR_UEXIT_PUT, e);
				}
				Dump.log("Message after processing by user exit before MQ Put");
				dumpMessage(msg, false);
			}

			outputQueue.put(msg, pmo);

			// The details string is built only when monitoring or tracing is on; otherwise the
			// output queue status is set to an empty string.
			String s = "";
			if (configuration.isMonitoringEnabled() || Dump.getTrace() > 0) {
				s = "MQ Put successful: " + MQUtil.getMessageDetails(msg, false);
			}
			WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, s);
			Dump.log(s);
		}
		catch (IllegalArgumentException e) {
			// Each of the three failure kinds sets the output queue status and ends as a
			// TransporterException with MQ_ERR_SEND. For MQ errors the message comes from
			// getExceptionText.
			WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, e.getMessage());
			Dump.log(e.toString());
			throw new TransporterException(RPCErrors.MQ_ERR_SEND, e);
		}
		catch (IOException e) {
			WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, e.toString());
			Dump.printStackTrace(e);
			throw new TransporterException(RPCErrors.MQ_ERR_SEND, e);
		}
		catch (MQException e) {
			WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, getExceptionText(e));
			Dump.printStackTrace(e);
			throw MQUtil.createException(RPCErrors.MQ_ERR_SEND, e);
		}
	}

	static byte[] receiveMessage(final MQMessage msg, final MQGetMessageOptions gmo, final MQQueue inputQueue,
			final boolean transactional, final int wait, final int type, final WMQBridgeExit userexit,
			final WMQConfiguration configuration, final Configuration.MessageType mqMessageType)
			throws TransporterException,
				MQException {
		try {
			// The flags are OR-ed into the caller's gmo, so options set before the call stay,
			// while waitInterval is overwritten by the wait argument.
			gmo.options |= MQConstants.MQGMO_WAIT | MQConstants.MQGMO_FAIL_IF_QUIESCING;
			gmo.waitInterval = wait;
			if (transactional) {
				gmo.options |= MQConstants.MQGMO_SYNCPOINT;
			}
			else {
				gmo.options |= MQConstants.MQGMO_NO_SYNCPOINT;
			}

			// The exit runs after the wait and syncpoint options are set, so it can still change
			// them. This is why the log text below reads gmo.waitInterval rather than wait.
			if (userexit != null) {
				Dump.log("Calling user exit before MQ Get");
				try {
					userexit.beforeGet(gmo);
				}
				catch (RuntimeException | OutOfMemoryError | StackOverflowError e) {
					WMQConfiguration.setQueueStatus(type, e.toString());
					Dump.printStackTrace(e);
					throw new TransporterException(RPCErrors.MQ_ERR_UEXIT_GETB, e);
				}
				Dump.log("Message after processing by user exit before MQ Get");
			}

			String s = "Try to get an MQ message, wait=";
			// -1 means an unlimited wait interval
			if (gmo.waitInterval != MQConstants.MQWI_UNLIMITED) {
				s += gmo.waitInterval + "ms";
			}
			else {
				s += "unlimited";
			}
			WMQConfiguration.setQueueStatus(type, s);
			Dump.log(s);

			// Any MQException from the get is not caught here and reaches the caller unwrapped, as
			// the throws clause declares.
			inputQueue.get(msg, gmo);

			if (configuration.isMonitoringEnabled() || Dump.getTrace() > 0) {
				s = "MQ Get successful: " + MQUtil.getMessageDetails(msg, true);
			}
			else {
				s = "";
			}
			WMQConfiguration.setQueueStatus(type, s);

			dumpMessage(msg, true);

			if (userexit != null) {
				Dump.log("Calling user exit after MQ Get");
				try {
					userexit.afterGet(msg);
				}
				catch (RuntimeException | OutOfMemoryError | StackOverflowError e) {
					WMQConfiguration.setQueueStatus(type, e.toString());
					Dump.printStackTrace(e);
					throw new TransporterException(RPCErrors.MQ_ERR_UEXIT_GETA, e);
				}
				Dump.log("Message after processing by user exit after MQ Get");
				dumpMessage(msg, true);
			}

			// The length is read after the after-get exit, so any change the exit made to the
			// message is reflected.
			final int len = msg.getMessageLength();
			// The choice uses the mqMessageType argument, not the configuration's target type as
			// sendMessage does.
			if (mqMessageType != Configuration.MessageType.MSG_TYPE_XML
					&& !encodingAndCcsidIdentical(msg.characterSet)) {
				// The mirror image of sendMessage: MQ decodes the text from the message CCSID, and
				// the EntireX code page encodes it back to bytes.
				s = msg.readStringOfByteLength(len);
				return s.getBytes(Dump.getCodePage());
			}
			else {
				final byte[] b = new byte[len];
				msg.readFully(b);
				return b;
			}
		}
		catch (IOException e) {
			WMQConfiguration.setQueueStatus(type, e.toString());
			Dump.printStackTrace(e);
			throw new TransporterException(RPCErrors.MQ_ERR_RECEIVE, e);
		}
	}

	/**
	 * The cache key is the upper-cased code page followed by the CCSID, and entries are never
	 * removed. A different Dump code page therefore produces a new key instead of reusing an old
	 * answer.
	 */
	private static final HashMap<String, Boolean> encodingAndCcsidCache = new HashMap<>();

	/**
	 * The upper-cased code page is stripped of a "CP", "IBM-" or "IBM" prefix and then compared
	 * with the CCSID. For example, "Cp037" becomes "037", which fails the exact test against "37"
	 * but matches the case for 37. "IBM-1208" becomes "1208" and matches 1208 exactly.
	 */
	private static boolean encodingAndCcsidIdentical(final int characterSet) {
		boolean equal;
		String encoding = Dump.getCodePage().toUpperCase();

		// key is needed for HashMap cache
		String key = encoding + characterSet;
		Boolean b = encodingAndCcsidCache.get(key);
		if (b != null) {
			return b;
		}

		// remove leading "CP" or IBM
		if (encoding.startsWith("CP")) {
			encoding = encoding.substring(2);
		}
		else if (encoding.startsWith("IBM-")) {
			encoding = encoding.substring(4);
		}
		else if (encoding.startsWith("IBM")) {
			encoding = encoding.substring(3);
		}

		// check for exact match
		final String cs = Integer.toString(characterSet);
		if (cs.equals(encoding)) {
			equal = true;
		}
		else {
			// check for known special cases
			switch (characterSet) {
			case 1208:
				equal = (encoding.equals("UTF8") || encoding.equals("UTF-8") || encoding.equals("UTF_8"));
				break;
			case 819:
				equal = (encoding.equals("ISO8859_1") || encoding.equals("ISO-8859-1") || encoding.equals("ISO8859-1"));
				break;
			case 37:
				equal = (encoding.equals("037"));
				break;
			default:
				equal = false;
				break;
			}
		}

		// remember result
		encodingAndCcsidCache.put(key, equal);
		// The result is logged only on a cache miss, so once for each code page and CCSID pair.
		Dump.log("EntireX encoding " + Dump.getCodePage() + " and MQ ccsid " + characterSet + " are identical: "
				+ equal);
		return equal;
	}
}
