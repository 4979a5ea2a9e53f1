/*
 * Wraps one tree node for Swing drag and drop: the constructor stores the node and the single
 * supported flavor, and the transfer calls hand that same node back to the drop target.
 */
package com.zallador.entirex.xml.me;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements the Transferable of the java DND framework
 */
public class DNDTransferableIDLPart implements Transferable {

    private DefaultMutableTreeNode pNode = null;
    private DataFlavor dfaFlavors[] = new DataFlavor[1];

    /**
     * Constructor
     */
    public DNDTransferableIDLPart(DefaultMutableTreeNode pNode) {
        this.pNode = pNode;
        dfaFlavors[0] = XMLConstants.DND_TREE_NODE_DATA_FLAVOR;
        }

    // Javadoc from Transferable
    public Object getTransferData(DataFlavor df)
        throws
            UnsupportedFlavorException,
            IOException {
        // The same stored node is returned for any requested flavor.
        return pNode;
        }

    // Javadoc from Transferable
    public DataFlavor[] getTransferDataFlavors() {
        return dfaFlavors;
        }

    // Javadoc from Transferable
    public boolean isDataFlavorSupported(DataFlavor df) {
        // Only representation classes are compared, by reference, so any flavor whose class
        // matches the tree-node flavor's counts as supported.
        return df.getRepresentationClass() == dfaFlavors[0].getRepresentationClass();
        }
    }
