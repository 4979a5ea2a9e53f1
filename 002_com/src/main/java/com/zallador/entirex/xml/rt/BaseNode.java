/*
 * Named tree node with a parent link and attribute access.
 */
package com.zallador.entirex.xml.rt;

public interface BaseNode extends ChildContainer
{
	AttributeContainer getAttributes();
	String getName();
	BaseNode getParent();
	void setParent(BaseNode parent);
}
