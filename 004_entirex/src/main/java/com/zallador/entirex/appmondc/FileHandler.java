/*
 * Writes encoded text to CSV files in a configured directory and rolls over to a new file after
 * maxLinesPerFile lines. When files-per-day is enabled, a scheduler thread also rolls over once a
 * day, shortly after midnight. A file is opened lazily on the first write and gets the header only
 * if it did not already exist. With timestamped names, each new file is also recorded in an
 * overview CSV. One ReentrantLock guards the channel across write, close and the daily switch, and
 * the line counter is reset only by a size-based rollover.
 */
package com.zallador.entirex.appmondc;

public final class FileHandler {
	static final java.lang.String LINE_SEPARATOR = java.lang.System.lineSeparator();
    // charset used to encode the written lines
    private final java.nio.charset.Charset charset = java.nio.charset.Charset.defaultCharset();

    /**
     * Index file listing each timestamped data file with its start time.
     */
    private static final java.lang.String OVERVIEW_FILE = "appmon.overview.v1.csv";	// versioned name

    private java.util.concurrent.ScheduledExecutorService scheduler;
    private final java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ENGLISH);
    private final java.lang.String prefix;
    private final java.lang.String directory;
    private final long maxLinesPerFile;
    private final java.lang.String header;
    private final char separator;
    private final boolean hasTimeStamp;
    /**
     * Lines written since the last size-based rollover; the header written into a new file counts
     * too, because it goes through write.
     */
    private final java.util.concurrent.atomic.AtomicLong lines = new java.util.concurrent.atomic.AtomicLong();
    /**
     * Used only for the first timestamped file name and then zeroed, so later files are named
     * after the current time.
     */
    private long startTimeStamp;

    private java.nio.channels.FileChannel fileChannel;
	private final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock();

    FileHandler(java.lang.String filePrefix, com.zallador.entirex.appmondc.AppMonDCConfiguration config, java.lang.String headerLine) {
        prefix = filePrefix;
        directory = config.getAppmondcDirectory();
        // Fails at construction with IllegalArgumentException rather than at the first write when
        // the path is not an existing directory.
        if (!new java.io.File(directory).isDirectory()) {
            throw new java.lang.IllegalArgumentException("\"" + directory + "\" is not a directory (entirex.appmondc.directory)");
        }
        maxLinesPerFile = config.getMaxLinesPerFile();
        header = headerLine + LINE_SEPARATOR;
        hasTimeStamp = config.hasTimeStampInDatafileName();
        startTimeStamp = config.getStartTimeStamp();
        separator = config.getSeparator();

		if (config.filesPerDay()) {
            startExecuter();
        }
    }
    /**
     * Callers must hold the lock; both callers, write and the daily task, already do.
     */
    private void changeFileWriter() throws java.io.IOException {
            closeFileWriter();
            createFile();
    }
    void closeFileWriter() {
        lock.lock();
        try {
        // The lock keeps a close from interleaving with a write. The channel is nulled even if
        // close fails, so the next write opens a fresh one.
        if (fileChannel != null) {
            try {
                fileChannel.close();
            }
            catch (java.io.IOException e) {
                com.zallador.entirex.aci.Dump.loga("DataCollector: closeFileWriter failed with "+e.toString());
            }
            fileChannel = null;
        }
        } finally {
            lock.unlock();
        }
    }

	private void createFile() throws java.io.IOException {
        long timestamp = 0L;
		java.io.File file;
		if (hasTimeStamp) {
			// Produces a name of the form prefix + yyyyMMdd.HHmmss + ".csv", from the configured
			// start time once and the clock afterwards.
			timestamp = (startTimeStamp == 0) ? java.lang.System.currentTimeMillis() : startTimeStamp;
			startTimeStamp = 0;
			file = new java.io.File(directory, prefix + getDateTime(timestamp) + ".csv");
		} else {
			// Without a timestamp every rollover reopens the same file; since it exists, rows are
			// appended and the header is not written again.
			file = new java.io.File(directory, prefix + ".csv");
		}
        // Checked before opening, because CREATE would make the file exist and the header would be
        // skipped.
        boolean append = file.exists();
        fileChannel = java.nio.channels.FileChannel.open(java.nio.file.FileSystems.getDefault().getPath(file.getAbsolutePath())
            , java.nio.file.StandardOpenOption.APPEND, java.nio.file.StandardOpenOption.WRITE, java.nio.file.StandardOpenOption.CREATE);
        // Re-enters write under the reentrant lock, which opens the new file's count at 1.
        if (!append && header != null) {
			write(header);
        }
        if (hasTimeStamp) {
        	addToOverview(file.getName(), timestamp);
        }
	}
    private void addToOverview(java.lang.String name, long timestamp) throws java.io.IOException {
        java.io.File f = new java.io.File(directory, OVERVIEW_FILE);
        boolean exists = f.exists();
        // FileWriter opens in append mode, and the "Name" and "Time" heading row is written only
        // when the overview file is new.
        try (java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.FileWriter(f, true))) {
        	java.lang.String time = formatter.format(new java.util.Date(timestamp));
        	if (!exists) {
                pw.println("Name" + separator + "Time");
            }
            pw.println(name + separator + time);
      	}
    }
    /**
     * Uses the default time zone; Calendar months start at 0, hence the +1, so January gives "01".
     */
    private java.lang.String getDateTime(long timestamp) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return java.lang.Integer.toString(c.get(java.util.Calendar.YEAR)) +
            ndigits(c.get(java.util.Calendar.MONTH)+1,2) +
            ndigits(c.get(java.util.Calendar.DAY_OF_MONTH),2) + '.' +
            ndigits(c.get(java.util.Calendar.HOUR_OF_DAY), 2) +
            ndigits(c.get(java.util.Calendar.MINUTE),2) +
            ndigits(c.get(java.util.Calendar.SECOND),2);
    }
    /**
     * Prepends numDigits zeros and keeps the last numDigits characters: 7 with 2 gives "007" and
     * then "07", while 123 would become "23".
     */
    private java.lang.String ndigits(int value, int numDigits) {
        java.lang.StringBuilder sb = new java.lang.StringBuilder(2*numDigits);
        for (int i=0; i<numDigits; i++) {
            sb.append('0');
        }
        sb.append(value);
        return sb.substring(sb.length()-numDigits);
    }
    /**
     * stop(false) closes the file but leaves the daily scheduler running.
     */
    void stop(boolean stopExecutor) {
		if (stopExecutor) {
        	stopExecuter();
		}
        closeFileWriter();
    }
    // start task for daily switch to a new file
    private void startExecuter() {
		if (scheduler == null) {
	    	scheduler = java.util.concurrent.Executors.newSingleThreadScheduledExecutor();
			FileHandler fileHandler = this;
			java.lang.Runnable executeTask = new java.lang.Runnable() {
				@Override
				public void run() {
					com.zallador.entirex.aci.Dump.log("DataCollector: FileExecuter running");
					lock.lock();
					try {
						fileHandler.changeFileWriter();
					} catch (java.io.IOException e) {
                		com.zallador.entirex.aci.Dump.loga("DataCollector.FileExecuter: changeFileWriter failed with "+e.toString());
					} finally {
						lock.unlock();
					}
				}
			};
			// The first run is set for 00:01:00 on the next day; for example, at 23:00:00 the
			// delay is 61 minutes, or 3,660,000 ms.
			java.util.Calendar c1 = java.util.Calendar.getInstance();
			java.util.Calendar c2 = (java.util.Calendar) c1.clone();
			c2.add(java.util.Calendar.DAY_OF_MONTH, 1);
			c2.set(java.util.Calendar.HOUR_OF_DAY, 0);
			c2.set(java.util.Calendar.MINUTE, 1);
			c2.set(java.util.Calendar.SECOND, 0);
			java.util.Date d1 = c1.getTime();
			java.util.Date d2 = c2.getTime();
			long delay = d2.getTime() - d1.getTime();
           	com.zallador.entirex.aci.Dump.log("DataCollector.FileExecuter scheduled for " + java.text.DateFormat.getDateTimeInstance().format(c2.getTime()) + " delay="+(delay/1000/60)+" minutes", 2);
			// Then repeats every 86,400,000 ms, which is 24 hours.
			scheduler.scheduleAtFixedRate(executeTask, delay, 24*60*60*1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
    }
    private void stopExecuter() {
		if (scheduler != null) {
			// shutdownNow interrupts any switch in progress and drops pending runs; a later
			// startExecuter can create a new scheduler.
			scheduler.shutdownNow();
			scheduler = null;
       		com.zallador.entirex.aci.Dump.log("DataCollector.FileExecuter stopped");
		}
    }
    /**
     * Opens a file if none is open, writes the whole string in one encoded buffer, and then counts
     * it. For example, with maxLinesPerFile 1000 the 1000th call resets the counter and opens the
     * next file at once.
     */
    public void write(java.lang.String s) throws java.io.IOException {
		lock.lock();
		try {
			if (fileChannel == null) {
				createFile();
			}
            // Encoded with the JVM default charset.
            fileChannel.write(charset.encode(s));
			long l = lines.incrementAndGet();
			if (l >= maxLinesPerFile) {
				lines.set(0);
				changeFileWriter();
			}
		} finally {
			lock.unlock();
		}
    }
}
