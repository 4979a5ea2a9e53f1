/*
 * Keeps an object's attributes in insertion order and in a map keyed by internal name (namespace
 * URI plus local name), so each name is stored once. A repeated name updates the stored instance,
 * and deletion removes it from both structures.
 */
package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The AttributeContainer class abstracts the structure of the attributes of
 * objects.
 */

class AttributeContainer {

	/* Attibutes cannot have same attributes => only easy Hashtable */
	private final List<Attribute> values;

	private final Map<String, Attribute> nameindex = new HashMap<>();

	private int iCount = 0;


	AttributeContainer() {
		values = new ArrayList<>();
	}


	void addAttribute(String att, String strvalue) {
		// The short overloads pass suppression flag 0, which Attribute.isRequired reads as
		// required.
		addAttribute(null, null, att, strvalue, 0);
	}


	void addAttribute(String att, String strvalue, int nvs) {
		addAttribute(null, null, att, strvalue, nvs);
	}

	
	void addAttribute(String nsprefix, String nsuri, String att,
			String strvalue) {
		addAttribute(nsprefix, nsuri, att, strvalue,
				0);
	}


	void addAttribute(String prefix, String uri, String localname,
			String strvalue, int nvs) {
		Attribute result;
		Attribute att = null;

		// look up the attribute by its internal name
		result = new Attribute(prefix, uri, localname, strvalue, nvs);
		// The new Attribute is built only to derive the key, and it is dropped if the name already
		// exists.
		String internalname = result.getInternalName();
		att = nameindex.get(internalname);
		// A new entry keeps strvalue as its default value; an existing one gets it trimmed as its
		// current value, which getValue prefers when not empty.
		if (att == null) {
			nameindex.put(internalname, result);
			values.add(result);
			iCount++;
		} else {
			// Exists => Overwrite
			att.setValue(strvalue);
			att.setNullValueSuppression(nvs);
		}
	}


	void addAttribute(Attribute attribute) {
		Attribute att = null;

		String sInternalName = attribute.getInternalName();
		att = nameindex.get(sInternalName);
		if (att == null) {
			nameindex.put(sInternalName, attribute);
			values.add(attribute);
			iCount++;
		} else {
			// Exists => Overwrite
			att.setValue(attribute.getValue());
			att.setNullValueSuppression(attribute.getNullValueSuppression());
		}
	}


	int getAttributeCount() {
		return iCount;
	}


	String getAttributeValue(String uriname) {
		String attvalue = null;
		Attribute att = nameindex.get(uriname);
		if (att != null) {
			attvalue = att.getValue();
		}
		return attvalue;
	}


	Attribute getAttribute(String uriname) {
		return nameindex.get(uriname);
	}


	Attribute getAttribute(int index) {
		Attribute result = null;

		// Out-of-range or negative indexes return null instead of throwing.
		if (index >= 0 && index < getAttributeCount()) {
			result = values.get(index);
		}
		return result;
	}


	void deleteAttribute(String sInternalname) {
		Attribute delAtt = nameindex.get(sInternalname);
		if (delAtt != null) {
			nameindex.remove(sInternalname);
			// The entry is located by identity, and later indexes shift down by one.
			for (int i = 0; i < values.size(); i++) {
				if (delAtt == values.get(i)) {
					values.remove(i);
					break;
				}
			}
			iCount--;
		}
	}
}
