package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerMessage;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Conversation;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;

/**
 * This class implements {@link TargetTransporter} for the RPC ACI bridge: the structured data of
 * an RPC request go as one message to an ACI server at the broker, and the server's message is the
 * reply. The settings are {@code entirex.rpcacibridge.*}; a session is a conversation.
 */
public class RPCACIBridge implements TargetTransporter<RequestResponseData>
{
	static final String ACI_BROKER_ID = "entirex.rpcacibridge.brokerid";
	static final String ACI_SERVER_ADDRESS = "entirex.rpcacibridge.serveraddress";
	static final String ACI_USER_ID = "entirex.rpcacibridge.userid";
	static final String ACI_PASSWORD = "entirex.rpcacibridge.password";
	static final String ACI_SECURITY = "entirex.rpcacibridge.security";
	static final String ACI_ENCRYPTION_LEVEL = "entirex.rpcacibridge.encryptionlevel";
	static final String ACI_WAIT_TIME = "entirex.rpcacibridge.waittime";

	private BridgeProperties propAccess;
	private String name;

	private Broker broker;
	private BrokerService service;
	private Conversation conversation = null;

	public void init(Configuration configuration)
	{
		propAccess = configuration.getBridgeProperties();
		name = configuration.getComponentNameVersion();
	}

	/**
	 * Creates the broker connection and the service of the ACI server; the logon takes place with
	 * the first call.
	 */
	public void start(BridgeMachine machine) throws TransporterException
	{
		String brokerID = propAccess.getStringProperty(ACI_BROKER_ID);
		String serverAddress = propAccess.getStringProperty(ACI_SERVER_ADDRESS);
		if (brokerID.isEmpty() || serverAddress.isEmpty())
			throw new TransporterException(RPCErrors.PROC_ILLEGAL_ACTION, "No broker ID or server address specified");
		try
		{
			broker = new Broker(brokerID, propAccess.getStringProperty(ACI_USER_ID, System.getProperty("user.name")));
			service = new BrokerService(broker, serverAddress);
		}
		catch (RuntimeException e)
		{
			throw new TransporterException(RPCErrors.PROC_ILLEGAL_ACTION, e);
		}
		String security = propAccess.getStringProperty(ACI_SECURITY);
		// "auto", "yes": EntireX security with the logon data; empty or "no": none
		if (security.length() > 0 && !security.toLowerCase().startsWith("n"))
		{
			broker.useEntireXSecurity(getEncryptionLevel(), true);
			broker.autoLogon(propAccess.getStringProperty(ACI_PASSWORD));
		}
		String waitTime = propAccess.getStringProperty(ACI_WAIT_TIME);
		if (waitTime.length() > 0)
		{
			// a plain number means seconds
			if (Character.isDigit(waitTime.charAt(waitTime.length() - 1)))
				waitTime = waitTime + "S";
			service.setDefaultWaittime(waitTime);
		}
		Dump.log(name + ": ACI server " + serverAddress + " at broker " + brokerID + ", user " + broker.getUserID());
	}

	/**
	 * @return 0 (No_Encryption), 1 (Encryption), 2 (End_to_End_Encryption), or the number given
	 */
	private int getEncryptionLevel()
	{
		String level = propAccess.getStringProperty(ACI_ENCRYPTION_LEVEL);
		if (level.equals("Encryption"))
			return 1;
		if (level.equals("End_to_End_Encryption"))
			return 2;
		return propAccess.getIntProperty(ACI_ENCRYPTION_LEVEL);
	}

	private static BrokerMessage message(RequestResponseData data)
	{
		byte[] b = data instanceof ByteBufferRequestResponseData ? ((ByteBufferRequestResponseData) data).getByteArray()
				: ((ByteArrayRequestResponseData) data).getByteArray();
		return new BrokerMessage(b);
	}

	private static RequestResponseData reply(BrokerMessage message)
	{
		return new ByteArrayRequestResponseData(message == null || message.getMessage() == null ? new byte[0]
				: message.getMessage());
	}

	/**
	 * Sends the record to the ACI server and waits for its answer.
	 */
	public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData message) throws TransporterException
	{
		try
		{
			return reply(conversation != null ? conversation.sendReceive(message(message), service.getDefaultWaittime())
					: service.sendReceive(message(message)));
		}
		catch (BrokerException e)
		{
			throw new TransporterException(RPCErrors.ERR_SEND, e.toString(), e);
		}
	}

	/**
	 * Sends the record without waiting for an answer.
	 */
	public void sendOnly(TransporterProperties props, RequestResponseData message) throws TransporterException
	{
		try
		{
			if (conversation != null)
				conversation.send(message(message));
			else
				service.send(message(message));
		}
		catch (BrokerException e)
		{
			throw new TransporterException(RPCErrors.ERR_SEND, e.toString(), e);
		}
	}

	public void reliableSend(TransporterProperties props, RequestResponseData message) throws TransporterException
	{
		sendOnly(props, message);
	}

	/**
	 * Receives the next message of the ACI server; only within a conversation.
	 */
	public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException
	{
		if (conversation == null)
			throw new TransporterException(RPCErrors.ERR_RECEIVE, "Receive only needs a conversation");
		try
		{
			return reply(conversation.receive(service.getDefaultWaittime()));
		}
		catch (BrokerException e)
		{
			throw new TransporterException(RPCErrors.ERR_RECEIVE, e.toString(), e);
		}
	}

	public void startSession(TransporterProperties props) throws TransporterException
	{
		conversation = new Conversation(service);
	}

	/**
	 * Ends the conversation; the ACI server gets its end of conversation.
	 */
	public void commitSession(TransporterProperties props) throws TransporterException
	{
		endSession(false);
	}

	/**
	 * Cancels the conversation.
	 */
	public void abortSession(TransporterProperties props) throws TransporterException
	{
		endSession(true);
	}

	private void endSession(boolean cancel) throws TransporterException
	{
		Conversation c = conversation;
		conversation = null;
		if (c == null)
			return;
		try
		{
			if (cancel)
				c.cancel();
			else
				c.end();
		}
		catch (BrokerException e)
		{
			throw new TransporterException(cancel ? RPCErrors.UOW_ERR_ABORT : RPCErrors.UOW_ERR_COMMIT, e.toString(), e);
		}
	}

	public void shutdown() throws TransporterException
	{
		if (broker == null)
			return;
		try
		{
			endSession(true);
			broker.logoff();
		}
		catch (BrokerException e)
		{
			throw new TransporterException(RPCErrors.ERR_SHUTDOWN, e.toString(), e);
		}
		finally
		{
			broker.disconnect();
		}
	}

	/**
	 * An ACI server cannot be pinged: the broker answers with its version.
	 */
	public String ping()
	{
		try
		{
			return "Broker " + broker.getBrokerID() + ": " + broker.kernelversion();
		}
		catch (BrokerException e)
		{
			return "Error: " + e.toString();
		}
	}

	public void setAppMon(AppMon appMon)
	{
		if (service != null)
			service.setAppMon(appMon);
	}
}
