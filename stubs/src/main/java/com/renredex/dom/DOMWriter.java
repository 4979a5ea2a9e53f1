/*
 * Stand-in for the interface com.renredex.dom.DOMWriter of the outside SAX-based DOM toolkit,
 * which no registry serves: writes a node to an output (Writer, OutputStream, File or file name).
 */
package com.renredex.dom;

import org.w3c.dom.Node;

public interface DOMWriter {

    /**
     * @return true if the node was written; on failure the writer hands the exception to
     *         dom.setException.
     */
    boolean write(DOM dom, Node node, Object output);
}
