package com.zallador.entirex.xml.rt;

/**
 *  A MapNode with an name.
 *
 *  Example /book/chapter/title (in this case, childs are
 *  identified by their names "book", "chapter" and "title".
 */
class ChildNameMapping extends MapNode {
	public ChildNameMapping(String name) {
		super(getKey(name));
	}		
	
	/**
	 * return the key of the entry
	 */
	
	public static String getKey(String str) {
		// The key is the name itself, so lookups by plain path element find this node.
		return str;
	}
	
	public BaseNode go(BaseNode bn) {
		if (bn != null)
			return bn.getChild(name);
		else
			return null;
	}
	
	public String toString() {
		return new StringBuffer("ChildNameMapping(")
			   .append(name).append(")").toString();
	}
}
