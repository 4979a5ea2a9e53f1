/*
 * Serves one Direct RPC listener connection that takes RPC requests from the internal transport.
 * startup opens an InternalTransportSession, then register logs on as userid and registers
 * serverAddress. receive registers again when needed, waits for a message, and itself answers
 * pings, inquiries and invalid or unsupported requests. It returns only valid, non-conversational,
 * non-reliable RPC calls to its caller, which answers them through reply. The registered and
 * loggedOn flags track the transport state so register, deregister and logoff act once, and some
 * receive errors clear them so the next receive registers again.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.directrpc.DirectRPCException;
import com.zallador.entirex.directrpc.InternalTransportSession;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.error.AdapterException;


/**
 * This class is responsible for receiving RPC Calls at the EntireX Direct RPC listener.<br>
 */
public class EntireXDirectListenerConnection extends EntireXAbstractListenerConnection implements EntireXAdapterConstants {
	private boolean registered;
	private InternalTransportSession transport;
	private boolean loggedOn;
	/**
	 * Built from the node name and the inherited id, so node "N1" with id "3" logs on as "N1-3",
	 * one name per connection.
	 */
	private final String userid;
	private final String serverAddress;
	private final String connectionName;
	private AppMon appMon;
	/**
	 * Copied from the transport at startup and returned by getPuid.
	 */
	private String puid;

	public EntireXDirectListenerConnection(DynamicLibrary library, EntireXDirectListenerConnectionFactory fc) {
		super(library, false);
		serverAddress = fc.getServerAddress();
		connectionName = fc.getNodeName();
		userid = connectionName + '-' + id;
	}

	@Override
	public void startup() throws AdapterException {
		try {
			transport = new InternalTransportSession(EntireXAdapter.getInstance().getDirectRPCInstance().getState());
			puid = transport.getPuid();
			// Both flags are reset first, because register does nothing while shutdown is in
			// progress or while registered is true.
			setShutdownInProgress(false);
			registered = false;
			register();
		} catch (EntireXDirectListenerConnectionException e) {
			return;
		}
	}

	private void logoff() {
		// Logs off only while logged on; a logoff error is ignored and the flag is cleared anyway.
		if (loggedOn) {
			logger.logDebugPlus(5, 205, new String[] { id });
			try {
				transport.logoff(userid);
			} catch (DirectRPCException e) {
				// ignore
			}
			loggedOn = false;
		}
	}

	private void register() throws AdapterException {
		// A no-op when already registered or shutting down, so receive can call it before every
		// wait.
		if (registered || isShutdownInProgress()) {
			return;
		}
		logger.logDebugPlus(5, 201, new String[] { Boolean.toString(isShutdownInProgress()), id });
		try {
			transport.logon(userid);
			// Set right after logon, so the logon is recorded even if the following register call
			// throws.
			loggedOn = true;
			transport.register(userid, serverAddress, getListenerName(), "", getListenerName(), BrokerService.RPCServerFlag.RPC, false);
			registered = true;
		} catch (DirectRPCException e) {
			// A failed logon or registration surfaces as an AdapterException with code 212.
			throw EntireXException.createAdapterException(212, e);
		}
	}

	/**
	 * Deregisters the server address and logs off, if currently registered.<br>
	 */
	private void deregister() {
		logger.logDebugPlus(5, 216, new String[] { Boolean.toString(isShutdownInProgress()), id });
		if (registered) {
			try {
				// Cleared before the transport call, so the next register logs on and registers
				// again even if this deregister fails.
				registered = false;
				transport.deregister(userid, serverAddress);
				logoff();
			} catch (DirectRPCException e) {
				// ignore
			}
		}
	}

