/*
 * Command-line tool that stops a running collector. It reads the property file named by the
 * entirex.server.properties system property and builds a broker address on localhost at the
 * configured port, in SSL form when usessl is "true". It then queries the info service and, only
 * when exactly one record comes back, asks the command service to shut that server down by its
 * physical user id. Any Exception is caught and printed to standard error.
 */
package com.zallador.entirex.appmondc;

public class Shutdown {
    public static void main(String[] args) {
        java.lang.String pfile = java.lang.System.getProperty("entirex.server.properties");
        if (pfile == null) {
            java.lang.System.err.println("Property entirex.server.properties not set");
            return;
        }
        try (java.io.FileReader f = new java.io.FileReader(pfile)) {
            java.util.Properties p = new java.util.Properties();
            p.load(f);
            java.lang.String port = p.getProperty("entirex.appmondc.port");
            // For example, port 57900 gives "localhost:57900"; a missing port gives
            // "localhost:null".
            java.lang.String bid = "localhost:"+port;
            if ("true".equals(p.getProperty("entirex.appmondc.usessl"))) {
                // The SSL address turns off server certificate checking with verify_server=no.
                bid = "ssl://"+bid+"?verify_server=no";
            }
            java.lang.String uid = "AppMonDCShutdown";

            com.zallador.entirex.cis.CommandService cs;
            cs = new com.zallador.entirex.cis.CommandService(bid, uid, null);

            // Fetch client server info
            com.zallador.entirex.cis.InfoServiceServer is = new com.zallador.entirex.cis.InfoServiceServer(
                new com.zallador.entirex.aci.BrokerService( new com.zallador.entirex.aci.Broker(bid, uid),
                                                              "SAG/ETBCIS/INFO"));
			is.getInfo();
            com.zallador.entirex.cis.InfoRecord[] r = is.getRecords();
            // Zero records or several records both lead to "No information found." and no
            // shutdown.
            if (r != null && r.length == 1) {
                // A record of any other type throws ClassCastException, which the catch below
                // reports.
                com.zallador.entirex.cis.InfoRecordClientServer rec = (com.zallador.entirex.cis.InfoRecordClientServer)r[0];
                byte[] uniqueID = rec.getPhysicalUserId();
                // shut down the single server found
                int res = cs.shutdownServer(uniqueID);
                // A nonzero response code is reported on standard output; a zero code prints
                // nothing.
                if (res != 0) {
                    java.lang.System.out.println("Shutdown failed with reponse code "+res);
                }
            } else {
                java.lang.System.err.println("No information found.");
            }
        } catch (java.lang.Exception e) {
            java.lang.System.err.println("Shutdown failed: "+e);
        }
    }
}
