package com.zallador.entirex.xml.rt;

/**
 *  Base class for complex types that contain other types.
 */
public abstract class RPCTypeContainer
	extends RPCType
{

	/**
	 * Construct a new RPCTypeContainer (no name).  Used for Structures and
	 * Programs.
	 */
	public RPCTypeContainer()
	{
		// 2 is the node kind passed up for containers; scalars pass 1.
		super(2);
	}

	/**
	 * Construct a new named RPCTypeContainer
	 * @param name name of element
	 */
	public RPCTypeContainer(String name)
	{
		super(name, 2);
	}

}


// End RPCTypeContainer.java
