/*
 * Parses a hex-encoded string of key, length and value fields and keeps the values of keys 3, 4
 * and 5 as newpassword, password and sectoken. Passwords are replaced by labels from a static
 * list, so equal passwords get equal labels across all instances until init clears that list and
 * the shared warning count.
 */
package com.zallador.entirex.brokerlog;

import java.util.ArrayList;

class Binary {

    private static int binErrors;

    /**
     * A value's position in this list is its label; pwd0 is the first distinct password seen since
     * init.
     */
    private static ArrayList<String> passwords = new ArrayList<String>();

    String password = "";
    String newpassword = "";
    String sectoken = "";

	static void init() {
		binErrors = 0;
		passwords.clear();
	}


	/**
	 * Each field is four hex chars of key, four of length, then 2*length chars of value; offset
	 * picks which two chars of each four-char header are read. Example with offset 2:
	 * "00040003414243" gives key 04, length 3 and value 414243, so password is set.
	 */
	Binary(String value, byte offset, int lineno) {
		if (value == null || value.isEmpty()) return;

		int index = 0;
		int key, len = 0;
		String val;
		do {
			try {
				key = Integer.parseInt(value.substring(index+offset, index+offset+2), 16);
				index += 4;
				len = 2 * Integer.parseInt(value.substring(index+offset, index+offset+2), 16);
				index += 4;
				// A zero-length field is skipped: continue jumps to the loop test with index
				// already past its header.
				if (len == 0) continue;
				val = value.substring(index, index + len);

			} catch (StringIndexOutOfBoundsException e) {
				// if the message is complete, skip this warning
				if (index + len != value.length() && binErrors++ < 5) {
					// Reported at most five times between init calls, and not when index plus len
					// equals the string length.
					Error.error(Error.ERROR_MESSAGE_WRONG_BINPART_LENGTH,
						new String[]{Integer.toString(index+len), Integer.toString(value.length())}, lineno);
				}
				// The remainder is taken, but break skips the key dispatch, so a truncated field
				// sets nothing.
				val = value.substring(index);
				break;
			}

			index += len;

			if (key == 3) {				// client user new password
				newpassword = getPwd(val);
			} else if (key == 4) {		// client user password
				password = getPwd(val);
			} else if (key == 5) {		// security token
				sectoken = checkSecurityToken(val);
			}

		} while (index < value.length());

	}


	private static final String STOKEN_START = "01234567";

	/**
	 * Returns empty for a blank token, and unknown: plus the token when it is not 32 bytes or
	 * lacks the expected start; otherwise it returns flag labels.
	 */
	private static String checkSecurityToken(String stoken) {
		byte[] sectok = Misc.stringToBytes(stoken);

		if (Misc.nullOrBlanks(sectok)) return "";
		if (sectok.length != 32 || !stoken.startsWith(STOKEN_START)) return "unknown:"+stoken;

		boolean kernel = true, stub = true;

		// token as encoded by the kernel
		for (int i = 6; i < 8; i++) kernel = kernel && sectok[i] == 1;
		for (int i = 16; i < 30; i++) kernel = kernel && sectok[i] == 1;
		// token as encoded by the stub
		for (int i = 6; i < 8; i++) stub = stub && sectok[i] <= 1;
		for (int i = 16; i < 30; i++) stub = stub && sectok[i] == 0;

		// A byte of -1 marks enc, pwd and newpwd at bytes 31, 4 and 5; kernel and stub cannot both
		// hold, since bytes 16 to 29 cannot be both 1 and 0. Example: bytes 4 and 31 at -1 with
		// the kernel pattern give enc:pwd:kernel: followed by chars 16 to 31 of the string.
		boolean encrypted = (sectok[31] == -1);
		boolean pwd = (sectok[4] == -1);
		boolean newpwd = (sectok[5] == -1);

		StringBuilder sb = new StringBuilder();
		if (encrypted) sb.append("enc:");
		if (pwd) sb.append("pwd:");
		if (newpwd) sb.append("newpwd:");
		if (kernel) {
			sb.append("kernel:");
			sb.append(stoken.substring(16, 32));
		}
		if (stub) sb.append("stub");

		return sb.toString();
	}

	/**
	 * Blank values give empty; otherwise an existing or newly appended list position yields pwd0,
	 * pwd1 and so on, so the password text itself is never returned.
	 */
	private static String getPwd(String value) {
		if (Misc.nullOrBlanks(Misc.stringToBytes(value))) return "";
		int i = passwords.indexOf(value);
		if (i == -1) {
			passwords.add(value);
			i = passwords.size() - 1;
		}
		return "pwd" + i;
	}
}
