/*
 * Levels ordered by verbosity; a higher configured ordinal enables more messages.
 */
package com.zallador.entirex.logger;

public enum LoggingLevel {
    OFF, FATAL, ERROR, WARNING, INFO, DEBUG, TRACE;

    public static final LoggingLevel DEFAULT_LOGGING_LEVEL = ERROR;
}
