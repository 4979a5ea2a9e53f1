/*
 * Stand-in for the integration-server host's result of an asynchronous notification run
 * (com.wm.adk.notification.AsyncNotificationResults).
 */
package com.wm.adk.notification;

public class AsyncNotificationResults extends NotificationResults {

    public AsyncNotificationResults(String nodeName, boolean ok, Throwable error) {
        super(nodeName, ok, error);
    }
}
