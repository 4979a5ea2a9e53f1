/*
 * Stand-in for the integration-server host's user (com.wm.app.b2b.server.User).
 */
package com.wm.app.b2b.server;

public class User {

    private final String name;

    User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
