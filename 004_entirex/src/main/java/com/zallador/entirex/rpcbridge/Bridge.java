package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.IServerCall;
import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.RPCException;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.Server;
import com.zallador.entirex.aci.ServerCommandline;
import com.zallador.entirex.aci.ServerRPCMessage;
import com.zallador.entirex.base.Command;

import java.util.Properties;

/**
 * The RPC server for a target: it registers at the broker with the {@code entirex.server.*}
 * settings and hands each RPC request to a {@link BridgeMachine} built from the configuration
 * class given to {@link #setup(Class)}.
 */
public class Bridge extends Server implements IServerRPCMessageHandler
{
	private static Class<?> configurationClass;

	private Configuration configuration;
	private BridgeMachine machine;

	/**
	 * Starts the RPC server for the configuration class.
	 *
	 * @param configClass a {@link Configuration} class with a constructor without arguments
	 * @param extraCommands command-line options of this server besides the standard ones
	 * @param argv the command line
	 */
	public static void main(Class<?> configClass, Command[] extraCommands, String[] argv)
	{
		setup(configClass);
		Bridge bridge = new Bridge();
		ServerCommandline commandline = new ServerCommandline(new Properties());
		for (Command command : extraCommands)
			commandline.add(command);
		bridge.setCommandlineParser(commandline);
		if (bridge.init(argv))
			bridge.startServer();
	}

	/**
	 * Sets the configuration class of the bridges created afterwards.
	 */
	public static void setup(Class<?> configClass)
	{
		configurationClass = configClass;
	}

	/**
	 * Creates the configuration with the server's properties and starts the bridge machine.
	 */
	@Override
	protected void init() throws Exception
	{
		super.init();
		configuration = (Configuration) configurationClass.getDeclaredConstructor().newInstance();
		configuration.setBridgeProperties(new StandardPropertiesImplementation(getProperties()));
		configuration.setSourceMsgType(Configuration.MessageType.MSG_TYPE_RPC_MESSAGE);
		machine = new BridgeMachine(configuration);
		machine.start();
		if (machine.hasError())
			throw new IllegalStateException(configuration.getComponentNameVersion() + " cannot start");
		// the listener for IBM MQ takes the messages of its listen queue in a thread of its own
		if (configuration.getImplementationType() == Configuration.ImplementationType.IMPL_LISTENER)
			((WMQTransporter) configuration.getTargetTransporter()).getListener().start();
	}

	@Override
	protected void stopServing()
	{
		machine.shutdown();
	}

	@Override
	protected IServerCall createCallHandler()
	{
		return new ServerRPCMessage(createRpcHandler());
	}

	@Override
	protected IServerRPCMessageHandler createRpcHandler()
	{
		return this;
	}

	@Override
	protected int getCommunicationModes()
	{
		return configuration.getCommunicationModes();
	}

	@Override
	public RPCMessage processMessage(RPCMessage request)
	{
		return machine.processRequestReply(request, null);
	}

	@Override
	public RPCMessage processConversational(RPCMessage request)
	{
		return machine.processRequestReply(request, null);
	}

	/**
	 * A reliable request has no reply; an error cancels its unit of work.
	 */
	@Override
	public void processReliableMessage(RPCMessage request) throws RPCException
	{
		RPCMessage reply = machine.processRequestReply(request, null);
		if (machine.hasError())
			throw new RPCException("Reliable RPC call of " + request.getProgramName() + " failed", reply.getRPCMessage());
	}
}
