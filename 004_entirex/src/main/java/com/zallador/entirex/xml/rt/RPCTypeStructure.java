package com.zallador.entirex.xml.rt;

public class RPCTypeStructure
	extends RPCTypeContainer
{

	/**
	 * @see RPCTypeContainer#RPCTypeContainer(int, int)
	 */
	public RPCTypeStructure()
	{
		// Type code 32 distinguishes a structure from the container default of 31.
		this(32, 3);
	}

	/**
	 * @see RPCTypeContainer#RPCTypeContainer(String, int, int)
	 */
	public RPCTypeStructure(String name)
	{
		this(name, 32, 3);
	}

	/**
	 * @see RPCTypeContainer#RPCTypeContainer(String, int, int)
	 */
	public RPCTypeStructure(String name, int direction)
	{
		this(name, 32, direction);
	}

	/**
	 * @see RPCTypeContainer#RPCTypeContainer(int, int)
	 */
	public RPCTypeStructure(int type, int direction)
	{
		super(type, direction);
	}

	/**
	 * @see RPCTypeContainer#RPCTypeContainer(String, int, int)
	 */
	public RPCTypeStructure(String name, int type, int direction)
	{
		super(name, type, direction);
	}
	
	/**
	 * Create a RPCValueStructure.
	 */
	public RPCValueNode createValueNode()
	{
		// Each call builds a new value node that is linked back to this type and has no parent.
		return (new RPCValueStructure(this));
	}

}
