package com.zallador.entirex.cobol;

import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TargetTransporter;

/**
 * Configuration for CICS Channel/Container. Not meant to be instantiated by end users.
 */
public class ChannelContainerConfiguration extends Configuration {

	/**
	 * Protected, so only subclasses and classes in this package create it. All arguments pass
	 * unchanged to Configuration.
	 */
	protected ChannelContainerConfiguration(
			TargetTransporter<RequestResponseData> targetTransporter,
			String componentName,
			MessageType defaultTargetMsgType,
			ImplementationType implementationType) {
		super(targetTransporter, componentName, defaultTargetMsgType, implementationType);
	}

	/**
	 * Override the standard Bridge's default error class.
	 */
	@Override
	public String getErrorClass() {
		// Every instance returns this fixed value in place of the error class that the base
		// Configuration supplies.
		return "6666";
	}

}
