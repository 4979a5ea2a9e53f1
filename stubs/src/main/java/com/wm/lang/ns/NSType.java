/*
 * Stand-in for the integration-server host's node type (com.wm.lang.ns.NSType), e.g. "interface",
 * "service", "record", "ConnectionData", "AdapterRuntimeListener".
 */
package com.wm.lang.ns;

public class NSType {

    private final String type;

    public NSType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }
}
