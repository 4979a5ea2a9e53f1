/*
 * Stand-in for the integration-server host's notification event
 * (com.wm.adk.notification.NotificationEvent): the data a listener's waitForData returned.
 */
package com.wm.adk.notification;

public class NotificationEvent {

    private final Object data;

    public NotificationEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
