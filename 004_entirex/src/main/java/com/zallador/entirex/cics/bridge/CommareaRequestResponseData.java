package com.zallador.entirex.cics.bridge;

import com.zallador.entirex.rpcbridge.ByteArrayRequestResponseData;

/**
 * The Bridge implementation of RequestResponseData for COMMAREA messages.
 */
public class CommareaRequestResponseData extends ByteArrayRequestResponseData {
	/**
	 * Length of the DFHCOMMAREA structure as given by the caller. Nothing here ties it to the
	 * length of the message array.
	 */
	private int commareaLength;
	
	/**
	 * Construct the RequestResponse data object.
	 * @param messageData the COMMAREA message as a byte array
	 * @param dfhcommareaLength the length of the DFHCOMMAREA structure
	 */
	public CommareaRequestResponseData(byte[] messageData, int dfhcommareaLength) {
		super(messageData);
		// The message array goes to the superclass, and this length is kept separately from it.
		this.commareaLength = dfhcommareaLength;
	}

	/**
	 * Obtain the length of the COMMAREA message.
	 * @return the length
	 */
	public int getCommareaLength() {
		return commareaLength;
	}

}
