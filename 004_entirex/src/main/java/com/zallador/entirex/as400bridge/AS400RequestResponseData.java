/*
 * Holds two parallel arrays, kept by reference. Index i has format entry i's COBOL length and, for
 * input entries only, its bytes; the other byte slots stay null.
 */
package com.zallador.entirex.as400bridge;

import com.zallador.entirex.rpcbridge.RequestResponseData;

class AS400RequestResponseData implements RequestResponseData {
	
	private final byte[][] parameterValues;
	private final int[] parameterLengths;
	
	AS400RequestResponseData(final byte[][] params, final int[] outLengths) {
		parameterValues = params;
		parameterLengths = outLengths;
	}
	
	byte[][] getParameterValues() {
		return parameterValues;
	}
	
	int[] getParameterLengths() {
		return parameterLengths;
	}

}
