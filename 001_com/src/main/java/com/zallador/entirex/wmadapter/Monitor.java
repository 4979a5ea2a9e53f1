/*
 * Keeps call statistics for services and listeners in two static sorted registries, keyed by name.
 * A lookup method creates each Monitor on first request and hands back the same instance
 * afterwards. Callers record each call with addCall, which updates counters, timings and status.
 * The statistics methods copy every registered monitor into a list of IData rows in the pipeline.
 * The reset methods clear those counters but leave the monitors registered. The static methods
 * synchronize on the class, so lookups, exports and resets of the registries do not interleave.
 */
package com.zallador.entirex.wmadapter;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.Date;
import java.util.SortedMap;
import java.util.TreeMap;

class Monitor {
    /**
     * Sorted maps, so exported rows come out in ascending key order.
     */
    private static SortedMap<String, Monitor> serviceMonitors;
    private static SortedMap<String, Monitor> listenerMonitors;

    static {
        try {
            serviceMonitors = new TreeMap<String, Monitor>();
            listenerMonitors = new TreeMap<String, Monitor>();
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    private final String name;
    /**
     * Set to "n/a" by reset until addCall stores a real status; getStatistics reads this value to
     * derive isError.
     */
    private String status;
    private long count;
    private long errorCount;
    private String lastAccessTime;
    /**
     * Computed from successful calls only, because addCall leaves totalTime and count untouched
     * for error calls.
     */
    private long averageTime;
    private long totalTime;
    private long lastTime;
    private String programName;

    /**
     * programName and name are not touched, so after a reset a monitor still reports its last
     * endpoint.
     */
    private void reset() {
        try {
            status = "n/a";
            count = 0L;
            errorCount = 0L;
            lastAccessTime = "n/a";
            averageTime = 0L;
            totalTime = 0L;
            lastTime = 0L;
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    /**
     * Returns the registered monitor for this name or creates and registers one, so repeated calls
     * with one name share counters.
     */
    static synchronized Monitor getServiceMonitor(final String name) {
        Monitor monitor = serviceMonitors.get(name);
        if (monitor == null) {
            monitor = new Monitor(name);
            serviceMonitors.put(name, monitor);
        }
        return monitor;
    }

    /**
     * The registry key joins broker and name, for example "B1" and "L" give "B1::L". The monitor
     * itself is named after the broker only, so its toString and exported "name" show "B1".
     */
    static synchronized Monitor getListenerMonitor(final String broker, final String name) {
        final String label = broker + "::" + name;
        Monitor monitor = listenerMonitors.get(label);
        if (monitor == null) {
            monitor = new Monitor(broker);
            listenerMonitors.put(label, monitor);
        }
        return monitor;
    }

    Monitor(final String name) {
        this.name = name;
        reset();
    }

    /**
     * Stores the endpoint, duration, access time and status on every call. An error call only
     * increments errorCount, while a successful one also feeds the average.
     */
    void addCall(
        final String endpoint,
        final long t,
        final boolean isError,
        final String status) {
        try {
            programName = endpoint;
            lastTime = t;
            lastAccessTime = new Date().toString();
            this.status = status;
            if (isError) {
                errorCount += 1;
            } else {
                totalTime += t;
                count += 1;
                // Integer division after count was incremented, so count is at least 1. Example:
                // total 300 over 2 calls, then a 150 call gives 450 / 3 = 150.
                averageTime = totalTime / count;
            }
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    @Override
    public String toString() {
        return name;
    }

    static synchronized void getServiceStatistics(final IData pipeline) {
        try {
            getStatistics(pipeline, serviceMonitors);
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    static synchronized void getListenerStatistics(final IData pipeline) {
        try {
            getStatistics(pipeline, listenerMonitors);
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    /**
     * Builds one IData row per monitor, converting every number to a string. It stores the array
     * under the key "services" for both registries.
     */
    private static synchronized void getStatistics(
        final IData pipeline,
        final SortedMap<String, Monitor> monitors) {
        try {
            final IData[] rows = new IData[monitors.size()];
            int i = 0;

            for (final Monitor e : monitors.values()) {
                rows[i] = IDataFactory.create();
                {
                    final IDataCursor cur = rows[i].getCursor();

                    // The row is already stored at rows[i], so advancing i before filling the
                    // cursor still fills the right row.
                    i += 1;
                    cur.insertAfter("name", e.name);
                    cur.insertAfter("status", e.status);
                    cur.insertAfter("count", Long.toString(e.count));
                    cur.insertAfter("errorCount", Long
                            .toString(e.errorCount));
                    cur.insertAfter("lastAccessTime", e.lastAccessTime);
                    cur.insertAfter("averageTime", Long
                            .toString(e.averageTime));
                    cur.insertAfter("lastTime", Long.toString(e.lastTime));
                    cur.insertAfter("programName", e.programName);
                    // isError is "false" for a status starting with "Successful", "n/a" for a
                    // monitor that was never called or was reset, and "true" otherwise.
                    if (e.status.startsWith("Successful")) {
                        cur.insertAfter("isError", "false");
                    } else if (e.status.equals("n/a")) {
                        cur.insertAfter("isError", "n/a");
                    } else {
                        cur.insertAfter("isError", "true");
                    }
                    // Each cursor is released once its row is filled. The pipeline cursor is
                    // released the same way after the rows are inserted.
                    cur.destroy();
                }
            }
            {
                final IDataCursor cur = pipeline.getCursor();

                cur.insertAfter("services", rows);
                cur.destroy();
            }
        } catch (final Monitor$NullPointerException MF) {
        }
    }

    /**
     * Resets counters in place, so monitors obtained earlier by callers keep working with the
     * cleared values.
     */
    static synchronized void resetServiceStatistics(final IData pipeline) {
        for (final Monitor e : serviceMonitors.values()) {
            e.reset();
        }
    }

    static synchronized void resetListenerStatistics(final IData pipeline) {
        try {
            for (final Monitor e : listenerMonitors.values()) {
                e.reset();
            }
        } catch (final Monitor$NullPointerException MF) {
        }
    }
}
