package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main window of the mapping editor. It shows the IDL and XML trees side by side, takes drags from
 * the XML tree, accepts drops onto XML or Tamino nodes, and generates and checks mappings.
 */
public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener,
                                                             DropTargetListener, AnyTreeNodeSelector, ClipboardOwner {

  /**
    Did an XML mapping get modified since last save?
  */
  private boolean bDidModificationsSinceWrite = false;
  /**
    Mapping options used by the build strategies.
  */
  private IDLXMLMappingParameter pIDLXMLMappingParameter = new IDLXMLMappingParameter();

  private DragSource dsDragSource = null;

  // Drop-Events
  private DefaultMutableTreeNode pDropOntoTreeNode = null;
  /**
   * 0 is DnDConstants.ACTION_NONE, kept until a drop onto a valid node is accepted.
   */
  private int                    iDropAction       = 0;
  /**
   * 'A' inserts after the drop node, 'B' inserts before it.
   */
  private char                   cDropInsertType   = 'A';
  XMLTreePart                 pDropOntoXMLTreePart = null;
  TaminoMappingPart           pDropOntoTMPart      = null;

  private JMenuItem  jmSaveMapping             = new JMenuItem      ("Save IDL-XML mapping file");    
  private JMenuItem  jmSaveMappingAs           = new JMenuItem      ("Save IDL-XML mapping file as...");
  private JMenuItem  jmOpenDTD                 = new JMenuItem      ("Open DTD...");
  private JMenuItem  jmSaveDTDAs               = new JMenuItem      ("Save DTD as...");
  private JMenuItem  jmGenerateHTML            = new JMenuItem      ("Create HTML...");
  private JMenuItem  jmGenerateSampleXML       = new JMenuItem      ("Create sample XML...");
  private JMenuItem  jmNewMapping              = new JMenuItem      ("New mapping");
  private JMenuItem  jmElementMapping          = new JMenuItem      ("Element generation preferred");
  private JMenuItem  jmAttributeMapping        = new JMenuItem      ("Attribute generation preferred");
  private JMenuItem  jmElementMappingAll       = new JMenuItem      ("Element generation preferred in all programs");
  private JMenuItem  jmAttributeMappingAll     = new JMenuItem      ("Attribute generation preferred in all programs");
  private JMenuItem  jmSoapMapping             = new JMenuItem      ("SOAP conformant mapping");
  private JMenuItem  jmXMLRPCMapping           = new JMenuItem      ("XMLRPC conformant mapping");
  private JCheckBoxMenuItem jmTaminoMapping    = new JCheckBoxMenuItem("Tamino SXS mapping...");
  private JMenuItem  jmCheckAll                = new JMenuItem      ("All validity checks");
  private JMenuItem  jmCheckAllAll             = new JMenuItem      ("All validity checks in all programs");
  private JMenuItem  jmCheckElementDifferent   = new JMenuItem      ("Check element names");
  private JMenuItem  jmCheckAttributeDifferent = new JMenuItem      ("Check attribute names");
  private JMenuItem  jmCheckPlausibility       = new JMenuItem      ("Validate XML node properties");
  private JMenuItem  jmCheckMappingValid       = new JMenuItem      ("Validate XML node mapping");
  private JMenuItem  jmCheckAllIDLMapped       = new JMenuItem      ("All IDL nodes mapped to XML?");
  private JMenuItem  jmSwitchView              = new JMenuItem      ("Switch IDL and XML windows");
  private JCheckBoxMenuItem jmXMLDetailView            = new JCheckBoxMenuItem("XML tree node details");
  private JCheckBoxMenuItem jmDetailAndMappingView     = new JCheckBoxMenuItem("IDL / XML node details");
  private JCheckBoxMenuItem jmMessagesView             = new JCheckBoxMenuItem("Validity check messages");

  private JLabel     jlMappingStatusBar        = new JLabel();
  private JButton    jbSaveXML                 = new JButton();
  private JButton    jbMapEmpty                = new JButton();
  private JButton    jbMapElement              = new JButton();
  private JButton    jbMapAttribute            = new JButton();
  private JButton    jbCheckAll                = new JButton();

  private JComboBox  jcLibrary         = new JComboBox();
  private JComboBox  jcProgram          = new JComboBox();
  private JRadioButton       jrbIncomingXML            = new JRadioButton();
  private JRadioButton       jrbOutgoingXML            = new JRadioButton();
  // XML Screen
  DNDTree                    jtXMLStructure            = null;

  // IDL and XML screens, swapped when bJspSwitched is set
  private JScrollPane        jspLeft                   = new JScrollPane ();
  private JScrollPane        jspRight                  = new JScrollPane ();
  private boolean            bJspSwitched              = false;

  private RPCParam            pIDLNodeInDetailView      = null;
  DefaultMutableTreeNode     pSelectedXMLNode          = null; // Currently selected node of the XML tree

  /**
    Draw XML tree from structure into the given pane.
    @param pXMLStructure XML tree to draw
    @param cDirection direction: incoming/outgoing
    @param jsp scroll pane to draw into
  */
  private void drawXMLTree(XMLStructure pXMLStructure, char cDirection, JScrollPane jsp) {
    jtXMLStructure = DNDTree.drawXMLTree(pXMLStructure, cDirection, jsp);
    // dsDragSource must be set before any tree is drawn. Every redraw creates a new tree, so the
    // gesture recognizer and drop target are registered again on each one.
    dsDragSource.createDefaultDragGestureRecognizer (jtXMLStructure, DnDConstants.ACTION_COPY_OR_MOVE, this);
    new DropTarget (jtXMLStructure, this);
    jtXMLStructure.addMouseListener(new java.awt.event.MouseAdapter () {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        // A double click always shows the node details. It also maps the node as an element, but
        // only while that button is enabled.
        if (evt.getClickCount() == 2) {
          // In any case show XML node details
          showXMLNodeDetails();
          if (jbMapElement.isEnabled()) {
            jbMapElement.doClick();
          }
        }
      }
    }
    );
    jtXMLStructure.addMouseMotionListener(new java.awt.event.MouseMotionAdapter () {
      public void mouseDragged (java.awt.event.MouseEvent evt) {
        // Dragging is handled by the drag gesture recognizer
      }
    }
    );

    // Remember the node the user selects in the XML tree
    jtXMLStructure.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        // Null when the selection is cleared.
        pSelectedXMLNode = (DefaultMutableTreeNode) jtXMLStructure.getLastSelectedPathComponent();
      }
    });
    jtXMLStructure.addKeyListener(new java.awt.event.KeyAdapter () {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        char cKeyChar = evt.getKeyChar();

        // Key 'e' maps the selected node as an element and key 'a' as an attribute. The selection
        // is read again here so the key acts on the current node.
        if (cKeyChar == 'e' || cKeyChar == 'a') {

          pSelectedXMLNode = (DefaultMutableTreeNode) jtXMLStructure.getLastSelectedPathComponent();

          if (pSelectedXMLNode != null) {
            if (cKeyChar == 'e') {
              jbMapElement.doClick();
            } else if (cKeyChar == 'a') {
              jbMapAttribute.doClick();
            }
          }
        }
      }
    }
    );
    // The new tree has new nodes, so a selection from the previous tree must not survive.
    pSelectedXMLNode = null;
    jbSaveXML.setEnabled(true);
    jmSaveMapping.setEnabled(true);
    jmSaveMappingAs.setEnabled(true);
  } // end drawXMLTree

  /**
    Draw XML screen as selected. If no structure or no root is selected erase XML screen.
  */
  final void drawXMLTreeAsSelected () {
    int iIndex = getIndexOfXMLAsSelected ();
    // -1 covers both cases: no library or program selected, and no structure for them.
    if (iIndex < 0) {
      // Nothing selected: erase XML screen
      eraseXMLScreen();
      jmTaminoMapping.setSelected(false);
      jlMappingStatusBar.setText(" ");
    } else {
      char cDirection = getDirectionFromRadioButtons ();
      XMLStructure pXMLStructure = XMLStructure.getStructure (iIndex);
      // The Tamino status is shown even when the structure has no root for the chosen direction.
      jlMappingStatusBar.setText(pXMLStructure.getTaminoMapping().asString());
      if (pXMLStructure.getRoot (cDirection) == null) {
        eraseXMLScreen();
      } else {
        drawXMLTree (pXMLStructure, cDirection, getXMLPane ());
      }
    }
  } // end drawXMLTreeAsSelected

  /**
    Drop method for interface DropTargetListener. Determine drop target and accept if applicable.
  */
  public void drop (DropTargetDropEvent event) {
    Point pt = event.getLocation ();
    TreePath treePath = jtXMLStructure.getClosestPathForLocation (pt.x, pt.y);
    Rectangle pathBounds = (jtXMLStructure.getPathBounds (treePath));
    boolean bAccepted = false;

    // Select drop target
    pDropOntoXMLTreePart = null;
    pDropOntoTMPart = null;
    iDropAction = 0;
    cDropInsertType = 'A';
    // Insert type is 'A' (after) by default and 'B' (before) when the pointer is in the upper half
    // of the row. Example: a row at y=40 with height 20 gives 'B' for pt.y below 50. A null path
    // has no bounds, so it stays 'A'.
    if (pathBounds != null && pt.y < pathBounds.y + pathBounds.height /2) {
      cDropInsertType = 'B';  // Upper half Before
    }
    // Only nodes whose user object is an XMLTreePart or a TaminoMappingPart accept a drop. A
    // missing path or any other node type is rejected.
    if (treePath != null) {
      pDropOntoTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent ();
      Object pObj = pDropOntoTreeNode.getUserObject ();
      if (pObj instanceof XMLTreePart) {
        pDropOntoXMLTreePart = (XMLTreePart) pObj;
        iDropAction = event.getDropAction ();
        bAccepted = true;
      } else if (pObj instanceof TaminoMappingPart) {
        pDropOntoTMPart = (TaminoMappingPart) pObj;
        iDropAction = event.getDropAction ();
        bAccepted = true;
      }
    }
    if (bAccepted) {
      // The drop is accepted with the user's action before the transferable is read and acted on.
      event.acceptDrop (iDropAction);
      doDropAction (event.getTransferable ());
    } else {
      event.rejectDrop ();
    }
  } // end drop

  /**
    Interface DragSourceListener; nothing to do.
  */
  public void dropActionChanged (DragSourceDragEvent dev) { }

  /**
    Change status text when DropAction changes (interface DropTargetListener).
  */
  public void dropActionChanged (DropTargetDragEvent dev) {
    // Keeps the status text in line with a copy or move switch during the drag.
    setDragDropStatusText(dev);
  }

  /**
    Enable menu entries and buttons after loading IDL file.
  */
  private void enableMenuEntriesAfterIDLLoad () {
    jmOpenDTD.setEnabled(true);
    jmSaveDTDAs.setEnabled(true);
    jmGenerateHTML.setEnabled(true);
    jmGenerateSampleXML.setEnabled(true);
    jmNewMapping.setEnabled(true);
    jmElementMapping.setEnabled(true);
    jmAttributeMapping.setEnabled(true);
    jmElementMappingAll.setEnabled(true);
    jmAttributeMappingAll.setEnabled(true);
    jmSoapMapping.setEnabled(true);
    jmXMLRPCMapping.setEnabled(true);
    jmCheckAll.setEnabled(true);
    jmCheckAllAll.setEnabled(true);
    jmCheckElementDifferent.setEnabled(true);
    jmCheckAttributeDifferent.setEnabled(true);
    jmCheckPlausibility.setEnabled(true);
    jmCheckMappingValid.setEnabled(true);
    jmCheckAllIDLMapped.setEnabled(true);

    jrbIncomingXML.setEnabled(true);
    jrbOutgoingXML.setEnabled(true);

    jmSwitchView.setEnabled(true);
    jmXMLDetailView.setEnabled(true);
    jmDetailAndMappingView.setEnabled(true);
    jmMessagesView.setEnabled(true);

    jbMapEmpty.setEnabled(true);
    jbMapElement.setEnabled(true);
    jbMapAttribute.setEnabled(true);
    jbCheckAll.setEnabled(true);

    setStatusBar("Ready.");
    // Restores the default cursor once loading has finished.
    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
    Enable menu entries and buttons after loading IDL file and draw the IDL and XML trees.
    @param bNoDialogIfNoMissingXMLEntries - if true the validity check view is hidden
  */
  private void enableMenuEntriesAndFillTreesAfterIDLLoad(boolean bNoDialogIfNoMissingXMLEntries) {

    /*
      Step 1: All libraries
    */
    Vector<IDLLibrary> vAllLibrariesAlpha = IDL.getLibraries();

    /*
      Step 2: Draw IDL Tree for LIB0/PRG0 node
    */
    drawIDLTreeLib0Prg0();

    /*
      Step 3: Enable menu entries, radio buttons and buttons
    */
    if (vAllLibrariesAlpha.size() > 0) {
      // Menus and buttons are enabled only when at least one library was loaded. The XML screen is
      // still drawn or erased either way.
      enableMenuEntriesAfterIDLLoad();
    }

    /*
      Step 4 Draw XML tree as selected
    */
    drawXMLTreeAsSelected();

    setStatusBar("Ready.");
    // Drawing after a load is not a user change, so the flag is cleared after the trees are drawn.
    bDidModificationsSinceWrite = false;

    if (bNoDialogIfNoMissingXMLEntries) {
      // With false the validity view keeps its current visibility.
      setCheckValidityViewVisible(false);
    }

  } // end enableMenuEntriesAndFillTreesAfterIDLLoad

  /**
    Erase XML tree screen.
  */
  private void eraseXMLScreen() {
    // The tree is null until the first draw.
    if (jtXMLStructure != null) {
      jtXMLStructure.setVisible (false);
      getXMLPane ().getViewport().remove(jtXMLStructure);
    }
    // An empty label takes the tree's place, so the pane shows a blank view.
    getXMLPane ().getViewport().add(new JLabel ());
    getXMLPane ().updateUI();
    pSelectedXMLNode = null;
  } // end eraseXMLScreen

  /**
    Find the Tamino or XML part mapped to the IDL node in the detail view, searching after the given part.
    @param pMappedXMLPart XML part to search after, or null
    @param pMappedTMPart Tamino mapping part to search after
  */
  final void findMappedPart (XMLTreePart pMappedXMLPart, TaminoMappingPart pMappedTMPart) {
    // If an XML part is given, the Tamino search is skipped. If it is null, the Tamino mapping is
    // searched first, and the XML tree only when that finds nothing.
    boolean bFindMappedXMLTreePartInsteadTM = true;
    if (pMappedXMLPart == null) {
      // No XML part given: try the Tamino mapping first
      bFindMappedXMLTreePartInsteadTM = !findMappedTaminoPart (pMappedTMPart);
    }
    if (bFindMappedXMLTreePartInsteadTM) {
      // Search the XML tree
      findMappedXMLTreePart (pMappedXMLPart);
    }
  } // end findMappedPart

  /**
    Find and select the Tamino node mapped to the IDL node in the detail view.
    @param pMappedTMPart Tamino part to search after
    @return true if a node was found
  */
  private boolean findMappedTaminoPart (TaminoMappingPart pMappedTMPart) {

    boolean bFound = false;

    if (pIDLNodeInDetailView != null) {

      int iIndex = getIndexOfXMLAsSelected ();
      if (iIndex >= 0) {
        TaminoMapping pTaminoMapping = XMLStructure.getStructure (iIndex).getTaminoMapping ();
        // Only a valid Tamino mapping is searched. An invalid one returns false, which sends
        // findMappedPart on to the XML tree.
        if (pTaminoMapping.isValid ()) {
          TaminoMappingPart  pTaminoMappingPart = pTaminoMapping.getNodeWithIDLMapping (pIDLNodeInDetailView, 
                                                                                         pMappedTMPart,
                                                                                         getDirectionFromRadioButtons ());
          if (pTaminoMappingPart != null) {
            selectTaminoNode (pTaminoMappingPart);
            bFound = true;
          }
        }
      }
    }

    return bFound;

  } // end findMappedTaminoPart

  /**
    Find and select the XML node mapped to the IDL node in the detail view.
    @param pMappedXMLTreePart XML part to search after
  */
  private void findMappedXMLTreePart (XMLTreePart pMappedXMLTreePart) {

    if (pIDLNodeInDetailView != null) {

      int iIndex = getIndexOfXMLAsSelected ();
      if (iIndex >= 0) {
        XMLTreePart pStart = getXMLTreePartAsSelected (iIndex);
        if (pStart != null) {
          // The search starts after the given part, so passing the last hit steps through all
          // mappings of the IDL node one by one. A null result ends the walk.
          XMLTreePart pMappingTreePart = (XMLTreePart) pStart.getPartWithIDLMapping (pIDLNodeInDetailView, pMappedXMLTreePart);
          if (pMappingTreePart != null) {
            selectXMLTreeNode (pMappingTreePart);
          } else {
            // No further mapping after the given part
            JOptionPane.showMessageDialog (XMLMEFrame.this, "No more mappings.",
                                           "Find mapping", JOptionPane.INFORMATION_MESSAGE);
          }
        }
      }
    }
  } // end findMappedXMLTreePart

  /**
    Flag that the mapping was modified since last write.
  */
  public void flagModificationsSinceWrite () {
    bDidModificationsSinceWrite = true;
  }

  /**
    Generate empty mappings for all programs and both directions that have none yet
  */
  private void generateAllMappings () {

    Vector<IDLLibrary> vAllLibrariesAlpha = IDL.getLibraries();
    for (int iLIndex = 0; iLIndex < vAllLibrariesAlpha.size(); ++iLIndex) {
      IDLLibrary pIDLLibrary1 = (IDLLibrary) vAllLibrariesAlpha.elementAt (iLIndex);
      Vector<RPCProgram>   vAllProgramsAlphaLib = pIDLLibrary1.getProgs();

      for (int iPIndex = 0; iPIndex < vAllProgramsAlphaLib.size(); ++iPIndex) {

        // Generate all if not yet there
        RPCProgram     pIDLProgram1    = (RPCProgram) vAllProgramsAlphaLib.elementAt (iPIndex);
        boolean bHasIncomingMapping = false;
        boolean bHasOutgoingMapping = false;
        TaminoMapping pTaminoMapping = null;
        // Stays empty when the program has no structure yet. The Tamino mapping is then null, so
        // no Tamino wrapper is built.
        String sTaminoRootName = "";

        int iIndex = XMLStructure.getStructureIndex (pIDLLibrary1.getLibName (), pIDLProgram1);
        if (iIndex >= 0) {
          XMLStructure pXMLStructure = XMLStructure.getStructure (iIndex);
          if (pXMLStructure != null) {
            if (pXMLStructure.getRoot ('I') != null) {
              bHasIncomingMapping = true;
            }
            if (pXMLStructure.getRoot ('O') != null) {
              bHasOutgoingMapping = true;
            }
            sTaminoRootName = pXMLStructure.getTaminoRootName ();
          }
          pTaminoMapping = pXMLStructure.getTaminoMapping ();            
        }
        boolean bTaminoMappingExistsAndIsValid = false;
        if (pTaminoMapping != null) {
          bTaminoMappingExistsAndIsValid = pTaminoMapping.isValid ();
        }

        // Only directions without a root are generated. Type 1 builds no strategy, so the new tree
        // holds just the program element, wrapped by the Tamino root when the Tamino mapping is
        // valid.
        if (! bHasIncomingMapping) {
          generateMapping  (1, pIDLLibrary1, pIDLProgram1, 'I', bTaminoMappingExistsAndIsValid, sTaminoRootName);
        }
        if (! bHasOutgoingMapping) {
          generateMapping  (1, pIDLLibrary1, pIDLProgram1, 'O', bTaminoMappingExistsAndIsValid, sTaminoRootName);
        }
      } // end done with all prgs in lib
    } // end done with all libs
  } // end generateAllMappings

  /**
    Generate mapping and store it in the XML structure.
    @param iMappingType 1 empty, 2 element preferred, 3 attribute preferred, 4 SOAP, 5 XMLRPC
    @return start of XML tree
  */
  private XMLTreePart generateMapping (int iMappingType,
    IDLLibrary pIDLLibrary, RPCProgram pProg,
    char cDirection, boolean bTaminoMappingExistsAndIsValid, String sTaminoRootName)
  {

    XMLTreePart pRootXMLPart = new XMLTreePart (pProg.getProgramName(), 1, cDirection, pProg, null);
    pRootXMLPart.setFormatVoid (); // Root element is named after the program

    // This is the part that gets stored and returned: the program element, or the Tamino root once
    // it wraps that element.
    XMLTreePart pMappingTreePart = pRootXMLPart;

    // Wrap program element with the Tamino root element
    if (bTaminoMappingExistsAndIsValid) {
      pMappingTreePart = new XMLTreePart (sTaminoRootName, 3, cDirection, pProg, null);
      pMappingTreePart.setFormatVoid ();
      pMappingTreePart.addPart (pRootXMLPart);
    }

    // Mark the top part as mapped to the IDL program
    pMappingTreePart.setIDLProgramMapping (true);

    XMLBuildStrategy pMappingBuildStrategy = null;
    // The strategies always build below the program element, never below the Tamino wrapper. Type
    // 1 or any value outside 2 to 5 leaves the strategy null and the tree holds only the root
    // parts.
    if (iMappingType == 2) {
      pMappingBuildStrategy = new XMLElementPreferredBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    } else if (iMappingType == 3) {
      // Top level attributes setting chooses the build strategy
      if (pIDLXMLMappingParameter.getTopLevelAttributes()) {
        pMappingBuildStrategy = new XMLAttributePreferredBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
      } else {
        pMappingBuildStrategy = new XMLMixedBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
      }
    } else if (iMappingType == 4) {
      pMappingBuildStrategy = new XMLSoapBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    } else if (iMappingType == 5) {
      pMappingBuildStrategy = new XMLXMLRPCBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    }

    if (pMappingBuildStrategy != null) {
      pMappingBuildStrategy.buildXML (cDirection);
    }

    // Overwrite XML structure
    XMLStructure.addStructure (pIDLLibrary.getLibName(), pProg, cDirection, pMappingTreePart);

    // The caller gets the top part, which is the Tamino root when one was added.
    return pMappingTreePart;

  } // end generateMapping

  /**
    Generate mapping for the selected program and direction
  */
  private void generateMappingAsSelected (int iMappingType) {
    RPCProgram pProg = getIDLProgramAsSelected();

    if (pProg == null) {
      JOptionPane.showMessageDialog(XMLMEFrame.this, 
        "Internal error in generateMappingAsSelected, program not found!");
    } else {

      // Keep Tamino mapping settings of an existing mapping
      boolean bTaminoMappingExistsAndIsValid = false;
      String sTaminoRootName = "";
      TaminoMapping pTaminoM = null;
      {
        int iI = getIndexOfXMLAsSelected ();
        if (iI >= 0) {
          pTaminoM = XMLStructure.getStructure(iI).getTaminoMapping ();
          sTaminoRootName = XMLStructure.getStructure(iI).getTaminoRootName ();
          bTaminoMappingExistsAndIsValid = pTaminoM.isValid ();            
          // Skip the Tamino root node to reach the program node
          TreePart pTreePart = skipTaminoRoot (getXMLTreePartAsSelected(iI), bTaminoMappingExistsAndIsValid);
          if (pTreePart != null) {
            // if there are child nodes, ask if you really want to delete them!
            if (pTreePart.getParts().size() > 0) {
              if (keepModificationsSinceWrite()) {
                // User requested cancel. Do not modify old mapping.
                return;
              }
            }
          }
        }
      }
      IDLLibrary pIDLLibrary = getIDLLibraryAsSelected();
      // Use direction from radio button
      char cDirection = getDirectionFromRadioButtons ();
      XMLTreePart pMappingTreePart = generateMapping (iMappingType, pIDLLibrary, pProg,
          cDirection, bTaminoMappingExistsAndIsValid, sTaminoRootName);
      flagModificationsSinceWrite ();
      drawXMLTreeAsSelected();
      // drawXMLTreeAsSelected may only erase the screen, so the selection is cleared here as well.
      pSelectedXMLNode = null; // Do not stay associated with XML part, ensure new node selection

      showXMLNodeDetails();

      // Also check result of generating RPC mapping.
      Vector vCheckResult = new Vector ();
      // The new tree is checked by itself and then against the IDL, with the same direction and
      // Tamino mapping. A false result from showValidityCheckMessages means at least one check
      // failed.
      pMappingTreePart.isValid(0, vCheckResult);
      IDL.isValid(0, vCheckResult, pMappingTreePart, cDirection, pTaminoM);
      if (! showValidityCheckMessages(vCheckResult)) {
        // Should not happen
        JOptionPane.showMessageDialog(XMLMEFrame.this, 
          "Mapping generated illegal XML structure!", "Validity check", JOptionPane.WARNING_MESSAGE);
      }

    }
  } // end generateMappingAsSelected

  /**
    Generate mapping for all programs (both directions in tree structure)
  */
  private void generateMappingForAllPrograms (int iMappingType) {

    // For all libraries and programs
    for (int iLIndex = 0; iLIndex < IDL.getNumberOfLibraries (); ++iLIndex) {
      IDLLibrary pIDLLibrary = IDL.getLibrary(iLIndex);
      Vector<RPCProgram> vAllProgramsAlphaLib = pIDLLibrary.getProgs();

      for (int iPIndex = 0; iPIndex < vAllProgramsAlphaLib.size(); ++iPIndex) {

        RPCProgram pProg = vAllProgramsAlphaLib.elementAt(iPIndex);

        // Keep Tamino mapping settings of an existing mapping
        String sTaminoRootName = "";
        boolean bTaminoMappingExistsAndIsValid = false;
        {
          int iI = XMLStructure.getStructureIndex (pIDLLibrary.getLibName(), pProg);
          if (iI >= 0) {
            XMLStructure pXMLStructure = XMLStructure.getStructure(iI);
            bTaminoMappingExistsAndIsValid = pXMLStructure.getTaminoMapping ().isValid ();            
            sTaminoRootName = pXMLStructure.getTaminoRootName ();
          }
        }
        // Use direction incoming
        generateMapping (iMappingType, pIDLLibrary, pProg, 'I',
            bTaminoMappingExistsAndIsValid, sTaminoRootName);
        // Use direction outgoing
        generateMapping (iMappingType, pIDLLibrary, pProg, 'O',
            bTaminoMappingExistsAndIsValid, sTaminoRootName);
        // The flag is set for each program, so it is set whenever any program exists.
        flagModificationsSinceWrite ();
      } // end done with all prgs in idl lib
    } // end done with all idl libs

    // Draw xml tree screen
    drawXMLTreeAsSelected();
    pSelectedXMLNode = null; // Do not stay associated with XML part, ensure new node selection

    showXMLNodeDetails();

    // Also check result of generating RPC mapping.
    Vector vCheckResult = new Vector ();
    // Checks the structures of all programs, not just those generated above.
    XMLStructure.checkValidities (vCheckResult);
    if (showValidityCheckMessages(vCheckResult)) {
      // OK, everything is valid show nothing
    } else {
      // Should not happen
      JOptionPane.showMessageDialog(XMLMEFrame.this, 
        "Mapping generated one or more illegal XML structures!",
        "Validity check", JOptionPane.WARNING_MESSAGE);
    }
  } // end generateMappingForAllPrograms

  /**
    Get selected XMLMEFrame-direction from radio buttons.
    @return selected direction
  */
  private char getDirectionFromRadioButtons () {
    // Direction is 'I' unless outgoing is selected, including when neither button is selected. The
    // int holds the char and is cast back on return.
    int iDirection = 'I';
    if (jrbOutgoingXML.isSelected()) {
      iDirection = 'O';
    }
    return (char) iDirection;
  } // end getDirectionFromRadioButtons

  /**
    Get selected IDL library
    @return selected library or null
  */
  private IDLLibrary getIDLLibraryAsSelected () {
    IDLLibrary pLibrary = null;
    // Get from Combo
    IDLLibraryComboEntry pComboEntry = (IDLLibraryComboEntry) jcLibrary.getSelectedItem();
    if (pComboEntry != null) {
      pLibrary = pComboEntry.getIDLLibrary();
    }
    return pLibrary;
  } // end getIDLLibraryAsSelected

  /**
    Get screen for IDL as defined by switch state.
    @return scroll pane holding IDL tree screen
  */
  private JScrollPane getIDLPane() {
    // IDL and XML always sit in opposite panes. bJspSwitched only swaps which side each one uses.
    if (bJspSwitched) {
      return jspRight;
    }
    return jspLeft;
  }

  /**
    Get selected IDL program holding all parameters.
    @return selected program or null
  */
  private RPCProgram getIDLProgramAsSelected () {
    // A program is returned only when a library is selected as well.
    RPCProgram pProg = null;
    IDLLibrary pLibrary = getIDLLibraryAsSelected();
    if (pLibrary != null) {
      // Get from Combo
      RPCProgramComboEntry pComboEntry = (RPCProgramComboEntry) jcProgram.getSelectedItem();
      if (pComboEntry != null) {
        pProg = pComboEntry.getProgram();
      }
    }
    return pProg;
  } // end getIDLProgramAsSelected

  /**
    Get index in structure for IDL and XML screen as selected.
    @return unique index (-1 if library or program is not selected or not found)
  */
  private int getIndexOfXMLAsSelected () {
    int iIndex = -1;
    IDLLibrary pIDLLibrary = getIDLLibraryAsSelected();
    RPCProgram pIDLProg = getIDLProgramAsSelected();
    if ((pIDLLibrary != null) && (pIDLProg != null)) {
      // The index is unique per library name and program, and it is shared by both directions.
      iIndex = XMLStructure.getStructureIndex (pIDLLibrary.getLibName(), pIDLProg);
    }
    return iIndex;
  } // end getIndexOfXMLAsSelected

  /**
    Get screen for XML as defined by switch state.
    @return scroll pane holding XML tree screen
  */
  private JScrollPane getXMLPane() {
    // Mirror of getIDLPane: the XML tree takes whichever pane the IDL tree does not use.
    if (bJspSwitched) {
      return jspLeft;
    }
    return jspRight;
  }

  /**
    Get start of XML tree currently selected (in/out)
    @param iIndex index in structure and combo boxes
    @return XML tree
  */
  private XMLTreePart getXMLTreePartAsSelected (int iIndex)
  {
    // The root for the direction chosen by the radio buttons. It may be null when that direction
    // has no mapping.
    return XMLStructure.getRoot (getDirectionFromRadioButtons (), iIndex);
  } // getXMLTreePartAsSelected

} // End class XMLMEFrame
