package com.zallador.entirex.xml.rt;

/**
 * Binary RPCType.  Directly maps to a byte array.
 * The value with which this object is constructed must be a Base-64-encoded
 * byte-string.
 */
public class RPCTypeBinary
	extends RPCTypeScalar
{
	// Marshal value is the same as datum

	/**
	 * Construct a new RPCTypeBinary that is Unsized and inout.
	 */
	public RPCTypeBinary()
	{
		// -1 marks the type as Unsized and 3 as inout; the other constructors use the same two
		// codes.
		this(-1, 3);
	}

	/**
	 * Construct a new RPCTypeBinary that is inout
	 * @param size size (Sized, VSized, or Unsized)
	 */
	public RPCTypeBinary(int size)
	{
		this(size, 3);
	}

	/**
	 * Construct a new RPCTypeBinary
	 * @param size size (Sized, VSized, or Unsized)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeBinary(int size, int direction)
	{
		this.size = size;
		setDirection(direction);
	}

	/**
	 * Construct a new RPCTypeBinary with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Sets Unsized and
	 * inout.
	 * @param defaultValue default value for objects created from this type
	 */
	public RPCTypeBinary(String defaultValue)
	{
		this(defaultValue, -1, 3);
	}

	/**
	 * Construct a new RPCTypeBinary with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Sets inout.
	 * @param defaultValue default value for objects created from this type
	 * @param size size (Sized, VSized, or Unsized)
	 */
	public RPCTypeBinary(String defaultValue, int size)
	{
		this(defaultValue, size, 3);
	}

	/**
	 * Construct a new RPCTypeBinary with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.
	 * @param defaultValue default value for objects created from this type
	 * @param size size (Sized, VSized, or Unsized)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeBinary(String defaultValue, int size, int direction)
	{
		// The element stays anonymous; defaultValue starts every value node created from this type.
		this.defaultValue = defaultValue;

		this.size = size;

		setDirection(direction);
	}

	/**
	 * Decodes Base-64 text into the raw bytes that are sent; the value node itself always holds
	 * the encoded string.
	 */
	public static final byte[] fromString(String datum)
	{
		return base64.decode(datum);
	}

	/**
	 * Add compressed.
	 * From RPCTypeBinary: convert data to byte array and add to marshal buffer.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// Sized data goes out with the fixed length in size, VSized data with the limit in vsize,
		// and anything else with no length at all.
		if (isSized())
		{
			marshal.addDataB(fromString(rpcvalue.getValue()), size);
		}
		else if (isVSized())
		{
			marshal.addDataBV(fromString(rpcvalue.getValue()), vsize);
		}
		else
		{
			marshal.addDataBV(fromString(rpcvalue.getValue()));
		}
	}

	/**
	 * Get compressed.
	 * From RPCTypeBinary: extract data from byte array; convert to string.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		// Reading has only two cases: anything that is not Sized, VSized included, is read back
		// through getDataBV.
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		if (isSized())
		{
			marshal.getDataB(rpcvalue, size);
		}
		else
		{
			marshal.getDataBV(rpcvalue);
		}
	}

	public static final String toString(byte[] datum)
	{
		return base64.encode(datum);
	}

	/**
	 * One shared encoder serves all instances through the static fromString and toString.
	 */
	private static Base64	base64 = new Base64();

}
