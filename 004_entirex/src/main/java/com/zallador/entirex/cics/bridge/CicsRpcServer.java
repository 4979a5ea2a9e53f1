/*
 * Starts the CICS RPC server by passing the CICS configuration class and one extra command-line
 * option to the generic bridge main.
 */
package com.zallador.entirex.cics.bridge;

import com.zallador.entirex.base.Command;
import com.zallador.entirex.rpcbridge.Bridge;

public class CicsRpcServer {

    static final String DEF_SERVER_MAPPING_FOLDER = ".";

    public static void main(String argv[]) {
        Bridge.main(CicsConfiguration.class, addCommands(), argv);
    }

    private static Command[] addCommands() {
        // Puts the mapping-folder property on the command line, with "." as its default.
        Command[] cmds = new Command[]{
                new Command("-mappingfolder", null,
                        CicsConfiguration.SERVER_MAPPING_FOLDER, 1,
                        -1, DEF_SERVER_MAPPING_FOLDER,
                        "the folder for the server mapping files,")
        };
        return cmds;
    }
}
