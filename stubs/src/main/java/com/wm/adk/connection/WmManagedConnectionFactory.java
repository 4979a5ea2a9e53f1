/*
 * Stand-in for the integration-server host's connection factory base class
 * (com.wm.adk.connection.WmManagedConnectionFactory). The host names the factory after its
 * connection node, calls startupCallBack when the node is enabled, creates pooled connections
 * through createManagedConnectionObject, and calls shutdownCallBack when the node is disabled.
 */
package com.wm.adk.connection;

import com.wm.adk.error.AdapterException;
import com.wm.adk.info.ResourceAdapterMetadataInfo;
import com.wm.adk.metadata.WmDescriptor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

public abstract class WmManagedConnectionFactory implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, WmManagedConnectionFactory> nodes = new ConcurrentHashMap<String, WmManagedConnectionFactory>();

    private String nodeName;
    private final transient List<WmManagedConnection> pool = new ArrayList<WmManagedConnection>();

    public abstract WmManagedConnection createManagedConnectionObject(Subject subject, ConnectionRequestInfo info) throws AdapterException;

    public abstract void startupCallBack() throws ResourceException;

    public abstract void shutdownCallBack() throws ResourceException;

    public abstract int queryTransactionSupportLevel();

    public abstract void fillWmDescriptor(WmDescriptor descriptor, Locale locale) throws AdapterException;

    public abstract void fillResourceAdapterMetadataInfo(ResourceAdapterMetadataInfo info, Locale locale) throws AdapterException;

    public String getNodeName() {
        return nodeName;
    }

    /** Host side: names the factory after its connection node, e.g. "folder:connection". */
    public void setNodeName(String nodeName) {
        if (this.nodeName != null) {
            nodes.remove(this.nodeName);
        }
        this.nodeName = nodeName;
        nodes.put(nodeName, this);
    }

    /** Host side: the factory of a connection node, or null. */
    public static WmManagedConnectionFactory lookup(String nodeName) {
        return nodeName == null ? null : nodes.get(nodeName);
    }

    /** Host side: a new pooled connection of this node. */
    public WmManagedConnection getConnection() throws ResourceException {
        WmManagedConnection c = createManagedConnectionObject(null, null);
        c.factory = this;
        synchronized (pool) {
            pool.add(c);
        }
        return c;
    }

    /** Host side: the number of pooled connections alive. */
    public int getConnectionCount() {
        synchronized (pool) {
            return pool.size();
        }
    }

    void released(WmManagedConnection c) {
        synchronized (pool) {
            pool.remove(c);
        }
    }
}
