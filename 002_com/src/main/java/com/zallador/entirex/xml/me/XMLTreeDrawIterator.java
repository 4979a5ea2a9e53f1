package com.zallador.entirex.xml.me;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
* Base class for drawing iterator (used for screen paint).
* Extends XMLIterator to walk through the mapping tree.
* 
*/
public class XMLTreeDrawIterator extends XMLIterator {
	
	public XMLTreeDrawIterator(XMLVisitor pXMLVisitor) {
		super(pXMLVisitor);
	}
	
/** iterates over a certain node
 * 
 * @param pTreePart The tree node
 * @param pNode the parent node
 */
	public void iterateNode(XMLTreePart pTreePart, DefaultMutableTreeNode pNode) {
		pXMLVisitor.setRoot(pNode);
		// The visitor is first told the parent node; visiting then creates the child node that
		// getSubNode returns for recursing.
		pTreePart.takeVisitor(pXMLVisitor);
		
		Vector pXMLTreePartMembers = pTreePart.getParts();
		if (pXMLTreePartMembers.size() > 0) {
			// Children are attached under the node just created for this part, not under the
			// passed parent, which builds the nesting.
			iterateOver(pXMLTreePartMembers, pXMLVisitor.getSubNode());
		}
	}

/** iterates over a vector of parts
 * 
 * @param pParts the vector of parts
 * @param pRoot the root node 
 */
	public void iterateOver(Vector pParts, DefaultMutableTreeNode pRoot) {
		for (int i=0; i < pParts.size(); i++) {
			startIteration((XMLTreePart) pParts.elementAt(i), pRoot);
		}
	}

/** starts the iteration
 * 
 * @param pTreePart The tree part
 * @param pNode The parent node
 */
	public void startIteration(XMLTreePart pTreePart, DefaultMutableTreeNode pNode) {
		// Depth-first, pre-order: a part's node is added before any of its children.
		iterateNode(pTreePart, pNode);
	}
}
