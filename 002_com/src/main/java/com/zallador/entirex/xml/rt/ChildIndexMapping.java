package com.zallador.entirex.xml.rt;

/**
 * A MapNode with an index (zero based)
 * position.
 *
 * Example /book/chapter#0/title.
 */
 class ChildIndexMapping extends MapNode {
	protected int index;
	protected String childName;
	public ChildIndexMapping(int index) {
		// The key has the form "#n", e.g. index 2 gives "#2".
		super(getKey(index));
		this.index = index;
		this.childName = null;
	}
	
	/**
	 * Leaves index at -1; a subclass sets the real index later through setIndex.
	 */
	protected ChildIndexMapping(String key) { 
			// for ChildIteratorMapping
		super(key);
		index = -1;
		childName = null;
	}

	public ChildIndexMapping(String childName, int index) {
		// The key has the form "name#n", e.g. ("chapter", 0) gives "chapter#0".
		super(getKey(childName,index));
		this.childName = childName;
		this.index = index;
	}
	/**
	 * returns childName.
	 */
	public String getChildName() {
		return childName;
	}
	/**
	 * Get index.
	 */
	public int getIndex() {
		return index;
	}
	/**
	 * build the key of the entry
	 *
	 * @param index of the child that has to be accessed.
	 */
	public static String getKey(int index) {
		return new StringBuffer("#").append(index).toString();
	}
	/**
	 * build the key of the entry
	 *
	 * @param childName of the child that has to be accessed.
	 * @param index of the child that has to be accessed.
	 */
	public static String getKey(String childName, int index) {
		// String.valueOf makes a null name come out as "null#n".
		return new StringBuffer(String.valueOf(childName)).append(getKey(index)).toString();
	}
	
	public BaseNode go(BaseNode bn) {
		if (bn != null)
			return childName != null ? bn.getChild(childName, index) : bn.getChild(index);
		else
			return null;
	}
	/**
	 * Set index
	 */
	public void setIndex( int indexValue ) {
		index = indexValue;
	}
	
	public String toString() {
		return new StringBuffer("ChildIndexMapping[").append(name).append(", ").append(index)
		                               .append("(").append(index).append(")").append("]").toString();	
	}
}
