package com.zallador.entirex.base;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.LongAdder;
import java.util.zip.CRC32;

/**
 * A class to collect statistics.
 * <p>
 * These statistics contains two values and a checksum. The first value is a time elapsed, the second value how many bytes
 * were transmitted and the checksum is used to check the integrity.
 * </p>
 */
public class VS {

    private static final String EYE_CATCHER = "MST";
    /**
     * The checksum format "MST " is followed directly by the value, while a search in a line uses
     * the blank-surrounded or equal-sign form.
     */
    private static final String EYE_CATCHER_WITH_BLANK = "MST ";
    /** Eye catcher surrounded by blanks, used to find statistics in a line. */
    public static final String EYE_CATCHER_WITH_BLANKS = " MST ";
    /** Eye catcher followed by an equal sign, used to find statistics in a line. */
    public static final String EYE_CATCHER_WITH_EQUAL = "MST=";

    private final LongAdder dataVolume = new LongAdder();
    private final long startTime = System.currentTimeMillis();
    private final CRC32 crc = new CRC32();
    private final ByteBuffer buffer = ByteBuffer.allocate(16);

    private long lastTime;
    private long lastVolume;
    private List<String> values = new ArrayList<String>();

    /**
     * Formats the statistics into a {@code String}.
     * 
     * @param withBlankEyeCather {@code true} to follow the eye catcher with a blank, {@code false} for an equal sign.
     * @return Statistic string in the format 'MST[ ]|=' {@code elapsedMilliSeconds} . {@code payloadBytes} . {@code checksum}
     */
    public String getStatistics(boolean withBlankEyeCather) {
        // Elapsed time counts from construction of this instance, not from the first add.
        long time = System.currentTimeMillis() - startTime;
        long volume = dataVolume.sum();
        // The shared buffer and checksum are reset on each call, so concurrent calls to this
        // method on one instance can interleave and corrupt each other's result.
        buffer.clear();
        buffer.putLong(time);
        buffer.putLong(volume);
        // Flip limits the checksum to the 16 bytes just written; without it the update would read
        // from position 16 and cover nothing.
        buffer.flip();
        crc.reset();
        crc.update(buffer);
        return (withBlankEyeCather ? EYE_CATCHER_WITH_BLANK : EYE_CATCHER_WITH_EQUAL)
                + Long.toString(time) + '.' + Long.toString(volume) + '.' + crc.getValue();
    }

    /**
     * Add a value to the current payload value.
     * 
     * @param l Value to add to the payload to be transferred.
     */
    public void add(long l) {
        // LongAdder lets many threads add payload bytes without locking; the sum is read only when
        // statistics are formatted.
        dataVolume.add(l);
    }

    /**
     * Reports statistics in a "nice" format.
     * 
     * @return Statistics string in a nice format.
     */
    public String getNiceStatistics() {
        long time = System.currentTimeMillis() - startTime;
        long volume = dataVolume.sum();
        // Whole hours, truncated, so any run under 3,600,000 ms reports 0 h and a throughput of 0.
        long hours = time / 1000 / 3600;
        // Whole megabytes, truncated: 3,000,000 bytes gives 2 MB.
        long mb = volume == 0 ? 0 : volume / 1024 / 1024;
        return new StringBuilder("Runtime: ")
                .append(time)
                .append(" ms  ")
                .append(hours)
                .append(" h")
                .append(" Payload: ")
                .append(volume)
                .append(" byte  ")
                .append(mb)
                .append(" MB")
                .append(" Payload/Time: ")
                .append(hours == 0 ? 0 : mb / hours)
                .append(" MB/h").toString();
    }

    /**
     * One argument is a single statistics value such as "1000.2048.<crc>"; "-f file" scans every
     * line of a file.
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        if (args.length == 1) {
            VS v = new VS();
            v.checkCRC(args[0]);
            v.outputStatistics();
        } else if (args.length == 2
                && "-f".equals(args[0])) {
            VS v = new VS();
            try (LineNumberReader reader = new LineNumberReader(new BufferedReader(new FileReader(args[1])))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                    v.checkForStatistics(line);
            }
            v.outputStatistics();
        } else {
            System.out.println("Wrong number of arguments");
        }
    }

    /**
     * Check that the parameter contains statistics values and a checksum.
     * 
     * @param line A string that might contain statistics
     */
    public void checkForStatistics(String line) {
        // Split yields exactly two parts only when the eye catcher occurs once and text follows
        // it; otherwise the equal-sign form is tried.
        String[] s = line.split(EYE_CATCHER_WITH_BLANKS);
        if (s.length == 2) {
            checkCRC(s[1]);
        } else {
            s = line.split(EYE_CATCHER_WITH_EQUAL);
            if (s.length == 2)
                checkCRC(s[1]);
        }
    }

    /** Output collected statistics to the terminal */
    public void outputStatistics() {
        for (String s : values)
            System.out.println(s);
    }

    private void checkCRC(String s) {
        // Expects exactly "time.volume.checksum"; any other count is silently ignored, while a
        // non-numeric part throws NumberFormatException.
        String[] values = s.split("\\.");
        if (values.length == 3) {
            long time = Long.parseLong(values[0]);
            long volume = Long.parseLong(values[1]);
            long checkSum = Long.parseLong(values[2]);
            CRC32 crc = new CRC32();
            ByteBuffer buffer = ByteBuffer.allocate(16);
            // The bytes must be built exactly as in getStatistics, two big-endian longs, or valid
            // checksums would not match.
            buffer.putLong(time);
            buffer.putLong(volume);
            buffer.flip();
            crc.update(buffer);
            if (checkSum != crc.getValue()) {
                System.out.println("Checksum test failed");
            } else {
                // A newer sample of the same run replaces the previous entry
                if (time >= lastTime && volume >= lastVolume) {
                    lastTime = time;
                    lastVolume = volume;
                    int l = this.values.size();
                    if (l > 0)
                        this.values.remove(l - 1);
                }
                long hours = time / 1000 / 3600;
                long mb = volume == 0 ? 0 : volume / 1024 / 1024;
                this.values.add(new StringBuilder("Runtime ")
                        .append(time / 1000)
                        .append("s (")
                        .append(hours)
                        .append("h).")
                        .append(" Payload ")
                        .append(volume)
                        .append("bytes (")
                        .append(mb)
                        .append("MB).")
                        .append(" Throughput ")
                        .append(hours == 0 ? 0 : mb / hours)
                        .append(" MB/h").toString());
            }
        }
    }
}
