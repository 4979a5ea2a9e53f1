package com.zallador.entirex.xml.rt;

/*
 * Type class for floating point parameter. Default size is 4 bytes.
 */
public class RPCTypeFloat
	extends RPCTypeScalar
{

	/**
	 * This is the size in bytes used when no size is given. The (int) and (String, int)
	 * constructors override it.
	 */
	private static final int	DEFAULT_SIZE = 4;

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(int, int, int)
	 */
	public RPCTypeFloat()
	{
	    this(4, 3, DEFAULT_SIZE);
	}

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(String, int, int, int)
	 */
	public RPCTypeFloat(String name)
	{
	    this(name, 4, 3, DEFAULT_SIZE);
	}

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(int, int, int)
	 */
	public RPCTypeFloat(int size)
	{
	    this(4, 3, size);
	}

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(String, int, int, int)
	 */
	public RPCTypeFloat(String name, int size)
	{
	    this(name, 4, 3, size);
	}

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(String, int, int, int)
	 */
	public RPCTypeFloat(String name, int size, int direction)
	{
	    this(name, 4, direction, size);
	}

	/**
	 * @see	 RPCTypeFloat#RPCTypeFloat(int, int, int)
	 */
	public RPCTypeFloat(int size, int direction)
	{
	    this(4, direction, size);
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(int, int)
	 */
	public RPCTypeFloat(int type, int direction, int size)
	{
		super(type, direction);
		// The size is set after the super constructor has run, so it replaces any size chosen
		// there.
		this.size = size;
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(String, int, int)
	 */
	public RPCTypeFloat(String name, int type, int direction, int size)
	{
		super(name, type, direction);
		this.size = size;
	}

	/**
	 * Set the default value for a float parameter.
	 *
	 * @param f the value
	 */
	public void setDefaultValue(double f)
	{
		// The double is stored as text using Double.toString, so 2.0 is stored as "2.0".
		setDefaultValue(toString(f));
	}

	public final static String toString(double value)
	{
	    return (Double.toString(value));
	}

	public final double fromString(String s)
	{
		// An unparsable string falls back to the default value, and then to 0.0 if there is none.
		// For example, "abc" with default "1.5" gives 1.5. A malformed default makes the second
		// parse throw NumberFormatException out of this method.
		double		result = 0.0;
		try {
			result = Double.parseDouble(s);
		}
		catch (NumberFormatException nfe)
		{
			if (defaultValue != null)
				result = Double.parseDouble(defaultValue);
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
