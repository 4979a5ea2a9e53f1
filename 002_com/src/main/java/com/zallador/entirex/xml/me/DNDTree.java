package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Extends JTree for quality-of-live reasons. Keeps XMLTree, IDLTree and TaminoTree 
 * specific stuff (search, select, drawing, ...)
 */
public class DNDTree extends JTree {
    
    /**
     * Constructor
     */
    public DNDTree() {
        }

    /**
     * Constructor
     * @param pTM TreeModel Model of the JTree
     */
    public DNDTree(TreeModel pTM) {
        super(pTM);
        this.addMouseListener(
            new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                //
                // If we clicked with the second button or something like that
                // a new tree node should be selected
                //
                if (evt.isPopupTrigger() || (evt.getModifiers() & (MouseEvent.BUTTON3_MASK | MouseEvent.BUTTON2_MASK)) != 0) {
                    // The closest path is used, so a click beside a row still selects a row.
                    TreePath path = DNDTree.this.getClosestPathForLocation(evt.getX(), evt.getY());
                    DNDTree.this.setSelectionPath(path);
                    }
                }});
        }
        
    /**
     * Creates and shows an XML tree view determinated by direction cDirection 
     * @param pXStr XMLStructure
     * @param cDirection char XMLStructure.DIRECTION_INPUT or XMLStructure.DIRECTION_OUTPUT
     * @param pScroller JScrollPane Draw the XML tree into the JScrollPane
     * @return DNDTree tree
     */
    static DNDTree drawXMLTree(XMLStructure pXStr, char cDirection, JScrollPane pScroller) {
        TreePart pRTP = pXStr.getRoot(cDirection);
        DefaultMutableTreeNode pRoot = new DefaultMutableTreeNode(pRTP);
        TaminoMapping pTaminoMapping = pXStr.getTaminoMapping();
        // Tamino mapping nodes are added to the root before the XML parts, so they appear first
        // among the children. Invalid mappings are not shown.
        if (pTaminoMapping!=null && pTaminoMapping.isValid()) {
            Vector vTaminoMappingParts = pTaminoMapping.getTaminoMappingParts(cDirection);
            DefaultMutableTreeNode pTaminoMappingNode = null;
            for (int i=0; i<vTaminoMappingParts.size(); i++) {
                pTaminoMappingNode = new DefaultMutableTreeNode(vTaminoMappingParts.elementAt(i));
                pRoot.add(pTaminoMappingNode);
                }
            }
        Vector vParts = pRTP.getParts();
        XMLTreeDrawVisitor pDrawVisitor = new XMLTreeDrawVisitor();
        XMLTreeDrawIterator pDrawIterator = new XMLTreeDrawIterator(pDrawVisitor);
        pDrawIterator.iterateOver(vParts, pRoot);
        DefaultTreeModel pTM = new DefaultTreeModel(pRoot);
        DNDTree pTree = new DNDTree(pTM);
        pTree.setCellRenderer(new XMLTreeRenderer());
        pTree.setShowsRootHandles(true);
        pTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The whole tree is opened recursively, starting at the root.
        pTree.expandTree(pRoot);
        pScroller.getViewport().add(pTree, null);
        // updateUI makes the pane refresh after the tree is swapped into the viewport.
        pScroller.updateUI();
        return pTree;
        }

    /**
     * Expands a tree node
     * @param pDMTN DefaultMutableTreeNode
     */
    public void expandTree(DefaultMutableTreeNode pDMTN) {
        TreePath path = new TreePath(pDMTN.getPath());
        this.expandPath(path);
        // Leaves end the recursion. Cost grows with the size of the subtree.
        if (pDMTN.getChildCount() > 0) {
            for (int i=0; i < pDMTN.getChildCount(); i++) {
                expandTree((DefaultMutableTreeNode)pDMTN.getChildAt(i));
                }
            }
        }

    /**
     * Searches a tree node in a tree model
     * @param pDMTN DefaultMutableTreeNode occured in
     * @param pSearched Object searched for
     * @return DefaultMutableTreeNode
     */
    public DefaultMutableTreeNode searchTreeNode(DefaultMutableTreeNode pDMTN, Object pSearched) {
        DefaultMutableTreeNode pFoundNode = null;
        Object pUO = pDMTN.getUserObject();
        // Nodes match by identity, not equals(). Parameter wrapper nodes also match through the
        // object they wrap.
        if (pUO == pSearched) {
            return pDMTN;
            }
        if (pUO instanceof RPCParamTreeNode) {
            if (((RPCParamTreeNode)pUO).getNode()==pSearched) {
                return pDMTN;
                }
            }
        for (int i=0; i<pDMTN.getChildCount(); i++) {
            // The first match in depth-first preorder wins. Once it is found, remaining children
            // are skipped but the loop keeps going. Returns null if nothing matches.
            if (pFoundNode==null) {
                pFoundNode = searchTreeNode((DefaultMutableTreeNode)pDMTN.getChildAt(i), pSearched);
                }
            }
        return pFoundNode;
        }

    /**
     * Selects a tree path to <i>pDMTN</i>, and scrolls the window to that path
     * @param pDMTN TreeNode
     */
    public void selectAndScroll(DefaultMutableTreeNode pDMTN) {
        if (pDMTN!=null) {
            int iPathLength = 0;
            DefaultMutableTreeNode pDMTNParent = pDMTN;
            // Counts the nodes from this one up to the root, inclusive. For example, a node two
            // levels below the root gives 3.
            while (pDMTNParent!=null) {
                pDMTNParent = (DefaultMutableTreeNode)pDMTNParent.getParent();
                iPathLength++;
                }
            Object [] oa = new Object[iPathLength];
            pDMTNParent = pDMTN;
            // The array is filled from the end so that the root lands at index 0, which TreePath
            // requires.
            for (int i=iPathLength-1; i>=0; i--) {
                oa[i] = pDMTNParent;
                pDMTNParent = (DefaultMutableTreeNode)pDMTNParent.getParent();
                }
            TreePath pPath = new TreePath(oa);
            this.setSelectionPath(pPath);
            this.scrollPathToVisible(pPath);
            }
        }

    /**
     * Tells the IDLtree to select a node
     * @param pRPCProgram RPCProgram
     * @param pRPCParam RPCParam
     * @return DefaultMutableTreeNode which represents <i>pRPCParam</i>
     */
    public DefaultMutableTreeNode selectIDLTreeNode(RPCProgram pRPCProgram, 
                                                    RPCParam pRPCParam) {
        // The program argument is not used. The search is by parameter alone, so the first node
        // holding that parameter is chosen.
        return selectTreeNode(pRPCParam);
        }

    /**
     * Tells the Taminotree to select a node
     * @param pTaminoMappingPart TaminoMappingPart
     * @return DefaultMutableTreeNode which represents <i>pTaminoMappingPart</i>
     */
    public DefaultMutableTreeNode selectTaminoNode(TaminoMappingPart pTaminoMappingPart) {
        return selectTreeNode(pTaminoMappingPart);
        }
    
    /**
     * Tells the tree to select a node
     * @return DefaultMutableTreeNode which contains <i>pOBject</i>
     */
    public DefaultMutableTreeNode selectTreeNode(Object pObject) {
        DefaultMutableTreeNode pDMTN = (DefaultMutableTreeNode)this.getModel().getRoot();
        pDMTN = searchTreeNode(pDMTN, pObject);
        // A null result from the search is passed on, and selectAndScroll ignores it, so the
        // selection stays unchanged.
        selectAndScroll(pDMTN);
    	return pDMTN;	
        }

    /**
     * Tells the XMLtree to select a node
     * @param pXMLTreePart XMLTreePart
     * @return DefaultMutableTreeNode which represents <i>pXMLTreePart</i>
     */
    public DefaultMutableTreeNode selectXMLTreeNode(XMLTreePart pXMLTreePart) {
        return selectTreeNode(pXMLTreePart);
        }
        
    }
