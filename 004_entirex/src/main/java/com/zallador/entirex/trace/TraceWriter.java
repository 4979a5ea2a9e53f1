package com.zallador.entirex.trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes the trace of one component (or of one thread of it) to a file or to a standard stream.
 */
final class TraceWriter {

    private final File file;
    private final int maximumFileSize;
    private final boolean singleFile;
    private final String header;
    private final boolean showEnvironment;
    private PrintWriter out;
    private boolean fallback;
    private long written;
    private int fileNumber;

    /**
     * Writes to the file, or to the stream if file is null.
     */
    TraceWriter(File file, PrintStream stream, int maximumFileSize, boolean singleFile, String header,
            boolean showEnvironment) {
        this.file = file;
        this.maximumFileSize = maximumFileSize;
        this.singleFile = singleFile;
        this.header = header;
        this.showEnvironment = showEnvironment;
        if (file == null) {
            out = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8), true);
        } else {
            open(file, true);
        }
        start();
    }

    private void open(File f, boolean append) {
        try {
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f, append), StandardCharsets.UTF_8), true);
            fallback = false;
        } catch (IOException e) {
            System.err.println("Cannot open trace file " + f + ": " + e);
            out = new PrintWriter(new OutputStreamWriter(System.out, StandardCharsets.UTF_8), true);
            fallback = true;
        }
        written = f.length();
    }

    private void start() {
        println("Trace started: " + new Date() + ", " + header);
        if (showEnvironment) {
            for (Map.Entry<Object, Object> e : new TreeMap<>(System.getProperties()).entrySet()) {
                println("  " + e.getKey() + "=" + e.getValue());
            }
        }
    }

    synchronized void println(String line) {
        if (file != null && maximumFileSize > 0 && written + line.length() + 1 > maximumFileSize && written > 0) {
            out.flush();
            if (!fallback) {
                out.close();
            }
            if (singleFile) {
                open(file, false);
            } else {
                open(new File(file.getPath() + "." + (++fileNumber)), false);
            }
            written = 0;
            println("Trace continued: " + new Date() + ", " + header);
        }
        out.println(line);
        written += line.length() + 1;
    }

    synchronized void close() {
        out.flush();
        if (file != null && !fallback) {
            out.close();
        }
    }
}
