/*
 * Map node that resolves one attribute of a parent node. Its name is the attribute name prefixed
 * with "@", and go returns a view of that attribute, or null when the parent, its attributes or
 * the attribute is missing.
 */
package com.zallador.entirex.xml.rt;

class AttributeNameMapping extends MapNode
{
	public AttributeNameMapping(String attrName)
	{
		super(getKey(attrName));
		
	}
	public String getAttributeName()
	{
		// Drops the "@" prefix that getKey adds.
		return(name.substring(1));
	}
	
	public static String getKey(String attrName)
	{
		return("@" + attrName);
	}
	
	public BaseNode go(BaseNode parent)
	{
		BaseNode result = null;
		
		if(parent != null)
		{
			AttributeContainer attrs = parent.getAttributes();
			
			if(attrs != null)
			{
				int idx = attrs.getAttributeIndex(getAttributeName());
				
				if(idx >= 0)
				{
					result = new AttributeValue(parent, idx);
				}
			}
		}
		return(result);
	}
	
	public String toString()
	{
		return("AttributeNameMapping(" + name + ")");
	}
	
	/**
	 * Each read and write goes through the parent's attribute container by index on every call, so
	 * the view follows later changes at that position.
	 */
	private class AttributeValue extends ChildContainerNoChildsNoAttributes implements ValueNode
	{
		private BaseNode parent;
		private int attrIndex;
		
		public AttributeValue(BaseNode parent, int attrIndex)
		{
			this.parent = parent;
			this.attrIndex = attrIndex;
		}
		
		public String getName()
		{
			return(parent.getAttributes().getAttributeName(attrIndex));
		}
		
		public BaseNode getParent()
		{
			return(parent);
		}
		
		public TypeNode getType()
		{
			return(null);
		}
		
		public String getValue()
		{
			return(parent.getAttributes().getAttributeValue(attrIndex));
		}
		
		public void setParent(BaseNode parent)
		{
			this.parent = parent;
		}
		
		public void setValue(String value)
		{
			parent.getAttributes().setAttribute(attrIndex, value);
		}
	}
}
