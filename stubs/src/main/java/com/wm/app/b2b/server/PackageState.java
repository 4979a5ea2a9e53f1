/*
 * Stand-in for the integration-server host's load state of a package's nodes
 * (com.wm.app.b2b.server.PackageState): names loaded, loaded with a warning, and not loaded
 * (the latter two with their messages).
 */
package com.wm.app.b2b.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PackageState {

    private final Vector<String> loaded = new Vector<String>();
    private final Hashtable<String, String> loadedWithWarning = new Hashtable<String, String>();
    private final Hashtable<String, String> notLoaded = new Hashtable<String, String>();

    public Enumeration<String> getLoaded() {
        return loaded.elements();
    }

    public Hashtable<String, String> getLoadedWithWarning() {
        return loadedWithWarning;
    }

    public Hashtable<String, String> getNotLoaded() {
        return notLoaded;
    }

    public void setLoaded(String name) {
        notLoaded.remove(name);
        if (!loaded.contains(name)) {
            loaded.add(name);
        }
    }
}
