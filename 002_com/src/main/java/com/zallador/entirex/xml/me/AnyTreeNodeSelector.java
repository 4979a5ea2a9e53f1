package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

/**
 * The "any tree" node selector provides callback 
 * methods for selecting tree nodes
 */
public interface AnyTreeNodeSelector {

	/**
	 * treeNodeType tells which kind of IDL node was picked.
	 */
	public void selectIDLTreeNode(RPCProgram idlProgram, RPCParam idlParameter, char treeNodeType);
	public void selectTaminoNode(TaminoMappingPart taminoMappingPart);
	/**
	 * Each method reports a selection in one of the three trees.
	 */
	public void selectXMLTreeNode(XMLTreePart selectedXMLTreeNode);

}
