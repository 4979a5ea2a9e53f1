/*
 * Holds one value for an Attribute type definition; several instances can share the same
 * Attribute, and each falls back to the type's default when its own value is empty.
 */
package com.zallador.entirex.xml.rt;

class AttributeValue {

	private Attribute baseType = null;
	private String sValue = null;
	private boolean bNullValue = false;


	AttributeValue(Attribute typeAttribute) {
		this.baseType = typeAttribute;
	}

	AttributeValue(Attribute typeAttribute, String value) {
		this.baseType = typeAttribute;
		this.sValue = value;
	}

	AttributeValue(String value) {
		this.sValue = value;
	}

	/**
	 * Gets the TypeObject (Attribute).
	 */
	final Attribute getType() {
		return baseType;
	}

	/**
	 * Gets the value as string.
	 */
	final String getValue() {
		// Null and empty both fall back to the type's default, e.g. a value set to "  " trims to
		// "" and reads as the default.
		String v = sValue;
		if (v == null) {
			v = "";
		}
		if (v.equals("")) {
			v = baseType.getDefaultValue();
		}
		return v;
	}

	/**
	 * Sets the value.
	 */
	final void setValue(String value) {
		if (value == null) {
			sValue = "";
		} else {
			sValue = value.trim();
		}
	}

	final boolean suppressable() {
		return bNullValue;
	}

	final void suppressable(boolean suppressable) {
		bNullValue = suppressable;
	}
}
