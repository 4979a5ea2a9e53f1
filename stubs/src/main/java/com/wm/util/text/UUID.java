/*
 * Stand-in for the integration-server host's id generator (com.wm.util.text.UUID); hands on to the JDK.
 */
package com.wm.util.text;

public class UUID {

    public static String generate() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}
