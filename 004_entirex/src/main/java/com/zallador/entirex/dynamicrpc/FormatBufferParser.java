/*
 * Parses a format buffer string into FormatBufferEntries and then fills in constant values from a
 * separate value area. Each public call builds a private parser and uses it once. parse reads
 * entries character by character, and readGroupElements recurses on each group start until its
 * group end, naming entries from the tokenizer in reading order. While reading, constants and
 * alternatives are queued and selectors are indexed. Afterwards processRedefines folds redefine
 * runs into groups, and processConstants slices the value area in queue order with one shared
 * cursor.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.rpcbridge.MappingData;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *<p>
 * Final class for parsing format buffers; used internally by DynamicRPC.
 * Each entry of a format buffer consists of a direction character, a data type character,
 * optional attributes in parentheses, two lengths separated by a comma and up to three
 * optional dimensions, each preceded by a comma. The format buffer is terminated by <code>'.'</code>.
 * </p>
 */
public final class FormatBufferParser {

    /**
     * Creates the format buffer entries.
	 * @param mapping	the mapping data containing a format buffer and a value area
     * @param names 	list with the names
     * @return	the format buffer entries
     * @throws FormatBufferException if the format buffer is invalid
     */
    public static FormatBufferEntries createEntries(MappingData mapping, StringTokenizer names) throws FormatBufferException {
    	// Takes both the format buffer and the value area from the mapping, so constants can be
    	// resolved.
    	return createEntries(mapping.getFormatBuffer(), mapping.getValueArea(), names);
    }

    /**
     * Creates the format buffer entries.
	 * @param formatBuffer		the format buffer
     * @param names 			list with the names
     * @return	the format buffer entries
     * @throws FormatBufferException if the format buffer is invalid
     */
    public static FormatBufferEntries createEntries(String formatBuffer, StringTokenizer names) throws FormatBufferException {
    	return createEntries(formatBuffer, null, names);
    }

    /**
     * Creates the format buffer entries.
	 * @param formatBuffer 	the format buffer
     * @param valueArea		value area is needed for constants 
     * @param names 	list with the names
     * @return	the format buffer entries
     * @throws FormatBufferException if the format buffer is invalid
     */
    public static FormatBufferEntries createEntries(String formatBuffer, String valueArea, StringTokenizer names) throws FormatBufferException {
    	// Each call needs a fresh parser because parse clears its reader and buffer text, and the
    	// value-area cursor only moves forward; a null parent marks the top level.
    	return new FormatBufferParser(formatBuffer, valueArea, names).parse(null);
    }

    
    private String format;
    private StringReader reader;
    private StringTokenizer names;

    private String valueArea; // contains constants
    /**
     * Read position in valueArea; each getConstant call advances it by the width it consumed.
     */
    private int vaIndex = 0; // used by getConstant()
    /**
     * Selector entries keyed by index name; processConstants finds an alternative's selector
     * through its parent's index name 1.
     */
    private final Map<String, FormatBufferEntry> mpoSelectionFormat = new HashMap<String, FormatBufferEntry>();
    /**
     * Constant and alternative entries in read order, which must match the order of their data in
     * the value area.
     */
    private final List<FormatBufferEntry> constants = new ArrayList<FormatBufferEntry>();
    
    private FormatBufferParser (String formatBuffer, String valueArea, StringTokenizer names) {
    	this.reader = new StringReader(formatBuffer);
    	this.format = formatBuffer;
    	this.names = names;
    	this.valueArea = valueArea;
    }
    
    private FormatBufferParser (String formatBuffer, StringTokenizer names) {
    	this(formatBuffer, null, names);
    }
    
    /**
     * Reads top-level entries until the terminating '.'; a group's children are consumed by
     * readGroupElements, so only top-level entries land in the returned list.
     */
    private FormatBufferEntries parse(FormatBufferEntry parent) throws FormatBufferException {
    	FormatBufferEntries entries = new FormatBufferEntries();
        try {
	        FormatBufferEntry f;
            while ( true ) { 
	            f = readEntry(parent);
	            if (f == null) {
	                break;
	            }
	            setEntryName(f);
				if (parent == null) {
					f.setFormatBufferEntriesRoot(entries);
				}
    			entries.addEntry(f);
	            // type 16: start of a group
	            if (f.getType() == FormatBufferEntry.T_G) {
	                // Consumes everything up to the matching group end, so the next pass reads the
	                // entry after the group.
	                readGroupElements(f);
	            }
	        }
        } catch (IOException|IllegalArgumentException e1) {
        	// A buffer that ends before its '.', or a non-numeric length, surfaces as
        	// FormatBufferException carrying the buffer text.
        	throw new FormatBufferException(format, e1.toString());
        } finally {
            // Runs even on failure, which makes the instance single-use; toString returns null
            // afterwards.
            reader = null;
            format = null;
        }
		processRedefines(entries);
		processConstants();
		return entries;
    }

