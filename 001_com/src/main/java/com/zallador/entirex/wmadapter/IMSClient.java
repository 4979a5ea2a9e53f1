/*
 * RPC client that passes false and a new IMSClientAppMon to the RPCClient constructor.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.appmon.IMSClientAppMon;

public class IMSClient extends RPCClient {
    private static final long serialVersionUID = 1;
    public IMSClient() {
        super(false, new IMSClientAppMon());
    }
}
