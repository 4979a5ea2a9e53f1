package com.zallador.entirex.logger;

import com.zallador.entirex.base.VS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The EntireX log writer, implemented for the asynchronous logging over a thread.
 * Not intended for public use.
 *
 */
public final class LogWriter implements Runnable, Thread.UncaughtExceptionHandler {

    private Logger logger;
    
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",Locale.ENGLISH);
	
    private BlockingQueue<LogWriterItem> queue;
    private PrintWriter traceOut;
    private boolean traceOutIsStdOut = false;
	private String componentName;
    /**
     * date and threadName are overwritten per queue item, so each header shows when and on which
     * thread the message was logged, not the writer thread.
     */
    private Date date;
    private String threadName;
	private boolean loggerThreadRunning = false;
	private BytesDumper bytesDumper;
	private VS vStatistics;
	

	/**
	 * Creates a new instance of the log writer and initializing it. Stores the VS statistics object if
	 * param is supplied. If component name is given it will be the first line of a new created trace.
	 * The statistics are printed with the startup info and on close.
	 *
	 * @param componentName product name of the EntireX component that uses the LogWriter
	 * @param vStatistics statistics object (may be null)
	 * @param logger reference to logger object
	 * @param queueCapacity capacity of logging queue
	 * @param out output stream to write messages to; may be null to use standard out.
	 */
	LogWriter(String componentName, Logger logger, int queueCapacity, PrintWriter out, VS vStatistics) {
        this.date = new Date();
		this.componentName = componentName;
		this.logger = logger;
		this.vStatistics = vStatistics;
        if (out == null) {
	        // No auto-flush; the writer thread flushes whenever the queue runs empty.
	        traceOut = new PrintWriter(System.out, false);
	        traceOutIsStdOut = true;
        	}
        else {
        	traceOut = out;
        }
        // Bounded by queueCapacity; changeQueueCapacity replaces it only while empty.
        queue = new LinkedBlockingQueue<LogWriterItem>(queueCapacity);
        bytesDumper	= new BytesDumper();
        // once a thread changes its name, this is stored and printed, otherwise initially the thread name
        threadName = Thread.currentThread().getName() + '-' + Thread.currentThread().getId();
        printStartupInfo();
    }

    /**
     * For state queries of other threads.
     * @return true if thread running.
     */
    boolean isLoggerThreadRunning() {
    	return loggerThreadRunning;
    }

	/**
	 * Returns the reference to the logging queue.
	 * @return reference to logging queue
	 */
    BlockingQueue<LogWriterItem> getQueue() {
    	return queue;
    }

	/**
	 * Print the trace line header, consisting of date and thread information. 
	 */
	private void printHeader() {
        traceOut.print(formatter.format(date));
        traceOut.print('/');
        traceOut.print(threadName);
        traceOut.print(' ');
	}

	/**
	 * Print a stack trace to the trace output.
	 * @param throwable exception
	 */
	private void printStackTrace(Throwable throwable) {
		// The stack trace is rendered to a buffer first so it is written with one header in front
		// of its first line.
		ByteArrayOutputStream	byteArrayOutputStream	= new ByteArrayOutputStream();
		PrintStream				out						= new PrintStream(byteArrayOutputStream);
		throwable.printStackTrace(out);
		out.flush();
        printHeader();
        traceOut.print(byteArrayOutputStream.toString());
	}

	/**
	 * Print a text line to the trace output stream.
	 * @param s text to print
	 */
	private void log(String s) {
        printHeader();
        traceOut.println(s);
	}

	private void dumpBytes(String header, byte[] data, Charset charset) {
		 printHeader();
	     traceOut.print(bytesDumper.dumpBytes(header, data, charset));		 
	}

	/**
	 * Print the component name and information about the Java runtime and the system.
	 */
	private void printStartupInfo() {
        printHeader();
        traceOut.println(componentName);
        printHeader();
        traceOut.println("Java version="+System.getProperty("java.version"));
        printHeader();
        traceOut.println("Java vendor="+System.getProperty("java.vendor"));
        printHeader();
        traceOut.println("Java class version="+System.getProperty("java.class.version"));
        printHeader();
        traceOut.println("OS name="+System.getProperty("os.name"));
        printHeader();
        traceOut.println("OS version="+System.getProperty("os.version"));
        printHeader();
        traceOut.println("OS architecture="+System.getProperty("os.arch"));
        Runtime r = Runtime.getRuntime();
        printHeader();
        traceOut.println("AvailableProcessors="+r.availableProcessors());
        printHeader();
        traceOut.println("TotalMemory="+r.totalMemory());
        printHeader();
        traceOut.println("MaxMemory="+r.maxMemory());
        printHeader();
        byte[] b = {1};
        // The reader reports the default encoding by its historical name, which can differ from
        // the Charset name, hence the lookup check that follows.
        String codePage = (new InputStreamReader(new ByteArrayInputStream(b))).getEncoding();
        traceOut.println("Default encoding="+codePage);
        printHeader();
        try {
        	traceOut.println("Default encoding available with charset="+Charset.forName(codePage));
        } catch (Exception e) {
        	traceOut.println("Default encoding not available: "+e.toString());
        }
        printHeader();
        traceOut.println("Default charset="+Charset.defaultCharset());
        printHeader();
        traceOut.println("Available charsets="+Charset.availableCharsets());
        Locale defLocale = Locale.getDefault();
        printHeader();
        traceOut.println("Country="+defLocale.getCountry()+" Language="+defLocale.getLanguage());
        printHeader();
        traceOut.println("Language code="+System.getProperty("user.language"));
        printHeader();
        traceOut.println("Country code="+System.getProperty("user.region"));
        printHeader();
        traceOut.println("Timezone="+System.getProperty("user.timezone"));
        printHeader();
        traceOut.println("File encoding="+System.getProperty("file.encoding"));
        if (vStatistics != null) {
            printHeader();
            traceOut.println(vStatistics.getStatistics(false));
        }
        traceOut.flush();
	}

