package com.zallador.entirex.xml.me;

import javax.swing.tree.DefaultMutableTreeNode;

/** Visitor implementation for the drawing visitor. 
 *  Called by XMLTreeDrawIterator. Adds the visited parts as tree nodes
 *
 */
public class XMLTreeDrawVisitor extends XMLVisitor {

/** Visits an attribute part of the mapping tree.
 * 
 */
	public void visitXMLAttribute(XMLTreePart pTreePart) {
		// pRoot must have been set by the iterator before each visit; pSubNode is read afterwards
		// as the parent for children.
		pSubNode = new DefaultMutableTreeNode(pTreePart);
		pRoot.add(pSubNode);
	}

/** Visits an element part of the mapping tree.
 * 
 */
	public void visitXMLElement(XMLTreePart pTreePart) {
		pSubNode = new DefaultMutableTreeNode(pTreePart);
		pRoot.add(pSubNode);
	}

}
