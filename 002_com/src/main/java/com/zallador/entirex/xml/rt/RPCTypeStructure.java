package com.zallador.entirex.xml.rt;

/**
 * Structure RPCType.  This first item in the RPCType Entire-RPC heirarchy.
 * Is basically a container for other RPCType objects.
 */
public class RPCTypeStructure
	extends RPCTypeContainer
{

	/**
	 * Construct a new RPCTypeStructure (no name).  Sets inout.
	 */
	public RPCTypeStructure()
	{
		// 3 is the inout direction code.
		this(3);
	}

	/**
	 * Construct a new RPCTypeStructure (no name).
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeStructure(int direction)
	{
		setDirection(direction);
	}

	/**
	 * Construct a new named RPCTypeStructure.  Sets inout.
	 * @param name name of element
	 */
	public RPCTypeStructure(String name)
	{
		this(name, 3);
	}

	/**
	 * Construct a new named RPCTypeStructure.
	 * @param name name of element
	 * @param direction direction (in, out, or inout)
	 */
	public RPCTypeStructure(String name, int direction)
	{
		// Passing the name up makes this node a named container, as libraries require.
		super(name);

		setDirection(direction);
	}

	/**
	 * Create a new ValueNode.
	 * @return new ValueNode
	 */
	public ValueNode createValueNode()
	{
		// The new value node creates a child value for each child of this type.
		return new RPCValueStructure(this);
	}

	/**
	 * Add subtypes.
	 * From RPCTypeStructure: Just invoke method of the same name in RPCMarshal.
	 */
	public void marshalAdd(RPCMarshal marshal, ValueNode value)
	{
		// The value must be an RPCValueStructure or the cast throws ClassCastException; the
		// marshal object walks the children in order.
		marshal.add((RPCValueStructure) value);
	}

	/**
	 * Get subtypes.
	 * From RPCTypeStructure: Just invoke method of the same name in RPCMarshal.
	 */
	public void marshalGet(RPCMarshal marshal, ValueNode value)
	{
		// Children are read back in the same order that marshalAdd wrote them.
		marshal.get((RPCValueStructure) value);
	}

}


// End RPCTypeStructure.java