	@Override
	public RPCMessage receive() throws AdapterException {
		try {
			// During shutdown, returns null without touching the transport.
			if (isShutdownInProgress()) {
				return null;
			}
			RPCMessage messageObj = null;
			RPCMessage returnMessageObj;
			byte[] data = null;
			try {
				register();
				transport.setAppMon(appMon);
				logger.logDebugPlus(5, 217, id);
				// Blocks in the transport receive; the returned bytes are parsed below.
				data = transport.receive(userid, serverAddress, null, "10M", "EntireX Adapter", "NEW", "").getMessage();
				logger.logDebugPlus(5, 218, id);
			} catch (DirectRPCException e) {
				// Any one of error class 0074, error number 0074, error class 0010 or error number
				// 0050 suppresses the log, so class 0003 with number 0005 is logged before
				// returning null.
				if (!"0074".equals(e.getErrorClass())
						&& !"0074".equals(e.getErrorNumber())
						&& !"0010".equals(e.getErrorClass())
						&& !"0050".equals(e.getErrorNumber())) {
					logger.logInfo(207, EntireXException.createExceptionText(e));
				}
				// Class and number both 0074 end this call quietly with null, and the caller
				// receives again.
				if ("0074".equals(e.getErrorClass()) && "0074".equals(e.getErrorNumber())) {
					return null;
				}
				// Class and number both 0002 clear only the flag, so the next receive registers
				// again.
				if ("0002".equals(e.getErrorClass()) && "0002".equals(e.getErrorNumber())) {
					// registration is lost; the next call registers again
					registered = false;
					return null;
				}
				if ("0010".equals(e.getErrorClass())
						&& ("0050".equals(e.getErrorNumber()) || "0051".equals(e.getErrorNumber()))) {
					// deregister; the next call registers again
					deregister();
					return null;
				}
				// Class 0003 with number 0005 or 0003 returns null, and any class not handled
				// above fails with code 213.
				if ("0003".equals(e.getErrorClass())) {
					if ("0005".equals(e.getErrorNumber())) {
						return null;
					}
					if ("0003".equals(e.getErrorNumber())) {
						return null;
					}
				} else {
					throw EntireXException.createAdapterException(213, e);
				}
			}

			ByteConstants serializationType = null;
			try {
				// The reply charset name selects the ByteConstants used to decode the request and
				// to build any error reply.
				serializationType = ByteConstants.getInstance(transport.getCharsetOfReply().name());
				messageObj = new RPCMessage(data, serializationType);
				messageObj.checkMessage();
				messageObj.checkMessageServerMapping();
				messageObj.setReliable(isReliable());

				// Only packet type 5 can return a call to the caller; every other branch builds a
				// reply that is sent below, and receive then returns null.
				int packetType = messageObj.getPacketType();
				switch (packetType) {
					case 6: {
						// ping request
						String eyeCatcher = messageObj.parsePingRequest();
						// An eye catcher starting with "PING" gets a ping response carrying the
						// server identity; anything else gets error 219.
						if (eyeCatcher.startsWith("PING")) {
							returnMessageObj = messageObj.createPingResponse(RPCMessage.getServerIdentity());
						} else {
							logger.logWarning(219, eyeCatcher);
							returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
									EntireXException.getNumberAsString(219),
									"Unknown RPC server command " + eyeCatcher);
						}
						break;
					}
					case 5: {
						// RPC call
						if (messageObj.getRPCVersion() < 2000) {
							logger.logWarning(229, Integer.toString(messageObj.getRPCVersion()));
							returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
									EntireXException.getNumberAsString(229),
									"Invalid RPC call with type " + messageObj.getRPCVersion());
						} else {
							// A call is accepted only when the conversation status is "NONE" and
							// the message is not reliable; otherwise it gets error 236.
							if (!"NONE".equals(transport.getConvStat()) || messageObj.isReliable()) {
								logger.logWarning(236);
								returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
										EntireXException.getNumberAsString(236),
										"Illegal call for non Reliable RPC");
							} else {
								return messageObj; // ok, we have a call
							}
						}
						break;
					}
					case 1:
					case 2:
					case 3:
					case 4: {
						// conversational calls
						logger.logWarning(220, Integer.toString(packetType));
						returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
								EntireXException.getNumberAsString(220), "Conversational RPC not possible.");
						break;
					}
					case 7: {
						// inquire request
						returnMessageObj = RPCMessage.createInquireResponse(2040, instance.getAdapterVersion(),
								instance.getAdapterName(), serializationType);
						break;
					}
					default: {
						logger.logWarning(221, Integer.toString(packetType));
						returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
								EntireXException.getNumberAsString(221),
								"Invalid RPC call with type " + packetType);
					}
				}
			} catch (RPCMessageException e) {
				// A null messageObj means parsing failed before an object existed, so the error
				// reply is built statically with version 2000 and the serializationType found so
				// far.
				if (messageObj == null) {
					returnMessageObj = RPCMessage.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(213), e.getErrorMessage(), 2000, serializationType);
				} else {
					returnMessageObj = messageObj.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(213), e.getErrorMessage());
				}
			}
			try {
				// Replies for the locally handled cases go back on the current reply conversation;
				// a send failure is only logged.
				transport.send(userid,
						serverAddress,
						new BrokerMessage(returnMessageObj.getRPCMessage()),
						transport.getReplyConvid(),
						returnMessageObj.getEncodingConstants().getCharset(),
						"",
						"EntireX Adapter");
			} catch (DirectRPCException e) {
				logger.logError(208, EntireXException.createExceptionText(e));
			}
			return null;
		} catch (AdapterException e) {
			throw e;
		} catch (RuntimeException e) {
			Dump.printStackTrace(e);
			throw EntireXException.createAdapterException(213, e); 
		}
	}

	@Override
	public void reply(RPCMessage response) {
		logger.logDebugPlus(5, 222, id);
		try {
			transport.send(userid,
					serverAddress,
					new BrokerMessage(response.getRPCMessage()),
					transport.getReplyConvid(),
					response.getEncodingConstants().getCharset(),
					"",
					"EntireX Adapter");
		} catch (DirectRPCException e) {
			if (!"0074".equals(e.getErrorClass())
					&& !"0074".equals(e.getErrorNumber())
					&& !"0010".equals(e.getErrorClass())
					&& !"0050".equals(e.getErrorNumber())) {
				logger.logError(209, EntireXException.createExceptionText(e));
			}
		}
	}

	public void destroyConnection() {
		try {
			logger.logDebugPlus(5, 203, new String[] { id, connectionName });
		} catch (EntireXDirectListenerConnectionException e) {
			return;
		}
	}

	@Override
	public void interruptWaitForData() {
		logger.logDebugPlus(5, 235, id);
		try {
			// A separate session calls shutdownServer for this connection's puid with value 4 and
			// is then destroyed; clearing registered makes a later register start over.
			InternalTransportSession shutdownTransport = new InternalTransportSession(EntireXAdapter.getInstance().getDirectRPCInstance().getState());
			shutdownTransport.shutdownServer(transport.getPuid(), (short) 4);
			shutdownTransport.destroy();
			registered = false;
		} catch (DirectRPCException e) {
			logger.logError(224, e.toString());
		}
	}

	@Override
	public void shutdown() {
		logger.logDebugPlus(5, 223, id);
		// Deregisters and logs off before the session is destroyed; nulling transport makes a
		// repeated shutdown skip destroy.
		deregister();
		if (transport != null) {
			transport.destroy();
			transport = null;
		}
	}

	@Override
	public void cancelMessage(Exception e) {
		try {
			// Both cancelMessage and commitMessage only log error 233, since receive rejects
			// reliable calls before they reach the caller.
			logger.logError(233, "Reliable RPC for Direct Connections");
		} catch (EntireXDirectListenerConnectionException e1) {
			return;
		}
	}

	@Override
	public void commitMessage() {
		try {
			logger.logError(233, "Reliable RPC for Direct Connections");
		} catch (EntireXDirectListenerConnectionException e) {
			return;
		}
	}

	@Override
	public void setAppMon(AppMon appMon) {
		try {
			this.appMon = appMon;
		} catch (EntireXDirectListenerConnectionException e) {
			return;
		}
	}

	/**
	 * Needs the transport created by startup; returns the conversation that reply and receive
	 * answer on.
	 */
	public String getReplyConvid() {
		try {
			return transport.getReplyConvid();
		} catch (EntireXDirectListenerConnectionException e) {
			return null;
		}
	}

	public String getPuid() {
		return puid;
	}

	@Override
	ListenerWorkerFactory createListenerWorkerFactory() {
		try {
			return new DirectListenerWorkerFactory();
		} catch (EntireXDirectListenerConnectionException e) {
			return null;
		}
	}
}
