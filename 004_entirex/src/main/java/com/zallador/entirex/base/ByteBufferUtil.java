package com.zallador.entirex.base;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * This class contains utility methods for ByteBuffer.<br>
 * The class is used internally and should not be instantiated.
 */
// This class is part of the implementation and not API!
public class ByteBufferUtil {

    /**
     * Returns the content of the buffer up to its limit as byte array.<br>
     * If possible the backing array is returned without copying.
     *
     * @param buffer The ByteBuffer.
     * @return the ByteArray.
     */
    public static byte[] getByteArray(ByteBuffer buffer) {
        int limit = buffer.limit();
        byte[] b;
        if (buffer.hasArray()) {
            // The backing array is shared only if it covers the buffer exactly; changes to the
            // returned array then also change the buffer.
            if (buffer.arrayOffset()==0 && limit==buffer.capacity()) {
                buffer.position(limit);
                return buffer.array();
            } else {
                b = new byte[limit];
                // Copies from the start of the backing array up to limit, ignoring the current
                // position.
                System.arraycopy(buffer.array(), buffer.arrayOffset(), b, 0, limit);
                buffer.position(limit);
                // In both array cases the position is moved to limit, as if the bytes had been
                // read.
                return b;
            }
        } else {
            b = new byte[limit];
            // Direct buffers are read from the start up to limit, ignoring the current position,
            // which is then left at limit.
            buffer.position(0);
            buffer.get(b);
            return b;
        }
    }

    /**
     * Creates a String from a ByteBuffer with the given length and charset.
     *
     * @param buffer the buffer to read from
     * @param len the number of bytes to read
     * @param charset the charset used to decode the bytes
     * @return the String.
     */
    public static String getString(ByteBuffer buffer, int len, Charset charset) {
        byte[] b = new byte[len];
        // Throws BufferUnderflowException if fewer than len bytes remain; the position advances by
        // len.
        buffer.get(b);
        return new String(b, charset);
    }
}
