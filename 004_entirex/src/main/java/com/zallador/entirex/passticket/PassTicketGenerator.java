package com.zallador.entirex.passticket;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generates PassTickets: one-time passwords of 8 characters, computed from a user ID, an
 * application name, the secured signon key shared with the host's security system and the time.
 * <p>
 * The steps, with DES (ECB, one 8-byte block) under the secured signon key:
 * <ol>
 * <li>the user ID, upper case, blank padded to 8 bytes in EBCDIC, is encrypted: result 1;</li>
 * <li>result 1 is XORed with the application name, padded like the user ID: result 2;</li>
 * <li>result 2 is encrypted: result 3;</li>
 * <li>the left 4 bytes of result 3 are XORed with the time, the seconds since 1970-01-01 00:00
 * GMT as 4 bytes: result 4;</li>
 * <li>the time coder turns result 4 into result 5 in six rounds. Each round splits its 32 bits
 * into a left and a right half of 16 bits, pads the right half with the left 6 bytes of result 3,
 * encrypts this block, XORs the left 16 bits of the cipher text with the left half, makes the old
 * right half the new left half and the XOR result the new right half, and permutes the 32 bits
 * with the round's table;</li>
 * <li>result 5 is translated to 8 characters: character n (0 to 7) is taken from the 6 bits that
 * start at bit 4n, counted from the left and wrapping round at the end, modulo 36, from A-Z and
 * 0-9.</li>
 * </ol>
 */
public class PassTicketGenerator {

	private static final Charset EBCDIC = Charset.forName("Cp037");

	private static final String ALLOWED_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789#@$";

	private static final String TICKET_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * The bit permutations of the six time coder rounds: bit n of the result (0 is the leftmost) is
	 * bit PERMUTATIONS[round][n] of the input.
	 */
	private static final int[][] PERMUTATIONS = {
			{ 16, 17, 8, 1, 5, 0, 11, 14, 26, 7, 23, 31, 13, 24, 21, 4, 9, 6, 20, 19, 15, 30, 22, 3, 29, 25, 10, 28, 18, 2, 27, 12 },
			{ 15, 23, 26, 5, 3, 0, 30, 16, 28, 21, 24, 2, 14, 7, 19, 12, 11, 31, 8, 18, 22, 9, 20, 27, 6, 17, 29, 25, 1, 10, 4, 13 },
			{ 13, 8, 22, 1, 7, 15, 4, 20, 19, 9, 12, 5, 18, 31, 23, 28, 10, 24, 2, 6, 14, 21, 17, 16, 0, 27, 3, 29, 30, 25, 11, 26 },
			{ 25, 6, 20, 4, 13, 22, 24, 12, 21, 16, 15, 27, 5, 17, 28, 23, 18, 26, 9, 31, 10, 8, 7, 2, 3, 11, 29, 0, 14, 30, 1, 19 },
			{ 1, 5, 2, 7, 6, 4, 17, 28, 29, 21, 16, 22, 12, 11, 10, 13, 19, 15, 27, 9, 30, 26, 18, 23, 20, 25, 0, 3, 31, 14, 24, 8 },
			{ 24, 10, 4, 19, 28, 21, 16, 6, 17, 8, 30, 11, 3, 22, 26, 5, 31, 25, 7, 20, 2, 13, 27, 14, 1, 18, 23, 9, 0, 15, 29, 12 } };

	/**
	 * Generates the PassTicket valid now.
	 *
	 * @param userid user ID, 1 to 8 characters
	 * @param applName application name, 1 to 8 characters
	 * @param securedSignonKey the key as 16 hexadecimal digits
	 * @return the PassTicket, 8 characters
	 */
	public String generate(String userid, String applName, String securedSignonKey)
			throws PassTicketException, PassTicketInvalidInputException {
		return generate(userid, applName, securedSignonKey, System.currentTimeMillis() / 1000);
	}

	String generate(String userid, String applName, String securedSignonKey, long seconds)
			throws PassTicketException, PassTicketInvalidInputException {

		byte[] user = toBlock("user ID", userid);
		byte[] appl = toBlock("application name", applName);
		byte[] key = toKey(securedSignonKey);

		Cipher des;
		try {
			des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));

			byte[] result1 = des.doFinal(user);
			byte[] result2 = new byte[8];
			for (int i = 0; i < 8; i++) {
				result2[i] = (byte) (result1[i] ^ appl[i]);
			}
			byte[] result3 = des.doFinal(result2);

			int result4 = toInt(result3, 0) ^ (int) seconds;

			return translate(timeCoder(des, result4, result3));

		} catch (GeneralSecurityException e) {
			throw new PassTicketException("DES encryption failed: " + e, e);
		}
	}

	private static int timeCoder(Cipher des, int value, byte[] result3) throws GeneralSecurityException {
		byte[] block = new byte[8];
		System.arraycopy(result3, 0, block, 2, 6);
		for (int[] permutation : PERMUTATIONS) {
			int left = value >>> 16;
			int right = value & 0xFFFF;
			block[0] = (byte) (right >>> 8);
			block[1] = (byte) right;
			byte[] encrypted = des.doFinal(block);
			int xored = left ^ (((encrypted[0] & 0xFF) << 8) | (encrypted[1] & 0xFF));
			value = permute((right << 16) | xored, permutation);
		}
		return value;
	}

	private static int permute(int value, int[] permutation) {
		int result = 0;
		for (int n = 0; n < 32; n++) {
			result = (result << 1) | ((value >>> (31 - permutation[n])) & 1);
		}
		return result;
	}

	private static String translate(int value) {
		long twice = ((value & 0xFFFFFFFFL) << 32) | (value & 0xFFFFFFFFL);
		StringBuilder ticket = new StringBuilder(8);
		for (int n = 0; n < 8; n++) {
			int bits = (int) ((twice >>> (64 - 4 * n - 6)) & 0x3F);
			ticket.append(TICKET_CHARACTERS.charAt(bits % TICKET_CHARACTERS.length()));
		}
		return ticket.toString();
	}

	private static int toInt(byte[] b, int offset) {
		return ((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16) | ((b[offset + 2] & 0xFF) << 8)
				| (b[offset + 3] & 0xFF);
	}

	/**
	 * Upper case, blank padded to 8 bytes, in EBCDIC.
	 */
	private static byte[] toBlock(String what, String value) throws PassTicketInvalidInputException {
		if (value == null || value.isEmpty() || value.length() > 8) {
			throw new PassTicketInvalidInputException("Invalid " + what + " " + value + ", length must be 1 to 8");
		}
		String s = value.toUpperCase(Locale.ENGLISH);
		for (char c : s.toCharArray()) {
			if (ALLOWED_CHARACTERS.indexOf(c) < 0) {
				throw new PassTicketInvalidInputException("Invalid " + what + " " + value + ", character '" + c
						+ "' is not allowed");
			}
		}
		byte[] block = new byte[8];
		Arrays.fill(block, " ".getBytes(EBCDIC)[0]);
		byte[] b = s.getBytes(EBCDIC);
		System.arraycopy(b, 0, block, 0, b.length);
		return block;
	}

	private static byte[] toKey(String hex) throws PassTicketInvalidInputException {
		if (hex == null || hex.length() != 16) {
			throw new PassTicketInvalidInputException("Invalid secured signon key, 16 hexadecimal digits expected");
		}
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new PassTicketInvalidInputException("Invalid secured signon key, 16 hexadecimal digits expected");
			}
			key[i] = (byte) ((high << 4) | low);
		}
		return key;
	}
}
