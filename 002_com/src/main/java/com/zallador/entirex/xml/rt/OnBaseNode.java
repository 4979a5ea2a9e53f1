package com.zallador.entirex.xml.rt;

import java.util.Stack;

/**
 * supports finding nodes in the BaseNode tree
 * and printing them.
 */
class OnBaseNode {

	/**
	  * Find a named node from a node (root node)
	  */
  public static BaseNode findNodeByNames(BaseNode root, BaseNode stop, BaseNode bn) {
		Stack stack = new Stack();
		// Collects names from bn up to stop, not including stop. If stop is not an ancestor, this
		// walks to the top.
		while (bn != null && bn != stop) {
				stack.push(bn.getName());
				bn = bn.getParent();
		}
		BaseNode w = root;
		// Replays the names from root downward, taking the first child of each name.
		while (w != null && !stack.isEmpty()) 
			w = w.getChild(((String)stack.pop()));
		// A non-empty stack means a step found no child, so the result is null.
		if (stack.isEmpty())
			return w;
		else 
			return null;
	}
	
	/**
	  * Print a node
	*/
	public static void print(int indent, BaseNode bn) {
		if (bn != null) {
			for (int i = 0; i < indent; i ++)
				System.out.print("    ");
			System.out.println(bn.toString());
			
			for (int i = 0; i < bn.getChildCount(); i ++) {
				print(indent + 1, bn.getChild(i));
			}
		}
	}
}
