/*
 * Receives RPC requests from a broker service for a listener, checks each request, and either
 * returns it to the caller for processing or answers it directly with a ping, inquire or error
 * reply. startup logs on and registers the service, and receive registers again whenever needed.
 * In reliable mode, messages are read through a unit of work that commitMessage or cancelMessage
 * later closes, and syncpointPending records whether the last returned message was settled. reply
 * answers the message held in msg, so it must follow the receive that returned that message.
 * interruptWaitForData sends a shutdown command for this broker's unique ID over a separate cloned
 * session.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Conversation;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.aci.RPCService;
import com.zallador.entirex.aci.Roaming;
import com.zallador.entirex.aci.UnitofWork;
import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.wm.adk.error.AdapterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.resource.ResourceException;

public class EntireXListenerConnection extends EntireXAbstractListenerConnection implements ConnectionUsesBroker {

	private final Broker broker;
	private BrokerService serverService = null;
	/**
	 * Last message received; reply, getMsg and the error path of receive all act on it, and each
	 * receive overwrites it.
	 */
	private BrokerMessage msg;
	/**
	 * Open unit of work in reliable mode; null means the next receive starts a new one with
	 * receiveAnyMessageType.
	 */
	private UnitofWork uow = null;
	private boolean registered;
	private final EntireXListenerConnectionFactory connectionFactory;
	private boolean loggedOn;
	private AppMon appMon;
	/**
	 * Position of the current message within uow, 0 for the first, used in its message ID.
	 */
	private int msgCounter;
	/**
	 * Set when a reliable message is returned and cleared by commitMessage or cancelMessage; if
	 * still set at the next receive, the unit of work is cancelled.
	 */
	private boolean syncpointPending = false;

	public EntireXListenerConnection(Broker broker, DynamicLibrary dl,
			EntireXListenerConnectionFactory connectionFactory, boolean reliableRPC) {
		super(dl, reliableRPC);
		this.broker = broker;
		this.connectionFactory = connectionFactory;
	}

	/**
	 * Applies the factory encoding to any service, and the wait time and logon data to RPC
	 * services only. A wait time ending in a digit gets S appended, so "30" becomes "30S"; a null
	 * wait time becomes "60S".
	 */
	private void setDefaults(BrokerService bs) throws BrokerException {
		bs.setCharacterEncoding(connectionFactory.getEncoding());
		bs.setAdjustReceiveLen(true);
		if (!(bs instanceof RPCService))
			return;
		RPCService rs = (RPCService) bs;
		String wt = connectionFactory.getWaitTime();
		if (wt == null)
			bs.setDefaultWaittime("60S");
		else {
			if (Character.isDigit(wt.charAt(wt.length() - 1)))
				wt = wt + "S";
			bs.setDefaultWaittime(wt);
		}
		String rpcUserid = connectionFactory.getRpcUserid();
		if (rpcUserid != null) {
			rs.setRPCUserId(rpcUserid);
			rs.setRPCPassword(connectionFactory.getRpcPassword());
			// Either a user ID or a library name turns on setNaturalLogon.
			rs.setNaturalLogon(true);
		}
		String libname = connectionFactory.getLibraryName();
		if (libname != null) {
			rs.setLibraryName(libname);
			rs.setNaturalLogon(true);
		}
	}

	@Override
	public void startup() throws AdapterException {
		// Clears the shutdown flag and the registered flag so that register always runs.
		setShutdownInProgress(false);
		registered = false;
		register();
	}

	private void logoff() {
		if (loggedOn) {
			logger.logDebugPlus(5, 205, new String[] { id });

			try {
				broker.logoff();
			} catch (com.zallador.entirex.aci.BrokerException be) {
				// Ignore
			}
			// Reset even when logoff fails, so a failed logoff is never retried.
			loggedOn = false;
		}
	}

	private void logon() throws BrokerException {
		logger.logDebugPlus(5, 202, new String[] { id });
		broker.logon(connectionFactory.getPassword());
		loggedOn = true;
	}

	@Override
	public String pingBroker() throws BrokerException {
		return EntireXConnection.pingBroker(broker, 0);
	}

	/**
	 * Does nothing when already registered or shutting down. Otherwise it logs on, creates the
	 * service once and keeps it across later registrations, drops any open unit of work and
	 * registers. Broker errors become adapter error 212.
	 */
	private void register() throws AdapterException {
		if (!registered && !isShutdownInProgress()) {
			logger.logDebugPlus(5, 201, new String[] { Boolean.toString(isShutdownInProgress()), id });
			if (isShutdownInProgress())
				return;
			try {
				logon();
				if (serverService == null) {
					serverService = new BrokerService(broker, connectionFactory.getServerAddress());
					setDefaults(serverService);
					// Set after setDefaults, so this 10-minute wait overrides the factory wait
					// time for the server service.
					serverService.setDefaultWaittime("10m");
				}
				uow = null;
				RPCService.reg(serverService);
				serverService.setAppMon(appMon);
				registered = true;
			} catch (BrokerException e) {
				throw EntireXException.createAdapterException(212, e);
			}
		}
	}

	private void deregister() {
		logger.logDebugPlus(5, 216, new String[] { Boolean.toString(isShutdownInProgress()), id });
		if (registered) {
			try {
				// Cleared before the broker call, so a failed deregistration still leads to a new
				// registration on the next receive.
				registered = false;
				serverService.deregisterImmediate();
			} catch (BrokerException e2) {
				// Ignore
			}
			logoff();
		}
	}

	@Override
	public RPCMessage receive() throws AdapterException {
		if (isShutdownInProgress())
			return null;
		try {

			try {
				register();
				logger.logDebugPlus(5, 217, id);
				if (isReliable()) {
					// The previous reliable message was neither committed nor cancelled;
					// cancelMessage ends its unit of work and sets uow to null, so a new one
					// starts below.
					if (syncpointPending) {
						logger.logDebugPlus(5, 362, "Notification not processed");
						cancelMessage(new Exception("Notification not processed"));
					}
					// The first message opens a unit of work and later ones are read from it, with
					// msgCounter running 0, 1, 2 and so on.
					if (uow == null) {
						msg = serverService.receiveAnyMessageType();
						uow = msg.getUnitofWork();
						msgCounter = 0;
					} else {
						msg = uow.receive();
						msgCounter++;
					}
					syncpointPending = true;
				} else {
					msg = serverService.receive();
				}
				logger.logDebugPlus(5, 218, id);
			} catch (BrokerException e) {
				if (e.getErrorClass() != 74 && e.getErrorCode() != 74 && e.getErrorClass() != 10
						&& e.getErrorCode() != 50)
					logger.logInfo(207, EntireXException.createExceptionText(e));
				else
					logger.logDebugPlus(5, 207, EntireXException.createExceptionText(e));
				// Each handled error returns null so the caller polls again. 2/2 forces a new
				// registration, 10/50 and 10/51 deregister, and class 3 codes 5, 3 and 488 drop
				// the unit of work. Unlisted errors become adapter error 213.
				if (e.getErrorClass() == 74 && e.getErrorCode() == 74)
					// Ignore - log this to debugging only
					return null;
				if (e.getErrorClass() == 2 && e.getErrorCode() == 2) {
					registered = false;
					return null;
				}
				if (e.getErrorClass() == 10 && (e.getErrorCode() == 50 || e.getErrorCode() == 51)) {
					deregister();
					return null;
				}
				if (e.getErrorClass() == 74 && e.getErrorCode() == 301)
					return null;
				if (e.getErrorClass() == 3) {
					// Other codes of this class go on with the last received message
					if (e.getErrorCode() == 5) {
						uow = null;
						return null;
					}
					if (e.getErrorCode() == 3) {
						if (uow != null) {
							uow.endConversation();
							uow = null;
						}
						return null;
					}
					if (e.getErrorCode() == 488) {
						uow = null;
						return null;
					}
				} else if (e.getErrorClass() == 20 && (e.getErrorCode() == 380 || e.getErrorCode() == 381)
						|| e.getErrorClass() == 22
						|| e.getErrorClass() == 1003
						|| e.getErrorClass() == 1009
						|| e.getErrorClass() == 1010
						|| e.getErrorClass() == 1011) {
					// Class and code strings are joined into one error code, which
					// replyErrorOrCancel sends for the pending request.
					String errorCode = EntireXException.getNumberAsString(e.getErrorClass())
							+ EntireXException.getNumberAsString(e.getErrorCode());
					try {
						serverService.replyErrorOrCancel(errorCode, e.getMessage());
					} catch (BrokerException brokerE) {
						logger.logInfo(208, EntireXException.createExceptionText(brokerE));
					}
					return null;
				} else
					throw EntireXException.createAdapterException(213, e);
			}
			// Every path that does not return the request leaves an error, ping or inquire answer
			// in reply, and that answer is sent back below.
			RPCMessage reply = null;
			try {
				reply = new RPCMessage(msg.getMessage(), serverService.getEncodingConstants());
				reply.checkMessage();
				reply.checkMessageServerMapping();

				int packetType = reply.getPacketType();

				switch (packetType) {
				// Packet types 1 to 4 are conversational calls, which this listener rejects.
				case 1:
				case 2:
				case 3:
				case 4:
					logger.logWarning(220, Integer.toString(packetType));
					reply = reply.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(220), "Conversational RPC not possible.");
					break;
				case 5:
					if (reply.getRPCVersion() < 2000) {
						logger.logWarning(229, Integer.toString(reply.getRPCVersion()));
						reply = reply.createRPCServerErrorMessage("0800",
								EntireXException.getNumberAsString(229),
								"Invalid RPC call with type " + reply.getRPCVersion());
					} else if (isReliable()) {
						// Reliable mode accepts only reliable requests read through a unit of
						// work; the message ID joins the unit-of-work ID and msgCounter.
						if (uow == null || !reply.isReliable()) {
							logger.logWarning(234);
							reply = reply.createRPCServerErrorMessage("0800",
									EntireXException.getNumberAsString(234), "Illegal call for Reliable RPC");
						} else {
							reply.setMessageId(uow.getUnitofWorkID() + msgCounter);

							return reply;
						}
					} else {
						// Non-reliable mode rejects any request that has a unit of work, a
						// conversation or the reliable flag.
						if (uow != null || msg.getConversation() != null || reply.isReliable()) {
							logger.logWarning(236);
							reply = reply.createRPCServerErrorMessage("0800",
									EntireXException.getNumberAsString(236), "Illegal call for non Reliable RPC");
						} else {
							return reply;
						}
					}
					break;
				case 6:
					String command = reply.parsePingRequest();
					if (command.startsWith("PING")) {
						reply = reply.createPingResponse(RPCMessage.getServerIdentity());
					} else {
						logger.logWarning(219, command);
						reply = reply.createRPCServerErrorMessage("0800",
								EntireXException.getNumberAsString(219), "Unknown RPC server command " + command);
					}
					break;
				case 7:
					// Inquire requests are answered here with the adapter name and version.
					reply = RPCMessage.createInquireResponse(2040, instance
							.getAdapterVersion(), instance.getAdapterName(), serverService.getEncodingConstants());
					break;
				default:
					logger.logWarning(221, Integer.toString(packetType));
					reply = reply.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(221), "Invalid RPC call with type " + packetType);
					break;
				}
			} catch (RPCMessageException e) {
				// reply is still null only when the RPCMessage constructor failed, so the error
				// answer is built from scratch with version 2000.
				if (reply == null) {
					reply = RPCMessage.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(213), e.getErrorMessage(),
							2000, serverService.getEncodingConstants());
				} else {
					reply = reply.createRPCServerErrorMessage("0800",
							EntireXException.getNumberAsString(213), e.getErrorMessage());
				}
			}
			try {
				// In reliable mode a rejected message gets no answer; its whole unit of work is
				// cancelled and ended instead. Otherwise the answer goes back on msg, and any
				// conversation it belongs to is cancelled.
				if (uow != null) {
					uow.cancel();
					uow.endConversation();
					uow = null;
				} else {
					BrokerMessage answer = new BrokerMessage(reply.getRPCMessage());
					Conversation conversation = msg.getConversation();
					msg.reply(answer);
					if (conversation != null)
						conversation.cancel();
				}
			} catch (BrokerException e) {
				logger.logError(208, EntireXException.createExceptionText(e));
			}
		} catch (AdapterException e) {
			throw e;
		} catch (BrokerException e) {
			throw EntireXException.createAdapterException(213, e);
		} catch (RuntimeException e) {
			throw EntireXException.createAdapterException(213, e);
		}
		return null;
	}

	/**
	 * True for status RECV_LAST or RECV_ONLY, so commitMessage commits only after the final
	 * message of the unit of work; a ListenerRuntimeException counts as not last.
	 */
	private boolean checkLastMessage() {
		try {
			String status = uow.getStatus();
			return "RECV_LAST".equals(status) || "RECV_ONLY".equals(status);
		} catch (ListenerRuntimeException e) {
			return false;
		}
	}

	@Override
	public void reply(RPCMessage reply) {
		logger.logDebugPlus(5, 222, id);
		try {
			RPCMessage.reply(msg, reply);
			Conversation conversation = msg.getConversation();
			if (conversation != null)
				conversation.cancel();
		} catch (BrokerException e) {
			if (e.getErrorClass() != 74 && e.getErrorCode() != 74
					&& e.getErrorClass() != 10 && e.getErrorCode() != 50)
				logger.logError(209, EntireXException.createExceptionText(e));
		}
	}

	@Override
	public void interruptWaitForData() {
		logger.logDebugPlus(5, 235, id);
		try {
			// Runs on a new session from cloneBroker, aimed at this connection's broker unique ID;
			// failures are only logged.
			shutdown(0, cloneBroker(), broker.getUniqueID());
		} catch (Exception e) {
			logger.logDebugPlus(5, 224, e.toString());
		}
	}

	@Override
	public void shutdown() {
		logger.logDebugPlus(5, 223, id);
		// Deregistration also logs off, before the broker is disconnected.
		deregister();
		broker.disconnect();
	}

	private static final int LOGON_REQUIRED_ERROR = 1;

	/**
	 * Sends a command to the SAG/ETBCIS/CMD service and logs any nonzero result code. retry
	 * records the recovery already tried: 0 first, LOGON_REQUIRED_ERROR after logging on, 2 after
	 * a connection error. Each recovery calls this method once more, and the finally block
	 * disconnects after every attempt, nested ones included.
	 */
	private void shutdown(int retry, Broker broker, String uid) {
		BrokerMessage reply = new BrokerMessage();
		BrokerService bs = new BrokerService(broker, "SAG/ETBCIS/CMD");
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream dataOut = new DataOutputStream(byteOut);
			byte[] wMsg = new byte[32];

			// Request layout: four 16-bit values and then the first 28 bytes of uid, 36 bytes in
			// all.
			dataOut.writeShort(1);
			dataOut.writeShort(1);
			dataOut.writeShort(8);
			dataOut.writeShort(4);
			byte[] u = uid.getBytes();
			System.arraycopy(u, 0, wMsg, 0, 28);
			dataOut.write(wMsg, 0, 28);
			reply.setMessage(byteOut.toByteArray());

			reply = bs.sendReceive(reply);

			ByteArrayInputStream byteIn = new ByteArrayInputStream(reply.getMessage());
			// The first four bytes of the answer are read as the result code; 0 means success.
			int result = new DataInputStream(byteIn).readInt();
			if (result != 0) {
				String message;
				switch (result) {
				case 2:
					message = "Command request returned: invalid CIS version.";
					break;
				case 3:
					message = "Command request returned: object-type missing.";
					break;
				case 5:
					message = "Command request returned: object-type invalid.";
					break;
				case 20:
					message = "Command request returned: user not authorized.";
					break;
				case 21:
					message = "Command request returned: invalid command.";
					break;
				case 22:
					message = "Command request returned: invalid option.";
					break;
				case 23:
					message = "Command request returned: shutdown only allowed for servers.";
					break;
				case 24:
					message = "Command request returned: server not found.";
					break;
				case 25:
					message = "Command request returned: purge unit of work failed.";
					break;
				default:
					message = "Command request returned: unknown error:" + result + ".";
				}
				logger.logError(224, message);
			}
			broker.logoff();
		} catch (BrokerException be) {
			// A logon error on the first or connection-retry attempt logs on and tries once with
			// retry 1. A connection error retries once with retry 2.
			if (EntireXException.isLogonRequiredError(be) && retry != LOGON_REQUIRED_ERROR) {
				logger.logInfo(224, EntireXException.createExceptionText(be));
				try {
					broker.logon(connectionFactory.getPassword());
					shutdown(LOGON_REQUIRED_ERROR, broker, uid);
				} catch (BrokerException e) {
					logger.logError(224, e.toString());
				}
			} else if (EntireXException.isConnectionError(be) && retry != 2) {
				logger.logInfo(224, EntireXException.createExceptionText(be));
				shutdown(2, broker, uid);
			} else
				logger.logError(224, EntireXException.createExceptionText(be));
		} catch (IOException e) {
			logger.logError(224, e.toString());
		} finally {
			broker.disconnect();
		}
	}

	/**
	 * New broker with the same broker and user IDs. When a password is set, it enables security
	 * and signs on with logon or autoLogon depending on hasUserSecurity.
	 */
	Broker cloneBroker() throws BrokerException {
		Broker broker2 = new Broker(broker.getBrokerID(), broker.getUserID(), Integer.MAX_VALUE);
		broker2.setApplicationName("EntireX Adapter");
		if (connectionFactory.getPassword() != null) {
			broker2.useEntireXSecurity(true);
			if (broker2.hasUserSecurity())
				broker2.logon(connectionFactory.getPassword());
			else
				broker2.autoLogon(connectionFactory.getPassword());
		}
		return broker2;
	}

	/**
	 * Only logs; the broker session is released by shutdown.
	 */
	public void destroyConnection() throws ResourceException {
		logger.logDebugPlus(5, 203, new String[] { id, connectionFactory.getNodeName() });
	}

	@Override
	public void cancelMessage(Exception e) {
		// Calls with no open unit of work are ignored.
		if (uow == null)
			return;
		String errorMessage = e.getLocalizedMessage();
		// The exception text becomes the user status, cut to 32 characters with commas and periods
		// turned into spaces, so "Bad value, x." becomes "Bad value  x ".
		if (errorMessage != null && errorMessage.length() > 0) {
			errorMessage = errorMessage.substring(0, Math.min(32, errorMessage.length()));
			errorMessage = errorMessage.replace(',', ' ');
			errorMessage = errorMessage.replace('.', ' ');
			uow.setUserStatus(errorMessage);
		}
		try {
			uow.cancel();
			uow.endConversation();
		} catch (BrokerException be) {
			logger.logError(208, EntireXException.createExceptionText(be));
		}
		// Cleared even when cancel fails, so the next receive starts a new unit of work.
		syncpointPending = false;
		uow = null;
	}

	@Override
	public void commitMessage() {
		// The message is processed; the unit of work stays open until its last message.
		syncpointPending = false;
		// On the last message it commits, or cancels if the commit fails; either way the next
		// receive opens a new unit of work.
		if (checkLastMessage()) {
			try {
				uow.commit();
			} catch (BrokerException be) {
				Dump.printStackTrace(be);
				try {
					uow.cancel();
				} catch (BrokerException be2) {
					Dump.printStackTrace(be2);
				}
			}
			uow = null;
		}
	}

	@Override
	public void setAppMon(AppMon appMon) {
		this.appMon = appMon;
	}

	@Override
	ListenerWorkerFactory createListenerWorkerFactory() throws BrokerException {
		// Multiple listener threads need roaming support on the broker; otherwise an
		// IllegalArgumentException is thrown.
		if (Roaming.isRoamingEnabled(broker))
			return new RPCListenerWorkerFactory();
		else
			throw new IllegalArgumentException(
					"Multiple listener threads can only be used with EntireX Broker version 9.0 or above");
	}

	public BrokerMessage getMsg() {
		return msg;
	}
}
