package com.zallador.entirex.xml.rt;

import java.util.ArrayList;

/**
 * A stack of objects (null allowed) that can also be read and replaced by position, the bottom
 * element being at position 0.
 */
class ObjectStack
{
	private final ArrayList<Object> elements = new ArrayList<Object>();

	/** Pushes an object. */
	void add(Object element)
	{
		elements.add(element);
	}

	/** Gets the object at a position. */
	Object get(int index)
	{
		return elements.get(index);
	}

	/** Gets the top of the stack. */
	Object lastElement()
	{
		return elements.get(elements.size() - 1);
	}

	boolean isEmpty()
	{
		return elements.isEmpty();
	}

	/** Pops the top of the stack. */
	Object remove()
	{
		return elements.remove(elements.size() - 1);
	}

	/** Replaces the object at a position. */
	void replace(int index, Object element)
	{
		elements.set(index, element);
	}
}
