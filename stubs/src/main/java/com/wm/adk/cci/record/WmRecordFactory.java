/*
 * Stand-in for the integration-server host's record factory
 * (com.wm.adk.cci.record.WmRecordFactory).
 */
package com.wm.adk.cci.record;

public class WmRecordFactory {

    private static final WmRecordFactory factory = new WmRecordFactory();

    public static WmRecordFactory getFactory() {
        return factory;
    }

    public WmRecord createWmRecord(String name) {
        return new WmRecord(name);
    }
}
