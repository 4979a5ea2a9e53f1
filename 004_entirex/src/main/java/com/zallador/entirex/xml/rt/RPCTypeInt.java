package com.zallador.entirex.xml.rt;

/**
 * Type class for integer parameters.
 * Default size is 4 bytes.
 */
public class RPCTypeInt
	extends RPCTypeScalar
{

	/**
	 * This is the size in bytes used by the constructors that take no size argument.
	 */
	private static final	int	DEFAULT_SIZE = 4;

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(int, int, int)
	 */
	public RPCTypeInt()
	{
	    this(5, 3, DEFAULT_SIZE);
	}

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(String, int, int, int)
	 */
	public RPCTypeInt(String name)
	{
	    this(name, 5, 3, DEFAULT_SIZE);
	}

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(int, int, int)
	 */
	public RPCTypeInt(int size)
	{
	    this(5, 3, size);
	}

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(String, int, int, int)
	 */
	public RPCTypeInt(String name, int size)
	{
	    this(name, 5, 3, size);
	}

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(String, int, int, int)
	 */
	public RPCTypeInt(String name, int size, int direction)
	{
	    this(name, 5, direction, size);
	}

	/**
	 * @see	 RPCTypeInt#RPCTypeInt(int, int, int)
	 */
	public RPCTypeInt(int size, int direction)
	{
	    this(5, direction, size);
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(int, int)
	 */
	public RPCTypeInt(int type, int direction, int size)
	{
		super(type, direction);
		this.size = size;
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(String, int, int)
	 */
	public RPCTypeInt(String name, int type, int direction, int size)
	{
		super(name, type, direction);
		this.size = size;
	}

	/**
	 * Set the default value of the RPC type.
	 */
	public void setDefaultValue(int f)
	{
		setDefaultValue(toString(f));
	}

	public final static String toString(int value)
	{
	    return (Integer.toString(value));
	}

	public final int fromString(String s)
	{
		// An unparsable string yields the default value, or 0 if there is no default. For example,
		// "x" with default "7" gives 7. A default that is not an integer itself throws from the
		// second parse.
		int		result = 0;

		try {
			// Integer.parseInt does not trim its input, so " 5" falls back to the default.
			result = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe)
		{
			if (defaultValue != null)
				result = Integer.parseInt(defaultValue);
		}
		return (result);
	}

	/**
	 * Create a RPC value node for the RPC type.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueScalar(this, defaultValue));
	}

}
