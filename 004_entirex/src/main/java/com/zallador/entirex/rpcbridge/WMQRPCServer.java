package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.base.Command;

/**
 * Entry point that starts the generic bridge with the IBM MQ configuration: the RPC server for
 * IBM MQ.
 */
public class WMQRPCServer {

    public static void main(String[] argv) {
        Bridge.main(WMQConfiguration.class, addCommands(), argv);
    }

    /**
     * @return the property file option, whose default is the property file of the MQ bridge
     */
    static Command[] addCommands() {
        return new Command[] {
                new Command("-propertyfile", "-p", "entirex.server.properties", 1, -1,
                        WMQConfiguration.MQB_PROPERTIES_FILE, "property file")
        };
    }
}
