/*
 * Stand-in for the integration-server host's adapter service node
 * (com.wm.pkg.art.ns.AdapterServiceNode): a service of an adapter type run on a named connection.
 */
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Package;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSignature;

public class AdapterServiceNode extends BaseService {

    private final String adapterTypeName;
    private final String connectionName;

    public AdapterServiceNode(NSName name, Package pkg, NSSignature signature, String adapterTypeName, String connectionName) {
        super(name, pkg, signature, "AdapterService");
        this.adapterTypeName = adapterTypeName;
        this.connectionName = connectionName;
    }

    public String getAdapterTypeName() {
        return adapterTypeName;
    }

    public String getConnectionName() {
        return connectionName;
    }
}
