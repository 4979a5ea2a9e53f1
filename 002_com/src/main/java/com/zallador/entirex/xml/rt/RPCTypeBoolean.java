package com.zallador.entirex.xml.rt;

/**
 * Boolean RPCType.  Maps to Entire-RPC boolean (just Unicode Strings: "X" or " ").
 * The default value with which this object is constructed must be "true" or
 * "false" (or null), as per the <code>Boolean</code> class.
 */
public class RPCTypeBoolean
	extends RPCTypeScalar
{

	/**
	 * Construct a new RPCTypeBoolean that is inout.
	 */
	public RPCTypeBoolean()
	{
		// 3 is the inout direction code.
		this(3);
	}

	/**
	 * Construct a new RPCTypeBoolean
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeBoolean(int direction)
	{
		setDirection(direction);
	}

	/**
	 * Construct a new RPCTypeBoolean with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Sets inout.
	 * @param defaultValue default value for objects created from this type
	 */
	public RPCTypeBoolean(String defaultValue)
	{
		this(defaultValue, 3);
	}

	/**
	 * Construct a new RPCTypeBoolean with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.
	 * @param defaultValue default value for objects created from this type
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeBoolean(String defaultValue, int direction)
	{
		// The element stays anonymous; defaultValue starts every value node created from this type.
		this.defaultValue = defaultValue;

		setDirection(direction);
	}

	public static final boolean fromString(String datum)
	{
		// Boolean parsing ignores case and gives false for null or any text other than "true".
		return (new Boolean(datum)).booleanValue();
	}

	/**
	 * Maps true to "X" and false to a single blank, the two wire forms.
	 */
	private static final String getMarshalValue(boolean datum)
	{
		return datum ? "X" : " ";
	}

	/**
	 * Add compressed.
	 * From RPCTypeBoolean: convert data to 'X' or ' ' and add to marshal buffer.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// Entire-RPC marshal strings are really just Unicode strings.

		marshal.addDataA(getMarshalValue(fromString(rpcvalue.getValue())), 1);
	}

	/**
	 * Get compressed.
	 * From RPCTypeBoolean: extract 'X' or ' ' from marshal buffer and convert to string.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// Reading uses getDataL, not a one-character string read, so the conversion back to "true"
		// or "false" happens in the marshal object.
		marshal.getDataL(rpcvalue);
	}

	public void setDefaultValue(boolean defval)
	{
		// Overloaded to provide a boolean version

		setDefaultValue(toString(defval));
	}

	public static final String toString(boolean datum)
	{
		return new Boolean(datum).toString();
	}

}
