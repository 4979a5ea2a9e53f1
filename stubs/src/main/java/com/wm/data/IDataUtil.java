/*
 * Stand-in for the integration-server host's document helpers (com.wm.data.IDataUtil): typed
 * reads of an entry by key, and put (replace the first entry of that key, else append).
 */
package com.wm.data;

public class IDataUtil {

    public static Object get(IDataCursor c, String key) {
        return c.first(key) ? c.getValue() : null;
    }

    public static String getString(IDataCursor c, String key) {
        Object v = get(c, key);
        return v instanceof String ? (String) v : null;
    }

    public static String[] getStringArray(IDataCursor c, String key) {
        Object v = get(c, key);
        return v instanceof String[] ? (String[]) v : null;
    }

    public static IData getIData(IDataCursor c, String key) {
        Object v = get(c, key);
        return v instanceof IData ? (IData) v : null;
    }

    public static IData[] getIDataArray(IDataCursor c, String key) {
        Object v = get(c, key);
        return v instanceof IData[] ? (IData[]) v : null;
    }

    public static Object[] getObjectArray(IDataCursor c, String key) {
        Object v = get(c, key);
        return v instanceof Object[] ? (Object[]) v : null;
    }

    public static boolean getBoolean(IDataCursor c, String key) {
        return getBoolean(c, key, false);
    }

    /** A Boolean value, or the text "true"/"false" in any case; anything else gives the default. */
    public static boolean getBoolean(IDataCursor c, String key, boolean defaultValue) {
        Object v = get(c, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String && (((String) v).equalsIgnoreCase("true") || ((String) v).equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean((String) v);
        }
        return defaultValue;
    }

    public static void put(IDataCursor c, String key, Object value) {
        if (c.first(key)) {
            c.setValue(value);
            return;
        }
        while (c.next()) {
            // to the last entry
        }
        c.insertAfter(key, value);
    }
}
