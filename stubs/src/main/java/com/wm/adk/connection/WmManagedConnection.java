/*
 * Stand-in for the integration-server host's managed connection base class
 * (com.wm.adk.connection.WmManagedConnection). The host hands a connection to services and
 * listeners, asks it for resource domains and its local transaction, and destroys it.
 */
package com.wm.adk.connection;

import com.wm.adk.error.AdapterException;
import com.wm.adk.metadata.ResourceDomainValues;
import com.wm.adk.metadata.WmAdapterAccess;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

public abstract class WmManagedConnection {

    WmManagedConnectionFactory factory;

    protected abstract void destroyConnection() throws ResourceException;

    public abstract void registerResourceDomain(WmAdapterAccess access) throws AdapterException;

    public abstract ResourceDomainValues[] adapterResourceDomainLookup(String serviceName, String domainName, String[][] qualifiers) throws AdapterException;

    public abstract Boolean adapterCheckValue(String serviceName, String domainName, String[][] qualifiers, String value) throws AdapterException;

    protected boolean initializationRequired() {
        return false;
    }

    /** None unless the connection supports local transactions. */
    public LocalTransaction getLocalTransaction() {
        return null;
    }

    /** The factory that made this connection through the host (null for one the factory made itself). */
    public WmManagedConnectionFactory getFactory() {
        return factory;
    }

    /** Destroys the connection and takes it out of its factory's pool. */
    public void destroy() throws ResourceException {
        if (factory != null) {
            factory.released(this);
        }
        destroyConnection();
    }
}
