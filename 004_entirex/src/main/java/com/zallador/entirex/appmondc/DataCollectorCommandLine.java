/*
 * Declares the data collector's command-line options and registers each one with the inherited
 * ServerCommandline parser over an initially empty Properties. Each entry pairs a flag, plus the
 * short alias -p for the property file, with a property key, a value string and a localized help
 * message. The keys match those read elsewhere, such as entirex.appmondc.directory by the
 * collector and entirex.appmondc.port and entirex.server.properties by Shutdown.
 */
package com.zallador.entirex.appmondc;

class DataCollectorCommandLine extends com.zallador.entirex.aci.ServerCommandline {

    private static final com.zallador.entirex.base.Command[] commands = new com.zallador.entirex.base.Command[] {
        new com.zallador.entirex.base.Command(
            "-appmondcDir", null,
            "entirex.appmondc.directory",
            1, -1,
            ".", Messages.getString("DataCollectorCommandLine.wmHome") ),
        new com.zallador.entirex.base.Command(
            "-appmondcPort", null,
            "entirex.appmondc.port",
            2, -1,
            "57900", Messages.getString("DataCollectorCommandLine.wmPort") ),
        new com.zallador.entirex.base.Command(
            "-appmondcLoglevel", null,
            "entirex.appmondc.loglevel",
            1, -1,
            "ERROR", Messages.getString("DataCollectorCommandLine.trace") ),
        new com.zallador.entirex.base.Command(
            "-appmondcService", null,
            "entirex.appmondc.service",
            1, -1,
            "no", Messages.getString("DataCollectorCommandLine.service") ),
        new com.zallador.entirex.base.Command(
            "-propertyfile", "-p",
            "entirex.server.properties",
            1, -1,
            "appmondc.properties", Messages.getString("DataCollectorCommandLine.propertyfile") ),
    };

    public DataCollectorCommandLine() {
        // Starts from empty properties; the loop below adds the options in array order.
        super(new java.util.Properties());
        for (int i=0; i<commands.length; i++) {
            add(commands[i]);
        }
    }
}
