package com.zallador.entirex.aci;

import com.zallador.entirex.logger.BytesDumper;
import com.zallador.entirex.logger.LoggerImplementation;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Static log and trace facade of the EntireX Java classes.
 * <p>
 * The trace level decides what is written: 0 writes only what is logged with level 0,
 * {@link #loga(String)} and stack traces; 1 adds {@link #log(String)}; higher levels add the
 * entries and buffer dumps logged with that level or below. The initial level is taken from the
 * Java system property <code>entirex.trace</code>.
 * <p>
 * Output goes to the logger set with {@link #setLogger(LoggerImplementation)}, otherwise to the
 * print writer set with {@link #setTrace(int, PrintWriter)} (standard out by default). Each line
 * starts with date, time and thread, as the logger writes it.
 */
public final class Dump {

    /**
     * True if the trace level is above 0. Read directly by callers to avoid building log texts.
     */
    public static boolean logging;

    private static int traceLevel;
    private static LoggerImplementation logger;
    private static PrintWriter out = new PrintWriter(System.out, true);
    private static final BytesDumper bytesDumper = new BytesDumper();
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    static {
        try {
            setTrace(Integer.parseInt(System.getProperty("entirex.trace", "0").trim()));
        } catch (NumberFormatException | SecurityException e) {
            setTrace(0);
        }
    }

    private Dump() {
    }

    /**
     * Sets the trace level.
     * @param level 0 (errors only) and above
     */
    public static synchronized void setTrace(int level) {
        traceLevel = level;
        logging = level > 0;
    }

    /**
     * Sets the trace level and the print writer for the output. The logger, if any, is no longer
     * used.
     * @param level trace level
     * @param writer output for the trace
     */
    public static synchronized void setTrace(int level, PrintWriter writer) {
        setTrace(level);
        logger = null;
        if (writer != null) {
            out = writer;
        }
    }

    public static int getTrace() {
        return traceLevel;
    }

    public static boolean getLogging() {
        return logging;
    }

    /**
     * Routes all output to the given logger.
     * @param loggerImplementation logger; null to write to the print writer again
     */
    public static synchronized void setLogger(LoggerImplementation loggerImplementation) {
        logger = loggerImplementation;
    }

    /**
     * @return the writer the trace goes to: the logger's one, if a logger is set
     */
    public static synchronized PrintWriter getPrintWriter() {
        if (logger != null && logger.getPrintWriter() != null) {
            return logger.getPrintWriter();
        }
        return out;
    }

    /**
     * Logs the text if tracing (level 1 and above).
     */
    public static void log(String s) {
        if (logging) {
            write(s);
        }
    }

    /**
     * Logs the text if the trace level is at least the given level; level 0 always logs.
     */
    public static void log(String s, int level) {
        if (traceLevel >= level) {
            write(s);
        }
    }

    /**
     * Logs the text always.
     */
    public static void loga(String s) {
        write(s);
    }

    /**
     * Writes the stack trace of the throwable always.
     */
    public static void printStackTrace(Throwable t) {
        LoggerImplementation l = logger;
        if (l != null) {
            l.printStackTrace(t);
        } else {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw, true));
            write(sw.toString().trim());
        }
    }

    public static void flush() {
        PrintWriter w = getPrintWriter();
        if (w != null) {
            w.flush();
        }
    }

    /**
     * Dumps the whole array in hex if the trace level is at least the given level.
     */
    public static void dumpBytes(String header, byte[] data, int level, Charset charset) {
        if (traceLevel >= level && data != null) {
            dump(header, data, charset);
        }
    }

    public static void dumpBytes(String header, byte[] data, int level, String encoding) {
        dumpBytes(header, data, level, toCharset(encoding));
    }

    public static void dumpBytes(String header, ByteBuffer data, int level, Charset charset) {
        if (traceLevel >= level && data != null) {
            ByteBuffer b = data.duplicate();
            byte[] bytes = new byte[b.remaining()];
            b.get(bytes);
            dump(header, bytes, charset);
        }
    }

    /**
     * Dumps the first len bytes of the array if the trace level is at least the given level.
     */
    public static void dumpBytes(String header, byte[] data, int len, int level, Charset charset) {
        if (traceLevel >= level && data != null) {
            dump(header, Arrays.copyOf(data, Math.max(0, Math.min(len, data.length))), charset);
        }
    }

    public static void dumpBytes(String header, byte[] data, int len, int level, String encoding) {
        dumpBytes(header, data, len, level, toCharset(encoding));
    }

    public static void dumpBytes(String header, byte[] data, int len, int level) {
        dumpBytes(header, data, len, level, (Charset) null);
    }

    /**
     * @return the hex dump of the array as text, whatever the trace level
     */
    public static String dumpBytesToString(String header, byte[] data, Charset charset) {
        return bytesDumper.dumpBytes(header, data, charset);
    }

    /**
     * @return the name of the default code page, e.g. Cp1252 or UTF8
     */
    public static String getCodePage() {
        return new InputStreamReader(new ByteArrayInputStream(new byte[0])).getEncoding();
    }

    /**
     * Applets are not supported any more.
     */
    public static boolean isApplet() {
        return false;
    }

    /**
     * @return true for yes, y, true and on (any case)
     */
    public static boolean isYes(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("y") || v.equalsIgnoreCase("true") || v.equalsIgnoreCase("on");
    }

    /**
     * @return true for no, n, false and off (any case)
     */
    public static boolean isNo(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equalsIgnoreCase("no") || v.equalsIgnoreCase("n") || v.equalsIgnoreCase("false") || v.equalsIgnoreCase("off");
    }

    private static Charset toCharset(String encoding) {
        if (encoding == null) {
            return null;
        }
        try {
            return Charset.forName(encoding);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void dump(String header, byte[] data, Charset charset) {
        LoggerImplementation l = logger;
        if (l != null) {
            l.dumpBytes(header, data, charset);
        } else {
            write(bytesDumper.dumpBytes(header, data, charset).trim());
        }
    }

    private static void write(String s) {
        LoggerImplementation l = logger;
        if (l != null) {
            l.log(s);
            return;
        }
        String line;
        synchronized (formatter) {
            line = formatter.format(new Date()) + '/' + Thread.currentThread().getName() + '-'
                    + Thread.currentThread().getId() + ' ' + s;
        }
        synchronized (Dump.class) {
            out.println(line);
        }
    }
}
