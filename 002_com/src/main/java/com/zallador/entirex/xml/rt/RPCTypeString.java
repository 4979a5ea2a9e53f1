package com.zallador.entirex.xml.rt;

/**
 * String RPCType.  Maps to a sized, variable-sized or unsized string.
 */
public class RPCTypeString
	extends RPCTypeScalar
{
	// Marshal value is the same as datum

	/**
	 * Construct a new RPCTypeString that is Unsized and inout.
	 */
	public RPCTypeString()
	{
		// -1 marks the type as Unsized and 3 as inout.
		this(-1, 3);
	}

	/**
	 * Construct a new RPCTypeString that is inout.
	 * @param size size (Sized, VSized, or Unsized).
	 */
	public RPCTypeString(int size)
	{
		this(size, 3);
	}

	/**
	 * Construct a new RPCTypeString
	 * @param size size (Sized, VSized, or Unsized)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeString(int size, int direction)
	{
		this.size = size;

		setDirection(direction);
	}

	/**
	 * Construct a new RPCTypeString with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is Unsized
	 * and inout.
	 * @param defaultValue default value for objects created from this type
	 */
	public RPCTypeString(String defaultValue)
	{
		this(defaultValue, -1, 3);
	}

	/**
	 * Construct a new RPCTypeString with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.  Is inout.
	 * @param defaultValue default value for objects created from this type
	 * @param size size (Sized, VSized, or Unsized).
	 */
	public RPCTypeString(String defaultValue, int size)
	{
		this(defaultValue, size, 3);
	}

	/**
	 * Construct a new RPCTypeString with a default value.  Like all RPCType
	 * objects, this is used for creating value objects.
	 * @param defaultValue default value for objects created from this type
	 * @param size size (Sized, VSized, or Unsized)
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeString(String defaultValue, int size, int direction)
	{
		// The element stays anonymous; defaultValue starts every value node created from this type.
		this.defaultValue = defaultValue;

		this.size = size;

		setDirection(direction);
	}

	/**
	 * Add compressed.
	 * From RPCTypeString: add String to marshal buffer.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// Sized strings are written at the fixed length in size, VSized ones with the limit in
		// vsize, and Unsized ones with no length.
		if (isSized())
		{
			marshal.addDataA(rpcvalue.getValue(), size);
		}
		else if (isVSized())
		{
			marshal.addDataAV(rpcvalue.getValue(), vsize);
		}
		else
		{
			marshal.addDataAV(rpcvalue.getValue());
		}
	}

	/**
	 * Get compressed.
	 * From RPCTypeString: extract String from marshal buffer.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		RPCValueScalar rpcvalue = (RPCValueScalar) value;

		// There is no VSized branch: anything not Sized is read back the same way as an Unsized
		// string.
		if (isSized())
		{
			marshal.getDataA(rpcvalue, size);
		}
		else
		{
			marshal.getDataAV(rpcvalue);
		}
	}

}


// End RPCTypeString.java
