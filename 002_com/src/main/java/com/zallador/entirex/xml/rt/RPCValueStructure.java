package com.zallador.entirex.xml.rt;

/**
 * RPC structure value object.  Follows the <code>ChildContainer</code>
 * interface.
 */
class RPCValueStructure
	extends ChildContainerImpl
	implements RPCMarshalValue
{
	protected RPCType   basetype;
	private BaseNode  parent = null;

	/**
	 * Construct an RPCValueStructure object.  Creates a value node for
	 * each child of the structure type.
	 * @param basetype RPCTypeStructure object that leads to this one
	 */
	public RPCValueStructure(RPCTypeStructure basetype)
	{
		this.basetype = basetype;
		// Child values must exist before any marshalling, because marshalling walks them in type
		// order.
		init();
	}

	public AttributeContainer getAttributes()
	{
		// No attributes for RPCL types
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
	 * Get value of object as a string.  This has no particular meaning
	 * for some constructs, such as arrays and structures.
	 * @return value of object as string
	 */
	public String getValue()
	{
		return null;
	}

	private void init()
	{
		for (int i = 0; i < basetype.getChildCount(); i++)
		{
			// Each child of the type must be a TypeNode; the value nodes are added in the same
			// order as the type's children.
			addChild(((TypeNode) basetype.getChild(i)).createValueNode());
		}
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
	 * The field is assigned to itself, so parent is never set.
	 */
	public void setParent(BaseNode parent)
	{
		// Can't set parent directly
		this.parent = this.parent;
	}

	public void setValue(String value)
	{
		// No associated value
	}
}
