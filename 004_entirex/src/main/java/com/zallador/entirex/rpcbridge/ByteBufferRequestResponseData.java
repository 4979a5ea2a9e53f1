/*
 * Holds request or response bytes in a ByteBuffer, taking a given buffer or wrapping an array, and
 * returns them as that buffer or as a byte array.
 */
package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.base.ByteBufferUtil;

import java.nio.ByteBuffer;

/**
 * RequestResponseData based on ByteBuffer.
 *
 * @see RequestResponseData
 */
public class ByteBufferRequestResponseData implements RequestResponseData
{
    private ByteBuffer buffer;

    public ByteBufferRequestResponseData(ByteBuffer buffer)
    {
        this.buffer = buffer;
    }

    /**
     * Wrapping shares the array rather than copying it, so later changes to the array show through
     * the buffer.
     */
    public ByteBufferRequestResponseData(byte[] buffer)
    {
        this.buffer = ByteBuffer.wrap(buffer);
    }

    public ByteBuffer getByteBuffer()
    {
        return buffer;
    }

    public byte[] getByteArray()
    {
        return ByteBufferUtil.getByteArray(buffer);
    }
}
