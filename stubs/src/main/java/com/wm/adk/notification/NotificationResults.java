/*
 * Stand-in for the integration-server host's result of a notification run
 * (com.wm.adk.notification.NotificationResults).
 */
package com.wm.adk.notification;

public class NotificationResults {

    private final String nodeName;
    private final boolean ok;
    private final Throwable error;

    public NotificationResults(String nodeName, boolean ok, Throwable error) {
        this.nodeName = nodeName;
        this.ok = ok;
        this.error = error;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isOk() {
        return ok;
    }

    public Throwable getError() {
        return error;
    }
}
