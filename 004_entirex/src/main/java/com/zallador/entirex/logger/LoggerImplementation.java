/*
 * Concrete logger that passes each message to a background LogWriter thread. It writes to a dated
 * file when a prefix is given, and otherwise to the writer LogWriter supplies. createLogger builds
 * the instance, and start must run before any logging, since the output methods use the LogWriter
 * and queue that start creates. Each output call queues a LogWriterItem while the writer thread
 * runs, and otherwise writes on the caller's thread. A static single-thread scheduler shared by
 * all started loggers switches them to the next day's file just after midnight; shutdown stops the
 * thread, the scheduler and the writer.
 */
package com.zallador.entirex.logger;

import com.zallador.entirex.base.VS;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class LoggerImplementation extends Logger {


    private static final int DEFAULT_LOGBUFFER_SIZE = 8192;    // characters
    private static final byte EBCDIC_BLANK = 64;
    private static final Charset LOGGER_FILE_CHARSET;

    static {
        final Charset defaultCharset = Charset.defaultCharset();
        // Encodes a space in the platform default charset. If it comes out as the EBCDIC blank
        // (64), log files keep the platform charset; otherwise they are written in UTF-8.
        LOGGER_FILE_CHARSET = " ".getBytes(defaultCharset)[0] == EBCDIC_BLANK
                ? defaultCharset
                : StandardCharsets.UTF_8;
    }

    public final static String LOGGER_FILE_CHARSET_NAME = LOGGER_FILE_CHARSET.name();

    /**
     * Every started logger, registered by startTraceDirectoryExecuter and visited by the daily
     * switch task; this list and the scheduler are static, so all instances share them.
     */
    private static List<LoggerImplementation> loggers = new ArrayList<>();
    static private ScheduledExecutorService traceDirectoryScheduler;

    private LogWriter            logwriter;
    private BlockingQueue<LogWriterItem> queue;
    private Thread               logthread;

    private String componentName;

    private String prefix;
    private String traceDirectory;
    private String logfileName;
    private boolean started;
    private String threadName;
    private VS vStatistics;
    private int queueCapacity;

    private PrintWriter writer;

    public static LoggerImplementation createLogger(String component, int queueCapacity,
            LoggingLevel level, String traceDirectory, String prefix,
            String threadName) {
        return new LoggerImplementation(component, queueCapacity, level, traceDirectory, prefix, threadName);
    }

    static PrintWriter createPrintWriter(String filename) throws IOException {
        // Opens in append mode, so restarting on the same day adds to that day's file instead of
        // overwriting it.
        return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, true), LOGGER_FILE_CHARSET),
                DEFAULT_LOGBUFFER_SIZE));
    }

    /**
     * Private constructor - only access its methods via createLogger.
     */
    private LoggerImplementation(String component, int queueCapacity,
            LoggingLevel level, String traceDirectory, String prefix,
            String threadName) {
        super(level);
        this.prefix = prefix;
        this.traceDirectory = traceDirectory;
        componentName = component;
        this.queueCapacity = queueCapacity;
        this.threadName = threadName;
    }

    public void setStatisticsCallback(VS vStatistics) {
        this.vStatistics = vStatistics;
    }

    public void start() {
        // Repeated calls are ignored until shutdown clears started.
        if (started) return;
        IOException ioError = null;
        /* get a logging output stream */
        createLogfileName(traceDirectory, prefix);
        // A null or empty name means no prefix was configured, so no file is opened.
        if (logfileName != null && logfileName.length() > 0) {
            try {
                writer = createPrintWriter(logfileName);
                logwriter = new LogWriter(componentName, this, queueCapacity, writer, vStatistics);
            } catch (IOException e) {
                ioError = e;
            }
        }
        // Reached when there is no file name or opening the file failed. LogWriter gets a null
        // writer and writer is taken from it, so getPrintWriter still returns the stream in use;
        // any open error is reported through that output.
        if (logwriter == null) {
            logwriter = new LogWriter(componentName, this, queueCapacity, null, vStatistics);
            writer = logwriter.getPrintWriter();
            if (ioError != null) {
                log("Cannot open log file " + logfileName + ": " + ioError.toString());
            }
        }

        // The queue belongs to the LogWriter; the output methods put items on it for the thread to
        // consume.
        queue = logwriter.getQueue();

        logthread = new Thread(logwriter, threadName);
        // Non-daemon, so the JVM does not exit while this thread runs; shutdown is what ends it.
        logthread.setDaemon(false);
        logthread.start();

        // sleep 1 milli second, so Logger thread can be started
        try {
            // A brief pause that gives the new thread a chance to begin before callers log; an
            // interrupt here is ignored and start carries on.
            Thread.sleep(1);
        } catch (InterruptedException e) { /* Do nothing */
        }

        // Registers this logger for the daily file switch, creating the shared scheduler on the
        // first call.
        startTraceDirectoryExecuter(this);
        started = true;
    }

    /**
     * Builds prefix + YYYYMMDD + ".log", made absolute under traceDirectory when one is set; with
     * no prefix the name is null.
     */
    private void createLogfileName(String traceDirectory, String prefix) {
        if (prefix == null || prefix.length() == 0) {
            logfileName = null;
        } else {
            logfileName = prefix + getToday()  + ".log";
            if (traceDirectory != null && traceDirectory.length() > 0) {
                logfileName = new File(traceDirectory, logfileName).getAbsolutePath();
            }
        }
    }

    /**
     * A null argument keeps the current directory, which is how the daily task recomputes the name
     * for the new day. The switch is sent as a CHANGE_WRITER item: queued behind waiting messages
     * while the thread runs, or applied at once on the caller's thread otherwise.
     */
    public void changeLogWriter(String traceDirectory) {
        if (traceDirectory != null) {
            this.traceDirectory = traceDirectory;
        }
        createLogfileName(this.traceDirectory, prefix);
        if (logfileName == null) {
            return; // no prefix: output stays on standard output
        }
        if (logwriter == null) {
            return; // not started yet: start() opens the file in the new directory
        }
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(logfileName.toCharArray()));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(logfileName.toCharArray()));
        }
    }

    private static String getToday() {
        Calendar c = Calendar.getInstance();
        String currentDay = twodigs(c.get(Calendar.DAY_OF_MONTH));
        // Year, then zero-padded month and day; Calendar months count from 0, hence the +1.
        return Integer.toString(c.get(Calendar.YEAR))
                + twodigs(c.get(Calendar.MONTH) + 1) + currentDay;
    }

    private static String twodigs(int i) {
        // Pads single digits, so 7 becomes "07" while 12 is returned unchanged.
        if (i < 10) {
            return "0" + i;
        }
        return Integer.toString(i);
    }

    public LogWriter getLogwriter() {
        return logwriter;
    }

    /**
     * Clients using print() commands should only use this method with <br>
     * if (logger.enabled(LoggingLevel.TRACE))
     * logger.getPrintWriter().printl("LoggerTest 123"); <br>
     * This requires the client to know the level to use. <br>
     */
    @Override
    public PrintWriter getPrintWriter() {
        // The same PrintWriter handed to or taken from LogWriter in start; printing to it skips
        // the queue and the level checks.
        return writer;
    }

    /**
     * Holds the name last computed by start or changeLogWriter; it is null when no prefix is set.
     */
    public String getLogFileName() {
        return logfileName;
    }

    @Override
    public void printStackTrace(Throwable t) {
        // Dispatch shared by every output method here. While the log thread runs, the item is put
        // on the queue, which waits when the queue is full; if put is interrupted, the item is not
        // logged. Otherwise LogWriter writes it on the calling thread. All of these need start
        // first, since logwriter is null before.
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(t));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(t));
        }
    }

    @Override
    public void log(String s) {
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(s));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(s));
        }
    }

    @Override
    public void log(String[] s) {
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(s));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(s));
        }
    }

    @Override
    public void dumpBytes(String header, byte[] data, Charset charset) {
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(header, data, charset));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(header, data, charset));
        }
    }

    public void changeQueueCapacity(int queueCapacity) {
        // Delegates to LogWriter and, like the output methods, needs start to have run.
        logwriter.changeQueueCapacity(queueCapacity);
    }

    @Override
    void log(String s, Throwable t) {
        if (logwriter.isLoggerThreadRunning()) {
            try {
                queue.put(new LogWriterItem(s, t));
            } catch (InterruptedException e) { /* Do nothing */
            }
        } else {
            logwriter.log(new LogWriterItem(s, t));
        }
    }

    public void shutdown() {
        String threadName = logthread.getName();
        logTrace("Shutting down " + threadName);
        // The interrupt asks the log thread to end; join waits at most one second, and shutdown
        // continues either way.
        logthread.interrupt();
        // Wait for 1000 ms at most for the JOIN
        logTrace("Joining thread " + threadName);
        try {
            logthread.join(1000);
            logTrace("Joined " + threadName);
        } catch (InterruptedException e) {
            if (traceEnabled()) {
                this.printStackTrace(e);
            }
        }
        // Stops the shared scheduler and clears the registration of every logger, not only this
        // one, before the writer is closed.
        stopTraceDirectoryExecuter(this);
        logwriter.close();
        // start checks this flag, so it will proceed again after shutdown.
        started = false;
    }

    private static synchronized void startTraceDirectoryExecuter(final LoggerImplementation logger) {
        if (traceDirectoryScheduler == null) {
            // Only the first registration creates the scheduler and task; later calls just add
            // their logger to the list.
            traceDirectoryScheduler = Executors.newSingleThreadScheduledExecutor();
            // Switches all loggers to the log file of the new day
            Runnable command = new Runnable() {
                // The task's debug message goes through the logger that created the scheduler,
                // while the switch applies to every registered logger.
                public void run() {
                    logger.logDebug("TraceDirectoryExecuter running");
                    for (LoggerImplementation l : loggers) {
                        l.changeLogWriter(null);
                    }
                }
            };
            // First run at 0:01:00 of the next day, then once a day
            final Calendar c1 = Calendar.getInstance();
            final Calendar c2 = (Calendar) c1.clone();
            c2.add(Calendar.DATE, 1);
            c2.set(Calendar.HOUR_OF_DAY, 0);
            c2.set(Calendar.MINUTE, 1);
            c2.set(Calendar.SECOND, 0);
            final Date d1 = c1.getTime();
            final Date d2 = c2.getTime();
            // Milliseconds until 00:01:00 of the next day; starting at 22:30:00 gives 5,460,000
            // ms, logged as 91 minutes.
            long delay = d2.getTime() - d1.getTime();

            logger.logDebug("TraceDirectoryExecuter scheduled for " + DateFormat.getDateTimeInstance().format(c2.getTime()) + " delay=" + delay / 1000 / 60 + " minutes");
            // Repeats every 86,400,000 ms, that is every 24 hours after the first run.
            traceDirectoryScheduler.scheduleAtFixedRate(command, delay, 86400000L, TimeUnit.MILLISECONDS);
        }
        loggers.add(logger);
    }

    private static synchronized void stopTraceDirectoryExecuter(final LoggerImplementation logger) {
        if (traceDirectoryScheduler != null) {
            // shutdownNow cancels the pending daily task, and nulling the field lets the next
            // start build a fresh scheduler.
            traceDirectoryScheduler.shutdownNow();
            traceDirectoryScheduler = null;
            logger.logDebug("TraceDirectoryExecuter disabled");
        }
        loggers.clear();
    }

}