	/**
     * Process a log request from the queue.
     * @param item item from queue
     */
    public void log(LogWriterItem item) {
   		date = new Date(item.getTimestamp());
   		threadName = item.getThreadName();
   		switch (item.getType()) {
   		case STRING:
   			log((String)item.getItem());
   			break;		
   		case STRINGLIST:
   			for (String s : (String[])item.getItem()) {
   				log(s);
   			}
   			break;		
   		case STACKTRACE:
   			printStackTrace(((Throwable)item.getItem()));
   			break;		
   		case BUFFER:
   			dumpBytes(item.getHeader(), (byte[])item.getItem(), item.getCharset());
   			break;
   		case CHANGE_WRITER:
   			// Statistics and the closing line go to the old writer before it is closed.
   			close();
   			traceOut = null;
   			try {
   				traceOut = LoggerImplementation.createPrintWriter((String)item.getItem()); // new writer will be created
   				traceOutIsStdOut = false;
   			} catch (IOException e) {
   				// Falls back to standard out if no writer could be created, and logs the error there.
   				traceOut = new PrintWriter(System.out, false);
   				traceOutIsStdOut = true;
   				log(e.toString());
   			}
   			// Repeats the startup info at the top of the new output.
   			printStartupInfo();
   			break;
   		case THROWABLE:
   			log((String)item.getItem());
   			printStackTrace(item.getThrowable());
   			break;
		default:
			break;
   		}
    }

    /**
     * The run method of this thread.
     */
    @Override
    public void run() {
    	Thread myThread	= Thread.currentThread();
    	myThread.setPriority(Thread.NORM_PRIORITY);
    	// An exception escaping the loop ends in uncaughtException, which logs it and marks the
    	// thread as stopped.
    	myThread.setUncaughtExceptionHandler(this);
    	loggerThreadRunning = true;
    	if (logger.infoEnabled()) {
    		log("LogWriter starting, priority "+myThread.getPriority());
    	}
		for (;;)
		{
			try
			{
				// Checked before each take so an interrupt raised while an item was being written
				// still ends the loop.
				if (Thread.interrupted()) { // Clears current thread interrupt status
					if (logger.traceEnabled()) {
						try {
							// Pending items are written first; the termination note put afterwards
							// is written by the drain after the loop.
							drainQueue();
							queue.put(new LogWriterItem("LogWriter terminated: isInterrupted"));
						} catch (InterruptedException e1) {
							// ignore
						}
					}
					break;
				}
					// take blocks until an item arrives or the thread is interrupted.
					log(queue.take()); // process logging event
					// Immediate stream flush when queue empty
					if (queue.isEmpty()) {
						// Flushing only on an empty queue batches output under load yet keeps it
						// current when idle.
						traceOut.flush();
					}
			} catch (InterruptedException e) { // some other entity has requested the thread to terminate
				if (logger.traceEnabled()) {
					try {
						// Written by the drain after the loop.
						queue.put(new LogWriterItem("LogWriter terminated: InterruptedException"));
					} catch (InterruptedException e1) {
						// ignore
					}
				}
				break;
			} catch (OutOfMemoryError e) {
				// The item being processed when memory ran out is lost; the loop keeps taking
				// items.
				log("LogWriter: OutOfMemoryError");
				continue; // possibly only momentarily, so continue
			}
		} // end for
		// Remaining items are written next; the final line gets the current time because date
		// still holds the last item's timestamp.
		loggerThreadRunning = false;
		drainQueue();
        date = new Date();
		log("LogWriter stopped");
		traceOut.flush();
    }

    /**
     * Implementation from the {@link java.lang.Thread.UncaughtExceptionHandler}
     * interface method. When log thread throws an exception, the logger will stop. 
     * @param t thread
     * @param e exception
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Queued items are not drained here; only the stop message and the trace are written.
		loggerThreadRunning = false;
        date = new Date();
        log("LogWriter stopped abnormally");
        printStackTrace(e);
        traceOut.flush();
	}

	public void drainQueue() {
		for (;;) {
			// poll never blocks, so the loop ends as soon as the queue is empty, including items
			// added while draining.
			LogWriterItem item = queue.poll();
			if (item == null) {
				break;
			}
			log(item);
		}
	}

	public int getActiveLoggingQueueEntries() {
		return queue.size();
	}

	public void changeQueueCapacity(int queueCapacity) {
		// Replacing a non-empty queue would drop its items, so the change is refused; the new
		// queue starts empty.
		if (queue.size() > 0) {
			throw new IllegalArgumentException("LogWriter.changeQueueCapacity: queue not empty ("+queue.size()+')');
		}
		queue = new LinkedBlockingQueue<LogWriterItem>(queueCapacity);
	}


	public void close() {
        // The final statistics are written before the closing line; traceOut still refers to the
        // closed writer afterwards.
        if (vStatistics != null) {
        	log(vStatistics.getStatistics(true));
        }
		log("Closing LogWriter");
        traceOut.flush();
        if (!traceOutIsStdOut) {
        	traceOut.close();
        }
	}

	public PrintWriter getPrintWriter() {
		// Returns the current writer, which a CHANGE_WRITER item replaces.
		return traceOut;
	}

}
