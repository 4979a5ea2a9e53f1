/*
 * Named node with a parent link, built on the child list of ChildContainerImpl. addChild sets this
 * node as the added child's parent, and getAttributes returns null.
 */
package com.zallador.entirex.xml.rt;

public class BaseNodeImpl extends ChildContainerImpl implements BaseNode
{
	protected String name;
	protected BaseNode parent;
	
	public BaseNodeImpl(BaseNode parent, String name)
	{
		super();
		this.name = name;
		this.parent = parent;
	}
	
	public BaseNodeImpl(String name)
	{
		this(null, name);
	}
	
	public BaseNode addChild(BaseNode n)
	{
		super.addChild(n);
		n.setParent(this);
		return(n);
	}
	
	public AttributeContainer getAttributes()
	{
		return(null);
	}
	
	public String getName()
	{
		return(name);
	}
	
	public BaseNode getParent()
	{
		return(parent);
	}
	
	/**
	 * Follows parent links upward until it reaches a node without a parent; a node without a
	 * parent is its own root.
	 */
	public BaseNode getRoot()
	{
		BaseNode startNode = this;
		while(startNode.getParent() != null)
		{
			startNode = startNode.getParent();
		}
		
		return(startNode);
	}
    
	public void setParent(BaseNode parent)
	{
		this.parent = parent;
	}
	
	public String toString()
	{
		return("BaseNodeImpl: " + name);
	}
}
