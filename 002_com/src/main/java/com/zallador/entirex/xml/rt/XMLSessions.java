/*
 * A pool of XMLSession objects keyed by session id, built with a sweep interval of SWEEP_TIME
 * seconds times 1000. getSession reuses the session named by the request header exx-xml-sessionID
 * when the pool still holds it. Otherwise it creates a new session with a fresh key from a single
 * KeyFactory shared by all instances. Access to the shared factory is serialised with its own
 * lock.
 */
package com.zallador.entirex.xml.rt;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

/**
 * This XMLSessions is a pool of simple  XMLSession's. Each XMLSession is held in
 * memory for an specific time, after that  the session gets removed
 * automatically. The sweep time is set to 1 minute. A session is a
 * collection of resources. It contains of:
 * <ul>
 *  <li> XML protocol adapter
 *  <li> Broker connection
 * </ul>
 */

final class XMLSessions extends Pool {
    private static int SWEEP_TIME =  60; // sec.

    XMLSessionResources sessionResources;

    private static final int TRACELEVEL = 0;
    /**
     * Builds session keys. getSessionKey fills the shared 8-byte buffer with SecureRandom output,
     * which replaces whatever the constructor wrote into it.
     */
    private final class KeyFactory {
        private byte[] maskid;
        private byte[] bytes;
        private int idcount;
        private final String hexChars = "0123456789ABCDEF";
        private final SecureRandom random = new SecureRandom();

        KeyFactory() {
            // The mask and its inverse choose which bits of the buffer receive the low bits of the
            // current time and which receive zero.
            maskid = createMask();
            int value = (int) (System.currentTimeMillis() & 0xffffffff);
            bytes = new byte[8];
            writeInt(invert(maskid), bytes, value);
            writeInt(maskid, bytes, 0);
            idcount = 0;
        }
        private final byte[] createMask() {
            byte[] mask = new byte[8];
            int counter=0;
            for (int i = 0; i < mask.length; i++) {
                // Sets a pattern bit in each byte and counts two per byte; the while loop below
                // then sets more bits until the count reaches 32.
                mask[i] = (byte) (16 << (i+2) % 4 | 8 >> (i+1) % 4);
                counter+=2;
            }
            int shift=0;
            int smask=128;
            
            while (counter < 32) {
                smask>>=3;
                shift+=3;
                if (smask==0) {
                    smask=128;
                }
                int m=mask[shift/8%8];
                if ((m & smask) == 0) {
                    mask[shift/8 % 8] |= smask;
                    counter++;
                }
            }
            return mask;
        }
        
        /**
         * Reads, most significant bit first, every buffer bit whose mask bit is set, shifting each
         * into the top of the result.
         */
        private final int getInt(byte[] src, byte[] bytes) {
            int counter=0;
            int last=0;
            for (int i=0; i < src.length; i++) { 
                int smask = 128;
                for (int j=0; j < 8; j++) {
                    if ((src[i] & smask) != 0) {
                        last = (last >> 1) & 0x7FFFFFFF;
                        if ((bytes[i] & smask) != 0) {
                            last |= 0x80000000;
                        }
                    }
                    smask >>=1;
                }
            }
            return last;
        }

        /**
         * Produces "XML" followed by 16 hex digits, two per random byte, 19 characters in all.
         */
        final String getSessionKey() {
            random.nextBytes(bytes);
            StringBuffer buffer = new StringBuffer("XML");
            for (int i = 0; i < bytes.length; i++) {
                // The & 0xf keeps the index within 0..15 despite sign extension; for example byte
                // 0xFF (-1) >> 4 is -1, and masking gives 15, which is 'F'.
                buffer.append(hexChars.charAt(bytes[i] >> 4 & 0xf));
                buffer.append(hexChars.charAt(bytes[i] & 0xf));
            }
            return buffer.toString().toUpperCase();
        }

        private final byte[] invert(byte[] mask) {
            byte[] inverse = new byte[mask.length];
            for (int i = 0; i < mask.length; i++) {
                inverse[i] = (byte) (~mask[i]);
            }
            return inverse;
        }

        /**
         * For each set mask bit, taken most significant first within each byte, stores the next
         * low bit of value and shifts value right.
         */
        private final void writeInt(byte[] src, byte[] bytes, int value) {
            int counter=0;
            for (int i=0; i < src.length; i++) {
                int smask=128;
                for (int j = 0; j < 8; j++) {
                    if ((src[i] & smask) != 0) {
                            if ((value & 1) != 0) {
                                bytes[i] |= smask;
                            } else { 
                                bytes[i] &= ~smask;
                            }
                            value >>= 1;
                        }
                        smask >>= 1;
                    }
                }
            } 
    }

    /**
     * Static, so it is created once and shared by every XMLSessions instance.
     */
    private static KeyFactory keyFactory = null;

    /**
      * Creates the session pool; the key factory is shared by all instances.
      */
    public XMLSessions(XMLSessionResources resources) {
        super(SWEEP_TIME * 1000);
        // Locking on the class makes the lazy creation of the shared factory happen only once,
        // even with concurrent constructors.
        synchronized(this.getClass()) {
            if (keyFactory == null) {
                keyFactory = new KeyFactory();
            }
        }
        sessionResources = resources;
    }


    XMLSession getSession(HttpServletRequest request) {
        // Without this header, or when the pool no longer returns a session for it, a new session
        // with a new key is created, so a stale id is never reused.
        String key = request.getHeader("exx-xml-sessionID");
        XMLSession session;
        synchronized (this) {
            if (key != null) {
                session = (XMLSession) get(null, key);
                if (session != null) {
                    session.resume();
                    return session;
                }
            }
            // The factory's buffer and random source are shared across instances, so key
            // generation holds the factory's lock as well as this pool's.
            synchronized (keyFactory) {
                key = keyFactory.getSessionKey();
            }
            session = new XMLSession(sessionResources, key);
            add(session);
            return session;
        }
    }

}
