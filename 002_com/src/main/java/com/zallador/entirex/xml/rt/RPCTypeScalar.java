package com.zallador.entirex.xml.rt;

/**
 *  Base class for primitive types.  Primitive types are simple (scalar)
 *  types: they can be an integer, string, or other type.
 */
public abstract class RPCTypeScalar
	extends RPCType
{
	/**
	 * Every value node created from this type starts with this text; null means no default.
	 */
	protected String  defaultValue;

	/**
	 * Construct a new "anonymous" {@link RPCTypeScalar}.
	 */
	public RPCTypeScalar()
	{
		// 1 is the node kind passed up for scalars; containers pass 2.
		super(1);

		init(null);
	}

	/**
	 * Construct a new named {@link RPCTypeScalar}
	 * @param name name of element
	 */
	public RPCTypeScalar(String name)
	{
		super(name, 1);

		init(null);
	}

	public ValueNode createValueNode()
	{
		return new RPCValueScalar(this, defaultValue);
	}

	/**
	 * Only the constructors call this, and always with null, so a new type starts with no default.
	 */
	private void init(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	/**
	 * Set default value of object to be created.
	 * @param defval default value (as string)
	 */
	public void setDefaultValue(String defval)
	{
		defaultValue = defval;
	}
}


// End RPCTypeScalar.java
