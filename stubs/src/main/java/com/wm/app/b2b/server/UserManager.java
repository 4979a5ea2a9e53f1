/*
 * Stand-in for the integration-server host's user store (com.wm.app.b2b.server.UserManager).
 * Users are added host side; getUser gives the user only for the matching password.
 */
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserManager {

    private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    /** Host side: adds a user. */
    public static void addUser(String name, String password) {
        passwords.put(name, password);
    }

    /** The user, or null for an unknown user or a wrong password. */
    public static User getUser(String name, String password) {
        if (name == null || password == null || !password.equals(passwords.get(name))) {
            return null;
        }
        return new User(name);
    }
}
