/*
 * Transformer that treats the payload as a complete RPC message: inbound it parses the bytes with
 * the external encoding and keeps only the value buffer, and outbound it returns the formatter's
 * whole RPC message instead of the given buffer.
 */
package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.base.ByteConstants;

import java.nio.ByteBuffer;
import java.nio.charset.UnsupportedCharsetException;

public class RPCMessageTransformer implements TransformerInterface<RequestResponseData> {
	private String externalEncoding;
	public RPCMessageTransformer(Configuration configuration,
		String externalEncoding)
	{
		this.externalEncoding = externalEncoding;
	}

	@Override
	public ByteBuffer externToIntern(Formatter f, RequestResponseData brd)
			throws TransformerException {
		//the byte order of the external encoding is assumed
		//when parsing the rpc message
		try {
			// Only ByteBufferRequestResponseData is accepted; any other implementation fails this
			// cast with an uncaught ClassCastException.
			byte[] b = ((ByteBufferRequestResponseData) brd).getByteArray();
			return ByteBuffer.wrap(new RPCMessage(b, ByteConstants.getInstance(externalEncoding)).getRPCValuebuffer());
		} catch (RPCMessageException e) {
			// Parse errors and unknown encoding names are only logged, so the caller receives null
			// instead of an exception.
			Dump.printStackTrace(e);
			return null;
		} catch (UnsupportedCharsetException e) {
			Dump.printStackTrace(e);
			return null;
		}
	}

	@Override
	public ByteBufferRequestResponseData internToExtern(Formatter f, ByteBuffer b, int version)
			throws TransformerException {
		// b and version are ignored here.
		return new ByteBufferRequestResponseData(f.getRPCMessage().getRPCMessage());
	}
}
