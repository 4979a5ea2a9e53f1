package com.zallador.entirex.xml.rt;

import java.util.Enumeration;

/**
 * A container to store child nodes
 * reachable from this node by the name of the child node elements.
 * The ChildContainer allows to add several child nodes with
 * the same name, and to navigate through multiple children by
 * index if they have the same name. 
 */
public class ChildContainerNoChildsNoAttributes implements ChildContainer {

	/** 
	 * Add child node by the specified child node.
	 */
	public BaseNode addChild(BaseNode child) {
		// Adding is ignored; this container keeps no children.
		return null;
	}
	/**
	 * Get the attribute container.
	 */
	public AttributeContainer getAttributes() {
		// Returns null, so callers must handle having no attribute container.
		return null;
	}
	/*
	 * Get the child node with the specified index.
	 * Returns the existing child node or null if there is not such a child.
	 * 
	 * @param index the index of the child. Must be within 0 and getChildCount()-1.
	 */
	public BaseNode getChild(int index) {
		// All child lookups return null.
		return null;
	}
	
	/**
	 * Get the child node with the specified name.
	 */
	public BaseNode getChild(String name) {
		return null;
	}
	
	/**
	 * Get the child node with the specified name and index.
	 * @return the existing child node or null if there is no such a child.
	 */
	public BaseNode getChild(String name, int index) {
		return null;
   }
	/**
	 * Get the number of childs for this node.
	 */
   public int getChildCount() {return 0;}
	/**
	 * Get the number of childs with the specified name
	 */
   public int getChildCount(String name) {return 0;}
	/**
	 * Get all child names of the node. 
	 */
	public Enumeration names() {return null;}
}
