package com.zallador.entirex.cics.socketlistener;

import java.nio.ByteBuffer;

/**
 * Byte-wise substitution of buffer contents.
 */
public class Obfuscater {

    /**
     * Substitutes, in place, the bytes directly before the current position.
     *
     * @param b buffer whose bytes are substituted
     * @param len number of bytes before the position to substitute
     */
    public static void obfuscate(ByteBuffer b, int len) {
        // Works on the len bytes ending at the position, e.g. position 10 and len 4 changes
        // indexes 6 to 9. If len exceeds the position, the start index is negative and get throws
        // IndexOutOfBoundsException.
        int start = b.position() - len;
        int end = b.position();
        // Absolute get and put leave the buffer position unchanged.
        for (int i = start; i < end; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 so the range checks below match.
            b.put(i, (byte) obfuscate(0xFF & b.get(i)));
        }
    }

    private static int obfuscate(int b) {
        if (b >= 0xc1 && b <= 0xc9) return (b - 0xc1) + 0xf1;
        if (b >= 0xd1 && b <= 0xd9) return (b - 0xd1) + 0x81;
        if (b >= 0xe2 && b <= 0xe9) return (b - 0xe2) + 0x92;
        if (b >= 0x81 && b <= 0x89) return (b - 0x81) + 0xd1;
        if (b == 0x91) return 0xf0;
        if (b >= 0x92 && b <= 0x99) return (b - 0x92) + 0xe2;
        if (b >= 0xa2 && b <= 0xa9) return (b - 0xa2) + 0xc2;
        if (b == 0xf0) return 0xc1;
        if (b == 0xf1) return 0x91;
        if (b >= 0xf2 && b <= 0xf9) return (b - 0xf2) + 0xa2;
        // Bytes outside the listed ranges are returned unchanged.
        return b;
    }

}
