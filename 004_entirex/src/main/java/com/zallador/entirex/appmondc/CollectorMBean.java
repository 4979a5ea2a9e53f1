/*
 * JMX management view of the collector: configuration readouts, logging level control and
 * shutdown.
 */
package com.zallador.entirex.appmondc;

public interface CollectorMBean {
    int getPort();

    String getDirectory();

    long getMaxLines();

    boolean getFilesPerDay();

    // Logging Level
    String getLoggingLevel();

    String[] getLoggingLevels();

    void setLoggingLevel(String loggingLevel);
    
    // Service
    void shutdown();
}
