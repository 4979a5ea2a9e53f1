/*
 * Stand-in for the integration-server host's adapter listener node
 * (com.wm.pkg.art.ns.ListenerNode): a listener and its properties.
 */
package com.wm.pkg.art.ns;

import com.wm.app.b2b.server.Package;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

public class ListenerNode extends NSNode {

    private final IData properties;

    public ListenerNode(NSName name, Package pkg, IData properties) {
        super(name, "AdapterRuntimeListener", pkg);
        this.properties = properties;
    }

    public IData getListenerProperties() {
        return properties;
    }
}
