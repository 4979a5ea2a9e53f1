package com.zallador.entirex.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Class for dumping a byte array. It uses the given charset or the platform default charset.
 * Used by the logger and by aci.Dump.
 *
 */
public class BytesDumper {

	/**
	 * Upper-case hex digits, indexed by nibble value.
	 */
	private static final char[] hex; 
	
	public BytesDumper() {
		
	}

	/**
	 * Returns a complete byte array formatted like a hex dump with a address in front of each line and an
	 * readable text behind each 16 bytes.
	 * <p>
	 * The returned text will be looking like: 
	 * <pre>
header:
00000000   32C2 D3C5 C540 E5C9 C4C1 C3C8 E800 00FF   2ÂÓÅÅ@åÉÄÁÃÈè..ÿ
00000010   F400 000F 0008 0000 0008 0000 0000 C240   ô..........Â@
00000020   F040 C32F 50C6 5500 0000 FFFF FFFF 8000   ð@Ã/PÆU.....
00000030   0000 8000 0000 30C2 8040 C3D3 2020 2020   ..€...2Â€@CÓ    
00000040   0300 00C2 C3D2 5A57 0000 0000 0000 0000   ...BCRZW........
00000050   0000 0000 0000 0000                        ........
</pre>
	 * They byte array will be dumped completely in 16 Byte format, if following full 16 byte lines are equal
	 * to the line above, they will be omitted. In this case the text "-same as above-" will be printed once. Style
	 * is similar to z/OS produced output.
	 * 
	 * @param header text to be printed in front of the dump
	 * @param data Array of byte to dump
	 * @param charset charset used for decoding textual bytes in the dump; may be null to use the platform default charset
	 * @return multiline Hex dump of the byte array
	 */
	public String dumpBytes(String header, byte[] data, Charset charset) {
	    StringWriter writer = new StringWriter();
	    PrintWriter out = new PrintWriter(writer, true);
		int dataLen = data.length;
		out.print(header);
		out.print(dataLen);
		out.print(" bytes ");
		if (charset != null) {
			out.print("(Codepage ");
			out.print(charset.displayName());
			out.print(')');
		}
		out.println(':');
		final int width	= 16;
		int offset 		= 0;
		int left		= dataLen;
		byte[] bData	= new byte[width]; // print content
		byte[] bData1	= new byte[width]; // used for comparison with above
		boolean bSame	= false;
		StringBuilder sData = new StringBuilder(3 * dataLen);
		int lData;
		// bData1 starts zeroed, so a first line of 16 zero bytes would match it; making byte 0
		// differ is enough.
		if (left > 0)
			bData1[0] = (byte)~data[0];	// first line should never be ellipsed (in case of array contents "000400xx")
		while (left > 0)
		{
			if (left > width)
				lData = width;
			else
				lData = left;
			System.arraycopy(data, offset, bData, 0, lData);
			left -= lData;
			offset += lData;
			// Only full lines are compared, so a trailing partial line is always printed.
			if (lData == width) {
		        if (equalBytes(bData, bData1)) {
	            	// Prints the marker once per run of repeated lines.
	            	if (!bSame) {
	            		bSame = true;
	        			out.print("              ");
	            		out.println("-same as above-");
	            	}
	            	// Skips the copy, so later lines are still compared with the last printed
	            	// line.
	            	continue;
		        }
	        }
			bSame = false;
			// Copied before the tail padding below, so the comparison buffer never holds padding
			// bytes.
			System.arraycopy(bData, 0, bData1, 0, width);
			sData.setLength(0);
           	// Start address of this line; e.g. after the third line offset is 48, giving 00000020.
           	appendHexInt(offset - lData, sData);
   			sData.append("   ");
           	for (int i = 0; i < bData.length; ++i) {
	           	if (i % 4 == 0) // space every 4 bytes
	           		sData.append(' ');
	           	if (i % 8 == 0) // extra space every 8 bytes
	           		sData.append(' ');
	           	if (i < lData)
	           		appendHexByte(bData[i], sData);
	           	else {
	           		sData.append("  ");
	           		// Overwrites bytes left from the previous line so they do not show in the text
	           		// column.
	           		bData[i] = ' ';
	           	}
           	}
			sData.append("  |");
           	appendText(bData, sData, charset);
           	sData.append('|');			
           	out.println(sData);
        }
        return writer.toString();	
	}

	private boolean equalBytes(byte[] b1, byte[] b2) {
		if (b1.length != b2.length)
			return false;
		for (int i = 0; i < b1.length; i++)
			if (b1[i] != b2[i])
				return false;
		return true;
	}

	private void appendHexByte(byte input, StringBuilder sData) {
		// Masking after the shift undoes sign extension; e.g. 0xC2 is -62, -62 >> 4 is -4, and -4
		// & 0xF is 0xC.
		int i = (input >> 4) & 0xF;
		sData.append(hex[i]);
		i = (input) & 0xF;
		sData.append(hex[i]);
	}

	private void appendHexInt(int input, StringBuilder sData) {
		// Eight hex digits, most significant nibble first.
		int off = 32;
		while (off > 0) {
			int i = (input >> (off - 4)) & 0xF;
			sData.append(hex[i]);
			off -= 4;
		}
	}

	private void appendText(byte[] input, StringBuilder sData, Charset charset) {
		int previousLength = sData.length();
		String s;
		if (charset == null) {
			// A null charset decodes with the platform default.
			s = new String(input);
		}
		else {
			s = new String(input, charset);
		}
	    sData.append(s);
	    // Once the characters are appended, exclude whitespace except for [space] (0x20).
	    for(int i = previousLength; i < sData.length(); i++) {
	        char c = sData.charAt(i);
	        // Turning tab, newline and other controls into '.' keeps each dump line on one output
	        // line.
	        if(Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
	            sData.setCharAt(i, '.');
	        }
	        else if(Character.isISOControl(c)) {
	            sData.setCharAt(i, '.');
	        }
	    }
	}

	static {
		hex = new char[16];
		hex[0] = '0';
		hex[1] = '1';
		hex[2] = '2';
		hex[3] = '3';
		hex[4] = '4';
		hex[5] = '5';
		hex[6] = '6';
		hex[7] = '7';
		hex[8] = '8';
		hex[9] = '9';
		hex[10] = 'A';
		hex[11] = 'B';
		hex[12] = 'C';
		hex[13] = 'D';
		hex[14] = 'E';
		hex[15] = 'F';
	}

}
