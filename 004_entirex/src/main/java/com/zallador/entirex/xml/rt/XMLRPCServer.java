package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.aci.IServerCall;
import com.zallador.entirex.aci.IServerRPCMessageHandler;
import com.zallador.entirex.aci.LicenseCheck;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.Server;
import com.zallador.entirex.aci.ServerRPCMessage;

import java.util.Properties;

/**
 * The XML/SOAP RPC server: registered at the broker like an RPC server, it turns each RPC call
 * into an XML or SOAP request to the web service (or Java callback) the mapping files of its
 * configuration file name, and returns the answer as RPC reply.
 * <p>
 * Start: <code>java com.zallador.entirex.xml.rt.XMLRPCServer [-broker host:port] [-server class/server/service] ...</code>
 * with the configuration file (targets and their mapping files) named by the property
 * entirex.sdk.xml.runtime.configurationfile; the licence file is named by the system property
 * <code>entirex.license.location</code>.
 */
public class XMLRPCServer extends Server implements XMLRPCServerProperties
{
	private static final String SERVER_NAME = "XML/SOAP RPC Server";

	/** The identity the server reports to a ping. */
	static String sServerIdentity = "EntireX " + SERVER_NAME;

	private final XMLRuntimeRepository repository = new XMLRuntimeRepository(true);

	public XMLRPCServer()
	{
		sServerIdentity = "EntireX " + SERVER_NAME + ' ' + EntireXVersion.getProductVersion();
		RPCMessage.setServerIdentity(sServerIdentity);
	}

	public static void main(String[] args)
	{
		new XMLRPCServer().start(args);
	}

	/**
	 * Reads the settings and the configuration, checks the licence and serves until stopped.
	 */
	public void start(String[] args)
	{
		if (init(args))
		{
			LicenseCheck licenseCheck = new LicenseCheck();
			if (!licenseCheck.checkLicense())
			{
				Dump.loga(SERVER_NAME + " not started: no valid licence");
				return;
			}
			licenseCheck.printDaysUntilExpirationDate(30);
			startServer();
		}
	}

	/**
	 * Reads the configuration file and its mapping files into the repository.
	 */
	@Override
	protected void init() throws Exception
	{
		XMLRuntimeTrace.traceOn(this);
		Properties properties = getProperties();
		ServerConfigurationManager manager = new ServerConfigurationManager(repository);
		manager.setEntireXProperties(properties);
		manager.readConfigurationFile(properties, null, null, System.getProperties());
		repository.read(true);
	}

	@Override
	protected String getServerType()
	{
		return SERVER_NAME;
	}

	@Override
	protected int getCommunicationModes()
	{
		return MODE_RPC;
	}

	@Override
	protected IServerCall createCallHandler()
	{
		return new ServerRPCMessage(createRpcHandler());
	}

	@Override
	protected IServerRPCMessageHandler createRpcHandler()
	{
		return new XMLRPCServerRPCMessageHandler(repository, null);
	}
}
