package com.zallador.entirex.xml.rt;

/**
 * Base type for scalar types.
 */
public class RPCTypeScalar
	extends RPCType
{

	/**
	 * @see RPCType#RPCType(int, int)
	 */
	public RPCTypeScalar()
	{
		// Type code 0 and direction 3 are the defaults for a plain scalar.
		this(0, 3);
	}

	/**
	 * @see RPCType#RPCType(String, int, int)
	 */
	public RPCTypeScalar(String name)
	{
		this(name, 0, 3);
	}

	/**
	 * @see RPCType#RPCType(String, int, int)
	 */
	public RPCTypeScalar(String name, int type)
	{
		this(name, type, 3);
	}

	/**
	 * @see RPCType#RPCType(int, int)
	 */
	public RPCTypeScalar(int type, int direction)
	{
		super(type, direction);
	}

	/**
	 * @see RPCType#RPCType(String, int, int)
	 */
	public RPCTypeScalar(String name, int type, int direction)
	{
		super(name, type, direction);
	}

	/**
	 * Create a RPCTypeScalar.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueScalar(this, defaultValue));
	}

	/**
	 * Set the default value of the RPCTypeScalar.
	 */
	public void setDefaultValue(String value)
	{
		// A null value is allowed here. RPCValueNode.getValue returns this default when no value
		// has been set.
		defaultValue = value;
	}

	/**
	 * Get the default value of the RPCTypeScalar.
	 */
	public String getDefaultValue()
	{
		return (defaultValue);
	}

	/* protected data */
	protected String	defaultValue = null; /* default value */

}
