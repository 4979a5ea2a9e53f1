/*
 * Sends RPC requests over an InternalTransportSession, one sendReceive each, for program calls,
 * ping, server-version inquiry and commit or rollback. The request bytes come from the
 * DynamicRPCService base class, and the reply bytes go back to it. Conversation state is kept in
 * convid and transactional. newConversation sets convid to "NEW", each call then rewrites the
 * packet type and adopts the conversation id from the reply, and conversationCommit or
 * conversationRollback ends the conversation and resets convid to "NONE". The server encoding is
 * asked from the transport for every message, and DirectRPCException is rethrown as
 * BrokerException.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AbstractClientAppMon;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.zallador.entirex.directrpc.InternalTransportSession;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Properties;

/**
 * Specialization of DynamicRPCService using Direct RPC transport.
 * 
 */
public class DynamicDirectRPCService extends DynamicRPCService {

	private final InternalTransportSession transport;
	private final String serverAddress;
	private String userid;
	/**
	 * "NONE" outside a conversation, "NEW" right after newConversation, otherwise the conversation
	 * id the transport reported for the last reply.
	 */
	private String convid = "NONE";
	private boolean transactional = false;
	/**
	 * Read from the last conversational request and reused by commitOrRollback; it keeps its
	 * default of 0 if no call has run in a conversation.
	 */
	private int rpcVersion;
	private final String name;
	private String messageId;
	private String correlationID;

	public DynamicDirectRPCService(final int port,
			final InternalTransportSession transport,
			final DynamicLibrary library,
			final DynamicMarshallerInterface dmi, final String serverAddress,
			final String userid, final String name) throws BrokerException,
			MetaDataException {
		super(port, serverAddress, library, dmi);
		this.name = name;
		this.transport = transport;
		this.serverAddress = serverAddress;
		this.userid = userid;
	}
	
	/**
	 * Builds the base class without library or marshaller; userid stays null until setUserid is
	 * called.
	 */
	public DynamicDirectRPCService(final int port,
			final InternalTransportSession transport,
			final String serverAddress,
			final String name) throws BrokerException {
		super(port, serverAddress);		
		this.transport = transport;
		this.serverAddress = serverAddress;
		this.name = name;		
	}

	public void setUserid(final String userid) {
		this.userid = userid;
	}

	@Override
	public String getMessageIDOfRequest() {
		return messageId;
	}

	@Override
	public String getCorrelationIDOfReply() {
		return correlationID;
	}

	@Override
	public void call(final DynamicProgram program) throws BrokerException,
			RPCMessageException {
		try {
			// DynamicProgram.call invokes this method only after it has built the header and
			// marshalled every input entry into the base class.
			byte[] b = super.getSendMessage();
			if (transactional) {
				// packet type 1 opens a new conversation, 2 continues it
				final RPCMessage msg = new RPCMessage(b, getByteConstants(),
						false);
				// The first call after newConversation opens the conversation with type 1. If the
				// reply gives no conversation id, convid stays "NEW" and the next call sends type
				// 1 again.
				if ("NEW".equals(convid)) {
					msg.setPacketType(1);
				} else {
					msg.setPacketType(2);
				}
				// Saved so that a later commit or rollback message uses the same RPC version.
				rpcVersion = msg.getRPCVersion();
				b = msg.getRPCMessage();
			}
			// The base class AppMon is handed to the transport before every send.
			transport.setAppMon(getAppMon());
			final BrokerMessage request = new BrokerMessage(b);
			// The request id and the reply's message id are kept for getMessageIDOfRequest and
			// getCorrelationIDOfReply.
			messageId = request.getMessageID();
			final BrokerMessage reply = transport.sendReceive(userid,
					serverAddress, request, convid, getCharset(),
					getDefaultWaittime(), "", name);
			b = reply.getMessage();
			correlationID = reply.getMessageID();
			// A null reply conversation id leaves the current convid unchanged.
			final String c = transport.getReplyConvid();
			if (c != null) {
				convid = c;
			}
			// DynamicProgram.call unmarshals its output entries from this buffer after the method
			// returns.
			super.setReceiveBuffer(b);
		} catch (final DirectRPCException e) {
			throw BrokerExceptionFactory.createBrokerException(
					e.getErrorMessage(), e.getErrorClass(), e.getErrorNumber(),
					e);
		} catch (final UnsupportedCharsetException e) {
			// Maps to error class 0013, number 0121, with the encoding name as the message text.
			throw BrokerExceptionFactory.createBrokerException(
					getCharacterEncoding(), "0013", "0121", e);
		}
	}

