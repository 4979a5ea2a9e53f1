/*
 * Small adapter that maps log calls onto Dump trace levels: info and error log at level 0, trace
 * at 2 and debug at 3, while an exception is printed as a stack trace.
 */
package com.zallador.entirex.appmondc;

class Log {
    public Log() {
    }
    public void setTraceLevel(java.lang.String traceLevel) {
        // The level must be a decimal integer string; anything else throws NumberFormatException.
        com.zallador.entirex.aci.Dump.setTrace(java.lang.Integer.parseInt(traceLevel));
    }
    public void trace(java.lang.String info) {
        com.zallador.entirex.aci.Dump.log(info, 2);
    }
    public void debug(java.lang.String info) {
        com.zallador.entirex.aci.Dump.log(info, 3);
    }
    public void info(java.lang.String info) {
        com.zallador.entirex.aci.Dump.log(info, 0);
    }
    public void error(java.lang.String info) {
        com.zallador.entirex.aci.Dump.log(info, 0);
    }
    public void error(java.lang.Exception t) {
        com.zallador.entirex.aci.Dump.printStackTrace(t);
    }
}
