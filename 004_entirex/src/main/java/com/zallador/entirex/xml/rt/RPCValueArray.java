package com.zallador.entirex.xml.rt;

/*
 * Notice: Contrary to RPCTypeArray this is not the implementation of an array.
 */
class RPCValueArray
	extends RPCValueNode
{

	/**
	 * Create a RPCValueArray.
	 */
	public RPCValueArray(RPCTypeArray type)
	{
		// The node starts without a parent. Its type is the array type itself, not the array's
		// element type.
		this.parent = null;
		this.basetype = type;
	}

}
