package com.zallador.entirex.xml.rt;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * This class is used to create session keys.
 *
 */
final class SessionKeyFactory
{
	private byte[] maskid = createMask();
	private final SecureRandom random = new SecureRandom();
	private byte[] bytes;
	private int idcount;
	
	private static final String HEXCHARS = "0123456789ABCDEF";

	SessionKeyFactory()
	{
		int magic = random.nextInt();

		bytes = new byte[8];

		// Distribute the random value over the bits not covered by the mask
		writeInt(invert(maskid), bytes, magic);

		// Clear the bits covered by the mask, they hold the counter
		writeInt(maskid, bytes, 0);

		idcount = 0;
	}

	String getSessionKey()
	{
		// Each key gets fresh random bits in the unmasked positions and the incremented counter in
		// the masked ones, so keys from one factory differ in the counter even if the random part
		// repeats.
		writeInt(invert(maskid), bytes, random.nextInt());
		// The counter fills 32 masked bits, so it wraps only after 2^32 keys.
		writeInt(maskid, bytes, ++idcount);
		StringBuffer buf = new StringBuffer("XML");
		for (int i = 0; i < bytes.length; i++)
		{
			buf.append(HEXCHARS.charAt((bytes[i] >> 4) & 0x0F));
			buf.append(HEXCHARS.charAt(bytes[i] & 0x0F));
		}

		// The hex digits are already upper case; the result is "XML" plus 16 hex characters.
		return buf.toString().toUpperCase(Locale.US);
	}

	/**
	 * Build a 64 bit mask with 32 bits set.
	 */
	private byte[] createMask()
	{
		byte[] b = new byte[8];

		// Two bits per byte, position depending on the byte index
		int bitcount = 0;
		for (int i = 0; i < b.length; i++)
		{
			// Each byte gets two bits, one in the high nibble and one in the low, giving 16 of the
			// 32 mask bits.
			int bits = 0x10 << ((i + 2) % 4);
			bits |= 0x08 >> ((i + 1) % 4);

			// Store it
			b[i] = (byte) bits;

			bitcount += 2;
		}

		// Set further bits in a fixed pattern until 32 bits are set
		int i = 0;
		int bits = 0x80;
		// Steps three bits at a time, cycling the byte index modulo 8, skipping bits already set
		// until exactly 32 are set, so counter and random part each get 32 bits.
		while (bitcount < 32)
		{
			// goto next bit
			bits >>= 3;
			i += 3;
			if (bits == 0)
			{
				bits = 0x80;
			}
			int j = i / 8;
			if ((b[j % 8] & bits) == 0)
			{
				b[j % 8] |= bits;
				bitcount++;
			}
		}

		return b;
	}

	/**
	 * Return the bitwise complement of the given bytes.
	 */
	private byte[] invert(byte[] source)
	{
		byte[] inverseBytes = new byte[source.length];
		for (int i = 0; i < source.length; i++)
		{
			inverseBytes[i] = (byte) (~source[i]);
		}

		return inverseBytes;
	}

	/**
	 * Write the bits of the value, lowest first, into the target positions
	 * selected by the mask.
	 */
	private void writeInt(byte[] mask, byte[] target, int bits)
	{
		for (int i = 0; i < mask.length; i++)
		{
			int bit = 0x80;
			for (int j = 0; j < 8; j++)
			{
				if ((mask[i] & bit) != 0)
				{
					if ((bits & 0x01) != 0)
					{
						target[i] |= bit;
					}
					else
					{
						target[i] &= (byte) (~bit);
					}
					// Only mask positions consume a value bit, so a 32-bit mask takes all 32 bits
					// of the int, lowest bit first.
					bits >>= 1;
				}
				bit >>= 1;
			}
		}
	}
}
