/*
 * Stand-in for the integration-server host's connected listener base class
 * (com.wm.adk.notification.WmConnectedListener). The host starts the listener, calls waitForData in
 * a loop while it is enabled, and shuts it down; the listener takes its connection from the
 * connection node it is configured with.
 */
package com.wm.adk.notification;

import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.connection.WmManagedConnectionFactory;
import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.WmDescriptor;
import com.wm.lang.ns.NSName;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.ResourceException;

public abstract class WmConnectedListener implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, WmManagedConnection> listening = new ConcurrentHashMap<String, WmManagedConnection>();

    protected NSName _listenerNodeName;
    private String connDataNodeName;

    public abstract void listenerStartup() throws ResourceException;

    public abstract void listenerShutdown();

    public abstract void shutdownCallBack(WmManagedConnection connection) throws ResourceException;

    public abstract void fillWmDescriptor(WmDescriptor descriptor, Locale locale) throws AdapterException;

    public abstract Object waitForData() throws ResourceException;

    /** Host side: the listener's node and the connection node it uses. */
    public void setNodeNames(String listenerNodeName, String connDataNodeName) {
        this._listenerNodeName = NSName.create(listenerNodeName);
        this.connDataNodeName = connDataNodeName;
    }

    public String getConnDataNodeName() {
        return connDataNodeName;
    }

    public String getLoggableName() {
        return _listenerNodeName == null ? null : _listenerNodeName.getFullName();
    }

    public WmManagedConnection retrieveConnection() throws ResourceException {
        WmManagedConnectionFactory f = WmManagedConnectionFactory.lookup(connDataNodeName);
        if (f == null) {
            throw new ResourceException("no connection node " + connDataNodeName);
        }
        WmManagedConnection c = f.getConnection();
        listening.put(connDataNodeName, c);
        return c;
    }

    /** Host side: the connection a listener of the connection node listens on, or null. */
    static WmManagedConnection listeningOn(String connDataNodeName) {
        return connDataNodeName == null ? null : listening.get(connDataNodeName);
    }
}
