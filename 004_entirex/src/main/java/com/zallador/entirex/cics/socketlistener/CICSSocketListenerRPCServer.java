package com.zallador.entirex.cics.socketlistener;

import com.zallador.entirex.base.Command;
import com.zallador.entirex.rpcbridge.Bridge;

/**
 * @suppress
 */
public class CICSSocketListenerRPCServer {

	/**
	 * Start CICS RPC server
	 * 
	 * @param argv
	 *            Command line parameters
	 */
	public static void main(String[] argv) {
		// This starts the generic bridge with the CICS socket listener configuration. No extra
		// commands are added.
		Bridge.main(CICSSocketListenerConfiguration.class, addCommands(), argv);
	}

	/**
	 * Add commands specific to this RPC server
	 * 
	 * @return List of specific commands
	 */
	private static Command[] addCommands() {
		return new Command[] {};
	}

}
