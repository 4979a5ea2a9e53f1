/*
 * Holds the text of one element instance typed by an XMLTypeElement, accumulating character data
 * across setValue calls. Readers get the type's default whenever the stored text equals the type's
 * null value. whitespaceUsage decides whether text is trimmed on the way in and out, and the class
 * also carries an attribute container and a reference string.
 */
package com.zallador.entirex.xml.rt;

class XMLValueElement extends BaseValueNodeImpl
{
	protected AttributeValueContainer attValContainer = null;
	private String sValue = "";
	
	
	public void setNullValueSuppression(boolean bNvs)
	{
		bNVSuppression = bNvs;
	}
	
	public boolean isNullValueSuppression()
	{
		return bNVSuppression;
	}
	
	private int whitespaceUsage=  0;
	private boolean bNVSuppression = false;
	
	public XMLValueElement(XMLTypeElement basetype)
	{
		this(null, basetype, null);
	}
	
	protected XMLValueElement(XMLTypeElement basetype, XMLValueElement child)
	{
		this(null, basetype, child);
	}
 
	protected XMLValueElement(BaseValueNodeImpl valueParent, XMLTypeElement basetype, XMLValueElement child)
	{
		super();
		this.basetype = basetype;
		sValue = "";
		
		// valueParent receives child rather than this node, and child is then also added to this
		// node.
		if (valueParent != null)
		{
			valueParent.addChild(child);
		}

		if (child != null)
		{
			this.addChild(child);
		}
	}


	@Override
	protected void reset()
	{
	  
		 // After a reset, getValue returns the type's default if one is defined.
		 sValue = ((XMLTypeElement)basetype).getNullValue();
	  
	}


	/**
	 * Appends rather than replaces. With whitespaceUsage 0, calls with " ab " then "cd" store
	 * "abcd", while null clears the value.
	 */
	public void setValue(String value)
	{
		if (value == null)
		{
			sValue = "";
		}
		else
		if (this.whitespaceUsage != 0 && getType().getInternalDataType() == XMLRuntimeConstants.INTERNAL_DT_STRING)
		{
			sValue += transformWhiteSpace(value);
		}
		else
		{
			sValue += value.trim();
		}
	}
	
	private String transformWhiteSpace(String input)
	{
		// Whitespace is accepted as given.
		return input;
	}

	public void setMappedValue(String value)
	{
		// Replaces the whole text, with no trimming.
		this.sValue = value;
	}

	public String getValue()
	{
		String sResult = sValue;

		String s = sResult;
		// If the stored text equals the null value and the default is " 5 ", this returns "5" when
		// whitespaceUsage is 0.
		if (s.equals(((XMLTypeElement)basetype).getNullValue()))
		{
			String sDefault = ((XMLTypeElement)basetype).getDefaultValue();
			if (sDefault != null)
			{
				s = sDefault;
			}
		}
		sResult = s;

		if (this.whitespaceUsage == 0)
			sResult = sResult.trim();

		return (sResult);
	}

	public String getOriginalValue()
	{
		String s = sValue;
		// Same substitution as getValue but untrimmed, so the example above yields " 5 ".
		if (s.equals(((XMLTypeElement)basetype).getNullValue()))
		{
			String sDefault = ((XMLTypeElement)basetype).getDefaultValue();
			if (sDefault != null)
			{
				s = sDefault;
			}
		}
		return (s);
	}

	public XMLTypeElement getType()
	{
		return (XMLTypeElement)basetype;
	}

	public AttributeValueContainer getAttributes()
	{
		return attValContainer;
	}

	public void setAttributes(AttributeValueContainer container)
	{
		attValContainer = container;
	}

	protected void acceptWhitespaces(int iAccept)
	{
		// Nonzero keeps whitespace in setValue for string-typed elements and in getValue.
		this.whitespaceUsage = iAccept;
	}

	protected int acceptWhitespaces()
	{
		return whitespaceUsage;
	}

	private String hReference = null;

	protected String getReference()
	{
		return hReference;
	}

	protected void setReference(String objRef)
	{
		hReference = objRef;
	}
}
