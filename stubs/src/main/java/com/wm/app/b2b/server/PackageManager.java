/*
 * Stand-in for the integration-server host's package registry
 * (com.wm.app.b2b.server.PackageManager); packages are added host side.
 */
package com.wm.app.b2b.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class PackageManager {

    private static final Map<String, Package> packages = new LinkedHashMap<String, Package>();

    public static synchronized void init() {
    }

    /** Host side: installs a package (the existing one of that name stays). */
    public static synchronized Package addPackage(String name) {
        Package p = packages.get(name);
        if (p == null) {
            p = new Package(name);
            packages.put(name, p);
        }
        return p;
    }

    public static synchronized Package getPackage(String name) {
        return name == null ? null : packages.get(name);
    }

    public static synchronized Package[] getAllPackages() {
        return packages.values().toArray(new Package[0]);
    }
}
