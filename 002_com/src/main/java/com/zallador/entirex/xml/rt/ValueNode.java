package com.zallador.entirex.xml.rt;

/**
 * Value node.  Holds a value created from a {@link TypeNode}, which is
 * available as its type.
 */
public interface ValueNode
	extends BaseNode
{
	/**
	 * Gives back the type this value was created from.
	 */
	public TypeNode	 getType();
	/**
	 * Containers return null; scalars return their stored text.
	 */
	public String   getValue();
	/**
	 * Set value of node
	 * @param value new value of node, as a String
	 */
	public void setValue(String value);
}
