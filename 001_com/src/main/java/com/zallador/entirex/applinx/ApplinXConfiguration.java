/*
 * Lets the bridge reach an ApplinX server. The constructor passes a new ApplinXTransporter and
 * adapter-connection settings to the Configuration base class, and the transformer factory builds
 * an ApplinXTransformer bound to this configuration. The three property keys below are read by the
 * transporter in its start method.
 */
package com.zallador.entirex.applinx;

import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerInterface;

/**
 * Configuration information for ApplinX support
 */


public class ApplinXConfiguration extends Configuration {

	protected TransformerInterface<RequestResponseData> getImplementationSpecificTransformer()
	{
		try
		{
			return new ApplinXTransformer(this);
		}
		catch (ApplinXConfigurationException _ex)
		{
			// A configuration exception while building the transformer yields null instead of
			// propagating, so callers get no transformer.
			return null;
		}
	}


	public ApplinXConfiguration() {
		super (new ApplinXTransporter(), "ApplinX", Configuration.MessageType.MSG_TYPE_FROM_IMPLEMENTATION, Configuration.ImplementationType.IMPL_ADAPTER_CONNECTION);
	}

	public String getErrorClass() {
		return "2023";
	}

	public String[][] getServerEnhancedInfo() {
		// No enhanced server information rows are reported.
		return new String[0][];
	}

	/* Constants */
	public static final String APX_SERVER_ADDRESS = "apx.server.address";
	public static final String APX_SERVER_PORT = "apx.server.port";
	public static final String APX_SERVER_ISSECURED = "apx.server.issecured";

}
