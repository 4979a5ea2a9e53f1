package com.zallador.entirex.xml.rt;

import java.util.Vector;

/** 
 * <p>
 * Container Class for Indices of mapping elements. 
 * Holds a stack of indices - not the values of the Simple 
 * Element - which are stored at the mapping.
 * </p>
 *
 */

class IndexStack {

	/*
	 * variables
	 */

	int iCount = 0;

	/**
	 * START and END combine as bits: 1 | 2 gives STARTEND (3).
	 */
	static final int MARKER_NONE = 0;
	static final int MARKER_ITERATOR_START = 1;
	static final int MARKER_ITERATOR_END = 2;
	static final int MARKER_ITERATOR_STARTEND = 3;

	// Array for holding the stack
	Vector<IndexElement> indexElements = new Vector<>();


	/**
	 * Default Constructor.
	 * No parameters are supported.
	 */
	IndexStack() {
		super();
	}

	/** 
	 * Pushing a new index on stack.
	 * 
	 * @param index The buffer index
	 */

	void push(final int index) {
		// iCount must rise with every add so it stays equal to the vector size.
		indexElements.addElement(new IndexElement(index));
		iCount++;
	}

	/** 
	 * Pushing a new index on stack with iterator markers. 
	 * 
	 * @param index		The buffer index
	 * @param marker	Iterator markers
	 */
	void push(final int index, final int marker) {
		indexElements.addElement(new IndexElement(index, marker));
		iCount++;
	}

	/** 
	 * Pushing a new index on stack with iterator markers and maximum occurs of
	 * iterator.
	 * 
	 * @param index		The buffer index
	 * @param marker	Iterator markers
	 * @param maximum 	The maximum occurs of iterator
	 */
	void push(final int index, final int marker, final int maximum) {
		indexElements.addElement(new IndexElement(index, marker, maximum));
		iCount++;
	}

	/** 
	 * Removing top index from stack.
	 * 
	 * @return the removed index or -1 if the stack is empty
	 */
	int pop() {
		// An empty stack yields -1, which cannot be told apart from a pushed -1.
		int result = -1;
		if (iCount > 0) {
			IndexElement indexElement = indexElements.get(iCount - 1);
			result = indexElement.getIndex();
			indexElements.remove(iCount - 1);
			iCount--;
		}
		return result;
	}

	/** 
	 * Returns element of stack at element index.
	 * 
	 * @param elementindex Index of the element stack
	 * @return index Index of buffer 
	 */
	int get(final int elementindex) {
		int result = -1;
		// Out-of-range positions yield -1 instead of throwing.
		if(elementindex >= 0 && elementindex < iCount) {
			IndexElement indexElement = indexElements.get(elementindex);
			result = indexElement.getIndex();
		}
		return result;
	}

	/** 
	 * Returns top element of stack.
	 */
	int getTopElement() {
		int result = -1;

		// Reads the vector size, not iCount; both stay equal as long as only push and pop change
		// the stack.
		int iSize = indexElements.size();
		if (iSize > 0) {
			IndexElement indexElement = indexElements.get(iSize - 1);
			result = indexElement.getIndex();
		}
		return result;
	}

	/** 
	 * Overwrites the value of index-element at index.
	 * 
	 * @param elementindex Index of element stack
	 * @param index Index of buffer field
	 */
	void put(final int elementindex, final int index) {
		// Positions out of range are ignored.
		if(elementindex >= 0 && elementindex < iCount) {
			IndexElement indexElement = indexElements.get(elementindex);
			indexElement.setIndex(index);
		}
	}

	/** 
	 * Overwrites value of index stack element on the top of stack.
	 * 
	 * @param index Index of buffer field
	 */
	void replaceTopElement(final int index) {
		// Not guarded: on an empty stack get(-1) throws ArrayIndexOutOfBoundsException.
		IndexElement indexElement = indexElements.get(iCount - 1);
		indexElement.setIndex(index);
	}

	/**
	 * Returns number of elements on stack.
	 */
	int size() {
		return indexElements.size();
	}

	/** 
	 * ToString()-converter for IndexStack class.
	 */
	public String toString() {
		StringBuffer sbResult = new StringBuffer();

		sbResult.append("Size = ");
		sbResult.append(Integer.toString(size()));

		sbResult.append("[]=");
		// Every entry, the last included, is followed by a comma, e.g. "Size = 2[]=4,7,".
		for (int index = 0; index < size(); index++) {
			sbResult.append(Integer.toString(get(index)));
			sbResult.append(',');
		}
		return sbResult.toString();
	}
}
