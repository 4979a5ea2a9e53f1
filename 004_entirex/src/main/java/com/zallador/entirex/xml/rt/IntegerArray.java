package com.zallador.entirex.xml.rt;

/**
 * 
 * <p>
 * Container class for integer elements. size() method returns the actual number
 * of elements in this array class, not the number of internal allocated
 * elements.
 * </p>
 *
 */

public class IntegerArray {

	/*
	 * variables
	 */
	private static final int DEFAULT_INIT_SIZE = 10;
	private static final int DEFAULT_INCREASE = 10;
	private static final int DEFAULT_INIT_VALUE = 0;
	// Array for holding the values
	private int[] intArray = null;
	/**
	 * count is one past the highest index written; size is the allocated capacity.
	 */
	private int count = 0; // return value for method size()
	private int size = 0; // returns arraysize

	/**
	 * Default Constructor. No parameters are supported.
	 */
	public IntegerArray() {
		super();
		intArray = new int[DEFAULT_INIT_SIZE];
		this.size = DEFAULT_INIT_SIZE;
		int iDefaultValue = DEFAULT_INIT_VALUE;
		for (int i = 0; i < size; i++) {
			intArray[i] = iDefaultValue;
		}
	}

	/**
	 * Constructor. The initial size of the allocated array can be set by
	 * initSize. All elements are set with the default value DEFAULT_INIT_VALUE.
	 * 
	 * @param initSize
	 *            Initial Size of array
	 */
	public IntegerArray(final int initSize) {
		/*
		 * Constructor. The initial size of the allocated array can be set by
		 * initSize. All elements are set with 0
		 */
		super();
		// A negative initSize throws NegativeArraySizeException.
		intArray = new int[initSize];
		this.size = initSize;
		int iDefaultValue = DEFAULT_INIT_VALUE;
		for (int i = 0; i < size; i++) {
			intArray[i] = iDefaultValue;
		}
	}

	/**
	 * Constructor. The initial size of the allocated array can be set by
	 * initSize. All elements are set with default value.
	 * 
	 * @param initSize
	 *            Initial Size of array
	 * @param initDefault
	 *            Default value for array elements
	 */
	public IntegerArray(final int initSize, final int initDefault) {
		/*
		 * Constructor. The initial size of the allocated array can be set by
		 * initSize. All elements are set with initDefault
		 */
		super();
		intArray = new int[initSize];
		this.size = initSize;
		int iDefaultValue = initDefault;
		for (int i = 0; i < size; i++) {
			intArray[i] = iDefaultValue;
		}
	}

	/**
	 * Setting new element at EOF.
	 * 
	 * @param value
	 *            Value to set
	 */
	public void add(final int value) {
		// Appends at position count, which may lie beyond entries skipped by an earlier set.
		this.set(count, value);
	}

	/**
	 * Setting new element at indexed location. If the array is not big enough
	 * it is enlarged. The value of the indexed location is overwritten.
	 * 
	 * @param index
	 *            Location to set
	 * @param value
	 *            Value to set
	 */
	public void set(final int index, final int value) {
		if (index >= this.size) {
			// Grows by at least 10, or just enough to reach index: size 10 with index 25 gives 26.
			int newsize = Math.max(this.size + DEFAULT_INCREASE, index + 1);
			int[] dummy = new int[newsize];
			for (int i = 0; i < this.size; i++) {
				dummy[i] = intArray[i];
			}
			// Gaps are filled with 0, not with the default passed to the constructor.
			for (int i = this.size; i < newsize; i++) {
				dummy[i] = 0;
			}
			intArray = dummy;
			this.size = newsize;
		}
		intArray[index] = value;
		// Writing past the end moves count to index + 1, so skipped positions are counted too.
		if (index >= count) {
			count = index + 1;
		}
	}

	/**
	 * returns element value at index.
	 * 
	 * @param index
	 *            index of location
	 */
	public int get(final int index) {
		int value = 0;
		// Indices at or past the capacity read 0 without growing the array; a negative index
		// throws.
		if (index < this.size) {
			value = intArray[index];
		}
		return value;
	}

	/**
	 * returns the actual count of elements. Only used elements in the allocated
	 * array are counted.
	 */
	public int size() {
		return this.count;
	}

	/**
	 * returns the upper bound of the allocated array.
	 */
	public int upperBound() {
		return this.size;
	}

	/**
	 * decrements number of elements by deccount
	 * 
	 */
	public void decrement(final int deccount) {
		// No lower bound: count may go negative, and the values are not cleared.
		count = count - deccount;
	}

	/**
	 * Simple dump method for debugging.
	 */
	public void dump() {
		System.out.print("IntegerArray [" + count + "]= ");
		for (int i = 0; i < this.count; i++) {
			System.out.print(intArray[i] + ",");
		}
		System.out.println();
	}
}
