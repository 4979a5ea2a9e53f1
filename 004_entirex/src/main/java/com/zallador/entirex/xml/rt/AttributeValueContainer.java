/*
 * Indexes AttributeValue entries by their type's internal name and in insertion order, like
 * AttributeContainer but for values; a repeated name overwrites only the stored value. A separate
 * suppression counter is kept that adding and deleting never change.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The AttributeValueContainer class abstracts the structure of the attributes
 * of objects.
 */

class AttributeValueContainer {

	/* Attibutes cannot have same attributes => only easy Hashtable */
	private final HashMap<String, AttributeValue> nameindex;
	private final ArrayList<AttributeValue> values;
	int iCount = 0;
	int iSuppressCount = 0;


	AttributeValueContainer() {
		nameindex = new HashMap<>();
		values = new ArrayList<>();
	}


	void addAttribute(AttributeValue attribute) {
		// The entry needs a type, since its key comes from getType().
		String sInternalName = attribute.getType().getInternalName();
		AttributeValue att = nameindex.get(sInternalName);
		if (att == null) {
			nameindex.put(sInternalName, attribute);
			values.add(attribute);
			iCount++;
		} else {
			// Exists => Overwrite
			att.setValue(attribute.getValue());
		}
	}


	int getAttributeCount() {
		return iCount;
	}


	String getAttributeValue(String name) {
		String attvalue = null;
		AttributeValue att = nameindex.get(name);
		if (att != null) {
			attvalue = att.getValue();
		}
		return attvalue;
	}

	
	AttributeValue getAttribute(String name) {
		return nameindex.get(name);
	}


	AttributeValue getAttribute(int index) {
		AttributeValue result = null;

		// Valid indexes run from 0 to count-1; anything else yields null.
		if (index >= 0 && index < getAttributeCount()) {
			result = values.get(index);
		}
		return result;
	}


	void deleteAttribute(String sInternalname) {
		AttributeValue delAtt = nameindex.get(sInternalname);
		if (delAtt != null) {
			nameindex.remove(sInternalname);
			for (int i = 0; i < values.size(); i++) {
				// The entry is matched by identity, then iCount drops so it stays equal to the
				// list size.
				if (delAtt == values.get(i)) {
					values.remove(i);
					break;
				}
			}
			iCount--;
		}
	}

	int getSuppressCount() {
		return iSuppressCount;
	}

	/**
	 * Only this method raises iSuppressCount; nothing here resets it.
	 */
	void incrementSuppressCount() {
		iSuppressCount++;
	}
}
