package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

import java.nio.ByteBuffer;

/**
 * This class centralizes different utility methods.
 */
@SuppressWarnings({"checkstyle:HideUtilityClassConstructor", "checkstyle:FinalClass"})
public class Util {
    /**
     * This is the default value for a non-allocated ByteBuffer for direct read and direct write methods.
     */
    public static final ByteBuffer EMPTY_BUFFER = ByteBuffer.allocate(0);

    /**
     * The minimum number of seconds for a time given in seconds.
     */
    private static final long MINIMUM_WAIT = 5L;

    /**
     * Do a padding with leading zeroes of the long value.
     * @param val the long value to format
     * @param len the required length
     * @return the value
     */
    static String toFixedA(final long val, final int len) {
        // Negative values keep their sign inside the digits, so -5 with len 4 gives "00-5"; a
        // value already longer than len is returned unshortened.
        final String s = Long.toString(val);
        final StringBuilder sb = new StringBuilder(len);
        for (int i = s.length(); i < len; i++) {
            sb.append('0');
        }
        sb.append(s);
        return sb.toString();
    }

    /**
     * Searches the value following the keyword, up to the next comma or the end of the String.
     * @param value the String to search for the value
     * @param key the keyword beginning the value
     * @return the found value, or an empty String if the keyword is missing
     */
    public static String find(final String value, final String key) {
        // The first occurrence of key wins, and it is matched anywhere, also inside a longer
        // keyword.
        int index = value.indexOf(key);
        if (index < 0) {
            return "";
        }
        index += key.length();
        // The value runs to the next comma after the key, so "A=1,B=2" with key "B=" yields "2"
        // and with key "A=" yields "1".
        int index2 = value.indexOf(',', index);
        return value.substring(index, (index2 < 0) ? value.length() : index2);
    }

    /**
     * Searches the value following the keyword and converts it to upper case.
     * @param value the String to search for the value
     * @param key the keyword beginning the value
     * @return the found value in upper case, or an empty String if the keyword is missing
     */
    public static String findToUpper(final String value, final String key) {
        return find(value, key).toUpperCase();
    }

    /**
     * This method decodes a time string into seconds. A wrong value results in an IllegalArgumentException.
     * @param time the time string to decode
     * @return value representing time in seconds
     */
    static long getTime(final String time) {
        if (time == null) {
            throw new IllegalArgumentException("getTime: no argument");
        }
        // Units and the words NO and YES are accepted in any case because the whole string is
        // upper-cased first.
        String t = time.toUpperCase();
        if (t.equals("NO")) {
            return 0L;
        }
        if (t.equals("YES")) {
            // YES stands for a wait of two minutes.
            return 120L;
        }
        long nNumber;
        try {
            final int length = t.length();
            // An empty string makes charAt(-1) throw StringIndexOutOfBoundsException, which the
            // catch below turns into IllegalArgumentException.
            final char last = t.charAt(length - 1);
            if (Character.isDigit(last)) {
                // A bare number is taken as seconds without the minimum applied, so "3" returns 3
                // while "3S" returns 5.
                return Long.parseLong(t);
            }
            String sNumber = t.substring(0, length - 1);
            nNumber = Long.parseLong(sNumber);
            switch (last) {
                case 'D':
                    // Example: "2D" gives 2 * 24 * 3600 = 172800; large counts can overflow a long
                    // silently.
                    return nNumber * 24L * 3600L;
                case 'H':
                    return nNumber * 3600L;
                case 'M':
                    return nNumber * 60L;
                case 'S':
                    // Only the S suffix enforces the minimum, so "0S" and "5S" both give 5.
                    if (nNumber <= MINIMUM_WAIT) {
                        return MINIMUM_WAIT;
                    }
                    return nNumber;
                default:
                    throw new IllegalArgumentException("getTime: wrong argument " + t);
            }
        } catch (NumberFormatException | StringIndexOutOfBoundsException ne) {
            throw new IllegalArgumentException("getTime: wrong argument " + t);
        }
    }

