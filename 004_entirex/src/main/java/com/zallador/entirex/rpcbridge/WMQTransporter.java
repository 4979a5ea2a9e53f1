package com.zallador.entirex.rpcbridge;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.appmon.AppMon;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class implements {@link TargetTransporter} for the WebSphere MQ Transport in the RPC Bridge.
 * It uses the MQ Client Classes for Java.
 */
public class WMQTransporter implements TargetTransporter<RequestResponseData> 
{
	final static String MQ_QUEUE_MANAGER = "entirex.wmqbridge.queuemanager";
	final static String MQ_INPUT_QUEUE = "entirex.wmqbridge.inputqueue";
	final static String MQ_OUTPUT_QUEUE = "entirex.wmqbridge.outputqueue";
	final static String MQ_USER_ID = "entirex.wmqbridge.userid";
	final static String MQ_PASSWORD = "entirex.wmqbridge.password";
	final static String MQ_GET_WAIT = "entirex.wmqbridge.waittime";
	final static String MQ_LISTEN_QUEUE = "entirex.wmqbridge.listenqueue";
	final static String MQ_CHECK_MSGTYPE = "entirex.wmqbridge.check.msgtype";
	final static String MQ_COPYTRIGGER_TOAPP = "entirex.wmqbridge.copy.trigger.toapplicationid";

	private final static String MQ_HOST = "entirex.wmqbridge.host";
	private final static String MQ_PORT = "entirex.wmqbridge.port";
	private final static String MQ_CHANNEL = "entirex.wmqbridge.channel";
	private final static String MQ_CCSID = "entirex.wmqbridge.ccsid";
	private final static String MQ_TRACE = "entirex.wmqbridge.mqtrace";
	private final static String MQ_USER_EXIT = "entirex.wmqbridge.userexit";
	private final static String MQ_USER_EXIT_CLASSP = "entirex.wmqbridge.userexit.classpath";
	private final static String MQ_DEAD_LETTER_QUEUE = "entirex.wmqbridge.deadletterqueue";
	private final static String MQ_ENVIRONMENT = "entirex.wmqbridge.environment.";
	private final static String MQ_PRIORTY = "entirex.wmqbridge.priority";
	
	private static boolean initDone = false;
	private static String userExitError = null;
	private static String environmentError = null;
	private static Class<? extends WMQBridgeExit> userexitClass = null;

	private boolean transactional = false;

	private BridgeProperties propAccess;
	private int waitDefault;

	private MQQueueManager queueManager = null;

	private MQQueue defaultInputQueue = null;
	private MQQueue defaultOutputQueue = null;

	private WMQConfiguration configuration;
	private WMQBridgeExit userexit = null;
	private WMQListener listener = null;
	private boolean listenOnly = false;

	private HashMap<String, MQQueue> outputQueues = new HashMap<String, MQQueue>();
	private HashMap<String, MQQueue> inputQueues = new HashMap<String, MQQueue>();

	private String name;
	private int ccsid;
	private int priority = -1;
	
	/**
	 * Initialize the configuration
	 * @param configuration the configuration of the WebSphere MQ Transport for the RPC Bridge
	 */
	public void init(Configuration configuration)
	{
		this.propAccess = configuration.getBridgeProperties();
		this.configuration = (WMQConfiguration) configuration;
		this.name = configuration.getComponentNameVersion();
		this.listenOnly = this.configuration.isListener();
	}

	/**
	 * Return WebSphere MQ listener thread.
	 *
	 * @return WebSphere MQ listener thread
	 */
	WMQListener getListener() 
	{
		return listener;
	}

	/**
	 * Sets this instance's CCSID and priority; MQEnvironment is set up only by the first init.
	 * @return the configured CCSID, 0 if none
	 */
	private int initCcsidAndPriority(BridgeProperties pa) 
	{
		int i = pa.getIntProperty(MQ_CCSID);
		if (i != 0) 
		{
			configuration.setCcsid(i);
		}
		String s = pa.getStringProperty(MQ_PRIORTY);
		// An empty property leaves priority at -1. An unparsable value is only logged and also
		// keeps -1.
		if (!s.isEmpty()) 
		{
			try 
			{
				priority = Integer.parseInt(s);
			} 
			catch (NumberFormatException e) 
			{
				Dump.loga("Cannot set priority, illegal value " + s);
			}
		}
		return i;
	}

