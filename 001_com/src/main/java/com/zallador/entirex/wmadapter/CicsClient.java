/*
 * CICS RPC client that passes false and a new CICSClientAppMon to RPCClient's constructor.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.appmon.CICSClientAppMon;

public class CicsClient extends RPCClient {

    public CicsClient() {
        super(false, new CICSClientAppMon());
    }

    private static final long serialVersionUID = 1L;
}
