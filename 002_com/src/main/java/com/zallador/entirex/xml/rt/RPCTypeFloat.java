package com.zallador.entirex.xml.rt;

/**
 * Float RPCType.  Directly maps to a single- or double-precision floating-point
 * number.  The default value with which this object is constructed must be a valid
 * Java floating-point number (or null), as per the <code>Double</code> class.
 */
public class RPCTypeFloat
	extends RPCTypeScalar
{
	// Size is in bytes (4 or 8)
	private final static int DEFAULT_SIZE = 4;

	/**
	 * Construct a new RPCTypeFloat that is 4 bytes long and inout.
	 */
	public RPCTypeFloat()
	{
		// Four bytes (single precision) is the default width.
		this(DEFAULT_SIZE, 3);
	}

	/**
	 * Construct a new RPCTypeFloat that is inout.
	 * @param size size of variable (4 bytes or 8 bytes)
	 */
	public RPCTypeFloat(int size)
	{
		this(size, 3);
	}

	/**
	 * Construct a new RPCTypeFloat
	 * @param size size of variable (4 bytes or 8 bytes)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeFloat(int size, int direction)
	{
		this.size = size;

		setDirection(direction);
	}

	/**
	 * Construct a new RPCTypeFloat with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is 4 bytes long
	 * and inout.
	 * @param defaultValue default value for objects created from this type
	 */
	public RPCTypeFloat(String defaultValue)
	{
		this(defaultValue, DEFAULT_SIZE, 3);
	}

	/**
	 * Construct a new RPCTypeFloat with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is inout.
	 * @param defaultValue default value for objects created from this type
	 * @param size size of variable (4 bytes or 8 bytes)
	 */
	public RPCTypeFloat(String defaultValue, int size)
	{
		this(defaultValue, size, 3);
	}

	/**
	 * Construct a new RPCTypeFloat with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.
	 * @param defaultValue default value for objects created from this type
	 * @param size size of variable (4 bytes or 8 bytes)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeFloat(String defaultValue, int size, int direction)
	{
		// The element stays anonymous; defaultValue starts every value node created from this type.
		this.defaultValue = defaultValue;

		this.size = size;

		setDirection(direction);
	}

	/**
	 * Create a value from this type.  Type will be different from the
         * parent class (RPCTypeScalar).
	 */
	public ValueNode createValueNode()
	{
		// Float values are trimmed, so text such as " 3.5 " reaches the marshal step as "3.5".
		return new RPCValueTrimmedScalar(this, this.defaultValue);
	}

	/**
	 * Get floating-point value from string.
	 * @param datum string representation of double (can be accepted by Double.valueOf().doubleValue()).
	 */
	public static final double fromString(String datum)
	{
		try
		{
			// Bad or null text gives 0 and does not throw; null raises NullPointerException in
			// parseDouble and so is not caught here.
			return Double.parseDouble(datum);
		}
		catch (NumberFormatException nfe)
		{
			return 0;
		}
	}

	/**
	 * Add a floating-point number
	 * From RPCTypeFloat: get string value, convert to F4 or F8, add.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;
		// Only widths 4 and 8 are written; any other size writes nothing and sets the value to
		// null, so a bad size loses data without an error.
		switch (size)
		{
		case 4:
			marshal.addDataF4(rpcvalue.getValue());
			break;
		case 8:
			marshal.addDataF8(rpcvalue.getValue());
			break;
		default:
			/* Unknown size: clear the value. */
			rpcvalue.setValue((String) null);
			break;
		};
	}

	/**
	 * Get a floating-point number
	 * From RPCTypeFloat: get F4 or F8 and convert to string.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// This mirrors marshalAdd, so both directions agree on the size of each field.
		switch (size)
		{
		case 4:
			marshal.getDataF4(rpcvalue);
			break;
		case 8:
			marshal.getDataF8(rpcvalue);
			break;
		default:
			/* Unknown size: clear the value. */
			rpcvalue.setValue((String) null);
			break;
		};
	}

	public void setDefaultValue(double defval)
	{
		// Overloaded to provide a floating-point version

		setDefaultValue(toString(defval));
	}

	public static final String toString(double datum)
	{
		return String.valueOf(datum);
	}

}


// End RPCTypeFloat.java
