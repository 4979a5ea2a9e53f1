/*
 * Stand-in for the integration-server host's adapter connection node
 * (com.wm.pkg.art.ns.ConnectionDataNode): adapter type, factory class and connection properties.
 */
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

public class ConnectionDataNode extends NSNode {

    private final String adapterTypeName;
    private final String factoryTypeName;
    private final IData properties;

    public ConnectionDataNode(NSName name, Package pkg, String adapterTypeName, String factoryTypeName, IData properties) {
        super(name, "ConnectionData", pkg);
        this.adapterTypeName = adapterTypeName;
        this.factoryTypeName = factoryTypeName;
        this.properties = properties;
    }

    public String getAdapterTypeName() {
        return adapterTypeName;
    }

    public String getConnectionFactoryTypeName() {
        return factoryTypeName;
    }

    public IData getConnectionProperties() {
        return properties;
    }
}
