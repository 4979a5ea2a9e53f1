/*
 * Stand-in for the integration-server host's namespace node (com.wm.lang.ns.NSNode): name, type,
 * package and the node's properties as a document.
 */
package com.wm.lang.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public class NSNode {

    private final NSName name;
    private final NSType type;
    private final Package pkg;
    private final IData data = IDataFactory.create();

    public NSNode(NSName name, String type, Package pkg) {
        this.name = name;
        this.type = new NSType(type);
        this.pkg = pkg;
        IDataCursor c = data.getCursor();
        c.insertAfter("node_nsName", name == null ? null : name.getFullName());
        c.insertAfter("node_type", type);
        c.destroy();
    }

    public NSName getNSName() {
        return name;
    }

    public NSType getNodeTypeObj() {
        return type;
    }

    public Package getPackage() {
        return pkg;
    }

    /** The node's properties; the host's own entries node_nsName and node_type come first. */
    public IData getAsData() {
        return data;
    }
}
