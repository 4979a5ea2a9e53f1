/*
 * Ordered set of named attributes, reachable by position or by name, with add and update
 * operations.
 */
package com.zallador.entirex.xml.rt;

public interface AttributeContainer
{
	void addAttribute(String name, String value);
	int getAttributeCount();
	int getAttributeIndex(String name);
	String getAttributeName(int idx);
	String getAttributeValue(int idx);
	String getAttributeValue(String name);
	void setAttribute(int idx, String newValue);
	void setAttribute(String name, String value);
}
