package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

public class XMLMEFrame extends JFrame
            implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector,
                       ClipboardOwner {

    // PROPERTIES
    // ============================================
    
    // Validity message table
    JTable jtbMessagesView = new JTable();
    
    // Set when the XML tree has to be redrawn
    boolean bRedrawXMLTree = false;
    
    // Drag and drop process variables
    private DragSource dsDragSource = null;
    /**
     * The drop action and insert type are passed to dragdrop for drops from the XML tree onto the
     * XML tree. The drop action also decides the new father.
     */
    private int        iDropAction = DnDConstants.ACTION_NONE;
    private char       cDropInsertType = 'A'; // default insert type

    /**
     * Both drop targets are cleared at the start of every drag gesture.
     */
    XMLTreePart pDropOntoXMLTreePart = null; // if drop target is XML node
    TaminoMappingPart pDropOntoTMPart = null; // if drop target is Tamino mapping

    private JLabel jlDragDropStatusBar = new JLabel(); // status line for drag and drop
    
    // IDL tree === drag and drop source
    DNDTree jtIdlStructure = null;
    
    // XML tree  === drag and drop source and target
    DNDTree jtXMLStructure = null;

    private Point  ptDragOver = null;
    /**
     * This is null outside a drag, and its runtime type selects the branch taken in doDropAction.
     */
    private Object oDraggedObject = null; // RPCParam, RPCProgram or XMLTreePart
    
    // Messages/Validation panel
    private JScrollPane jspMessagesView = new JScrollPane();
    
    // XML Node details panel: IDL parameter attributes
    private JLabel jloIDVName = new JLabel();
    private JLabel jloIDVLevel = new JLabel();
    private JLabel jloIDVDirection = new JLabel();
    private JLabel jloIDVType = new JLabel();
    private JLabel jloIDVLength = new JLabel();
    private JLabel jlIDVDimension = new JLabel();
    private JLabel jloIDVDimension = new JLabel();
    private JLabel jlIDVArraybounds = new JLabel();
    private JLabel jloIDVArraybounds = new JLabel();
    
    // XML Node details panel: XML node attributes
    private JLabel jlXDVName = new JLabel();
    JTextField jtfXDVName = new JTextField();
    private JTextField jtfXDVMapping = new JTextField();
    private JComboBox jcbXDVFormat = new JComboBox<>();
    private JTextField jtfXDVLength = new JTextField();
    private JTextField jtfXDVDefault = new JTextField();
    private JTextField jtfXDVEncoding = new JTextField();
    private JTextField jtfXDVNamespacePrefix = new JTextField();
    private JTextField jtfXDVNamespaceURI = new JTextField();
    private JTextField jtfXDVMinOccurrences = new JTextField();
    private JTextField jtfXDVMaxOccurrences = new JTextField();

    // Selected nodes in IDL and XML tree
    DefaultMutableTreeNode pSelectedIDLNode = null;
    DefaultMutableTreeNode pSelectedXMLNode = null;

    // XML tree part removed by cut, kept for a later paste
    private XMLTreePart pCutPasteXMLTreePart = null;
    
    // Type definitions to interpret type character in RPC param
    private static String[] saTypes = {
         "alphanumeric",       "binary",     "custom", 
         "date",               "custom",     "floating point",
         "group",              "custom",     "integer",
         "custom",             "kanji",      "logical",
         "custom",             "unpacked numeric", "custom", 
         "packed numeric",     "custom",     "custom",
         "custom",             "time",       "custom",
         "custom",             "custom",     "custom",
         "custom",             "custom",
             };
    

    // DRAWING & VISUALIZATION
    // ============================================

    /**
     * Draw tree for IDLProgram (RPC)
     * Old tree is replaced.
     */
    private void drawIDLTree(RPCProgram idlProgram, JScrollPane idlPane) {

      // draw root node
      DefaultMutableTreeNode root =
          new DefaultMutableTreeNode(new RPCProgramTreeNode(idlProgram));
      
      // add all other nodes 
      drawIDLTreeNodes(root, idlProgram.getParams());

      // draw
      DefaultTreeModel model = new DefaultTreeModel(root); 
      // Each call builds a new tree component and registers the listeners and the drag recognizer
      // on it again. dsDragSource must already be non-null here.
      jtIdlStructure = new DNDTree(model);

      // Set cell renderer to look for icons
      IDLTreeRenderer renderer = new IDLTreeRenderer();
      jtIdlStructure.setCellRenderer(renderer);

      // Set look-and-feel
      jtIdlStructure.setShowsRootHandles(true);           // show handles in root

      // set selection mode
      jtIdlStructure.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      
      // expand all nodes
      jtIdlStructure.expandTree(root);

      // add tree to left pane
      idlPane.getViewport().add(jtIdlStructure, null);
      idlPane.updateUI();
      
      // Register drag action listener for tree with this component
      dsDragSource.createDefaultDragGestureRecognizer(jtIdlStructure, 
                                                      DnDConstants.ACTION_MOVE,
                                                      this);
      // Add mouse listener to tree: select the row under the mouse
      MouseListener ml = new MouseAdapter() {
         public void mousePressed(MouseEvent e) {
             // A press changes the selection only when it hits a row; -1 means no row. The drag
             // gesture handler reads pSelectedIDLNode, so this makes the drag start from the row
             // under the mouse.
             int selRow = jtIdlStructure.getRowForLocation(e.getX(), e.getY());
             
             if (selRow != -1) {
                 jtIdlStructure.setSelectionRow(selRow);
             }
         } // mousePressed
      }; // new MouseListener

      // Add mouse listener      
      jtIdlStructure.addMouseListener(ml);

      // Define selection listener
      TreeSelectionListener scl = new TreeSelectionListener() {
          public void valueChanged(TreeSelectionEvent e) {
             pSelectedIDLNode = (DefaultMutableTreeNode)
                     jtIdlStructure.getLastSelectedPathComponent();
          }
        };
      // and add it
      jtIdlStructure.addTreeSelectionListener(scl);
      
      // Add key listener
      KeyListener kl = new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
         }
      };
      jtIdlStructure.addKeyListener(kl);
      
      // init for selection
      pSelectedIDLNode = null;
    }  
    
    /**
     * Draw tree for IDLProgram (RPC): selected one from combo boxes in Source tab
     */
    private void drawIDLTreeAsSelected() {

        // Nothing is drawn when no program is selected, so the old tree stays.
        RPCProgram idlProgram = getIDLProgramAsSelected();
        if (idlProgram != null) {
            drawIDLTree(idlProgram, getIDLPane());
        }
    }

    /**
     * Update the library and program combo boxes and draw the IDL tree for the
     * first program in the first library.
     */
    private void drawIDLTreeLib0Prg0() {
      updateLibPrgComboBoxes();
      
      // Get first IDL program of first IDL Library
      Vector libs = IDL.getLibraries();

      // With no library, or no program in the first library, the previous IDL tree stays on
      // screen.
      if (libs.size() > 0) {
          IDLLibrary lib = (IDLLibrary)libs.elementAt(0);
          Vector progs = lib.getProgs();
              
          if (progs.size() > 0) {
              RPCProgram idlProgram = (RPCProgram)progs.elementAt(0);

              // draw IDL tree
              drawIDLTree(idlProgram, getIDLPane());
          }  
      }
    }

    /**
     * Recursively draw all IDLnodes under current node, down to leaves
     */
    private void drawIDLTreeNodes(DefaultMutableTreeNode currNode, Vector children) {
      // add all further nodes
      for (int i = 0; i < children.size(); i++) {  
          RPCParam idlNode = (RPCParam)children.elementAt(i);
          // create new node
          DefaultMutableTreeNode newNode =
              new DefaultMutableTreeNode(new RPCParamTreeNode(idlNode));
          // add node to tree
          currNode.add(newNode);
          
          // draw subnodes
          Vector leaves = idlNode.fields;
          // The recursion stops at parameters that have no fields.
          if ((leaves != null) && (leaves.size() > 0)) {
              drawIDLTreeNodes(newNode, leaves);
          }
      }
    }

    /**
     * Draw fields (labels) in tab "Details" showing IDL node attributes
     */
    private void drawIdlNodeDetails(RPCParam idlParamNode) {
      // init
      jlIDVDimension.setEnabled(false);
      jlIDVArraybounds.setEnabled(false);
      jloIDVDimension.setEnabled(false);
      jloIDVArraybounds.setEnabled(false);

      if (idlParamNode != null) {
          // IDL attributes
          JLabel lab = jloIDVName;
          lab.setText(idlParamNode.getIdlName());

          switch (idlParamNode.getDirection()) {
             case 'I': case 'i': // IN
                 jloIDVDirection.setText("--> In");
                 break;
             case 'O': case 'o':
                 jloIDVDirection.setText("<-- Out");
                 break;
             default: // M (maybe IN OUT)
                 jloIDVDirection.setText("<--> In Out");
          }

          jloIDVLevel.setText(String.valueOf(idlParamNode.level));

          // Upper-casing lets lower-case type letters use the same saTypes lookup.
          char cType = Character.toUpperCase(idlParamNode.getType());
          String sLabel = String.valueOf(cType);
          
          if (idlParamNode.isUnsigned())
              sLabel = sLabel + "U (unsigned ";
          else
              sLabel = sLabel + " (";
          
          // The type letter indexes saTypes from 'A', so the table must keep 26 entries, one per
          // upper-case letter. For example 'n' becomes 'N', index 13, giving "N (unpacked
          // numeric)", and an unsigned 'I' gives "IU (unsigned integer)". Characters outside A to
          // Z are shown as custom.
          if ((cType >= 'A') && (cType <= 'Z'))
              sLabel = sLabel + XMLMEFrame.saTypes[cType-'A'];
          else
              sLabel = sLabel + "custom";
          
          jloIDVType.setText(sLabel + ")");
          
          // Length
          // variable length: optional maximum length in len1
          // Datatypes variable length alphanumeric, binary, kanji 
          String sLen = "aAbBkK"; // chars for datatypes with optional variable size
          sLabel = String.valueOf(idlParamNode.len1);
          // Only variable-size alphanumeric, binary and kanji show "Variable". They add ", max n"
          // when len1 is positive, as in "Variable, max 80". Other types append len2 as decimals
          // when it is positive: len1 7 and len2 2 give "7.2".
          if ((idlParamNode.isVariableSize()) &&
              (sLen.indexOf(idlParamNode.getType()) >= 0)) {
              sLabel = "Variable";
              if (idlParamNode.len1 > 0) {
                  sLabel = sLabel + ", max " + idlParamNode.len1;
              }
          } else if (idlParamNode.len2 > 0) {
              sLabel = sLabel + "." + idlParamNode.len2;
          }
          jloIDVLength.setText(sLabel);

          // Array
          int iNumDim = idlParamNode.getNumberOfDimensions();
          jloIDVDimension.setText(String.valueOf(iNumDim));

          sLabel = "";
          if (iNumDim > 0) {
              jlIDVDimension.setEnabled(true);
              jloIDVDimension.setEnabled(true);
              jlIDVArraybounds.setEnabled(true);
              jloIDVArraybounds.setEnabled(true);
              
              // Bounds are listed for each dimension, counted from 1. Each has lower bound 1, and
              // a variable upper bound is shown as "V". Two dimensions of 10 and variable give
              // "1:10,1:V".
              String sSep = "1:";
              for (int i = 1; i <= iNumDim; i++) {
                  if (idlParamNode.isVDim(i)) {
                      sLabel = sLabel + sSep + "V";
                  } else {
                      sLabel = sLabel + sSep + idlParamNode.getDim(i);
                  }
                  sSep = ",1:";
              }
          }
          jloIDVArraybounds.setText(sLabel);

      } else {   
          // set fields empty
          jloIDVName.setText("-");
          jloIDVLevel.setText("-");
          jloIDVDirection.setText("-");
          jloIDVType.setText("-");
          jloIDVLength.setText("-");
          jloIDVDimension.setText("-");
          jloIDVArraybounds.setText("-");
      }
    }
    
    
    /**
      * Draw the message table showing validation errors and warnings
      */
     private void drawValidityCheckMessages(Vector messages) {
         // Add table views
         CheckValidityTableModel dataModel = new CheckValidityTableModel(messages);
         // Each call replaces the table and its model. The selection listener receives the same
         // messages vector as the model.
         jtbMessagesView = new JTable(dataModel);
         jtbMessagesView.setFont(new Font("Dialog", Font.PLAIN, 10)); // same as TableHeader
         
         // Set scan area size also here
         jtbMessagesView.setPreferredScrollableViewportSize(new Dimension(1000, 200));

         // Appearance
         jtbMessagesView.setShowGrid(false);
         jtbMessagesView.setIntercellSpacing (new Dimension(0, 0));
         jtbMessagesView.setTableHeader (null);
         
         jtbMessagesView.setCellSelectionEnabled (false);
         jtbMessagesView.setColumnSelectionAllowed (false);
         jtbMessagesView.setRowSelectionAllowed (true);
         jtbMessagesView.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);

         // Add key listener
         KeyListener kl = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            }
         };
         jtbMessagesView.addKeyListener(kl);
         
         // Setting minimum, maximum and preferred width to the same value fixes the first column
         // at 40 pixels.
         TableColumn col = jtbMessagesView.getColumnModel().getColumn(0);
         col.setMinWidth(40);  // for leading two icon chars
         col.setMaxWidth(40);
         col.setPreferredWidth(40);
         
         jtbMessagesView.getSelectionModel()
             .addListSelectionListener(new CheckValidityListSelectionListener(this, messages));

         ((JScrollPane)jspMessagesView).setViewportView(jtbMessagesView);
     }
     
     /**
      * Draw fields (labels) in tab "Details" showing XML node attributes
      */
     private void drawXMLNodeDetails(Object xmlNode) {
       if ((xmlNode != null) && (xmlNode instanceof XMLTreePart)) {
           XMLTreePart xmlTreePart = (XMLTreePart)xmlNode; 
           
           // Name
           if (xmlTreePart.isElement()) {
               jlXDVName.setText("Element:");
           } else if (xmlTreePart.isSpecial()) {
               jlXDVName.setText("Special node:");
           } else {
               jlXDVName.setText("Attribute:");
           }
           
           jtfXDVName.setText(xmlTreePart.getName());
 
           // Map XML element or attribute to IDL parameter
           jtfXDVMapping.setText(xmlTreePart.getIDLMappingString(true));           

           // Format
           jcbXDVFormat.setSelectedItem(xmlTreePart.getFormat());

           // XML element or attribute: length
           if ((xmlTreePart.getLength() == 0) &&
               xmlTreePart.getFormat().equals("string")) {
               // A string with length 0 has variable length.
               jtfXDVLength.setText("V (variable)");
           } else {
               jtfXDVLength.setText(String.valueOf(xmlTreePart.getLength()));
           }

           // Default value
           jtfXDVDefault.setText(xmlTreePart.getDefault());

           // Encoding specific to IDL mapping
           jtfXDVEncoding.setText(String.valueOf(xmlTreePart.getEncoding()));

           // NamespcePrefix, URI       
           jtfXDVNamespacePrefix.setText(xmlTreePart.getNamespacePrefix());
           jtfXDVNamespaceURI.setText(xmlTreePart.getNamespaceURI());

           // Occurrences
           jtfXDVMinOccurrences.setText(String.valueOf(xmlTreePart.getMinOccurrences()));
           if (xmlTreePart.getMaxOccurrences() == 0) {
               // Maximum occurrences of 0 is shown as variable.
               jtfXDVMaxOccurrences.setText("V (variable)");
           } else {
               jtfXDVMaxOccurrences.setText(String.valueOf(xmlTreePart.getMaxOccurrences()));
           }
           if (xmlTreePart.isSpecial()) {
               setXMLNodeDetailsEnabled(false, false, false);
           } else {
               setXMLNodeDetailsEnabled(false, true, true);
           }

       } else {
           if ((xmlNode != null) && (xmlNode instanceof TaminoMappingPart)) {
               TaminoMappingPart xmlTreePart = (TaminoMappingPart)xmlNode; 
               
               // Name
               jlXDVName.setText("Tamino Node:");
               jtfXDVName.setText(xmlTreePart.getName());

               // Format
               jcbXDVFormat.setSelectedItem(xmlTreePart.getFormat());

               // XML element or attribute: length
               jtfXDVLength.setText(String.valueOf(xmlTreePart.getLength()));

               // Default value
               jtfXDVDefault.setText(xmlTreePart.getDefault());

               // Map Tamino node to IDL parameter
               if (xmlTreePart.getIDLMapping() != null) {
                   // The mapping is shown as the full path of the parameter within the Tamino
                   // part's IDL program.
                   jtfXDVMapping.setText(IDL.getFullPath(xmlTreePart.getIDLProgram(),
                                                         xmlTreePart.getIDLMapping(),
                                                         true));
               } else {
                   jtfXDVMapping.setText("<none>");
               }      
               setXMLNodeDetailsEnabled(false, true, false);
           } else {
               // set fields empty
               jtfXDVName.setText("-");
               jtfXDVMapping.setText("-");
               jcbXDVFormat.setSelectedItem("-");
               jtfXDVLength.setText("-");
               jtfXDVDefault.setText("-");
               setXMLNodeDetailsEnabled(false, false, false);
           }           
           
           // layout popup button in Mapping XDV
           initXDVMappingPopup();
           // Encoding, namespace and occurrence fields apply only to XML tree parts. They are
           // reset for Tamino nodes and when nothing is selected.
           jtfXDVEncoding.setText("-");
           jtfXDVNamespacePrefix.setText("-");
           jtfXDVNamespaceURI.setText("-");
           jtfXDVMinOccurrences.setText("-");
           jtfXDVMaxOccurrences.setText("-");        
       }
     }
        
    // -------------------------------------------------------------------------------------

    /**
     * Change type of the selected XML attribute or element
     * Not unique attribute names prevent the change, not unique element names only give a warning
     * @param iNewType New type (1: element, 2: attribute)
     */
    final void convertXMLTreePart(int iNewType) {
        if (pSelectedXMLNode != null) {
            Object userObject = pSelectedXMLNode.getUserObject();
      
            if ((userObject != null) && (userObject instanceof XMLTreePart)) {
                XMLTreePart theXMLTreePart = (XMLTreePart)userObject;
                XMLTreePart xmlTreePartFather = theXMLTreePart.getXMLFather(); 
    
                // Special nodes, the root (no father) and children of special nodes keep their
                // type.
                if (theXMLTreePart.isSpecial() || (xmlTreePartFather == null) ||
                    xmlTreePartFather.isSpecial()) {
                    JOptionPane.showMessageDialog(
                            this, "Not possible to change the type of this node!",
                            "Change type",
                            JOptionPane.ERROR_MESSAGE);
                } else if (theXMLTreePart.getPartType() == iNewType) {
                    JOptionPane.showMessageDialog(
                            this, theXMLTreePart.getName() + " is already of this type!",
                            "Change type",
                            JOptionPane.ERROR_MESSAGE);
                } else if (theXMLTreePart.getParts().size() > 0) {
                    // A part that has children cannot change its type.
                    JOptionPane.showMessageDialog(
                            this, theXMLTreePart.getName() + " cannot be changed because it has descendant nodes!",
                            "Change type",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // check XML Schema rules
                    if (iNewType == 2) {
                        // Attribute names must stay unique under the father, so a clash stops the
                        // conversion before the type is set. Duplicate element names below only
                        // give a warning.
                        if (!xmlTreePartFather.attributesHaveDifferentNames(
                                0,
                                theXMLTreePart.getName())) {
                            JOptionPane.showMessageDialog(
                                    this, "Not allowed, attribute names are not unique",
                                    "Validity check",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }                     
                    } else if (iNewType == 1) {
                        if (!checkElementsHaveDifferentNames(theXMLTreePart.getName())) {
                            JOptionPane.showMessageDialog(
                                    this, "Caution: Element names are not unique",
                                    "Validity check",
                                    JOptionPane.WARNING_MESSAGE);
                        }                     
                    }
                    // The type is set only after every check has passed. A rejected attribute
                    // conversion has already returned.
                    theXMLTreePart.setPartType(iNewType);
                    flagModificationsSinceWrite();
                    
                    // repaint() does not paint changes
                    getXMLPane().updateUI();
                    showXMLNodeDetails();
                }
            }
        }
    }

    /**
     * Cut XML Tree part selected in tree
     */
    final void cutSelectedXMLTreePart() {
        if (pSelectedXMLNode != null) {
            Object userObject = pSelectedXMLNode.getUserObject();

            if ((userObject != null) && (userObject instanceof XMLTreePart)) {
                XMLTreePart xmlTreePart = (XMLTreePart)userObject;
                
                // Special parts are never cut, and no message is shown.
                if (xmlTreePart.isSpecial()) {
                    return;
                }
                
                int iTab = getIndexOfXMLAsSelected();
                if (iTab >= 0) {
    
                    // The root of the document selected in the combo box cannot be cut.
                    if (getXMLTreePartAsSelected(iTab) == xmlTreePart) {
                        JOptionPane.showMessageDialog(this, 
                                "Can not remove root element!",
                                "Remove",
                                JOptionPane.ERROR_MESSAGE);
                    } else {
                        // unhook and dereference this part and its children
                        xmlTreePart.unlinkPart();

                        // for possible insert in  another position of this document
                        pCutPasteXMLTreePart = xmlTreePart;
                        flagModificationsSinceWrite();
                
                        // paint XML tree as selected in combo box
                        drawXMLTreeAsSelected();
                    }
                }
            }
        }
    }

    // Drag and Drop Protocol & Support
    // ====================================

    /**
     * Do the drag and drop copy or move, with help of member variables
     */
    private void doDropAction(Transferable transf) {
        
        // clear status bar
        jlDragDropStatusBar.setText("  ");
        boolean bDropped = false;
        
        // Nothing is dropped unless a drag started in dragGestureRecognized has set
        // oDraggedObject.
        if ((transf != null) && (oDraggedObject != null)) {
            boolean arrayJustInXPath = false;
            
            // From XML tree source to XML tree target
            // ---------------------------------------
            if ((oDraggedObject instanceof XMLTreePart) && 
                    (pDropOntoXMLTreePart != null) &&
                    !pDropOntoXMLTreePart.isSpecial()) {
             
                XMLTreePart draggedXMLTreePart = (XMLTreePart)oDraggedObject;
                XMLTreePart dropOntoXMLTreePartFather = pDropOntoXMLTreePart.getXMLFather(); 

                // with action copy the drop target becomes the new parent, else its parent
                boolean bIntoTarget = (iDropAction == DnDConstants.ACTION_COPY);
                XMLTreePart newFather = dropOntoXMLTreePartFather;
                if (bIntoTarget) {
                    newFather = pDropOntoXMLTreePart;
                }
                
                // no drop on dragged parts or subparts, attribute names stay unique
                if (!pDropOntoXMLTreePart.isDescendantOf(draggedXMLTreePart) &&
                    (newFather != null) &&
                    newFather.attributesHaveDifferentNames(draggedXMLTreePart)) {
                        
                    // check if we drop onto XML with array path
                    arrayJustInXPath = pDropOntoXMLTreePart.arrayInPathTo(draggedXMLTreePart,
                                  bIntoTarget);
                    if (pDropOntoXMLTreePart.dragdrop(draggedXMLTreePart,
                                                      iDropAction,
                                                      cDropInsertType)) {
                        if (arrayJustInXPath) {
                            draggedXMLTreePart.setIDLMapping(null); // actually the moved or copied mappings
                        }
                        bRedrawXMLTree = true;
                        bDropped = true;
                        flagModificationsSinceWrite();
                    }
                }

            // From IDL tree source to XML tree target
            // ---------------------------------------
            } else if (oDraggedObject instanceof RPCParam) {

                // get IDLProgram on which XML document will be mapped
                RPCProgram idlProgram = getIDLProgramAsSelected();

                RPCParam draggedIDLNode = (RPCParam)oDraggedObject;
                
                // A part without a father is not mapped to a parameter. The Tamino mapping target
                // is tried instead.
                if ((pDropOntoXMLTreePart != null) &&
                        (pDropOntoXMLTreePart.getXMLFather() != null)) {
 
                    // map IDL node on data part
                    pDropOntoXMLTreePart.setSimilarFormatLengthDefault(draggedIDLNode);
                    pDropOntoXMLTreePart.setIDLMapping(draggedIDLNode);
                    pDropOntoXMLTreePart.setIDLProgram(idlProgram);
                     
                    bDropped = true;

                } else if (pDropOntoTMPart != null) {
                    // map IDL node on field name in Tamino Metadoc
                    pDropOntoTMPart.setIDLMapping(draggedIDLNode);

                    bDropped = true;
                }
                bRedrawXMLTree = true;
                flagModificationsSinceWrite();
                
            // IDLProgram source tree to target: map current program on logical root node    
            // ---------------------------------------
            } else if (oDraggedObject instanceof RPCProgram) {
                RPCProgram draggedIDLProgram = (RPCProgram)oDraggedObject;
                
                if (pDropOntoXMLTreePart != null) {    
                    // Program mappings already present are removed before the dragged program is
                    // set on the target and its mapping list is cleared.
                    removeIDLProgramMapping();
                    pDropOntoXMLTreePart.setIDLMapping(null); // remove IDLMapping list
                    pDropOntoXMLTreePart.setIDLProgram(draggedIDLProgram);
                    pDropOntoXMLTreePart.setIDLProgramMapping(true);

                    // complete
                    bRedrawXMLTree = true;
                    bDropped = true;
                    flagModificationsSinceWrite();
                }
            }            
        }
        
        // A failed drop, including one with no dragged object, clears the XML tree selection.
        if (! bDropped) {
            jtXMLStructure.clearSelection();
        }        

        // Drag state is reset here as well as in dragDropEnd, so a later drop never reuses the
        // dragged object.
        ptDragOver = null;
        oDraggedObject = null;
    }
    
    // Implementation for interface DragSourceListener
    // --------------------------------------------- 
    
     public void dragDropEnd(DragSourceDropEvent dsde) {
         // set message line empty
         jlDragDropStatusBar.setText("  ");
         ptDragOver = null;
         oDraggedObject = null;
    }
    public void dragEnter(DragSourceDragEvent dsde) {
    }
    public void dragExit(DragSourceEvent dse) {
    }
    // implement dragGestureRecognizer interface
    // -------------------------------------------
     public void dragGestureRecognized(DragGestureEvent dge) {       
         // State from an earlier drag is cleared first. If no drag is started below,
         // oDraggedObject stays null and doDropAction only clears the XML selection.
         pDropOntoXMLTreePart = null;
         pDropOntoTMPart = null;
         ptDragOver = null;
         oDraggedObject = null;
         
         // a) IDL Drag Source tree => XML Drag target
         if (dge.getComponent() == jtIdlStructure) {
             
             if (pSelectedIDLNode != null) {
                 Object userObject = pSelectedIDLNode.getUserObject();
                 
                 if (userObject instanceof RPCParamTreeNode) {
                     Object idlParam = ((RPCParamTreeNode)userObject).getNode();

                     char direction = getDirectionFromRadioButtons();
                     // Only parameters with direction 'M' or the direction chosen by the radio
                     // buttons can be dragged. The characters are compared as stored, and for any
                     // other parameter no drag starts.
                     if (((RPCParam)idlParam).getDirection() == 'M' ||
                         ((RPCParam)idlParam).getDirection() == direction) {
                         oDraggedObject = idlParam;
                      
                         Transferable transferable = 
                             new DNDTransferableIDLPart(pSelectedIDLNode);
                         dsDragSource.startDrag(dge, 
                                            // don't use custom Cursor, let system decide
                                            null, 
                                            transferable,
                                            this);
                     }
                 } else if (userObject instanceof RPCProgramTreeNode) {
                     oDraggedObject = (Object)((RPCProgramTreeNode)userObject).getNode();

                     Transferable transferable = 
                         new DNDTransferableIDLPart(pSelectedIDLNode);
                     dsDragSource.startDrag(dge, 
                                        // don't use custom Cursor, let system decide
                                        null, 
                                        transferable,
                                        this);
                 }
             }
                
         // b) XML Drag Source tree => XML Drop target tree
         } else if (dge.getComponent() == jtXMLStructure) {
             
             if (pSelectedXMLNode != null) {
                 Object userObject = pSelectedXMLNode.getUserObject();
                     
                if (userObject instanceof XMLTreePart) {
                    oDraggedObject = userObject;

                     Transferable transferable = 
                           new DNDTransferableXMLPart(pSelectedXMLNode);
                      dsDragSource.startDrag(dge, 
                                        // don't use custom Cursor, let system decide
                                        null, 
                                        transferable,
                                        this); // (from DragSourceListener)
                 }
             }
         }
     }
    public void dragOver(DragSourceDragEvent dsde) {
    }

    // Implementation for interface DropTargetListener
    // --------------------------------------------------
    public void dragEnter(DropTargetDragEvent dtde) {
    }
    public void dragExit(DropTargetEvent dte) {
    }
    public void dragOver(DropTargetDragEvent dtde) {
        // This local variable shadows the field of the same name. The field keeps the last
        // location seen.
        Point ptDragOver = dtde.getLocation();
        
        // dragOver fires repeatedly while the pointer rests. The status text is recomputed only
        // when the location changes.
        if ((this.ptDragOver == null) ||
            ! this.ptDragOver.equals(ptDragOver)) { // did something change?      

            this.ptDragOver = ptDragOver;
                       
            // display target
            setDragDropStatusText(dtde);
        }
    }
}
