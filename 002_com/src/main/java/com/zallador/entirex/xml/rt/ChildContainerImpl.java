package com.zallador.entirex.xml.rt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A container to store child nodes
 * reachable from this node by the name of the child node elements.
 * The ChildContainer allows to add several child nodes with
 * the same name, and to navigate through multiple children by
 * index if they have the same name. 
 */
public class ChildContainerImpl implements ChildContainer {

	/**
	 * Holds every child in insertion order; a child's position here is the value stored in
	 * childsIndex.
	 */
	Vector childs = new Vector();
	/**
	 * Maps a child name to a Vector of Integer positions into childs, in the order the children
	 * were added.
	 */
	Hashtable childsIndex = new Hashtable();

	/**
	 * Add child node by the specified child node.
	 */ 
	public BaseNode addChild(BaseNode child) {
		if (childs == null) {	
			childs = new Vector();	 // this vector contains all child nodes
			childsIndex = new Hashtable(); // index the child nodes
		}
		childs.addElement(child);
		// The index entry must point at the slot just filled, so this runs only after addElement.
		putIndex(child.getName(), childs.size() - 1);	
		return child;
	}
	/*
	 * Get the child node with the specified index.
	 * Returns the child node or null if there is not such a child.
	 * 
	 * @param index the index of the child. Must be within 0 and getChildCount()-1.
	 */
	public BaseNode getChild(int index) {
		// An index outside 0..getChildCount()-1 makes elementAt throw rather than return null.
		if (childs != null)
			return (BaseNode) childs.elementAt(index);
		return null;
	}

	/**
	 * Get the child node with the specified name.
	 * Note, that the name of a node may not be unique. A node may have
	 * multiple children with the same name. In this case it will return 
	 * the first child which was added to the container.
	 */
	public BaseNode getChild(String childName) {
		if (childsIndex != null) {
			Vector r = (Vector) childsIndex.get(childName);
			if (r != null) {
				// A name's Vector is created only when a position is added to it, so element 0 is
				// present whenever the name is present.
				Integer n = (Integer) r.elementAt(0);
				return (BaseNode) childs.elementAt(n.intValue());
			}
		}
		return null;
	}
	
	/**
	 * Get the child node with the specified name and index.
	 * Returns the child node or null if there is not such a child.
	 * 
	 * @param name  the name of the child, e.g. path element. 
	 * @param index the index of the child. Must be within 0 and getChildCount(name)-1.
	 * @return the child node or null if there is no such a child.
	 */
	public BaseNode getChild(String name, int index) {
		if (childs != null) {
			Vector r = (Vector) childsIndex.get(name);
	
			// A negative index is not caught here and makes elementAt throw.
			if (r != null && index < r.size()) {
				Integer i = (Integer) r.elementAt(index);
				return (BaseNode) childs.elementAt(i.intValue());
			}
		}
		return null;
	}

	/**
	 * Get the number of childs for this node.
	 */
	public int getChildCount() {
		return childs != null ? childs.size() : 0;
	}
	/**
	 * Get the number of childs with the specified name
	 */
	public int getChildCount(String name) {
		if (childs != null) {
			Vector r = (Vector) childsIndex.get(name);
			return r != null ? r.size() : 0;
		}
		return 0;
	}
	/**
	 * Get all child names of the node.
	 */
	public Enumeration names() {
		// The enumeration yields child nodes, not names, grouped by name in the order the keys are
		// popped.
		return new Enumerator(childsIndex, childs);
	}
	/**
	 * @param name name of the node
	 * @param index index of the node
	 */
	private void putIndex(String name, int index) {
		Vector v = (Vector) childsIndex.get(name);
		if (v == null) {
			v = new Vector();
			childsIndex.put(name, v);
		}
		v.addElement(new Integer(index));
	}
	
	/**
	 * Walks the name keys through a stack and, for each name, the positions listed for it.
	 */
	private class Enumerator implements Enumeration {
		private Enumeration nameIndex;
		private Hashtable childsIndex;
		private Vector childs;
		private Stack names;
		
		public Enumerator(Hashtable childsIndex, Vector childs) {
			this.childsIndex = childsIndex;
			this.childs = childs;
			names = new Stack();
			Enumeration e = childsIndex.keys();
			while (e.hasMoreElements()) {
				names.push(e.nextElement());
			}
			// Loads the first name's positions up front. With no children nameIndex is an empty
			// enumeration.
			if (!nextName())
				nameIndex = new Vector().elements();
		}

		public boolean hasMoreElements() {
			return nameIndex.hasMoreElements();
		}

		public Object nextElement() {
			Integer idx = (Integer) nameIndex.nextElement();
			// Moves on to the next name as soon as the current one runs out, so hasMoreElements
			// needs to check only nameIndex.
			if (!nameIndex.hasMoreElements()) 
				nextName();
								
			return childs.elementAt(idx.intValue());
		}
		
		private boolean nextName() {
			if (!names.isEmpty()) {
				Vector vi = (Vector) childsIndex.get(names.pop());
				nameIndex = vi.elements();
				return true;
			} else
				return false;
		}
	}
}
