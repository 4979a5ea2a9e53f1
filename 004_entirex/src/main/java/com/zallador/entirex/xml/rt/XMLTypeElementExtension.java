/*
 * Maintains a tree of named nodes built from XMLTypeElement objects, where each node holds its own
 * program-mapping info and a use count. addChild either creates a child keyed by the element's
 * internal name or, when that name already exists, reconciles the two program mappings, bumps the
 * existing child's count and returns it. It returns null when the mappings cannot be merged.
 * remove undoes one successful addChild, and the node leaves its parent's index once its count
 * reaches zero.
 */
package com.zallador.entirex.xml.rt;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Extension for XMLTypeElement keeping track of child elements and their
 * program mapping information.
 */
class XMLTypeElementExtension {
	/**
	 * Set only by addChild, so a node built directly by a constructor has no parent, and remove
	 * reaches it once the count hits zero.
	 */
	private XMLTypeElementExtension parent;
	/**
	 * Allocated in addChild whenever the child count is zero, so a fresh table replaces the old
	 * one after the last child is removed.
	 */
	private Hashtable<String, XMLTypeElementExtension> childsIndex;
	private String name;
	private int iNumberOfChildren;
	private XMLProgramInfo xmlProgramInfo;
	/**
	 * Starts at 1 on creation; each merge in addChild adds one and each remove takes one away.
	 */
	private int useCount;

	XMLTypeElementExtension(String s)
	{
		useCount = 1;
		iNumberOfChildren = 0;
		name = null;
		xmlProgramInfo = null;
		childsIndex = null;
		parent = null;
		name = s;
	}

	XMLTypeElementExtension(XMLTypeElement xte)
	{
		useCount = 1;
		iNumberOfChildren = 0;
		name = null;
		xmlProgramInfo = null;
		childsIndex = null;
		parent = null;
		name = xte.getInternalName();
		// The node builds its own XMLProgramInfo from the element's, and later setProgramMapping
		// calls in addChild act on that object.
		if(xte.getXmlProgramInfo() != null)
			xmlProgramInfo = new XMLProgramInfo(xte.getXmlProgramInfo());
	}

	synchronized XMLTypeElementExtension addChild(XMLTypeElement xteChild)
	{
		XMLTypeElementExtension result = null;
		if(iNumberOfChildren == 0)
			childsIndex = new Hashtable<String, XMLTypeElementExtension>();
		// With program info on both sides, a kind of 1 on either side rejects the merge. Differing
		// kinds also reject, for example 3 against 4. When both kinds are 2, no branch sets
		// result, so null is returned.
		XMLTypeElementExtension bn = getChild(xteChild.getInternalName());
		if(bn != null) {
			XMLProgramInfo piNewChild = xteChild.getXmlProgramInfo();
			if(piNewChild != null) {
				XMLProgramInfo piChild = bn.xmlProgramInfo;
				if(piChild == null) {
					// The existing child has no info: a new kind-1 mapping is rejected, and any
					// other kind reuses the child without storing the new info.
					if(piNewChild.iKindOfProgramMapping == 1)
						result = null;
					else {
						result = bn;
						result.incrementCounter();
					}
				} else if(piNewChild.iKindOfProgramMapping != 1 && piChild.iKindOfProgramMapping != 1) {
					if(piChild.iKindOfProgramMapping != piNewChild.iKindOfProgramMapping)
						result = null;
					else if(piChild.iKindOfProgramMapping == 3) {
						String setting[] = piNewChild.getSetting();
						try {
							// setting[0] is passed last, after setting[1] and setting[2].
							piChild.setProgramMapping("ev", setting[1], setting[2], setting[0]);
							result = bn;
							result.incrementCounter();
						}
						catch(XMLException e) {
							// A failed merge leaves the use count unchanged.
							result = null;
						}
					} else if(piChild.iKindOfProgramMapping != 2) {
						String attributeSetting[] = piNewChild.getAttributeSetting();
						try {
							piChild.setProgramMapping("av", attributeSetting[1], attributeSetting[2], attributeSetting[0]);
							result = bn;
							result.incrementCounter();
						}
						catch(XMLException e) {
							result = null;
						}
					}
				} else
					result = null;
			} else if(bn.xmlProgramInfo != null) {
				// The new element has no info, so the existing child is reused unless its own
				// mapping is kind 1.
				XMLProgramInfo piChild = bn.xmlProgramInfo;
				if(piChild.iKindOfProgramMapping == 1)
					result = null;
				else {
					result = bn;
					result.incrementCounter();
				}
			} else {
				result = bn;
				result.incrementCounter();
			}
		} else {
			// A new name is added under the name taken from getInternalName(), and it is looked up
			// by that same name.
			XMLTypeElementExtension xteeChild = new XMLTypeElementExtension(xteChild);
			xteeChild.parent = this;
			// The count is raised before the put, because getChild only consults the index while
			// the count is nonzero.
			iNumberOfChildren++;
			childsIndex.put(xteeChild.name, xteeChild);
			result = xteeChild;
		}
		return result;
	}

