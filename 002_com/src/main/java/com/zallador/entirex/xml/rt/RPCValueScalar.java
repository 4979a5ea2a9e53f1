package com.zallador.entirex.xml.rt;

/**
 * Scalar RPCType object. This is a leaf node.
 */
class RPCValueScalar
	extends ChildContainerNoChilds
	implements RPCMarshalValue
{

	/**
	 * This may be null; each type's fromString decides what null turns into.
	 */
	protected String    value;
	protected RPCType   basetype;
	protected BaseNode  parent;

	/**
	 * Construct an RPCValueScalar object.
	 * @param type RPCType object that leads to this one
	 */
	public RPCValueScalar(RPCTypeScalar type, String value)
	{
		basetype    = type;
		this.value  = value;
		parent      = null;
	}

	public AttributeContainer getAttributes()
	{
		// No attributes for RPC types
		return null;
	}

	public String getName()
	{
		return basetype.getName();
	}

	public BaseNode getParent()
	{
		return parent;
	}

	public TypeNode getType()
	{
		return basetype;
	}

	/**
	 * Get value of object as a string.
	 * @return value of object as string
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Add to RPCMarshal object
	 */
	public void marshalAdd(RPCMarshal marshal)
	{
		basetype.marshalAdd(marshal, this);
	}

	/**
	 * Retrieve object from RPCMarshal object
	 */
	public void marshalGet(RPCMarshal marshal)
	{
		basetype.marshalGet(marshal, this);
	}

	/**
	 * The assignment leaves the field as it was, so getParent always returns null.
	 */
	public void setParent(BaseNode parent)
	{
		// Can't set parent
		this.parent = this.parent;
	}

	/**
	 * @param value value to set
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * For example, a node named "x" holding "5" prints as "x: 5".
	 */
	public String toString()
	{
		return getName()+": "+value;
	}
}

// End RPCValueScalar.java
