/*
 * Holds the attributes of one data field, filled in through setters, and exposes name, type and
 * maximum size through getters. toString builds a space-separated attribute list. It always
 * includes minSize and adds the default, required, optional, filler, justify and comment parts
 * only when they are set or non-empty.
 */
package com.zallador.entirex.ims.extractor;

public class DMField extends DMBase
{
	private String name;
	private String type;
	private String comment = "";
	private int minSize;
	private int maxSize;
	private String defaultValue;
	/**
	 * The default value is printed only after setDefault, even if setValueNoValidate has stored
	 * one.
	 */
	private boolean useDefault = false;
	private String filler = "";
	private String justify = "";
	private boolean required;
	private boolean optional;

	@Override
	public String toString()
	{
		// For example, minSize 4 with required and justify R gives ' minSize=4 required
		// justify="R"'.
		return
			" minSize=" + minSize +
			(
				useDefault ? 
				" default=\"" + defaultValue + "\"": ""
			) + 
			(
				required ? 
				" required": ""
			) + 
			(
				optional ? 
				" optional": ""
			) + 			
			(
				filler.length() == 0 ? "": " filler=\"" + filler + "\""
			) +
			(
				justify.length() == 0 ? "": " justify=\"" + justify + "\""
			) + 
			(
				comment.length() == 0 ? "": " comment=\"" + comment + "\""
			);
	}

	public void setMaxSize(int size)
	{
		maxSize = size;
	}

	public void setMinSize(int size)
	{
		minSize = size;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setValueNoValidate(String value)
	{
		defaultValue = value;
	}
	
	public void setDefault()
	{
		useDefault = true;
	}
	
	public void setOptional()
	{
		optional = true;
	}

	public void setRequired()
	{
		required = true;
	}
	public void setJustify(String justify)
	{
		this.justify = justify;
	}

	public void setFill(String fill)
	{
		this.filler = fill;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}
	
	public int getMaxSize()
	{
		return maxSize;
	}
}
