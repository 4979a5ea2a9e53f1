/*
 * Parses an attribute string for a dynamic RPC field into flags, names and a CobSign mode. It
 * renders them back either as a compact parenthesised code string (toString) or as readable words
 * (attributes). The parsing constructor walks the string one entry at a time; entries that carry
 * text use a length-prefixed form read by getVdata and stepped over with skipLength. The getters
 * expose the parsed values, and getPointerPosition and getNumberConstants turn stored text into
 * numbers with fallbacks.
 */
package com.zallador.entirex.dynamicrpc;

public class AttributList {

	AttributList() {
	}

	/**
	 * Each entry starts with one letter. '+', 'E' and 'R' are followed by '=' and a letter code;
	 * '1', '2', '3', 'D', 'N' and 'S' by '=' and a length-prefixed value; 'M' stands alone or
	 * takes '=' and a value. Unknown letters are ignored. Example: for "S=4,ABCD;H", structureName
	 * becomes ABCD, start ends on the ';' at 8, and the loop step moves to 9, which sets hidden.
	 */
	AttributList(String attributeString) throws IllegalArgumentException {
		int len = attributeString.length();
		// every attribute entry is followed by one separator, skipped by the loop increment
		for (int start = 0; start < len; start++) {
			// The post-increment leaves start on the character after the letter, which is the '='
			// for entries that carry a value.
			char attribute = attributeString.charAt(start++);
			switch (attribute) {
				case '+':
					// Skips the '='. A sign code other than L or T leaves cobSign at its current
					// value, which is T by default.
					start++;
					attribute = attributeString.charAt(start++);
					if (attribute == 'L') {
						// When the next character is S, the sign is read as separate and that
						// character is consumed.
						if (start < len && attributeString.charAt(start) == 'S') {
							cobSign = CobSign.LS;
							start++;
						} else {
							cobSign = CobSign.L;
						}
					} else if (attribute == 'T') {
						if (start < len && attributeString.charAt(start) == 'S') {
							cobSign = CobSign.TS;
							start++;
						} else {
							cobSign = CobSign.T;
						}
					}
					break;
				case '1':
					start++;
					// getVdata returns null when no comma follows, and the length() call below
					// then throws NullPointerException. A non-numeric length throws
					// NumberFormatException, a subclass of the declared IllegalArgumentException.
					indexName1 = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += indexName1.length();
					break;
				case '2':
					start++;
					indexName2 = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += indexName2.length();
					break;
				case '3':
					start++;
					indexName3 = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += indexName3.length();
					break;
				case 'A':
					aligned = true;
					break;
				case 'B':
					alignedRight = true;
					break;
				case 'C':
					constant = true;
					break;
				case 'D':
					start++;
					numberConstants = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += numberConstants.length();
					break;
				case 'E':
					start++;
					// E=B sets bigEndian and E=N sets comp5; any other letter is left unconsumed.
					if (attributeString.charAt(start) == 'B') {
						bigEndian = true;
						start++;
					} else if (attributeString.charAt(start) == 'N') {
						comp5 = true;
						start++;
					}
					break;
				case 'F':
					redefineBase = true;
					break;
				case 'H':
					hidden = true;
					break;
				case 'I':
					index = true;
					break;
				case 'M':
					// Here start already points past the letter, so '=' is checked without the
					// extra skip used by the other value entries.
					if (start < len && attributeString.charAt(start) == '=') {
						start++;
						pointerPosition = getVdata(attributeString, start);
						start += skipLength(attributeString, start);
						start += pointerPosition.length();
					} else {
						pointer = true;
					}
					break;
				case 'N':
					start++;
					indexName = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += indexName.length();
					break;
				case 'O':
					optional = true;
					break;
				case 'P':
					positive = true;
					break;
				case 'R':
					start++;
					attribute = attributeString.charAt(start++);
					if (attribute == 'N') {
						redefineNo = true;
					} else if (attribute == 'Y') {
						redefineYes = true;
					}
					break;
				case 'S':
					start++;
					structureName = getVdata(attributeString, start);
					start += skipLength(attributeString, start);
					start += structureName.length();
					break;
				case 'T':
					mpo = true;
					break;
				case 'U':
					unboundedArray = true;
					break;
				case 'V':
					variableLength = true;
					break;
				default:
					break;
			}
		}
	}

