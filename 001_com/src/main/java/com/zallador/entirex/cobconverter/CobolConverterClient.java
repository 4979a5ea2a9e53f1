package com.zallador.entirex.cobconverter;

import com.zallador.entirex.wmadapter.RPCClient;

/**
* The class <code>CobolConverterClient</code> is the RPC server client implementation for
* EntireX adapter service <code>CobolConverter</code>.
*/
public class CobolConverterClient extends RPCClient {
	private final static long serialVersionUID = 1L;
	
	/**
	 * Creates a <code>CobolConverterClient</code> instance.
	 */
	public CobolConverterClient() {
		// Passes false to the RPCClient constructor; this converter client shares that setting
		// with ACIClient.
		super(false);
	}
}
