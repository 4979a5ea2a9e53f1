package com.zallador.entirex.xml.rt;

/**
 * Container-Type base class. This type has sub types.
 */
public abstract class RPCTypeContainer
	extends RPCType
{

	/**
	 * @see RPCType#RPCType(int, int)
	 */
	public RPCTypeContainer()
	{
		// The no-argument form uses type code 31 and direction 3. Subclasses such as
		// RPCTypeStructure pass their own type code through the (int, int) form instead.
		this(31, 3);
	}

	/**
	 * @see	 RPCType#RPCType(String, int, int)
	 */
	public RPCTypeContainer(String sName)
	{
		this(sName, 31, 3);
	}

	/**
	 * @see RPCType#RPCType(String, int, int)
	 */
	public RPCTypeContainer(String sName, int direction)
	{
		this(sName, 31, direction);
	}

	/**
	 * @see RPCType#RPCType(int, int)
	 */
	public RPCTypeContainer(int type, int direction)
	{
		super(type, direction);
	}

	/**
	 * Create a RPCTypeContainer base type.
	 * 
	 * @param sName  the name of the UDT
	 * @param type the identifier of the base type
	 * @param direction the direction of the parameter
	 */
  public RPCTypeContainer(String sName, int type, int direction)
	{
		// The type code is passed through unchanged. Only the name-only and name-plus-direction
		// forms fall back to 31.
		super(sName, type, direction);
	}
}