	/**
	 * Reads all class specific properties from property elements in configuration file
	 *
	 * @param pa
	 *            provides access to properties
	 */
	synchronized private void init(BridgeProperties pa) 
	{
		if (initDone)
		{
			initCcsidAndPriority(pa);
			return;
		}
		
		String className = pa.getStringProperty(MQ_USER_EXIT);
		if (className.length() != 0) 
		{
			try 
			{
				String classPath = pa.getStringProperty(MQ_USER_EXIT_CLASSP);
				Dump.log("Trying to load user exit class \"" + className + (classPath.length() == 0 ? "\"" : "\" using classpath \"" + classPath + "\""));
				userexitClass = Util.loadClass(className, classPath, WMQBridgeExit.class);
				Dump.log("User exit class \"" + className + "\" loaded successfully");
			} 
			catch (Throwable e) 
			{
				userExitError = "Cannot load user exit class \"" + className + "\": " + e.toString();
			}
		}
		// Silences the MQ client's own exception logging before the environment is configured, so
		// failures surface through this class's error fields instead.
		MQException.log = null;
		Class<MQEnvironment> c = MQEnvironment.class;
		// Each property "entirex.wmqbridge.environment.X" sets the static field X of MQEnvironment
		// by reflection. Only the last failure is kept in environmentError, and a failing entry
		// does not stop the remaining ones.
		for (Iterator<?> e = pa.propertyNames(); e.hasNext();) 
		{
			String s = (String) e.next();
			if (s.startsWith(MQ_ENVIRONMENT)) 
			{
				String envname = s.substring(MQ_ENVIRONMENT.length());
				String value = pa.getStringProperty(s);
				try 
				{
					Field f = c.getDeclaredField(envname);
					Class<?> fc = f.getType();
					if (fc == String.class)
						f.set(null, value);
					else if (fc == int.class)
						f.setInt(null, Integer.parseInt(value));
					else if (fc == boolean.class) 
					{
						// A boolean counts as true when it starts with "y" in any case or equals
						// "true", so "yes" and "Y" enable it and any other text disables it.
						boolean b = value.toLowerCase().startsWith("y") || value.toLowerCase().equals("true");
						f.setBoolean(null, b);
						// The normalized value is logged, so "yes" appears as "true".
						value = b ? "true" : "false";
					} 
					else
						f.set(null, Class.forName(value).newInstance());
					Dump.log("Field MQEnvironment." + envname + " set to " + value);
				} 
				catch (NoSuchFieldException e1) 
				{
					environmentError = "Field " + envname + " does not exist in MQEnvironment";
				} 
				catch (IllegalArgumentException e2) 
				{
					environmentError = "Field MQEnvironment." + envname + " cannot be set: wrong type";
				} 
				catch (ClassNotFoundException e3) 
				{
					environmentError = "Field MQEnvironment." + envname + " cannot be set: class " + value + " not found";
				} 
				catch (InstantiationException | IllegalAccessException | RuntimeException t) 
				{
					environmentError = "Field MQEnvironment." + envname + " cannot be set: " + t.getMessage();
				}
			}
		}

		MQEnvironment.hostname = pa.getStringProperty(MQ_HOST);

		int i = pa.getIntProperty(MQ_PORT);
		// A port of 0 keeps the MQEnvironment default.
		if (i != 0)
			MQEnvironment.port = i;
		
		MQEnvironment.channel = pa.getStringProperty(MQ_CHANNEL);
		MQEnvironment.password = pa.getStringProperty(MQ_PASSWORD);
		i = pa.getIntProperty(MQ_TRACE);
		// Tracing is switched on only for a nonzero level.
		if (i != 0)
			MQEnvironment.enableTracing(i);
		MQEnvironment.userID = pa.getStringProperty(MQ_USER_ID);
		
		i = initCcsidAndPriority(pa);
		// A configured CCSID is stored both in the configuration and in MQEnvironment. start()
		// prefers it over the queue manager's character set.
		if (i != 0) 
		{
			MQEnvironment.CCSID = i;
		}
		// With neither host nor channel set, bindings mode is used with the default server
		// connection channel name.
		if (MQEnvironment.hostname.length() == 0 && MQEnvironment.channel.length() == 0)
			MQEnvironment.channel = "SYSTEM.DEF.SVRCONN";
		
		// Set only after all settings are applied, so an exception thrown earlier lets the next
		// call retry.
		initDone = true;
	}

