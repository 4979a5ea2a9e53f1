/*
 * Base logger that filters messages by level before passing them to abstract output methods that
 * subclasses implement. A message passes when the configured level's ordinal is at least the
 * ordinal of the message's level. In the LoggingLevel order, a configured INFO (4) lets fatal,
 * error, warning and info through but not debug (5) or trace (6). setLevel moves the threshold for
 * later calls, and the ...Enabled checks let callers skip building costly messages.
 */
package com.zallador.entirex.logger;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class Logger {

    // Ordinals for method calls (int)level >= (int)currentLevel

    /**
     * The current Level
     */
    private int                  currentLevelOrdinal;

    // provide shortcut for variable LoggingLevel

    private static final int     ORDINAL_INFO    = LoggingLevel.INFO.ordinal();
    /**
     * Ordinals are cached once, so each check is a plain int comparison.
     */
    private static final int     ORDINAL_TRACE   = LoggingLevel.TRACE.ordinal();
    private static final int     ORDINAL_DEBUG   = LoggingLevel.DEBUG.ordinal();
    private static final int     ORDINAL_WARNING = LoggingLevel.WARNING.ordinal();
    private static final int     ORDINAL_FATAL   = LoggingLevel.FATAL.ordinal();
    private static final int     ORDINAL_ERROR   = LoggingLevel.ERROR.ordinal();

    public Logger(LoggingLevel level) {
        currentLevelOrdinal = level.ordinal();
    }

    /**
     * The stack-trace variants apply the same threshold as logError and logFatal before delegating
     * to printStackTrace.
     */
    public void printStackTraceError(Throwable t) {
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            printStackTrace(t);
        }
    }

    public void printStackTraceFatal(Throwable t) {
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            printStackTrace(t);
        }
    }

    public abstract void printStackTrace(Throwable t);

    public abstract void log(String s);

    public final void logInfo(String s) {
        if (currentLevelOrdinal >= ORDINAL_INFO)
            log(s);
    }

    public final void logTrace(String s) {
        if (currentLevelOrdinal >= ORDINAL_TRACE)
            log(s);
    }

    public final void logDebug(String s) {
        if (currentLevelOrdinal >= ORDINAL_DEBUG)
            log(s);
    }

    public void logWarning(String s) {
        if (currentLevelOrdinal >= ORDINAL_WARNING) {
            log(s);
        }
    }

    public void logFatal(String s) {
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            log(s);
        }
    }

    public void logError(String s) {
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            log(s);
        }
    }

    public void logError(String s, Throwable t) {
        if (currentLevelOrdinal >= ORDINAL_ERROR) {
            log(s, t);
        }
    }

    public void logFatal(String s, Throwable t) {
        if (currentLevelOrdinal >= ORDINAL_FATAL) {
            log(s, t);
        }
    }

    /**
     * Package-private, so only subclasses in this package supply the message-with-throwable
     * output; it is reached through logError and logFatal.
     */
    abstract void log(String s, Throwable t);

    public abstract void log(String[] s);

    public abstract void dumpBytes(String header, byte[] b, Charset charset);

    /**
     * Clients using print() commands should only use this method with <br>
     * if (logger.enabled(LoggingLevel.TRACE)) logger.getPrintWriter().printl("LoggerTest 123"); <br>
     * This requires the client to know the level to use. <br>
     */
    public abstract PrintWriter getPrintWriter();

    /**
     * Check if logging is enabled for a specific LoggingLevel
     */
    final boolean enabled(LoggingLevel level) {
        // Example: with ERROR (2) configured, enabled(WARNING) compares 2 >= 3 and returns false.
        return currentLevelOrdinal >= level.ordinal();
    }

    public final boolean infoEnabled() {
        return currentLevelOrdinal >= ORDINAL_INFO;
    }

    public final boolean traceEnabled() {
        return currentLevelOrdinal >= ORDINAL_TRACE;
    }

    public final boolean debugEnabled() {
        return currentLevelOrdinal >= ORDINAL_DEBUG;
    }

    /*
     * Set the current level
     */
    public final void setLevel(LoggingLevel l) {
        // Takes effect for every later call; OFF (ordinal 0) fails every level-gated log call
        // because each message level used here has ordinal 1 or higher.
        currentLevelOrdinal = l.ordinal();
    }

    /**
     * Copies the buffer's remaining bytes, from position up to limit, into a new array and passes
     * it to the byte[] overload. The buffer's position does not move, because only an array copy
     * or absolute get is used.
     */
    public void dumpBytes(String header, ByteBuffer bytes, Charset charset) {

        int size = bytes.remaining();
        byte[] b = new byte[size];

        if (bytes.hasArray()) {
            // Backing-array indexes are shifted by arrayOffset, so a slice at arrayOffset 8 and
            // position 2 starts copying at array index 10.
            System.arraycopy(bytes.array(), bytes.arrayOffset() + bytes.position(), b, 0, size);
        } else {
            int pos = bytes.position();
            // Buffers without an accessible array, such as direct or read-only ones, are read one
            // byte at a time by absolute index.
            for (int i = 0; i < size; i++) {
                b[i] = bytes.get(pos + i);
            }
        }
        dumpBytes(header, b, charset);
    }

}
