package com.zallador.entirex.corba.rpc;

/**
 * Case helpers for the names of generated IDL and Java types, shared by the CORBA IDL writers
 * here and the CORBA generator of the wrapper.
 */
public class StringUtil
{
	/**
	 * Changes only the first character; an empty string makes setCharAt throw.
	 */
	public static String stringFirstUpper(String s)
	{
		StringBuffer tmp = new StringBuffer(s);
		tmp.setCharAt(0, Character.toUpperCase(tmp.charAt(0)));
		return tmp.toString();
	}
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "aMOUNT" gives "Amount". An
	 * empty string makes setCharAt throw.
	 */
	public static String stringOnlyFirstUpper(String s)
	{
		StringBuffer tmp = new StringBuffer(s);
		tmp.setCharAt(0, Character.toUpperCase(tmp.charAt(0)));
		for ( int i=1 ; i<s.length() ; i++)
		{
			tmp.setCharAt(i, Character.toLowerCase(tmp.charAt(i)));
		}
		return tmp.toString();
	}
}
