/*
 * Serves RPC calls that arrive as broker messages, in three modes: a single request and reply, a
 * conversation of repeated request and reply pairs, and a unit of work whose messages get no
 * replies. In each mode the raw payload is wrapped in an RPCMessage with the given encoding
 * constants and passed to the handler given to the constructor. In the first two modes, failures
 * become server error messages that are sent back as the reply. The conversation loop shares the
 * conversationEOC flag with doConversationStop, and the unit of work loop shares the uow field
 * with onUOWCall and receiveUOW, which may replace it.
 */
package com.zallador.entirex.aci;

import com.zallador.entirex.base.ByteConstants;

/**
 *  Implementation of service for RPC server application
 */

public class ServerRPCMessage implements IServerCall {

	/**
	 * A missing handler is refused here, so every later call can use handler without a null check.
	 */
	public ServerRPCMessage(IServerRPCMessageHandler rpcHandler) {
		if (rpcHandler == null) {
		  throw new IllegalStateException("rpcHandler is null");
		}
		handler = rpcHandler;
	}

	public final void doNonConversation(BrokerMessage message, ByteConstants encodingConstants) throws BrokerException {
		// This is the fallback version for error replies when the request cannot be parsed; once
		// parsing succeeds, the request's own version is used instead.
		int rpcVersion = 2000;
		byte[] responseMessage = null;

		try {
			RPCMessage request = new RPCMessage(message.getMessage(), encodingConstants);
			rpcVersion = request.getRPCVersion();
			RPCMessage response = handler.processMessage(request);
			responseMessage = response.getRPCMessage();
			// The library and program names of the reply are recorded on the broker implementation
			// only on success; the error paths skip this.
			BrokerImpl bi = message.getService().getBroker().getBI();
			String libraryName = response.getLibraryName();
			bi.setRpcLibrary(libraryName);
			String programName = response.getProgramName();
			bi.setRpcProgram(programName);
		} catch (RPCMessageException e) {
			RPCMessage response = RPCMessage.createRPCServerErrorMessage(RPCMessageException.getErrorClass(),
					e.getErrorCode(), e.getMessage(), rpcVersion, encodingConstants);
			responseMessage = response.getRPCMessage();
		} catch (RPCException e) {
			// An RPCException already carries a finished reply, so that reply is sent unchanged.
			responseMessage = e.getReplyMessage();
		} catch (Exception e) {
			Dump.printStackTrace(e);
			RPCMessage response = RPCMessage.createRPCServerErrorMessage("1001", "0007", e.toString(), rpcVersion,
					encodingConstants);
			responseMessage = response.getRPCMessage();
		}

		// Every path above sets responseMessage, so exactly one reply goes out for each request.
		message.reply(new BrokerMessage(responseMessage));
	}

	public void doConversation(BrokerMessage firstMessage, ByteConstants encodingConstants) throws BrokerException {
		BrokerMessage message = firstMessage;

		Conversation conversationObj = firstMessage.getConversation();
		// The flag is reset so that a stop requested in an earlier conversation does not end this
		// one after its first reply.
		conversationEOC = false;

		do {
			byte[] payload = onConversationCall(message, encodingConstants);
			// A null payload ends the loop without sending a reply.
			if (payload == null) {
				break;
			}
			message.reply(new BrokerMessage(payload));
			if (conversationEOC) {
				break;
			} else {
				message = conversationObj.receive();
			}
		} while (message != null);

		// The conversation is ended whether the loop stops on a null payload, a stop request or no
		// further message.
		conversationObj.end();
	}

	public boolean isRPCServer() {
		return true;
	}

