/*
 * Stand-in for the integration-server host's service node (com.wm.lang.ns.NSService): a node with a
 * signature and a service type ("java", "flow", "AdapterService").
 */
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;

public class NSService extends NSNode {

    private final NSSignature signature;
    private final NSType serviceType;

    public NSService(NSName name, Package pkg, NSSignature signature, String serviceType) {
        super(name, "service", pkg);
        this.signature = signature;
        this.serviceType = new NSType(serviceType);
    }

    public NSSignature getSignature() {
        return signature;
    }

    public NSType getServiceType() {
        return serviceType;
    }
}