	// number of characters of the length prefix including its trailing comma
	private int skipLength(String attributeString, int offset) {
		int positionComma = attributeString.indexOf(',', offset);
		// Example: for "3,abc" at offset 0 the comma is at 1, giving 1 + 1 - 0 = 2 characters, the
		// digit and the comma.
		return positionComma + 1 - offset;
	}

	@Override
	public String
	toString() {
		// Emits only the entries that are set, in a fixed order, wrapped in parentheses. The
		// default sign T emits nothing, and a list with nothing set gives the empty string.
		StringBuilder s = new StringBuilder();

		if (variableLength) {
			s.append('V');
		}
		if (mpo) {
			s.append('T');
		}
		if (optional) {
			s.append('O');
		}
		if (unboundedArray) {
			s.append('U');
		}
		if (positive) {
			s.append('P');
		}
		if (aligned) {
			s.append('A');
		}
		if (alignedRight) {
			s.append('B');
		}
		if (hidden) {
			s.append('H');
		}
		if (index) {
			s.append('I');
		}
		if (constant) {
			s.append('C');
		}
		if (redefineYes) {
			s.append("R=Y");
		}
		if (redefineNo) {
			s.append("R=N");
		}
		if (redefineBase) {
			s.append('F');
		}
		if (bigEndian) {
			s.append("E=B");
		}
		if (comp5) {
			s.append("E=N");
		}
		if (pointer) {
			s.append('M');
		}
		if (pointerPosition != null) {
			s.append("M=" + pointerPosition.length() + "," + pointerPosition);
		}
		if (numberConstants != null) {
			s.append("D=" + numberConstants.length() + "," + numberConstants);
		}
		switch (cobSign) {
			case L:
				s.append("+=L");
				break;
			case LS:
				s.append("+=LS");
				break;
			case TS:
				s.append("+=TS");
				break;
		}
		if (structureName.length() > 0) {
			s.append("S=" + structureName);
		}
		if (indexName.length() > 0) {
			s.append("N=" + indexName);
		}
		if (indexName1.length() > 0) {
			s.append("1=" + indexName1);
		}
		if (indexName2.length() > 0) {
			s.append("2=" + indexName2);
		}
		if (indexName3.length() > 0) {
			s.append("3=" + indexName3);
		}
		if (s.length() > 0) {
			return "(" + s.toString() + ")";
		} else {
			return "";
		}
	}

	public String
	attributes() {
		// Each set attribute adds a space and a word. redefineGroup, which only setRedefineGroup
		// sets, appears here but not in toString.
		StringBuilder s = new StringBuilder();
		if (aligned) {
			s.append(" Aligned");
		}
		if (alignedRight) {
			s.append(" AlignedRight");
		}
		if (hidden) {
			s.append(" Hidden");
		}
		if (constant) {
			s.append(" Constant");
		}
		if (redefineYes) {
			s.append(" ActiveRedefine");
		}
		if (redefineNo) {
			s.append(" InactiveRedefine");
		}
		if (redefineBase) {
			s.append(" RedefineBase");
		}
		if (redefineGroup) {
			s.append(" RedefineGroup");
		}
		if (bigEndian) {
			s.append(" BigEndian");
		}
		if (pointer) {
			s.append(" Pointer");
		}
		if (pointerPosition != null) {
			s.append(" PCBPointer=" + pointerPosition);
		}
		switch (cobSign) {
			case L:
				s.append(" SignLeading");
				break;
			case LS:
				s.append(" SignLeadingSeparate");
				break;
			case TS:
				s.append(" SignTrailingSeparate");
				break;
		}
		if (structureName.length() > 0) {
			s.append(" Struct=" + structureName);
		}
		// For mpo fields, the selector comes from indexName first, then from indexName1 as a group
		// selector, and otherwise from the number constants, shown as 0 when absent. The index
		// names are listed only for fields that are not mpo.
		if (mpo) {
			if (indexName.length() > 0) {
				s.append(" MPO Selector=" + indexName);
			} else {

				if (indexName1.length() > 0) {
					s.append(" MPO Group");
					if (optional) {
						s.append(" Optional");
					}
					s.append(" Selector=" + indexName1);
				} else {
					s.append(" MPO Alternative Number Selection Values=" +
							 (numberConstants == null ? "0" : numberConstants));
				}
			}
		} else {
			if (index) {
				if (indexName.length() > 0) {
					s.append(" Index=" + indexName);
				} else {
					s.append(" Index");
				}
			} else if (indexName.length() > 0) {
				s.append(" Index=" + indexName);
			}
			if (indexName1.length() > 0) {
				s.append(" Index1=" + indexName1);
			}
			if (indexName2.length() > 0) {
				s.append(" Index2=" + indexName2);
			}
			if (indexName3.length() > 0) {
				s.append(" Index3=" + indexName3);
			}
		}
		return s.toString();
	}

