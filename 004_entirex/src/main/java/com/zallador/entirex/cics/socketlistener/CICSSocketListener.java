/*
 * Speaks a fixed-layout binary protocol over a socket to a CICS socket listener, encoding every
 * text field in the configured target charset and padding it with that charset's blank. On each
 * fresh connection, connect sends an initial ping carrying the transaction name, eye catcher,
 * userid and either a password or a generated pass ticket. writeCommonHeader, used by sendReceive
 * and sendCommand, calls connect before laying out its header, so the eye catcher it writes is the
 * one chosen for the current connection. Every reply is parsed by readCommonHeaderWithErrorInfo,
 * which checks the eye catcher, length and error packet type and stores the server's component
 * name. The version in use rises from 1 to 2, by reconnecting, once a non-empty user transaction
 * ID is in effect.
 */
package com.zallador.entirex.cics.socketlistener;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.appmon.XAIClientAppMon;
import com.zallador.entirex.passticket.PassTicketException;
import com.zallador.entirex.passticket.PassTicketGenerator;
import com.zallador.entirex.passticket.PassTicketInvalidInputException;
import com.zallador.entirex.rpcbridge.BridgeProperties;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.SocketConnector;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Properties;

public class CICSSocketListener extends SocketConnector {

	// Initial non-advanced implementation
	static final int INITIAL_IMPLEMENTATION_VERSION = 1;

	// Advanced aka dynamic implementation
	static final int ADVANCED_IMPLEMENTATION_VERSION = 2;

	/**
	 * Sent as the first 8 bytes of every packet and expected back as the first 8 bytes of every
	 * reply; version 1 and version 2 each have their own eye catcher.
	 */
	private static final String EYE_CATCHER_VERSION_1 = "EXRFE001";
	private static final String EYE_CATCHER_VERSION_2 = "EXRFE002";
	private static final int EYE_CATCHER_LENGTH = 8;

	/**
	 * Initial ping layout: transaction 4 + ',' 1 + eye catcher 8 + userid 8 + password 8 + trace 1
	 * + timeout 3 + ",KC" 3 = 36 bytes, with a 4-character transaction name.
	 */
	private static final int INIT_HEADER_LENGTH = 36;
	/**
	 * Common header: eye catcher 8 + length int 4 + packet type 1 + trace level 1 + component name
	 * 30 = 44 bytes.
	 */
	private final static int COMMON_HEADER_LEN = 44;
	/**
	 * 44-byte common header + interface type 1 + monitoring flag 1 + target program 8 = 54;
	 * version 2 adds a 4-byte user transaction ID and 8 reserved bytes, giving 66.
	 */
	private final static int REQUEST_HEADER_LEN_V1 = 54;
	private final static int REQUEST_HEADER_LEN_V2 = 66;
	/**
	 * Smallest valid reply: eye catcher 8 + length 4 + type 1 + trace 1 + component 30 + error
	 * number 4 + error text 256 + two timing longs 16 = 320.
	 */
	private final static int RESPONSE_HEADER_LEN = 320;

	private final static byte PACKET_TYPE_REQUEST = 1;
	private final static byte PACKET_TYPE_PING = 3;
	
	private final static byte PACKET_TYPE_ERROR = 6;
	
	static final byte PACKET_TYPE_START_TRANS = 7;
	static final byte PACKET_TYPE_COMMIT_TRANS = 8;
	static final byte PACKET_TYPE_ROLLBACK_TRANS = 9;

	private final static int COMPONENT_NAME_LENGTH = 30;

	private final static int TARGET_PROGRAM_NAME_LENGTH = 8;

	/**
	 * Target encoding for every string written or read, so field widths are counted in encoded
	 * bytes, not characters.
	 */
	private final Charset charset;

	/**
	 * Padding byte: the encoded space of the target charset, e.g. 0x20 in ASCII or 0x40 in EBCDIC
	 * code page 037.
	 */
	private final byte blank;

	private final String socketlistenerTransaction;
	/**
	 * Kept in seconds; the socket layer receives it in milliseconds, while the initial ping sends
	 * it as a 3-character field.
	 */
	private final int socketTimeout;

