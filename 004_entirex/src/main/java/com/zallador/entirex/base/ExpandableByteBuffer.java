package com.zallador.entirex.base;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A re-sizable byte buffer.
 */
public final class ExpandableByteBuffer {

  /**
   * Replaced by a larger buffer whenever capacity grows, so any reference handed out by
   * toByteBuffer() no longer sees later writes after a growth.
   */
  private ByteBuffer buffer;

  /**
   * Constructs a new expandable byte buffer with an initial size of 1024
   * bytes.
   */
  public ExpandableByteBuffer() {
    // A heap buffer, so hasArray() is true and growth copies with System.arraycopy.
    buffer = ByteBuffer.allocate(1024);
  }

  /**
   * Put content to the buffer. Increase the internal buffer capacity if
   * needed.
   *
   * @param b the content to be written to the buffer
   */
  public final void put(byte[] b) {
    // On overflow ByteBuffer.put(byte[]) writes nothing. The retry after growth therefore writes
    // the whole array exactly once: the new capacity is at least the old capacity plus b.length.
    try {
      buffer.put(b);
    } catch (BufferOverflowException bofe) {
      increaseCapacity(b.length);
      buffer.put(b);
    }
  }

  /**
   * Put content to the buffer. Increase the internal buffer capacity if
   * needed.
   *
   * @param b   the content to be written to the buffer
   * @param len the amount of bytes to be written to the buffer. Allows to
   *            set a specific number of bytes with one single put() call.
   */
  public final void put(byte b, int len) {
    // Grow once up front so the loop cannot overflow. A zero or negative len writes nothing.
    checkCapacity(len);

    for (int i = 0; i < len; i++) {
      buffer.put(b);
    }
  }

  /**
   * Put content to the buffer. Increase the internal buffer capacity if
   * needed.
   *
   * @param b the content to be written to the buffer
   */
  public final void put(byte b) {
    try {
      buffer.put(b);
    } catch (BufferOverflowException bofe) {
      increaseCapacity(1);
      buffer.put(b);
    }
  }

  /**
   * Put content to the buffer. This method ensures that exactly the specified
   * amount of bytes will be written to the buffer by adding a padding if
   * needed, or cropping the result to the maximum length while putting the
   * content. A possible code page conversion is done by using the specified
   * charset.
   * <p/>
   * Padding is done by adding blanks encoded with the specified charset.
   *
   * @param value   the content to be written to the buffer
   * @param maxSize the exact amount of bytes that should be put
   * @param cs      the charset to be used for converting the content to a byte
   *                array. <p>Example: if you want to limit the length to the EBCDIC length of 7
   *                characters use "cp037" as charset. In addition if it is known that the
   *                EBCDIC translation is 1:1 to the ASCII string, then it is valid to specify "US-ASCII".
   *                this can decrease the overhead significantly.
   */
  public final void putString(String value, int maxSize, Charset cs) {
    // The result is always exactly maxSize bytes, so room for maxSize is ensured before encoding.
    checkCapacity(maxSize);
    String s = value;
    byte[] b = s.getBytes(cs);

    /*
     * Crop characters until the encoded form fits into maxSize
     */
    while (b.length > maxSize) {
      s = s.substring(0, s.length() - 1);
      b = s.getBytes(cs);
    }

    buffer.put(b);

    /*
     * Padding
     */
    byte blank = " ".getBytes(cs)[0];

    // Only the first byte of the encoded blank is used, one byte per padding position.
    for (int i = b.length; i < maxSize; i++) {
      buffer.put(blank);
    }
  }

  /**
   * Clear the content of the buffer and reset the position to 0.
   *
   * @see ByteBuffer#clear()
   */
  public final void clear() {
    buffer.clear();
  }

  /**
   * Return the content of the buffer as byte array. The internal byte buffer
   * of ExpandableByteBuffer is not changed.
   *
   * @return a byte[] with the content of the buffer from position 0 to the current position
   */
  public final byte[] toByteArray() {
    // Position and limit are saved and restored so the buffer stays in write mode and later puts
    // append after the existing content.
    int pos = buffer.position();
    int limit = buffer.limit();

    buffer.flip();

    byte[] b = ByteBufferUtil.getByteArray(buffer);

    buffer.position(pos);
    buffer.limit(limit);

    return b;
  }


  /**
   * Changes the current buffer from write-mode to read-mode (flip) and returns a byte[]
   * containing all bytes from position 0 up to now. As a consequence the buffer
   * should be rewritten afterwards because the mark for valid data has been
   * set to the current write position.
   *
   * @return byte array containing the buffer's content
   */
  public final byte[] getByteArray() {
    // Afterwards position and limit both equal the former write position; call clear() before
    // writing anew.
    buffer.flip();

    byte[] b = new byte[buffer.limit()];
    buffer.get(b);

    return b;
  }

  /**
   * Changes the current buffer from write-mode to read-mode (flip) and returns a ByteBuffer
   * containing all bytes from position 0 up to now. As a consequence the buffer
   * should be rewritten afterwards because the mark for valid data has been
   * set to the current write position.
   *
   * @return ByteBuffer containing the buffer's content
   */
  public final ByteBuffer toByteBuffer() {
    // Returns the internal buffer itself in read mode, not a copy.
    buffer.flip();
    return buffer;
  }

