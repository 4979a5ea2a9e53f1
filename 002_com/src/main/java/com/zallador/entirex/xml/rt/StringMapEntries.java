package com.zallador.entirex.xml.rt;

/**
 * String mapping.  Accepts array of strings in the form:
 * <pre>
 *	{ { from1, to1 },
 *	  { from2, to2 },
 *	  .
 *	  .
 *	  { fromN, toN } }
 * </pre>
 * to map XML strings (from) to RPC datatypes (to).  The <code>from</code>
 * string is present in the source XML, and must be converted to the <code>to</code>
 * datatype.
 */

public final class StringMapEntries
implements MapEntries
{
	/**
	 * An inner class, so each Entry holds a reference to the enclosing StringMapEntries.
	 */
	class Entry implements MapEntries.MapEntry
	{
		private String from, to;

		public Entry(String xmlElemName, String rpcTypeName)
		{
			from = xmlElemName;
			to   = rpcTypeName;
		}
		public String getFrom() { return from; }
		public String getTo() { return to; }
	}

	private String [][] mappings;

	public StringMapEntries(String [][] mappings)
	{
		// The array is kept as given, not copied, so later changes by the caller are visible here.
		this.mappings = mappings;
	}

	public MapEntries.MapEntry getEntry(int index)
	{
		// Valid indexes are 0 through (getEntryCount() - 1);	
		if ((index >= 0) && (index < getEntryCount()))
		{
			// Each row must have at least two elements, or this throws
			// ArrayIndexOutOfBoundsException.
			return new Entry(mappings[index][0], mappings[index][1]);
		}
		else
			return null;
	}

	public int getEntryCount()
	{
		// A null mapping array counts as empty, so getEntry returns null for every index.
		return (mappings != null ? mappings.length : 0);
	}

}
