package com.zallador.entirex.xml.rt;

/*
 * Type class for String parameters.
 */
public class RPCTypeString
	extends RPCTypeScalar
{

	private boolean isUnicode = false;

	/**
	 * @see	 com.zallador.entirex.xml.rt.RPCTypeString#RPCTypeString(int, int)
	 */
	public RPCTypeString()
	{
		// Type code 7 is used for every string constructor except the ones with a type argument,
		// where the caller supplies the type.
		super(7, 3);
	}

	/**
	 * @see	 com.zallador.entirex.xml.rt.RPCTypeString#RPCTypeString(String, int, int, int)
	 */
	public RPCTypeString(String name)
	{
		this(name, 7, 3);
	}

	/**
	 * @see	 com.zallador.entirex.xml.rt.RPCTypeString#RPCTypeString(int, int, int)
	 */
	public RPCTypeString(int size)
	{
		this(7, 3, size);
	}

	/**
	 * @see	 com.zallador.entirex.xml.rt.RPCTypeString#RPCTypeString(String, int, int, int)
	 */
	public RPCTypeString(String name, int size)
	{
		this(name, 7, 3, size);
	}

	/**
	 * @see	 com.zallador.entirex.xml.rt.RPCTypeString#RPCTypeString(String, int, int, int)
	 */
	public RPCTypeString(String name, int size, int direction)
	{
		this(name, 7, direction, size);
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(String, int, int)
	 */
	public RPCTypeString(String name, int type, int direction, int size)
	{
		super(name, type, direction);
		this.size = size;
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(int, int)
	 */
	public RPCTypeString(int type, int direction, int size)
	{
		super(type, direction);
		this.size = size;
	}

	/**
	 * @see	 RPCTypeScalar#RPCTypeScalar(int, int)
	 */
	public RPCTypeString(int size, int direction)
	{
		// Type code 7 as in the other string constructors; size and direction are set afterward.
		super(7, 3);
		this.size = size;
		setDirection(direction);
	}

	/**
	 * Create a RPCValueNode.
	 */
	public RPCValueNode createRPCValueNode()
	{
		// The value node starts with an empty string instead of the default value, unlike
		// createValueNode.
		return (new RPCValueScalar(this, ""));
	}
	
	protected void setTrimmingFlag(boolean bTrimming) {
		// This sets the flag that RPCValueNode.setValue reads to decide whether to trim incoming
		// values.
		this.bTrimming = bTrimming;
	}

	protected void isUnicode(boolean isUnicode) {
		this.isUnicode = isUnicode;
	}
	
	protected boolean isUnicode() {
		return this.isUnicode;
	}

}
