/*
 * Stand-in for the integration-server host's adapter node lookup (com.wm.pkg.art.ns.ARTNSNodeUtil).
 */
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.Package;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

public class ARTNSNodeUtil {

    /** True when the node exists and belongs to the package (of that name). */
    public static boolean ARTnodeExists(Package pkg, NSName name) {
        NSNode n = Namespace.current().getNode(name);
        return n != null && n.getPackage().getName().equals(pkg.getName());
    }
}
