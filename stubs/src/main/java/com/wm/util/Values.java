/*
 * Stand-in for the integration-server host's key/value table (com.wm.util.Values).
 */
package com.wm.util;

import java.util.LinkedHashMap;

public class Values extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public Values getValues(String key) {
        Object v = get(key);
        return v instanceof Values ? (Values) v : null;
    }
}
