/*
 * Stand-in for the integration-server host's Base64 codec (com.wm.util.Base64); hands on to the JDK.
 */
package com.wm.util;

public class Base64 {

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }
}