	// reads a value written as "<length>,<data>" starting at offset
	final String
	getVdata(String input, int offset) {
		// Example: input "5,Hello" at offset 0 finds the comma at 1, parses length 5 and returns
		// characters 2 through 6, "Hello". A missing comma gives null, and a length running past
		// the end throws StringIndexOutOfBoundsException.
		int comma = input.indexOf(',', offset);
		if (comma == -1) {
			return null;
		}
		int length = Integer.parseInt(input.substring(offset, comma));
		return input.substring(comma + 1, comma + length + 1);
	}

	boolean isVariableLength() {
		return variableLength;
	}

	boolean isUnboundedArray() {
		return unboundedArray;
	}

	boolean isPositive() {
		return positive;
	}

	boolean isPointer() {
		return pointer;
	}

	boolean isHidden() {
		return hidden;
	}

	boolean isAligned() {
		return aligned;
	}

	boolean isIndex() {
		return index;
	}

	boolean isConstant() {
		return constant;
	}

	boolean isComp5() {
		return comp5;
	}

	boolean isBigEndian() {
		return bigEndian;
	}

	boolean isRedefineBase() {
		return redefineBase;
	}

	boolean isRedefineYes() {
		return redefineYes;
	}

	boolean isRedefineNo() {
		return redefineNo;
	}

	String getIndexName() {
		return indexName;
	}

	String getIndexName1() {
		return indexName1;
	}

	String getIndexName2() {
		return indexName2;
	}

	String getIndexName3() {
		return indexName3;
	}

	public enum CobSign {
		LS,
		L,
		TS,
		T
	}

	public CobSign getCobSign() {
		return cobSign;
	}

	public void setCobSign(CobSign newCobSign) {
		cobSign = newCobSign;
	}

	private boolean variableLength;
	private boolean unboundedArray;
	private boolean positive;
	private boolean aligned;
	private boolean alignedRight;
	private boolean hidden;
	private boolean index;
	private boolean constant;
	private String structureName = "";
	private String indexName = "";
	private String indexName1 = "";
	private String indexName2 = "";
	private String indexName3 = "";
	private boolean redefineYes;
	private boolean redefineNo;
	private boolean redefineBase;
	/**
	 * T is the default sign mode and the only one that toString and attributes leave out.
	 */
	private CobSign cobSign = CobSign.T;
	private boolean pointer;
	private String pointerPosition;
	private boolean bigEndian;
	private boolean comp5;
	private boolean mpo;
	private String numberConstants;
	private boolean optional;
	private boolean redefineGroup;

	int getPointerPosition() {
		try {
			// Null or non-numeric text makes parseInt throw NumberFormatException, so -1 marks a
			// missing or unusable position.
			return Integer.parseInt(pointerPosition);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public boolean isMpo() {
		return mpo;
	}

	public int getNumberConstants() {
		// An absent or non-numeric count reads as 0, matching the 0 that attributes shows when
		// numberConstants is null.
		if (numberConstants == null) {
			return 0;
		}
		try {
			return Integer.parseInt(numberConstants);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isOptional() {
		return optional;
	}

	public void setRedefineGroup() {
		redefineGroup = true;
	}

	public String getStructureName() {
		return structureName;
	}

}
