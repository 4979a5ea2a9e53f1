package com.zallador.entirex.cis;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends commands to a Broker's Command Service (CIS).
 */
public class CommandService {
	/**
	 * Used to fill any empty server class, server name or service name so each 32-byte slot in a
	 * service shutdown request still carries a value.
	 */
	private static final String BLANK_STRING_LEN32 = "                                ";

	// Name of the Command Service
	private static final String COMMAND_SERVICE_NAME = "SAG/ETBCIS/CMD";

	// versions
	private static final short CIS_VERSION_V1 = 1;
	private static final short CIS_VERSION_V2 = 2;
	private static final short CIS_VERSION_V3 = 3;
	private static final short CIS_VERSION_V4 = 4;
	private static final short CIS_VERSION_V5 = 5;
	private static final short CIS_VERSION_V6 = 6;
	private static final short CIS_VERSION_V7 = 7;
	private static final short CIS_VERSION_V8 = 8;
	private static final short CIS_VERSION_V9 = 9;
	private static final short CIS_VERSION_V10 = 10;
	private static final short CIS_VERSION_V11 = 11;

	// Maximum receive length for different versions

	private static final short RECEIVE_LENGTH_CIS_V1 = 32;
	/**
	 * The receive length grows with the CIS version because newer responses append more fields;
	 * see ResponseBuffer.setMessage for the matching reads.
	 */
	private static final short RECEIVE_LENGTH_CIS_V4 = 40;
	private static final short RECEIVE_LENGTH_CIS_V5 = 88;
	private static final short RECEIVE_LENGTH_CIS_V6 = 94;

	// object type codes
	private static final short OBJECT_TYPE_SERVER = 1;
	private static final short OBJECT_TYPE_SERVICE = 6;
	private static final short OBJECT_TYPE_BROKER = 7;

	// object command codes
	private static final short CMD_TRACE_ON = 1;
	private static final short CMD_TRACE_OFF = 2;
	private static final short CMD_SHUTDOWN = 8;
	private static final short CMD_START_APPMON = 47; // Start Application
														// Monitoring
	private static final short CMD_STOP_APPMON = 48; // Stop Application
														// Monitoring
	private static final short CMD_SET_COLLECTOR = 49; // Set Collector Broker
														// ID
	private static final short CMD_VERIFY_ATTRIBUTE_FILE = 41; // Verify Attribute
																// File

	// option codes

	private static final short OPT_IMMED = 3;
	private static final short OPT_QUIESCE = 4;

	/**
	 * Null when the Broker-based constructor is used; only read when no Broker instance was
	 * supplied.
	 */
	private final String brokerID;

	// User id used to logon to the Broker
	private final String userID;

	// Password to logon
	private final String password;

	/**
	 * When non-null, commands reuse this connected Broker and no temporary Broker is created or
	 * logged on; when null, every command logs on and off its own Broker.
	 */
	private final Broker brokerInstance;

	/**
	 * A constructor for CommandService object accepting a Broker object (i.e. the
	 * Broker object that is actually connected to an instance of a Broker
	 * product).
	 * 
	 * @param broker
	 *            A Broker object that is connected to a Broker.
	 */
	public CommandService(Broker broker) {
		this.brokerInstance = broker;
		this.brokerID = null;
		this.userID = null;
		this.password = null;
	}

	/**
	 * A constructor for CommandService object accepting a broker identifier, a
	 * user identifier and password parameters. Use of this constructor results
	 * in use of a temporary Broker object connected to the Broker as necessary.
	 * 
	 * @param brokerID
	 *            A broker identifier, "localhost" if null or empty.
	 * @param userID
	 *            A user id used to logon to the Broker, "JavaCIS" if null or
	 *            empty.
	 * @param password
	 *            A password, null if none.
	 */
	public CommandService(String brokerID, String userID, String password) {
		// Null and empty are both replaced, so brokerID is never null or empty afterwards.
		if ((brokerID == null) || (brokerID.length() == 0))
			brokerID = "localhost";

		this.brokerID = brokerID;

		if ((userID == null) || (userID.length() == 0))
			userID = "JavaCIS";

		this.userID = userID;
		this.password = password;
		this.brokerInstance = null;
	}