	/**
	 * Replaces each run of redefine entries with one redefine group in the same list position. A
	 * run starts at a redefine start, or at a yes/no entry when no run is open, and continues over
	 * yes/no entries. Example, with S a start, Y and N yes/no entries and X a plain entry: [S, Y,
	 * N, X] becomes [group(S, Y, N), X].
	 */
	private void processRedefines(FormatBufferEntries fbes) {
		FormatBufferEntry redefineGroup = null;
		ListIterator<FormatBufferEntry> iterator = fbes.listIterator();
		while (iterator.hasNext()) {
			FormatBufferEntry f = iterator.next();
			// The scan stops at the first existing redefine group; entries after it are not
			// regrouped.
			if (f.isRedefineGroup()) {
				// this has already been processed
				return;
			}
			if (redefineGroup != null) {
				if (f.isRedefineStart() || !f.isRedefineYes() && !f.isRedefineNo()) {
					redefineGroup = null;
				} else {
					redefineGroup.addGroupElement(f);
					iterator.remove();
				}
			} 
			if (f.isRedefineStart() || (redefineGroup == null && (f.isRedefineYes() || f.isRedefineNo()))) {
				redefineGroup = f.createRedefineGroup();
				redefineGroup.addGroupElement(f);
				iterator.remove();
				// add inserts before the cursor, so the group takes f's place and next returns the
				// entry that followed f.
				iterator.add(redefineGroup);
			}
		}
	}
	
    @Override
    public String toString() {
    	return format;
    }
    
    private char readChar() throws IOException {
    	int c = reader.read();
    	if (c == -1)
    		throw new EOFException();
    	return (char) c;
    }
    
    private AttributList readAttributes() throws IOException {
    	// mark lets one character be put back when it is not '('; text up to ')' is kept raw, and
    	// input ending first raises EOFException.
    	reader.mark(1);
    	char c = readChar();
    	if (c != '(') {
    		reader.reset();
    		return new AttributList();
    	}
    	StringBuilder sb = new StringBuilder();
    	for (c = readChar(); c != ')'; c = readChar())
    		sb.append(c);
    	return new AttributList(sb.toString());
    }
    
    /**
     * Appends the first character unchecked, then continues while digits follow. reset puts back
     * the first non-digit. Example: "10,0." yields 10 with ',' still unread.
     */
    private int readInt() throws IOException, NumberFormatException {
    	char c = readChar();
    	StringBuilder sb = new StringBuilder();
    	while (true) {
    		sb.append(c);
   			reader.mark(1);
   			c = readChar();
    		if (c < '0' || c > '9')
    			break;
    	}
    	reader.reset();
    	return Integer.parseInt(sb.toString());
    }
    
    private boolean readComma() throws IOException {
    	reader.mark(1);
    	char c = readChar();
    	if (c == ',')
    		return true;
    	reader.reset();
    	return false;
    }
    
	/**
	 * Returns null at '.', otherwise reads direction, type, attributes, two lengths and up to
	 * three dimensions, using -1 for each absent dimension. Example: "IA10,0,5." gives lengths 10
	 * and 0, dim1 5, dim2 and dim3 -1.
	 */
	private FormatBufferEntry readEntry(FormatBufferEntry parent) throws IOException, NumberFormatException {
		char dir = readChar();
		if (dir == '.')
			return null;
		char type = readChar();
		AttributList attributList = readAttributes();
    	int len1 = readInt();
    	// The comma between the lengths is consumed if present; its absence is not rejected.
    	readComma();
    	int len2 = readInt();
    	int dim1 = -1;
    	int dim2 = -1;
    	int dim3 = -1;
    	if (readComma()) {
    		dim1 = readInt();
	    	if (readComma()) {
	    		dim2 = readInt();
    			if (readComma()) {
		    		dim3 = readInt();
    			}
	    	}
    	}
    	
    	FormatBufferEntry f = new FormatBufferEntry(dir, type, attributList, len1, len2, dim1, dim2, dim3, parent);
    	// Selectors are only indexed, because alternatives take the data type and lengths from
    	// them.
    	if (f.isConstant()) {
    		constants.add(f);
    	} else if (f.isMpoSelector()) {
            mpoSelectionFormat.put(f.getIndexName(), f);
        } else if (f.isMpoAlternative()) {
    		constants.add(f);
     	}
		return f;
    }
	
	/**
	 * Order matters because getConstant advances one shared cursor. An alternative gets
	 * getNumberConstants values, each sliced with its selector's type.
	 */
	private void processConstants() {
		for (FormatBufferEntry f : constants) {
			if (f.isConstant()) {
				f.setConstant(getConstant(f));
			} else {
				int len = f.getNumberConstants();
				String[] constants = new String[len];
				for (int i = 0; i < len; i++) {
					constants[i] = getConstant(mpoSelectionFormat.get(f.getParent().getIndexName1()));
				}
				f.setMpoConstants(constants);
			}
		}
	}
	
