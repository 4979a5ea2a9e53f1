package com.zallador.entirex.trace;

import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;

public final class TraceObject {

    String fileName;

    String directoryName;

    int streamDirection = 0;

    long traceLevel = 0;

    int maximumFileSize = 0;

    long timeframe = -1;

    long startTrace = 0;

    boolean onDateChange = false;

    int date = 0; // last date trace file created

    int daysLeft = -1;
    // number of days before tracefile must be changed.
    // daysLeft<0 not yet initialized

    boolean dateChanged = false;

    int fileSize = 0; // actual fileSize

    int rowLength = 0; // max row length for dump

    boolean threadoriented = false;
    // true if each thread gets an own filename if no filename specified

    boolean showEnvironment = true;
    // shows all properties if true

    boolean singleFile = true;
    // if true then just one file else number of files is
    // unlimited

    boolean tracingOn = false; // true if traceLevel > 0

    String componentName; // trimmed, lower-case component name

    TraceConstants traceConstants = null;

    int counter = 0; // counter for thread stack

    String startThreadID = null; // ThreadID for runUntilTrace

    Object stopObject = null; // Stop object for runUntilTrace

    // hashtable to hold the trace objects for multiple threads
    ConcurrentHashMap<String, TraceWriter> traceHashtable;

    int currentComponent = 0;

    Socket socket = null; // In- or Output to socket

    /**
     * Creates a TraceObject and loads the trace settings for the given component.
     * 
     * @param compName component name
     */
    public TraceObject(String compName) {
        traceConstants = new TraceConstants();

        // Throws NullPointerException for a null name. The normalised name is the key used to load
        // the settings.
        componentName = compName.trim().toLowerCase();
        currentComponent = getCurrentComponent(compName);

        traceHashtable = new ConcurrentHashMap<String, TraceWriter>();
        // Settings are loaded into static state by name, then read back below through the
        // traceConstants instance.
        TraceConstants.getProperties(componentName);

        fileName = traceConstants.getFileName();
        directoryName = traceConstants.getDirectoryName();
        streamDirection = traceConstants.getStreamDirection();
        traceLevel = traceConstants.getLevel();
        maximumFileSize = traceConstants.getMaximumFileSize();
        timeframe = traceConstants.getTimeframe();
        onDateChange = traceConstants.breakOnDateChange();
        rowLength = traceConstants.getRowLength();
        threadoriented = traceConstants.getThreadOriented();
        showEnvironment = traceConstants.getShowEnvironment();
        singleFile = traceConstants.getSingleFile();

        // The socket comes from static TraceConstants state, so it can be shared across
        // TraceObjects.
        socket = TraceConstants.getSocket();

        // Zero or a negative level leaves tracing off.
        if (traceLevel > 0) {
            tracingOn = true;
        }

    }

    /**
     * Method getCurrentComponent. get current component. components are listed
     * in componentNames[]
     * 
     * @return index of the component in componentNames[], 0 if not found
     */
    public int getCurrentComponent(String compName) {
        // An unknown name maps to index 0, so it gets the same component as the first entry.
        int result = 0;
        compName = compName.trim().toLowerCase();
        // Only the first 8 entries of componentNames are searched. A shorter array would throw.
        for (int i = 0; i < 8; i++) {
            if (compName.equals(TraceConstants.componentNames[i])) {
                result = i;
                break;
            }
        }

        return result;
    }

}