	private MQQueue createQueue(String name, boolean isInput) throws MQException 
	{
		// open options: shared input resp. output, each failing if the queue manager is quiescing
		if (isInput)
			return queueManager.accessQueue(name, MQConstants.MQOO_INPUT_SHARED | MQConstants.MQOO_FAIL_IF_QUIESCING);
		else
			return queueManager.accessQueue(name, MQConstants.MQOO_OUTPUT | MQConstants.MQOO_FAIL_IF_QUIESCING);
	}

	/**
	 * Start the target transport.
	 * 
	 * @param machine
	 *            bridge machine that will receive the inbound messages
	 * @throws TransporterException
	 *             if startup fails
	 */
	public void start(BridgeMachine machine) throws TransporterException 
	{
		// Load errors are stored during init and reported here, so a second start() reports the
		// same error again and does not retry.
		init(propAccess);
		if (environmentError != null)
			throw new TransporterException(RPCErrors.MQ_ERR_MQ_ENV, environmentError);
		if (userExitError != null)
			throw new TransporterException(RPCErrors.MQ_ERR_CREA_UEXIT, userExitError);
		
		String queueManagerName = propAccess.getStringProperty(MQ_QUEUE_MANAGER);
		String inputQueueName = propAccess.getStringProperty(MQ_INPUT_QUEUE);
		String outputQueueName = propAccess.getStringProperty(MQ_OUTPUT_QUEUE);
		String listenQueueName = propAccess.getStringProperty(MQ_LISTEN_QUEUE);
		String deadLetterQueueName = propAccess.getStringProperty(MQ_DEAD_LETTER_QUEUE);

		try 
		{
			// Must be called before the MQQueueManager is created so the connection is taken from
			// the environment's pool.
			MQEnvironment.addConnectionPoolToken();
			if (Dump.getTrace() > 0)
			{
				if (MQEnvironment.hostname.length() > 0)
					Dump.log(name + ": try to connect in client mode, hostname=" + MQEnvironment.hostname + ",port=" + (MQEnvironment.port == 0 ? "default" : "" + MQEnvironment.port)
							+ ",channel=" + MQEnvironment.channel + ",queue manager=" + queueManagerName + ",classes=" + MQEnvironment.getVersionNotice());
				else
					Dump.log(name + ": try to connect in bindings mode, queue manager=" + queueManagerName + ",classes=" + MQEnvironment.getVersionNotice());
			}
			queueManager = new MQQueueManager(queueManagerName);

			// determine queue manager name
			if (queueManagerName.length() == 0)
				queueManagerName = queueManager.getName();
			ccsid = configuration.getCcsid();
			// A CCSID of 0 means none was configured, so the queue manager's character set is
			// used.
			if (ccsid == 0)
				ccsid = queueManager.getCharacterSet();
			Dump.log(name + ": connected to Queue Manager " + queueManagerName + ",characterSet=" + MQUtil.getCharSetName(ccsid) + ",command level=" + queueManager.getCommandLevel());
			WMQConfiguration.setQueueManagerStatus(ccsid, queueManager.getCommandLevel());
		} 
		catch (MQException e) 
		{
			throw MQUtil.createException(RPCErrors.MQ_ERR_CREA_QMANAGER, e);
		}
		waitDefault = propAccess.getIntProperty(MQ_GET_WAIT);

		if (userexitClass != null) 
		{
			try 
			{
				// A user exit that cannot be instantiated is only logged, and the bridge then runs
				// without an exit.
				userexit = (WMQBridgeExit) userexitClass.newInstance();
			} 
			catch (Throwable e) 
			{
				Dump.loga("Cannot load user exit class " + userexitClass.getName() + ": " + e.toString());
			}
		}

		try 
		{
			// In listener mode only the listen queue is opened. Otherwise the input and output
			// queues are opened independently, and one of them may be absent.
			if (!listenOnly && inputQueueName.length() != 0) 
			{
				defaultInputQueue = getInputQueue(inputQueueName);
				WMQConfiguration.setQueueStatus(WMQConfiguration.INPUT_QUEUE, "Opened successfully");
			}
			if (!listenOnly && outputQueueName.length() != 0) 
			{
				defaultOutputQueue = getOutputQueue(outputQueueName);
				WMQConfiguration.setQueueStatus(WMQConfiguration.OUTPUT_QUEUE, "Opened successfully");
			}
			if (listenOnly && listenQueueName.length() != 0) 
			{	
				//Open the listen queue
				Dump.log(name + ": try to open listen queue " + listenQueueName);
				defaultInputQueue = queueManager.accessQueue(listenQueueName, MQConstants.MQOO_INPUT_SHARED | MQConstants.MQOO_BROWSE
						| MQConstants.MQOO_INQUIRE | MQConstants.MQOO_FAIL_IF_QUIESCING);
				WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, "Opened successfully");
				Dump.log(name + ": opened listen queue " + listenQueueName);
				// The dead letter queue is optional, and null is passed to the listener when no
				// name is configured.
				MQQueue deadLetterQueue = (deadLetterQueueName.length() == 0 ? null : getOutputQueue(deadLetterQueueName));
				try 
				{
					listener = new WMQListener(queueManager, defaultInputQueue, deadLetterQueue, configuration, userexit, ccsid, priority);
				} 
				catch (IllegalArgumentException e) 
				{
					throw new TransporterException(RPCErrors.MQ_ERR_LISTEN_FAILED, "Start listener failed: " + e);
				}
			}
			// Start fails unless at least one queue was opened, so a transporter without any
			// usable queue never runs.
			if (defaultInputQueue == null && defaultOutputQueue == null) 
			{
				if (listenOnly)
					throw new TransporterException(RPCErrors.MQ_ERR_NO_QUEUE, "No listen queue opened");
				else
					throw new TransporterException(RPCErrors.MQ_ERR_NO_QUEUE, "Neither an input nor an output queue opened");
			}
		} 
		catch (MQException e) 
		{
			throw MQUtil.createException(RPCErrors.MQ_ERR_CREA_QUEUE, e);
		} 
		catch (TransporterException e) 
		{
			throw e;
		} 
		catch (Exception e) 
		{
			Dump.printStackTrace(e);
			throw new TransporterException(RPCErrors.MQ_ERR_CREA_QUEUE, e);
		}
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>.
	 */
	public RequestResponseData sendReceive(TransporterProperties props, RequestResponseData message) throws TransporterException 
	{
		try 
		{
			if (defaultInputQueue == null)
				throw new TransporterException(RPCErrors.MQ_ERR_NO_INPUT_QUEUE, "No input queue opened");
			if (defaultOutputQueue == null)
				throw new TransporterException(RPCErrors.MQ_ERR_NO_OUTPUT_QUEUE, "No output queue opened");
			// Replies are read from the input queue, so sending to the same queue would make the
			// bridge read its own request.
			if (defaultInputQueue.getName().equals(defaultOutputQueue.getName()))
				throw new TransporterException(RPCErrors.MQ_ERR_SAME_QUEUE, "Input queue identical to reply queue");

			MQMessage requestMsg = new MQMessage();
			MQMessage replyMsg = new MQMessage();
			MQPutMessageOptions pmo = new MQPutMessageOptions(true);
			MQGetMessageOptions gmo = new MQGetMessageOptions(true);

			// request message; the reply carries over the correlation id
			requestMsg.messageType = MQConstants.MQMT_REQUEST;
			requestMsg.report = MQConstants.MQRO_PASS_CORREL_ID;
			requestMsg.replyToQueueName = defaultInputQueue.getName();
			requestMsg.replyToQueueManagerName = queueManager.getName();
			// let MQ generate a new correlation id on put
			pmo.options |= MQConstants.MQPMO_NEW_CORREL_ID;

			sendMessage(defaultOutputQueue, requestMsg, pmo, message);

			// match the reply by correlation id
			gmo.matchOptions = MQConstants.MQMO_MATCH_CORREL_ID;
			// The correlation id was filled in by the put above. Matching must be set after
			// sendMessage, otherwise the id is empty.
			replyMsg.correlationId = requestMsg.correlationId;

			return receiveMessage(defaultInputQueue, replyMsg, gmo);
		} 
		catch (MQException e) 
		{
			WMQConfiguration.setQueueStatus(WMQConfiguration.INPUT_QUEUE, MQUtil.getExceptionText(e));
			Dump.printStackTrace(e);
			throw MQUtil.createException(RPCErrors.MQ_ERR_SEND, e);
		}
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>.
	 */
	public void sendOnly(TransporterProperties props, RequestResponseData message) throws TransporterException 
	{
		MQMessage msg = new MQMessage();
		msg.messageType = MQConstants.MQMT_DATAGRAM;
		MQPutMessageOptions pmo = new MQPutMessageOptions(true);
		sendMessage(defaultOutputQueue, msg, pmo, message);
	}
	
	/** 
	 *
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>.
	 */
	@Override
	public void reliableSend(TransporterProperties props, RequestResponseData message) throws TransporterException 
	{
		// There is no separate reliable path here, so this is the same datagram put as sendOnly.
		sendOnly(props, message);
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>.
	 */
	public RequestResponseData receiveOnly(TransporterProperties props) throws TransporterException 
	{
		MQMessage msg = new MQMessage();
		MQGetMessageOptions gmo = new MQGetMessageOptions(true);
		return receiveMessage(defaultInputQueue, msg, gmo);
	}

	/**
	 * Send a message on a WebSphere MQ output queue.
	 *
	 * @param outputQueue WebSphere MQ output queue
	 * @param msg WebSphere MQ message
	 * @param pmo WebSphere MQ put message options
	 * @param brd data to be send
	 * @throws TransporterException if send fails
	 */
	private void sendMessage(MQQueue outputQueue, MQMessage msg, MQPutMessageOptions pmo, RequestResponseData brd) throws TransporterException 
	{
		if (outputQueue == null)
			throw new TransporterException(RPCErrors.MQ_ERR_NO_OUTPUT_QUEUE, "No output queue opened");
		// priority is -1 unless a valid number was configured.
		msg.priority = priority;
		byte[] data = ((ByteBufferRequestResponseData) brd).getByteArray();
		MQUtil.sendMessage(data, msg, pmo, outputQueue, transactional, WMQConfiguration.OUTPUT_QUEUE, userexit, configuration, ccsid);
	}

	/**
	 * Receive a message from a WebSphere MQ input queue.
	 *
	 * @param inputQueue WebSphere MQ input queue
	 * @param msg WebSphere MQ message
	 * @param gmo WebSphere MQ get message options
	 * @return the data received from the WebSphere MQ input queue
	 * @throws TransporterException if receive fails or if nothing was received
	 */
	private RequestResponseData receiveMessage(MQQueue inputQueue, MQMessage msg, MQGetMessageOptions gmo) throws TransporterException 
	{
		try 
		{
			if (inputQueue == null)
				throw new TransporterException(RPCErrors.MQ_ERR_NO_INPUT_QUEUE, "No input queue opened");

			return new ByteBufferRequestResponseData(MQUtil.receiveMessage(msg, gmo, inputQueue, transactional, waitDefault, WMQConfiguration.INPUT_QUEUE, userexit, configuration, configuration.getTargetMsgType()));
		} 
		catch (MQException e) 
		{
			WMQConfiguration.setQueueStatus(WMQConfiguration.INPUT_QUEUE, MQUtil.getExceptionText(e));
			// MQRC_NO_MSG_AVAILABLE means no message arrived within the wait time. It is logged briefly
			// instead of with a stack trace, but is still thrown.
			if (e.reasonCode == MQConstants.MQRC_NO_MSG_AVAILABLE)
				Dump.log(e.toString());
			else
				Dump.printStackTrace(e);
			throw MQUtil.createException(RPCErrors.MQ_ERR_RECEIVE, e);
		}
	}

	/**
	 * Get a WebSphere MQ output queue with a specific name.
	 * 
	 * @param name the name of the queue
	 * @return the MQ queue
	 * @throws MQException if the open of the queue fails
	 */
	private MQQueue getOutputQueue(String name) throws MQException 
	{
		// Queues are cached by name and opened at most once, and shutdown() closes every cached
		// queue.
		MQQueue q = outputQueues.get(name);
		if (q != null) 
			return q;

		Dump.log("MQ Bridge: try to open output queue " + name);
		q = createQueue(name, false);
		Dump.log("MQ Bridge: opened output queue " + name);
		outputQueues.put(name, q);
		return q;
	}

	/**
	 * Get a WebSphere MQ input queue with a specific name.
	 * 
	 * @param name the name of the queue
	 * @return the MQ queue
	 * @throws MQException if the open of the queue fails
	 */
	private MQQueue getInputQueue(String name) throws MQException 
	{
		MQQueue q = inputQueues.get(name);
		if (q != null) 
			return q;

		Dump.log("MQ Bridge: try to open input queue " + name);
		q = createQueue(name, true);
		Dump.log("MQ Bridge: opened input queue " + name);
		inputQueues.put(name, q);
		return q;
	}

	/**
	 * Start a transactional session for all received and sent messages.
	 * @param props Properties of the current transport session
	 * @throws TransporterException if startSession fails
	 */
	public void startSession(TransporterProperties props) throws TransporterException 
	{
		// Only sets the flag. MQUtil uses it for the following puts and gets, and commitSession or
		// abortSession clear it.
		transactional = true;
	}

	/**
	 * The current transactional session is to be committed and finished.
	 * @param props Properties of the current transport session
	 * @throws TransporterException if commit fails
	 */
	public void commitSession(TransporterProperties props) throws TransporterException 
	{
		try 
		{
			queueManager.commit();
			Dump.log("MQ Bridge: commit on queue manager " + queueManager.getName());
		} 
		catch (MQException e) 
		{
			Dump.printStackTrace(e);
			// The session flag is cleared even when commit fails, so the next operation does not
			// join the failed unit of work.
			transactional = false;
			throw MQUtil.createException(RPCErrors.MQ_ERR_COMMIT, e);
		}
		transactional = false;
	}

	/**
	 * The current transactional session is to be rolled back and finished.
	 * @param props Properties of the current transport session
	 * @throws TransporterException if rollback fails
	 */
	public void abortSession(TransporterProperties props) throws TransporterException 
	{
		try 
		{
			queueManager.backout();
			Dump.log("MQ Bridge: backout on queue manager " + queueManager.getName());
		} 
		catch (MQException e) 
		{
			Dump.printStackTrace(e);
			transactional = false;
			throw MQUtil.createException(RPCErrors.MQ_ERR_BACKOUT, e);
		}
		transactional = false;
	}

	/**
	 * Shut down the Transporter.
	 * 
	 * @throws TransporterException if shutdown fails
	 */
	public void shutdown() throws TransporterException 
	{
		Dump.log("MQ Bridge: shutdown called");
		try 
		{
			// The listen queue is not in the input cache, so it is closed separately and only in
			// listener mode.
			if (defaultInputQueue != null && listenOnly) 
			{
				Dump.log("MQ Bridge: try to close listen queue " + defaultInputQueue.getName());
				defaultInputQueue.close();
				Dump.log("MQ Bridge: closed listen queue " + defaultInputQueue.getName());
				WMQConfiguration.setQueueStatus(WMQConfiguration.LISTEN_QUEUE, "Closed successfully");
			}
			
			Iterator<MQQueue> iter = inputQueues.values().iterator();
			while (iter.hasNext()) 
			{
				MQQueue q = iter.next();
				q.close();
				Dump.log("MQ Bridge: closed input queue " + q.getName());
			}
			iter = outputQueues.values().iterator();
			while (iter.hasNext()) 
			{
				MQQueue q = iter.next();
				q.close();
				Dump.log("MQ Bridge: closed output queue " + q.getName());
			}
			if (queueManager != null) 
			{
				// Disconnect comes after all queues are closed. An MQException on any queue stops
				// the shutdown and leaves the rest open.
				queueManager.disconnect();
				Dump.log("MQ Bridge: disconnected from queue manager " + queueManager.getName());
				WMQConfiguration.resetQueueManagerStatus();
			}
		} 
		catch (MQException e) 
		{
			Dump.printStackTrace(e);
			throw MQUtil.createException(RPCErrors.MQ_ERR_SHUTDOWN, e);
		} 
		catch (RuntimeException e) 
		{
			Dump.printStackTrace(e);
			throw new TransporterException(RPCErrors.MQ_ERR_SHUTDOWN, e);
		}
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>. No stub is called here.
	 */
	public void setAppMon(AppMon appMon) 
	{	
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TargetTransporter</code>. We can only return null.  
	 */
	public String ping()
	{
		// Always returns null.
		return null;
	}
}
