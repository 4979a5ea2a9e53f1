/*
 * Stand-in for the integration-server host's list of an adapter's types
 * (com.wm.adk.info.AdapterTypeInfo): connection factories, listeners and notifications by class name.
 */
package com.wm.adk.info;

import java.util.ArrayList;
import java.util.List;

public class AdapterTypeInfo {

    private final List<String> connectionFactories = new ArrayList<String>();
    private final List<String> listenerTypes = new ArrayList<String>();
    private final List<String> notificationTypes = new ArrayList<String>();

    public void addConnectionFactory(String className) {
        connectionFactories.add(className);
    }

    public void addListenerType(String className) {
        listenerTypes.add(className);
    }

    public void addNotificationType(String className) {
        notificationTypes.add(className);
    }

    public List<String> getConnectionFactories() {
        return connectionFactories;
    }

    public List<String> getListenerTypes() {
        return listenerTypes;
    }

    public List<String> getNotificationTypes() {
        return notificationTypes;
    }
}
