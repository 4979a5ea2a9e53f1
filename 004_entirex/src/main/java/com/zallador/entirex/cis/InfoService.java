package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Conversation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the queries to a Broker's Information Service (CIS, service SAG/ETBCIS/INFO). A
 * subclass sets the object type it asks for and reads its buckets in parseInfoReply.
 * <p>
 * getInfo sends the request on a new conversation and receives the further blocks of the reply
 * until all objects are read; getRecords then holds one record per object.
 */
public abstract class InfoService {

	/**
	 * Receive length used when the BrokerService has none set.
	 */
	private static final int DEFAULT_RECEIVE_LENGTH = 32000;

	/**
	 * Selection after the object type: 92 bytes, then class, server and service names of 32 bytes
	 * each; all zero selects all objects.
	 */
	private static final int SELECTION_LENGTH = 92 + 3 * 32;

	private final BrokerService cis;

	/** The protocol version: decides which versioned fields the reply holds. */
	protected short cisVersion;

	/** The object type asked for, set by the subclass. */
	protected int objectType;

	/** The reply being parsed, positioned on the next bucket. */
	protected DataInputStream in;

	private InfoRecord[] records;
	private int recordIndex;
	private int totalNumberObjects;

	/**
	 * @param cis	The object InfoService messages are sent to.
	 * @param cisVersion	The protocol version.
	 */
	public InfoService(BrokerService cis, short cisVersion) {
		this.cis = cis;
		this.cisVersion = cisVersion;
	}

	/** Returns a new record of the subclass's type. */
	protected abstract InfoRecord createRecord();

	/** Returns a new array of getTotalNumberObjects() records of the subclass's type. */
	protected abstract InfoRecord[] createRecords();

	/**
	 * Sends the request and reads the whole reply into the records.
	 */
	public void getInfo() throws BrokerException {
		records = null;
		recordIndex = 0;
		totalNumberObjects = 0;
		if (cis.getMaxReceiveLen() == 0) {
			cis.setMaxReceiveLen(DEFAULT_RECEIVE_LENGTH);
		}
		Conversation conversation = new Conversation(cis);
		BrokerMessage reply = conversation.sendReceive(new BrokerMessage(createRequest()));
		parseInfoReply(reply.getMessage());
		// the objects that did not fit into the first block follow in further blocks
		while (recordIndex < totalNumberObjects) {
			reply = conversation.receive();
			if (reply == null) {
				break; // the Broker ended the conversation
			}
			parseInfoReply(reply.getMessage());
		}
		conversation.end();
	}

	/**
	 * Returns the records read by getInfo, null before.
	 */
	public InfoRecord[] getRecords() {
		return records;
	}

	/**
	 * Returns the total number of objects the Broker reported.
	 */
	public int getTotalNumberObjects() {
		return totalNumberObjects;
	}

	private byte[] createRequest() throws BrokerException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		try {
			out.writeInt(cis.getMaxReceiveLen()); // receive length
			out.writeShort(cisVersion);
			out.writeShort(0); // block type
			out.writeShort(objectType);
			out.write(new byte[SELECTION_LENGTH]);
		} catch (IOException ex) {
			String[] args = { ex.getMessage() };
			BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
		}
		return bo.toByteArray();
	}

	/**
	 * Reads the header of a reply block into the records not yet filled, creating the records on
	 * the first block, and leaves in on the first bucket. Subclasses call this first, then read
	 * getCurrentNumberObjects() buckets.
	 */
	protected void parseInfoReply(byte[] reply) throws BrokerException {
		in = new DataInputStream(new ByteArrayInputStream(reply));
		try {
			int result = in.readInt();
			CISErrorMapping.checkErrorCode(result);
			totalNumberObjects = in.readInt();
			int currentNumberObjects = in.readInt();
			int maxServerClassLength = in.readInt();
			int maxServerNameLength = in.readInt();
			int maxServiceNameLength = in.readInt();
			int maxUserIdLength = in.readInt();
			int maxTokenLength = in.readInt();
			int maxTopicNameLength = 0;
			int requestTimeSeconds = 0;
			int reserved = 0;
			String errorCode = null;
			String errorText = null;
			int lengthOfLongestRPCLibrary = 0;
			int lengthOfLongestRPCProgram = 0;
			if (cisVersion >= CisConstants.CIS_VERSION_V4) {
				maxTopicNameLength = in.readInt();
				requestTimeSeconds = in.readInt();
			}
			if (cisVersion >= CisConstants.CIS_VERSION_V5) {
				reserved = in.readInt();
				byte[] bytes8 = new byte[8];
				in.readFully(bytes8);
				errorCode = new String(bytes8);
				byte[] bytes40 = new byte[40];
				in.readFully(bytes40);
				errorText = new String(bytes40).trim();
			}
			if (cisVersion >= CisConstants.CIS_VERSION_V6) {
				lengthOfLongestRPCLibrary = in.readInt();
				lengthOfLongestRPCProgram = in.readInt();
			}
			if (records == null) {
				records = createRecords();
				for (int i = 0; i < records.length; i++) {
					records[i] = createRecord();
				}
			}
			for (int i = recordIndex; i < records.length; i++) {
				InfoRecord r = records[i];
				r.result = result;
				r.totalNumberObjects = totalNumberObjects;
				r.currentNumberObjects = currentNumberObjects;
				r.maxServerClassLength = maxServerClassLength;
				r.maxServerNameLength = maxServerNameLength;
				r.maxServiceNameLength = maxServiceNameLength;
				r.maxUserIdLength = maxUserIdLength;
				r.maxTokenLength = maxTokenLength;
				r.maxTopicNameLength = maxTopicNameLength;
				r.requestTimeSeconds = requestTimeSeconds;
				r.reserved = reserved;
				r.errorCode = errorCode;
				r.errorText = errorText;
				r.lengthOfLongestRPCLibrary = lengthOfLongestRPCLibrary;
				r.lengthOfLongestRPCProgram = lengthOfLongestRPCProgram;
			}
		} catch (IOException ex) {
			String[] args = { ex.getMessage() };
			BrokerExceptionFactory.throwJACIBrokerException("0616", args, ex);
		}
	}

	/**
	 * Returns the next record to fill, null when all are filled.
	 */
	protected InfoRecord getCurrentRecord() {
		return records != null && recordIndex < records.length ? records[recordIndex] : null;
	}

	/**
	 * Moves on to the next record to fill and returns it, null when all are filled.
	 */
	protected InfoRecord getNextRecord() {
		recordIndex++;
		return getCurrentRecord();
	}
}
