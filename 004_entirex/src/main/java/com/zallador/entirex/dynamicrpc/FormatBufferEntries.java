package com.zallador.entirex.dynamicrpc;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * A list of {@link FormatBufferEntry} elements.
 */
public class FormatBufferEntries {
	private ArrayList<FormatBufferEntry> fbe = new ArrayList<>();  
	private int cobolLength = 0;
	private int maximumCobolLength = 0;
	
	/**
	 * Add an entry
	 * 
	 * @param f Format buffer entry
	 * @return this
	 */
	public FormatBufferEntries addEntry(FormatBufferEntry f) {
		fbe.add(f);
		return this;
	}

	/**
	 * Get an entry
	 * 
	 * @param index Entry index
	 * @return Entry
	 * @throws IndexOutOfBoundsException If wrong index
	 */
	public FormatBufferEntry getEntry(int index) throws IndexOutOfBoundsException { 
		return fbe.get(index); 
	}
	

	/**
	 * Get last entry
	 *
	 * @return Entry
	 * @throws IndexOutOfBoundsException if there are no entries
	 */
	public FormatBufferEntry getLastEntry() throws IndexOutOfBoundsException {
		return fbe.get(fbe.size()-1);
	}

	/**
	 * 
	 * @return Number of entries
	 */
	public int size() {
		return fbe.size();
	}

	/**
	 * 
	 * @return Whether the list is empty
	 */
	public boolean isEmpty() {
		return fbe.isEmpty();
	}

	public ListIterator<FormatBufferEntry> listIterator() {
		return fbe.listIterator();
	}

	/**
	 * 
	 * @return Listing of entries for debug purposes
	 */
	@Override
	public String toString() {
		return listEntries(0).toString();
	}

	/**
	 * Each line starts with the nesting level, so the members of a group are listed right after
	 * the group entry with level plus one.
	 */
	private StringBuilder listEntries(int level) {
		StringBuilder sb=new StringBuilder();
        for (int i=0; i < size(); i++) {
            FormatBufferEntry e = getEntry(i);
            sb.append(level + " entry " + i + ": " + e.toString() + System.getProperty("line.separator"));
            if (e.getType() == FormatBufferEntry.T_G) {
                // List the group members one level deeper
                sb.append(e.getGroupElements().listEntries(level + 1));
            }
        }		
		return sb;
	}

	/**
	 * 
	 * @return Flat equivalent, group entries resolved into individual members
	 */
	public FormatBufferEntries getFlatEntries() {
	  return getFlatEntries(new FormatBufferEntries(),1);
	}
	
    /**
     * Type 16 marks a group. Its members are repeated by the group's element count times the
     * enclosing multiplicity, so nested counts multiply; for example, a 3-element group inside a
     * 2-element group adds each member 6 times. The same entry object is added repeatedly, not
     * copied.
     */
    private FormatBufferEntries getFlatEntries(FormatBufferEntries entries, int multiplicity) {
        // Iterate over each entry
        for (int i=0; i < size(); i++) {
            FormatBufferEntry e = getEntry(i);
            if (e.getType() == FormatBufferEntry.T_G) {
                // Iterate over each group entry
                e.getGroupElements().getFlatEntries(entries,e.getNumberElements()*multiplicity);
            } else {
                for (int j=0; j<multiplicity; j++)
                    entries.addEntry(e);
            }
        }
        return entries;
    }

	/**
	 * COBOL length of all entries
	 *
	 * @return length
	 * @throws IllegalArgumentException Misuse
	 */
	public int getCobolLength() throws IllegalArgumentException {
		return getCobolLength(0);
	}

	/**
	 * COBOL length of all entries, computed once and then cached
	 *
	 * @param n value passed on to each entry's length calculation
	 * @return length
	 * @throws IllegalArgumentException Misuse
	 */
	public int getCobolLength(int n) throws IllegalArgumentException {
		// Zero doubles as the "not yet computed" marker, so an all-zero result is recomputed on
		// every call. After a nonzero result, a later call with a different n still returns the
		// cached value; the same holds for entries added after the first computation.
		if (cobolLength==0) {
			int fbes = fbe.size();
			for (int i = 0; i < fbes; i++) {
				cobolLength += fbe.get(i).getCobolLength(n);
			}
		}
		return cobolLength;
	}

	/**
	 * Maximum COBOL length of a single entry, computed once and then cached
	 *
	 * @param n value passed on to each entry's length calculation
	 * @return length
	 * @throws IllegalArgumentException Misuse
	 */
	public int getMaximumCobolLength(int n) throws IllegalArgumentException {
		// Cached on the same terms as getCobolLength: zero means not computed, and n is only
		// honoured on the first nonzero computation.
		if (maximumCobolLength==0) {
			int fbes = fbe.size();
			for (int i = 0; i < fbes; i++) {
				maximumCobolLength = Math.max(maximumCobolLength, fbe.get(i).getCobolLength(n));
			}
		}
		return maximumCobolLength;
	}
	
	/**
	 * COBOL length of the IN entries
	 *
	 * @return length
	 * @throws IllegalArgumentException Misuse
	 */
	public int getCobolLengthIn() throws IllegalArgumentException {
		// Not cached, and always uses 0 for n; an in/out entry counts toward both this total and
		// the OUT total.
		int l=0;
		for (int i = 0 ; i < fbe.size() ;i++) {
			if (fbe.get(i).isIn()) {
				l += fbe.get(i).getCobolLength(0);
			}
		}
		return l;
	}
	
	/**
	 * COBOL length of the OUT entries
	 *
	 * @return length
	 * @throws IllegalArgumentException Misuse
	 */
	public int getCobolLengthOut() throws IllegalArgumentException {
		int l=0;
		for (int i = 0 ; i < fbe.size() ;i++) {
			if (fbe.get(i).isOut()) {
				l += fbe.get(i).getCobolLength(0);
			}
		}
		return l;
	}
		
	/**
	 * Remove trailing OUT-only entries from the entry list; the first entry is always kept
	 *
	 * @return Clone without the trailing OUT-only entries
	 */
	public FormatBufferEntries removeTrailingOuts() {
		FormatBufferEntries fb = new FormatBufferEntries();
		@SuppressWarnings("unchecked")
		ArrayList<FormatBufferEntry> clone = (ArrayList<FormatBufferEntry>) fbe.clone();
		fb.fbe = clone;
		// The loop stops before index 0, so the first entry stays even when it is OUT-only.
		// Removal starts at the tail and ends at the first entry with the IN bit set, so OUT
		// entries that come before it are kept.
		for ( int i = fbe.size()-1 ; i  > 0 ;i--) {
				if (fbe.get(i).isIn()) {
					return fb;
				}
				// Delete the last element which has no IN bit set
				fb.fbe.remove(i);
		}
		return fb;
	}
}
