/*
 * Turns either a readable file or an inline string into one run of bracketed entries, and also
 * offers hex dumps and in-place byte translation through two 256-entry tables. loadEntries does
 * the main work. It puts the raw bytes in buf, measures the entries in a first pass, copies them
 * into list as "<...>" items in a second pass, pads the tail and returns the result as a String.
 * getList then hands back that same list array, and throws until loadEntries has assigned it. On
 * OS/390 the delimiter values, a final toASCII pass and the way the String is built all differ.
 * dumpIt prints byte or char arrays as 16-byte rows of offset, hex and printable text, with
 * getHexAddress formatting the offset.
 */
package com.zallador.entirex.ba;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class baUtil {

    /**
     * Raw input for the two parsing passes in loadEntries: the file's bytes, or inline text
     * starting with '<', each followed by two extra bytes so that the scans can read buf[chkLen]
     * when a token runs to the end.
     */
    private static byte[] buf = null;
    /**
     * Result of the latest loadEntries call; getList returns this array itself, and each later
     * call to loadEntries replaces it.
     */
    private static byte[] list = null;

    /**
     * Both tables are built once during class initialisation and are indexed by a byte's unsigned
     * value 0..255; toASCII and toEBCDIC rewrite bytes through them.
     */
    public static byte[] ASCII = getASCII();
    public static byte[] EBCDIC = getEBCDIC();

    /**
     * ---------- dumpIt ----------
     */
    public static void dumpIt(String name, byte[] data) {
	// Null input prints a notice instead of a dump; an empty array prints only the header and
	// footer lines.
	if (data != null) {
	    // Each row covers outLen = 16 bytes; hexBuf holds lineLen - outLen = 36 chars, enough for
	    // 32 hex digits, three group gaps and a trailing blank.
	    int datPos = 0,
		hexPos = 0,
		dataLim = data.length,
		datVal = 0,
		hiVal = 0,
		loVal = 0,
		outLen = 16,
		lineLen = 52,
		idx = 0;
	    String lineInd = "\r\n";
	    char buffer[] = new char[outLen];
	    char hexBuf[] = new char[lineLen - outLen];

	    System.out.println(" ");
	    // Both buffers start as blanks, so a short last row is padded with spaces.
	    for (idx = 0; idx < outLen; idx ++) {
		buffer[idx] = ' ';
		hexBuf[idx] = ' ';
	    } // for idx
	    for (; idx < (lineLen - outLen); idx ++) {
		hexBuf[idx] = ' ';
	    }
	    idx = 0;

	    // Only an os.name of exactly "Windows NT" keeps CR LF; every other name switches to LF. It
	    // only joins the two header lines and the two footer lines, since println ends each
	    // printed line itself.
	    switch (System.getProperty("os.name")) {
		case "Windows NT":
		    break;
		default:
		    lineInd = "\n";
	    }
	    System.out.println("Dump of '"+ name + "' (length = "+ dataLim + "):");
	    System.out.println("Addr.| in Hex.                             | in Text"+ lineInd +
			       "-----+-------------------------------------+-----------------");
	    for (; datPos < dataLim; datPos ++) {
		// Bytes are signed, so negative values get 256 added before the digits are taken; e.g. -63
		// becomes 193, giving hiVal 12 ('C') and loVal 1 ('1').
		datVal = data[datPos];
		if (datVal < 0) {
		    datVal += 256;
		}
		// The text column tests the signed byte, so only 32..126 show as characters; anything
		// else, including every byte above 127, shows as '.'.
		if ((data[datPos] >= 32) && (data[datPos] <= 126)) {
		    buffer[idx ++] = (char) data[datPos];
		} else {
		    buffer[idx ++] = '.';
		}
		hiVal = datVal / 16;
		loVal = datVal % 16;
		if (hiVal < 10) {
		    hexBuf[hexPos ++] = (char) (hiVal + 0x30);
		} else {
		    hexBuf[hexPos ++] = (char) ((hiVal - 10) + 0x41);
		}
		if (loVal < 10) {
		    hexBuf[hexPos ++] = (char) (loVal + 0x30);
		} else {
		    hexBuf[hexPos ++] = (char) ((loVal - 10) + 0x41);
		}
		// A blank is left after every fourth byte: with two digits per byte, hexPos reaches 8, 17
		// and 26 after the 4th, 8th and 12th byte of a row and is moved past the gap.
		if ((hexPos == 8) || (hexPos == 17) || (hexPos == 26)) {
		    hexPos ++;
		}
		// After the sixteenth byte hexPos is 35, which is above 34, so the row is printed; its
		// address is datPos - 15, the offset of the row's first byte (datPos 31 prints 0010).
		if (hexPos > (lineLen - outLen - 2)) { // Line full
		    System.out.println(getHexAddress(datPos - (outLen - 1)) + " | "
				       + new String(hexBuf) +"| "
				       + new String(buffer));
		    for (idx = 0; idx < outLen; idx ++) {
			buffer[idx] = ' ';
			hexBuf[idx] = ' ';
		    } // for idx
		    for (; idx < (lineLen - outLen); idx ++) {
			hexBuf[idx] = ' ';
		    }
		    hexPos = 0;
		    idx = 0;
		}
	    }
	    // A partial last row starts idx bytes before the end; e.g. 20 bytes leave idx 4 and datPos
	    // 20, so the row is labelled 0010. A length that is a multiple of 16 leaves hexPos 0, and
	    // no extra row is printed.
	    if (hexPos > 0) { // Something missing
		System.out.println(getHexAddress(datPos - idx) + " | "
				   + new String(hexBuf) +"| "
				   + new String(buffer));
	    }
	    System.out.println("-----+-------------------------------------+-----------------"+ lineInd +
			       "End of '"+ name + "'");
 	} else {
	    System.out.println("No DATA found, unable to dumpIt!");
 	}
    } // dumpIt(String, byte[])

    /**
     * ---------- dumpIt ----------
     */
    public static void dumpIt(String name, char[] data) {
	int idx,
	    dataLim = data.length;
	byte[] buffer = new byte[dataLim];

	// Each char is narrowed to its low 8 bits, so chars above 0xFF show up as a different byte in
	// the dump.
	for (idx=0; idx < dataLim;  idx ++) {
	    buffer[idx] = (byte) data[idx];
	}
 	dumpIt(name, buffer);
    } // dumpIt(String, char[])

    private static byte[] getASCII() {

	// During class initialisation the field is still null at this point, so the table gets built.
	if (ASCII != null) {
	    return ASCII;
	}
	ASCII = new byte[256];
	int pos = 0;

	// Codes 0x00..0x0F start as themselves and all higher codes as 0; the assignments below then
	// set single entries, so any code above 0x0F that is not listed translates to 0.
	for (; pos < 0x10; pos++) {
	    ASCII[pos] = (byte) pos;
	} // for pos
	for (; pos < 0x100; pos++) {
	    ASCII[pos] = 0;
	} // for pos

	ASCII[0x16] = 8;
	ASCII[0x05] = 9;
	ASCII[0x15] = 10;
	ASCII[0x26] = 23;
	ASCII[0x27] = 27;
	ASCII[0x2f] = 7;
	ASCII[0x40] = 32;
	ASCII[0x4b] = 46;
	ASCII[0x4c] = 60;
	ASCII[0x4d] = 40;
	ASCII[0x4e] = 43;
	ASCII[0x4f] = 124;
	ASCII[0x50] = 38;
	ASCII[0x5a] = 33;
	ASCII[0x5b] = 36;
	ASCII[0x5c] = 42;
	ASCII[0x5d] = 41;
	ASCII[0x5e] = 59;
	ASCII[0x60] = 45;
	ASCII[0x61] = 47;
	ASCII[0x6b] = 44;
	ASCII[0x6c] = 37;
	ASCII[0x6d] = 95;
	ASCII[0x6e] = 62;
	ASCII[0x6f] = 63;
	ASCII[0x79] = 96;
	ASCII[0x7a] = 58;
	ASCII[0x7b] = 35;
	ASCII[0x7c] = 64;
	ASCII[0x7d] = 39;
	ASCII[0x7e] = 61;
	ASCII[0x7f] = 34;
	ASCII[0x81] = 97;
	ASCII[0x82] = 98;
	ASCII[0x83] = 99;
	ASCII[0x84] = 100;
	ASCII[0x85] = 101;
	ASCII[0x86] = 102;
	ASCII[0x87] = 103;
	ASCII[0x88] = 104;
	ASCII[0x89] = 105;
	ASCII[0x91] = 106;
	ASCII[0x92] = 107;
	ASCII[0x93] = 108;
	ASCII[0x94] = 109;
	ASCII[0x95] = 110;
	ASCII[0x96] = 111;
	ASCII[0x97] = 112;
	ASCII[0x98] = 113;
	ASCII[0x99] = 114;
	ASCII[0xa1] = 126;
	ASCII[0xa2] = 115;
	ASCII[0xa3] = 116;
	ASCII[0xa4] = 117;
	ASCII[0xa5] = 118;
	ASCII[0xa6] = 119;
	ASCII[0xa7] = 120;
	ASCII[0xa8] = 121;
	ASCII[0xa9] = 122;
	ASCII[0xad] = 91;
	ASCII[0xbd] = 93;
	ASCII[0xc0] = 123;
	ASCII[0xc1] = 65;
	ASCII[0xc2] = 66;
	ASCII[0xc3] = 67;
	ASCII[0xc4] = 68;
	ASCII[0xc5] = 69;
	ASCII[0xc6] = 70;
	ASCII[0xc7] = 71;
	ASCII[0xc8] = 72;
	ASCII[0xc9] = 73;
	ASCII[0xd0] = 125;
	ASCII[0xd1] = 74;
	ASCII[0xd2] = 75;
	ASCII[0xd3] = 76;
	ASCII[0xd4] = 77;
	ASCII[0xd5] = 78;
	ASCII[0xd6] = 79;
	ASCII[0xd7] = 80;
	ASCII[0xd8] = 81;
	ASCII[0xd9] = 82;
	ASCII[0xe0] = 92;
	ASCII[0xe2] = 83;
	ASCII[0xe3] = 84;
	ASCII[0xe4] = 85;
	ASCII[0xe5] = 86;
	ASCII[0xe6] = 87;
	ASCII[0xe7] = 88;
	ASCII[0xe8] = 89;
	ASCII[0xe9] = 90;
	ASCII[0xf0] = 48;
	ASCII[0xf1] = 49;
	ASCII[0xf2] = 50;
	ASCII[0xf3] = 51;
	ASCII[0xf4] = 52;
	ASCII[0xf5] = 53;
	ASCII[0xf6] = 54;
	ASCII[0xf7] = 55;
	ASCII[0xf8] = 56;
	ASCII[0xf9] = 57;

	return ASCII;
    } // getASCII

   private static byte[] getEBCDIC() {

	if (EBCDIC != null) {
	    return EBCDIC;
	}
	EBCDIC = new byte[256];
	int pos = 0;

	// Same layout as the ASCII table: identity for 0x00..0x0F and 0 elsewhere, then single
	// overrides, several of them below 0x10.
	for (; pos < 0x10; pos++) {
	    EBCDIC[pos] = (byte) pos;
	} // for pos
	for (; pos < 0x100; pos++) {
	    EBCDIC[pos] = 0;
	} // for pos

	EBCDIC[0x08] = 22;
	EBCDIC[0x09] = 5;
	EBCDIC[0x0a] = 21;
	EBCDIC[0x17] = 38;
	EBCDIC[0x1b] = 39;
	EBCDIC[0x07] = 47;
	EBCDIC[0x20] = 64;
	EBCDIC[0x21] = 90;
	EBCDIC[0x22] = 127;
	EBCDIC[0x23] = 123;
	EBCDIC[0x24] = 91;
	EBCDIC[0x25] = 108;
	EBCDIC[0x26] = 80;
	EBCDIC[0x27] = 125;
	EBCDIC[0x28] = 77;
	EBCDIC[0x29] = 93;
	EBCDIC[0x2a] = 92;
	EBCDIC[0x2b] = 78;
	EBCDIC[0x2c] = 107;
	EBCDIC[0x2d] = 96;
	EBCDIC[0x2e] = 75;
	EBCDIC[0x2f] = 97;
	EBCDIC[0x30] = (byte) 0xF0;
	EBCDIC[0x31] = (byte) 0xF1;
	EBCDIC[0x32] = (byte) 0xF2;
	EBCDIC[0x33] = (byte) 0xF3;
	EBCDIC[0x34] = (byte) 0xF4;
	EBCDIC[0x35] = (byte) 0xF5;
	EBCDIC[0x36] = (byte) 0xF6;
	EBCDIC[0x37] = (byte) 0xF7;
	EBCDIC[0x38] = (byte) 0xF8;
	EBCDIC[0x39] = (byte) 0xF9;
	EBCDIC[0x3a] = 122;
	EBCDIC[0x3b] = 94;
	EBCDIC[0x3c] = 76;
	EBCDIC[0x3d] = 126;
	EBCDIC[0x3e] = 110;
	EBCDIC[0x3f] = 111;
	EBCDIC[0x40] = 124;
	EBCDIC[0x41] = (byte) 0xc1;
	EBCDIC[0x42] = (byte) 0xc2;
	EBCDIC[0x43] = (byte) 0xc3;
	EBCDIC[0x44] = (byte) 0xc4;
	EBCDIC[0x45] = (byte) 0xc5;
	EBCDIC[0x46] = (byte) 0xc6;
	EBCDIC[0x47] = (byte) 0xc7;
	EBCDIC[0x48] = (byte) 0xc8;
	EBCDIC[0x49] = (byte) 0xc9;
	EBCDIC[0x4a] = (byte) 0xd1;
	EBCDIC[0x4b] = (byte) 0xd2;
	EBCDIC[0x4c] = (byte) 0xd3;
	EBCDIC[0x4d] = (byte) 0xd4;
	EBCDIC[0x4e] = (byte) 0xd5;
	EBCDIC[0x4f] = (byte) 0xd6;
	EBCDIC[0x50] = (byte) 0xd7;
	EBCDIC[0x51] = (byte) 0xd8;
	EBCDIC[0x52] = (byte) 0xd9;
	EBCDIC[0x53] = (byte) 0xe2;
	EBCDIC[0x54] = (byte) 0xe3;
	EBCDIC[0x55] = (byte) 0xe4;
	EBCDIC[0x56] = (byte) 0xe5;
	EBCDIC[0x57] = (byte) 0xe6;
	EBCDIC[0x58] = (byte) 0xe7;
	EBCDIC[0x59] = (byte) 0xe8;
	EBCDIC[0x5a] = (byte) 0xe9;
	EBCDIC[0x5b] = (byte) 0xad;
	EBCDIC[0x5c] = (byte) 0xe0;
	EBCDIC[0x5d] = (byte) 0xbd;
	EBCDIC[0x5e] = 95;
	EBCDIC[0x5f] = 109;
	EBCDIC[0x60] = 121;
	EBCDIC[0x61] = (byte) 0x81;
	EBCDIC[0x62] = (byte) 0x82;
	EBCDIC[0x63] = (byte) 0x83;
	EBCDIC[0x64] = (byte) 0x84;
	EBCDIC[0x65] = (byte) 0x85;
	EBCDIC[0x66] = (byte) 0x86;
	EBCDIC[0x67] = (byte) 0x87;
	EBCDIC[0x68] = (byte) 0x88;
	EBCDIC[0x69] = (byte) 0x89;
	EBCDIC[0x6a] = (byte) 0x91;
	EBCDIC[0x6b] = (byte) 0x92;
	EBCDIC[0x6c] = (byte) 0x93;
	EBCDIC[0x6d] = (byte) 0x94;
	EBCDIC[0x6e] = (byte) 0x95;
	EBCDIC[0x6f] = (byte) 0x96;
	EBCDIC[0x70] = (byte) 0x97;
	EBCDIC[0x71] = (byte) 0x98;
	EBCDIC[0x72] = (byte) 0x99;
	EBCDIC[0x73] = (byte) 0xa2;
	EBCDIC[0x74] = (byte) 0xa3;
	EBCDIC[0x75] = (byte) 0xa4;
	EBCDIC[0x76] = (byte) 0xa5;
	EBCDIC[0x77] = (byte) 0xa6;
	EBCDIC[0x78] = (byte) 0xa7;
	EBCDIC[0x79] = (byte) 0xa8;
	EBCDIC[0x7a] = (byte) 0xa9;
	EBCDIC[0x7b] = (byte) 0xc0;
	EBCDIC[0x7c] = 79;
	EBCDIC[0x7d] = (byte) 0xd0;
	EBCDIC[0x7e] = (byte) 0xa1;

	return EBCDIC;
    } // getEBCDIC

    /**
     * ---------- getHexAddress ----------
     */
    private static String getHexAddress(int value) {

	// Builds a four-digit upper-case hex string from right to left; e.g. 496 yields 0, then F,
	// then 1, giving "01F0". Zero or negative values give "0000", and for values from 0x10000 up
	// only the lowest four digits are kept.
	var adr = new char[] { 0x30, 0x30, 0x30, 0x30 };
	var pos = 3;

	for (; (pos >= 0) && (value > 0); value  /= 16, pos --) {
	    final var loVal = value % 16;

	    if (loVal < 10) {
		// Adding the digit to the preset '0' yields '0'..'9'.
		adr[pos] += (char) loVal;
	    } else {
		adr[pos] = (char) (0x41 + (loVal - 10));
	    }
	} // for
	return new String(adr);
    } // getHexAddress(int)

    /**
     * ---------- getList ----------
     */
    public static byte[] getList() throws baException {

	// Returns the shared array without copying, so callers see a later loadEntries result only by
	// calling again.
	if (list == null) {
	    throw new baException("loadEntries() must be invoked before getList()");
	} else {
	    return list;
	}
    } // getList()

    /**
     * ---------- loadEntries ----------
     * ---------- Spezial at z/OS using EBCDIC ---------
     */
    public static String loadEntries(final String fileName) throws baException {

	int pos, datPos, inpPos, len;
	var separator = ':';
	var isFileName = 0;
	var osName = "";
	var isZOS = false;
	// These delimiter values serve inline text and files read off OS/390; a file read on OS/390
	// switches them to the second set further down.
	var SPACE = 32;
	var SHARP = 35;
	var GREATER = 62;
	var LESS = 60;
	var EOL = 10;
	var TAB = 9;
	var CR = 13;

	osName = System.getProperty("os.name");
	// isZOS changes three things: the delimiter values used for files, a final toASCII pass over
	// file results, and building the returned String one char per byte.
	isZOS = osName.equals("OS/390");

	try {
	    var fd = new File(fileName);

	    // Only an existing, readable regular file is read; any other argument, including a missing
	    // path, is parsed as inline entries.
	    if (fd.exists() && fd.isFile() && fd.canRead()) {
		isFileName = 1;
	    }
	} catch (NullPointerException ex) {
	    isFileName = 0; // Not a (valid) file -> InLine BA
	}
	if (isFileName == 0) {
	    // Inline AgentList (no readable file)
	    len = fileName.length();
	    // Input not starting with '<' is turned straight into a single entry <hostname=input> and
	    // returned here, skipping the two-pass parsing below; the host name comes from
	    // InetAddress.getLocalHost().
	    if (fileName.charAt(0) != '<') {
		separator = ' '; // None
		var state = 0;
		String localHostName = "", localAgent = "MySelf";

		// E.g. host "srv" and input "ETB001" give outLen 6 + 4 + 3 = 13, filled as <srv=ETB001/>.
		var outLen = len + 4; // '<', '=', '/' or blank, '>'

		try {

		    final var localHost = InetAddress.getLocalHost();

		    localHostName = localHost.getHostName();
		    outLen += localHostName.length();
		} catch (UnknownHostException ex) {
		    throw new baException("Errornous LocalHostName");
		} // try
		list = new byte[outLen];
		len = localHostName.length();
		pos = 0;

		list[pos++] = (byte) LESS; // Leading '<'
		for (datPos = 0; datPos < len; datPos++) {
		    list[pos++] = (byte) localHostName.charAt(datPos);
		} // for datPos
		len = fileName.length();
		list[pos++] = '='; // Assign
		datPos = outLen - 1;
		// The last slot keeps this blank only when no '/' is appended; e.g. host "srv" and input
		// "node:3000" give "<srv=node:3000>" plus the blank, 16 bytes in all.
		list[datPos] = 32; // Trailing blank
		var sepPos = 0;
		for (inpPos = 0; inpPos < len; inpPos++) {
		    final var ch = fileName.charAt(inpPos);

		    // The last ':' or '/' in the input decides which check runs below; every character,
		    // the separator included, is still copied.
		    if ((ch == ':') || (ch == '/')) {
			separator = ch;
			sepPos = inpPos;
			state = 1;
		    }
		    list[pos++] = (byte) ch;
		}
		if (state != 0) {
		    len = fileName.length();
		    // After a ':' every remaining character must be a digit, so "node:3000" passes and
		    // "node:30a" fails; a ':' at the very end also passes.
		    if (separator != '/') {
			for (sepPos++; sepPos < len; sepPos++) {
			    final var ch = fileName.charAt(sepPos);

			    if ((ch < '0') || (ch > '9')) {
				state = 0;
			    }
			}
		    } else {
			// After a '/' at most one character may follow, and it must be a blank or 1..9:
			// "ETB001/2" and "ETB001/" pass, while "ETB001/0" and "ETB001/23" fail.
			if (++sepPos < len) {
			    final var ch = fileName.charAt(sepPos++);

			    if (sepPos < len) {
				state = 0; // / proceeded by more then 1 char
			    } else if (!(ch == ' ')) {
				if (ch > '9') {
				    state = 0; // / proceeded by a non digit [0-9]
				} else {
				    if (ch < '1') {
					state = 0; // / proceeded by an invalid Bkr-Version
				    }
				}
			    }
			}
		    }
		    if (state == 0) {
			throw new baException(fileName + " is errornous.\n"
			    + "Expected: Host:Port or BKR_ID/Version\n");
		    }
		} else { // Neither '/' nor ':' found
		    // In this branch no separator was seen, so the loop ran to the end and sepPos is still
		    // 0; a '/' is therefore appended.
		    if (inpPos == len) { // And complete input eaten
			if (sepPos == 0) { // needs a '/'
			    list[pos++] = '/';
			}
		    }
		}
		list[pos] = (byte) GREATER; // Trailing GREATER

		// Casting each byte to a char keeps one char per byte, so no platform charset decodes the
		// bytes, unlike new String(list).
		if (isZOS) { // one char per byte
		    final var ebcBuf = new char[outLen];

		    for (pos = 0; pos < outLen; pos++) {
			ebcBuf[pos] = (char) list[pos];
		    }
		    return new String(ebcBuf);
		}
		return new String(list);

	    } // if no leading '<'
	    // Inline text starting with '<' is copied into buf with two EOL bytes after it, so the
	    // passes below treat it like a file whose last line ends in EOL; this path keeps the first
	    // delimiter set, also on OS/390.
	    buf = new byte[len + 2];

	    for (pos = 0; pos < len; pos++) {
		buf[pos] = (byte) fileName.charAt(pos);
	    } // for pos

	    buf[pos++] = (byte) EOL;
	    buf[pos++] = (byte) EOL; // two trailing EOLs
	} else {

	    if (isZOS) {
		EOL = 21;
		TAB = 5;
		CR = 13;
		SPACE = 64;
		SHARP = 123;
		GREATER = 110;
		LESS = 76;
	    } // if EBCDIC installation

	//
	// Read in File (InputList)
	//
	var inpStr = (FileInputStream) null;

	try {
	    inpStr = new FileInputStream(fileName);
	    // The file is read with a single read of available() bytes; the two extra bytes stay 0.
	    len = inpStr.available();
	    buf = new byte[len + 2]; // + 2 spare bytes
	    inpStr.read(buf, 0, len);
	} catch (FileNotFoundException ex2) {
	    throw new baException("File:" + fileName + " NOT found");
	} catch (IOException ex1) {
	    if (inpStr != null) {
		try {
		    inpStr.close();
		    inpStr = null;
		} catch (IOException ex0) {
		    throw new baException("Close " + fileName + " failed\n");
		} // try
	    } // if inpStr
	    throw new baException("Access " + fileName + " failed\n");
	} // try

	} // if isFileName

	if (len <= 0) {
	    throw new baException(fileName + " is empty\n");
	}

	// The first pass measures the result: 8 base bytes, plus, for each entry, one for '<', one per
	// token byte and one for '>'. A token ends at SPACE, SHARP, EOL, TAB or CR, and lines starting
	// with SHARP are skipped whole. E.g. a file holding "node:3000" and EOL gives 8 + 1 + 9 + 1 =
	// 19.
	final var chkLen = len;
	datPos = 0;
	pos = 0;
	var offs = 0;
	len = 8; // base size
	while (datPos < chkLen) {
	    if (!(buf[datPos] == SHARP)) {
		if (offs == 0) { // Remember first usefull char
		    offs = datPos;
		}
		++len; // for '<'
		while (datPos < chkLen) {
		    if (buf[datPos] == SPACE) {
			break;
		    } else {
			if (buf[datPos] == SHARP) {
			    break;
			} else {
			    if (buf[datPos] == EOL) {
				break;
			    } else {
				if (buf[datPos] == TAB) {
				    break;
				} else {
				    if (buf[datPos] == CR) {
					break;
				    }
				}
			    }
			}
		    }
		    ++datPos;
		    ++len; // per char
		} // while
		// When the token stopped at a delimiter other than EOL, the rest of the line, such as a
		// trailing comment, is skipped up to the EOL.
		if (!(buf[datPos] == EOL)) { // Find next EOL
		    ++datPos;
		    while (datPos < chkLen) {
			if (buf[datPos] == EOL) {
			    break;
			}
			++datPos;
		    }
		}
		++len; // for '>'
		++datPos; // skip EOL
	    } // if no comment
	    if (datPos >= chkLen) {
		break;
	    } else {
		if (buf[datPos] == SHARP) {
		    ++datPos;
		    while (datPos < chkLen) {
			if (buf[datPos] == EOL) {
			    ++datPos;
			    break;
			}
			++datPos;
		    } // while
		} // if comment
	    }

	    if (datPos >= chkLen) {
		break;
	    }
	} // while
	// A length still at 8 means no entry line was found, e.g. in a file holding only comment
	// lines.
	if (len == 8) { // Buffer empty or contains only comments
	    throw new baException("Errornous AgentList in:\n- "+ fileName);
	} else {
	    // The measured size counts one '<' and one '>' per entry, so inputs that carry their own
	    // brackets leave spare room, which is padded with SPACE below.
	    list = new byte[len];
	}

	datPos = offs;
	pos = 0;
	// Two bytes are held back so that a closing GREATER still fits after the copy loop stops at
	// len.
	len = list.length -2;
	while ((datPos < chkLen) && (pos < len)) {
	    if (!(buf[datPos] == SHARP)) { // Entry
		// An entry without its own LESS gets one inserted without consuming input; an existing one
		// is copied.
		if (!(buf[datPos] == LESS)) { // No leading '<'
		    list[pos] = (byte) LESS; // so fill up the head
		} else {
		    list[pos] = buf[datPos++];
		}
		++pos; // Move fwd
		while (pos < len && datPos < chkLen) {
		    if (buf[datPos] == SPACE) {
			break;
		    } else {
			if (buf[datPos] == SHARP) {
			    break;
			} else {
			    if (buf[datPos] == EOL) {
				break;
			    } else {
				if (buf[datPos] == TAB) {
				    break;
				} else {
				    if (buf[datPos] == CR) {
					break;
				    }
				}
			    }
			}
		    }
		    list[pos++] = buf[datPos++];
		} // while
		// GREATER is added unless the token already ended with one, so "<node:3000>" and
		// "node:3000" both become "<node:3000>".
		if (list[pos-1] != GREATER) { // Terminate the entry
		    list[pos++] = (byte) GREATER;
		}
		if (!(buf[datPos] == EOL)) { // Find next EOL
		    ++datPos;
		    while (datPos < chkLen) {
			if (buf[datPos] == EOL) {
			    break;
			}
			++datPos;
		    }
		}
		++datPos; // skip EOL
	    } // if no comment
	    if (datPos >= chkLen) {
		break;
	    } else {
		if (buf[datPos] == SHARP) {
		    ++datPos;
		    while (datPos < chkLen) {
			if (buf[datPos] == EOL) {
			    ++datPos;
			    break;
			}
			++datPos;
		    } // while
		} // if comment
	    }

	    if (datPos >= chkLen) {
		break;
	    }
	} // while
	if (list[pos-1] != GREATER) {
	    list[pos++] = (byte) GREATER;
	}

	// The unused tail is filled with SPACE; e.g. the 19-byte example holds <node:3000> in 11 bytes
	// followed by 8 SPACE bytes.
	while (pos < list.length) {
	    list[pos++] = (byte) SPACE;
	} // while

	// Only file results are translated with toASCII, because only that path used the second
	// delimiter set; inline results were built from Java chars.
	if (isZOS) {
	    if (isFileName != 0) {
		toASCII(list, 0, list.length);
	    }
	    final var ebcBuf = new char[list.length];
	    for (pos = 0; pos < list.length; pos++) {
		ebcBuf[pos] = (char) list[pos];
	    }
	    return new String(ebcBuf);
	} else {
	    return new String(list);
	}

    } // loadEntries(String)

    /**
     * ---------- toASCII ----------
     */
    public static void toASCII(final byte[] data, int from, final int to) {
	// Rewrites data[from..to) in place, replacing each byte with the ASCII entry at its unsigned
	// value; e.g. byte -63 reads entry 193. When from >= to nothing changes.
	for (var ascPos = 0; from < to; from++) {
	    int ascVal = data[from];
	    if (ascVal < 0) {
		ascVal += 256;
	    }
	    data[from] = ASCII[ascVal];
	} // for
    } // toASCII(byte[], int, int)

    /**
     * ---------- toEBCDIC ----------
     */
    public static void toEBCDIC(final byte[] data, int from, final int to) {
	// Same in-place scheme as toASCII, reading the EBCDIC table instead.
	for (var ebcPos = 0; from < to; from++) {
	    int ebcVal = data[from];
	    if (ebcVal < 0) {
		ebcVal += 256;
	    }
	    data[from] = EBCDIC[ebcVal];
	} // for
    } // toEBCDIC(byte[], int, int)
} // baUtil
