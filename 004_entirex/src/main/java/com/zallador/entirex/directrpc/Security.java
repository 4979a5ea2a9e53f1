package com.zallador.entirex.directrpc;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * An implementation class for {@code DirectRPC.createSecurityToken} and decryptSecExit.
 */
class Security {

    /**
     * The key of 32 characters used by cbtexp and cbtenc.
     */
    private static final char[] KEY = "KEY_PLACEHOLDER_KEY_PLACEHOLDER_".toCharArray();

    /**
     * Creates a security token corresponding to the value defined
     * in {@code DirectRPC.createSecurityToken}
     * 
     * @return value defined in {@code DirectRPC.createSecurityToken}
     */
    static byte[] createSecurityToken() {
        byte[] stoken = {
                0x01,
                0x23,
                0x45,
                0x67,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                0x00,
                (byte) 0xff,
                0x00
        };
        // The time stamp makes each token differ from the previous one.
        long stamp = System.nanoTime();
        ByteBuffer b = ByteBuffer.wrap(stoken);
        // Bytes 8 to 15 get the stamp in big-endian order, the ByteBuffer default, overwriting
        // zeros.
        b.position(8);
        b.putLong(stamp);
        // Setting the low bit makes every byte odd, so the token never contains a zero byte. The
        // final 0x00 becomes 0x01; 0x01, 0x23, 0x45, 0x67 and 0xff stay as they are.
        for (int i = 0; i < 32; i++) {
            stoken[i] |= 1;
        }
        return stoken;
    }

    /**
     * @param pwd password encrypted
     * @return password decrypted as is expected for the call to
     *         {@code SecurityInterface#check}
     */
    static byte[] decryptSecExit(byte[] pwd) {
        // The state must be built fresh for each call, because cbtenc changes it while it runs.
        // The XOR stream is its own inverse, so the same step both encrypts and decrypts.
        int[] state = cbtexp(32);
        cbtenc(pwd, state);
        // The input array is changed in place and returned.
        return pwd;
    }

    /**
     * Decrypt method implementation
     * 
     * @param keySource
     *            the broker id used for the encryption
     * @param value
     *            the encrypted value
     * @param apiVersion
     *            the ACI api version provided by RPC Server.
     * @return byte array with decrypted value
     */
    static byte[] decryptStub(String keySource, byte[] value, int apiVersion) {
        // Below API version 3 the same array is returned without copying.
        if (apiVersion < 3)
            return value;
        int len = value.length;
        byte[] akey = keySource.getBytes(Charset.defaultCharset());
        byte[] encValue = new byte[len];
        int key;
        int i;

        key = 0;
        // Key bytes are signed, and the key stays in 0..255. Example: "AB" gives 65*1 + 66*2 = 197
        // (0xC5).
        for (i = 0; i < akey.length; i++) {
            key += (int) akey[i] * (i + 1);
            key &= 0xff;
        }

        for (i = 0; i < len; i++) {
            encValue[i] = (byte) ((int) value[i] ^ key);
            // The key advances by 7, 14, 21... after each byte, so equal input bytes yield
            // different output bytes.
            key = (key + (i + 1) * 7) & 0xff;
        }
        return encValue;
    }

    /**
     * Builds the key state from the first keylen characters of the key.
     *
     * @param keylen
     *            number of key characters used
     * @return the key state
     */
    private static int[] cbtexp(int keylen) {
        int keypos = 0;
        int x, y;
        y = 0;
        int[] state = new int[256];
        for (x = 0; x < 256; x++) {
            state[x] = x;
        }

        int sx;
        for (x = 0; x < 256; x++) {
            sx = state[x];

            // The char is narrowed to a signed byte; the mask below brings y back into 0..255.
            y += sx + (byte) KEY[keypos];
            y &= 255;
            state[x] = state[y];
            state[y] = sx;
            // keylen must be between 1 and KEY.length (32), otherwise keypos runs past the end of
            // KEY.
            if (++keypos == keylen) {
                keypos = 0;
            }
        }
        return state;
    }

    /**
     * Encrypts the passed value in place
     * 
     * @param data
     *            the data to encrypt
     * @param state
     *            key state built by cbtexp
     */
    private static void cbtenc(byte[] data, int[] state) {
        int x = 0;
        int y = 0;
        int sx, sy;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            x++;
            x &= 255;
            sx = state[x];
            y += sx;
            y &= 255;
            sy = state[y];
            state[y] = sx;
            state[x] = sy;
            // Uses and changes the caller's state array; a second message needs a new state.
            data[i] = (byte) ((int) data[i] ^ state[(sx + sy) & 255]);
        }
    }

    /**
     * Encrypts the password, modifying it in place, so that Server can decrypt the password.
     * 
     * @param data
     *            the data of the password token
     */
    static void cbtenc(ByteBuffer data) {
        int keypos = 0;
        int x, y;
        y = 0;

        int[] state = new int[256];
        for (x = 0; x < 256; x++) {
            state[x] = x;
        }

        int sx;
        for (x = 0; x < 256; x++) {
            sx = state[x];
            y += sx + (byte) KEY[keypos];
            y &= 255;
            state[x] = state[y];
            state[y] = sx;
            // This schedule uses only the first 5 key characters, unlike decryptSecExit, which
            // uses all 32; the two produce different streams.
            if (++keypos == 5) {
                keypos = 0;
            }
        }

        x = 0;
        y = 0;
        int lim = data.limit();
        int sy;
        // Covers position to limit, using absolute get/put, so the buffer's position is not moved.
        for (int i = data.position(); i < lim; i++) {
            x++;
            x &= 255;
            sx = state[x];
            y += sx;
            y &= 255;
            sy = state[y];
            state[y] = sx;
            state[x] = sy;
            data.put(i, (byte) ((int) data.get(i) ^ state[(sx + sy) & 255]));
        }
    }
}
