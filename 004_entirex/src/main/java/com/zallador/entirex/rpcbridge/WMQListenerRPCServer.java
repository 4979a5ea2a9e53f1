package com.zallador.entirex.rpcbridge;

/**
 * Entry point that starts the generic bridge with the listener form of the IBM MQ configuration:
 * the listener takes the messages of its listen queue and calls the RPC server.
 */
public class WMQListenerRPCServer {

    public static void main(String[] argv) {
        Bridge.main(WMQListenerConfiguration.class, WMQRPCServer.addCommands(), argv);
    }
}