	private final String applicationName;
	private final String securedSignonKey;
	private final PassTicketGenerator passTicketGenerator;

	private final String componentName;

	private final String errorClass;

	/**
	 * Not final: processCredentials may replace userid and password and drop the connection so the
	 * next connect signs on with the new values.
	 */
	private String userid;
	private String password;

	private XAIClientAppMon appMon;

	/**
	 * Server component name from the most recent reply header; ping returns it.
	 */
	private String cicsInfo;

	private final String userTransactionId;	// passed on program startup, optionally

	/**
	 * Set on each new connection from currentVersion and then reused by every header and reply
	 * check until the next reconnect.
	 */
	private String eyeCatcher;
	private int currentVersion;			// as currently negotiated with CICS server, i.e. current during this TCP connection

	private String dynamicUserTransactionId;		// dynamically passed by API, optionally
	private String currentUserTransactionId;	// either dynamicUserTransactionId if not null, else userTransactionId, as currently valid

	public CICSSocketListener(Configuration configuration, BridgeProperties propAccess)
			throws UnsupportedCharsetException, IllegalCharsetNameException {

		super(propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_SSL_PARAMS),
				propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_HOST),
				propAccess.getIntProperty(CICSSocketListenerConfiguration.CICS_SL_PORT),
				1000 * propAccess.getIntProperty(CICSSocketListenerConfiguration.CICS_SL_SOCKET_TIMEOUT));

		socketTimeout = propAccess.getIntProperty(CICSSocketListenerConfiguration.CICS_SL_SOCKET_TIMEOUT);
		// The value must fit in the 3-character wait field of the initial ping, hence the limit of
		// 999 seconds.
		if (socketTimeout > 999) {
			throw new IllegalArgumentException("Invalid value " + socketTimeout + " for socket timeout, maximum is 999");
		}

		charset = Charset.forName(propAccess.getStringProperty("entirex.bridge.targetencoding"));

		userid = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_USERID);
		if (userid.length() > 8) {
			throw new IllegalArgumentException("Invalid userid " + userid + ", length exceeds maximum of 8");
		}
		password = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_PASSWORD);
		if (password.length() > 8) {
			throw new IllegalArgumentException("Invalid password, length " + password.length() + " exceeds maximum of 8");
		}

		applicationName = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_APPLICATION_NAME);
		if (applicationName.length() > 8) {
			throw new IllegalArgumentException(
					"Invalid application name " + applicationName + ", length  exceeds maximum of 8");
		}
		securedSignonKey = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_SECURED_SIGNON_KEY);
		// A password and a secured signon key exclude each other, because the single 8-byte
		// password field carries either the password or a generated pass ticket.
		if (!password.isEmpty() && !securedSignonKey.isEmpty()) {
			throw new IllegalArgumentException("Cannot specify both password and secured signon key");
		}
		if (!securedSignonKey.isEmpty() && securedSignonKey.length() != 16) {
			throw new IllegalArgumentException(
					"Invalid secured signon key, length " + securedSignonKey.length() + " is not 16");
		}
		socketlistenerTransaction = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_TRANSACTION_ID, "XRFE");
		if (socketlistenerTransaction.length() > 4) {
			throw new IllegalArgumentException(
					"Invalid transaction name " + socketlistenerTransaction + ", length exceeds maximum of 4");
		}
		
		userTransactionId = propAccess.getStringProperty(CICSSocketListenerConfiguration.CICS_SL_USER_TRANSACTION_ID);
		if (userTransactionId.length() > 4) {
			throw new IllegalArgumentException(
					"Invalid user transaction ID " + userTransactionId + ", length exceeds maximum of 4");
		}
		currentUserTransactionId = userTransactionId;

		// Taking byte 0 of the encoded space assumes a blank encodes to one byte in the target
		// charset.
		blank = " ".getBytes(charset)[0];

		// Padded or cut to 30 bytes in every header by putString.
		componentName = ((configuration.getImplementationType() == Configuration.ImplementationType.IMPL_RPC_SERVER)
				? "CICS SL Server "
				: "EntireX Adapter ") + EntireXVersion.getInternalVersion();

		passTicketGenerator = new PassTicketGenerator();

		errorClass = configuration.getErrorClass();

	}

	/**
	 * Takes already-resolved values and skips the checks of the public constructor; the timeout
	 * goes to the superclass unchanged and is also the value sent in the 3-character wait field.
	 */
	CICSSocketListener(String sslParams, String hostName, int portNumber, int socketTimeOut,
			Charset charset, String userid, String password,
			String applicationName, String securedSignonKey, String socketlistenerTransaction,
			String userTransactionId,
			String componentName, PassTicketGenerator passTicketGenerator, String errorClass) {
		
		super(sslParams, hostName, portNumber, socketTimeOut);

		socketTimeout = socketTimeOut;
		this.charset = charset;
		this.userid = userid;
		this.password = password;
		this.applicationName = applicationName;
		this.securedSignonKey = securedSignonKey;
		this.socketlistenerTransaction = socketlistenerTransaction;

		this.userTransactionId = userTransactionId;
		this.currentUserTransactionId = userTransactionId;

		blank = " ".getBytes(charset)[0];

		this.componentName = componentName;

		this.passTicketGenerator = passTicketGenerator;

		this.errorClass = errorClass;

	}

	@Override
	protected void connect() throws TransporterException, IOException {

		// Were we connected before?
		boolean wasConnected = connected;

		// On a first connection the superclass opens the socket; when the inherited connected flag
		// was already set, this method returns before any ping is sent.
		super.connect();

		// SocketConnector takes care not to reconnect if it's already connected,
		// we do not want to send the initial PING in that case
		if (wasConnected) {
			return;
		}

		ByteBuffer data = ByteBuffer.allocate(INIT_HEADER_LENGTH);
		putString(data, socketlistenerTransaction); // transaction name
		putChar(data, ','); // delimiter

		// Initial PING request
		eyeCatcher = currentVersion == INITIAL_IMPLEMENTATION_VERSION ? EYE_CATCHER_VERSION_1 : EYE_CATCHER_VERSION_2;
		putString(data, eyeCatcher); // underlying implementation's version and/or eye catcher

		putString(data, userid, 8); // cics userid

		// Remembered so the trace dump can blank out the 8 password bytes.
		int passwdPos = data.position();
		if (password.isEmpty()) {
			if (securedSignonKey.isEmpty()) {
				// default if no password given: 8 blanks
				putBlanks(data, 8);
			} else {
				// A pass ticket is generated from userid, application name and signon key at each
				// fresh connection and takes the password's place.
				putString(data, createPassTicket(), 8);
				// Runs before any later field is written, so it receives the buffer with the
				// 8-byte password or ticket as the bytes just written.
				Obfuscater.obfuscate(data, 8);
				Dump.log("Using a created passTicket", 2);
			}
		} else {
			putString(data, password, 8);
			Obfuscater.obfuscate(data, 8);
		}

		// Only one character is kept, so a trace level of 10 or more is written as its first
		// digit.
		putString(data, Integer.toString(Dump.getTrace()), 1); // trace level
		putString(data, Integer.toString(socketTimeout), 3); // wait seconds
		putString(data, ",KC"); // delimiter

		// The array takes the buffer's full capacity of 36 bytes, which the fields fill exactly
		// when the transaction name has 4 characters.
		byte[] b = new byte[data.limit()];
		data.flip();
		data.get(b);

		if (Dump.getTrace() >= 2) {
			// Dump without the password bytes
			byte[] masked = new byte[b.length];
			System.arraycopy(b, 0, masked, 0, passwdPos);
			// Copies the 7 bytes after the password (trace, wait seconds, ",KC") and leaves the 8
			// password bytes as zeros in the dump copy.
			System.arraycopy(b, passwdPos + 8, masked, passwdPos + 8, 7);

			Dump.dumpBytes("Sending data to CICS ", masked, 2, charset);
		}

		writeAndFlush(b);

		// Read response
		readCommonHeaderWithErrorInfo();

	}

	private String createPassTicket() throws TransporterException {
		try {
			return passTicketGenerator.generate(userid, applicationName, securedSignonKey);

		} catch (PassTicketException | PassTicketInvalidInputException e) {
			Dump.printStackTrace(e);
			Dump.log("Reply from CICS, TXT=" + e.toString() + ",EC=" + errorClass + "0106");
			// Error 106 ends the connect attempt before any bytes are written to the socket.
			throw new TransporterException(CICSSocketListenerError.CREATE_PASSTICKET_ERROR, e);
		}
	}

	/**
	 * Returns a ByteBuffer for further reading from the response packet.
	 */
	private ByteBuffer readCommonHeaderWithErrorInfo() throws IOException, TransporterException {

		byte[] b = new byte[EYE_CATCHER_LENGTH];

		Dump.log("Trying to read " + b.length + " bytes from CICS", 3);

		readFully(b);

		Dump.dumpBytes("Eye catcher returned from CICS ", b, 3, charset);

		String returnedEyeCatcher = new String(b, charset);
		// Computed before the validity check but acted on only after an error packet has been
		// ruled out, so a CICS error message takes precedence over a version mismatch.
		boolean versionMismatch = !eyeCatcher.equals(returnedEyeCatcher);

		if (!EYE_CATCHER_VERSION_1.equals(returnedEyeCatcher) && ! EYE_CATCHER_VERSION_2.equals(returnedEyeCatcher)) {

			// Let's read what we get to check if it is EZY..., which indicates a CICS error
			byte[] remaining = readRemaining();

			// Reply data starting with "EZY" is reported as CICS's own message; any other unknown
			// eye catcher is dumped and reported by itself.
			if (returnedEyeCatcher.startsWith("EZY")) {
				String s = "CICS returned " + returnedEyeCatcher + new String(remaining, charset);
				Dump.log(s);
				disconnect();
				throw new TransporterException(CICSSocketListenerError.INVALID_EYECATCHER, new Object[] { s });
			}

			Dump.dumpBytes("Unexpected data returned from CICS, part 1", b, 1, charset);
			Dump.dumpBytes("Unexpected data returned from CICS, part 2 ", remaining, 1, charset);

			disconnect();
			throw new TransporterException(CICSSocketListenerError.INVALID_EYECATCHER, new Object[] { returnedEyeCatcher });
		}

		// The length covers the whole reply including the 8-byte eye catcher and this 4-byte
		// length, which is why 12 is subtracted below.
		int responseLength = readInt();

		Dump.log("Length return from CICS " + responseLength, 3);

		// A length below 320 could not hold the fixed header fields parsed next, so the connection
		// is dropped.
		if (responseLength < RESPONSE_HEADER_LEN) {
			disconnect();
			throw new TransporterException(CICSSocketListenerError.INVALID_RESPONSE_LENGTH, responseLength, RESPONSE_HEADER_LEN);
		}

		try {
			// For example a length of 400 reads 388 more bytes; an oversized length that cannot be
			// allocated is reported as error 109.
			b = new byte[responseLength - EYE_CATCHER_LENGTH - 4];
		} catch (OutOfMemoryError e) {
			Dump.log("Reply from CICS, TXT=Not enough memory for response of length " + responseLength + ",EC=" + errorClass + "0109");
			disconnect();
            throw new TransporterException(CICSSocketListenerError.NOT_ENOUGH_MEMORY_FOR_RESPONSE, responseLength);
		}

		readFully(b);

		Dump.dumpBytes("Response returned from CICS ", b, 2, charset);

		ByteBuffer responseBuffer = ByteBuffer.wrap(b);

		int packetType = responseBuffer.get();
		// Consumed only to move past the byte.
		responseBuffer.get(); // trace level on server

		cicsInfo = readString(responseBuffer, COMPONENT_NAME_LENGTH);

		int errorNumber = responseBuffer.getInt();
		String errorText = readString(responseBuffer, 256);

		// The socket is dropped before throwing, so the next call reconnects and sends a fresh
		// initial ping.
		if (packetType == PACKET_TYPE_ERROR) {
			disconnect();
			Dump.log("Reply from CICS, TXT=" + errorText + ",EC=" + errorClass + errorNumber);
            throw new TransporterException(errorNumber, errorText);
		}

		if (versionMismatch) {
			String txt = "Internal version mismatch, received " + returnedEyeCatcher + ", expected " + eyeCatcher;
			Dump.log("Reply from CICS, TXT=" + txt + ",EC=" + errorClass + "110");
            // Unlike the other failures, the connection stays open here.
            throw new TransporterException(CICSSocketListenerError.INTERNAL_VERSION_MISMATCH, returnedEyeCatcher, eyeCatcher);
		}

		// Positioned just after the error text, at the two timing longs that start the
		// request-specific part.
		return responseBuffer;
	}

	/**
	 * Prepares the given byte buffer and adds a header starting with the eye catcher.
	 */
	private void writeCommonHeader(ByteBuffer data, byte packetType) throws IOException, TransporterException {

		// Must come first: it opens the socket and sends the initial ping if needed, and sets the
		// eye catcher written on the next line.
		connect();

		putString(data, eyeCatcher); // eye catcher
		// The limit of a freshly allocated buffer is its capacity, so this is the total packet
		// length; for example a 100-byte payload under version 1 gives 54 + 100 = 154.
		data.putInt(data.limit()); // length
		data.put(packetType); // type
		data.put((byte) Dump.getTrace()); // level
		putString(data, componentName, COMPONENT_NAME_LENGTH); // component name
	}

	public ByteBuffer sendReceive(RequestResponseData brd, TransporterProperties props) throws IOException, TransporterException {

		char iType = props.getInterfaceType();

		// Cast without a check: the request data must be a ByteBufferRequestResponseData.
		ByteBuffer payload = ((ByteBufferRequestResponseData) brd).getByteBuffer();
		int requestLen = payload.limit();

		String targetProgram = props.getTargetProgram();
		if (targetProgram.length() > TARGET_PROGRAM_NAME_LENGTH) {
			throw new TransporterException(CICSSocketListenerError.INVALID_PROGRAM_NAME, targetProgram, TARGET_PROGRAM_NAME_LENGTH);
		}

		// Done before the buffer is sized, because the header length depends on the version this
		// may switch to.
		evaluateRequestedVersionAndReconnectIfVersionHasChanged();

		if (Dump.getTrace() >= 1) {
			Dump.log("Calling CICS, BID=" + getTarget() + ",UID=" + userid + ",LS=" + charset + ",RPCPGM=" + targetProgram + ",W=" + socketTimeout + ",SL=" + requestLen + ",API=" + currentVersion);
		}
		if (appMon != null) {
			appMon.setApplicationName(getTarget());
			appMon.setUserId(userid);
			appMon.setProgramName(targetProgram);
			appMon.setRequestLength(requestLen);
			appMon.setCallTimeStamp();
		}

		// Single message buffer
		ByteBuffer data = ByteBuffer.allocate((currentVersion == INITIAL_IMPLEMENTATION_VERSION ? REQUEST_HEADER_LEN_V1 : REQUEST_HEADER_LEN_V2) + requestLen);

		writeCommonHeader(data, PACKET_TYPE_REQUEST);

		putChar(data, iType); // X'D', X'C' or X'W'
		// The same flag decides below whether the two timing longs of the reply are fed to
		// monitoring or skipped.
		data.put((byte) (appMon == null ? 0 : 1)); // Application monitoring active 0/1
		putString(data, targetProgram, TARGET_PROGRAM_NAME_LENGTH); // name of the target server program

		if (currentVersion >= ADVANCED_IMPLEMENTATION_VERSION) {
			// User Transaction ID dynamically determined by currently used mechanism
			putString(data, currentUserTransactionId, 4);
			// Reserved
			putString(data, "", 8);
		}

		// Append the payload
		data.put(payload);
		// Putting the payload moved its position to its limit; flip sets position back to 0,
		// leaving the limit where it was.
		payload.flip();

		// Send data
		if (data.hasArray()) {
			// Sends the backing array directly, which works because the buffer has no free bytes
			// left.
			byte[] b = data.array();
			Dump.dumpBytes("Sending data to CICS ", b, 2, charset);
			writeAndFlush(b);

		} else {
			byte[] b = new byte[data.capacity()];
			data.flip();
			data.get(b);
			Dump.dumpBytes("Sending data to CICS ", b, 2, charset);
			writeAndFlush(b);
		}

		// Read response
		ByteBuffer responseBuffer = readCommonHeaderWithErrorInfo();

		if (appMon == null) {

			// Skips the two 8-byte timing values the server always places after the header.
			responseBuffer.position(responseBuffer.position() + 16);

		} else {

			appMon.setReturnTimeStamp();

			appMon.appendMeasurementPointsToMeasurementBuffer("EXXSTBSERVERDURM", responseBuffer.getLong());
			appMon.appendMeasurementPointsToMeasurementBuffer("EXXSRVTIMESPROGM", responseBuffer.getLong());
			appMon.setReplyLength(responseBuffer.remaining());
		}

		switch (iType) {

		case 'C':
			// Slices share content with the reply and start at the current position, so the
			// returned buffer holds only the reply data.
			payload = responseBuffer.slice();
			break;

		case 'D':

			// Two integers. First shows the size of the commarea
			// defined in the CICS program, the second shows the
			// effective actual data send

			int commareaLength = payload.getInt(0);
			int responseLen = responseBuffer.getInt();

			Dump.log("CICS COMMAREA length=" + responseLen + " expected length=" + commareaLength, 2);

			// For example a 100-byte COMMAREA with 60 bytes returned yields a 100-byte buffer
			// holding the 60 bytes and 40 zero bytes.
			if (responseLen < commareaLength) {

				// The extracted buffer doesn't match commarea length

				byte[] b = new byte[commareaLength];
				responseBuffer.get(b, 0, responseLen);
				payload = ByteBuffer.wrap(b);

			} else {
				payload = responseBuffer.slice();
			}
			break;

		// Byte buffer handling for 'W'
		case 'W':

			// Read to step over the 4-byte length; its value is only logged.
			int bufferLength = responseBuffer.getInt();
			Dump.log("Large Buffer length=" + bufferLength, 2);

			payload = responseBuffer.slice();
			break;
		}

		Dump.log("Payload " + payload.position() + ' ' + payload.limit() + ' ' + payload.remaining() + ' '
				+ payload.capacity(), 3);
		Dump.dumpBytes("Payload returned from CICS ", payload, 2, charset);

		// After a 'D' copy this counts what is left after the copied bytes; slices leave the reply
		// position untouched.
		Dump.log("Reply from CICS program, EC=00000000,RETL=" + responseBuffer.remaining());

		return payload;
	}

	private void evaluateRequestedVersionAndReconnectIfVersionHasChanged() throws TransporterException, IOException {
		int requestedVersion = determineRequestedVersionDependingIfUserTransactionIdIsUsed();

		reconnectAndUpdateCurrentVersionIfRequestedVersionIsGreaterThanCurrentVersion(requestedVersion);
	}

	/**
	 * Version 2 is requested only for a non-null, non-empty transaction ID.
	 */
	private int determineRequestedVersionDependingIfUserTransactionIdIsUsed() {
		return (currentUserTransactionId != null && !currentUserTransactionId.isEmpty()) ? ADVANCED_IMPLEMENTATION_VERSION : INITIAL_IMPLEMENTATION_VERSION;
	}

	private void reconnectAndUpdateCurrentVersionIfRequestedVersionIsGreaterThanCurrentVersion(int requestedVersion)
			throws TransporterException, IOException {
		// Only an increase reconnects; after a switch to version 2 the connection stays at version
		// 2 even when the transaction ID is cleared later.
		if (requestedVersion > currentVersion) {
			disconnect();
			currentVersion = requestedVersion;
			connect();
		}
	}

	/**
	 * Processes credentials - may lead to disconnect if credentials have been changed.
	 * 
	 * @param dynamicParameters Dynamic parameters in case of a dynamic call
	 * @param rpcCallProps Credentials of the RPC call
	 */
	void processCredentials(Properties dynamicParameters, TransporterProperties rpcCallProps) {

		// Precedence for each value: the RPC call's own non-empty value, then the dynamic
		// parameter, then the value in use.
		String userid = rpcCallProps.getUserID();
		if (userid == null || userid.isEmpty()) {
			userid = getDynamicParameter(dynamicParameters, CICSSocketListenerConfiguration.CICS_SL_USERID, this.userid);
		}

		String password = rpcCallProps.getPassword();
		if (password == null || password.isEmpty()) {
			password = getDynamicParameter(dynamicParameters, CICSSocketListenerConfiguration.CICS_SL_PASSWORD, this.password);
		}

		if (!userid.equals(this.userid) || !password.equals(this.password)) {
			// Credentials have been changed, force a reconnect
			this.userid = userid;
			this.password = password;
			// Only drops the socket; the new credentials are sent by the initial ping of the next
			// connect.
			disconnect();
		}

	}

	String ping() throws IOException {

		try {
			if (!connected) {
				// Returns the initial PING
				currentVersion = INITIAL_IMPLEMENTATION_VERSION;
				connect();
			} else {
				// We know CICS's server is there and we are connected: return an application PING
				sendCommand(PACKET_TYPE_PING);
			}

			return "CICS returned: " + cicsInfo;

		} catch (TransporterException e) {
			// Transporter failures become text for the caller, while IOExceptions still propagate.
			return "Error: " + e.toString();
		}
	}

	void sendCommand(byte packetType) throws IOException, TransporterException {

		evaluateRequestedVersionAndReconnectIfVersionHasChanged();

		// Commands consist of the 44-byte common header alone, with no body.
		ByteBuffer data = ByteBuffer.allocate(COMMON_HEADER_LEN);

		writeCommonHeader(data, packetType);

		byte[] b = new byte[data.limit()];
		data.flip();
		data.get(b);

		Dump.dumpBytes("Sending data to CICS ", b, 2, charset);

		writeAndFlush(b);

		// Read response
		readCommonHeaderWithErrorInfo();
	}

	private String readString(ByteBuffer buffer, int len) {
		byte[] b = new byte[len];
		buffer.get(b);
		// Trimming removes the blank padding the server puts in fixed-width fields.
		return new String(b, charset).trim();
	}

	private void putString(ByteBuffer buffer, String value) {
		// The width is the character count, so in a multi-byte charset the string may be shortened
		// to fit.
		putString(buffer, value, value.length());
	}

	private void putString(ByteBuffer buffer, String value, int len) {

		// Preliminary check to avoid unneeded byte array conversion
		String s = value;
		// Cutting to len characters first avoids encoding text that cannot fit anyway.
		if (s.length() > len) {
			s = s.substring(0, len);
		}
		byte[] b = s.getBytes(charset);

		// Does string fit into exactly len bytes?
		while (b.length > len) {
			// Nope - extract string again, shorten by one character at the end,
			// and check again
			s = s.substring(0, s.length() - 1);
			b = s.getBytes(charset);
		}

		buffer.put(b);
		// Pads with the charset's blank so every field occupies exactly len bytes.
		if (len > b.length) {
			putBlanks(buffer, len - b.length);
		}
	}

	private void putChar(ByteBuffer data, char c) {
		putString(data, new String(new char[] { c }));
	}

	private void putBlanks(ByteBuffer buffer, int len) {
		for (int i = 0; i < len; i++) {
			buffer.put(blank);
		}
	}

	public void setAppMon(XAIClientAppMon appMon) {
		this.appMon = appMon;
	}

	private String getDynamicParameter(Properties dynamicParameters, String key, String defaultValue) {
		if (dynamicParameters == null) {
			return defaultValue;
		}
		// Null parameters mean no dynamic call, so the fallback value is used.
		return dynamicParameters.getProperty(key, defaultValue);
	}

	public void setUserTransactionId(String dynamicTransactionId) {
		
		// Null is allowed and falls back to the startup transaction ID.
		if (dynamicTransactionId != null && dynamicTransactionId.length() > 4) {
			throw new IllegalArgumentException("Invalid user transaction ID " + dynamicTransactionId + ", length exceeds maximum of 4");
		}
		
		this.dynamicUserTransactionId = dynamicTransactionId;
		// No reconnect here; the version is re-evaluated at the next sendReceive or sendCommand.
		this.currentUserTransactionId = dynamicUserTransactionId == null 
				? userTransactionId : dynamicUserTransactionId;
		
	}

}
