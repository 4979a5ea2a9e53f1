package com.zallador.entirex.xml.rt;

/**
 *  A Mapping which iterates over all
 *  child nodes.
 *
 *  Example: /book/chapter#* /title means iterate over all chapters.
 */
class ChildIteratorMapping extends ChildIndexMapping {
	public ChildIteratorMapping() {
		// Key "*" iterates over every child, whatever its name.
		super(KEY);
	}
	
	public ChildIteratorMapping(String childName) {
		// Key "name*", e.g. "chapter*", iterates over the children named chapter.
		super(new StringBuffer(String.valueOf(childName)).append(KEY).toString());
		this.childName = childName;
	}			
	private static String KEY = "*"; // mapKey for iterators

	public static String getKey() { return KEY; }
	
	/**
	 * build the key of the entry
	 *
	 * @param childName of the child that has to be accessed that is iterated.
	 */
	public static String getKey(String childName) {
		return new StringBuffer(String.valueOf(childName)).append(KEY).toString();
	}

}
