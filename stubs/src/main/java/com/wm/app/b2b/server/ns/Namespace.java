/*
 * Stand-in for the integration-server host's namespace (com.wm.app.b2b.server.ns.Namespace): the
 * nodes by full name.
 */
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Namespace {

    private static final Namespace current = new Namespace();

    private final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

    public static Namespace current() {
        return current;
    }

    /** The runtime service of that name, or null (also for a service registered only as a node). */
    public static BaseService getService(NSName name) {
        NSNode n = current.getNode(name);
        return n instanceof BaseService ? (BaseService) n : null;
    }

    public NSNode getNode(NSName name) {
        return nodes.get(name.getFullName());
    }

    public boolean nodeExists(NSName name) {
        return nodes.containsKey(name.getFullName());
    }

    /** Host side: adds or replaces a node. */
    public void putNode(NSNode node) {
        nodes.put(node.getNSName().getFullName(), node);
    }

    public NSNode removeNode(NSName name) {
        return nodes.remove(name.getFullName());
    }
}