	// /////
	// //////// INTERNAL METHODS
	// //////

	/*
	 * Internal method. Constructs a byte array suitable for the command set
	 * trace level.
	 */
	private ByteArrayOutputStream constructSetTraceLevelRequest(int traceLevel)
			throws BrokerException {
		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;
		int command = traceLevel == 0 ? CMD_TRACE_OFF : CMD_TRACE_ON;
		// The option code carries the trace level offset by 10, e.g. trace level 3 is sent as
		// option 13; level 0 sends option 0 with the trace-off command.
		int optionTraceLevel = traceLevel == 0 ? 0 : (10 + traceLevel);

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V1); // CIS_Version = 1
			out.writeShort(OBJECT_TYPE_BROKER); // ObjectType = 7
			out.writeShort(command); // CommandCode
			out.writeShort(optionTraceLevel); // OptionCode

			// UniqueId buffer
			byte[] bUniqueID = new byte[28];
			// A zero-filled 28-byte unique ID, giving a fixed 36-byte request (4 shorts plus 28
			// bytes).
			out.write(bUniqueID, 0, 28);
		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// "IOException during source: {0}"
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}
		return bo;
	}

	/*
	 * Internal method. Constructs a byte array suitable for the shutdown server
	 * request.
	 */
	private ByteArrayOutputStream constructShutdownServerRequest(short option,
			byte[] uniqueID) throws BrokerException {
		// An empty or null ID is replaced by 28 zero bytes. A non-empty ID is written as given, so
		// an ID longer or shorter than 28 bytes changes the request length.
		if ((uniqueID == null) || (uniqueID.length == 0)) {
			// no server identifier given
			uniqueID = new byte[28];
		}

		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V1); // CIS_Version
			out.writeShort(OBJECT_TYPE_SERVER); // ObjectType
			out.writeShort(CMD_SHUTDOWN); // CommandCode
			out.writeShort(option); // OptionCode
			out.write(uniqueID); // UniqueId buffer

		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// "IOException during source: {0}"
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}
		return bo;
	}

	/**
	 * Builds a version 5 request addressed to a service. Layout: 8-byte header, 28-byte server ID,
	 * 16-byte filler, 160 bytes of fillers, then a 128-byte block holding class, name and service
	 * at offsets 0, 32 and 64.
	 */
	private ByteArrayOutputStream constructShutdownServiceRequest(short option,
			String serverClass, String serverName, String serviceName)
			throws BrokerException {
		// Empty or null names are sent as 32 blanks rather than zeros.
		if ((serverClass == null) || (serverClass.length() == 0)) {
			serverClass = BLANK_STRING_LEN32;
		}

		if ((serviceName == null) || (serviceName.length() == 0)) {
			serviceName = BLANK_STRING_LEN32;
		}

		if ((serverName == null) || (serverName.length() == 0)) {
			serverName = BLANK_STRING_LEN32;
		}

		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V5); // CIS_Version = 5
			out.writeShort(OBJECT_TYPE_SERVICE); // ObjectType = 6
			out.writeShort(CMD_SHUTDOWN); // Command Code
			out.writeShort(option); // Option Code

			byte[] bUniqueID = new byte[28]; // Server
			out.write(bUniqueID, 0, 28);
			out.write(bUniqueID, 0, 16); // Filler

			byte[] dummyBuffer = new byte[160]; // Fillers Message server and
												// ClientID Application Group
			out.write(dummyBuffer, 0, 160);

			dummyBuffer = new byte[128];

			// Each name is copied with its full encoded length. A name longer than 32 bytes runs
			// into the next slot, and one longer than the rest of the 128-byte block throws
			// ArrayIndexOutOfBoundsException.
			System.arraycopy(serverClass.getBytes(), 0, dummyBuffer, 0,
					serverClass.getBytes().length);
			System.arraycopy(serverName.getBytes(), 0, dummyBuffer, 32,
					serverName.getBytes().length);
			System.arraycopy(serviceName.getBytes(), 0, dummyBuffer, 64,
					serviceName.getBytes().length);

			out.write(dummyBuffer, 0, 128);
		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// IOException during source: {0}
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}
		return bo;
	}

	/* Construct a request to start, stop or set the collector id */
	private ByteArrayOutputStream constructApplicationMonitoringCommand(
			short command, String collectorBrokerIdentifier)
			throws BrokerException {
		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V11); // CIS_Version = 11

			out.writeShort(OBJECT_TYPE_BROKER); // ObjectType - ObjectType =
												// Broker

			out.writeShort(command);
			out.writeShort(0); // Option Code

			byte[] bUniqueID = new byte[28]; // Server Id
			out.write(bUniqueID, 0, 28);

			out.write(bUniqueID, 0, 16); // Filler

			byte[] dummyBuffer = new byte[160]; // Message Server
			out.write(dummyBuffer, 0, 160);

			dummyBuffer = new byte[128]; // ClientId and Version
			out.write(dummyBuffer, 0, 128);

			dummyBuffer = new byte[28];
			out.write(dummyBuffer, 0, 28); // reserved

			dummyBuffer = new byte[64];
			// The identifier must not be null, and its encoded bytes must fit in 64; a longer
			// identifier throws ArrayIndexOutOfBoundsException and a shorter one is zero-padded.
			System.arraycopy(collectorBrokerIdentifier.getBytes(), 0,
					dummyBuffer, 0, collectorBrokerIdentifier.getBytes().length); // Collector
																					// broker
																					// ID

			out.write(dummyBuffer, 0, 64);

		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// "IOException during source: {0}"
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}

		return bo;
	}

	/**
	 * Versions 2, 3 and any unknown version fall back to the version 1 length of 32 bytes;
	 * versions 6 to 11 all share 94.
	 */
	private short getReceiveLength(short cisVersionNumber) {
		short receiveLength = RECEIVE_LENGTH_CIS_V1;

		switch (cisVersionNumber) {
		case CIS_VERSION_V4:
			receiveLength = RECEIVE_LENGTH_CIS_V4;
			break;
		case CIS_VERSION_V5:
			receiveLength = RECEIVE_LENGTH_CIS_V5;
			break;
		case CIS_VERSION_V6:
		case CIS_VERSION_V7:
		case CIS_VERSION_V8:
		case CIS_VERSION_V9:
		case CIS_VERSION_V10:
		case CIS_VERSION_V11:
			receiveLength = RECEIVE_LENGTH_CIS_V6;
			break;
		default:
			receiveLength = RECEIVE_LENGTH_CIS_V1;
		}

		return receiveLength;
	}

	/*
	 * Internal method. Common code called to send a request to a Broker's
	 * Command Service (CIS). Sends the request and error processes the
	 * response.
	 */
	private int sendCommand(short cisVersionNumber,
			ByteArrayOutputStream requestBuffer) throws BrokerException {
		return sendCommand(cisVersionNumber, requestBuffer, null);
	}

	private int sendCommand(short cisVersionNumber,
			ByteArrayOutputStream requestBuffer, ResponseBuffer responseBuffer)
			throws BrokerException {
		Broker broker = null;
		BrokerService cis = null;
		if (brokerInstance == null) {
			broker = new Broker(brokerID, userID);
			broker.useEntireXSecurity(true);
			// Create a BrokerService object to represent the Command Service

			cis = new BrokerService(broker, COMMAND_SERVICE_NAME);
		} else {
			cis = new BrokerService(brokerInstance, COMMAND_SERVICE_NAME);
		}

		// Adds 4000 bytes on top of the fixed response size for the version, e.g. version 5 allows
		// 4088 bytes. This leaves room for any appended message block, such as validation results.
		cis.setMaxReceiveLen(4000 + getReceiveLength(cisVersionNumber));

		// Error code returned by the Command Service

		int errorCode = 0;

		try {
			if (brokerInstance == null) {
				// A temporary Broker is logged on per command; a supplied Broker is assumed to be
				// usable already.
				broker.logon(password);
			}

			BrokerMessage msg = new BrokerMessage(requestBuffer.toByteArray());
			msg = cis.sendReceive(msg);

			if (responseBuffer == null) {
				ByteArrayInputStream bi = null;
				DataInputStream in = null;
				try {
					bi = new ByteArrayInputStream(msg.getMessage());
					in = new DataInputStream(bi);
					// Without a ResponseBuffer only the leading 4-byte error code is read; the
					// rest of the response is ignored.
					errorCode = in.readInt();

				} finally {
					if (in != null)
						in.close();
					if (bi != null)
						bi.close();
				}
			} else {
				responseBuffer.setMessage(msg.getMessage());
				errorCode = responseBuffer.getErrorCode();
			}

			// May throw a BrokerException for a non-zero code, so the return value is only reached
			// on codes this check accepts.
			CISErrorMapping.checkErrorCode(errorCode);

		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// IOException during source: {0}
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		} finally {
			// The temporary Broker is logged off on success and failure alike; a supplied Broker
			// stays logged on for its owner. Logoff errors are swallowed so they never mask the
			// command's own result or exception.
			try {
				if (brokerInstance == null) {
					broker.logoff();
				}
			} catch (BrokerException be) {
			}
		}

		return errorCode;
	}

	// ////////////
	// PUBLIC CIS METHODS
	// ////////////

	/**
	 * Sets a Broker's trace level.
	 * 
	 * @param traceLevel
	 *            An ACI trace level ranging from 0 to 8.
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int setTracelLevel(int traceLevel) throws BrokerException {
		// Levels outside 0 to 8 are rejected before anything is sent.
		if ((traceLevel < 0) || (traceLevel > 8)) {
			// The 'Trace Level' must be a valid trace level (0 to 8).
			BrokerExceptionFactory.throwJACIBrokerException("0611", null);
		}

		ByteArrayOutputStream bo = constructSetTraceLevelRequest(traceLevel);
		return sendCommand(CIS_VERSION_V1, bo);
	}

	/**
	 * Shuts down a RPC server (the server stops immediately).
	 * 
	 * @param uniqueID
	 *            A unique identifier prefix (unique ID prefix) for the RPC
	 *            server to be stopped (the prefix is used to identify a server
	 *            if multiple servers exist having the same registration
	 *            parameters).
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int shutdownServer(byte[] uniqueID) throws BrokerException {
		ByteArrayOutputStream bo = constructShutdownServerRequest(OPT_IMMED,
				uniqueID);

		return sendCommand(CIS_VERSION_V1, bo);
	}

	/**
	 * Quiesces a RPC server (the server stops after processing requests).
	 * 
	 * @param uniqueID
	 *            A unique identifier prefix (unique ID prefix) for the RPC
	 *            server to be stopped (the prefix is used to identify a server
	 *            if multiple servers exist having the same unique ID prefix).
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int shutdownServerQuiesce(byte[] uniqueID) throws BrokerException {
		ByteArrayOutputStream bo = constructShutdownServerRequest(
				OPT_QUIESCE, uniqueID);

		return sendCommand(CIS_VERSION_V1, bo);
	}

	/**
	 * Quiesces a RPC server (the server stops after processing requests).
	 * 
	 * @param serverClass
	 *            Restricts the command to services that match this RPC server's
	 *            class.
	 * @param serverName
	 *            Restricts the command to services that match this RPC server's
	 *            server.
	 * @param serviceName
	 *            Restricts the command to services that match this RPC server's
	 *            service.
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int shutdownServerQuiesce(String serverClass, String serverName,
			String serviceName) throws BrokerException {
		ByteArrayOutputStream bo = constructShutdownServiceRequest(OPT_QUIESCE,
				serverClass, serverName, serviceName);

		return sendCommand(CIS_VERSION_V5, bo);
	}

	public int shutdownService(String serverClass, String serverName,
			String serviceName) throws BrokerException {
		ByteArrayOutputStream bo = constructShutdownServiceRequest(OPT_IMMED,
				serverClass, serverName, serviceName);

		return sendCommand(CIS_VERSION_V5, bo);
	}

	public String[] validateAttributeFile(String fileContent)
			throws BrokerException {
		ByteArrayOutputStream bo = constructValidationRequest(fileContent);

		String[] returnedValue = null;
		try {
			ResponseBuffer responseBuffer = new ResponseBuffer(
					CIS_VERSION_V9);
			// A ResponseBuffer is required here because the validation text follows the fixed
			// fields of the version 9 response.
			sendCommand(CIS_VERSION_V9, bo, responseBuffer);

			String validationResults = new String(
					responseBuffer.getAppendedMessageBlock());
			returnedValue = validationResults.split("\n"); //$NON-NLS-1$
		} catch (BrokerException be) {
			// Error codes 600 and 610 are treated as a successful validation with no messages and
			// give an empty array.
			if ((be.getErrorCode() == 600) || (be.getErrorCode() == 610)) {
				// Success
				returnedValue = new String[0];
			} else {
				// pass on exceptions
				throw be;
			}
		}

		return returnedValue;
	}

	/**
	 * Allows the broker to start monitoring an application
	 * 
	 * @param collectorBrokerIdentifier
	 *            broker identifier of the collector
	 * 
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int startApplicationMonitoring(String collectorBrokerIdentifier) throws BrokerException {
		ByteArrayOutputStream bo = constructApplicationMonitoringCommand(
				CMD_START_APPMON, collectorBrokerIdentifier);

		return sendCommand(CIS_VERSION_V11, bo);
	}

	/**
	 * Stops the broker to monitor an application
	 * 
	 * @param collectorBrokerIdentifier
	 *            broker identifier of the collector
	 * 
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int stopApplicationMonitoring(String collectorBrokerIdentifier)
			throws BrokerException {
		ByteArrayOutputStream bo = constructApplicationMonitoringCommand(
				CMD_STOP_APPMON, collectorBrokerIdentifier);

		return sendCommand(CIS_VERSION_V11, bo);
	}

	/**
	 * Sets the collector broker identifier of an application monitoring broker
	 * 
	 * @param collectorBrokerIdentifier
	 *            broker identifier of the collector
	 * 
	 * @return ACI error code from the Command Service or 0 for success.
	 */
	public int setCollectorBrokerIdentifier(String collectorBrokerIdentifier)
			throws BrokerException {
		ByteArrayOutputStream bo = constructApplicationMonitoringCommand(
				CMD_SET_COLLECTOR, collectorBrokerIdentifier);

		return sendCommand(CIS_VERSION_V11, bo);
	}

	private ByteArrayOutputStream constructValidationRequest(
			String fileToValidate) throws BrokerException {
		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V9); // 2 bytes
			out.writeShort(OBJECT_TYPE_BROKER); // 2 bytes
			out.writeShort(CMD_VERIFY_ATTRIBUTE_FILE); // 2 bytes
			out.writeShort(0); // Option code 2 bytes

			byte[] bUniqueID = new byte[28]; // Server identifier 28 bytes
			out.write(bUniqueID, 0, 28);

			out.write(bUniqueID, 0, 16); // Filler 16 bytes

			byte[] dummyBuffer = new byte[160]; // Message Server and ClientId
												// 160 bytes
			out.write(dummyBuffer, 0, 160);

			dummyBuffer = new byte[128]; // Application Group id and version 128
											// bytes
			out.write(dummyBuffer, 0, 128);

			dummyBuffer = new byte[28]; // Reserved 28 bytes
			out.write(dummyBuffer, 0, 28);

			// The file content follows the fixed header directly, with no length prefix, so its
			// size is implied by the message length. A null content throws NullPointerException.
			out.write(fileToValidate.getBytes());
		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// IOException during source: {0}
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}

		return bo;
	}

	public int stopBroker() throws BrokerException {
		ByteArrayOutputStream bo = constructStopBrokerCommand();
		return sendCommand(CIS_VERSION_V1, bo);
	}

	private ByteArrayOutputStream constructStopBrokerCommand()
			throws BrokerException {
		ByteArrayOutputStream bo = null;
		DataOutputStream out = null;

		try {
			bo = new ByteArrayOutputStream();
			out = new DataOutputStream(bo);

			out.writeShort(CIS_VERSION_V1); // CIS_Version = 1
			out.writeShort(OBJECT_TYPE_BROKER); // ObjectType
			out.writeShort(CMD_SHUTDOWN); // CommandCode
			out.writeShort(OPT_IMMED); // OptionCode

			// UniqueId buffer
			byte[] bUniqueID = new byte[28];
			out.write(bUniqueID, 0, 28);

		} catch (IOException ioException) {
			String[] errorArgs = { ioException.getMessage() };

			// "IOException during source: {0}"
			BrokerExceptionFactory.throwJACIBrokerException("0616", errorArgs,
					ioException);
		}

		return bo;
	}

	/**
	 * Parses a CIS response for a given version. Field reads must stay in the same order and size
	 * as the response layout, or every later field shifts.
	 */
	public class ResponseBuffer {

		private short cisVersion;
		private int errorCode;
		private String etbErrorCode = null;
		private String etbErrorText = null;
		private byte[] appendedMsgBlock;

		public ResponseBuffer(short cisVersion) {
			this.cisVersion = cisVersion;

		}

		public void setMessage(byte[] responseBuffer) throws IOException {
			ByteArrayInputStream bi = null;
			DataInputStream in = null;

			try {
				bi = new ByteArrayInputStream(responseBuffer);
				in = new DataInputStream(bi);

				// The first int is the error code; the following seven ints are present in every
				// version and are skipped.
				errorCode = in.readInt();
				in.readInt();
				in.readInt();
				in.readInt();

				in.readInt();
				in.readInt();
				in.readInt();
				in.readInt();

				// version >= 4
				if (cisVersion >= CIS_VERSION_V4) {
					in.readInt();
					in.readInt();
				}

				// version >= 5
				if (cisVersion >= CIS_VERSION_V5) {
					in.readInt();
					byte[] bEtbErrorCode = new byte[8];
					// read() is not guaranteed to fill the array, so these strings may hold
					// trailing zero bytes or fewer characters than the field size.
					in.read(bEtbErrorCode);
					this.etbErrorCode = new String(bEtbErrorCode);

					byte[] bEtbErrorText = new byte[40];
					in.read(bEtbErrorText);
					this.etbErrorText = new String(bEtbErrorText);
				}

				// version >= 6
				if (cisVersion >= CIS_VERSION_V6) {
					in.readInt();
					in.readInt();
				}

				// version >= 9
				if (cisVersion >= CIS_VERSION_V9) {
					// Everything left after the fixed fields is the appended block, which may be
					// empty.
					try (ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
						int b;
						while ((b = in.read()) != -1) {
							baos.write(b);
						}
						appendedMsgBlock = baos.toByteArray();
					}
				}

			} finally {
				if (in != null)
					in.close();
				if (bi != null)
					bi.close();
			}

		}

		public byte[] getAppendedMessageBlock() {
			// Returns an empty array rather than null when the version has no appended block.
			if (appendedMsgBlock == null)
				return new byte[0];

			return appendedMsgBlock;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getEtbErrorString() {
			return this.etbErrorText;
		}

		public String getEtbErrorCode() {
			return this.etbErrorCode;
		}
	}
}
