/*
 * Starts an RPC server bridge for IMS Connect by loading IMSConfiguration by class name and
 * handing it to Bridge.main together with one extra command-line option.
 */
package com.zallador.entirex.ims;

import com.zallador.entirex.base.Command;
import com.zallador.entirex.rpcbridge.Bridge;

public class IMSRPCServer {

    static final String DEF_SERVER_MAPPING_FOLDER = ".";

    public static void main(String[] argv) throws ClassNotFoundException {
        Class<?> c = Class.forName("com.zallador.entirex.ims.IMSConfiguration");
        Bridge.main(c, addCommands(), argv);
    }

    /**
     * @return An array of custom commands for this installation.
     */
    private static Command[] addCommands() {
        // Adds "-mappingfolder", stored under the property IMSConfiguration reads as its server
        // mapping folder, with the current directory as default.
        Command[] commands = {new Command("-mappingfolder", null, IMSConfiguration.SERVER_MAPPING_FOLDER, 1, -1, DEF_SERVER_MAPPING_FOLDER, "the folder for the server mapping files,")};
        return commands;
    }
}