    /**
     * Get String s in right format with length.
     *<br>Padded with spaces, if necessary, or truncated if s too long.
     * @param s the String to format
     * @param len the length of the formatted String
     * @return the formatted String
     */
    public static String aFixed(final String s, final int len) {
        final StringBuilder sb = new StringBuilder(len);
        if (s != null) {
            sb.append(s);
        }
        // Truncation keeps the leading characters, so ("ABCDEF", 3) gives "ABC".
        if (sb.length() > len) {
            sb.setLength(len);
        }
        while (sb.length() < len) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Get a byte array from ByteBuffer without length prefix.
     * @param bb the ByteBuffer
     * @return a byte array with the remaining bytes
     */
    public static byte[] getByteArray(final ByteBuffer bb) {
        final int size = bb.remaining();
        if (bb.hasArray()) {
            // The backing array is returned itself, not copied, only when the buffer covers the
            // whole array; changes to the result then show in the buffer.
            if (bb.arrayOffset() == 0 && size == bb.capacity()) {
                return bb.array();
            }
            final byte[] b = new byte[size];
            // The buffer position is never advanced, by this copy or by the absolute gets below.
            System.arraycopy(bb.array(), bb.arrayOffset() + bb.position(), b, 0, size);
            return b;
        }
        final byte[] b = new byte[size];
        final int pos = bb.position();
        for (int i = 0; i < size; i++) {
            b[i] = bb.get(pos + i);
        }
        return b;
    }

    /**
     * Get a byte array from ByteBuffer with suffix.
     * @param bb the ByteBuffer
     * @param suffix the suffix to add
     * @return a byte array from ByteBuffer with suffix
     */
    public static byte[] getByteArray(final ByteBuffer bb, final byte[] suffix) {
        final int size = bb.remaining();
        // The remaining bytes are followed by the suffix; as above, the buffer position stays
        // unchanged.
        final byte[] b = new byte[size + suffix.length];
        if (bb.hasArray()) {
            System.arraycopy(bb.array(), bb.arrayOffset() + bb.position(), b, 0, size);
        } else {
            final int pos = bb.position();
            for (int i = 0; i < size; i++) {
                b[i] = bb.get(pos + i);
            }
        }
        System.arraycopy(suffix, 0, b, size, suffix.length);
        return b;
    }

    /**
     * Checks buffer expands capacity if necessary while
     * preserving the contents of the original buffer.
     * @param logger use this logger
     * @param buffer original buffer
     * @param requestedLength the capacity we want to attain
     * @return new buffer if the capacity of buffer was not big enough; buffer otherwise
     */
    public static ByteBuffer checkBuffer(final Logger logger, final ByteBuffer buffer, final int requestedLength) {

        final boolean traceEnabled = logger.traceEnabled();

        int currentLength = buffer.capacity();

        if (requestedLength > currentLength) {
            if (traceEnabled) {
                logger.log("checkBuffer() " + currentLength + " " + requestedLength);
            }
            ByteBuffer newBuffer = ByteBuffer.allocate(requestedLength);
            // Only bytes before position are treated as content; data between position and limit
            // is not copied.
            currentLength = buffer.position();
            if (currentLength > 0) {
                if (traceEnabled) {
                    logger.log("checkBuffer() copy bytes " + buffer);
                }
                if (buffer.hasArray() && newBuffer.hasArray()) {
                    // Copying starts at index 0 of the backing array, matching the absolute gets
                    // used when no array is accessible.
                    System.arraycopy(buffer.array(), buffer.arrayOffset(),
                            newBuffer.array(), newBuffer.arrayOffset(), currentLength);
                } else {
                    for (int i = 0; i < currentLength; i++) {
                        newBuffer.put(i, buffer.get(i));
                    }
                }
            }
            // The new buffer starts at position 0 with limit equal to its capacity; only the byte
            // order is carried over, not position or limit.
            newBuffer.order(buffer.order());
            return newBuffer;
        } else {
            return buffer;
        }
    }

    /**
     * Shutdown thread and shutdownable.
     * @param logger use this logger
     * @param t the thread to join
     * @param s the shutdownable
     */
    public static void shutdown(final Logger logger, final Thread t, final ShutDownable s) {
        final String threadName = (t == null) ? "(No thread)" : t.getName();
        logger.logTrace("Shutting down " + threadName);
        if (s != null) {
            // The shutdownable is stopped before the thread is interrupted, so the thread sees the
            // stopped state when it wakes.
            s.shutdown();
        }
        if (t != null) {
            t.interrupt();
            logger.logTrace("Joining thread " + threadName);
            try {
                // The wait is limited to one second; a thread that does not end in time is left
                // running without notice.
                t.join(1000L);
                logger.logTrace("Joined " + threadName);
            } catch (InterruptedException e) {
                // An interrupt of the calling thread during join is consumed here and not passed
                // on.
                if (logger.traceEnabled()) {
                    logger.printStackTrace(e);
                }
            }
        }
    }
}
