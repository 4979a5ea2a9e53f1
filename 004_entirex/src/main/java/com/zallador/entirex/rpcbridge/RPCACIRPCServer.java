package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.base.Command;

/**
 * Entry point that starts the generic bridge with the RPC ACI configuration: the RPC calls go as
 * records to the ACI server of the {@code entirex.rpcacibridge.*} settings.
 */
public class RPCACIRPCServer {

    public static void main(String[] argv) {
        Bridge.main(RPCACIConfiguration.class, new Command[] {}, argv);
    }
}