	synchronized boolean remove()
	{
		boolean result = false;
		// The count never drops below zero. For example, a child returned twice by addChild needs
		// two remove calls before it leaves the parent's index and lowers the parent's child
		// count.
		if(useCount > 0)
			decrementCounter();
		if(useCount == 0) {
			String name1 = getName();
			XMLTypeElementExtension xtee = parent;
			xtee.childsIndex.remove(name1);
			xtee.decrementNumberOfChilds();
		}
		return result;
	}

	synchronized void decrementNumberOfChilds()
	{
		iNumberOfChildren--;
	}

	void decrementCounter()
	{
		useCount--;
	}

	void incrementCounter()
	{
		useCount++;
	}

	void removeProgramInfo(XMLProgramInfo pi)
	{
		int piType = pi.iKindOfProgramMapping;
		// Kinds 1 and 2 drop the stored info outright. Other kinds remove pi from it and clear it
		// once the returned remaining count is 0.
		if(piType != 1 && piType != 2) {
			int count = xmlProgramInfo.remove(pi);
			if(count == 0)
				xmlProgramInfo = null;
		} else
			xmlProgramInfo = null;
	}

	synchronized XMLTypeElementExtension getChild(String name1)
	{
		XMLTypeElementExtension result = null;
		// With zero children the index may still be null, so it is not touched.
		if(iNumberOfChildren != 0)
			result = childsIndex.get(name1);
		return result;
	}

	XMLTypeElementExtension getParent()
	{
		return parent;
	}

	String getName()
	{
		return name;
	}

	XMLProgramInfo getXmlProgramInfo()
	{
		return xmlProgramInfo;
	}

	void dump()
	{
		dump(this, 0);
	}

	/**
	 * Prints depth-first, one level deeper per generation, in the Hashtable's key order.
	 */
	private void dump(XMLTypeElementExtension elem, int level)
	{
		if(elem != null) {
			System.out.println(level + ": " + elem.getName() + " " + elem + " #=" + elem.getNumberOfChildren());
			if(elem.childsIndex != null) {
				Enumeration<String> keys = elem.childsIndex.keys();
				for(;keys.hasMoreElements();) {
					String key = keys.nextElement();
					XMLTypeElementExtension child = elem.childsIndex.get(key);
					dump(child, level + 1);
				}
			}
		}
	}

	synchronized int getNumberOfChildren()
	{
		return iNumberOfChildren;
	}

	/**
	 * Changes the count without touching the index. A value of 0 makes getChild return null and
	 * makes the next addChild allocate a new index.
	 */
	synchronized void setNumberOfChildren(int numberOfChildren)
	{
		iNumberOfChildren = numberOfChildren;
	}
}