	/**
	 * Type A takes its length in characters, and N and P take before plus after plus one (N 7,2
	 * takes 10). I2 and I4 take 6 and 11. Example: A of length 3, then I2, read from index 0, take
	 * 0 to 2 and 3 to 8, leaving vaIndex at 9.
	 */
	private String getConstant(FormatBufferEntry f) throws IllegalArgumentException {
		try {
			String s;
			int l;
	        switch (f.getType()) {

	            case FormatBufferEntry.T_A:
	        		l = f.getLength();
	        		s = valueArea.substring(vaIndex, vaIndex + l);
	        		vaIndex += l;
	        		break;

	            case FormatBufferEntry.T_N:
	        		int lengthN1 = f.getLengthBefore();
	        		int lengthN2 = f.getLengthAfter();
	        		l = lengthN1 + lengthN2 + 1;
	        		s = valueArea.substring(vaIndex, vaIndex + l);
	        		vaIndex += lengthN1 + lengthN2 + 1;
	        		break;

	            case FormatBufferEntry.T_P:
	        		int lengthT1 = f.getLengthBefore();
	        		int lengthT2 = f.getLengthAfter();
	        		l = lengthT1 + lengthT2 + 1;
	        		s = valueArea.substring(vaIndex, vaIndex + l);
	        		vaIndex += l;
	        		break;

				case FormatBufferEntry.T_I2:
					s = valueArea.substring(vaIndex, vaIndex + 6);
	        		vaIndex += 6;
					break;
					
				case FormatBufferEntry.T_I4:
					s = valueArea.substring(vaIndex, vaIndex + 11);
	        		vaIndex += 11;
					break;

	            case FormatBufferEntry.T_F4:
	                throw new IllegalArgumentException("Data type 'F4' not supported for constants.");

	            case FormatBufferEntry.T_F8:
	                throw new IllegalArgumentException("Data type 'F8' not supported for constants.");

	            case FormatBufferEntry.T_G:
	                throw new IllegalArgumentException("Data type 'Group' not supported for constants.");

	            case FormatBufferEntry.T_T:
	                throw new IllegalArgumentException("Data type 'time' not supported for constants.");
	                
	            case FormatBufferEntry.T_D:
	                throw new IllegalArgumentException("Data type 'date' not supported for constants.");
	                
	            case FormatBufferEntry.T_L:
	                throw new IllegalArgumentException("Data type 'logical' not supported for constants.");
	                
	            case FormatBufferEntry.T_U:
	            case FormatBufferEntry.T_UV:
	                throw new IllegalArgumentException("Data type 'unicode' not supported for constants.");
	                
	            case FormatBufferEntry.T_K:
	                throw new IllegalArgumentException("Data type 'K' not supported for Constants.");
	                
	            case FormatBufferEntry.T_B:
	            case FormatBufferEntry.T_BV:
	        		throw new IllegalArgumentException("Data type 'binary' not supported for constants.");
	            	
	            case FormatBufferEntry.T_AV:
	            case FormatBufferEntry.T_KV:
	                throw new IllegalArgumentException("Data type 'AV/KV' not supported for constants.");

	            case FormatBufferEntry.T_I1:
	                throw new IllegalArgumentException("Data type 'I1' not supported for constants.");
	        
	            default:
		 			 throw new IllegalArgumentException("Data type '" + f.getType() + "' not supported for constants."); 
	        }
	        return s;
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Not enough constant data in value area of SVM/CVM");
		}
	}
    
    /**
     * Nested groups recurse, so each group end closes the innermost open group; the group end
     * itself is neither named nor stored, and reaching '.' first is an error.
     */
    private void readGroupElements(FormatBufferEntry parent) throws IOException, NumberFormatException, FormatBufferException {
    	FormatBufferEntry f;
    	while (true) {
    		f = readEntry(parent);
	        if (f == null)
	        	throw new FormatBufferException(format, "Missing end tag for Group");
	        // type 17: end of a group
	        if (f.getType() == FormatBufferEntry.T_GE) {
	        	// Redefine runs inside a group are folded here, since the top-level pass sees only
	        	// top-level entries.
	        	processRedefines(parent.getGroupElements());
	        	return;
	        }
	        setEntryName(f);
	        parent.addGroupElement(f);
	        if (f.getType() == FormatBufferEntry.T_G) {
	        	readGroupElements(f);
	        }
        }
    }
      
    /**
     * Takes one token per visible entry; hidden entries and redefine groups take none, and a null
     * tokenizer leaves entries unnamed. Running out of tokens is an error, and surplus tokens are
     * ignored.
     */
    private void setEntryName (FormatBufferEntry f) throws FormatBufferException {
        if (!f.isHidden() && !f.isRedefineGroup() && names != null) {
	        if (!names.hasMoreTokens()) {
	        	throw new FormatBufferException(format,"Not enough names for the format buffer.");
	        }
            f.setName(names.nextToken());
        }
    }
}
