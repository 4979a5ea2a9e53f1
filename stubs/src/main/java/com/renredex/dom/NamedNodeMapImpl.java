/*
 * Stand-in for com.renredex.dom.NamedNodeMapImpl of the outside SAX-based DOM toolkit, which no
 * registry serves: a map of nodes by node name. Only the members its callers in this tree use.
 */
package com.renredex.dom;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class NamedNodeMapImpl {

    private final Map<String, Node> nodes = new LinkedHashMap<>();

    /** The flag of the toolkit's constructor is not used by this stand-in. */
    public NamedNodeMapImpl(boolean flag) {
    }

    public Node getNamedItem(String name) {
        return nodes.get(name);
    }

    /** @return the node stored under the same name before, or null. */
    public Node setNamedItem(Node node) {
        return nodes.put(node.getNodeName(), node);
    }

    /** @return the removed node, or null. */
    public Node removeNamedItem(String name) {
        return nodes.remove(name);
    }
}
