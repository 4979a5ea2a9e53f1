/*
 * Keeps attributes in insertion order as Value entries in a Vector, while a Hashtable maps each
 * name to its position, so lookups by name and by index reach the same entry. No attribute is ever
 * removed, so a stored index stays valid.
 */
package com.zallador.entirex.xml.rt;

import java.util.Hashtable;
import java.util.Vector;

class AttributeContainerImpl implements AttributeContainer 
{
	private Vector values;
	private Hashtable nameindex;

    /**
     * Because this is true, every non-null value is trimmed of surrounding whitespace before it is
     * stored.
     */
    static final boolean DO_TRIM = true;

	class Value 
	{
		private String name;
		private String value;	

		public Value(String name, String value) 
		{
			this.name = name;
			setValue(value);
		}
        
		public String getName()
		{
		    return(name);
		}

		public String getValue() 
        {
            return(value);
        }

		/**
		 * null is stored unchanged; any other value is trimmed, so " a b " reads back as "a b".
		 */
		public void setValue(String value) 
        {
            if(value != null)
            {
                if(DO_TRIM)
                {
                    this.value = value.trim();
                }
                else
                {
                    this.value = value;
                }
            }
            else
            {
                this.value = value;
            }
        }        
	}



	public AttributeContainerImpl() {
    	nameindex = new Hashtable();
		values = new Vector();
	}

	public AttributeContainerImpl(String el_name, String value) {
    	this();
		addAttribute(el_name, value);
	}

	/**
	 * A new name gets the current size as its index, so the third distinct name gets 2; a repeated
	 * name keeps its index and only its value is replaced.
	 */
	public void addAttribute(String el_name, String value) {
		Integer key = (Integer) nameindex.get(el_name);
		if (key == null) {
			key = new java.lang.Integer(values.size());
			nameindex.put(el_name, key);
			values.addElement(new Value(el_name, value));
		} else {
			((Value) values.elementAt(key.intValue())).setValue(value);
		}
	}


	public int getAttributeCount() {
		return(values.size());
	}

	public int getAttributeIndex(String el_name) {
		int idx = -1;
		Integer key = (Integer) nameindex.get(el_name);
		if (key != null)
			idx = key.intValue();
		return(idx);
	}

	/**
	 * An index outside 0 to count minus 1 gives null.
	 */
	public String getAttributeName(int idx) {
		String name = null;

		if (0 <= idx && idx < getAttributeCount()) {
            name = ((Value) values.elementAt(idx)).getName();
		}
		return(name);
	}


	/**
	 * This overload has no range check, so an out-of-range index throws from the Vector.
	 */
	public String getAttributeValue(int idx) {
        return(((Value) values.elementAt(idx)).getValue());
	}

	public String getAttributeValue(String el_name) {
		String value = null;
		Integer key = (Integer) nameindex.get(el_name);
		if (key != null)
			value = ((Value) values.elementAt(key.intValue())).getValue();
		return(value);
	}

	/**
	 * An index out of range is ignored without any error.
	 */
	public void setAttribute(int idx, String value) {
		if (0 <= idx && idx < getAttributeCount())
			((Value) values.elementAt(idx)).setValue(value);
	}

	/**
	 * An unknown name is appended through addAttribute rather than ignored.
	 */
	public void setAttribute(String el_name, String value) {
		Integer key = (Integer) nameindex.get(el_name);

		if (key != null) {
			((Value) values.elementAt(key.intValue())).setValue(value);
		} else
			addAttribute(el_name, value);
	}

	
}
