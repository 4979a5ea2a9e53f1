package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ExpandableByteBuffer;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Converts between the RPC value buffer and structured data: a flat record of fixed-length fields
 * in the target encoding ({@link Configuration#TARGET_ENCODING}), one field per format buffer
 * entry, arrays and groups laid out element by element.
 * <p>
 * A, K: the text as is. AV, KV: the text padded with blanks to its length (without a length, the
 * rest of the record, so only as last field). B: the bytes. N, P: sign and digits, e.g. "+00012345"
 * for N5.3. I1, I2, I4: sign and 3, 5 or 10 digits. D, T: 8 and 15 digits. L: "X" or blank.
 */
public class Transformer implements TransformerInterface<RequestResponseData>
{
	private static final int RPC_VERSION = 2000;

	private final ByteConstants bc;

	public Transformer(Configuration configuration)
	{
		String encoding = configuration.getBridgeProperties().getStringProperty(Configuration.TARGET_ENCODING);
		bc = encoding.isEmpty() ? ByteConstants.getInstance() : ByteConstants.getInstance(encoding);
	}

	@Override
	public ByteArrayRequestResponseData internToExtern(Formatter f, ByteBuffer valueArea, int rpcVersion)
			throws TransformerException
	{
		return internToExtern(f.getRequestFormat(), valueArea, rpcVersion);
	}

	@Override
	public ByteBuffer externToIntern(Formatter f, RequestResponseData data) throws TransformerException
	{
		ByteBufferRequestResponseData record = data instanceof ByteBufferRequestResponseData
				? (ByteBufferRequestResponseData) data
				: new ByteBufferRequestResponseData(((ByteArrayRequestResponseData) data).getByteArray());
		return ByteBuffer.wrap(externToIntern(f.getReplyFormat(), record));
	}

	/**
	 * Value buffer to record.
	 */
	public ByteArrayRequestResponseData internToExtern(FormatBufferEntries fbes, ByteBuffer valueArea, int rpcVersion)
			throws TransformerException
	{
		ExpandableByteBuffer record = new ExpandableByteBuffer();
		try
		{
			for (int i = 0; i < fbes.size(); i++)
				toRecord(fbes.getEntry(i), valueArea, record);
		}
		catch (BufferUnderflowException | BrokerException e)
		{
			throw new TransformerException("Value buffer does not match the format: " + e.toString(), e);
		}
		return new ByteArrayRequestResponseData(record.toByteArray());
	}

	/**
	 * Record to value buffer.
	 */
	public byte[] externToIntern(FormatBufferEntries fbes, ByteBufferRequestResponseData data) throws TransformerException
	{
		ByteBuffer record = data.getByteBuffer();
		ExpandableByteBuffer valueBuffer = new ExpandableByteBuffer();
		try
		{
			for (int i = 0; i < fbes.size(); i++)
				fromRecord(fbes.getEntry(i), record, valueBuffer);
		}
		catch (BrokerException e)
		{
			throw new TransformerException(e.toString(), e);
		}
		return valueBuffer.toByteArray();
	}

	private void toRecord(FormatBufferEntry f, ByteBuffer in, ExpandableByteBuffer out)
			throws TransformerException, BrokerException
	{
		checkArray(f);
		for (int n = 0; n < f.getNumberElements(); n++)
		{
			switch (f.getType())
			{
			case FormatBufferEntry.T_G:
				FormatBufferEntries group = f.getGroupElements();
				for (int i = 0; i < group.size(); i++)
					toRecord(group.getEntry(i), in, out);
				break;

			case FormatBufferEntry.T_AV:
			case FormatBufferEntry.T_KV:
			{
				int len = readLength(in);
				out.put(read(in, len));
				if (f.getLength() > 0)
					out.put(bc.blank, f.getLength() - len);
				break;
			}

			case FormatBufferEntry.T_B:
			{
				int len = readLength(in);
				Marshal marshal = new Marshal(RPC_VERSION, bc);
				marshal.setBuffer(read(in, len), 0);
				out.put(marshal.getDataB(f.getLength(), len));
				break;
			}

			default:
				out.put(read(in, width(f)));
			}
		}
	}

	private void fromRecord(FormatBufferEntry f, ByteBuffer in, ExpandableByteBuffer out)
			throws TransformerException, BrokerException
	{
		checkArray(f);
		for (int n = 0; n < f.getNumberElements(); n++)
		{
			switch (f.getType())
			{
			case FormatBufferEntry.T_G:
				FormatBufferEntries group = f.getGroupElements();
				for (int i = 0; i < group.size(); i++)
					fromRecord(group.getEntry(i), in, out);
				break;

			case FormatBufferEntry.T_AV:
			case FormatBufferEntry.T_KV:
			{
				byte[] b = readField(in, f.getLength() > 0 ? f.getLength() : in.remaining());
				int len = b.length;
				while (len > 0 && b[len - 1] == bc.blank)
					len--;
				out.put(Integer.toString(len).getBytes(bc.getCharset()));
				out.put(bc.comma);
				out.put(b, len);
				break;
			}

			case FormatBufferEntry.T_B:
			{
				Marshal marshal = new Marshal(RPC_VERSION, bc);
				marshal.addDataB(readField(in, f.getLength()), f.getLength());
				out.put(marshal.toByteBuffer());
				break;
			}

			default:
				out.put(readField(in, width(f)));
			}
		}
	}

	private static void checkArray(FormatBufferEntry f) throws TransformerException
	{
		if (f.isUnboundedArray())
			throw new TransformerException("Unbounded array " + f.getName() + " not supported in structured data");
	}

	/**
	 * Width of a field that has the same form in the value buffer and in the record.
	 */
	private static int width(FormatBufferEntry f) throws TransformerException
	{
		switch (f.getType())
		{
		case FormatBufferEntry.T_A:
		case FormatBufferEntry.T_K:
			return f.getLength();
		case FormatBufferEntry.T_N:
		case FormatBufferEntry.T_P:
			return f.getLengthBefore() + f.getLengthAfter() + 1;
		case FormatBufferEntry.T_I1:
			return 4;
		case FormatBufferEntry.T_I2:
			return 6;
		case FormatBufferEntry.T_I4:
			return 11;
		case FormatBufferEntry.T_D:
			return 8;
		case FormatBufferEntry.T_T:
			return 15;
		case FormatBufferEntry.T_L:
			return 1;
		default:
			throw new TransformerException("Data type " + f.getIDLType() + " not supported in structured data");
		}
	}

	/**
	 * Reads the "length," prefix of a variable field in the value buffer.
	 */
	private int readLength(ByteBuffer in)
	{
		int len = 0;
		for (byte b = in.get(); b != bc.comma; b = in.get())
			len = len * 10 + (b - bc.digit0);
		return len;
	}

	private static byte[] read(ByteBuffer in, int len)
	{
		byte[] b = new byte[len];
		in.get(b);
		return b;
	}

	/**
	 * Reads a field of the record; a record that ends early is padded with blanks.
	 */
	private byte[] readField(ByteBuffer in, int len)
	{
		byte[] b = new byte[len];
		int got = Math.min(len, in.remaining());
		in.get(b, 0, got);
		for (int i = got; i < len; i++)
			b[i] = bc.blank;
		return b;
	}
}
