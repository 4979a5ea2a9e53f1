package com.zallador.entirex.ims.extractor;

/**
 * Label (name) and statement keyword (key) of one MFS source line.
 */
public class KeyAndName
{
	public String sKey = "";
	public String sName = "";

	public void clear()
	{
		sKey = "";
		sName = "";
	}
}
