/*
 * Stand-in for the integration-server host's user session (com.wm.app.b2b.server.Session).
 */
package com.wm.app.b2b.server;

public class Session {

    private final String id;
    private final long timeout;
    private final String name;

    public Session(String id, long timeout, String name) {
        this.id = id;
        this.timeout = timeout;
        this.name = name;
    }

    public String getSessionID() {
        return id;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getName() {
        return name;
    }
}
