/*
 * Stand-in for the integration-server host's namespace (com.wm.app.b2b.server.ns.Namespace): the
 * nodes by full name.
 */
package com.wm.app.b2b.server.ns;

import com.wm.app.b2b.server.BaseService;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.Map;
import java.util.TreeMap;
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

    /** Host side: all nodes, sorted by name. */
    public NSNode[] getNodes() {
        return new TreeMap<String, NSNode>(nodes).values().toArray(new NSNode[0]);
    }

    public boolean nodeExists(NSName name) {
        return nodes.containsKey(name.getFullName());
    }

    /** Host side: adds or replaces a node. */
    public void putNode(NSNode node) {
        nodes.put(node.getNSName().getFullName(), node);
    }

    /**
     * Host side: the nodes of a package directly in a folder (null: the top), sorted by name; a
     * sub-folder that holds nodes is listed as a node of type "interface".
     */
    public NSNode[] getChildren(String packageName, String folder) {
        Map<String, NSNode> children = new TreeMap<String, NSNode>();
        boolean top = folder == null || folder.isEmpty();
        for (NSNode n : nodes.values()) {
            String name = n.getNSName().getFullName();
            if (n.getPackage() == null || !n.getPackage().getName().equals(packageName)) {
                continue;
            }
            if (!top && name.startsWith(folder + ":")) {
                children.put(name, n);
            } else if (top || name.startsWith(folder + ".")) {
                String rest = name.substring(top ? 0 : folder.length() + 1);
                int colon = rest.indexOf(':');
                int dot = rest.indexOf('.');
                if (colon < 0) {
                    continue;
                }
                int end = dot >= 0 && dot < colon ? dot : colon;
                String sub = (top ? "" : folder + ".") + rest.substring(0, end);
                children.put(sub, new NSNode(NSName.create(sub), "interface", n.getPackage()));
            }
        }
        return children.values().toArray(new NSNode[0]);
    }

    public NSNode removeNode(NSName name) {
        return nodes.remove(name.getFullName());
    }
}
