package com.zallador.entirex.aci;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The class NatSecurity encodes Natural logon information.
 *
 * Natural security can be added as a stringbuffer entry
 * of the service or as connect properties
 * with the method addNaturalSecurity.
 */

public class NatSecurity {
	// Translation table for EBCDIC2ASCII: DO NOT MODIFY
	private static final byte[] EBCDIC2ASCII = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 46, 60, 40, 43, 124, 38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 33,
		36, 42, 41, 59, 0, 45, 47, 0, 0, 0, 0, 0, 0, 0, 0, -90, 44, 37, 95, 62, 63, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		58, 35, 64, 39, 61, 34, 0, 97, 98, 99, 100, 101, 102, 103, 104, 105, 0, 0, 0, 0, 0, 0, 0, 106, 107, 108,
		109, 110, 111, 112, 113, 114, 0, 0, 0, 0, 0, 0, 0, 126, 115, 116, 117, 118, 119, 120, 121, 122, 0, 0, 0, 0,
		0, 0, 0, -93, 0, 0, 0, 0, 0, 0, 0, 0, 91, 93, 0, 0, 0, 0, 123, 65, 66, 67, 68, 69, 70, 71, 72, 73, 0, 0, 0,
		0, 0, 0, 125, 74, 75, 76, 77, 78, 79, 80, 81, 82, 0, 0, 0, 0, 0, 0, 92, -9, 83, 84, 85, 86, 87, 88, 89, 90,
		0, 0, 0, 0, 0, 0, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 0, 0, 0, 0, 0, 0};


	// mixed case password support per server key
	private static final Map<String, Boolean> CACHE_SERVER_MIXED_CASE = new HashMap<>();

	
	
	/**
	 * Adds NatSec string buffer information to service.
	 * 
	 * @param service the service; its Natural logon setting is always queried
	 * @param protocol protocol level; above 2040 the password is sent Base64 encoded
	 * @param reliable reliable session
	 * @param properties properties containing connect data for the stub or null if service
	 * @param library     library of ACL security
	 * @param userId      userId of ACL security
	 * @param password    password of ACL security
	 * @throws BrokerException Broker error encountered
	 */
	public static void addNaturalSecurity(RPCService service, int protocol, 
			boolean reliable, Properties properties,
			String library, String userId, String password) throws BrokerException {
		// Above protocol 2040, NL and a Base64 password are sent; otherwise an NS token. NL is set
		// even without a password. Non-null properties take precedence over the string buffer.
		String sNSToken;
		if (protocol > 2040) { 
			if(service.getNaturalLogon()) {
				if (properties!=null) properties.put("NL","Y"); else service.addStringBufferEntry("NL","Y");

				if ((password != null) && (!password.isEmpty())) {
					if (properties!=null) { 
						properties.put("PWD",createPasswordFor2050(password)); 
					} else {
						service.addStringBufferEntry("PWD",createPasswordFor2050(password));
					}
				}
			}
		} else {
			if(service.getNaturalLogon())
			{
				// Reliable sessions always keep the case; otherwise the setting is looked up by
				// key server version.
				boolean bMixedCase = true;
				if (!reliable) {
					bMixedCase = getMixedCasePasswordSupport(service.getKeyServerVersion());
				}
				sNSToken = natSec(library,userId,password,bMixedCase);
				if (properties!=null) properties.put("NS",sNSToken); else service.addStringBufferEntry("NS",natSec(library,userId,password,bMixedCase));
			}
		}
	}

	/**
	 * Fills the cache read by getMixedCasePasswordSupport; a later put for the same key replaces
	 * the value.
	 */
	static void putMixedCasePasswordSupport(String keyServerMixedCase, boolean bMixedCase) {
		CACHE_SERVER_MIXED_CASE.put(keyServerMixedCase, bMixedCase);
	}

	/**
	 * "ab" becomes the UTF-16BE bytes 00 61 00 62 before Base64 encoding.
	 */
	private static String createPasswordFor2050(String pwd) {
		// expected input:  (ASCII) password
		// returns:         UNICODE BigEndian Base64 encode

		byte[] bpwd = pwd.getBytes(StandardCharsets.UTF_16BE);
		return Base64.encode(bpwd);

	}



	/**
	 * Inverse of createPasswordFor2050.
	 */
	public static String getPasswordFor2050(String naturalToken) {
		// expected input:  UNICODE BigEndian Base64 encode
		// returns:         password

		byte[] bpwd = Base64.decode(naturalToken);
		return new String(bpwd, StandardCharsets.UTF_16BE);

	}


	static boolean getMixedCasePasswordSupport(String key) throws BrokerException {
		if (key == null) {
			throw new IllegalArgumentException("Key for cache is null.");
		}

		boolean mixedCase;
		Boolean mixed = CACHE_SERVER_MIXED_CASE.get(key);
		// An unknown key yields false and reports error 0222 with the key.
		if (mixed == null) {
			// key not found
			mixedCase = false;
			BrokerException.error("0222", new String[]{key});
		} else {
			mixedCase = mixed;
		}

		return mixedCase;
	}

	/**
	 * Encode Natural Security information.
	 * 
	 * Format
	 * ------
	 * According to the available data entered at each input position, the token will be generated with one
	 * of the following formats:
	 * <ul>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>U</code><i>library</i>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>C</code><i>time</i><code>:</code><i>square encoded userid,
	 * password, library</i>
	 * </ul>
	 * 
	 * where
	 * <ul>
	 * <li><i>library</i> padded with blanks to a length of 8 characters;</li>
	 * <li><i>time</i> <code>hh</code><code>:</code><code>mm</code><code>:</code><code>ss</code>, the
	 * current time when the token is created;</li>
	 * <li><i>userid</i>, <i>password</i> and <i>library</i> are encoded with 8 characters each,
	 * upper case during encoding unless mixed case is requested.</li>
	 * </ul>
	 * 
	 * @param library Natural library
	 * @param userId user id for Server security
	 * @param password password for Server security
	 * @param bMixedCase keep the case of the values, otherwise they are converted to upper case
	 * @return ACL security token
	 * @throws BrokerException Broker error encountered
	 */
	public static String natSec(String library, String userId, String password, boolean bMixedCase) throws BrokerException {
		return natSec(library, userId, password, ':', bMixedCase);
	}

	private static String natSec(String library, String userId, String password, char timeSep, boolean bMixedCase) throws BrokerException {
		char[] bTime;
		int second;
		int minute;
		int hour;
		long ltime;
		String securityToken = "";

		String tempLibrary = library;
		String tempUserId = userId;
		String tempPassword = password;

		// A null library or user id is error 0210. A null password gives a U token holding only
		// the library.
		if (tempLibrary == null || tempUserId == null) {
			BrokerException.error("0210", null);
		} else if (null == tempPassword) {
			// only with library: -> U
			tempLibrary = tempLibrary.trim();
			// Pads or cuts the library to 8 characters: "LIB" gives "ULIB" followed by five
			// blanks, 9 characters in all.
			securityToken = "U" + (tempLibrary + "        ").substring(0, 8); 
			if (securityToken.length() != 9) {
				BrokerException.error("0210", null);
			}
		} else {
			tempLibrary = tempLibrary.trim();
			tempUserId = tempUserId.trim();
			tempPassword = tempPassword.trim();
			// An empty password after trim gives a U token. An empty library or user id with a
			// password is error 0210.
			if ((tempLibrary.length() == 0) || (tempUserId.length() == 0) || (tempPassword.length() == 0)) {
				if (tempPassword.length() == 0) {
					// no password: -> U
					securityToken = "U" + (tempLibrary + "        ").substring(0, 8); 
					if (securityToken.length() != 9) {
						BrokerException.error("0210", null);
					}
				} else {
					BrokerException.error("0210", null);
				}
			} else {
				// C:hh:mm:ss:uid(16):pwd(16):lib(16)
				Calendar cal = Calendar.getInstance();
				minute = cal.get(Calendar.MINUTE);
				second = cal.get(Calendar.SECOND);
				hour = cal.get(Calendar.HOUR_OF_DAY);
				// Seed from shuffled time digits: 14:37:25 gives (4+70)*10000 + 32*100 + 51 =
				// 743251. undoCipher must rebuild it identically from the timestamp.
				ltime = (((hour % 10) + (minute % 10) * 10) * 10000) + (((minute / 10) * 10 + (second / 10)) * 100) + (((second % 10) * 10) + (hour / 10));
				bTime = new char[8];
				// 48 is '0'. Fields are always two digits, e.g. 09:05:07.
				bTime[0] = (char) (48 + hour / 10);
				bTime[1] = (char) (48 + hour % 10);
				bTime[2] = timeSep;
				bTime[3] = (char) (48 + minute / 10);
				bTime[4] = (char) (48 + minute % 10);
				bTime[5] = timeSep;
				bTime[6] = (char) (48 + second / 10);
				bTime[7] = (char) (48 + second % 10);
				// Token length is 1 + 8 + 3*16 + 1 = 58 characters.
				securityToken = "C" + new String(bTime) + doCipher(tempUserId, ltime, bMixedCase) + doCipher(tempPassword, ltime, bMixedCase)
				+ doCipher(tempLibrary, ltime, bMixedCase) + " ";
			}
		}
		return securityToken;
	}

	/**
	 * Maps 0 to 15 onto '0' to '9' and 'A' to 'F'; asciiByte expects these upper-case digits.
	 */
	private static char hexByte(int cB) {
		if (cB < 10) {
			return (char) (48 + cB);
		} else {
			return (char) (65 + cB - 10);
		}
	}

	private static String doCipher(String cipher, long time, boolean bMixedCase) {
		return doCipher(cipher, time, bMixedCase, 8);
	}

	/**
	 * seed = seed * 455470314 mod 2147483647 per position. The product stays within long because
	 * seed is below 2^31. Each character is shifted by (seed % 1000) & 0xFF. Positions past the
	 * input get shift + 32, and input beyond len is dropped.
	 */
	private static String doCipher(String cipher, long time, boolean bMixedCase, int len) {
		long seed = time;
		long K1 = 1000;
		long M4 = 455470314;
		long G2 = 2147483647;
		long product;
		long shift;
		char ch;
		int i;
		int cValue;
		char[] cTmp = new char[len];
		char[] hex = new char[2*len];

		if (!bMixedCase) {
			cipher = cipher.toUpperCase();
		}
		int clen = cipher.length();

		for (i = 0; i < len; i++) {
			product = M4 * seed;
			seed = product % G2;
			shift = ((seed % K1) & 0xFF);
			if (i < clen) {
				ch = cipher.charAt(i);
				cTmp[i] = (char) (ch + shift);
			} else {
				cTmp[i] = (char) (shift + 32);
			}
		}

		int j=0;
		for (i = 0; i < len; i++) {
			cValue = cTmp[i];
			// Two hex digits per character; only the low 8 bits of each shifted value are encoded.
			hex[j++] = hexByte((cValue & 0xF0) >> 4);
			hex[j++] = hexByte((cValue & 0x0F));
		}

		return new String(hex);
	}


	/**
	 * Decode Natural Security information.
	 *
	 * Format
	 * ------
	 * The token can have one of the following formats:
	 * <ul>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>U</code><i>library</i>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>C</code><i>time</i><code>:</code><i>square encoded userid,
	 * password, library</i>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>3</code><i>old format, deprecated</i>
	 * <li>&nbsp;&nbsp;&nbsp;&nbsp;<code>E</code><i>time</i><code>:</code><i>square encoded userid,
	 * password, library, EBCDIC</i>
	 * </ul>
	 *
	 * where
	 * <ul>
	 * <li><i>time</i> <code>hh</code><code>:</code><code>mm</code><code>:</code><code>ss</code>, the time
	 * used for encoding;</li>
	 * <li><i>userid</i>, <i>password</i> and <i>library</i> are encoded as 16 hex characters each.</li>
	 * </ul>
	 *
	 * @param nscString NSC security string
	 * @return String array of natural parameters: userid, password, library or empty array if decoding failed
	 */
	static String[] undoCipher(String nscString) {
		// Layout: type character, time at 1 to 8, then three 16-hex fields starting at 9, 25 and
		// 41.
		int HEXLEN  = 16; // size of hex string

		String[] result = new String[0]; // return value or empty array

		// Null gives an empty array. Any other first character, including 'U', gives three null
		// entries.
		if (nscString != null) {
			result = new String[3];
			if (nscString.charAt(0)=='C' || nscString.charAt(0)=='E') {
				String timeStamp = nscString.substring(1,9);
				String hexUserId = nscString.substring(9, 9+HEXLEN);
				String hexPassword = nscString.substring(9+HEXLEN, 9+2*HEXLEN);
				String hexLibrary = nscString.substring(9+2*HEXLEN, 9+3*HEXLEN);
				char[] ciUserId = hex2ascii(hexUserId);
				char[] ciPassword = hex2ascii(hexPassword);
				char[] ciLibrary = hex2ascii(hexLibrary);
				int hour = Integer.parseInt(timeStamp.substring(0, 2));
				int minute = Integer.parseInt(timeStamp.substring(3, 5));
				int second = Integer.parseInt(timeStamp.substring(6, 8));
				// Same digit shuffle as natSec, so the seed matches the one used for encoding.
				long time =(((hour % 10) + (minute % 10) * 10) * 10000) + (((minute / 10) * 10 + (second / 10)) * 100) + (((second % 10) * 10) + (hour / 10));
				boolean isEbcdic = false;
				if(nscString.charAt(0)=='E') {
					isEbcdic = true;
				}
				result[0] = decode(ciUserId, time, 8, isEbcdic);
				result[1] = decode(ciPassword, time, 8, isEbcdic);
				result[2] = decode(ciLibrary, time, 8, isEbcdic);
			} else if (nscString.charAt(0)=='3') {
				// The '3' format uses fixed positions with 7 characters per field.
				result[0] = nscString.substring(9, 16);
				result[1] = nscString.substring(17, 24);
				result[2] = nscString.substring(25, 32);
			} else if (nscString.charAt(0)=='U') {
				// strictly spoken this is a missuse of NS-token,
				// but allow this too
				// format would be U<library>

			}
		}

		return result;
	}


	private static char[] hex2ascii(String hexString) {
		int len = hexString.length()/2;
		int j = 0;
		char[] asciiChars = new char[len];

		for(int i=0; i<len; i++) {
			asciiChars[i] = asciiByte(hexString.charAt(j++), hexString.charAt(j++));
		}

		return asciiChars;
	}

	private static char asciiByte(char c1, char c2) {
		byte result = 0;
		if(c1 >= 'A') {
			result = (byte)((((c1-'A')+10) << 4) & 0xff);
		} else {
			result = (byte)(((c1-'0') << 4) & 0xff);
		}
		if(c2 >= 'A') {
			result |= ((c2-'A')+10) & 0xff;
		} else {
			result |= ((c2-'0')) & 0xff;
		}

		return (char)result;
	}


	private static String decode(char[] encString, long time, int len, boolean isEbcdic) {
		long seed = time;
		long K1 = 1000;
		long M4 = 455470314;
		long G2 = 2147483647;
		long product;
		long shift;
		char ch;
		int i;
		char[] cTmp = new char[len];

		for(i = 0; i < len; i++) {
			product = M4 * seed;
			seed = product % G2;
			shift = ((seed % K1) & 0xFF);
			ch = encString[i];
			// Subtracts the same shift mod 256, undoing doCipher. Padding positions come back as
			// 32, a blank, which trim removes.
			cTmp[i] = (char)((ch - shift) &0xFF);
		}


		if(isEbcdic) {
			for(int index=0; index<len; index++) {
				// For E tokens the decoded values are translated through EBCDIC2ASCII; the mask
				// above keeps the index within 0 to 255.
				cTmp[index] = (char)EBCDIC2ASCII[cTmp[index]];
			}

		}
		return new String(cTmp).trim();
	}
}
