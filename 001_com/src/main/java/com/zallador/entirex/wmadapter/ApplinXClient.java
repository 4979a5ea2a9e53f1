/*
 * Builds the ApplinX RPC client by passing only false to the RPCClient constructor.
 */
package com.zallador.entirex.wmadapter;

public class ApplinXClient extends RPCClient {

    public ApplinXClient() {
        super(false);
    }

    private static final long serialVersionUID = 1L;
}
