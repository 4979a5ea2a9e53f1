package com.zallador.entirex.trace;

import java.net.Socket;
import java.util.Properties;

/**
 * Trace settings per component. {@link #getProperties(String)} loads the settings of a component
 * into static state, the getters of an instance read them back.
 * <p>
 * A setting <i>key</i> of component <i>comp</i> is looked up as
 * <code>entirex.sdk.</code><i>comp</i><code>.trace.</code><i>key</i>, then as
 * <code>entirex.sdk.default.trace.</code><i>key</i>, first among the values given with
 * {@link #setProperties(String, String, String)}, then among the Java system properties. Keys:
 * <ul>
 * <li>level: trace level, 0 (off) and above</li>
 * <li>filename, directory: trace file; without a file name the trace goes to standard out</li>
 * <li>stream: 1 standard out, 2 standard error instead of the file</li>
 * <li>threadoriented: without a file name, one file per thread (component_thread.trc)</li>
 * <li>maxfilesize: bytes per file, 0 for no limit; singlefile (default yes): restart the file
 * when full, otherwise continue in a numbered new file</li>
 * <li>showenvironment (default yes): write the system properties at the start</li>
 * <li>timeframe, datechange, rowlength: kept for the trace object</li>
 * </ul>
 */
public class TraceConstants {

    /**
     * Names of the components, indexed by the component number of {@link Trace}.
     */
    public static String[] componentNames = { "default", "aci", "rpc", "corba", "wrapper", "xml.runtime", "idl",
            "xml.mapping" };

    private static final String PREFIX = "entirex.sdk.";
    private static final String TRACE = ".trace.";

    private static final Properties settings = new Properties();

    private static String fileName;
    private static String directoryName;
    private static int streamDirection;
    private static long level;
    private static int maximumFileSize;
    private static long timeframe;
    private static boolean onDateChange;
    private static int rowLength;
    private static boolean threadOriented;
    private static boolean showEnvironment;
    private static boolean singleFile;
    private static Socket socket;

    public TraceConstants() {
    }

    /**
     * Loads the settings of the component into the static state.
     *
     * @param component component name, e.g. "xml.runtime"
     */
    public static synchronized void getProperties(String component) {
        fileName = get(component, "filename", null);
        directoryName = get(component, "directory", null);
        streamDirection = (int) getLong(component, "stream", 0);
        level = getLong(component, "level", 0);
        maximumFileSize = (int) getLong(component, "maxfilesize", 0);
        timeframe = getLong(component, "timeframe", -1);
        onDateChange = isYes(get(component, "datechange", "no"));
        rowLength = (int) getLong(component, "rowlength", 16);
        threadOriented = isYes(get(component, "threadoriented", "no"));
        showEnvironment = isYes(get(component, "showenvironment", "yes"));
        singleFile = isYes(get(component, "singlefile", "yes"));
    }

    /**
     * Sets one setting of a component.
     *
     * @param component component name
     * @param key the full name (entirex.sdk.<i>comp</i>.trace.<i>key</i>) or the short key
     * @param value the value
     */
    public static synchronized void setProperties(String component, String key, String value) {
        if (key == null || value == null) {
            return;
        }
        String k = key.trim();
        settings.setProperty(k.startsWith(PREFIX) ? k : PREFIX + component + TRACE + k, value.trim());
    }

    public static synchronized Socket getSocket() {
        return socket;
    }

    private static String get(String component, String key, String def) {
        String v = find(PREFIX + component + TRACE + key);
        if (v == null) {
            v = find(PREFIX + "default" + TRACE + key);
        }
        return v == null ? def : v;
    }

    private static String find(String name) {
        String v = settings.getProperty(name);
        if (v == null) {
            try {
                v = System.getProperty(name);
            } catch (SecurityException e) {
                v = null;
            }
        }
        return v;
    }

    private static long getLong(String component, String key, long def) {
        try {
            return Long.parseLong(get(component, key, Long.toString(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isYes(String v) {
        return v != null && (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("y"));
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public int getStreamDirection() {
        return streamDirection;
    }

    public long getLevel() {
        return level;
    }

    public int getMaximumFileSize() {
        return maximumFileSize;
    }

    public long getTimeframe() {
        return timeframe;
    }

    public boolean breakOnDateChange() {
        return onDateChange;
    }

    public int getRowLength() {
        return rowLength;
    }

    public boolean getThreadOriented() {
        return threadOriented;
    }

    public boolean getShowEnvironment() {
        return showEnvironment;
    }

    public boolean getSingleFile() {
        return singleFile;
    }
}