	/**
	 * Client PING call.
	 * 
	 * @return PING reply
	 */
	@Override
	public String ping() throws BrokerException {
		try {
			final ByteConstants bc = getByteConstants();
			final RPCMessage r = RPCMessage.createPingRequest(bc);
			// Uses conversation id "NONE" and a fixed "5s" wait, so a ping never joins an open
			// conversation and does not use the default wait time.
			final BrokerMessage msg = transport.sendReceive(userid,
					serverAddress, new BrokerMessage(r.getRPCMessage()),
					"NONE", bc.getCharset(), "5s", "", name);
			return RPCMessage.parsePingResponse(msg.getMessage(), bc);
		} catch (final DirectRPCException e) {
			throw BrokerExceptionFactory.createBrokerException(
					e.getErrorMessage(), e.getErrorClass(), e.getErrorNumber(),
					e);
		}
	}

	@Override
	public boolean useInquirePingCall() {
		return true;
	}

	private ByteConstants getByteConstants() throws DirectRPCException,
			BrokerException {
		// The encoding is fetched again on each message, with this service's string form as the
		// argument.
		final String c = transport.getServerEncoding(toString());
		try {
			return ByteConstants.getInstance(c);
		} catch (final UnsupportedCharsetException e) {
			throw BrokerExceptionFactory.createBrokerException(c, "0013",
					"0121", e);
		}
	}

	/**
	 * Send inquire call for server version information.
	 * 
	 * @param libraryName
	 *            the libraryName
	 * @return the server version information
	 */
	@Override
	public int getServerVersion(final String libraryName)
			throws BrokerException {
		try {
			// The transport's own monitor is read and set back before the request is sent.
			final AppMon am = transport.getAppMon();
			transport.setAppMon(am);
			final ByteConstants bc = getByteConstants();
			final RPCMessage r = RPCMessage.createInquireRequest(libraryName,
					bc);
			final byte[] b = transport.sendReceive(userid, serverAddress,
					new BrokerMessage(r.getRPCMessage()), "NONE",
					bc.getCharset(), getDefaultWaittime(), "", name)
					.getMessage();
			final int res = RPCMessage.parseInquireResponse(b, bc,
					getKeyServerVersion());
			// The measurement buffer is reset after the inquiry only when the monitor is an
			// AbstractClientAppMon.
			if (am instanceof AbstractClientAppMon) {
				am.resetMeasurementBuffer();
			}
			return res;
		} catch (final DirectRPCException e) {
			throw BrokerExceptionFactory.createBrokerException(
					e.getErrorMessage(), e.getErrorClass(), e.getErrorNumber(),
					e);
		}
	}

	public void logoff() throws DirectRPCException {
		transport.logoff(userid);
	}

	/**
	 * Sets the state only; nothing is sent until the next call, which then goes out with packet
	 * type 1.
	 */
	public void newConversation() {
		transactional = true;
		convid = "NEW";
	}

	public void conversationCommit() throws BrokerException {
		// If commitOrRollback throws, the next line is skipped, so transactional and convid keep
		// their conversation values.
		commitOrRollback(true);
		transactional = false;
	}

	public void conversationRollback() throws BrokerException {
		commitOrRollback(false);
		transactional = false;
	}

	private void commitOrRollback(final boolean commit) throws BrokerException {
		try {
			final ByteConstants bc = getByteConstants();
			// A body-less message that carries only the packet type and the RPC version of the
			// conversation.
			final RPCMessage r = new RPCMessage(new byte[] {}, new byte[] {},
					new Properties(), rpcVersion, bc);
			// packet type 3 commits, 4 rolls back the conversation
			if (commit) {
				r.setPacketType(3);
			} else {
				r.setPacketType(4);
			}
			// "EOC" ends the conversation on the server; convid is then reset to "NONE" so later
			// calls run outside any conversation.
			transport.sendReceive(userid, serverAddress, new BrokerMessage(
					r.getRPCMessage()), convid, bc.getCharset(),
					getDefaultWaittime(), "EOC", name);
			convid = "NONE";
			transactional = false;
		} catch (final DirectRPCException e) {
			throw BrokerExceptionFactory.createBrokerException(
					e.getErrorMessage(), e.getErrorClass(), e.getErrorNumber(),
					e);
		} catch (final RPCMessageException e) {
			// The error class comes from a static method of RPCMessageException, and the number
			// from the caught instance.
			throw BrokerExceptionFactory.createBrokerException(
					e.getErrorMessage(), RPCMessageException.getErrorClass(),
					e.getErrorCode(), e);
		}
	}

	/**
	 * Get the serverAddress
	 * 
	 * @return the server address
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	public String getUserID() {
		return userid;
	}

}
