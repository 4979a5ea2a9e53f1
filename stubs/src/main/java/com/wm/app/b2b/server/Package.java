/*
 * Stand-in for the integration-server host's package (com.wm.app.b2b.server.Package).
 */
package com.wm.app.b2b.server;

public class Package {

    private final String name;
    private final PackageState state = new PackageState();

    public Package(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PackageState getState() {
        return state;
    }
}
