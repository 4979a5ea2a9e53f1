/*
 * Turns monitoring event strings into named KPI values and hands them to a CSV writer and an
 * optional callback. At construction each mapping bundle is parsed into a list of KPI expressions,
 * keyed by the bundle's EVENT_MAP name. processEvent splits an incoming key=value string into a
 * map, picks the KPI list named by APPMONEVMAPNAMES, evaluates each KPI against the map and passes
 * the result map on. Control events that reload configuration or close files take the write lock,
 * while event output takes the read lock, so a reconfiguration cannot swap the callback or writer
 * mid-write. The single instance is held in a static field and created through getInstance.
 */
package com.zallador.entirex.appmondc;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.rpcbridge.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ApplicationMonitoringDataCollector implements AutoCloseable {
    /**
     * Keyed by each bundle's EVENT_MAP value, not the bundle name; if two bundles share an
     * EVENT_MAP value, only the later list is kept.
     */
    private final HashMap<String, ArrayList<KPI>> eventMaps = new HashMap<String, ArrayList<KPI>>(MAPPINGS.length);
    /**
     * Static counter shared by all instances, used only to number events in debug logs.
     */
    private static AtomicInteger eventCount = new AtomicInteger();
    private static ApplicationMonitoringDataCollector instance = null;
    private AppMonDCConfiguration configuration;
    private final DataCollectorCSV collector;
    /**
     * When true, the callback is called concurrently from event threads; otherwise calls are
     * serialized on the callback object.
     */
    private boolean isInternalCallback;
    private DataCollectorCallback callback;
    private Class<? extends DataCollectorCallback> callbackClass;
    /**
     * Starts as true; only a loaded callback can make it false, through configuration.
     */
    private boolean createFile;
    /**
     * Write lock for reconfiguration and file closing; read lock while an event is written out.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Log log;

    /**
     * Base names of the properties bundles loaded at construction, each resolved under this
     * package.
     */
    private static final String[] MAPPINGS = { "ApplicationMonitoringCICSECI", "ApplicationMonitoringCICSSL",
            "ApplicationMonitoringIMSConnect", "ApplicationMonitoringRPC", "ApplicationMonitoringAS400",
            "ApplicationMonitoringCICSECIError", "ApplicationMonitoringCICSSLError",
            "ApplicationMonitoringIMSConnectError", "ApplicationMonitoringRPCError", "ApplicationMonitoringAS400Error" };

    /**
     * One output value: either a constant (an expression starting with '&') or a chain of
     * measurement points joined by operators. A key starting with '$' marks the KPI optional, so a
     * missing input is logged at trace level instead of as an error.
     */
    private class KPI {
        private MeasurementPoint measurementPoint = null;
        private boolean optional;
        private String value = null;
        private String kpiName;

        private KPI(String kpi, String expression) {
            if (kpi.startsWith("$")) {
                kpiName = kpi.substring(1);
                optional = true;
            } else {
                kpiName = kpi;
                optional = false;
            }
            // Builds the linked chain from the tokenizer: each point keeps the operator that
            // follows it, and '\0' ends the chain; for example "aI+bI-cI" yields aI('+') then
            // bI('-') then cI('\0').
            if (!expression.startsWith("&")) {
                Tokenizer tokenizer = new Tokenizer(expression);
                String token = tokenizer.nextValue();
                measurementPoint = new MeasurementPoint(token, tokenizer.operator);
                MeasurementPoint mp = measurementPoint;
                for (;;) {
                    if (tokenizer.operator == '\0') {
                        break;
                    }
                    token = tokenizer.nextValue();
                    // In a string chain, a token starting with '&' is literal text appended to the
                    // current point and takes over its operator, so "aS+&x+bS" appends "x" to aS's
                    // value before joining bS; any other token must be another string point.
                    if (mp.type == 'S') {
                        if (token.startsWith("&")) {
                            mp.appendix = token.substring(1);
                            mp.operator = tokenizer.operator;
                        } else {
                            if (token.endsWith("S")) {
                                mp.next = new MeasurementPoint(token, tokenizer.operator);
                                mp = mp.next;
                            } else {
                                // Returns with the chain built so far; the KPI stays in the list
                                // and evaluates only the points parsed before this token.
                                log.error(Messages.getString("ApplicationDataCollector.invalidKPI", kpiName, expression));
                                return;
                            }
                        }
                    } else {
                        mp.next = new MeasurementPoint(token, tokenizer.operator);
                        mp = mp.next;
                    }
                }
            } else {
                value = expression.substring(1);
            }
        }

        /**
         * Constant KPIs return their text; string chains and numeric chains are evaluated
         * separately, chosen by the type of the first point.
         */
        private String getResult(HashMap<String, String> messageMap) throws NumberFormatException, CollectorException {
            if (value != null) {
                return value;
            }
            if (measurementPoint.type == 'S') {
                // works w/ strings only.
                return getResultForS(messageMap);
            }

            return getResultForIM(messageMap, measurementPoint, measurementPoint.type);
        }

        /**
         * Evaluates a numeric chain left to right: '-' subtracts the next value, '+' adds it, and
         * '?' picks the first available operand. With "aI?bI", aI absent and bI=7, nothing is
         * summed yet, so 7 is added to 0 and "7" is returned; with aI=3 the loop breaks at '?' and
         * returns "3". A negative total, e.g. "aI-bI" with 3 and 5 giving -2, is logged and thrown
         * as NumberFormatException.
         */
        private String getResultForIM(HashMap<String, String> messageMap, MeasurementPoint mp, char type)
                throws CollectorException, NumberFormatException {
            long result = 0;
            String val = mp.getValue(messageMap.get(mp.name));
            if (val != null) {
                result = Long.parseLong(val);
            } else if (mp.operator != '?') {
                String message = Messages.getString("ApplicationDataCollector.invalidResult", kpiName, mp.name);
                throw new CollectorException(CollectorException.Error.missingKPI, message, null);
            }
            char operator = mp.operator;
            while (operator != '\0') {
                if (operator == '?' && val != null) {
                    break;
                }
                mp = mp.next;
                val = mp.getValue(messageMap.get(mp.name));
                if (val != null) {
                    try {
                        if (operator != '-') {
                            result = result + Long.parseLong(val);
                        } else {
                            result = result - Long.parseLong(val);
                        }
                    } catch (NumberFormatException number) {
                        logError(messageMap, "ApplicationDataCollector.invalidValue");
                        throw new NumberFormatException(val);
                    }
                    operator = mp.operator;
                } else {
                    // A missing operand followed by '?' restarts evaluation from the alternative
                    // after it, discarding whatever was summed so far.
                    if (mp.operator == '?') {
                        mp = mp.next;
                        result = 0;
                        return getResultForIM(messageMap, mp, type);
                    }

                    String message = Messages.getString("ApplicationDataCollector.invalidResult", kpiName, mp.name);
                    throw new CollectorException(CollectorException.Error.missingKPI, message, null);
                }
            }
            val = Long.toString(result);
            if (result < 0) {
                logError(messageMap, "ApplicationDataCollector.negative");
                throw new NumberFormatException(val);
            }
            return val;
        }

        /**
         * Leading '?' points return the first non-empty value; after that, '+' points are
         * concatenated until one is missing, which is traced and ends the join without failing.
         * With "aS+bS", "X" and "Y" give "XY", and with bS absent the result is "X". Only a null
         * final result throws missingKPI.
         */
        private String getResultForS(HashMap<String, String> messageMap) throws NumberFormatException, CollectorException {
            String val;
            String result = measurementPoint.getValue(messageMap.get(measurementPoint.name));
            MeasurementPoint mp = measurementPoint;
            char operator = mp.operator;
            while (operator == '?') {
                if (result != null && result.length() > 0) {
                    return result;
                }
                mp = mp.next;
                operator = mp.operator;
                result = mp.getValue(messageMap.get(mp.name));
            }
            while (operator == '+') {
                mp = mp.next;
                operator = mp.operator;
                val = mp.getValue(messageMap.get(mp.name));
                if (val == null) {
                    log.trace(Messages.getString("ApplicationDataCollector.invalidResult", kpiName, mp.name));
                    break;
                }
                result = result + val;
            }
            if (result == null) {
                String message = Messages.getString("ApplicationDataCollector.invalidResult", kpiName, mp.name);
                throw new CollectorException(CollectorException.Error.missingKPI, message, null);
            }
            return result;
        }

        /**
         * Logs the KPI's error, then every operand name with its value, putting the missing-marker
         * text in place of absent values, so the log shows which input caused the failure.
         */
        private void logError(HashMap<String, String> messageMap, String errorMessage) {
            errorMessage = Messages.getString(errorMessage, kpiName);
            log.error(errorMessage);
            String val = measurementPoint.getValue(messageMap.get(measurementPoint.name));
            log.error(Messages.getString("ApplicationDataCollector.value", measurementPoint.name, val));
            MeasurementPoint mp = measurementPoint;
            char operator = mp.operator;
            while (operator != '\0') {
                mp = mp.next;
                operator = mp.operator;
                val = mp.getValue(messageMap.get(mp.name));
                if (val == null) {
                    val = Messages.getString("ApplicationDataCollector.missing");
                }
                log.error(Messages.getString("ApplicationDataCollector.value", mp.name, val));
            }
        }
    }

    /**
     * One named input in a KPI chain, with the operator that links it to the next point. The last
     * character of the name sets its type: 'S' is a string with default "", and 'I', 'M' or 'T' is
     * numeric with default "0". Any other ending throws NumberFormatException from the
     * constructor, which aborts building the whole collector. A '$' prefix makes the point
     * optional.
     */
    private class MeasurementPoint {
        private char type;
        private String name;
        private MeasurementPoint next;
        private char operator;
        private boolean optional = false;
        private String defaultValue;
        private String appendix;

        private MeasurementPoint(String name, char operator) throws NumberFormatException {
            if (name.startsWith("$")) {
                this.name = name.substring(1);
                this.optional = true;
            } else {
                this.name = name;
            }

            // Names are expected to be 16 characters, except the TIMESTAMPS key added by
            // getMessageMap; other lengths are only logged, not rejected.
            if (this.name.length() != 16 && !"TIMESTAMPS".equals(this.name)) {
                String errorMessage = Messages.getString("ApplicationDataCollector.operand", this.name);
                log.info(errorMessage);
            }

            this.type = this.name.charAt(this.name.length() - 1);
            switch (this.type) {
            case 'S':
                this.defaultValue = "";
                break;
            case 'I':
            case 'M':
            case 'T':
                this.defaultValue = "0";
                break;
            default:
                String errorMessage = Messages.getString("ApplicationDataCollector.type", this.name);
                log.error(errorMessage);
                throw new NumberFormatException(errorMessage);
            }
            this.operator = operator;
        }

        /**
         * Defaults apply only to optional points; an absent required point returns null so callers
         * can report it. Appended literal text goes after the value or default.
         */
        private String getValue(String value) {
            if ((value == null || value.isEmpty()) && optional) {
                value = defaultValue;
            }
            if (appendix != null) {
                value = value + appendix;
            }
            return value;
        }
    }

    /**
     * Creates the singleton on the first call only; later calls ignore the configuration passed
     * in.
     */
    public static synchronized ApplicationMonitoringDataCollector getInstance(AppMonDCConfiguration configuration)
            throws CollectorException {
        if (instance == null) {
            instance = new ApplicationMonitoringDataCollector(configuration);
        }
        return instance;
    }

    /**
     * Returns null until the configuring overload has run.
     */
    public static synchronized ApplicationMonitoringDataCollector getInstance() {
        return instance;
    }

    /**
     * All mappings are loaded first, so a bad bundle or KPI fails before any file or callback is
     * started; if the callback fails to start, the CSV writer is stopped again before the
     * exception is thrown.
     */
    private ApplicationMonitoringDataCollector(AppMonDCConfiguration appConfiguration) throws CollectorException {
        this.configuration = appConfiguration;
        this.log = configuration.getLogger();

        Dump.log("Application Monitoring Data Collector, Version: " + EntireXVersion.getVersionString());
        for (String s : MAPPINGS) {
            // Forces properties-file bundles; a missing bundle, or a bundle without EVENT_MAP,
            // raises MissingResourceException.
            ResourceBundle r = ResourceBundle.getBundle("com.zallador.entirex.appmondc." + s,
                    ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            String eventMapName = r.getString("EVENT_MAP");
            log.debug(Messages.getString("ApplicationDataCollector.mappingUsed", eventMapName, r.getBaseBundleName()));

            ArrayList<KPI> kpis = new ArrayList<KPI>();

            Enumeration<String> e = r.getKeys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                String expr = r.getString(key);
                // EVENT_MAP only names the map and empty expressions are skipped; every other key
                // becomes a KPI.
                if (expr != null && !expr.isEmpty() && !"EVENT_MAP".equals(key)) {
                    kpis.add(new KPI(key, expr));
                }
            }
            eventMaps.put(eventMapName, kpis);
        }
        processCallbackWriteToFile();
        collector = new DataCollectorCSV();
        collector.start(configuration, false);
        if (callback != null) {
            try {
                callback.start(configuration.getAppmondcDirectory());
            } catch (RuntimeException | IOException e) {
                collector.stop();
                throw new CollectorException(CollectorException.Error.userExit, "Starting callback class \"" + callbackClass.getName()
                        + "\" returns error: " + e.toString(), e);
            }
        }
    }

    /*
     * Loads the configured callback class and determines whether events are written to file.
     */
    private void processCallbackWriteToFile() throws CollectorException {
        // write to file by default
        createFile = true;

        // With no callback name configured, callback and callbackClass are left as they are;
        // during reconfiguration, stopCallback has already cleared callback.
        String callbackName = configuration.getCallbackClass();
        if (callbackName != null && !callbackName.isEmpty()) {
            // load callback class
            try {
                String classPath = configuration.getCallbackClassPath();
                log.info("Trying to load callback class \"" + callbackName + (classPath.isEmpty() ? "\"" : "\" using classpath \"" + classPath + "\""));
                callbackClass = Util.loadClass(callbackName, classPath, DataCollectorCallback.class);
                log.info("Callback class \"" + callbackName + "\" loaded successfully");
            } catch (Exception e) {
                throw new CollectorException(CollectorException.Error.userExit, "Cannot load callback class \"" + callbackName + "\": "
                        + e.toString(), e);
            }

            if (callbackClass != null) {
                try {
                    // create callback class
                    isInternalCallback = configuration.getInternalCallback();
                    // Class.newInstance needs an accessible no-argument constructor; anything
                    // thrown here, errors included, becomes a userExit CollectorException.
                    callback = callbackClass.newInstance();
                    // with a callback, writing to file is optional
                    createFile = configuration.getCreateFile();
                } catch (Throwable e) {
                    throw new CollectorException(CollectorException.Error.userExit, "Cannot instantiate callback class \""
                            + callbackClass.getName() + "\": " + e.toString(), e);
                }
            }
        }
    }

    /**
     * Never throws: each failure is logged and sets bError, and the full event string is logged
     * only when showProcessingErrors is configured. A failing KPI does not stop the event; the
     * remaining KPIs are still computed and the partial map is still written.
     */
    public void processEvent(String eventString) {

        boolean bError = false;

        try {
            // Reconfiguration under the write lock waits for in-flight writes, then stops the old
            // callback, reloads the class, restarts the CSV writer and starts the new callback; a
            // start failure drops the callback instead of failing the event.
            if (eventString.startsWith("APPMONCHANGCONFS")) {
                lock.writeLock().lock();
                try {
                    stopCallback();
                    // reload callback class if configured
                    processCallbackWriteToFile();
                    collector.restart(configuration);
                    if (callback != null) {
                        try {
                            callback.start(configuration.getAppmondcDirectory());
                        } catch (RuntimeException | IOException e) {
                            callback = null;
                            log.error("Starting callback class \"" + callbackClass.getName() + "\" returns error: " + e.toString());
                        }
                    }
                } finally {
                    lock.writeLock().unlock();
                }
                return;
            }

            if (eventString.startsWith("APPMONCLOSEFILES")) {
                lock.writeLock().lock();
                try {

                    collector.closeFileWriter();
                } finally {
                    lock.writeLock().unlock();
                }
                return;
            }

            int ec = eventCount.incrementAndGet();
            if (Dump.getTrace() >= 3) {
                log.debug(Messages.getString("ApplicationDataCollector.processing", Integer.toString(ec)));
            }

            HashMap<String, String> messageMap = getMessageMap(eventString);
            // messageMap contains all key/value pairs from the MSM,
            // e.g. key = APPMONEVMAPNAMES, value = AppMonRPC
            HashMap<String, String> events = new HashMap<String, String>();
            // Removing the map name keeps it out of the inputs that KPI expressions can reference.
            String eventMapName = messageMap.remove("APPMONEVMAPNAMES");
            if (eventMapName != null && !eventMapName.isEmpty()) {
                // Get the KPIs with the KPI name and the corresponding expression.
                // eventMaps key: EventMapName, value: KPIs "key, expr" pairs.
                ArrayList<KPI> kpis = eventMaps.get(eventMapName);
                if (kpis != null) {
                    for (KPI kpi : kpis) {
                        try {
                            // Get the value based on the expression and the messageMap
                            String result = kpi.getResult(messageMap);
                            events.put(kpi.kpiName, result);
                            if (Dump.getTrace() >= 3) {
                                log.debug(Messages.getString("ApplicationDataCollector.kpi", kpi.kpiName, result));
                            }
                        } catch (NumberFormatException ex) {
                            bError = true;
                        } catch (CollectorException col) {
                            // Only optional KPIs with missing input stay quiet; any other failure
                            // counts as an error.
                            if (kpi.optional && col.error().equals(CollectorException.Error.missingKPI)) {
                                log.trace(col.getMessage());
                            } else {
                                bError = true;
                                log.error(col.getMessage());
                            }
                        }
                    }

                    if (Dump.getTrace() >= 2) {
                        log.trace("processEvent: MAP " + events);
                    }
                    // KPI evaluation runs outside the lock and only output holds the read lock, so
                    // many events can be written in parallel while reconfiguration is held off.
                    lock.readLock().lock();
                    try {
                        if (createFile) {
                            collector.processEvent(events, eventMapName);
                        }
                        if (callback != null) {
                            try {
                                if (isInternalCallback) {
                                    // internal callback: called without synchronization
                                    callback.processEvent(events);
                                } else {
                                    // external callback: calls are serialized
                                    synchronized (callback) {
                                        callback.processEvent(events);
                                    }
                                }
                            } catch (Throwable e) {
                                log.error("Processing event by callback class returns error " + e.toString());
                            }
                        }
                    } finally {
                        lock.readLock().unlock();
                    }
                    if (Dump.getTrace() >= 3) {
                        log.debug(Messages.getString("EventMapValidator.processed", Integer.toString(ec)));
                    }
                } else {
                    bError = true;
                    log.error(Messages.getString("ApplicationDataCollector.invalidMapName", eventMapName));
                }
            } else {
                bError = true;
                log.error(Messages.getString("ApplicationDataCollector.invalidMapName", "none"));
            }
        } catch (Exception ex) {
            bError = true;
            log.error(ex);
        }

        if (bError) {
            if (configuration.showProcessingErrors()) {
                log.error("processEvent failed for MSM: " + eventString);
            }
        }
    }

    // Convert the MSM into a HashMap, containing each key and the
    // corresponding value which is specified in the MSM
    private HashMap<String, String> getMessageMap(String message) throws NumberFormatException {
        HashMap<String, String> messageMap = new HashMap<String, String>();
        String[] elements = message.split(",");
        int lastIndex = elements.length - 1;
        for (int i = 0; i <= lastIndex; i++) {
            // Splits on the first '=' only, so values may contain '=' but not ','; for example
            // "APPMONEVMAPNAMES=AppMonRPC,aI=5 " gives two entries, with aI mapped to "5" after
            // trimming.
            String[] pair = elements[i].split("=", 2);
            // An element without '=', including an empty event string, makes the whole event fail.
            if (pair.length != 2) {
                String errorMessage = Messages.getString("ApplicationDataCollector.invalidMap", elements[i]);
                log.error(errorMessage);
                throw new NumberFormatException(errorMessage);
            }
            if (i == lastIndex) {
                // Only the last value is trimmed, which removes trailing blanks or line ends from
                // the message.
                pair[1] = pair[1].trim();
            }
            messageMap.put(pair[0], pair[1]);
        }
        // Replaces any TIMESTAMPS sent in the event with the current time in milliseconds.
        messageMap.put("TIMESTAMPS", Long.toString(System.currentTimeMillis()));
        return messageMap;
    }

    @Override
    public void close() throws Exception {
        stop();
    }

    /**
     * Synchronized against a concurrent stop or close; the CSV writer is stopped before the
     * callback.
     */
    public synchronized void stop() {
        if (collector != null) {
            collector.stop();
        }
        stopCallback();
    }

    private void stopCallback() {
        if (callback != null) {
            try {
                callback.stop();
            } catch (RuntimeException e) {
                log.error("Stopping callback class returns error " + e.toString());
            }
            // Cleared even when stop fails, so later calls do not try to stop it again.
            callback = null;
        }
    }

    /**
     * Splits an expression at '+', '-' and '?', storing in operator the operator that follows each
     * token; for "aI+bI?cI", successive calls return "aI" ('+'), "bI" ('?') and "cI" ('\0'),
     * consuming the stream.
     */
    private static class Tokenizer {
        private String stream;
        private char operator = '\0';

        private Tokenizer(String input) {
            this.stream = input;
        }

        private String nextValue() {
            int length = stream.length();
            for (int i = 0; i < length; i++) {
                char c = stream.charAt(i);
                if (c == '-' || c == '+' || c == '?') {
                    operator = c;
                    String token = stream.substring(0, i);
                    if (length > i) {
                        stream = stream.substring(i + 1);
                        return token;
                    }
                }
            }
            // no further operator: the rest of the stream is the last token
            operator = '\0';
            return stream;
        }
    }

    public void updateProperty(String key, String value) {
        configuration.updateProperty(key, value);
    }

    /**
     * Feeds a batch of events through the singleton. It first sets two JVM-wide system properties
     * and builds the configuration from them; these only take effect if this call creates the
     * instance. Events without a map name are routed to AppMonRPC.
     */
    public static void pushToDataCollector(List<String> msmData) throws CollectorException {
        if (msmData.isEmpty()) {
            return;
        }
        Properties p = System.getProperties();
        p.put("entirex.appmondc.timestampindatafilename", "no");
        p.put("entirex.appmondc.showprocessingerrors", "no");
        ApplicationMonitoringDataCollector dc = getInstance(new AppMonDCConfiguration(p));
        for (String msm : msmData) {
            if (!msm.contains("APPMONEVMAPNAMES")) {
                msm += ",APPMONEVMAPNAMES=AppMonRPC";
            }
            dc.processEvent(msm);
        }
    }
}