  /**
   * Update a buffer at a specified position with a given array of bytes
   *
   * @param b   the content to be written to the buffer
   * @param pos the position at which the content should be written
   * @return the actual Expandable byte buffer with the modified content
   * @see ByteBuffer#put(int, byte)
   */
  public final ExpandableByteBuffer update(byte[] b, int pos) {
    // Absolute puts neither move the position nor grow the buffer. An index at or past the limit
    // throws IndexOutOfBoundsException after the earlier bytes are already written.
    for (int i = 0; i < b.length; i++) {
      buffer.put(pos + i, b[i]);
    }

    return this;
  }

  /**
   * Modifies the current buffer directly, setting the byte at position pos to the byte given as param.
   * The position of the buffer is not changed.
   *
   * @param b   the content to be written to the buffer
   * @param pos the position at which the content should be written
   * @return changed ExpandableByteBuffer
   */
  public final ExpandableByteBuffer update(byte b, int pos) {
    buffer.put(pos, b);

    return this;
  }

  /**
   * Get content from the buffer by specifying a start position. The end
   * position of return content is limited by the current position. A possible
   * code page conversion is done by using the specified charset.
   *
   * <strong>It is not valid to use this method if the current buffer has been flipped</strong>
   *
   * @param start the start position of the sub-string
   * @param cs    the charset to be used for converting the buffer's content
   * @return a sub-string starting from start to the current position
   */
  public final String getAsSubString(int start, Charset cs) {
    // Reads from start up to the current position, and get() leaves the position back where it
    // was. A start beyond the position gives a negative array size and throws.
    byte[] b = new byte[buffer.position() - start];

    buffer.position(start);
    buffer.get(b);

    return new String(b, cs);
  }

  /**
   * Strip trailing nulls from the content in the buffer by moving the
   * position back behind the last non-null byte.
   *
   * @return this buffer
   */
  public final ExpandableByteBuffer stripTrailingNulls() {
    // Example: content {0x41, 0, 0} at position 3 ends at position 1. Index 0 is never examined,
    // so an all-zero buffer keeps one byte and an empty buffer stays at 0.
    int position = buffer.position() - 1; // point to last element

    while (position > 0 && buffer.get(position) == 0) { // decrement position
      position--;
    }

    buffer.position(position + 1); // reset position

    return this;
  }

  public ExpandableByteBuffer setPosition(int pos) {
    buffer.position(pos);
    return this;
  }

  public int getPosition() {
    return buffer.position();
  }

  public ExpandableByteBuffer put(ByteBuffer content) {
    try {
      buffer.put(content);
    } catch (BufferOverflowException bofe) {
      // put(ByteBuffer) transfers nothing on overflow and leaves content's position untouched, so
      // remaining() still gives the full request.
      increaseCapacity(content.remaining());
      buffer.put(content);
    }

    return this;
  }

  /**
   * Consumes exactly size bytes from content's position; BufferUnderflowException if fewer remain.
   */
  public ExpandableByteBuffer put(ByteBuffer content, int size) {
    checkCapacity(size);

    for (int i = 0; i < size; i++) {
      buffer.put(content.get());
    }

    return this;
  }

  public ExpandableByteBuffer put(byte[] b, int want) {
    try {
      buffer.put(b, 0, want);
    } catch (BufferOverflowException bofe) {
      increaseCapacity(want);
      buffer.put(b, 0, want);
    }

    return this;
  }

  private void checkCapacity(int i) {
    if (buffer.remaining() >= i) return;
    increaseCapacity(i);
  }

  private void increaseCapacity(int numberOfBytesToBeIncreased) {
    // At least doubles, or more for a large request: capacity 1024 with 3000 requested gives
    // max(2048, 4024) = 4024.
    ByteBuffer newBuffer = ByteBuffer.allocate(Math.max(2 * buffer.capacity(), buffer.capacity() + numberOfBytesToBeIncreased));
    // Only bytes before the position are copied. Bytes written past it with update() are dropped,
    // and the new limit is the full capacity.
    int currentPostion = buffer.position();

    if (buffer.hasArray() && newBuffer.hasArray()) {
      System.arraycopy(buffer.array(), buffer.arrayOffset(), newBuffer.array(), newBuffer.arrayOffset(), currentPostion);
    } else {
      for (int i = 0; i < currentPostion; i++) {
        newBuffer.put(i, buffer.get(i));
      }
    }

    // preserve position
    newBuffer.position(currentPostion);
    buffer = newBuffer;
  }

  /**
   * Uses the buffer's byte order, big-endian for buffers from ByteBuffer.allocate.
   */
  public ExpandableByteBuffer putShort(short s) {
    try {
      buffer.putShort(s);
    } catch (BufferOverflowException bofe) {
      increaseCapacity(2);
      buffer.putShort(s);
    }
    return this;
  }

  public ExpandableByteBuffer putInt(int i) {
    try {
      buffer.putInt(i);
    } catch (BufferOverflowException bofe) {
      increaseCapacity(Integer.BYTES);
      buffer.putInt(i);
    }
    return this;
  }
}
