package com.zallador.entirex.xml.rt;

/*
 * Base class of the RPC value nodes (scalars, structures and arrays).
 */
public class RPCValueNode
	extends BaseValueNodeImpl
{

	/**
	 * Default constructor.
	 */
	public RPCValueNode()
	{
		super();
	}

	/**
	 * Create a RPCValueNode node.
	 */
	public RPCValueNode(RPCType rpctype)
	{
		this.basetype = rpctype;
	}
	
	/**
	 * Get the name of the object.
	 */
	public String getName()
	{
		String		name = null;

		if (basetype != null)
			name = basetype.getName();
		return (name);
	}

	/**
	 * Set object value
	 */ 
	public void setValue(String value)
	{
	    /* apply trimming the received value for RPC */
		if ( ((RPCType)this.basetype).getTrimmingFlag() )
		{
			// When trimming is on, a null value is ignored and the previous value is kept.
			if (value != null)
		    	this.value = value.trim();			
		}
		else
		{
			this.value = value;
			// Without the trimming flag, only values that start or end with a NUL character are
			// trimmed. String.trim removes NUL because it is at or below a space.
			if ( hasZeroCharacter(value) )
			{
				this.value = value.trim();
			}
			else
			{
				this.value = value;
			}
		}
	}

	public void setMappedValue(String value)
	{
		if ( hasZeroCharacter(value) )
		{
			this.value = value.trim();
		}
		else
		{
			this.value = value;
		}
	}
	
	private boolean hasZeroCharacter(String aValue)
	{
	    // Only the first and last characters are checked, so a NUL in the middle does not cause
	    // trimming.
	    return aValue != null 
	    	&& aValue.length() > 0
	    	&& (aValue.charAt(0) == '\0'
	    		|| aValue.charAt(aValue.length() - 1) == '\0');
	}

	/**
	 * Get the value of the object.
	 *
	 * @return	 the value as a string
	 */
	public String getValue()
	{
	    // A null value falls back to the scalar type's default value. An empty string set by
	    // resetValue does not fall back.
	    if (value == null && basetype != null && basetype instanceof RPCTypeScalar)
	    	return ((RPCTypeScalar) basetype).getDefaultValue();
		return value;
	}

	/**
	 * Reset the value.
	 */
	public void resetValue()
	{
		value = "";
	}

	/**
	 * Get the type of the object.
	 *
	 * @return	 the type as an RPCType object.
	 */
	public RPCType getType()
	{
		return((RPCType) basetype);
	}

	/* protected */

	protected String value = null;			/* value of the element */


	private BaseValueNodeImpl nextNode = null;
	protected void nextElement(BaseValueNodeImpl node)
	{
			this.nextNode = node;
	}

	protected BaseValueNodeImpl nextElement()
	{
			return (this.nextNode);
	}

	private BaseValueNodeImpl previousNode = null;
	protected void previousNode(BaseValueNodeImpl node)
	{
			this.previousNode = node;
	}

	protected BaseValueNodeImpl previousNode()
	{
			return (this.previousNode);
	}
}
