/*
 * Stand-in for the integration-server host's adapter logger (com.wm.adk.log.ARTLogger). Each
 * message is the text under its number in the adapter's resource bundle, formatted with the
 * arguments and written to standard output when its level is enabled. Levels: 0 critical,
 * 1 error, 2 warning, 3 info, 4 debug, 5 verbose; the host's level comes from the system property
 * "stub.host.loglevel" (default 3).
 */
package com.wm.adk.log;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ARTLogger {

    private static final String[] LEVELS = { "C", "E", "W", "I", "D", "V" };

    private final int major;
    private final String name;
    private final ResourceBundle bundle;
    private final int level;
    private boolean closed;

    public ARTLogger(int major, String name, String bundleName) {
        this.major = major;
        this.name = name;
        this.bundle = ResourceBundle.getBundle(bundleName);
        this.level = Integer.getInteger("stub.host.loglevel", 3);
    }

    public boolean isLogEnabled(int level) {
        return !closed && level <= this.level;
    }

    public void close() {
        closed = true;
    }

    public void logCritical(int id, String arg) {
        log(0, id, new String[] { arg });
    }

    public void logCritical(int id, String[] args) {
        log(0, id, args);
    }

    public void logError(int id) {
        log(1, id, new String[0]);
    }

    public void logError(int id, String arg) {
        log(1, id, new String[] { arg });
    }

    public void logError(int id, String[] args) {
        log(1, id, args);
    }

    public void logWarning(int id) {
        log(2, id, new String[0]);
    }

    public void logWarning(int id, String arg) {
        log(2, id, new String[] { arg });
    }

    public void logInfo(int id) {
        log(3, id, new String[0]);
    }

    public void logInfo(int id, String arg) {
        log(3, id, new String[] { arg });
    }

    public void logInfo(int id, String[] args) {
        log(3, id, args);
    }

    public void logDebugPlus(int level, int id) {
        log(level, id, new String[0]);
    }

    public void logDebugPlus(int level, int id, String arg) {
        log(level, id, new String[] { arg });
    }

    public void logDebugPlus(int level, int id, String[] args) {
        log(level, id, args);
    }

    private void log(int level, int id, String[] args) {
        if (!isLogEnabled(level)) {
            return;
        }
        String text;
        try {
            text = MessageFormat.format(bundle.getString(Integer.toString(id)), (Object[]) args);
        } catch (MissingResourceException e) {
            text = String.join(" ", args);
        }
        PrintStream out = System.out;
        out.println("[" + major + "." + id + LEVELS[Math.min(level, LEVELS.length - 1)] + "] " + name + ": " + text);
    }
}
