/*
 * Ordered children, looked up by index, by name, or by name with an index.
 */
package com.zallador.entirex.xml.rt;

import java.util.Enumeration;

public interface ChildContainer
{
	BaseNode addChild(BaseNode n);
	BaseNode getChild(int idx);
	BaseNode getChild(String name);
	BaseNode getChild(String name, int idx);
	int getChildCount();
	int getChildCount(String name);
	Enumeration names();
}
