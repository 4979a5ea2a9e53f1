package com.zallador.entirex.xml.rt;

import java.util.Enumeration;

/**
 * A container to store child nodes
 * reachable from this node by the name of the child node elements.
 * The ChildContainer allows to add several child nodes with
 * the same name, and to navigate through multiple children by
 * index if they have the same name. 
 */
public class ChildContainerNoChilds implements ChildContainer {

	/** 
	 * Add child node by the specified child node.
	 */
	public BaseNode addChild(BaseNode child) {
		// This container holds no children; adding is ignored and null is returned.
		return null;
	}
	/**
	 * Get the node by the specified name and index.
	 * Returns the existing node or null if there is not such a child.
	 *
	 * @param name the name of the child, e.g. path element. 
	 * @param index   the index of the child. Must be within 0 and getChildCount(name)-1.
	 * @return the existing node or null if there is no such a child.
	 */
	public BaseNode getChild(String name, int index) {
		// Every lookup returns null because the container is always empty.
		return null;
	}
	/**
	 * Get the child node with the specified name.
	 * Note, that the name of a node may not be unique. A node may have
	 * multiple children with the same name. In this case it will return
	 * the first child which was added to the container.
	 */
	public BaseNode getChild(String name) {
		return null;
	}
	
	/**
	 * Get the child node with the specified index.
	 * 
	 * @param index   the index of the child. Must be within 0 and getChildCount()-1.
	 */
	public BaseNode getChild(int index) {
		return null;
	}
	/**
	 * Get the number of childs for this node.
	 */
   public int getChildCount() {
		// Both counts are always zero.
		return 0;
	}
	/**
	 * Get the number of childs with the specified name
	 */
   public int getChildCount(String name) {
		return 0;
	}

	/**
	 * Get all child names of the node.
	 */
	public Enumeration names() {
		// Returns null, not an empty Enumeration, so callers must check before iterating.
		return null;
	}
}