	public final void doUOW(BrokerMessage firstMessage, ByteConstants encodingConstants) throws BrokerException {
		BrokerMessage message = firstMessage;

		uow = firstMessage.getUnitofWork();

		do {
			String uowStatus = uow.getStatus();
			// The status is read before processing; RECV_LAST or RECV_ONLY marks the final
			// message, which is then committed instead of waiting for more.
			boolean last = uowStatus.equals("RECV_LAST")
					|| uowStatus.equals("RECV_ONLY");

			try {
				onUOWCall(message.getMessage(), encodingConstants);
			} catch (Exception e) {
				Dump.printStackTrace(e);
				// The exception is stored as user status for the cancel, and that status is
				// cleared before the conversation is ended.
				uow.setUserStatusFromException(e);
				uow.cancel();
				uow.setUserStatus(null);
				uow.endConversation();
				return;
			}

			if (last) {
				try {
					uow.commitEndConversation();
				} catch (BrokerException e) {
					Dump.printStackTrace(e);
					// A failed commit cancels the unit of work instead of passing the error on.
					uow.cancel();
				}
				return;
			} else {
				message = receiveUOW(uow.getBrokerService());
			}
		} while (message != null);
	}

	private void onUOWCall(byte[] payload, ByteConstants encodingConstants) throws Exception {
		RPCMessage message = new RPCMessage(payload, encodingConstants);
		message.setReliable(true);
		message.setMessageStatus(uow.getStatus());
		message.setMessageId(uow.getUnitofWorkID());
		// Both checks run before the handler sees the message, so an invalid message makes doUOW
		// cancel the whole unit of work.
		message.checkMessage();
		message.checkMessageServerMapping();
		uow.setUserStatus(message.getProgramName());
		handler.processReliableMessage(message);
	}

	private byte[] onConversationCall(BrokerMessage message, ByteConstants encodingConstants) {
		int rpcVersion = 2000;
		RPCMessage response;
		try {
			RPCMessage request = new RPCMessage(message.getMessage(), encodingConstants);
			rpcVersion = request.getRPCVersion();
			response = handler.processConversational(request);
			BrokerImpl bi = message.getService().getBroker().getBI();
			String libraryName = response.getLibraryName();
			bi.setRpcLibrary(libraryName);
			String programName = response.getProgramName();
			bi.setRpcProgram(programName);
		} catch (RPCMessageException e) {
			response  = RPCMessage.createRPCServerErrorMessage(RPCMessageException.getErrorClass(),
					e.getErrorCode(), e.getMessage(), rpcVersion, encodingConstants);
		} catch (Exception e) {
			response  = RPCMessage.createRPCServerErrorMessage("1001", "0007", e.getMessage(), rpcVersion,
					encodingConstants);
		}
		return response.getRPCMessage();
	}

	private BrokerMessage receiveUOW(BrokerService service) throws BrokerException {
		try {
			return uow.receive();
		} catch (BrokerException e) {
			// Some broker errors are not failures here: 3.5 and 74.301 lead to a retry, 3.3 and
			// 3.488 return null so that doUOW stops looping, and any other error is rethrown.
			switch (e.getErrorClass()) {
			case 3:
				if (e.getErrorCode() == 5) {
					/*
					 * 3.5 Another uow continues.
					 */
					uow = new UnitofWork(service);
					// Each consecutive retry adds one stack frame.
					return receiveUOW(service);
				} else if (e.getErrorCode() == 3) {
					/*
					 * 3.3 End of UOW's
					 */
					uow.endConversation();
					return null;
				} else if (e.getErrorCode() == 0x1e8) {
					/*
					 * 3.488 Time out
					 */
					return null;
				}
				break;
			case 0x4a:
				if (e.getErrorCode() == 0x12d) {
					/*
					 * 74.301 Received message out of sequence
					 */
					return (receiveUOW(service));
				}
				break;
			}
			throw e;
		}
	}

	/**
	 * Indicates that no more conversation messages are expected: the
	 * conversation loop ends after the current reply has been sent.
	 */
	protected void doConversationStop() {
		setConversationEOC(true);
	}

	/**
	 * Set to true to put the server into end of conversation mode.
	 * 
	 * @param v true to put the server into end of conversation mode.
	 */
  protected void setConversationEOC(boolean v) {
    conversationEOC = v;
  }   

	private final IServerRPCMessageHandler handler;
	/**
	 * Holds the current unit of work; it is replaced when another unit of work follows.
	 */
	private UnitofWork uow;
	/**
	 * doConversation reads this flag after each reply.
	 */
	private boolean conversationEOC;
}
