package com.zallador.entirex.rpcbridge;

/**
 * The Bridge implementation of RequestResponseData, containing just a byte array.
 */
public class ByteArrayRequestResponseData implements RequestResponseData {
	private byte[] b;
	
	/**
	 * Construct the RequestResponse data object.
	 * @param b the message as a byte array
	 */
	public ByteArrayRequestResponseData(byte[] b) {
		// The array is kept by reference, so later changes to it show through getByteArray.
		this.b = b;
	}
	
	/**
	 * Obtain the message as a byte array.
	 * @return the byte array
	 */
	public byte[] getByteArray() {
		return b;
	}

}
