package com.zallador.entirex.xml.me;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

/*
 * Main window of the XML mapping editor
 */
public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector, ClipboardOwner {


    /*
     * Modes for IDL to XML mapping
     */
    final static int M_EMPTY_MAPPING            = 1; 	// All RPC-parameters map to EMPTY
    /**
     * These are distinct mode codes starting at 1. They are compared by value, so their numbers
     * must stay unique.
     */
    final static int M_ELEMENT_PREFERRED        = 2; 	// ELEMENT preferred
    final static int M_ATTRIBUTE_PREFERRED      = 3; 	// ATTRIBUTE preferred
    final static int M_SOAP_CONFORMANT          = 4; 	// SOAP conformant mapping
    final static int M_XMLRPC_CONFORMANT        = 5; 	// XMLRPC conformant mapping


    /*
     * Title for this window
     */
    private static final String FRAME_TITLE = "EntireX XML Mapping Editor";


    /*
     * Results of check for inserting an XML node into parent
     */
    private static final int CHKINS_OK           = 0;
    /**
     * The codes are distinct values with 0 meaning success. CHKINS_SPEC_NODE is also returned for
     * an attempt to insert a root node.
     */
    private static final int CHKINS_ATTR_DUP     = 1;
    private static final int CHKINS_ELEM_DUP     = 2;
    private static final int CHKINS_ROOT_SIBLING = 3;
    private static final int CHKINS_SPEC_NODE    = 4;

    /*
     * Input file stuff
     */
    private File          fInputIDLFile                                       = null;
    private File          fInputIDLXMLMapFile                                 = null;
    /**
     * This starts false, so a freshly opened file counts as unmodified.
     */
    private boolean       bDidModificationsSinceWrite                         = false;
    boolean                      bRedrawXMLTree                               = false;
    private boolean       bCalledFromWrapper                                  = false;
    /**
     * This stays false unless it is set elsewhere, and then closeAndExit terminates the JVM.
     */
    private boolean       bCalledInSameJRE                                    = false;
    private String        sIDLFile                                            = "";
    private String        sXMLFile                                            = "";
    private IDLXMLMappingParameter  pIDLXMLMappingParameter                   = new IDLXMLMappingParameter();

    /*
     * Working path for loading and saving files 
     */
    private File          fWorkpath                                           = null;
    /**
     * These are set to the files named at startup, even when those files could not be read.
     */
    private File          fProposedIDL                                        = null;
    private File          fProposedXML                                        = null;

    /*
     * Tamino 2.1 support
     */
    private static final boolean TAMINO21_AVAILABLE                                 = false;

    /*
     * Clipboard stuff
     */
    Clipboard              cbSystemClipboard;

    private DragSource           dsDragSource                                        = null;

    /*
     * Stuff needed for DnD from IDL to XML
     * Nodes selected as DnD source resp. target
     */
    private DefaultMutableTreeNode pDropOntoTreeNode                     = null;
    private int                    iDropAction                           = 0;
    /**
     * Only 'N' is treated as a child insert by checkInsertPossible. Every other value is checked
     * against the target's father.
     */
    private char                   cDropInsertType                       = 'A'; // Type of insert for DnD of XML node, I-nsert before, A-ppend inside or N-ew
    XMLTreePart           pDropOntoXMLTreePart                                = null;
    TaminoMappingPart     pDropOntoTMPart                                     = null;

    /*
     * Save / load filters
     */
    private FileFilter           ffIDLFiles                                         = new IDLFileFilter();
    private FileFilter           ffXMLFiles                                         = new XMLFileFilter();
    private FileFilter           ffHTMLFiles                                        = new HTMLFileFilter();
    private FileFilter           ffDTDFiles                                         = new DTDFileFilter();


    /*
     * Stuff for menu bar, File part
     */
    private JMenuBar             jmbMain                                     = new JMenuBar();
    private JMenu                jmFile                                      = new JMenu("File");
    private JMenuItem            jmOpenIdl                                   = new JMenuItem("Open IDL file...");
    private JMenuItem            jmOpenMapping                               = new JMenuItem("Open IDL-XML mapping file...");
    private JMenuItem            jmSaveMapping                               = new JMenuItem("Save IDL-XML mapping file");
    private JMenuItem            jmSaveMappingAs                             = new JMenuItem("Save IDL-XML mapping file as...");
    private JMenuItem            jmOpenDTD                                   = new JMenuItem("Open DTD...");
    private JMenuItem            jmSaveDTDAs                                 = new JMenuItem("Save DTD as...");
    private JMenuItem            jmGenerateHTML                              = new JMenuItem("Create HTML...");
    private JMenuItem            jmGenerateSampleXML                         = new JMenuItem("Create sample XML...");
    private JMenuItem            jmExit                                      = new JMenuItem("Exit");

    /*
     * Stuff for menu bar, Mapping part
     */
    private JMenu                jmMapping                                   = new JMenu("Mapping");
    private JMenuItem            jmNewMapping                                = new JMenuItem("New mapping");
    private JMenuItem            jmElementMapping                            = new JMenuItem("Element generation preferred");
    private JMenuItem            jmAttributeMapping                          = new JMenuItem("Attribute generation preferred");
    private JMenuItem            jmElementMappingAll                         = new JMenuItem("Element generation preferred in all programs");
    private JMenuItem            jmAttributeMappingAll                       = new JMenuItem("Attribute generation preferred in all programs");
    private JMenuItem            jmSoapMapping                               = new JMenuItem("SOAP conformant mapping");
    private JMenuItem            jmXMLRPCMapping                             = new JMenuItem("XMLRPC conformant mapping");
    private JCheckBoxMenuItem    jmTaminoMapping                             = new JCheckBoxMenuItem("Tamino SXS mapping...");
    private JMenuItem            jmMappingParameter                          = new JMenuItem("Mapping parameter...");

    /*
     * Stuff for menu bar, Checks part
     */
    private JMenu                jmChecks                                    = new JMenu("Checks");
    private JMenuItem            jmCheckAll                                  = new JMenuItem("All validity checks");
    private JMenuItem            jmCheckAllAll                               = new JMenuItem("All validity checks in all programs");
    private JMenuItem            jmCheckElementDifferent                     = new JMenuItem("Check element names");
    private JMenuItem            jmCheckAttributeDifferent                   = new JMenuItem("Check attribute names");
    private JMenuItem            jmCheckPlausibility                         = new JMenuItem("Validate XML node properties");
    private JMenuItem            jmCheckMappingValid                         = new JMenuItem("Validate XML node mapping");
    private JMenuItem            jmCheckAllIDLMapped                         = new JMenuItem("All IDL nodes mapped to XML?");

    /*
     * Stuff for menu bar, View part
     */
    private JMenu                jmView                                      = new JMenu("View");
    private JMenuItem            jmSwitchView                                = new JMenuItem("Switch IDL and XML windows");
    private JCheckBoxMenuItem    jmXMLDetailView                             = new JCheckBoxMenuItem("XML tree node details");
    private JCheckBoxMenuItem    jmDetailAndMappingView                      = new JCheckBoxMenuItem("IDL / XML node details");
    private JCheckBoxMenuItem    jmMessagesView                              = new JCheckBoxMenuItem("Validity check messages");
    private JMenuItem            jmRefresh                                   = new JMenuItem("Refresh windows");

    /*
     * Stuff for menu bar, Help part
     */
    private JMenu                jmHelp                                      = new JMenu("Help");
    private JMenuItem            jmHelpHelp                                  = new JMenuItem("Online help");
    private JMenuItem            jmHelpAbout                                 = new JMenuItem("About...");

    /*
     * Stuff for status bar at the bottom of the window
     */
    private JPanel               jpStatusBar                                 = new JPanel();
    private BorderLayout         blStatusBar                                 = new BorderLayout();
    private JLabel               jlIOStatusBar                               = new JLabel();
    private JLabel               jlMappingStatusBar                          = new JLabel();
    private JLabel               jlDragDropStatusBar                         = new JLabel();

    /*
     * Stuff for tool bar below the menu bar
     */
    private JToolBar             toolBar                                     = new JToolBar();
    private JButton              jbOpenIDL                                   = new JButton();
    private JButton              jbOpenXML                                   = new JButton();
    private JButton              jbSaveXML                                   = new JButton();

    private JButton              jbMapEmpty                                  = new JButton();
    private JButton              jbMapElement                                = new JButton();
    private JButton              jbMapAttribute                              = new JButton();

    private JButton              jbCheckAll                                  = new JButton();

    private JButton              jbHelp                                      = new JButton();

    /*
     * We need icons for menu entries, tool bar entries, and the window icon
     */
    private ImageIcon            imiXML;
    private ImageIcon            imiOpenIDL;
    private ImageIcon            imiOpenXML;
    private ImageIcon            imiSaveXML;
    private ImageIcon            imiMapEmpty;
    private ImageIcon            imiMapElement;
    private ImageIcon            imiMapAttribute;
    private ImageIcon            imiCheckAll;
    private ImageIcon            imiHelp;
    private ImageIcon            imiCloseWindow;

    /*
     * Stuff for "Close window" button
     */
    private BorderLayout         blCloseWindow                               = new BorderLayout();
    private JPanel               jpCloseWindow                               = new JPanel();
    private JButton              jbCloseWindow                               = new JButton();

    /*
     * Stuff for the main panel inside this frame window
     */
    private BorderLayout         blMainFrame                                 = new BorderLayout();
    private JComboBox            jcLibrary                                   = new JComboBox();
    private JComboBox            jcProgram                                   = new JComboBox();
    private GridLayout           glButtonPanel                               = new GridLayout();
    private JPanel               jpButtonPanel                               = new JPanel();

    private JPanel               jpInOutSwitchPanel                          = new JPanel();
    private GridLayout           glComboAndSwitchesLayout                    = new GridLayout();
    private FlowLayout           glLibraryLabelCombo                         = new FlowLayout();
    private FlowLayout           glProgramLabelCombo                         = new FlowLayout();
    private JPanel               jpLibraryPanel                              = new JPanel(glLibraryLabelCombo);
    private JPanel               jpProgramPanel                              = new JPanel(glProgramLabelCombo);
    private JPanel               jpComboAndSwitchesPanel                     = new JPanel(glComboAndSwitchesLayout);
    private BorderLayout         blIosPanelBorderLayout                      = new BorderLayout();
    private JLabel               jlLibrary                                   = new JLabel();
    private JLabel               jlProgram                                   = new JLabel();

    /*
     * Stuff for IO radio button
     */
    private ButtonGroup          jbgInOutSwitchGroup                         = new ButtonGroup();
    private JRadioButton         jrbIncomingXML                              = new JRadioButton();
    private JRadioButton         jrbOutgoingXML                              = new JRadioButton();

    private JPanel               jpMain                                      = new JPanel();
    private BorderLayout         blMain                                      = new BorderLayout();
    private JSplitPane           jspMainDetails                              = new JSplitPane();
    private JSplitPane           jspMainMessages                             = new JSplitPane();
    private JSplitPane           jspMain                                     = new JSplitPane();

    /*
     * Drag'n Drop trees
     */
    DNDTree                      jtIdlStructure                              = null;
    DNDTree                      jtXMLStructure                              = null;

    /*
     * Stuff for main panel, left part
     */
    private JScrollPane          jspLeft                                     = new JScrollPane();


    /*
     * Stuff for main panel, right part
     */
    private JScrollPane          jspRight                                    = new JScrollPane();

    private boolean              bJspSwitched                                = false;

    /*
     * Save / load files and streams
     */
    private JFileChooser         jfcFileIO                                   = new JFileChooser();

    /*
     * Stuff for IDL node details
     */
    private JScrollPane          jspIdlNodeDetails                           = new JScrollPane();
    private JPanel               jpIdlNodeDetails                            = new JPanel();
    private JPanel               jpIdlNodeDetailsTxt                         = new JPanel();
    private JPanel               jpIdlNodeDetailsVal                         = new JPanel();
    private GridLayout           glIdlNodeDetailsTxt                         = new GridLayout();
    private GridLayout           glIdlNodeDetailsVal                         = new GridLayout();
    private BorderLayout         blIdlNodeDetails                            = new BorderLayout();

    /*
     * Stuff for XML node details
     */
    private JScrollPane          jspXMLNodeDetails                           = new JScrollPane();
    private JPanel               jpXMLNodeDetails                            = new JPanel();
    private JPanel               jpXMLNodeDetailsTxt                         = new JPanel();
    private JPanel               jpXMLNodeDetailsVal                         = new JPanel();
    private GridLayout           glXMLNodeDetailsTxt                         = new GridLayout();
    private GridLayout           glXMLNodeDetailsVal                         = new GridLayout();
    private BorderLayout         blXMLNodeDetails                            = new BorderLayout();

    /*
     * Panels in common for IDL and XML detail views
     */
    private JSplitPane           jspIdlXMLNodeDetails                        = new JSplitPane();
    private int                  iIdlXMLNodeDetailsWidth                     = 0;

    /*
     * Selected nodes in TreeViews
     */
    XMLTreePart                  pXMLNodeInDetailView                        = null;
    TaminoMappingPart            pTaminoNodeInDetailView                     = null;
    private RPCParam                   pIDLNodeInDetailView                        = null;

    /*
     * Last point a dragged object has been seen at, and the dragged object
     */
    private Point                ptDragOver                                  = null;
    private Object               oDraggedObject                              = null;

    /*
     * Stuff for validity check message view
     */
    private JScrollPane          jspMessagesView                             = new JScrollPane();
    JTable                       jtbMessagesView                             = new JTable();


    /*
     * IDL node detail view
     */
    private JLabel               jlIDVName                                   = new JLabel();
    private JLabel               jloIDVName                                  = new JLabel();

    private JLabel               jlIDVLevel                                  = new JLabel();
    private JLabel               jloIDVLevel                                 = new JLabel();

    private JLabel               jlIDVDirection                              = new JLabel();
    private JLabel               jloIDVDirection                             = new JLabel();

    private JLabel               jlIDVType                                   = new JLabel();
    private JLabel               jloIDVType                                  = new JLabel();

    private JLabel               jlIDVFormat                                 = new JLabel();
    private JLabel               jloIDVFormat                                = new JLabel();

    private JLabel               jlIDVLength                                 = new JLabel();
    private JLabel               jloIDVLength                                = new JLabel();

    private JLabel               jlIDVDimension                              = new JLabel();
    private JLabel               jloIDVDimension                             = new JLabel();

    private JLabel               jlIDVArraybounds                            = new JLabel();
    private JLabel               jloIDVArraybounds                           = new JLabel();

    /*
     * XML node detail view
     */
    private JLabel               jlXDVName                                   = new JLabel();
    JTextField                   jtfXDVName                                  = new JTextField();

    private JLabel               jlXDVMapping                                = new JLabel();
    private JTextField           jtfXDVMapping                               = new JTextField();

    /*
     * Inside mapping view: popup menu for IDL parameter selection
     */
    JPopupMenu                   jmpXDVMappingPopup                          = new JPopupMenu();

    private JLabel               jlXDVFormat                                 = new JLabel();
    private JComboBox            jcbXDVFormat                                = new JComboBox();

    private JLabel               jlXDVLength                                 = new JLabel();
    private JTextField           jtfXDVLength                                = new JTextField();

    private JLabel               jlXDVDefault                                = new JLabel();
    private JTextField           jtfXDVDefault                               = new JTextField();
    
    private JLabel               jlXDVEncoding                               = new JLabel();
    private JTextField           jtfXDVEncoding                              = new JTextField();

    private JLabel               jlXDVNamespacePrefix                        = new JLabel();
    private JTextField           jtfXDVNamespacePrefix                       = new JTextField();

    private JLabel               jlXDVNamespaceURI                           = new JLabel();
    private JTextField           jtfXDVNamespaceURI                          = new JTextField();

    private JLabel               jlXDVMinOccurrences                         = new JLabel();
    private JTextField           jtfXDVMinOccurrences                        = new JTextField();

    private JLabel               jlXDVMaxOccurrences                         = new JLabel();
    private JTextField           jtfXDVMaxOccurrences                        = new JTextField();

    /*
     * Popup menu for IDL TreeView
     */
    JPopupMenu                   jmpIDLPopup                                 = new JPopupMenu();
    private JMenuItem            jmpiDetails                                 = new JMenuItem("Details");
    private JMenuItem            jmpiFindMapping                             = new JMenuItem("Find mapping rule");
    private JMenuItem            jmpiFindNextMapping                         = new JMenuItem("Find next mapping rule");
    /**
     * This stays null until a node is selected.
     */
    DefaultMutableTreeNode               pSelectedIDLNode                            = null;


    /*
     * Popup menu for XML TreeView
     */
    JPopupMenu                   jmpXMLPopup                                 = new JPopupMenu();

    private JMenuItem            jmpxNew                                     = new JMenuItem("New child node");
    private JMenuItem            jmpxInsertBefore                            = new JMenuItem("Insert before");
    private JMenuItem            jmpxInsertAfter                             = new JMenuItem("Insert after");
    private JMenuItem            jmpxElementType                             = new JMenuItem("Set to Element");
    private JMenuItem            jmpxAttributeType                           = new JMenuItem("Set to Attribute");
    private JMenuItem            jmpxRename                                  = new JMenuItem("Rename");
    private JMenuItem            jmpxRemove                                  = new JMenuItem("Remove");
    private JMenuItem            jmpxRemoveMapping                           = new JMenuItem("Unmap");
    private JMenuItem            jmpxToTop                                   = new JMenuItem("Bring to top");
    private JMenuItem            jmpxToBottom                                = new JMenuItem("Bring to bottom");
    private JMenuItem            jmpxUp                                      = new JMenuItem("Move up");
    private JMenuItem            jmpxDown                                    = new JMenuItem("Move down");
    private JMenuItem            jmpxCut                                     = new JMenuItem("Cut");
    private JMenuItem            jmpxPaste                                   = new JMenuItem("Paste");
    private JMenuItem            jmpxDetails                                 = new JMenuItem("Details");

    /**
     * This stays null until a node is selected.
     */
    DefaultMutableTreeNode               pSelectedXMLNode                            = null;
    private XMLTreePart          pCutPasteXMLTreePart                        = null;

    /*
     * Display names of IDL parameter types
     */
    private static String[] saTypes = {
        "alphanumeric",
        "binary",
        "custom",
        "date",
        "custom",
        "floating point",    
        "group",
        "custom",    
        "integer",
        "custom",    
        "kanji",
        "logical",
        "custom",   
        "unpacked numeric",
        "custom",    
        "packed numeric",
        "custom",
        "custom",
        "custom",
        "time",
        "custom",
        "custom",
        "custom",
        "custom",
        "custom",
        "custom"
    };


    /*
     * Constructor
     */
    public XMLMEFrame(boolean bCalledFromWrapper, String sIDLFile, String sXMLFile)  {

        // sIDLFile and sXMLFile must not be null, since their length() is called below; an empty
        // string means that no file was given.
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Entering XML mapping editor frame constructor");

        boolean bDidLoad;
        // The arguments are stored in the fields before jbInit runs, so GUI setup can already see
        // them.
        this.bCalledFromWrapper = bCalledFromWrapper;
        this.sIDLFile = sIDLFile;
        this.sXMLFile = sXMLFile;

        /*
         * Receive window events, e.g. from the close button of this frame
         */
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Entering GUI initialisation");
        // This has to run before the window icon is set, because imiXML has no initializer and
        // would still be null there.
        jbInit();
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Finished GUI initialisation");

        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Choosing a nice icon for the windows");
        // This throws a NullPointerException if imiXML was not assigned during GUI initialisation.
        setIconImage(imiXML.getImage());

        /*
         * Check if we should import data immediately
         */
        bDidLoad = false;
        // The mapping file takes priority. The IDL file is loaded on its own only when no mapping
        // file was loaded.
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Check for given IDL or XML file names");

        /*
         * Have to load an XML mapping file
         */
        if (sXMLFile.length() > 0) {
            if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Have to load XML file "+sXMLFile);
            // The file is remembered even if it turns out to be unreadable, so it is still offered
            // as the proposed XML file.
            fInputIDLXMLMapFile = new File(sXMLFile);
            fProposedXML        = fInputIDLXMLMapFile;
    
            // fWorkpath is a new File with the same path as the mapping file, not its parent
            // directory.
            fWorkpath = new File(fInputIDLXMLMapFile.getPath());
            
            if (fInputIDLXMLMapFile.canRead()) {
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Start to parse XML file "+fInputIDLXMLMapFile.getAbsolutePath()+", IDL is "+sIDLFile);
                // The IDL file name is handed to the mapping parser, which may be an empty string.
                parseIDLXMLMapping(sIDLFile);
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Finished parsing XML file "+sXMLFile);
                // Setting this stops the separate IDL load below, so the IDL named in the
                // arguments is only read through the mapping parser.
                bDidLoad = true;
            }
            else {
                // No message when called from the wrapper
                if (!bCalledFromWrapper) {
                    // When called from the wrapper, an unreadable mapping file is skipped silently
                    // and the IDL file is tried next. The IDL branch below shows its error in
                    // every case.
                    JOptionPane.showMessageDialog(this,                    
                                                  "Can not open "+sXMLFile+" for reading",
                                                  "IDL-to-XML Mapping Parser",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        
        /*
         * Have to load an IDL file
         */
        if (!bDidLoad && (sIDLFile.length() > 0)) {
            if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Have to load IDL file "+sIDLFile);
            // This is reached when no mapping file was named or the named one could not be read.
            fInputIDLFile = new File(sIDLFile);
            fProposedIDL  = fInputIDLFile;

            fWorkpath = new File(fInputIDLFile.getPath());

            // The title is set before the readability check, so it shows the file name even when
            // the file cannot be opened.
            setTitle(FRAME_TITLE+" - "+fInputIDLFile.getName());

            if (fInputIDLFile.canRead()) {
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Start to parse IDL file "+fInputIDLFile.getAbsolutePath());
                parseIDL();
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Finished parsing IDL file "+sIDLFile);
                // bDidLoad stays false when the IDL file is unreadable, which resets the work path
                // below.
                bDidLoad = true;
            }
            else {
                JOptionPane.showMessageDialog(this,
                                              "Can not open "+sIDLFile+" for reading",
                                              "IDL Parser",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        // When nothing was loaded, any path taken from an unreadable file is replaced by the
        // current directory.
        if (!bDidLoad) fWorkpath = new File(".");

        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Finished XML mapping editor frame constructor");

    } // XMLMEFrame()


    /*
     * All RPC-programs have a new pseudo-root above their I/O XMLStructures
     * where the root given for the program is a child
     *
     *                                                |Program1
     * TreePart containing RPC-XML mapping            |
     * from IDL file of all program RPC-parameters    |  
     *                                                |Program2
     *      ---------------                    --------------------  
     *     |Program1       |                  |prog1 > root defined|
     *     |               |                  |                    |  
     *     |     ----------------             |          ----------------           
     *     |    | prog1 > root   |            |         |pseudo for Tamino   |
     *      ----|   ----------   |------------>---------|  ----------      |
     *          |  | XML-part |  |                      | | XML-part |     |
     *          |   ----------   |                      |  ----------      |
     *            ----------------                        ------------------
     */
    private void addTaminoPseudoRoot(RPCProgram pProgram, XMLStructure pStructure) {
        
        // Both directions are wrapped independently. A direction with no root is left unchanged.
        addTaminoPseudoRoot(pProgram, pStructure, 'I');
        addTaminoPseudoRoot(pProgram, pStructure, 'O');
        
    } // addTaminoPseudoRoot(RPCProgram, XMLStructure)
    
    
    /*
     * All RPC-programs have a new pseudo-root above their I/O XMLStructures
     * where the root given for the program is a child
     */
    private void addTaminoPseudoRoot(RPCProgram pProgram, XMLStructure pStructure, char cType) {
                
        /*
         * Create a pseudo root prog1X for Tamino from program-root prog1 and
         * append prog1 below, ie pseudo root prog1X now represents the RPC
         * interface if seen from a Tamino specific viewpoint
         */
        TreePart pRoot = pStructure.getRoot(cType);
        
        // When the structure has no root for this direction there is nothing to wrap, and nothing
        // is changed.
        if (pRoot != null) {
            
            /*
             * Remove mapping to IDL part
             */
            pRoot.removeIDLProgramMapping();

            /*
             * Create new XMLTreePart with given name and type root
             */
            XMLTreePart pTaminoPseudoRoot = new XMLTreePart(pStructure.getTaminoRootName(),
                                                                    3, 
                                                                    cType,
                                                                    pProgram, 
                                                                    null);

            /*
             * New root is the Tamino pseudo root
             */
            pStructure.setRoot(cType, pTaminoPseudoRoot);

            /*
             * Insert old root as only child
             */
            if (pRoot.getParts().size() > 0) pTaminoPseudoRoot.addPart(pRoot);

            /*
             * Set IDL program and mapping
             */
            pTaminoPseudoRoot.setIDLProgram(pProgram);
            // The program mapping moves from the old root to the pseudo root, so only the top node
            // is tied to the program. The pseudo root is created with type 3, the root type, and
            // is installed before the old root is attached. An old root without parts is not
            // attached, which leaves the pseudo root childless and drops that old root from the
            // structure.
            pTaminoPseudoRoot.setIDLProgramMapping(true);
            
        }
        
    } // addTaminoPseudoRoot(RPCProgram, XMLStructure, char)


    /*
     * Check if the selected XML tree part has no two elements with the
     * given name
     */
    public boolean checkElementsHaveDifferentNames(String sElement) {

        // The check runs against the XML tree part that is currently selected, not against the
        // whole structure.
        int iCursor = getIndexOfXMLAsSelected();
        XMLTreePart pXSel = getXMLTreePartAsSelected(iCursor);
        
        return pXSel.elementsHaveDifferentNamesForThisTree(sElement);
        
    } // checkElementsHaveDifferentNames(String)
    
    /*
     * Check, if we can insert a given sNodeName below node and return
     * a result code determined from the given parameters
     */
    private int checkInsertPossible(XMLTreePart pParent, XMLTreePart pNode, char cInsert, String sNodeName, int iToInsertType) {

        // The checks are tried in a fixed order and only the first failure is reported, so a
        // root-sibling error hides every other error.
        int iCheckResult = CHKINS_OK;
        // cInsert 'N' inserts a new child below pNode. Any other value inserts a sibling, so the
        // real parent is pNode's father.
        XMLTreePart pTestNode = pNode;

        /*
         * First determine real parent: except for a new child node it is the father
         */
        if (cInsert != 'N') pTestNode = pTestNode.getXMLFather();
        
        // A null father means pNode is the root, and a root cannot get a sibling.
        if (pTestNode == null) {
            
            /*
             * Error: Root has no sibling
             */
            iCheckResult = CHKINS_ROOT_SIBLING;
        }
        else {

            /*
             * Deny insert below SPECIAL nodes with subnodes
             */
            if ((pTestNode.isSpecial()) && (pTestNode.getParts().size() > 0)) {
                    
                // A special node may receive a first child but nothing after that.
                iCheckResult = CHKINS_SPEC_NODE;
            } 
            else if (iToInsertType == 3) {

                /*
                 * Deny inserting a root node
                 */
                iCheckResult = CHKINS_SPEC_NODE;
            }
            else if (iToInsertType == 2) {

                /*
                 * Check, if node already has an attribute with the name to insert
                 */
                if (!pTestNode.attributesHaveDifferentNames(0, sNodeName)) {

                    // Attribute names are compared only among the direct attributes of the real
                    // parent.
                    iCheckResult = CHKINS_ATTR_DUP;
                }
            }
            else if (iToInsertType == 1) {

                /*
                 * Check, if parent has another child or grandchild element with same name
                 */
                if (!pParent.elementsHaveDifferentNamesForThisTree(sNodeName)) {

                    // Element names are checked over the whole subtree of the pParent argument,
                    // not of the computed parent. For example, a grandchild with the same name
                    // also blocks the insert.
                    iCheckResult = CHKINS_ELEM_DUP;
                }
            }
        }
        // Insert types other than 1, 2 and 3 pass with CHKINS_OK once the parent checks succeed.
        return iCheckResult;
        
    } // checkInsertPossible(XMLTreePart, XMLTreePart, char, String, int)


    /*
     * Close window we are running in and exit
     */
    public void closeAndExit() {

        // When the editor shares the JVM with its caller, only this frame is released, because
        // System.exit would end the caller's process too.
        if (bCalledInSameJRE) {

            setVisible(false);              // hide the Frame
            dispose();                      // free the system resources
        }
        else {

            // This ends the whole JVM with status 0, regardless of unsaved changes.
            System.exit(0);
        }
    } // closeAndExit()


}
