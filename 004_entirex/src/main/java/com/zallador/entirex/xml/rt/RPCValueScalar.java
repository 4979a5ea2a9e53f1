package com.zallador.entirex.xml.rt;

/*
 * Representation class for a scalar value.
 */
class RPCValueScalar
	extends RPCValueNode
{

	/**
	 * Create a RPCValueScalar.
	 */
	public RPCValueScalar(RPCTypeScalar type, String value)
	{
		this(type, value, null);
	}

	/**
	 * Create a RPCValueScalar.
	 */
	public RPCValueScalar(RPCTypeScalar type, String value, BaseValueNodeImpl parent)
	{
		// The given value is stored as-is. Trimming only happens in setValue and setMappedValue.
		this.basetype = type;
		this.value = value;
		this.parent = parent;
	}

}
