/*
 * Test implementation of the callback interface that writes a timestamped text log named
 * appdc.test.log in the given directory. Each event prints every attribute to standard output and
 * logs one line that names an event map, chosen from the scenario and whether an error code is
 * present. start must be called first, because pw is created there.
 */
package com.zallador.entirex.appmondc;

public class DataCollectorTest implements com.zallador.entirex.appmondc.DataCollectorCallback {
    private final java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.ENGLISH);
    private java.io.PrintWriter pw;
    
    @Override
    public void start(java.lang.String directory) throws java.io.FileNotFoundException {
        java.lang.String fileName = directory+"/appdc.test.log";
        java.io.File f = new java.io.File(fileName);
        // PrintWriter(File) truncates an existing file, so each start begins a fresh log.
        pw = new java.io.PrintWriter(f);
        log("DataCollector Test Interface started");
    }
    private void log(java.lang.String text) {
        pw.println(formatter.format(new java.util.Date())+' '+text);
    }
    @Override
    public void stop() {
        log("DataCollector Test stopped");
        log("Now close log file.");
        pw.flush();
        pw.close();
    }
    @Override
    public void processEvent(java.util.Map<java.lang.String,java.lang.String> attributes) throws java.lang.Exception {
        java.lang.String logMsg = "";
        for (java.util.Map.Entry<java.lang.String, java.lang.String> entry : attributes.entrySet()) {
            java.lang.String key = entry.getKey();
            java.lang.String value = entry.getValue();
            System.out.println("KPI: "+key+", VAL: "+value);
            // Null or blank values are still printed to standard output but are left out of the
            // logged fact list.
            if (value != null && value.trim().length() > 0) {
                logMsg += (key+'='+value+';');
            }
        }
        // Any ErrorCode key with a non-null value counts as an error, even an empty string.
        boolean error = attributes.get("ErrorCode") != null;
        java.lang.String eventmapName;
        // Switching on a null String throws NullPointerException, so an event without
        // AppMonScenario fails here. For example, "RPC" with an ErrorCode maps to AppMonRPCErr.
        switch (attributes.get("AppMonScenario")) {
        case "CICS ECI":
            eventmapName = error ? "AppMonCICSErr" : "AppMonCICS";
            break;
        case "IMS Connect":
            eventmapName = error ? "AppMonIMSErr" : "AppMonIMS";
            break;
        case "RPC":
            eventmapName = error ? "AppMonRPCErr" : "AppMonRPC";
            break;
        default:
            eventmapName = "ApplicationMonitoring";
        }
        logMsg = "EventMap="+eventmapName+" FACTS: "+logMsg;
        log(logMsg);
    }
}
