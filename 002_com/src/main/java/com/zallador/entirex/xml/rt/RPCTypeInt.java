package com.zallador.entirex.xml.rt;

/**
 * Integer RPCType.  Maps to Entire-RPC 1-, 2-, or 4-byte integers.
 * The default value with which this object is constructed must be a valid
 * Java integer (or null), as per the <code>Integer</code> class.
 */
public class RPCTypeInt
	extends RPCTypeScalar
{
	// Size is in bytes (1, 2, or 4)
	private final static int DEFAULT_SIZE = 4;

	/**
	 * Construct a new RPCTypeInt that is 4 bytes long and inout.
	 */
	public RPCTypeInt()
	{
		// The default width is four bytes.
		this(DEFAULT_SIZE, 3);
	}

	/**
	 * Construct a new RPCTypeInt that is inout.
	 * @param size size of integer (1, 2, or 4 bytes)
	 */
	public RPCTypeInt(int size)
	{
		this(size, 3);
	}

	/**
	 * Construct a new RPCTypeInt
	 * @param size size of integer (1, 2, or 4 bytes)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeInt(int size, int direction)
	{
		this.size = size;

		setDirection(direction);
	}

	/**
	 * Construct a new RPCTypeInt with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is 4 bytes long
	 * and inout.
	 * @param defaultValue default value for objects created from this type
	 */
	public RPCTypeInt(String defaultValue)
	{
		this(defaultValue, DEFAULT_SIZE, 3);
	}

	/**
	 * Construct a new RPCTypeInt with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is inout.
	 * @param defaultValue default value for objects created from this type
	 * @param size size of integer (1, 2, or 4 bytes)
	 */
	public RPCTypeInt(String defaultValue, int size)
	{
		this(defaultValue, size, 3);
	}

	/**
	 * Construct a new RPCTypeInt with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.
	 * @param defaultValue default value for objects created from this type
	 * @param size size of integer (1, 2, or 4 bytes)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeInt(String defaultValue, int size, int direction)
	{
		// The element stays anonymous; defaultValue starts every value node created from this type.
		this.defaultValue = defaultValue;

		this.size = size;

		setDirection(direction);
	}

	/**
	 * Create a value from this type.  Type will be different from the
         * super type (RPCTypeScalar).
	 */
	public ValueNode createValueNode()
	{
		// Trimming matters here because parseInt rejects surrounding blanks.
		return new RPCValueTrimmedScalar(this, this.defaultValue);
	}

	/**
	 * Get integer value from string.
	 * @param datum string representation of integer (can be accepted by Integer.valueOf().intValue()).
	 */
	public static final int fromString(String datum)
	{
		try
		{
			// Unparseable text such as "12a" gives 0; null does not throw NumberFormatException
			// here and is not caught.
			return Integer.parseInt(datum);
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	/**
	 * Add an integer
	 * From RPCTypeInt: get string value, convert to I1s, I2s, or I4s, add.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// Sizes other than 1, 2 or 4 write nothing and leave the value as it is, unlike
		// marshalGet, which sets it to null.
		switch (size)
		{
		case 1:
			marshal.addDataI1(rpcvalue.getValue());
			break;
		case 2:
			marshal.addDataI2(rpcvalue.getValue());
			break;
		case 4:
			marshal.addDataI4(rpcvalue.getValue());
			break;
		};
	}

	/**
	 * Get an integer
	 * From RPCTypeInt: get I1s I2s or I4s and convert to string.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		switch (size)
		{
		case 1:
			marshal.getDataI1(rpcvalue);
			break;
		case 2:
			marshal.getDataI2(rpcvalue);
			break;
		case 4:
			marshal.getDataI4(rpcvalue);
			break;
		// On an unknown size nothing is read from the buffer, so any fields that follow keep their
		// positions.
		default:
			/* Unknown size: clear the value. */
			rpcvalue.setValue((String) null);
			break;
		};
	}

	public void setDefaultValue(int defval)
	{
		// Overloaded to provide an integral version

		setDefaultValue(toString(defval));
	}

	public static final String toString(int datum)
	{
		return String.valueOf(datum);
	}

}


// End RPCTypeInt.java
