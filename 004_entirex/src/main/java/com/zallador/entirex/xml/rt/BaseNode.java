package com.zallador.entirex.xml.rt;

/**
 * The BaseNode interface is used to handle the tree structure with add- and 
 * getChild operations.
 */

interface BaseNode {

	/**
	 * With reuseNodes true an existing child of the same name is returned instead of adding the
	 * given one.
	 */
	BaseNode addChild(BaseNode child, boolean reuseNodes);

	BaseNode addChild(BaseNode child);

	/**
	 * Implementations may return null, as BaseNodeImpl does.
	 */
	BaseNode addRecursiveChild(BaseNode child);

	BaseNode getChild(String name);

	int getChildCount();

	BaseNode getChild(int pos);

	int getChildCount(String name);

	BaseNode getChild(String name, int index);

	String getName();

	void setName(String name);

	BaseNode getParent();

	void setParent(BaseNode parent);

}
