/*
 * Stand-in for the integration-server host's adapter registry (com.wm.adk.admin.AdapterAdmin).
 * Registering an adapter initialises it; a failure in initialize() reaches the caller.
 */
package com.wm.adk.admin;

import com.wm.adk.WmAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterAdmin {

    private static final Map<String, WmAdapter> adapters = new LinkedHashMap<String, WmAdapter>();

    public static void registerAdapter(WmAdapter adapter) {
        adapter.initialize();
        synchronized (adapters) {
            adapters.put(adapter.getAdapterName(), adapter);
        }
    }

    public static void unregisterAdapter(WmAdapter adapter) {
        synchronized (adapters) {
            adapters.values().remove(adapter);
        }
    }

    /** The registered adapter of that name, or null. */
    public static WmAdapter getAdapter(String name) {
        synchronized (adapters) {
            return adapters.get(name);
        }
    }
}
