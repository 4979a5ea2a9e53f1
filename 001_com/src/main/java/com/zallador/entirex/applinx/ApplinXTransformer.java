/*
 * Converts between the bridge's byte buffers and ApplinX request/response objects. internToExtern
 * turns the formatter's reply and request format buffers into Type lists, installs them on the
 * current thread's response and request stacks, and loads the outgoing bytes into a new
 * ApplinXRequest. externToIntern takes the bytes collected by the ApplinXResponse. getType maps
 * each format entry to an ApplinX type and rejects unsupported ones with a TransformerException.
 * Because the stacks are thread-local, the ApplinX call must run on the thread that did the
 * conversion.
 */
package com.zallador.entirex.applinx;

import com.zallador.entirex.base.ByteBufferUtil;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.Logger;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerException;
import com.zallador.entirex.rpcbridge.TransformerInterface;

import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * Transform Bridge internal format to ApplinX and back.
 */


public class ApplinXTransformer implements TransformerInterface<RequestResponseData>
{
	private Logger logger;

	public ApplinXTransformer(Configuration config)
	{
		logger = config.getLogger();
	}

	public ApplinXRequestResponseData internToExtern_2(Formatter formatter, final byte[] _buffer, final int _direction) throws TransformerException
	{
		// log the outgoing data
		logger.dumpBytes("Data send to ApplinX ", _buffer);

		// create  Response data:
		ApplinXRequestResponse.addResponse( getTypes(formatter. getReplyFormat()));
		final ApplinXRequest req = new ApplinXRequest();
		ApplinXRequestResponse.addRequest(getTypes(formatter.getRequestFormat()));
		req.marshal(_buffer);

		return new ApplinXRequestResponseData(req);
	}

	public ByteBuffer externToIntern(Formatter formatter, RequestResponseData _rr) throws TransformerException
	{
		final ApplinXRequestResponseData rr = (ApplinXRequestResponseData) _rr;
	    // toByteArray resets the response's Marshal, so each response yields its bytes once.
	    byte[] data = ((rr).getResponse()).toByteArray();
		logger.dumpBytes("Data received from ApplinX ", data);
		return ByteBuffer.wrap(data);
	}


	private LinkedList<Type> getTypes(final FormatBufferEntries _fe) throws ArrayIndexOutOfBoundsException, TransformerException {

		final LinkedList<Type> types = new LinkedList<Type>();
		// One Type per entry, in order; entries AV, I4 and a group holding L give [STRING, INT,
		// StructType([BOOLEAN])].
		final int e_count = _fe.size();

		for (int i=0;i<e_count;i++)
		   types.add(getType(_fe.getEntry(i)));

		return types;
	}

	private Type getType(final FormatBufferEntry e_entry) throws TransformerException {

		Type type = null;

		switch (e_entry.getType()) {

			case FormatBufferEntry.T_A:
			case FormatBufferEntry.T_K:
			case FormatBufferEntry.T_U:
				throw new TransformerException("Data type 'fixed alpha' not supported.");

			case FormatBufferEntry.T_AV:
			case FormatBufferEntry.T_KV:
			case FormatBufferEntry.T_UV:
				type = ApplinXConstants.STRING;
				break;

			case FormatBufferEntry.T_B:
				throw new TransformerException("Data type 'fixed binary' not supported.");

			case FormatBufferEntry.T_BV:
				type = ApplinXConstants.BYTES;
				break;

			case FormatBufferEntry.T_N:
				// Only N19.0 is mapped, to long, matching the 19-digit text read in
				// ApplinXRequest; N19.2 or N10.0 is rejected.
				if ((e_entry.getLengthBefore() == 19) && (e_entry.getLengthAfter() == 0)){
					type = ApplinXConstants.LONG;
				} else {
					throw new TransformerException("Data type 'numeric' not supported.");
				}
				break;

			case FormatBufferEntry.T_P:
				throw new TransformerException("Data type 'numeric' not supported.");

			case FormatBufferEntry.T_I1:
				throw new TransformerException("Data type 'I1' not supported.");

			case FormatBufferEntry.T_I2:
				throw new TransformerException("Data type 'short' not supported.");

			case FormatBufferEntry.T_I4:
				type = ApplinXConstants.INT;
				break;

			case FormatBufferEntry.T_F4:
				type = ApplinXConstants.FLOAT;
				break;

			case FormatBufferEntry.T_F8:
				type = ApplinXConstants.DOUBLE;
				break;

			case FormatBufferEntry.T_D:
				type = ApplinXConstants.DATE;
				break;

			case FormatBufferEntry.T_L:
				type = ApplinXConstants.BOOLEAN;
				break;

			case FormatBufferEntry.T_G:
				// Group members are mapped recursively into the struct's field list.
				type = new StructType(getTypes(e_entry.getGroupElements()));
				break;

			default:
				logger.error("***** should not happen (" + e_entry.getType() + ")");
				throw new TransformerException("Unknown or invalid type "+ e_entry.getType());
		}

		// Fixed sized arrays are rejected; unbounded arrays are wrapped
		// in an artificial Array (in ApplinX Terms).

		if (e_entry.getNumberElements() > 1) {
			throw new TransformerException("Fixed sized arrays not supported.");
		} else if (e_entry.isUnboundedArray()) {
			// Wrapping comes after the base mapping, so an unbounded group becomes an ArrayType
			// around a StructType, and every element is handled with that one type.
			type = new ArrayType(type);
		}

		return type;
	}

	@Override
	public RequestResponseData internToExtern(Formatter formatter, ByteBuffer _buffer, int _direction) throws TransformerException
	{
		// Converts the buffer to a byte array and delegates the conversion.
		return internToExtern_2(formatter, ByteBufferUtil.getByteArray(_buffer), _direction);
	}
}
