package com.zallador.entirex.xml.rt;

/**
 * Type node.  See {@link ValueNode} for the value form.  This
 * node is used to create objects from types.
 */
public interface TypeNode
	extends BaseNode
{
	/**
	 * Each call should return a new value node, initialised from this type.
	 */
	public ValueNode createValueNode();
}
