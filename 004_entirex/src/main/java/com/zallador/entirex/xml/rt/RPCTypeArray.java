package com.zallador.entirex.xml.rt;

/**
 * Type class for an array dimension. Its single child is the type of the items (a scalar, a
 * structure or the next dimension); the size is the number of items, 0 for an unbounded variable
 * array.
 */
public class RPCTypeArray
	extends RPCTypeContainer
{

	/**
	 * @param name the name of the array parameter
	 * @param items number of items, the upper bound of a variable array or 0 if unbounded
	 * @param variable true for a variable array
	 * @param direction direction of the parameter
	 */
	public RPCTypeArray(String name, int items, boolean variable, int direction)
	{
		super(name, ARRAY, direction);
		this.size = items;
		this.bVariableSized = variable;
	}

	/**
	 * Create a RPCValueArray.
	 */
	public RPCValueNode createValueNode()
	{
		return (new RPCValueArray(this));
	}
}
