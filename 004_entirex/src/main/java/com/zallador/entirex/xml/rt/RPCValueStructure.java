package com.zallador.entirex.xml.rt;

/**
 * Notice: Contrary to RPCTypeStructure this is not the implementation of an
 * structure.
 *
 */
class RPCValueStructure
	extends RPCValueNode
{
	public RPCValueStructure(RPCTypeStructure type)
	{
		// A null parent means this is a top-level structure node.
		this(type, null);
	}

	public RPCValueStructure(RPCTypeStructure type, BaseValueNodeImpl parent)
	{
		// The parent is assigned before the base type. Neither one is checked for null.
		this.parent = parent;
		basetype = type;
	}

}
