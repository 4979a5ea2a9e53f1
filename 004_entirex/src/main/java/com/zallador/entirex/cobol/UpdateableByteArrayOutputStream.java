package com.zallador.entirex.cobol;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Extension of ByteArrayOutputStream allowing to modify existing data.
 */
class UpdateableByteArrayOutputStream extends ByteArrayOutputStream {
	
	/**
	 * Constructor.
	 */
	UpdateableByteArrayOutputStream() {
		// 16000 is the initial capacity. Ordinary writes still grow the buffer.
		super(16000);
	}

	/**
	 * Update an array of bytes starting at the given position.
	 * @param b the new bytes
	 * @param position the starting position
	 */
	void update(byte[] b, int position) {
		// Writes straight into the backing array without growing it or moving count. position +
		// b.length must not exceed the current capacity.
		System.arraycopy(b, 0, super.buf, position, b.length);
	}
	
	/**
	 * Update a byte at the given position.
	 * @param b the value
	 * @param position the starting position
	 */
	void update(byte b, int position) {
		// Like update(byte[], int), this leaves count unchanged and requires position to be within
		// the capacity.
		super.buf[position] = b;
	}
	
	/**
	 * Obtain a substring, starting at the given position to the current end of the buffer, in the specified character encoding.
	 * @param start where to start
	 * @param encoding the character encoding to use
	 * @return the substring, or <code>null</code> if the operation fails
	 */
	String getAsSubString(int start, String encoding) {
		try {
			// start must lie between 0 and the current count.
			return new String(super.buf, start, super.count - start, encoding);
		} catch (UnsupportedEncodingException e) {
			// should not occur
			return null;
		}
	}
	
	/**
	 * Update the internal size so as to ignore trailing nulls.
	 * @return the modified instance
	 */
	UpdateableByteArrayOutputStream stripTrailingNulls() {
		// Only count shrinks. The zero bytes stay in buf until later writes overwrite them.
		for (; super.count > 0 && super.buf[super.count-1] == 0;) {
			super.count--;
		}
		return this;
	}
	
	/**
	 * Write an array of bytes.
	 * @param b the bytes
	 */
	@Override
	public void write(byte[] b) {
		// Overridden to remove the IOException that OutputStream.write(byte[]) declares.
		super.write(b, 0, b.length);
	}
	
	/**
	 * Set the current internal position.
	 * @param position the position
	 */
	public void setPosition(int position) {
		// Moving count back discards later bytes from toByteArray. Moving it forward exposes
		// whatever buf holds there.
		super.count = position;
	}
	
	/**
	 * Obtain the current internal position.
	 * @return the position
	 */
	public int getPosition() {
		return super.count;
	}
	
}
