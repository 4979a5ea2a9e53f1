/*
 * Maps a service to a set of conversation IDs, but add stores nothing, so getConvs returns a
 * stored set itself, not a copy, only if one is present, and otherwise a fresh empty set.
 */
package com.zallador.entirex.brokerlog;

import java.util.HashMap;
import java.util.HashSet;

class Conv {

    private static HashMap<String, HashSet<String>> serviceToConv = new HashMap<String, HashSet<String>>();

    static void init() {
        serviceToConv.clear();
    }

    static HashSet<String> getConvs(String service) {
        HashSet<String> o = serviceToConv.get(service);
        if (o == null) {
            return new HashSet<String>();
        } else {
            return o;
        }
    }

    static void add(String service, String convid) {
        // conversations are not collected
    }
}
