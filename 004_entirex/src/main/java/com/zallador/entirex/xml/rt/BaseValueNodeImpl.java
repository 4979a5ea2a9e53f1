/*
 * Keeps a node's children in two forms at once: one list in insertion order, and a set of lists
 * grouped by name. Callers can then reach a child by its overall position, or by name and its
 * position among same-named siblings. Every add sets the child's parent and updates both forms
 * together, and reset clears both. Names come from the node's basetype, so each node needs a
 * basetype before it is added.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Hashtable;

public class BaseValueNodeImpl {
	protected ArrayList<BaseValueNodeImpl> childs = new ArrayList<BaseValueNodeImpl>();
	protected BaseNode basetype = null;
	/**
	 * Maps a child name to its same-named children. A list is only created on the first add for
	 * that name, so any list stored here holds at least one child.
	 */
	protected Hashtable<String, ArrayList<BaseValueNodeImpl>> childsIndex = new Hashtable<String, ArrayList<BaseValueNodeImpl>>();
	protected BaseValueNodeImpl parent;

	public void setParent(BaseValueNodeImpl parent) {
		this.parent = parent;
	}

	public BaseValueNodeImpl getParent() {
		return parent;
	}

	protected void reset() {
		// Reset the values of child/lists for this node
		this.childs.clear();
		this.childsIndex.clear();
	}
	protected String getName() {
		return basetype.getName();
	}

	public BaseValueNodeImpl addChild(BaseValueNodeImpl child) {
		child.setParent(this);
		this.childs.add(child);
		String name = child.basetype.getName();
		ArrayList<BaseValueNodeImpl> vChildren = this.childsIndex.get(name);
		if (vChildren == null) {
			vChildren = new ArrayList<BaseValueNodeImpl>();
			this.childsIndex.put(name, vChildren);
		};
		vChildren.add(child);
		return child;
	}

	/**
	 * An index at or past the end appends. The per-name list is always appended to, so name
	 * lookups follow the order of addChild calls, not the order in childs. For example, inserting
	 * B at index 0 after A of the same name gives childs [B, A], but getChild(name, 0) still
	 * returns A.
	 */
	public BaseValueNodeImpl addChild(BaseValueNodeImpl child, int index) {
		child.setParent(this);
		int iVectorSize = childs.size();
		if (iVectorSize <= index) {
			this.childs.add(child);
		} else {
			this.childs.add(index, child);
		}
		String name = child.getName();
		ArrayList<BaseValueNodeImpl> vChildren = this.childsIndex.get(name);
		if (vChildren == null) {
			// this is the first child, we create a list
			vChildren = new ArrayList<BaseValueNodeImpl>();
			this.childsIndex.put(name, vChildren);
		};
		vChildren.add(child);
		return child;
	}

	public BaseValueNodeImpl getChild(String name) {
		BaseValueNodeImpl bn = null;
		ArrayList<BaseValueNodeImpl> vChildren = this.childsIndex.get(name);
		if (vChildren != null) {
			bn = vChildren.get(0);
		}
		return bn;
	}

	public int getChildCount() {
		return childs.size();
	}

	public BaseValueNodeImpl getChild(int index) {
		BaseValueNodeImpl bn = null;
		if (this.childs.size() > index) {
			bn=this.childs.get(index);
		}
		return bn;
	}

	public int getChildCount(String name) {
		int numberOfChildren = 0;
		ArrayList<BaseValueNodeImpl> vindexes = childsIndex.get(name);
		numberOfChildren = vindexes!=null ? vindexes.size() : 0;
		return numberOfChildren;
	}

	public BaseValueNodeImpl getChild(String name, int i) {
		BaseValueNodeImpl bn = null;
		ArrayList<BaseValueNodeImpl> vChildren = this.childsIndex.get(name);
		if (vChildren != null) {
			if (i<vChildren.size()) {
				bn = vChildren.get(i);
			}
		}
		return bn;
	}

	public ArrayList<BaseValueNodeImpl> getChildren() {
		return this.childs;
	}

	/**
	 * Unknown names get a new empty list, so callers can iterate without a null check. A known
	 * name returns the index list itself.
	 */
	public ArrayList<BaseValueNodeImpl> getChildren(String name) {
		ArrayList<BaseValueNodeImpl> vChildren = this.childsIndex.get(name);
		if (vChildren == null) {
			vChildren = new ArrayList<BaseValueNodeImpl>(0);
		}
		return vChildren;
	}

}
