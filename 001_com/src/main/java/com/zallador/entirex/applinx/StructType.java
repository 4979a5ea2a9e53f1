/*
 * Holds a group's field types in order; serializers push this list on the thread-local stack while
 * handling the nested object.
 */
package com.zallador.entirex.applinx;

import java.util.LinkedList;

/**
 * Used for Groups
 * 
 */

class StructType extends Type {

	private LinkedList<Type> subtypes;

	StructType(final LinkedList<Type> _subtypes)
	{
		super(ApplinXConstants.TYPE.TYPE_STRUCT);
		this.subtypes = _subtypes;
	}

	LinkedList<Type> getSubtypes()
	{
		return subtypes;
	}
}
