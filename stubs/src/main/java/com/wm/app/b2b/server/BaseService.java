/*
 * Stand-in for the integration-server host's runtime service node
 * (com.wm.app.b2b.server.BaseService).
 */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;

public class BaseService extends NSService {

    public BaseService(NSName name, Package pkg, NSSignature signature, String serviceType) {
        super(name, pkg, signature, serviceType);
    }
}
