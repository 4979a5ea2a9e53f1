package com.zallador.entirex.rpcbridge;

/**
 * This extension of RuntimeException carries a buffer
 * that has to be provided or processed as a whole.
  */
public class ResponseBufferHandlingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/** the buffer to be handled **/
	private byte[] buffer;

	/**
	 * The buffer is stored as given, not copied.
	 */
	public ResponseBufferHandlingException(byte[] buffer) {
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
	}
}
