/*
 * Stand-in for the integration-server host's namespace name (com.wm.lang.ns.NSName):
 * "folder.sub:node", where the part after the colon is the node name.
 */
package com.wm.lang.ns;

public class NSName {

    private final String fullName;

    private NSName(String fullName) {
        this.fullName = fullName;
    }

    public static NSName create(String fullName) {
        return new NSName(fullName);
    }

    public String getFullName() {
        return fullName;
    }

    public String getNodeName() {
        int i = fullName.lastIndexOf(':');
        return i < 0 ? fullName.substring(fullName.lastIndexOf('.') + 1) : fullName.substring(i + 1);
    }

    @Override
    public String toString() {
        return fullName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NSName && ((NSName) o).fullName.equals(fullName);
    }

    @Override
    public int hashCode() {
        return fullName.hashCode();
    }
}
