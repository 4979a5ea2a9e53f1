package com.zallador.entirex.trace;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static component trace. A component's trace is switched on by its first owner
 * ({@link #on(int, Object)}) with the settings of {@link TraceConstants}, and off when its last
 * owner leaves ({@link #off(Object)}).
 * <p>
 * Each entry names the component number, a class number and an entry number, and is written if
 * its level (the first argument, e.g. {@link #CP2}) is not above the component's trace level.
 */
public final class Trace {

    /** Checkpoint levels. */
    public static final int CP1 = 1, CP2 = 2, CP3 = 3, CP4 = 4;
    /** Method entry and exit levels. */
    public static final int M1 = 1, M2 = 2, M3 = 3;
    /** Method parameter level. */
    public static final int MP2 = 2;
    /** Resource (memory) usage level. */
    public static final int RM = 3;

    private static final TraceObject[] traceObjects = new TraceObject[TraceConstants.componentNames.length];
    @SuppressWarnings("unchecked")
    private static final Set<Object>[] owners = new Set[TraceConstants.componentNames.length];
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private Trace() {
    }

    /**
     * Registers an owner of the component's trace; the first one loads the settings.
     *
     * @param component component number, index into TraceConstants.componentNames
     * @param owner the object or class using the trace
     * @return true if the component's trace level is above 0
     */
    public static synchronized boolean on(int component, Object owner) {
        if (component < 0 || component >= traceObjects.length) {
            return false;
        }
        if (traceObjects[component] == null) {
            traceObjects[component] = new TraceObject(TraceConstants.componentNames[component]);
            owners[component] = new HashSet<>();
        }
        owners[component].add(owner);
        return traceObjects[component].tracingOn;
    }

    /**
     * Removes the owner; a component without owners stops tracing and closes its files.
     */
    public static synchronized void off(Object owner) {
        for (int i = 0; i < traceObjects.length; i++) {
            if (owners[i] != null && owners[i].remove(owner) && owners[i].isEmpty()) {
                for (TraceWriter w : traceObjects[i].traceHashtable.values()) {
                    w.close();
                }
                traceObjects[i] = null;
                owners[i] = null;
            }
        }
    }

    public static void checkpoint(int level, int component, int cls, int id) {
        write(level, component, cls, id, "Checkpoint", null);
    }

    public static void checkpoint(int level, int component, int cls, int id, String text) {
        write(level, component, cls, id, "Checkpoint", text);
    }

    public static void checkpoint(int level, int component, int cls, int id, String text, String value) {
        write(level, component, cls, id, "Checkpoint", text + ": " + value);
    }

    public static void enterMethod(int level, int component, int cls, int id) {
        write(level, component, cls, id, "Enter", null);
    }

    public static void enterMethod(int level, int component, int cls, int id, String method, String text) {
        write(level, component, cls, id, "Enter", method + ' ' + text);
    }

    public static void leaveMethod(int level, int component, int cls, int id) {
        write(level, component, cls, id, "Leave", null);
    }

    public static void leaveMethod(int level, int component, int cls, int id, String method, String text) {
        write(level, component, cls, id, "Leave", method + ' ' + text);
    }

    public static void parameter(int level, int component, int cls, int id, String name, String value) {
        write(level, component, cls, id, "Parameter", name + '=' + value);
    }

    public static void showMemoryUsage(int level, int component) {
        Runtime r = Runtime.getRuntime();
        write(level, component, 0, 0, "Memory", "used=" + (r.totalMemory() - r.freeMemory()) + " free="
                + r.freeMemory() + " total=" + r.totalMemory() + " max=" + r.maxMemory());
    }

    private static void write(int level, int component, int cls, int id, String kind, String text) {
        TraceObject t;
        synchronized (Trace.class) {
            t = (component >= 0 && component < traceObjects.length) ? traceObjects[component] : null;
        }
        if (t == null || !t.tracingOn || level > t.traceLevel) {
            return;
        }
        Thread thread = Thread.currentThread();
        String line;
        synchronized (formatter) {
            line = formatter.format(new Date()) + '/' + thread.getName() + ' ' + t.componentName + ' ' + cls + '.'
                    + id + ' ' + kind + (text == null ? "" : ' ' + text);
        }
        writer(t, thread).println(line);
    }

    /**
     * One writer per component, or per thread if the trace is thread oriented without a file name.
     */
    private static TraceWriter writer(TraceObject t, Thread thread) {
        boolean perThread = t.threadoriented && (t.fileName == null || t.fileName.isEmpty());
        String key = perThread ? thread.getName() : "";
        return t.traceHashtable.computeIfAbsent(key, k -> {
            File file = null;
            if (t.streamDirection != 1 && t.streamDirection != 2) {
                String name = perThread ? t.componentName + '_' + k.replaceAll("[^A-Za-z0-9._-]", "_") + ".trc" : t.fileName;
                if (name != null && !name.isEmpty()) {
                    file = (t.directoryName == null || t.directoryName.isEmpty()) ? new File(name)
                            : new File(t.directoryName, name);
                }
            }
            return new TraceWriter(file, t.streamDirection == 2 ? System.err : System.out, t.maximumFileSize,
                    t.singleFile, "component=" + t.componentName + ", level=" + t.traceLevel, t.showEnvironment);
        });
    }
}
