/*
 * RPCClient whose no-argument constructor passes true to the superclass constructor.
 */
package com.zallador.entirex.wmadapter;

public class ReliableRPCClient extends RPCClient {


    private static final long serialVersionUID = 1L;

    public ReliableRPCClient()  {
        super(true);

    }

}
