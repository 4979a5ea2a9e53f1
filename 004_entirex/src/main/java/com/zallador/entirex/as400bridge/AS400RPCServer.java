package com.zallador.entirex.as400bridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.Command;
import com.zallador.entirex.rpcbridge.Bridge;

/**
 * AS/400 RPC Server.
 * <p>
 * This class implements a program to start a Server in the RPC Server Bridge.
 */
public class AS400RPCServer {
    /** Default Server Mapping folder. */
    private static final String DEF_SERVER_MAPPING_FOLDER = ".";

    /**
     * Starts Server Bridge using AS/400 specific setup.
     *
     * @param argv Commandline parameters.
     * @throws ClassNotFoundException a class could not be loaded.
     */
    public static void main(final String[] argv) throws ClassNotFoundException {
        // Checked first because starting the bridge without the toolbox would fail on the first
        // toolbox class; the process then only logs and returns.
        if (AS400Configuration.isAS400Available()) {
            Bridge.main(AS400Configuration.class, addCommands(), argv);
        } else {
            Dump.loga("RPC Server for IBM(R) AS/400(R) cannot start because jt400.jar file is missing in the EntireX classes directory");
        }
    }

    /** The additional commandline options. */
    private static Command[] addCommands() {
        // Adds one option, "-mappingfolder", stored under the mapping folder property and
        // defaulting to the current directory.
        final Command[] commands = {
            new Command(
                "-mappingfolder",
                null,
                AS400Configuration.SERVER_MAPPING_FOLDER,
                1,
                -1,
                DEF_SERVER_MAPPING_FOLDER,
                "the folder for the server mapping files,"
            )
        };
        return commands;
    }

}
