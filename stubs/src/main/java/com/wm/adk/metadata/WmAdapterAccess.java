/*
 * Stand-in for the integration-server host's resource domain registry of a connection
 * (com.wm.adk.metadata.WmAdapterAccess): fixed domains and domains looked up on the connection.
 */
package com.wm.adk.metadata;

import com.wm.adk.connection.WmManagedConnection;

import java.util.LinkedHashMap;
import java.util.Map;

public class WmAdapterAccess {

    private final Map<String, ResourceDomainValues> domains = new LinkedHashMap<String, ResourceDomainValues>();
    private final Map<String, WmManagedConnection> lookups = new LinkedHashMap<String, WmManagedConnection>();

    public void addResourceDomain(ResourceDomainValues values) {
        domains.put(values.getName(), values);
    }

    public void addResourceDomainLookup(String serviceName, String domainName, WmManagedConnection connection) {
        lookups.put(domainName, connection);
    }

    public Map<String, ResourceDomainValues> getResourceDomains() {
        return domains;
    }

    public Map<String, WmManagedConnection> getResourceDomainLookups() {
        return lookups;
    }
}
