/*
 * Counted, indexed entries, each pairing a from and a to string.
 */
package com.zallador.entirex.xml.rt;

public interface MapEntries {
	public MapEntry getEntry( int index );
	public int getEntryCount();
	interface MapEntry {
		public String getFrom();
		public String getTo();
	}
}
