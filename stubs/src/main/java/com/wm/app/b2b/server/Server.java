/*
 * Stand-in for the integration-server host's server (com.wm.app.b2b.server.Server): its log folder
 * is "logs" under the configuration folder of ServerAPI.
 */
package com.wm.app.b2b.server;

import java.io.File;

public class Server {

    public static File getLogDir() {
        File dir = new File(ServerAPI.getServerConfigDir(), "logs");
        dir.mkdirs();
        return dir;
    }
}
