package com.zallador.entirex.as400bridge;

import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.cobol.CobolTransformer;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.rpcbridge.ByteArrayRequestResponseData;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerException;
import com.zallador.entirex.rpcbridge.TransformerInterface;

import java.io.UnsupportedEncodingException;

/**
 * Converts data between byte arrays and objects of the type
 * {@link AS400RequestResponseData request-response-data}, using a
 * {@link CobolTransformer}.
 */
public class AS400Transformer implements TransformerInterface<RequestResponseData> {
	
	/** The associated {@link CobolTransformer} */
	private CobolTransformer cobTrans;
	/** The encoding that should be used for CHAR attributed data */
	private String encoding;
	
	/**
	 * Creates an {@link AS400Transformer} which uses the given Configuration object
	 * for the encoding and the data conversion.
	 * 
	 * @param configuration the configuration providing the encoding and conversion settings
	 * @throws UnsupportedEncodingException if the given encoding is not supported
	 */
	public AS400Transformer(final AS400Configuration configuration) throws UnsupportedEncodingException {
		this.encoding = configuration.getEncoding();
		this.cobTrans = new CobolTransformer(configuration, this.encoding);
		// Occurs-depending-on state is kept between fields, so each conversion clears it itself at
		// start and end.
		cobTrans.doNotClearOdo();
		
	}

	/**
	 * Extracts the parameter data from the single-buffer byte array representation
	 * and creates an {@link AS400RequestResponseData parameter binary object}.
	 * 
	 * @param formatter the formatter which describes
	 *                  the parameter positions and types
	 * @param b         the single-buffer byte representation
	 * @param version   the RPC version
	 */
	@Override
	public AS400RequestResponseData internToExtern(Formatter formatter, byte[] b, int version)
			throws TransformerException {
		
		FormatBufferEntries f = formatter.getCompleteFormat();
		int fbes = f.size();
		
		// Only input entries get a value; other slots stay null and become null byte arrays below.
		ByteArrayRequestResponseData[] inValues = new ByteArrayRequestResponseData[fbes];
		int[] outLengths = new int[fbes];
		
		// Cleared before and after, so depending-on counts never leak between requests.
		cobTrans.clearOdo();
		
		boolean firstField = true;
		
		for(int i=0; i<fbes; i++) {
			FormatBufferEntry fb = f.getEntry(i);
			
			// Lengths are recorded for every entry, input or not.
			outLengths[i] = fb.getCobolLength();
			if(fb.isIn()) {
				// firstField is true only for the first input entry, not for entry 0 when that
				// entry is output-only.
				inValues[i] = cobTrans.internToExtern(fb, b, version, firstField);
				firstField = false;
			}
		}
		
		cobTrans.clearOdo();
		
		byte[][] inValuesBytes = new byte[fbes][];
		for(int i=0; i<fbes; i++) {
			ByteArrayRequestResponseData brd = inValues[i];
			if(brd != null) inValuesBytes[i] = brd.getByteArray();
		}
		
		return new AS400RequestResponseData(inValuesBytes, outLengths);
	}

	/**
	 * Creates the single-buffer byte array representation of the parameters
	 * from the {@link AS400RequestResponseData parameter binary object}.
	 * 
	 * @param formatter the formatter which describes the parameter positions and types
	 * @param arp the parameter binary object containing the arguments passed to an RPC function
	 */
	@Override
	public byte[] externToIntern(Formatter formatter, RequestResponseData arp) throws TransformerException {
		
		// Expects data produced by this transformer; any other RequestResponseData fails with
		// ClassCastException.
		AS400RequestResponseData data = (AS400RequestResponseData) arp;
		
		FormatBufferEntries f = formatter.getCompleteFormat();
		int fbes = f.size();
		
		//the parameter values of the request: 
		byte[][] params = data.getParameterValues();
		
		// Sized by the parameter count, but indexed by format entry position below, so the two
		// counts must agree.
		byte[][] values = new byte[params.length][];
		int bufferLength = 0;
		
		cobTrans.clearOdo();
		
		for(int i=0; i<fbes; i++) {
			FormatBufferEntry fb = f.getEntry(i);
			if(fb.isOut()) {
				byte[] b = null;
				try {
					// Each output entry is converted alone through a one-entry formatter derived
					// from the complete one.
					b = cobTrans.externToIntern(
							new Formatter(
									new FormatBufferEntries().addEntry(fb), formatter), new ByteArrayRequestResponseData(params[i]));
				
					// Hidden parameters are converted but left out of the buffer and its length.
					if(!fb.isHidden()) { //HIDDEN-Parameter werden nicht zurueckgeschickt 
						values[i] = b;
						bufferLength += b.length;
					}
					
				} 
				catch (FormatBufferException | RPCMessageException e) {
					throw new TransformerException("Error creating formatter", e);
				}
			}
		}
		
		// Output values are concatenated in entry order with no separators; e.g. lengths 4 and 6
		// give a 10-byte buffer.
		byte[] buffer = new byte[bufferLength];
		int bufferIndex = 0;
		for(int i=0; i<fbes; i++) {
			byte[] value = values[i];
			if(value != null) {
				System.arraycopy(value, 0, buffer, bufferIndex, value.length);
				bufferIndex += value.length;
			}
		}
		
		cobTrans.clearOdo();
		
		return buffer;
	}
}
