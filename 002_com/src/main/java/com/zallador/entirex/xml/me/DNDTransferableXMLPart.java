package com.zallador.entirex.xml.me;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements the Transferable of the java DND framework
 */
public class DNDTransferableXMLPart implements Transferable {

    private DefaultMutableTreeNode pNode = null;
    /**
     * This holds a single flavor that is set in the constructor.
     */
    private DataFlavor dfaFlavors[] = new DataFlavor[1];

    /**
     * Constructor
     * @param pNode DefaultMutableTreeNode node to be transfered
     */
    public DNDTransferableXMLPart(DefaultMutableTreeNode pNode) {
        this.pNode = pNode;
        dfaFlavors[0] = XMLConstants.DND_TREE_NODE_DATA_FLAVOR;
        }

    // Javadoc from Transferable
    public Object getTransferData(DataFlavor df)
        throws
            UnsupportedFlavorException,
            IOException {
        // The live node is returned, not a copy, for any requested flavor.
        return pNode;
        }

    // Javadoc from Transferable
    public DataFlavor[] getTransferDataFlavors() {
        return dfaFlavors;
        }

    // Javadoc from Transferable
    public boolean isDataFlavorSupported(DataFlavor df) {
        // Only the representation class is compared. MIME type and human-readable name are
        // ignored.
        return df.getRepresentationClass() == dfaFlavors[0].getRepresentationClass();
        }
    }
