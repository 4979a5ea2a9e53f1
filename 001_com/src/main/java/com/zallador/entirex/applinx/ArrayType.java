/*
 * Wraps one element type for an unbounded array, kept as a one-entry list so the list-walking
 * serializers handle each element.
 */
package com.zallador.entirex.applinx;

import java.util.LinkedList;

/**
 * Used to handle unbounded arrays.
 * 
 */

class ArrayType extends Type {

	private LinkedList<Type> subtype = new LinkedList<Type>();

	ArrayType(final Type _subtype)
	{
		super(ApplinXConstants.TYPE.TYPE_ARRAY);
		this.subtype.add(_subtype);
	}

	LinkedList<Type> getSubtype()
	{
		return subtype;
	}
}
