/*
 * Contract for a pluggable collector: start receives the output directory, processEvent receives
 * each event's attributes, and stop ends it.
 */
package com.zallador.entirex.appmondc;

public interface DataCollectorCallback {
    // callback api
    void start(java.lang.String directory) throws java.io.IOException;
    void stop();
    void processEvent(java.util.Map<java.lang.String,java.lang.String> attributes) throws java.lang.Exception;
}
