package com.zallador.entirex.xml.rt;

import java.util.Enumeration;
import java.util.Vector;

/**
 * RPC array value object.  This container holds several
 * elements (of an shared type).
 */
class RPCValueArray
	implements RPCMarshalValue, ChildContainer
{
	private RPCTypeArray basetype;
	private Vector     values;
	private BaseNode   parent = null;

	/**
	 * Construct a RPCValueArray object from an array type.
	 * @param basetype array base type
	 */
	public RPCValueArray(RPCTypeArray basetype)
	{
		this.basetype = basetype;
		values        = new Vector();
	}

	/**
	 * Children come only from getChild(int); the argument is ignored and null is returned.
	 */
	public BaseNode addChild(BaseNode child)
	{
		// Not used - array manages its contents
		return null;
	}

	public void clear()
	{
		values.removeAllElements();
	}

	public AttributeContainer getAttributes()
	{
		// No attributes for RPCArray
		return null;
	}

	/**
	 * Get child by ordinal index.  Missing elements up to the index are
	 * created from the element type.
	 * @param index child's index (ordinal)
	 * @return child node
	 */
	public BaseNode getChild(int index)
	{
		// Reading past the end grows the array. For example, with 2 elements, getChild(4) creates
		// elements 2, 3 and 4, so the size becomes 5.
		if (index >= values.size())
		{
			for (int i = values.size(); i<=index; ++i)
			{
				BaseNode item = basetype.getElementType().createValueNode();
				values.addElement(item);
				// The parent is set on each new element; whether it is kept depends on that
				// element's setParent.
				item.setParent(this);
			}
		}

		return (BaseNode) values.elementAt(index);
	}

	public BaseNode getChild(String name)
	{
		// Illegal
		return null;
	}

	/**
	 * Get child by name.
	 * @param name must match the array name or nothing will be returned
	 * @param index child's index (ordinal)
	 * @return RPCValueObject
	 */
	public BaseNode getChild(String name, int index)
	{
		// name must not be null, or this throws NullPointerException.
		if (name.equals(getName()))
		{
			return getChild(index);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get count of values
	 * @return count of values in array
	 */
	public int getChildCount()
	{
		return values.size();
	}

	/**
	 * Get count of values if the name matches the array name.
	 */
	public int getChildCount(String name)
	{
		if (name.equals(getName()))
		{
			return getChildCount();
		}
		else
		{
			return 0;
		}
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

	/**
	 * Add all subtypes to RPCMarshal object
	 */
	public void marshalAdd(RPCMarshal marshal)
	{
		basetype.marshalAdd(marshal, this);
	}

	/**
	 * Retrieve all subtypes from RPCMarshal object
	 */
	public void marshalGet(RPCMarshal marshal)
	{
		basetype.marshalGet(marshal, this);
	}

	/**
	 * Retrieve all values in the set
	 * @return enumeration
	 */
	public Enumeration names()
	{
		return values.elements();
	}

	/**
	 * This leaves the field as it was, so parent stays null.
	 */
	public void setParent(BaseNode parent)
	{
		// Can't set parent
		this.parent = this.parent;
	}

	public void setValue(String value)
	{
		// No associated value
	}
}
