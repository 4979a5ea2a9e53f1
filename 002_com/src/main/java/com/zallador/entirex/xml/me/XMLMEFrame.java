/*
 * Runs the main Swing window of an editor that maps IDL RPC programs to XML structures. It loads
 * an IDL or a mapping file, shows the selected program's parameter tree next to the XML tree for
 * one direction, and lets the user reshape that XML tree and tie its nodes to IDL parameters. The
 * library and program combo boxes and the incoming/outgoing radio buttons form the current
 * selection. Almost every action reads it through getIDLProgramAsSelected, getIndexOfXMLAsSelected
 * and getDirectionFromRadioButtons, which look up the shared XMLStructure registry. Tree selection
 * listeners keep pSelectedIDLNode and pSelectedXMLNode current; menu, popup, toolbar and key
 * actions act on them, set the modified flag and redraw through drawXMLTreeAsSelected, which
 * builds a new tree component each time. Drag and drop runs from dragGestureRecognized (records
 * the dragged object) through drop (records the target and insert position) to doDropAction
 * (applies the move, copy or mapping).
 */
package com.zallador.entirex.xml.me;
import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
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
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.swing.BorderFactory;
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
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * Main window of the XML mapping editor
 */
public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector, ClipboardOwner {


    /*
     * Modes for IDL to XML mapping
     */
    final static int M_EMPTY_MAPPING            = 1; 	// All RPC-parameters map to EMPTY
    /**
     * These codes are compared in generateMapping to choose an XMLBuildStrategy. M_EMPTY_MAPPING
     * matches none of the branches, so only the root element named after the program is stored,
     * wrapped in the special pseudo root when the program has a valid Tamino mapping.
     */
    final static int M_ELEMENT_PREFERRED        = 2; 	// ELEMENT preferred
    /**
     * For this mode generateMapping uses XMLAttributePreferredBuildStrategy only when the mapping
     * parameter's top level attributes setting is on; otherwise it falls back to
     * XMLMixedBuildStrategy.
     */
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
     * insertNewXMLTreePart treats CHKINS_ELEM_DUP as a warning and goes on with the insert; the
     * attribute, root-sibling and special-node codes each show an error and abort it.
     */
    private static final int CHKINS_ATTR_DUP     = 1;
    private static final int CHKINS_ELEM_DUP     = 2;
    /**
     * Returned when an insert before or after is asked for a node whose XML father is null, which
     * is the root of the shown tree.
     */
    private static final int CHKINS_ROOT_SIBLING = 3;
    /**
     * Returned both when the real parent is a special node that already has children and when the
     * node to insert is itself of the special type.
     */
    private static final int CHKINS_SPEC_NODE    = 4;

    /*
     * Input file stuff
     */
    private File          fInputIDLFile                                       = null;
    /**
     * Mapping file last opened; parseIDLXMLMapping hands it to XMLMappingLoader and puts its name
     * in the window title after a successful load.
     */
    private File          fInputIDLXMLMapFile                                 = null;
    /**
     * Set by flagModificationsSinceWrite and a few direct assignments, cleared after a successful
     * write and after a full load. keepModificationsSinceWrite and isExitCancelled only ask the
     * user anything while it is true.
     */
    private boolean       bDidModificationsSinceWrite                         = false;
    boolean                      bRedrawXMLTree                               = false;
    /**
     * When true, the constructor shows no error dialog for an unreadable mapping file; an
     * unreadable IDL file is reported either way.
     */
    private boolean       bCalledFromWrapper                                  = false;
    /**
     * closeAndExit reads this: true hides and disposes only this frame, false ends the whole JVM.
     */
    private boolean       bCalledInSameJRE                                    = false;
    private String        sIDLFile                                            = "";
    private String        sXMLFile                                            = "";
    /**
     * One settings object for the whole session: it is handed to the parameter dialog through
     * setValues and to every build strategy that generateMapping creates.
     */
    private IDLXMLMappingParameter  pIDLXMLMappingParameter                   = new IDLXMLMappingParameter();

    /*
     * Working path for loading and saving files 
     */
    private File          fWorkpath                                           = null;
    /**
     * Suggested files for the next open and save dialogs. Whether fProposedXML is set also decides
     * if Save writes at once or first opens the Save As dialog.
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

    /**
     * Assigned in jbInit before any tree is drawn; drawIDLTree and drawXMLTree register their drag
     * gesture recognizers on it, so no tree may be drawn before jbInit has run.
     */
    private DragSource           dsDragSource                                        = null;

    /*
     * Stuff needed for DnD from IDL to XML
     * Nodes selected as DnD source resp. target
     */
    private DefaultMutableTreeNode pDropOntoTreeNode                     = null;
    /**
     * DnDConstants action of the drop in progress. ACTION_COPY makes doDropAction insert the
     * dragged part inside the target; any other action places it beside the target, under the
     * target's father.
     */
    private int                    iDropAction                           = 0;
    /**
     * drop() resets this to 'A' and switches it to 'B' when the pointer is in the upper half of
     * the target row; doDropAction passes it on to XMLTreePart.dragdrop.
     */
    private char                   cDropInsertType                       = 'A'; // Type of insert for DnD of XML node, I-nsert before, A-ppend inside or N-ew
    /**
     * After drop() at most one of this and pDropOntoTMPart is non-null; dragGestureRecognized
     * clears both when a new drag starts.
     */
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
    /**
     * Most entries start disabled in initMainMenuEntries. enableMenuEntriesAfterIDLLoad switches
     * them on once an IDL with at least one library is loaded, and drawXMLTree enables the save
     * entries whenever an XML tree is shown.
     */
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
    /**
     * Left enabled from the start, unlike the other mapping entries, so the mapping parameters can
     * be edited before any IDL is loaded.
     */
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
    /**
     * Enabled from the start; its handler only repaints the frame and does not rebuild any tree.
     */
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
    /**
     * Three status fields: this one shows load and parse progress through setStatusBar and the
     * mapping loader, the mapping one shows TaminoMapping.asString for the shown structure, and
     * the drag one describes the current drop target.
     */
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

    /**
     * The mapping and check buttons start disabled and are enabled after an IDL load. A double
     * click on an XML tree node clicks jbMapElement when it is enabled.
     */
    private JButton              jbMapEmpty                                  = new JButton();
    private JButton              jbMapElement                                = new JButton();
    private JButton              jbMapAttribute                              = new JButton();

    private JButton              jbCheckAll                                  = new JButton();

    private JButton              jbHelp                                      = new JButton();

    /*
     * We need icons for menu entries, tool bar entries, and the window icon
     */
    private ImageIcon            imiXML;
    /**
     * All icons are loaded from class path resources beside this class in jbInit. imiXML becomes
     * the window icon in the constructor, which is why that call comes after jbInit.
     */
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
    /**
     * The selected entries of these two combo boxes name the current program for nearly every
     * action. Changing the library refills jcProgram, and changing the program hides the detail
     * pane and redraws both trees.
     */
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
    /**
     * Only the outgoing button is ever read: getDirectionFromRadioButtons returns 'O' when it is
     * selected and 'I' in every other case.
     */
    private JRadioButton         jrbIncomingXML                              = new JRadioButton();
    private JRadioButton         jrbOutgoingXML                              = new JRadioButton();

    private JPanel               jpMain                                      = new JPanel();
    private BorderLayout         blMain                                      = new BorderLayout();
    /**
     * jspMain holds the two tree panes, jspMainMessages stacks it above the message table, and
     * jspMainDetails puts that pair left of the detail panes. The bottom and right components are
     * attached only while their views are shown.
     */
    private JSplitPane           jspMainDetails                              = new JSplitPane();
    private JSplitPane           jspMainMessages                             = new JSplitPane();
    private JSplitPane           jspMain                                     = new JSplitPane();

    /*
     * Drag'n Drop trees
     */
    DNDTree                      jtIdlStructure                              = null;
    /**
     * Both trees are replaced by new DNDTree instances on every redraw, so listeners, gesture
     * recognizers and the drop target are attached again each time; nodes taken from an old tree
     * belong to a model that is no longer shown.
     */
    DNDTree                      jtXMLStructure                              = null;

    /*
     * Stuff for main panel, left part
     */
    private JScrollPane          jspLeft                                     = new JScrollPane();


    /*
     * Stuff for main panel, right part
     */
    private JScrollPane          jspRight                                    = new JScrollPane();

    /**
     * When true the IDL tree is drawn into jspRight and the XML tree into jspLeft; getIDLPane and
     * getXMLPane read it on every draw.
     */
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
    /**
     * Divider location remembered when the detail pane is hidden. It is reused on the next opening
     * unless it is below 1 or within 10 pixels of the split pane width, in which case a default is
     * computed.
     */
    private int                  iIdlXMLNodeDetailsWidth                     = 0;

    /*
     * Selected nodes in TreeViews
     */
    XMLTreePart                  pXMLNodeInDetailView                        = null;
    /**
     * showXMLNodeDetails sets at most one of pXMLNodeInDetailView and this field. The detail field
     * listeners write into whichever is set and prefer the XML part when both could apply.
     */
    TaminoMappingPart            pTaminoNodeInDetailView                     = null;
    /**
     * The parameter whose mappings findMappedPart searches for; it is null when the IDL selection
     * is the program node or nothing.
     */
    private RPCParam                   pIDLNodeInDetailView                        = null;

    /*
     * Last point a dragged object has been seen at, and the dragged object
     */
    private Point                ptDragOver                                  = null;
    /**
     * Holds an RPCParam, an RPCProgram or an XMLTreePart from the moment a drag starts;
     * doDropAction and setDragDropStatusText branch on its runtime type. It is cleared after a
     * drop and at the end of every drag, together with the last seen drag position.
     */
    private Object               oDraggedObject                              = null;

    /*
     * Stuff for validity check message view
     */
    private JScrollPane          jspMessagesView                             = new JScrollPane();
    /**
     * drawValidityCheckMessages replaces this with a new table bound to the latest message vector
     * and puts it into jspMessagesView.
     */
    JTable                       jtbMessagesView                             = new JTable();


    /*
     * IDL node detail view
     */
    private JLabel               jlIDVName                                   = new JLabel();
    /**
     * jl labels hold captions and jlo labels hold the values drawIdlNodeDetails writes. They are
     * added in pairs to two parallel grids in initIdlNodeDetailsPanel, so each value lines up with
     * its caption.
     */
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
    /**
     * Kept read-only; a popup trigger on it opens the XML tree popup menu, whose actions use the
     * tree selection rather than this text.
     */
    JTextField                   jtfXDVName                                  = new JTextField();

    private JLabel               jlXDVMapping                                = new JLabel();
    /**
     * Shows the path of the mapped parameter. A popup trigger on it opens jmpXDVMappingPopup,
     * whose items change the mapping of the node in the detail view.
     */
    private JTextField           jtfXDVMapping                               = new JTextField();

    /*
     * Inside mapping view: popup menu for IDL parameter selection
     */
    JPopupMenu                   jmpXDVMappingPopup                          = new JPopupMenu();

    private JLabel               jlXDVFormat                                 = new JLabel();
    /**
     * JComboBox fires its action listener on every setSelectedItem, also when drawXMLNodeDetails
     * fills the pane, so the format listener runs during display as well as on user choice.
     */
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
    /**
     * A maximum of 0 is displayed as "V (variable)" by drawXMLNodeDetails.
     */
    private JTextField           jtfXDVMaxOccurrences                        = new JTextField();

    /*
     * Popup menu for IDL TreeView
     */
    JPopupMenu                   jmpIDLPopup                                 = new JPopupMenu();
    private JMenuItem            jmpiDetails                                 = new JMenuItem("Details");
    private JMenuItem            jmpiFindMapping                             = new JMenuItem("Find mapping rule");
    private JMenuItem            jmpiFindNextMapping                         = new JMenuItem("Find next mapping rule");
    /**
     * Updated by the IDL tree selection listener and by selectIDLTreeNode; dragGestureRecognized
     * and showIdlNodeDetails read it.
     */
    DefaultMutableTreeNode               pSelectedIDLNode                            = null;


    /*
     * Popup menu for XML TreeView
     */
    JPopupMenu                   jmpXMLPopup                                 = new JPopupMenu();

    /**
     * The three insert items pass 'N' (new child), 'B' (before) or 'A' (after) to
     * insertXMLTreePart.
     */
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
     * Set by the XML tree selection listener and reset to null by every drawXMLTree and
     * eraseXMLScreen; most popup actions do nothing while it is null.
     */
    DefaultMutableTreeNode               pSelectedXMLNode                            = null;
    /**
     * Holds one cut part until it is pasted. A second cut replaces it, and a successful paste sets
     * it back to null.
     */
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

        // Loads at most one source. A readable mapping file wins, and the IDL file is only parsed
        // when no mapping file was loaded. fWorkpath ends up as the loaded file's path, or the
        // current directory when nothing was loaded.
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Entering XML mapping editor frame constructor");

        boolean bDidLoad;
        this.bCalledFromWrapper = bCalledFromWrapper;
        this.sIDLFile = sIDLFile;
        this.sXMLFile = sXMLFile;

        /*
         * Receive window events, e.g. from the close button of this frame
         */
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Entering GUI initialisation");
        // jbInit has to come first: it creates the drag source, the icons and the panels that the
        // parsing and drawing below rely on.
        jbInit();
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Finished GUI initialisation");

        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Choosing a nice icon for the windows");
        // imiXML is only assigned in jbInit, so this call cannot move above it.
        setIconImage(imiXML.getImage());

        /*
         * Check if we should import data immediately
         */
        bDidLoad = false;
        if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Check for given IDL or XML file names");

        /*
         * Have to load an XML mapping file
         */
        if (sXMLFile.length() > 0) {
            if (XMLMappingEditor.getDebugLevel() > 0) System.out.println("Have to load XML file "+sXMLFile);
            // The mapping file also becomes the proposed save target, so a later Save writes back
            // to the same file.
            fInputIDLXMLMapFile = new File(sXMLFile);
            fProposedXML        = fInputIDLXMLMapFile;
    
            // Default directory for the file dialogs; parseIDLXMLMapping replaces it with the IDL
            // file's path when loading succeeds.
            fWorkpath = new File(fInputIDLXMLMapFile.getPath());
            
            if (fInputIDLXMLMapFile.canRead()) {
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Start to parse XML file "+fInputIDLXMLMapFile.getAbsolutePath()+", IDL is "+sIDLFile);
                // The IDL name given to the constructor is passed on as the loader's filter
                // argument; the loader itself returns which IDL file the mapping uses.
                parseIDLXMLMapping(sIDLFile);
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Finished parsing XML file "+sXMLFile);
                // Set as soon as the file is readable, whatever the parse result, so the IDL
                // branch below is skipped.
                bDidLoad = true;
            }
            else {
                // No message when called from the wrapper
                if (!bCalledFromWrapper) {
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
            fInputIDLFile = new File(sIDLFile);
            fProposedIDL  = fInputIDLFile;

            fWorkpath = new File(fInputIDLFile.getPath());

            setTitle(FRAME_TITLE+" - "+fInputIDLFile.getName());

            if (fInputIDLFile.canRead()) {
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Start to parse IDL file "+fInputIDLFile.getAbsolutePath());
                parseIDL();
                if (XMLMappingEditor.getDebugLevel() > 1) System.out.println("Finished parsing IDL file "+sIDLFile);
                bDidLoad = true;
            }
            else {
                // Unlike the mapping branch, this error dialog appears even when the editor was
                // started from the wrapper.
                JOptionPane.showMessageDialog(this,
                                              "Can not open "+sIDLFile+" for reading",
                                              "IDL Parser",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        // Nothing was loaded, so dialogs start in the current working directory.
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
        
        // Wraps the input root first and the output root second. Each direction is handled on its
        // own, so one direction without a tree does not stop the other.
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
        
        // A direction that has no root is left unchanged and gets no pseudo root.
        if (pRoot != null) {
            
            /*
             * Remove mapping to IDL part
             */
            pRoot.removeIDLProgramMapping();

            /*
             * Create new XMLTreePart with given name and type root
             */
            XMLTreePart pTaminoPseudoRoot = new XMLTreePart(pStructure.getTaminoRootName(),
                                                                    XMLTreePart.P_SPECIAL, 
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
            pTaminoPseudoRoot.addPart(pRoot);

            /*
             * Set IDL program and mapping
             */
            pTaminoPseudoRoot.setIDLProgram(pProgram);
            // The program mapping moves from the old root to the pseudo root, so only the top node
            // is tied to the program. The pseudo root is created with type 3, the root type, and
            // is installed before the old root is attached. The old root is always attached as
            // its only child, even when it has no parts.
            pTaminoPseudoRoot.setIDLProgramMapping(true);
            
        }
        
    } // addTaminoPseudoRoot(RPCProgram, XMLStructure, char)


    /*
     * Check if the selected XML tree part has no two elements with the
     * given name
     */
    public boolean checkElementsHaveDifferentNames(String sElement) {

        // The duplicate check runs against the root of the tree now shown, for the selected
        // program and direction, so a name used anywhere in that tree counts, not only among
        // siblings.
        int iCursor = getIndexOfXMLAsSelected();
        XMLTreePart pXSel = getXMLTreePartAsSelected(iCursor);
        
        return pXSel.elementsHaveDifferentNamesForThisTree(sElement);
        
    } // checkElementsHaveDifferentNames(String)
    
    /*
     * Check, if we can insert a given sNodeName below node and return
     * a result code determined from the given parameters
     */
    private int checkInsertPossible(XMLTreePart pParent, XMLTreePart pNode, char cInsert, String sNodeName, int iToInsertType) {

        // Checks run in a fixed order and the first match decides: missing father, special parent
        // with children, special type to insert, then duplicate attribute or element name.
        // Example: inserting attribute "id" after a node whose father already has an attribute
        // "id" gives CHKINS_ATTR_DUP.
        int iCheckResult = CHKINS_OK;
        XMLTreePart pTestNode = pNode;

        /*
         * First determine real parent: except for a new child node it is the father
         */
        if (cInsert != 'N') pTestNode = pTestNode.getXMLFather();
        
        // For 'B' and 'A' the real parent is the father, so null here means the reference node is
        // the root; for 'N' the node itself is the parent.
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
                    
                // The special parent may hold only one child; once it has one, nothing more may be
                // inserted below it.
                iCheckResult = CHKINS_SPEC_NODE;
            } 
            else if (iToInsertType == XMLTreePart.P_SPECIAL) {

                /*
                 * Deny inserting a root node
                 */
                iCheckResult = CHKINS_SPEC_NODE;
            }
            else if (iToInsertType == XMLTreePart.P_ATTRIBUTE) {

                /*
                 * Check, if node already has an attribute with the name to insert
                 */
                if (!pTestNode.attributesHaveDifferentNames(0, sNodeName)) {

                    // Attribute names are checked only among the real parent's attributes.
                    iCheckResult = CHKINS_ATTR_DUP;
                }
            }
            else if (iToInsertType == XMLTreePart.P_ELEMENT) {

                /*
                 * Check, if parent has another child or grandchild element with same name
                 */
                if (!pParent.elementsHaveDifferentNamesForThisTree(sNodeName)) {

                    // Element names are checked against pParent, which the caller passes as the
                    // tree root, so a duplicate anywhere in the tree is reported; the caller only
                    // warns about it.
                    iCheckResult = CHKINS_ELEM_DUP;
                }
            }
        }
        return iCheckResult;
        
    } // checkInsertPossible(XMLTreePart, XMLTreePart, char, String, int)


    /*
     * Close window we are running in and exit
     */
    public void closeAndExit() {

        // Called from the Exit menu and from the window close handler, both after isExitCancelled.
        // When the editor shares the JVM with its caller only the window goes away; otherwise the
        // process ends with status 0.
        if (bCalledInSameJRE) {

            setVisible(false);              // hide the Frame
            dispose();                      // free the system resources
        }
        else {

            System.exit(0);
        }
    } // closeAndExit()


    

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
      // A new tree on every call. Adding it to the viewport below replaces the viewport's previous
      // view, so the old tree drops out of the pane.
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
      // updateUI refreshes the pane after its view was swapped. The IDL tree only acts as a drag
      // source with ACTION_MOVE; it gets no DropTarget, so drops land only on the XML tree.
      idlPane.updateUI();
      
      // Register drag action listener for tree with this component
      dsDragSource.createDefaultDragGestureRecognizer(jtIdlStructure, 
                                                      DnDConstants.ACTION_MOVE,
                                                      this);
      // Add mouse listener to tree: select the row under the mouse
      MouseListener ml = new MouseAdapter() {
         // Selects the row under the pointer on any press, so a drag starting on an unselected row
         // carries that row; a press outside every row keeps the old selection.
         public void mousePressed(MouseEvent e) {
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
             // dragGestureRecognized and showIdlNodeDetails read this field, so the selection must
             // be current before a drag or detail request.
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

        // Does nothing when no program is selected, so the previous tree stays on screen.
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
      // Refilling the library combo selects its first entry, and its action listener refills the
      // program combo, whose listener redraws both trees; the draw below then redraws the IDL tree
      // for the first program of the first library.
      updateLibPrgComboBoxes();
      
      // Get first IDL program of first IDL Library
      Vector libs = IDL.getLibraries();

      // An IDL without libraries, or whose first library has no programs, leaves the IDL pane
      // untouched.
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
          // Depth first: each parameter's node is added before its fields are walked, so the tree
          // order follows the parameter vector order at every level.
          RPCParam idlNode = (RPCParam)children.elementAt(i);
          // create new node
          DefaultMutableTreeNode newNode =
              new DefaultMutableTreeNode(new RPCParamTreeNode(idlNode));
          // add node to tree
          currNode.add(newNode);
          
          // draw subnodes
          Vector leaves = idlNode.fields;
          // fields is null or empty for leaf parameters; either case ends the recursion.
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
      // The dimension labels start disabled and are enabled only for arrays, so showing a scalar
      // after an array greys them out again.
      jlIDVArraybounds.setEnabled(false);
      jloIDVDimension.setEnabled(false);
      jloIDVArraybounds.setEnabled(false);

      if (idlParamNode != null) {
          // IDL attributes
          JLabel lab = jloIDVName;
          lab.setText(idlParamNode.getIdlName());

          // Only 'I' and 'O', in either case, have their own text; every other direction code is
          // shown as in-out.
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

          // The type letter is upper-cased before lookup, so lower-case codes get the same
          // description.
          char cType = Character.toUpperCase(idlParamNode.getType());
          String sLabel = String.valueOf(cType);
          
          if (idlParamNode.isUnsigned())
              sLabel = sLabel + "U (unsigned ";
          else
              sLabel = sLabel + " (";
          
          // saTypes has 26 entries indexed by the letter's offset from 'A'. Example: 'n' becomes
          // 'N', index 13, giving "N (unpacked numeric)", or "NU (unsigned unpacked numeric)" when
          // the parameter is unsigned. Codes outside A to Z fall back to "custom".
          if ((cType >= 'A') && (cType <= 'Z'))
              sLabel = sLabel + XMLMEFrame.saTypes[cType-'A'];
          else
              sLabel = sLabel + "custom";
          
          jloIDVType.setText(sLabel + ")");
          
          // Length
          // variable length: optional maximum length in len1
          // Datatypes variable length alphanumeric, binary, kanji 
          String sLen = "aAbBkK"; // chars for datatypes with optional variable size
          // A fixed length shows len1, plus ".len2" when len2 is above 0, so 7 and 2 give "7.2". A
          // variable alphanumeric, binary or kanji type shows "Variable", or "Variable, max 40"
          // when len1 is 40; the type test accepts both letter cases.
          sLabel = String.valueOf(idlParamNode.len1);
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
              
              // Each dimension is written as 1:bound with V for a variable bound; two dimensions,
              // the first variable and the second with bound 10, give "1:V,1:10". With no
              // dimensions the text stays empty.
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
          // Null input, which means the program node or no selection, shows a dash in every value
          // label.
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
         // A new model and table on each call. The selection listener below receives the same
         // message vector, so a selected row can be resolved back to its message.
         jtbMessagesView = new JTable(dataModel);
         jtbMessagesView.setFont(new Font("Dialog", Font.PLAIN, 10)); // same as TableHeader
         
         // Set scan area size also here
         jtbMessagesView.setPreferredScrollableViewportSize(new Dimension(1000, 200));

         // Appearance
         jtbMessagesView.setShowGrid(false);
         jtbMessagesView.setIntercellSpacing (new Dimension(0, 0));
         // No header is shown; the column widths below are the only layout settings made here.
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
         
         // Column 0 is fixed at 40 pixels for the two leading icon characters; the model decides
         // what the other columns show.
         TableColumn col = jtbMessagesView.getColumnModel().getColumn(0);
         col.setMinWidth(40);  // for leading two icon chars
         col.setMaxWidth(40);
         col.setPreferredWidth(40);
         
         jtbMessagesView.getSelectionModel()
             .addListSelectionListener(new CheckValidityListSelectionListener(this, messages));

         // setViewportView replaces the previous table in the message pane.
         jspMessagesView.setViewportView(jtbMessagesView);
     }
     
     /**
      * Draw fields (labels) in tab "Details" showing XML node attributes
      */
     private void drawXMLNodeDetails(Object xmlNode) {
       // Three cases: an XMLTreePart, a TaminoMappingPart, or anything else including null. Each
       // ends with its own enabling of the fields through setXMLNodeDetailsEnabled.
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
               // Length 0 counts as variable only for format "string"; a zero length with any
               // other format is shown as "0".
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
           // A maximum of 0 means unbounded and is displayed as "V (variable)".
           if (xmlTreePart.getMaxOccurrences() == 0) {
               jtfXDVMaxOccurrences.setText("V (variable)");
           } else {
               jtfXDVMaxOccurrences.setText(String.valueOf(xmlTreePart.getMaxOccurrences()));
           }
           if (xmlTreePart.isSpecial()) {
               // Special nodes get every field disabled. Ordinary nodes enable the mapping and
               // name-related fields, but the name stays read-only because the first argument is
               // false.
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
                   // The full path is built from the node's own program, which may differ from the
                   // program selected in the combo boxes.
                   jtfXDVMapping.setText(IDL.getFullPath(xmlTreePart.getIDLProgram(),
                                                         xmlTreePart.getIDLMapping(),
                                                         true));
               } else {
                   jtfXDVMapping.setText("<none>");
               }      
               // TaminoMappingPart nodes enable mapping, format, length and default, but not name,
               // encoding, namespace or occurrence fields.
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
           // These fields only exist on XMLTreePart, so both the TaminoMappingPart case and the
           // empty state blank them.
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
        // Refusals come first: special node, root, or direct child of a special node; same type
        // already; node with children. Only after these does the name check run against the new
        // type.
        if (pSelectedXMLNode != null) {
            Object userObject = pSelectedXMLNode.getUserObject();
      
            if ((userObject != null) && (userObject instanceof XMLTreePart)) {
                XMLTreePart theXMLTreePart = (XMLTreePart)userObject;
                XMLTreePart xmlTreePartFather = theXMLTreePart.getXMLFather(); 
    
                // A null father means the root, and a special father means the direct child of the
                // pseudo root; neither may change type.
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
                    JOptionPane.showMessageDialog(
                            this, theXMLTreePart.getName() + " cannot be changed because it has descendant nodes!",
                            "Change type",
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // check XML Schema rules
                    if (iNewType == XMLTreePart.P_ATTRIBUTE) {
                        // The attribute check uses the father's attributes, where the converted
                        // node would live.
                        if (!xmlTreePartFather.attributesHaveDifferentNames(
                                0,
                                theXMLTreePart.getName())) {
                            JOptionPane.showMessageDialog(
                                    this, "Not allowed, attribute names are not unique",
                                    "Validity check",
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }                     
                    } else if (iNewType == XMLTreePart.P_ELEMENT) {
                        // The element check covers the whole shown tree, through
                        // checkElementsHaveDifferentNames.
                        if (!checkElementsHaveDifferentNames(theXMLTreePart.getName())) {
                            JOptionPane.showMessageDialog(
                                    this, "Caution: Element names are not unique",
                                    "Validity check",
                                    JOptionPane.WARNING_MESSAGE);
                        }                     
                    }
                    theXMLTreePart.setPartType(iNewType);
                    flagModificationsSinceWrite();
                    
                    // repaint() does not paint changes
                    getXMLPane().updateUI();
                    // Redisplaying the details updates the caption between "Element:" and
                    // "Attribute:".
                    showXMLNodeDetails();
                }
            }
        }
    }

    /**
     * Cut XML Tree part selected in tree
     */
    final void cutSelectedXMLTreePart() {
        // Special nodes and the root are refused. Any other part is unlinked from its father and
        // parked in pCutPasteXMLTreePart, replacing an earlier cut part that was never pasted.
        if (pSelectedXMLNode != null) {
            Object userObject = pSelectedXMLNode.getUserObject();

            if ((userObject != null) && (userObject instanceof XMLTreePart)) {
                XMLTreePart xmlTreePart = (XMLTreePart)userObject;
                
                if (xmlTreePart.isSpecial()) {
                    return;
                }
                
                int iTab = getIndexOfXMLAsSelected();
                if (iTab >= 0) {
    
                    // The root test compares by identity with the topmost part of the shown
                    // direction.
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
                        // The cut counts as a modification right away, since the part is gone from
                        // the tree until pasted.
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
        // Three cases by the dragged object's type: an XML part onto an XML part is moved or
        // copied through dragdrop; an IDL parameter onto an XML part with a father, or onto a
        // TaminoMappingPart, becomes its mapping; an IDL program onto an XML part makes that part
        // carry the program mapping. Drag state is cleared at the end in every case.
        boolean bDropped = false;
        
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
                // ACTION_COPY puts the dragged part inside the target, so the target is the new
                // father; a move places it before or after the target, so the target's father is.
                // A move onto the root has no father and is refused below.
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
                    // arrayInPathTo is evaluated before dragdrop changes the tree, so it sees the
                    // old positions.
                    if (pDropOntoXMLTreePart.dragdrop(draggedXMLTreePart,
                                                      iDropAction,
                                                      cDropInsertType)) {
                        if (arrayJustInXPath) {
                            // When the new path runs through an array, the mappings of the moved
                            // or copied part are cleared.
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
                
                // The father test keeps parameters off the root, which carries the program mapping
                // instead.
                if ((pDropOntoXMLTreePart != null) &&
                        (pDropOntoXMLTreePart.getXMLFather() != null)) {
 
                    // map IDL node on data part
                    pDropOntoXMLTreePart.setSimilarFormatLengthDefault(draggedIDLNode);
                    // Format, length and default are taken from the parameter before the mapping
                    // itself is set.
                    pDropOntoXMLTreePart.setIDLMapping(draggedIDLNode);
                    pDropOntoXMLTreePart.setIDLProgram(idlProgram);
                     
                    bDropped = true;

                } else if (pDropOntoTMPart != null) {
                    // map IDL node on field name in Tamino Metadoc
                    pDropOntoTMPart.setIDLMapping(draggedIDLNode);

                    bDropped = true;
                }
                // These two run whether or not one of the targets took the mapping.
                bRedrawXMLTree = true;
                flagModificationsSinceWrite();
                
            // IDLProgram source tree to target: map current program on logical root node    
            // ---------------------------------------
            } else if (oDraggedObject instanceof RPCProgram) {
                RPCProgram draggedIDLProgram = (RPCProgram)oDraggedObject;
                
                if (pDropOntoXMLTreePart != null) {    
                    // The program mapping is removed from the current root first, so only the drop
                    // target carries it; the target's own parameter mapping list is cleared as
                    // well.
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
        
        // setDragDropStatusText selects rows while dragging, so without this a refused drop would
        // leave the last hovered row selected.
        if (! bDropped) {
            jtXMLStructure.clearSelection();
        }        

        ptDragOver = null;
        oDraggedObject = null;
    }
    
    // Implementation for interface DragSourceListener
    // --------------------------------------------- 
    
     public void dragDropEnd(DragSourceDropEvent dsde) {
         // set message line empty
         jlDragDropStatusBar.setText("  ");
         // Runs on the source side after drop(), so it repeats what doDropAction cleared and also
         // covers drags that end outside any target.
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
         // Clears every target from the previous drag so a later drop cannot act on a stale
         // target.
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

                     // A parameter can be dragged only when its direction is 'M' or equals the
                     // direction shown in the XML tree; otherwise no drag starts and
                     // oDraggedObject stays null.
                     char direction = getDirectionFromRadioButtons();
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
                     // The program node can always be dragged; doDropAction turns it into a
                     // program mapping on the drop target.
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
                     
                // Only XMLTreePart nodes start a drag; TaminoMappingPart nodes and other user
                // objects are not draggable.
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
        // The local variable hides the field. The field and the status text are only updated when
        // the location changed, so a pointer that stays still does no repeated work.
        Point ptDragOver = dtde.getLocation();
        
        if ((this.ptDragOver == null) ||
            ! this.ptDragOver.equals(ptDragOver)) { // did something change?      

            this.ptDragOver = ptDragOver;
                       
            // display target
            setDragDropStatusText(dtde);
        }
    }

  /**
    Draw XML tree from structure into the given pane.
    @param pXMLStructure XML tree to draw
    @param cDirection direction: incoming/outgoing
    @param jsp scroll pane to draw into
  */
  private void drawXMLTree(XMLStructure pXMLStructure, char cDirection, JScrollPane jsp) {
    // DNDTree.drawXMLTree builds and installs the new tree. Because the component is new, each
    // call attaches a gesture recognizer for copy or move, a new DropTarget and all listeners
    // again.
    jtXMLStructure = DNDTree.drawXMLTree(pXMLStructure, cDirection, jsp);
    dsDragSource.createDefaultDragGestureRecognizer (jtXMLStructure, DnDConstants.ACTION_COPY_OR_MOVE, this);
    // Constructing a DropTarget with a component registers it as that component's drop target, so
    // the object needs no reference.
    new DropTarget (jtXMLStructure, this);
    jtXMLStructure.addMouseListener(new java.awt.event.MouseAdapter () {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        // A double click shows details and then clicks the element-preferred mapping button when
        // it is enabled, which regenerates the mapping of the selected program and direction.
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
        pSelectedXMLNode = (DefaultMutableTreeNode) jtXMLStructure.getLastSelectedPathComponent();
      }
    });
    jtXMLStructure.addKeyListener(new java.awt.event.KeyAdapter () {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        // 'e' converts the selected node to an element and 'a' to an attribute; every other key is
        // ignored.
        char cKeyChar = evt.getKeyChar();

        if (cKeyChar == 'e' || cKeyChar == 'a') {

          pSelectedXMLNode = (DefaultMutableTreeNode) jtXMLStructure.getLastSelectedPathComponent();

          if (pSelectedXMLNode != null) {
            if (cKeyChar == 'e') {
              convertXMLTreePart(XMLTreePart.P_ELEMENT);
            } else if (cKeyChar == 'a') {
              convertXMLTreePart(XMLTreePart.P_ATTRIBUTE);
            }
          }
        }
      }
    }
    );
    // The old selected node belongs to the replaced tree model, so it is dropped here.
    pSelectedXMLNode = null;
    // Showing any XML tree makes the mapping saveable, so the save button and both save menu
    // entries are enabled here.
    jbSaveXML.setEnabled(true);
    jmSaveMapping.setEnabled(true);
    jmSaveMappingAs.setEnabled(true);
  } // end drawXMLTree

  /**
    Draw XML screen as selected. If no structure or no root is selected erase XML screen.
  */
  final void drawXMLTreeAsSelected () {
    // The pane is erased when no structure exists for the selected program, or when the structure
    // has no root for the chosen direction. In the latter case the status bar still shows the
    // structure's TaminoMapping.
    int iIndex = getIndexOfXMLAsSelected ();
    if (iIndex < 0) {
      // Nothing selected: erase XML screen
      eraseXMLScreen();
      jmTaminoMapping.setSelected(false);
      jlMappingStatusBar.setText(" ");
    } else {
      char cDirection = getDirectionFromRadioButtons ();
      XMLStructure pXMLStructure = XMLStructure.getStructure (iIndex);
      jlMappingStatusBar.setText(pXMLStructure.getTaminoMapping().asString());
      // Each direction has its own root, so switching the radio buttons can show an empty pane for
      // one direction and a tree for the other.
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
    // getClosestPathForLocation returns the nearest row even when the pointer is below the last
    // one, so drops in empty space land on the last row; it returns null only for an empty tree.
    TreePath treePath = jtXMLStructure.getClosestPathForLocation (pt.x, pt.y);
    Rectangle pathBounds = (jtXMLStructure.getPathBounds (treePath));
    boolean bAccepted = false;

    // Select drop target
    pDropOntoXMLTreePart = null;
    pDropOntoTMPart = null;
    iDropAction = 0;
    cDropInsertType = 'A';
    // The upper half of the row means before. Example: a row at y=40 with height 20 has its middle
    // at 50, so y=45 gives 'B' and y=52 keeps 'A'.
    if (pathBounds != null && pt.y < pathBounds.y + pathBounds.height /2) {
      cDropInsertType = 'B';  // Upper half Before
    }
    if (treePath != null) {
      pDropOntoTreeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent ();
      Object pObj = pDropOntoTreeNode.getUserObject ();
      // Only XMLTreePart and TaminoMappingPart targets accept a drop; any other node leads to
      // rejectDrop.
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
      // The drop is accepted with the user's action before doDropAction reads the transferable.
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
    setDragDropStatusText(dev);
  }

  /**
    Enable menu entries and buttons after loading IDL file.
  */
  private void enableMenuEntriesAfterIDLLoad () {
    // Switches on everything that needs a loaded IDL. The save entries are left to drawXMLTree,
    // and the TaminoMapping check box is not touched.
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

    // Also resets the status text and the wait cursor set by the parse methods.
    setStatusBar("Ready.");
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
      enableMenuEntriesAfterIDLLoad();
    }

    /*
      Step 4 Draw XML tree as selected
    */
    drawXMLTreeAsSelected();

    setStatusBar("Ready.");
    // The flag is cleared even though generateAllMappings may have built new trees, so a freshly
    // loaded file counts as unchanged.
    bDidModificationsSinceWrite = false;

    // After a plain IDL load (true) the message view is hidden; after a mapping load (false) the
    // caller shows the loader's messages next.
    if (bNoDialogIfNoMissingXMLEntries) {
      setCheckValidityViewVisible(false);
    }

  } // end enableMenuEntriesAndFillTreesAfterIDLLoad

  /**
    Erase XML tree screen.
  */
  private void eraseXMLScreen() {
    // The old tree is hidden and removed, and an empty label takes its place; jtXMLStructure still
    // refers to the hidden tree.
    if (jtXMLStructure != null) {
      jtXMLStructure.setVisible (false);
      getXMLPane ().getViewport().remove(jtXMLStructure);
    }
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
    // With a given XML part the search continues in the XML tree after that part. Without one, the
    // TaminoMappingPart nodes are tried first and the XML tree is searched only when none matches.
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
        // Only a valid TaminoMapping is searched; an invalid one counts as not found.
        if (pTaminoMapping.isValid ()) {
          // Searches after pMappedTMPart and only for the shown direction, so repeated calls step
          // through the matches.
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
          // The previous hit is passed as start, so repeated Find next calls step through all
          // parts mapped to the same parameter.
          XMLTreePart pMappingTreePart = (XMLTreePart) pStart.getPartWithIDLMapping (pIDLNodeInDetailView, pMappedXMLTreePart);
          if (pMappingTreePart != null) {
            // selectXMLTreeNode may switch program and direction to where the part lives before
            // selecting it.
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

    // Only fills gaps: a direction that already has a root is kept and a missing direction gets an
    // empty mapping, so nothing loaded earlier is overwritten.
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
        String sTaminoRootName = "";

        // Structures are keyed by library name and program; -1 means the program has no structure
        // yet, and both directions are generated.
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

        // Both new directions get the same Tamino flag and root name, so a program with a valid
        // TaminoMapping gets a pseudo root in each new tree.
        if (! bHasIncomingMapping) {
          generateMapping  (M_EMPTY_MAPPING, pIDLLibrary1, pIDLProgram1, 'I', bTaminoMappingExistsAndIsValid, sTaminoRootName);
        }
        if (! bHasOutgoingMapping) {
          generateMapping  (M_EMPTY_MAPPING, pIDLLibrary1, pIDLProgram1, 'O', bTaminoMappingExistsAndIsValid, sTaminoRootName);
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

    // The program element is built first and wrapped afterwards. The build strategy always fills
    // the program element, while the program mapping flag and the stored root go to the topmost
    // part.
    XMLTreePart pRootXMLPart = new XMLTreePart (pProg.getProgramName(), XMLTreePart.P_ELEMENT, cDirection, pProg, null);
    pRootXMLPart.setFormatVoid (); // Root element is named after the program

    XMLTreePart pMappingTreePart = pRootXMLPart;

    // Wrap program element with the Tamino root element
    if (bTaminoMappingExistsAndIsValid) {
      pMappingTreePart = new XMLTreePart (sTaminoRootName, XMLTreePart.P_SPECIAL, cDirection, pProg, null);
      pMappingTreePart.setFormatVoid ();
      pMappingTreePart.addPart (pRootXMLPart);
    }

    // Mark the top part as mapped to the IDL program
    pMappingTreePart.setIDLProgramMapping (true);

    // A mapping type that none of the branches names leaves the strategy null, giving only the
    // bare root element.
    XMLBuildStrategy pMappingBuildStrategy = null;
    if (iMappingType == M_ELEMENT_PREFERRED) {
      pMappingBuildStrategy = new XMLElementPreferredBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    } else if (iMappingType == M_ATTRIBUTE_PREFERRED) {
      // Top level attributes setting chooses the build strategy
      if (pIDLXMLMappingParameter.getTopLevelAttributes()) {
        pMappingBuildStrategy = new XMLAttributePreferredBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
      } else {
        pMappingBuildStrategy = new XMLMixedBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
      }
    } else if (iMappingType == M_SOAP_CONFORMANT) {
      pMappingBuildStrategy = new XMLSoapBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    } else if (iMappingType == M_XMLRPC_CONFORMANT) {
      pMappingBuildStrategy = new XMLXMLRPCBuildStrategy (pProg, pRootXMLPart, pIDLXMLMappingParameter);
    }

    if (pMappingBuildStrategy != null) {
      // The strategy receives the direction, so incoming and outgoing trees are built
      // independently.
      pMappingBuildStrategy.buildXML (cDirection);
    }

    // Overwrite XML structure
    XMLStructure.addStructure (pIDLLibrary.getLibName(), pProg, cDirection, pMappingTreePart);

    // The returned part is the one stored as root: the wrapper when one was made, else the program
    // element.
    return pMappingTreePart;

  } // end generateMapping

  /**
    Generate mapping for the selected program and direction
  */
  private void generateMappingAsSelected (int iMappingType) {
    // Replaces the mapping of the shown program and direction only; the other direction stays as
    // it is.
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
        // Keeps the existing Tamino wrapper settings for the new tree. An existing program element
        // is found by skipping the wrapper when the TaminoMapping is valid.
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
              // keepModificationsSinceWrite asks only when there are unsaved changes; Cancel there
              // keeps the old mapping untouched.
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
      // The new tree replaces the stored one for this program and direction inside
      // generateMapping.
      XMLTreePart pMappingTreePart = generateMapping (iMappingType, pIDLLibrary, pProg,
          cDirection, bTaminoMappingExistsAndIsValid, sTaminoRootName);
      flagModificationsSinceWrite ();
      drawXMLTreeAsSelected();
      pSelectedXMLNode = null; // Do not stay associated with XML part, ensure new node selection

      showXMLNodeDetails();

      // Also check result of generating RPC mapping.
      Vector vCheckResult = new Vector ();
      // The tree is checked first and then the IDL against it, with all messages collected in one
      // vector; an empty vector means valid and hides the message view.
      pMappingTreePart.isValid(CheckValidity.VC_ALL_CHECKS, vCheckResult);
      IDL.isValid(CheckValidity.VC_ALL_CHECKS, vCheckResult, pMappingTreePart, cDirection, pTaminoM);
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
      // Regenerates both directions of every program, replacing existing trees; each program keeps
      // its own Tamino wrapper settings.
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
            // A program without a structure keeps the defaults, false and an empty root name, so
            // it gets no wrapper.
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
        // Marked per program, so the modified flag is set as soon as any program exists.
        flagModificationsSinceWrite ();
      } // end done with all prgs in idl lib
    } // end done with all idl libs

    // Draw xml tree screen
    drawXMLTreeAsSelected();
    pSelectedXMLNode = null; // Do not stay associated with XML part, ensure new node selection

    showXMLNodeDetails();

    // Also check result of generating RPC mapping.
    Vector vCheckResult = new Vector ();
    // Validates every stored structure, not only the shown one.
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
    // Kept as an int and cast back; 'I' is returned unless the outgoing button is selected.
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
    // -1 also when the registry has no entry for the library and program pair, which
    // drawXMLTreeAsSelected treats as an empty screen.
    int iIndex = -1;
    IDLLibrary pIDLLibrary = getIDLLibraryAsSelected();
    RPCProgram pIDLProg = getIDLProgramAsSelected();
    if ((pIDLLibrary != null) && (pIDLProg != null)) {
      iIndex = XMLStructure.getStructureIndex (pIDLLibrary.getLibName(), pIDLProg);
    }
    return iIndex;
  } // end getIndexOfXMLAsSelected

  /**
    Get screen for XML as defined by switch state.
    @return scroll pane holding XML tree screen
  */
  private JScrollPane getXMLPane() {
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
    // Returns the topmost part for the shown direction, which is the special wrapper when the
    // program has a valid TaminoMapping.
    return XMLStructure.getRoot (getDirectionFromRadioButtons (), iIndex);
  } // getXMLTreePartAsSelected




//============//
// Initializing //
//============//

  private void initIdlNodeDetailsPanel()
  {
    Font       fnt = new Font("Dialog", Font.PLAIN, 11);
    Dimension  dim;
    final int  howManyLabels = 7;
    final int  LEFT = SwingConstants.LEFT;

    // Both grids need exactly as many rows as the seven caption and value pairs added at the end;
    // a new detail row needs both counts raised.
    glIdlNodeDetailsTxt.setRows(howManyLabels);
    glIdlNodeDetailsTxt.setColumns(1);
    glIdlNodeDetailsVal.setRows(howManyLabels);
    glIdlNodeDetailsVal.setColumns(1);

    jpIdlNodeDetails.setLayout(blIdlNodeDetails);
    jpIdlNodeDetailsTxt.setLayout(glIdlNodeDetailsTxt);
    jpIdlNodeDetailsVal.setLayout(glIdlNodeDetailsVal);

    jpIdlNodeDetails.add(jpIdlNodeDetailsTxt, BorderLayout.WEST);
    jpIdlNodeDetails.add(jpIdlNodeDetailsVal, BorderLayout.CENTER);

    jlIDVName.setText("Parameter:");
    jlIDVName.setFont(fnt);

    jlIDVLevel.setText("Level:");
    jlIDVLevel.setFont(fnt);

    jlIDVDirection.setText("Direction:");
    jlIDVDirection.setFont(fnt);

    jlIDVType.setText("Type:");
    jlIDVType.setFont(fnt);

    jlIDVLength.setText("Length:");
    jlIDVLength.setFont(fnt);

    jlIDVDimension.setText("Dimension:");
    jlIDVDimension.setFont(fnt);

    // The trailing spaces widen the caption column, which takes the width of its widest label.
    jlIDVArraybounds.setText("Array bounds:        ");
    jlIDVArraybounds.setFont(fnt);

    jloIDVName.setHorizontalAlignment(LEFT);
    jloIDVName.setFont(fnt);

    jloIDVLevel.setHorizontalAlignment(LEFT);
    jloIDVLevel.setFont(fnt);

    jloIDVDirection.setHorizontalAlignment(LEFT);
    jloIDVDirection.setFont(fnt);

    jloIDVType.setHorizontalAlignment(LEFT);
    jloIDVType.setFont(fnt);

    jloIDVLength.setHorizontalAlignment(LEFT);
    jloIDVLength.setFont(fnt);

    jloIDVDimension.setHorizontalAlignment(LEFT);
    jloIDVDimension.setFont(fnt);

    jloIDVArraybounds.setHorizontalAlignment(LEFT);
    jloIDVArraybounds.setFont(fnt);

    jbCloseWindow.setIcon(imiCloseWindow);
    // Minimum, preferred and maximum size are all 14 by 14 so the layout cannot stretch the close
    // button.
    dim = new Dimension(14,14);
    jbCloseWindow.setMinimumSize(dim);
    jbCloseWindow.setPreferredSize(dim);
    jbCloseWindow.setMaximumSize(dim);
    jbCloseWindow.setFocusPainted(false);
    jbCloseWindow.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Closing through this button also stores the divider position for the next opening.
        setIdlXMLNodeDetailsVisible(false);
      }
    });

    jpCloseWindow.setLayout(blCloseWindow);
    jpCloseWindow.add(jbCloseWindow, BorderLayout.NORTH);
    jpIdlNodeDetails.add(jpCloseWindow, BorderLayout.EAST);

    jpIdlNodeDetailsTxt.add(jlIDVName, null);
    jpIdlNodeDetailsVal.add(jloIDVName, null);

    jpIdlNodeDetailsTxt.add(jlIDVLevel, null);
    jpIdlNodeDetailsVal.add(jloIDVLevel, null);

    jpIdlNodeDetailsTxt.add(jlIDVDirection, null);
    jpIdlNodeDetailsVal.add(jloIDVDirection, null);

    jpIdlNodeDetailsTxt.add(jlIDVType, null);
    jpIdlNodeDetailsVal.add(jloIDVType, null);

    jpIdlNodeDetailsTxt.add(jlIDVLength, null);
    jpIdlNodeDetailsVal.add(jloIDVLength, null);

    jpIdlNodeDetailsTxt.add(jlIDVDimension, null);
    jpIdlNodeDetailsVal.add(jloIDVDimension, null);

    jpIdlNodeDetailsTxt.add(jlIDVArraybounds, null);
    jpIdlNodeDetailsVal.add(jloIDVArraybounds, null);
  }

  private void initIdlTreePopupMenu()
  {
    jmpIDLPopup.add(jmpiDetails);
    jmpiDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmpiDetails_actionPerformed(event);
      }
    });

    jmpIDLPopup.addSeparator();

    jmpIDLPopup.add(jmpiFindMapping);
    jmpiFindMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Find mapping passes no start part, so the search begins at the top of the trees.
        jmpiFindMapping_actionPerformed(event, null, null);
      }
    });

    jmpIDLPopup.add(jmpiFindNextMapping);
    jmpiFindNextMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        // Find next passes the nodes now in the detail view, so the search continues after them.
        jmpiFindMapping_actionPerformed(
          event, pXMLNodeInDetailView, pTaminoNodeInDetailView
        );
      }
    });
  }

  /** Create all menu entries with their mnemonics and listeners and build the main menu bar.
    */
  private void initMainMenuEntries()
  {
    jmOpenIdl.setMnemonic('O');
    jmOpenIdl.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenIDL_actionPerformed(event);
      }
    });

    jmOpenMapping.setMnemonic('P');
    jmOpenMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenXMLMapping_actionPerformed(event);
      }
    });

    jmSaveMapping.setMnemonic('S');
    // Save entries start disabled; drawXMLTree enables them once an XML tree is shown.
    jmSaveMapping.setEnabled(false);
    jmSaveMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveXMLMapping_actionPerformed(event);
      }
    });

    jmSaveMappingAs.setMnemonic('A');
    jmSaveMappingAs.setEnabled(false);
    jmSaveMappingAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveXMLMappingAs_actionPerformed(event);
      }
    });

    jmOpenDTD.setMnemonic('D');
    jmOpenDTD.setEnabled(false);
    jmOpenDTD.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmOpenDTD_actionPerformed(event);
      }
    });

    jmSaveDTDAs.setMnemonic('T');
    jmSaveDTDAs.setEnabled(false);
    jmSaveDTDAs.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSaveDTDAs_actionPerformed(event);
      }
    });

    jmGenerateHTML.setMnemonic('R');
    jmGenerateHTML.setEnabled(false);
    jmGenerateHTML.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmGenerateHTML_actionPerformed(event);
      }
    });

    jmGenerateSampleXML.setMnemonic('E');
    jmGenerateSampleXML.setEnabled(false);
    jmGenerateSampleXML.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmGenerateSampleXML_actionPerformed(event);
      }
    });

    jmExit.setMnemonic('X');
    jmExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmExit_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmNewMapping.setMnemonic('N');
    jmNewMapping.setEnabled(false);
    jmNewMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMapping_actionPerformed(event, M_EMPTY_MAPPING);
      }
    });

    jmElementMapping.setMnemonic('E');
    jmElementMapping.setEnabled(false);
    jmElementMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMapping_actionPerformed(event, M_ELEMENT_PREFERRED);
      }
    });

    jmAttributeMapping.setMnemonic('A');
    jmAttributeMapping.setEnabled(false);
    jmAttributeMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMapping_actionPerformed(event, M_ATTRIBUTE_PREFERRED);
      }
    });

    jmElementMappingAll.setMnemonic('L');
    jmElementMappingAll.setEnabled(false);
    jmElementMappingAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingAll_actionPerformed(event, M_ELEMENT_PREFERRED);
      }
    });

    jmAttributeMappingAll.setMnemonic('R');
    jmAttributeMappingAll.setEnabled(false);
    jmAttributeMappingAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingAll_actionPerformed(event, M_ATTRIBUTE_PREFERRED);
      }
    });

    jmTaminoMapping.setMnemonic('T');
    jmTaminoMapping.setEnabled(false);
    jmTaminoMapping.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmpxTamino_actionPerformed(event);
      }
    });

    jmMappingParameter.setMnemonic('P');
    jmMappingParameter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMappingParameter_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmCheckAll.setMnemonic('A');
    jmCheckAll.setEnabled(false);
    jmCheckAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_ALL_CHECKS);
      }
    });

    jmCheckAllAll.setMnemonic('L');
    jmCheckAllAll.setEnabled(false);
    jmCheckAllAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_ALL_CHECKS_ALL_PROGS);
      }
    });

    jmCheckElementDifferent.setMnemonic('E');
    jmCheckElementDifferent.setEnabled(false);
    jmCheckElementDifferent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_ELEMENT_NAMES_DIFFERENT);
      }
    });

    jmCheckAttributeDifferent.setMnemonic('K');
    jmCheckAttributeDifferent.setEnabled(false);
    jmCheckAttributeDifferent.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_ATTRIBUTE_NAMES_DIFFERENT);
      }
    });

    jmCheckPlausibility.setMnemonic('P');
    jmCheckPlausibility.setEnabled(false);
    jmCheckPlausibility.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_PLAUSIBILITY_CHECK);
      }
    });

    jmCheckMappingValid.setMnemonic('D');
    jmCheckMappingValid.setEnabled(false);
    jmCheckMappingValid.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_MAPPING_CHECK);
      }
    });

    jmCheckAllIDLMapped.setMnemonic('I');
    jmCheckAllIDLMapped.setEnabled(false);
    jmCheckAllIDLMapped.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmChecks_actionPerformed(event, CheckValidity.VC_ALL_IDL_MAPPED_CHECK);
      }
    });

    //----------------------------------------------------------------//
    jmSwitchView.setMnemonic('S');
    jmSwitchView.setEnabled(false);
    jmSwitchView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmSwitchView_actionPerformed(event);
      }
    });

    jmXMLDetailView.setMnemonic('X');
    jmXMLDetailView.setEnabled(false);
    jmXMLDetailView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmXMLDetailView_actionPerformed(event);
      }
    });

    jmDetailAndMappingView.setMnemonic('D');
    jmDetailAndMappingView.setEnabled(false);
    jmDetailAndMappingView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmDetailAndMappingView_actionPerformed(event);
      }
    });

    jmMessagesView.setMnemonic('A');
    jmMessagesView.setEnabled(false);
    jmMessagesView.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmMessagesView_actionPerformed(event);
      }
    });

    jmRefresh.setMnemonic('R');
    jmRefresh.setEnabled(true);
    jmRefresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmRefresh_actionPerformed(event);
      }
    });

    //----------------------------------------------------------------//
    jmHelpHelp.setMnemonic('O');
    jmHelpHelp.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        showOnlineHelpFile();
      }
    });

    jmHelpAbout.setMnemonic('A');
    jmHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event)
      {
        jmAbout_actionPerformed(event);
      }
    });

    //------------------//
    // Menu entries //
    //------------------//
    jmFile.setMnemonic('F');
    // Menus are filled in display order; an item created above but not added here does not appear
    // in any menu.
    jmFile.add(jmOpenIdl);
    jmFile.addSeparator();
    jmFile.add(jmOpenMapping);
    jmFile.add(jmSaveMapping);
    jmFile.add(jmSaveMappingAs);
    jmFile.addSeparator();
    jmFile.add(jmGenerateHTML);
    jmFile.add(jmGenerateSampleXML);
    jmFile.addSeparator();
    jmFile.add(jmExit);

    //----------------------------------------------------------------//
    jmMapping.setMnemonic('M');
    jmMapping.add(jmNewMapping);
    jmMapping.addSeparator();
    jmMapping.add(jmElementMapping);
    jmMapping.add(jmAttributeMapping);
    jmMapping.addSeparator();
    jmMapping.add(jmElementMappingAll);
    jmMapping.add(jmAttributeMappingAll);
    jmMapping.addSeparator();
    jmMapping.add(jmTaminoMapping);
    jmMapping.add(jmMappingParameter);

    //----------------------------------------------------------------//
    jmChecks.setMnemonic('C');
    jmChecks.add(jmCheckAll);
    jmChecks.addSeparator();
    jmChecks.add(jmCheckAllAll);
    jmChecks.addSeparator();
    jmChecks.add(jmCheckElementDifferent);
    jmChecks.add(jmCheckAttributeDifferent);
    jmChecks.add(jmCheckPlausibility);
    jmChecks.add(jmCheckMappingValid);
    jmChecks.add(jmCheckAllIDLMapped);

    //----------------------------------------------------------------//
    jmView.setMnemonic('V');
    jmView.add(jmSwitchView);
    jmView.addSeparator();
    jmView.add(jmXMLDetailView);
    jmView.add(jmDetailAndMappingView);
    jmView.add(jmMessagesView);
    jmView.addSeparator();
    jmView.add(jmRefresh);

    //----------------------------------------------------------------//
    jmHelp.setMnemonic('H');
    jmHelp.add(jmHelpHelp);
    jmHelp.addSeparator();
    jmHelp.add(jmHelpAbout);

    //----------------------------------------------------------------//
    // Add to main menu                                               //
    //----------------------------------------------------------------//
    jmbMain.add(jmFile);
    jmbMain.add(jmMapping);
    jmbMain.add(jmChecks);
    jmbMain.add(jmView);
    jmbMain.add(jmHelp);

    setJMenuBar(jmbMain);
  }

  private void initToolbarElements() {
    Font myFont = new Font("Dialog", Font.PLAIN, 11);

    // Two rows of five filled left to right in add order: open IDL, open mapping, save, help and a
    // blank label, then the three mapping buttons, check all and a blank label.
    glButtonPanel.setRows(2);
    glButtonPanel.setColumns(5);
    jpButtonPanel.setLayout(glButtonPanel);
    jpButtonPanel.setMinimumSize(new Dimension(140, 50));
    jpButtonPanel.setMaximumSize(new Dimension(140, 50));
    jpButtonPanel.setPreferredSize(new Dimension(140, 50));

    jbOpenIDL.setIcon(imiOpenIDL);
    jbOpenIDL.setFocusPainted(false);
    jbOpenIDL.setToolTipText("Open IDL file");
    jbOpenIDL.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmOpenIDL_actionPerformed(e);
      }
    });

    jbOpenXML.setIcon(imiOpenXML);
    jbOpenXML.setFocusPainted(false);
    jbOpenXML.setToolTipText("Open IDL-XML mapping file");
    jbOpenXML.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmOpenXMLMapping_actionPerformed(e);
      }
    });

    jbSaveXML.setIcon(imiSaveXML);
    jbSaveXML.setFocusPainted(false);
    jbSaveXML.setToolTipText("Save IDL-XML mapping file");
    jbSaveXML.setEnabled(false);
    jbSaveXML.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmSaveXMLMapping_actionPerformed(e);
      }
    });

    jbMapEmpty.setIcon(imiMapEmpty);
    jbMapEmpty.setFocusPainted(false);
    jbMapEmpty.setToolTipText("New (empty) mapping");
    jbMapEmpty.setEnabled(false);
    jbMapEmpty.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmMapping_actionPerformed(e, M_EMPTY_MAPPING);
      }
    });

    jbMapElement.setIcon(imiMapElement);
    jbMapElement.setFocusPainted(false);
    jbMapElement.setToolTipText("Element generation preferred mapping");
    jbMapElement.setEnabled(false);
    jbMapElement.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmMapping_actionPerformed(e, M_ELEMENT_PREFERRED);
      }
    });

    jbMapAttribute.setIcon(imiMapAttribute);
    jbMapAttribute.setFocusPainted(false);
    jbMapAttribute.setToolTipText("Attribute generation preferred mapping");
    jbMapAttribute.setEnabled(false);
    jbMapAttribute.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmMapping_actionPerformed(e, M_ATTRIBUTE_PREFERRED);
      }
    });

    jbCheckAll.setIcon(imiCheckAll);
    jbCheckAll.setFocusPainted(false);
    jbCheckAll.setToolTipText("All validity checks");
    jbCheckAll.setEnabled(false);
    jbCheckAll.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmChecks_actionPerformed(e, CheckValidity.VC_ALL_CHECKS);
      }
    });

    jbHelp.setIcon(imiHelp);
    jbHelp.setFocusPainted(false);
    jbHelp.setToolTipText("Online help");
    jbHelp.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jbHelp_actionPerformed(e);
      }
    });

    // The add order below decides the grid position of each button.
    jpButtonPanel.add(jbOpenIDL, null);
    jpButtonPanel.add(jbOpenXML, null);
    jpButtonPanel.add(jbSaveXML, null);
    jpButtonPanel.add(jbHelp, null);
    jpButtonPanel.add(new JLabel(), null);
    jpButtonPanel.add(jbMapEmpty, null);
    jpButtonPanel.add(jbMapElement, null);
    jpButtonPanel.add(jbMapAttribute, null);
    jpButtonPanel.add(jbCheckAll, null);
    jpButtonPanel.add(new JLabel(), null);

    jcLibrary.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jcLibrary_actionPerformed(e);
      }
    });
    jcProgram.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        jcProgram_actionPerformed(e);
      }
    });

    jcLibrary.setPreferredSize(new Dimension(140, 24));
    jcLibrary.setToolTipText("Selected IDL library");
    jcProgram.setPreferredSize(new Dimension(140, 24));
    jcProgram.setToolTipText("Selected IDL program");

    jlLibrary.setText("Library");
    jlLibrary.setFont(myFont);
    jlProgram.setText("Program");
    jlProgram.setFont(myFont);

    jpInOutSwitchPanel.setLayout(blIosPanelBorderLayout);

    jrbIncomingXML.setText("XML to EntireX Broker (\"Incoming\")");
    jrbIncomingXML.setFont(myFont);
    jrbIncomingXML.setHorizontalAlignment(SwingConstants.LEFT);
    jrbIncomingXML.setToolTipText("Work the XML structure for incoming documents");
    jrbIncomingXML.setEnabled(false);
    jrbIncomingXML.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jrbRadioButtons_actionPerformed(e);
      }
    });

    jrbOutgoingXML.setText("XML from EntireX Broker (\"Outgoing\")");
    jrbOutgoingXML.setFont(myFont);
    jrbOutgoingXML.setHorizontalAlignment(SwingConstants.LEFT);
    jrbOutgoingXML.setToolTipText("Work the XML structure for outgoing documents");
    jrbOutgoingXML.setEnabled(false);
    jrbOutgoingXML.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jrbRadioButtons_actionPerformed(e);
      }
    });

    jpComboAndSwitchesPanel.setMinimumSize(new Dimension(300, 50));

    jpInOutSwitchPanel.add(jrbIncomingXML, BorderLayout.NORTH);
    jpInOutSwitchPanel.add(jrbOutgoingXML, BorderLayout.SOUTH);

    // A local ButtonGroup makes the two radio buttons exclusive.
    ButtonGroup bgInOut = new ButtonGroup();
    bgInOut.add(jrbIncomingXML);
    bgInOut.add(jrbOutgoingXML);
    jrbIncomingXML.setSelected(true);

    glComboAndSwitchesLayout.setRows(1);
    // One row of three cells: direction buttons, program combo, library combo, in the order added
    // below.
    glComboAndSwitchesLayout.setColumns(3);

    jpLibraryPanel.add(jlLibrary);
    jpLibraryPanel.add(jcLibrary);
    jpProgramPanel.add(jlProgram);
    jpProgramPanel.add(jcProgram);

    jpComboAndSwitchesPanel.add(jpInOutSwitchPanel, null);
    jpComboAndSwitchesPanel.add(jpProgramPanel, null);
    jpComboAndSwitchesPanel.add(jpLibraryPanel, null);

    toolBar.setFloatable(false);
    toolBar.add(jpButtonPanel, null);
    toolBar.add(jpComboAndSwitchesPanel, null);
  }

  /**
   * Rebuilt from scratch: all earlier items are removed and each top level parameter of the
   * selected program is walked with the shown direction.
   */
  private void initXDVMappingPopup() {
    RPCProgram prgIDL = getIDLProgramAsSelected();
    jmpXDVMappingPopup.removeAll();
    // Only top level parameters are visited here; the overload below descends into their fields.
    for (int i = 0; i < prgIDL.getParams().size(); i++) {
      initXDVMappingPopup(prgIDL, (RPCParam) prgIDL.getParams().elementAt(i), getDirectionFromRadioButtons());
    }
  }

  private void initXDVMappingPopup(RPCProgram prgIDL, RPCParam pIDL, char cDirection) {
    // only parameters with direction 'M' or the currently selected direction get a menu entry
    if ((pIDL.getDirection() == 'M') || (pIDL.getDirection() == cDirection)) {
      // The item text is the parameter's full path, and the action turns the same text back into
      // the parameter with IDL.getFromFullPath, so both calls must use the same path format.
      JMenuItem jmi = new JMenuItem(IDL.getFullPath(prgIDL, pIDL, false));

      jmi.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          RPCProgram prgIDL;
          Part pXDV;

          pXDV = null;
          // Special XML nodes are skipped in favour of a TaminoMappingPart; when neither applies,
          // choosing an item does nothing.
          if ((pXMLNodeInDetailView != null) && (!pXMLNodeInDetailView.isSpecial())) {
            pXDV = pXMLNodeInDetailView;
          } else if (pTaminoNodeInDetailView != null) {
            pXDV = pTaminoNodeInDetailView;
          }

          if (pXDV != null) {
            prgIDL = getIDLProgramAsSelected();
            RPCParam pIDL = IDL.getFromFullPath(prgIDL, e.getActionCommand());

            jtfXDVMapping.setText(e.getActionCommand());

            pXDV.setIDLProgram(prgIDL);
            pXDV.setIDLMapping(pIDL);

            drawXMLTreeAsSelected();
          }
        }
      });
      jmpXDVMappingPopup.add(jmi);

      // Fields are only visited under a parameter whose own direction passed the test, so a
      // filtered parameter hides its whole subtree.
      if (pIDL.fields != null) {
        for (int i = 0; i < pIDL.fields.size(); i++) {
          initXDVMappingPopup(prgIDL, (RPCParam) pIDL.fields.elementAt(i), cDirection);
        }
      }
    }
  }

  /**
   * Builds the ten-row XML detail grid and wires each field back to the node in the detail view
   * through action and document listeners.
   */
  private void
  initXMLNodeDetailsPanel() {
    // Labels and fields use the same 11-point font.
    Font fontLabels = new Font("Dialog", Font.PLAIN, 11);
    Font fontFields = new Font("Dialog", Font.PLAIN, 11);
    int leftAlignedText = JTextField.LEFT;

    /****************************************/
    /*    XML NODE DETAILS IN BORDERED LO   */
    /****************************************/
    glXMLNodeDetailsTxt.setRows(10);
    // Ten rows in each grid match the ten caption and field pairs added at the end.
    glXMLNodeDetailsTxt.setColumns(1);
    glXMLNodeDetailsVal.setRows(10);
    glXMLNodeDetailsVal.setColumns(1);
    jpXMLNodeDetails.setLayout(blXMLNodeDetails);
    jpXMLNodeDetailsTxt.setLayout(glXMLNodeDetailsTxt);
    jpXMLNodeDetailsVal.setLayout(glXMLNodeDetailsVal);
    jpXMLNodeDetails.add(jpXMLNodeDetailsTxt, BorderLayout.WEST);
    jpXMLNodeDetails.add(jpXMLNodeDetailsVal, BorderLayout.CENTER);

    /****************************************/
    /*    XML NODE DETAILS                  */
    /****************************************/
    jlXDVName.setText("Element:");
    jlXDVName.setFont(fontLabels);
    jlXDVMapping.setText("Mapped to:");
    jlXDVMapping.setFont(fontLabels);
    jlXDVFormat.setText("Format:");
    jlXDVFormat.setFont(fontLabels);
    jlXDVLength.setText("Length:");
    jlXDVLength.setFont(fontLabels);
    jlXDVDefault.setText("Default:");
    jlXDVDefault.setFont(fontLabels);
    jlXDVEncoding.setText("Encoding:");
    jlXDVEncoding.setFont(fontLabels);
    jlXDVNamespacePrefix.setText("Namespace Prefix:");
    jlXDVNamespacePrefix.setFont(fontLabels);
    jlXDVNamespaceURI.setText("Namespace URI:");
    jlXDVNamespaceURI.setFont(fontLabels);
    jlXDVMinOccurrences.setText("Min.Occurrences:");
    jlXDVMinOccurrences.setFont(fontLabels);
    jlXDVMaxOccurrences.setText("Max.Occurrences:");
    jlXDVMaxOccurrences.setFont(fontLabels);

    jtfXDVName.setFont(fontFields);
    jtfXDVName.setToolTipText("View / set name");
    jtfXDVName.setHorizontalAlignment(leftAlignedText);
    // The name is changed only through Rename in the XML popup, which checks uniqueness.
    jtfXDVName.setEditable(false);
    jtfXDVMapping.setFont(fontFields);
    jtfXDVMapping.setToolTipText("View / set mapping");
    jtfXDVMapping.setHorizontalAlignment(leftAlignedText);
    jtfXDVDefault.setFont(fontFields);
    jtfXDVDefault.setToolTipText("View / set default value(s)");
    jtfXDVDefault.setHorizontalAlignment(leftAlignedText);
    jtfXDVEncoding.setFont(fontFields);
    jtfXDVEncoding.setToolTipText("View / set encoding");
    jtfXDVEncoding.setHorizontalAlignment(leftAlignedText);
    jtfXDVLength.setFont(fontFields);
    jtfXDVLength.setToolTipText("View / set XML length");
    jtfXDVLength.setHorizontalAlignment(leftAlignedText);
    jcbXDVFormat.setFont(fontFields);
    jcbXDVFormat.setBorder(BorderFactory.createLoweredBevelBorder());
    jcbXDVFormat.setToolTipText("View / set XML format");
    jtfXDVNamespacePrefix.setFont(fontFields);
    jtfXDVNamespacePrefix.setToolTipText("View / set namespace prefix");
    jtfXDVNamespacePrefix.setHorizontalAlignment(leftAlignedText);
    jtfXDVNamespaceURI.setFont(fontFields);
    jtfXDVNamespaceURI.setToolTipText("View / set namespace URI");
    jtfXDVNamespaceURI.setHorizontalAlignment(leftAlignedText);
    jtfXDVMinOccurrences.setFont(fontFields);
    jtfXDVMinOccurrences.setToolTipText("View / set minimum occurrences count");
    jtfXDVMinOccurrences.setHorizontalAlignment(leftAlignedText);
    jtfXDVMaxOccurrences.setFont(fontFields);
    jtfXDVMaxOccurrences.setToolTipText("View / set maximum occurrences count");
    jtfXDVMaxOccurrences.setHorizontalAlignment(leftAlignedText);

    // The combo entries are only display choices; the listener writes the chosen string as it is,
    // and "-" means no format.
    jcbXDVFormat.addItem("string");
    jcbXDVFormat.addItem("-");
    jcbXDVFormat.addItem("i1");
    jcbXDVFormat.addItem("i2");
    jcbXDVFormat.addItem("i4");
    jcbXDVFormat.addItem("i8");
    jcbXDVFormat.addItem("date");
    jcbXDVFormat.addItem("time");
    jcbXDVFormat.addItem("float");
    jcbXDVFormat.addItem("boolean");
    jcbXDVFormat.addItem("number");

    jmpXDVMappingPopup.removeAll();

    /****************************************/
    /*    LISTENERS                         */
    /****************************************/

    jcbXDVFormat.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          modifyPart();
        }

        private void modifyPart() {
          // The tree model is fetched on each call, so the listener works with whichever tree is
          // current.
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          String selectedItem = (String) jcbXDVFormat.getSelectedItem();
          // The XML part takes priority; the TaminoMappingPart is only written when no XML part is
          // in the detail view.
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setFormat(selectedItem);
            /* "-" means no format: reset length and default */
            if (selectedItem.equals("-")) {
              // Rewriting the length and default fields fires their document listeners, which
              // write "0" and an empty default into the same node.
              pXMLNodeInDetailView.setFormatVoid();
              jtfXDVLength.setText("0");
              jtfXDVDefault.setText("");
            }
            flagModificationsSinceWrite();
          }
          else {
            if (pTaminoNodeInDetailView != null) {
              pTaminoNodeInDetailView.setFormat(selectedItem);
              if (selectedItem.equals("-")) {
                pTaminoNodeInDetailView.setFormatVoid();
                jtfXDVLength.setText("0");
                jtfXDVDefault.setText("");
              }
              flagModificationsSinceWrite();
            }
          }
          // nodeChanged repaints the selected row so the tree shows the new format.
          treeModel.nodeChanged(pSelectedXMLNode);
        }
      } /* jcbXDVFormat.addActionListener */
    ); /* jcbXDVFormat */

    // Document listeners fire on every keystroke and on setText, so an input of "12" writes "1"
    // and then "12" into the node.
    jtfXDVLength.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyPart();
        }
        // Attribute changes do not alter plain text, so only insertions and removals are written
        // back.
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyPart();
        }

        private void modifyPart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setLength(jtfXDVLength.getText());
            flagModificationsSinceWrite();
          }
          else {
            if (pTaminoNodeInDetailView != null) {
              pTaminoNodeInDetailView.setLength(jtfXDVLength.getText());
              flagModificationsSinceWrite();
            }
          }
          treeModel.nodeChanged(pSelectedXMLNode);
        }
      } /* new DocumentListener */
    ); /* jtfXDVLength */

    jtfXDVDefault.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyPart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyPart();
        }

        private void modifyPart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setDefault(jtfXDVDefault.getText());
            flagModificationsSinceWrite();
          }
          else {
            if (pTaminoNodeInDetailView != null) {
              pTaminoNodeInDetailView.setDefault(jtfXDVDefault.getText());
              flagModificationsSinceWrite();
            }
          }
          treeModel.nodeChanged(pSelectedXMLNode);
        }
      } /* new DocumentListener */
    ); /* jtfXDVDefault */

    jtfXDVEncoding.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }

        // The encoding belongs only to XMLTreePart; no tree refresh follows this change.
        private void modifyXMLTreePart() {
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setEncoding(jtfXDVEncoding.getText());
            flagModificationsSinceWrite();
          }
        }
      } /* new DocumentListener */
    ); /* jtfXDVEncoding */

    jtfXDVNamespacePrefix.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }

        private void modifyXMLTreePart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setNamespacePrefix(jtfXDVNamespacePrefix.getText());
            flagModificationsSinceWrite();
            treeModel.nodeChanged(pSelectedXMLNode);
          }
        }
      } /* new DocumentListener */
    ); /* jtfXDVNamespacePrefix */

    jtfXDVNamespaceURI.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }

        private void modifyXMLTreePart() {
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setNamespaceURI(jtfXDVNamespaceURI.getText());
            flagModificationsSinceWrite();
          }
        }
      } /* new DocumentListener */
    ); /* jtfXDVNamespaceURI */

    jtfXDVMinOccurrences.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }

        private void modifyXMLTreePart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setMinOccurrences(jtfXDVMinOccurrences.getText());
            flagModificationsSinceWrite();
            treeModel.nodeChanged(pSelectedXMLNode);
          }
        }
      } /* new DocumentListener */
    ); /* jtfXDVMinOccurrences */

    jtfXDVMaxOccurrences.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }
        public void changedUpdate(DocumentEvent e) {
        }
        public void removeUpdate(DocumentEvent e) {
          modifyXMLTreePart();
        }

        private void modifyXMLTreePart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setMaxOccurrences(jtfXDVMaxOccurrences.getText());
            flagModificationsSinceWrite();
            treeModel.nodeChanged(pSelectedXMLNode);
          }
        }
      } /* new DocumentListener */
    ); /* jtfXDVMaxOccurrences */

    // The popup trigger is checked on both press and release because platforms differ on which of
    // the two events carries it.
    jtfXDVName.addMouseListener(
      new MouseAdapter () {
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            jmpXMLPopup.show(jtfXDVName,
              e.getX(), e.getY());
          }
        }
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            jmpXMLPopup.show(jtfXDVName,
              e.getX(), e.getY());
          }
        }
      } /* new MouseAdapter */
    ); /* jtfXDVName addMouseAdapter */

    jtfXDVMapping.addMouseListener(
      new MouseAdapter () {
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            jmpXDVMappingPopup.show(jtfXDVMapping,
              e.getX(), e.getY());
          }
        }
        public void mousePressed(MouseEvent e) {
          if (e.isPopupTrigger()) {
            jmpXDVMappingPopup.show(jtfXDVMapping,
              e.getX(), e.getY());
          }
        }
      } /* new MouseAdapter */
    ); /* jtfXDVMapping addMouseAdapter */

    /****************************************/
    /*    XML Node Details                  */
    /****************************************/
    jpXMLNodeDetailsTxt.add(jlXDVName, null);
    // Captions and fields are added in pairs so row n of one grid lines up with row n of the
    // other.
    jpXMLNodeDetailsVal.add(jtfXDVName, null);
    jpXMLNodeDetailsTxt.add(jlXDVMapping, null);
    jpXMLNodeDetailsVal.add(jtfXDVMapping, null);
    jpXMLNodeDetailsTxt.add(jlXDVFormat, null);
    jpXMLNodeDetailsVal.add(jcbXDVFormat, null);
    jpXMLNodeDetailsTxt.add(jlXDVLength, null);
    jpXMLNodeDetailsVal.add(jtfXDVLength, null);
    jpXMLNodeDetailsTxt.add(jlXDVDefault, null);
    jpXMLNodeDetailsVal.add(jtfXDVDefault, null);
    jpXMLNodeDetailsTxt.add(jlXDVEncoding, null);
    jpXMLNodeDetailsVal.add(jtfXDVEncoding, null);
    jpXMLNodeDetailsTxt.add(jlXDVNamespacePrefix, null);
    jpXMLNodeDetailsVal.add(jtfXDVNamespacePrefix, null);
    jpXMLNodeDetailsTxt.add(jlXDVNamespaceURI, null);
    jpXMLNodeDetailsVal.add(jtfXDVNamespaceURI, null);
    jpXMLNodeDetailsTxt.add(jlXDVMinOccurrences, null);
    jpXMLNodeDetailsVal.add(jtfXDVMinOccurrences, null);
    jpXMLNodeDetailsTxt.add(jlXDVMaxOccurrences, null);
    jpXMLNodeDetailsVal.add(jtfXDVMaxOccurrences, null);

  } /* initXMLNodeDetailsPanel */

  private void initXMLTreePopupMenu() {
    // Insert items pass 'N', 'B' or 'A' to insertXMLTreePart, move items pass 'T', 'B', 'U' or 'D'
    // to moveXMLTreePart; 'B' means before in one handler and bottom in the other.
    jmpXMLPopup.add(jmpxNew);
    jmpxNew.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxNew_actionPerformed(e, 'N');
      }
    });
    jmpXMLPopup.add(jmpxInsertBefore);
    jmpxInsertBefore.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxNew_actionPerformed(e, 'B');
      }
    });
    jmpXMLPopup.add(jmpxInsertAfter);
    jmpxInsertAfter.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxNew_actionPerformed(e, 'A');
      }
    });
    jmpXMLPopup.addSeparator();
    jmpXMLPopup.add(jmpxRename);
    jmpxRename.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxRename_actionPerformed(e);
      }
    });
    jmpXMLPopup.add(jmpxRemove);
    jmpxRemove.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxRemove_actionPerformed(e);
      }
    });
    jmpXMLPopup.add(jmpxRemoveMapping);
    jmpxRemoveMapping.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxRemoveMapping_actionPerformed(e);
      }
    });

    jmpXMLPopup.addSeparator();
    jmpXMLPopup.add(jmpxElementType);
    jmpxElementType.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        /* 1: convert to element */
        jmpxTypeConversion_actionPerformed(
        e, XMLTreePart.P_ELEMENT);
      }
    });
    jmpXMLPopup.add(jmpxAttributeType);
    jmpxAttributeType.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        /* 2: convert to attribute */
        jmpxTypeConversion_actionPerformed(
        e, XMLTreePart.P_ATTRIBUTE);
      }
    });

    jmpXMLPopup.addSeparator();
    jmpXMLPopup.add(jmpxToTop);
    jmpxToTop.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxMoveEntry_actionPerformed(e, 'T');
      }
    });
    jmpXMLPopup.add(jmpxToBottom);
    jmpxToBottom.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxMoveEntry_actionPerformed(e, 'B');
      }
    });
    jmpXMLPopup.add(jmpxUp);
    jmpxUp.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxMoveEntry_actionPerformed(e, 'U');
      }
    });
    jmpXMLPopup.add(jmpxDown);
    jmpxDown.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxMoveEntry_actionPerformed(e, 'D');
      }
    });

    jmpXMLPopup.add(jmpxCut);
    jmpxCut.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxCut_actionPerformed(e);
      }
    });
    jmpXMLPopup.add(jmpxPaste);
    jmpxPaste.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxPaste_actionPerformed(e);
      }
    });

    jmpXMLPopup.addSeparator();
    jmpXMLPopup.add(jmpxDetails);
    jmpxDetails.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        jmpxDetails_actionPerformed(e);
      }
    });
  } /* initXMLTreePopupMenu */


 	/**
 	 * Validates and inserts a new node named s of type partType relative to xMLTreePart; a null or
 	 * empty name does nothing.
 	 */
 	private void insertNewXMLTreePart(String s, XMLTreePart xMLTreePart, char prefix, int partType)
 	{
 		if ((s != null) && (s.length() > 0))
    {
      int xmlI  = getIndexOfXMLAsSelected() ;
				if (xmlI >= 0)
        {
        XMLTreePart xmlTPInsertNodeBelow = getXMLTreePartAsSelected(xmlI) ;
          // checkInsertPossible gets the tree root as the scope for element names; attribute
          // duplicates, root siblings and special targets stop here, while duplicate element names
          // only warn.
          switch (checkInsertPossible(xmlTPInsertNodeBelow, xMLTreePart, prefix, s, partType))
          {
            case CHKINS_ATTR_DUP :  JOptionPane.showMessageDialog(this,
                                                    "Not allowed, attribute names are not unique",
                                                    "Validity check",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                      return ;

            case CHKINS_ELEM_DUP :  JOptionPane.showMessageDialog(this,
                                                    "Caution: Element names are not unique",
                                                    "Validity check",
                                                    javax.swing.JOptionPane.WARNING_MESSAGE) ;
                      break ;

            case CHKINS_ROOT_SIBLING :  JOptionPane.showMessageDialog(this,
                                                    "Can not insert before or after root node!",
                                                    "Insert new node",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                       return ;

            case CHKINS_SPEC_NODE :  JOptionPane.showMessageDialog(this,
                                                    "Can not insert at Tamino root node!",
                                                    "Insert new node",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                       return ;
          }

          // When the root is a special wrapper with a child, the program element under it is
          // passed on instead of the wrapper.
          if (xmlTPInsertNodeBelow.isSpecial()  &&
              (xmlTPInsertNodeBelow.getParts().size() > 0))
            xmlTPInsertNodeBelow = (XMLTreePart)xmlTPInsertNodeBelow.getParts().elementAt(0) ;

          // insertNew receives both the root-level parent and the reference node and places the
          // new part according to the insert code.
          XMLTreePart.insertNew(  s,
                                  partType,
                                  prefix,
                                  xmlTPInsertNodeBelow, // parent
                                  xMLTreePart) ;
          flagModificationsSinceWrite() ;
          drawXMLTreeAsSelected() ;
				}
    }
  }

  final void insertXMLTreePart(char prefix)
 	{
	  // A non-special node allows any insert; a special node only allows a new child ('N') and
	  // only while it has none.
	  if (pSelectedXMLNode != null)
	  {
      Object o = pSelectedXMLNode.getUserObject() ;
      if (o != null)
      {
        if (o instanceof XMLTreePart)
        {
        XMLTreePart xTP = (XMLTreePart)o ;

          // The same rule as CHKINS_SPEC_NODE, applied before the name dialog opens so the user is
          // not asked for a name in vain.
          if (!xTP.isSpecial()  ||
              (prefix == 'N' && xTP.getParts().size() < 1))
          {
          NewXMLNodeDialog newNodeDlg = new NewXMLNodeDialog(this) ;

              newNodeDlg.setLocationRelativeTo(jtIdlStructure) ;
              newNodeDlg.show() ;
            String sNewtag  = newNodeDlg.getResultName() ;
            // The dialog's result type is passed on as the XML part type of the new node.
            int status      = newNodeDlg.getResultType() ;
              if ((sNewtag != null) && (sNewtag.length() > 0))
                insertNewXMLTreePart(sNewtag, xTP, prefix, status) ;
          }
        }
      }
    }
  }

	private boolean isExitCancelled()
	{
	// Returns true only when there are unsaved changes and the user did not choose OK; with no
	// changes nothing is asked.
	boolean cancelled = false ;

    if (bDidModificationsSinceWrite)
      cancelled = (JOptionPane.showConfirmDialog( this,
                                                  "There are modifications to the current XML mapping! Do you really want to exit?",
                                                  "Confirm exit",
                                                  javax.swing.JOptionPane.OK_CANCEL_OPTION,
                                                  javax.swing.JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION);
    return(cancelled);
	}

  void jbHelp_actionPerformed(ActionEvent e)
  {
    showOnlineHelpFile() ;
  }

  //Component initialization
  private void jbInit()
  {
    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init drag+drop and images") ;
    // Fetched first because the tree drawing later registers gesture recognizers on it.
    dsDragSource				= DragSource.getDefaultDragSource() ;

    imiXML             = new ImageIcon(XMLMEFrame.class.getResource("xml12.gif"));
    imiOpenIDL         = new ImageIcon(XMLMEFrame.class.getResource("opnidl17.gif"));
    imiOpenXML         = new ImageIcon(XMLMEFrame.class.getResource("opnxml17.gif"));
    imiSaveXML         = new ImageIcon(XMLMEFrame.class.getResource("savxml17.gif"));
    imiHelp            = new ImageIcon(XMLMEFrame.class.getResource("help17.gif"));
    imiMapEmpty        = new ImageIcon(XMLMEFrame.class.getResource("mapemp17.gif"));
    imiMapElement      = new ImageIcon(XMLMEFrame.class.getResource("mapelt17.gif"));
    imiMapAttribute    = new ImageIcon(XMLMEFrame.class.getResource("mapatt17.gif"));
    imiCheckAll	       = new ImageIcon(XMLMEFrame.class.getResource("check17.gif"));
    imiCloseWindow     = new ImageIcon(XMLMEFrame.class.getResource("clswin12.gif"));

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init main frame") ;

    getContentPane().setLayout(blMainFrame);
    // setSize updates the width at once, so the divider below is computed from 790.
    this.setSize(new Dimension(790, 502));
    this.setTitle("EntireX XML Mapping Editor");

    final Font font = new Font("Dialog", Font.PLAIN, 11);

    jpStatusBar.setLayout(blStatusBar);
    jlIOStatusBar.setText(" ");
    jlIOStatusBar.setFont(font);
    jlIOStatusBar.setMinimumSize(new Dimension(150, 20));
    jlIOStatusBar.setPreferredSize(new Dimension(150, 20));
    jlIOStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
    jlMappingStatusBar.setText(" ");
    jlMappingStatusBar.setFont(font);
    jlMappingStatusBar.setMinimumSize(new Dimension(130, 20));
    jlMappingStatusBar.setPreferredSize(new Dimension(130, 20));
    jlMappingStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
    jlDragDropStatusBar.setText("   ");
    jlDragDropStatusBar.setFont(font);
    jlDragDropStatusBar.setBorder(BorderFactory.createLoweredBevelBorder());
		jpStatusBar.add(jlIOStatusBar, BorderLayout.WEST);
		jpStatusBar.add(jlDragDropStatusBar, BorderLayout.CENTER);
		jpStatusBar.add(jlMappingStatusBar, BorderLayout.EAST);

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init toolbar elements") ;
    initToolbarElements() ;

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init main menu") ;
    initMainMenuEntries() ;


    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init general toolbar definitions") ;
    getContentPane().add(jpStatusBar, BorderLayout.SOUTH);
    getContentPane().add(toolBar, BorderLayout.NORTH);


    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init main split pane for IDL / XML") ;
    jspLeft.setToolTipText("Tree view of the IDL / XML structure");
    jspRight.setToolTipText("Tree view of the IDL / XML structure");
    jspLeft.setMinimumSize(new Dimension(5, 24));
    jspLeft.setPreferredSize(new Dimension(200, 290));
    jspRight.setMinimumSize(new Dimension(5, 24));
    jspRight.setPreferredSize(new Dimension(200, 290));
		jspMain.add(jspLeft, "left");
		jspMain.add(jspRight, "right");
    // With width 790 the divider goes to 790 / 4 + 20 = 217 pixels.
    jspMain.setDividerLocation((getWidth() / 4) + 20) ;
    jpMain.setLayout(blMain);


    // The split panes nest: trees above messages, and that pair left of the details.
    jspMainMessages.setTopComponent(jspMain);
    jspMainMessages.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT) ;
    jspMainDetails.setLeftComponent(jspMainMessages);
    jspMainDetails.setOrientation(javax.swing.JSplitPane.HORIZONTAL_SPLIT) ;
    jpMain.add(jspMainDetails, BorderLayout.CENTER ) ;
    getContentPane().add(jpMain, BorderLayout.CENTER);


    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init IDL/XML node details panel") ;
    jspIdlNodeDetails.setMinimumSize(new Dimension(5, 10));
    jspIdlNodeDetails.setPreferredSize(new Dimension(200, 135));
    jspXMLNodeDetails.setMinimumSize(new Dimension(5, 15));
    jspXMLNodeDetails.setPreferredSize(new Dimension(200, 240));
    initIdlNodeDetailsPanel() ;
    initXMLNodeDetailsPanel() ;
    jspIdlNodeDetails.getViewport().add(jpIdlNodeDetails);
    jspXMLNodeDetails.getViewport().add(jpXMLNodeDetails);
    jspIdlXMLNodeDetails.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT) ;
    jspIdlXMLNodeDetails.add(jspIdlNodeDetails, JSplitPane.TOP);
    jspIdlXMLNodeDetails.add(jspXMLNodeDetails, JSplitPane.BOTTOM);
    jspIdlXMLNodeDetails.setVisible(false) ;

    // The detail pane is attached only by setIdlXMLNodeDetailsVisible(true).
    jspMainDetails.setRightComponent(null) ;


    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init validity check messages panel and clipboard") ;

    jspMessagesView.setMinimumSize(new Dimension(270, 5));
    jspMessagesView.setPreferredSize(new Dimension(270, 70));
    jspMessagesView.setMaximumSize(new Dimension(2000, 2000));
    // The message table is attached only by setCheckValidityViewVisible(true).
    jspMainMessages.setBottomComponent(null) ;
    jspMessagesView.setVisible(false) ;

    // Kept for clipboard use; this frame registers as ClipboardOwner, whose lostOwnership does
    // nothing.
    cbSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard() ;

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init popup menus") ;

    initIdlTreePopupMenu() ;
    initXMLTreePopupMenu() ;

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init key listener for F5 key") ;

    // F5 redraws the IDL and XML trees
    addKeyListener(new KeyAdapter() {
                     // The listener sits on the frame, so F5 only works while the frame itself has
                     // the keyboard focus.
                     public void keyReleased(KeyEvent e) {
                       if (e.getKeyCode() == KeyEvent.VK_F5)
                       {
                         drawIDLTreeAsSelected() ;
                         drawXMLTreeAsSelected() ;
                       }
                     }
                   });

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Finished jbInit initialisation") ;
  }

  void jcLibrary_actionPerformed(ActionEvent e)
  {
    // Refilling the program combo fires jcProgram's listener, which does the redraw.
    updatePrgComboBox() ;
  }

  void jcProgram_actionPerformed(ActionEvent e)
  {
    setIdlXMLNodeDetailsVisible(false) ; // hides node details
    drawIDLTreeAsSelected() ; // redraws IDL tree (new program)
    drawXMLTreeAsSelected() ; // redraws XML tree (new program)
  }

  public void jmAbout_actionPerformed(ActionEvent e)
  {
    AboutDialog dlgAbout = new AboutDialog(this) ;
    Dimension dlgSize = dlgAbout.getPreferredSize() ;
    Dimension frmSize = getSize() ;
    Point loc = getLocation() ;
    // Centers the dialog over the frame. Example: frame 790 by 502 at (100, 50) and dialog 300 by
    // 200 give x = (790 - 300) / 2 + 100 = 345 and y = (502 - 200) / 2 + 50 = 201.
    dlgAbout.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                          (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlgAbout.setModal(true) ;
    dlgAbout.show() ;
  }

  public void jmChecks_actionPerformed(ActionEvent e, int checkType)
  {
  int     nChecks = 1 ;
  Vector	modifiedPartsVector		= new Vector() ;

    // The all-programs code checks every stored structure. Every other code runs
    // isValidForDirection on the shown structure and direction.
    if (checkType == CheckValidity.VC_ALL_CHECKS_ALL_PROGS)
    {
      XMLStructure.checkValidities(modifiedPartsVector) ;
    } else {
    int xml_i = getIndexOfXMLAsSelected() ;
      if (xml_i >= 0)
      {
      char direction	= getDirectionFromRadioButtons() ;
      XMLStructure xmlStructure =  XMLStructure.getStructure(xml_i) ;
        xmlStructure.isValidForDirection(modifiedPartsVector, direction) ;
      }
    }

    // The info box appears only when the check produced no messages; otherwise the message view
    // shows them.
    if (showValidityCheckMessages(modifiedPartsVector))
      JOptionPane.showMessageDialog(  this,
                                      "Validity check found no errors.",
                                      "Validity check",
                                      javax.swing.JOptionPane.INFORMATION_MESSAGE) ;
  }

  void jmDetailAndMappingView_actionPerformed(ActionEvent e)
  {
    setIdlXMLNodeDetailsVisible(jmDetailAndMappingView.isSelected()) ;
  }

  public void jmExit_actionPerformed(ActionEvent e)
  {
    if (isExitCancelled())
      return ;

    closeAndExit() ;
  }


  private void jmGenerateHTML_actionPerformed(ActionEvent e)
  {
  // Nothing happens without a selected program or without a structure for it.
  RPCProgram prg = getIDLProgramAsSelected() ;

    if (prg != null)
    {
    int xmlIndex  = getIndexOfXMLAsSelected() ;
      if (xmlIndex >= 0)
      {
      XMLStructure xmlStructure  = XMLStructure.getStructure(xmlIndex) ;
             
          jfcFileIO.setDialogTitle("Create HTML...") ;
        // The base for the suggested name is the proposed mapping file when known, else the IDL
        // file.
        File   fLocalDir      = fInputIDLFile ;
        if (fProposedXML != null)
          fLocalDir = fProposedXML ;               

        String sIDLGenericName  = fLocalDir.getName() ;
        int idxDot = sIDLGenericName.lastIndexOf('.') ;
        // The base name loses its extension and gains the program name. Example: "orders.idl" with
        // program CALC gives "orders-CALC.html".
        String sProg            = sIDLGenericName.substring(0, idxDot) + "-"
                                + prg.getProgramName() + ".html" ;
  
        // The suggestion is built as the base file's absolute path plus separator plus name, as if
        // the base file were a directory.
        File   fInitialSelection = new File(fLocalDir.getAbsolutePath()
                                            + File.separatorChar
                                            + sProg);
        jfcFileIO.setCurrentDirectory(fInitialSelection) ;                             
        jfcFileIO.setSelectedFile(fInitialSelection) ;
        jfcFileIO.resetChoosableFileFilters() ;                            
        jfcFileIO.addChoosableFileFilter(ffHTMLFiles);
        jfcFileIO.setFileFilter(ffHTMLFiles) ;
        jfcFileIO.cancelSelection() ;
        if (jfcFileIO.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
          fLocalDir  = jfcFileIO.getSelectedFile() ;
          // A name without any dot gets ".html" appended; a name with a dot is kept as typed.
          if (fLocalDir.getName().indexOf('.') < 0)
            fLocalDir = new File(fLocalDir.getAbsolutePath() + ".html") ;

          try {
            new HTMLGenerator(fLocalDir, fInputIDLFile, prg, xmlStructure)
            .generate() ;

            String[] options = { "OK", "View" } ;
            // Index 1 of the options is "View", which opens the generated file in an HTMLDialog.
            if (JOptionPane.showOptionDialog( this,
                                              "HTML representation created!",
                                              "Create HTML",
                                              javax.swing.JOptionPane.YES_NO_OPTION,
                                              javax.swing.JOptionPane.INFORMATION_MESSAGE,
                                              null, options, options[0]) == 1)
            {
              new HTMLDialog(this, fLocalDir).show() ;
            }

          } catch (IOException ie) {
            JOptionPane.showMessageDialog(
                  this,
                  "Could not write: " + ie.getMessage(),
                  "Create HTML",
                  javax.swing.JOptionPane.ERROR_MESSAGE) ;
          }
        }
      }
    }
   }


  private void jmGenerateSampleXML_actionPerformed(ActionEvent e)
  {
  int xmlI = getIndexOfXMLAsSelected() ;

    if(xmlI >= 0)
    {
      XMLStructure xmlStructure =  XMLStructure.getStructure(xmlI) ;
      char direction  = getDirectionFromRadioButtons() ;
      Part rootPart   = xmlStructure.getRoot(direction);

      if(rootPart != null)
      {
        // Default output filename is "sample-<root>.xml", else "<mapping file>-<root>.xml"
          jfcFileIO.setDialogTitle("Create sample XML...") ;
        // Without a proposed mapping file the suggestion is "sample-" plus the root name in the
        // working directory.
        File   fInitialSelection = new File(fWorkpath,
                                            "sample-" + rootPart.getName() + ".xml") ;
        if (fProposedXML != null)
        {
        String sIDLGenericName2 = fProposedXML.getName() ;
        int idxDot = sIDLGenericName2.lastIndexOf('.') ;
          // idxDot above 0 keeps a name that starts with its only dot whole.
          if (idxDot > 0)
            sIDLGenericName2  = sIDLGenericName2.substring(0, idxDot) ; 
        String sProg2           = sIDLGenericName2 + "-"
                                + rootPart.getName() + ".xml" ;
        // Example: mapping "orders.xml" and root CALC give "orders-CALC.xml", placed under the
        // mapping file's path.
        fInitialSelection = new File(fProposedXML.getAbsolutePath(), sProg2) ;
        }

        jfcFileIO.setCurrentDirectory(fInitialSelection) ;                             
        jfcFileIO.setSelectedFile(fInitialSelection) ;
        jfcFileIO.resetChoosableFileFilters() ;                            
        jfcFileIO.addChoosableFileFilter(ffXMLFiles);
        jfcFileIO.setFileFilter(ffXMLFiles) ;
	      jfcFileIO.cancelSelection() ;

        if (jfcFileIO.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
        File   fOutXML	= jfcFileIO.getSelectedFile() ;
           
          if (fOutXML.getName().indexOf('.') < 0)
            fOutXML = new File(fOutXML.getAbsolutePath() + ".xml") ;

          try {
          SampleXMLGenerator generator =
          new SampleXMLGenerator( fOutXML,
                                  xmlStructure,
                                  direction);
          generator.generate() ;

            String[] options = { "OK", "View" } ;
            if (JOptionPane.showOptionDialog( this,
                                              "Sample XML document created!",
                                              "Create sample XML",
                                              javax.swing.JOptionPane.YES_NO_OPTION,
                                              javax.swing.JOptionPane.INFORMATION_MESSAGE,
                                              null, options, options[0]) == 1)
            {
              new SampleXMLDialog(this, fOutXML).show() ;
            }

          } catch (IOException ie) {
            JOptionPane.showMessageDialog(
                  this,
                  "Could not write: " + ie.getMessage(),
                  "Create sample XML",
                  javax.swing.JOptionPane.ERROR_MESSAGE) ;
          }
        }
      }
  }
  }

	private void jmMappingAll_actionPerformed(ActionEvent e, int mappingMode)
	{
		// Asks only when some mapping exists; Cancel aborts, OK regenerates every program in both
		// directions.
		if (XMLStructure.isMappingsAvailable())
			if (JOptionPane.showConfirmDialog(	this,
																					"There are already mappings defined for programs! Continue?",
																					"Mapping for all programs",
                                          javax.swing.JOptionPane.OK_CANCEL_OPTION,
                                          javax.swing.JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION)
			return ;
	
		generateMappingForAllPrograms(mappingMode) ;
	}

/*-------------------------------------*
 | Action handlers for menus           |
 *-------------------------------------*/

 	// jmMappingParameter, mapping parameter dialog
 	public void jmMappingParameter_actionPerformed(ActionEvent e) {

 		// The dialog receives the shared parameter object and is centered over the frame the same
 		// way as the About dialog.
 		final IDLXMLMappingParameterDialog  pDialog = new IDLXMLMappingParameterDialog(this);
 		pDialog.setValues(pIDLXMLMappingParameter);
 		// Center on this frame
 		Dimension dsize = pDialog.getPreferredSize();
 		Dimension ssize = getSize();
 		Point     spos  = getLocation();
        pDialog.setLocation((ssize.width  - dsize.width)  / 2 + spos.x, (ssize.height - dsize.height) / 2 + spos.y);
        // Go go go
        pDialog.setModal(true);
        pDialog.show();
 	}

 	// jmMapping, generate mapping as selected
 	void jmMapping_actionPerformed(ActionEvent e, int iMappingType) {
 		generateMappingAsSelected(iMappingType);
 	}

	// jmMessagesView, check validity view
	public void jmMessagesView_actionPerformed(ActionEvent e) {
		setCheckValidityViewVisible(jmMessagesView.isSelected());
	}

	// jmOpenDTD, Open DTD...
	void jmOpenDTD_actionPerformed(ActionEvent e) {

		// Cancel in the unsaved-changes prompt stops before any dialog opens.
		if (keepModificationsSinceWrite()) {
			return;
		}
		IDLLibrary   idl            = getIDLLibraryAsSelected();
		RPCProgram    program        = getIDLProgramAsSelected();
		char          idlDirection   = getDirectionFromRadioButtons();

		// Set default path
		File proposedDTD = new File(fWorkpath, program.getProgramName() + ".dtd");
		jfcFileIO.setDialogTitle("Open DTD...");
		jfcFileIO.setCurrentDirectory(proposedDTD);
		jfcFileIO.setSelectedFile(proposedDTD);
		jfcFileIO.resetChoosableFileFilters();
		jfcFileIO.addChoosableFileFilter(ffDTDFiles);
		jfcFileIO.setFileFilter(ffDTDFiles);
		jfcFileIO.cancelSelection();
		int choose = jfcFileIO.showOpenDialog(this);
		if (choose == JFileChooser.APPROVE_OPTION) {
			File theFile = jfcFileIO.getSelectedFile();
			if (theFile.getName().indexOf('.') < 0) {
				theFile = new File(theFile.getAbsolutePath() + ".dtd");
			}
			DTDHandler   pDTDHandler = new DTDHandler();
			// The DTD is read into the selected library, program and direction.
			pDTDHandler.readDTD(theFile, idl, program, idlDirection);
			drawXMLTreeAsSelected();
			// Set directly instead of through flagModificationsSinceWrite, with the same effect.
			bDidModificationsSinceWrite = true;
		}
	}

 	// jmOpenIDL, Open IDL...
 	void jmOpenIDL_actionPerformed(ActionEvent e) {

 		if (keepModificationsSinceWrite()) {
			return;
		}

		jfcFileIO.setDialogTitle("Open IDL file...");
		// The last proposed IDL is preferred as start; otherwise the dialog starts at the working
		// path.
		if (fProposedIDL != null) {
			jfcFileIO.setCurrentDirectory(fProposedIDL);
			jfcFileIO.setSelectedFile(fProposedIDL);
		} else {
			jfcFileIO.setCurrentDirectory(fWorkpath);
			jfcFileIO.setSelectedFile(fWorkpath);
		}
		jfcFileIO.resetChoosableFileFilters();
		jfcFileIO.addChoosableFileFilter(ffIDLFiles);
		jfcFileIO.setFileFilter(ffIDLFiles);
		jfcFileIO.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfcFileIO.cancelSelection();
		int choose = jfcFileIO.showOpenDialog(this);
		if (choose == JFileChooser.APPROVE_OPTION) {
			// Kept so a failed parse can restore the previous file reference and title.
			File savedInputIDLFile = fInputIDLFile;
			fInputIDLFile = jfcFileIO.getSelectedFile();
			if (fInputIDLFile.getName().indexOf('.') < 0) {
				fInputIDLFile = new File(fInputIDLFile.getAbsolutePath() + ".idl");
			}
			fProposedIDL = fInputIDLFile;
			setTitle("EntireX XML Mapping Editor - " + fInputIDLFile.getName());
			// parseIDL replaces the IDL data and trees whatever it returns; on failure only the
			// file reference and title are restored.
			if (parseIDL()) {
				String idlPath = fInputIDLFile.getAbsolutePath();
				int posOfDot = idlPath.lastIndexOf('.');
				String xmlPath;
				if (posOfDot >= 0) {
					// The suggested mapping file replaces the extension. Example:
					// "/work/orders.idl" gives "/work/orders.xml"; a path without a dot gets
					// ".xml" appended.
					xmlPath = idlPath.substring(0, posOfDot) + ".xml";
				} else {
					xmlPath = idlPath + ".xml";
				}
				fProposedXML = new File(xmlPath);

			} else {
				// Reread of IDL failed, reactivate old file
				fInputIDLFile = savedInputIDLFile;
				if (fInputIDLFile != null) {
					setTitle("EntireX XML Mapping Editor - " + fInputIDLFile.getName());
				}
			}
		}
 	}

 	// jmOpenXMLMapping, Open IDL-XML mapping...
 	void jmOpenXMLMapping_actionPerformed(ActionEvent e) {

		if (keepModificationsSinceWrite()) {
			return;
		}

		jfcFileIO.setDialogTitle("Open IDL-XML mapping file...");
		// The proposed mapping file wins over the IDL file as the base of the suggestion.
		File proposedXMLFile = null;
		if (fInputIDLFile != null) {
			proposedXMLFile = fInputIDLFile;
		}
		if (fProposedXML != null) {
			proposedXMLFile = fProposedXML;
		}
		if (proposedXMLFile != null) {
			String idlPath  = proposedXMLFile.getName();
			if (idlPath.length() > 0) {
				String xmlPath = null;
				int posOfDot = idlPath.lastIndexOf('.');
				if (posOfDot >= 0) {
					xmlPath = idlPath.substring(0, posOfDot) + ".xml";
				} else {
					xmlPath = idlPath + ".xml";
				}
				// The suggestion is the base file's absolute path plus separator plus the derived
				// name.
				proposedXMLFile = new File(proposedXMLFile.getAbsolutePath() + File.separatorChar + xmlPath);
			}
			jfcFileIO.setCurrentDirectory(proposedXMLFile);
			jfcFileIO.setSelectedFile(proposedXMLFile);
		} else {
			jfcFileIO.setCurrentDirectory(fWorkpath);
			jfcFileIO.setSelectedFile(fWorkpath);
		}
		jfcFileIO.resetChoosableFileFilters();
		jfcFileIO.addChoosableFileFilter(ffXMLFiles);
		jfcFileIO.setFileFilter(ffXMLFiles);
		jfcFileIO.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfcFileIO.cancelSelection();
		int choose = jfcFileIO.showOpenDialog(this);
		if (choose == JFileChooser.APPROVE_OPTION) {
			fInputIDLXMLMapFile = jfcFileIO.getSelectedFile();
			if (fInputIDLXMLMapFile.getName().indexOf('.') < 0) {
				fInputIDLXMLMapFile = new File(fInputIDLXMLMapFile.getAbsolutePath() + ".xml");
			}
			fProposedXML  = fInputIDLXMLMapFile;
			// null is passed as the filter, so the loader gets no IDL name from here.
			parseIDLXMLMapping(null);
		}
 	}

	// jmRefresh, Menu Refresh
	private void jmRefresh_actionPerformed(ActionEvent e) {
		repaint();
	}

	// jmSaveDTDAs, Save DTD as...
	void jmSaveDTDAs_actionPerformed(ActionEvent e) {

		IDLLibrary   idl            = getIDLLibraryAsSelected();
		RPCProgram   program        = getIDLProgramAsSelected();
		char          idlDirection   = getDirectionFromRadioButtons();
		jfcFileIO.setDialogTitle("Save DTD as...");
		// The working path is the fallback base when no mapping file is proposed.
		File theFile = fWorkpath;
		if (fProposedXML != null) {
			theFile = fProposedXML;
		}
		String xmlPath = theFile.getAbsolutePath();
		int posOfDot = xmlPath.lastIndexOf('.');
		if (posOfDot >= 0) {
			xmlPath = xmlPath.substring(0, posOfDot);
		}
		// Example: "/work/orders.xml" and program CALC give "/work/orders-CALC.dtd".
		xmlPath += "-" + program.getProgramName() + ".dtd";
		theFile  = new File(xmlPath);
		jfcFileIO.setCurrentDirectory(theFile);
		jfcFileIO.setSelectedFile(theFile);
		jfcFileIO.resetChoosableFileFilters();
		jfcFileIO.addChoosableFileFilter(ffDTDFiles);
		jfcFileIO.setFileFilter(ffDTDFiles);
		int choose = jfcFileIO.showSaveDialog(this);
		if (choose == JFileChooser.APPROVE_OPTION) {
			theFile = jfcFileIO.getSelectedFile();
			if (theFile.getName().indexOf('.') < 0) {
				theFile = new File(theFile.getAbsolutePath() + ".dtd");
			}
			DTDHandler   pDTDHandler = new DTDHandler();
			pDTDHandler.writeDTD(theFile, idl, program, idlDirection);
		}
	}

	// jmSaveXMLMappingAs, Save IDL-XML mapping as...
	void jmSaveXMLMappingAs_actionPerformed(ActionEvent e) {

		saveIDLXMLMappingAs();
	}

    // jmSaveXMLMapping, Save IDL-XML mapping
	void jmSaveXMLMapping_actionPerformed(ActionEvent e) {

		// Writes straight to the proposed mapping file when known; otherwise the user picks a name
		// first.
		if (fProposedXML != null) {
			saveIDLXMLMapping(fProposedXML);
		} else {
			saveIDLXMLMappingAs();
		}
	}

	// jmSwitchView, Switch view
	void jmSwitchView_actionPerformed(ActionEvent e) {

		// Toggle jspSwitcher, set split position to 1/3 of app total size
		bJspSwitched = !bJspSwitched;
		// Both trees are redrawn so each lands in its new pane; the divider goes to a third of the
		// frame width.
		jspMain.setDividerLocation(getWidth() / 3);
		drawIDLTreeAsSelected();
		drawXMLTreeAsSelected();
	}

	// jmXMLDetailView, Tree detail view in XML mapping tree
	void jmXMLDetailView_actionPerformed(ActionEvent e) {
		// Part.setDetailView is static state shared by all parts; the redraw makes the tree pick
		// it up.
		Part.setDetailView(jmXMLDetailView.getState());
		Part.setDetailView(jmXMLDetailView.getState());
		drawXMLTreeAsSelected();
	}

/*-------------------------------------*
 | jmpi, IDL tree node popup menus     |
 *-------------------------------------*/

	// jmpiDetails, ...Details
	void jmpiDetails_actionPerformed(ActionEvent e) {
		setIdlXMLNodeDetailsVisible(true);
	}

	// jmpiFindMapping, ...Find mapping
	private void jmpiFindMapping_actionPerformed(ActionEvent e, XMLTreePart aPart, TaminoMappingPart   aTaminoMappingPart) {
		findMappedPart(aPart, aTaminoMappingPart);
	}

/*-------------------------------------*
 | jmpx, XML tree node popup menus     |
 *-------------------------------------*/

	// jmpxCut, ...Cut
	void jmpxCut_actionPerformed(ActionEvent e) {
		cutSelectedXMLTreePart();
	}

	// jmpxDetails, ...Details
	void jmpxDetails_actionPerformed(ActionEvent e) {
		setIdlXMLNodeDetailsVisible(true);
	}

	// jmpxMoveEntry_actionPerformed, ...Top / Up / Down / Bottom
	private void jmpxMoveEntry_actionPerformed(ActionEvent e, char actionCode) {
		moveXMLTreePart(actionCode);
	}

	// jmpxNewEntry, ...New Entry
	private void jmpxNew_actionPerformed(ActionEvent e, char actionCode) {
		insertXMLTreePart(actionCode);
	}

	// jmpxPaste, ...Paste
	void jmpxPaste_actionPerformed(ActionEvent e) {
		pasteXMLTreePart();
	}

	// jmpxRemoveMapping, ...Remove Mapping
	private void jmpxRemoveMapping_actionPerformed(ActionEvent e) {
		removeXMLTreePartMapping();
	}

	// jmpxRemove, ...Remove
	private void jmpxRemove_actionPerformed(ActionEvent e) {
		removeXMLTreePart();
	}

	// jmpxRename, ...Rename
	private void jmpxRename_actionPerformed(ActionEvent e) {
		renameXMLTreePart();
	}

	// jmpxTamino_actionPerformed, ...set Tamino XML mapping
	void jmpxTamino_actionPerformed(ActionEvent e) {
		// Dialog to set mapping to current XML tree part

		int indexOfXML = getIndexOfXMLAsSelected();
		// Compares the TaminoMapping's validity before and after the dialog: becoming valid wraps
		// both roots in a pseudo root, staying valid renames both pseudo roots, and becoming
		// invalid unwraps them.
		if (indexOfXML >= 0) {
			XMLStructure structure = XMLStructure.getStructure(indexOfXML);

			TaminoMapping taminoMapping   = structure.getTaminoMapping();
			boolean        bWasValid        = taminoMapping.isValid();
			TaminoMappingDialog dialog            = new TaminoMappingDialog(this, taminoMapping);
			dialog.setModal(true);
			Dimension      screenDim         = Toolkit.getDefaultToolkit().getScreenSize();

			// Places the dialog left of the frame, shifted by the XML pane's x, then clamps it to
			// the screen. Example: frame x 100, dialog width 400 and pane x 220 give -80, clamped
			// to 0.
			int popupX = getX() - dialog.getWidth() + getXMLPane().getX();
			int popupY = getY();
			if (popupX < 0) {
				popupX = 0;
			}
			if (popupX > screenDim.width - dialog.getWidth()) {
				popupX = screenDim.width - dialog.getWidth();
			}
			if (popupY < 0) {
				popupY = 0;
			}
			if (popupY > screenDim.height - dialog.getHeight()) {
				popupY = screenDim.height - dialog.getHeight();
			}
			dialog.setLocation(popupX, popupY);
			dialog.show();
			repaint();
			RPCProgram idlProgram = getIDLProgramAsSelected();
			// Validity is read again after the dialog closed, since the dialog may change it.
			if (taminoMapping.isValid()) {
				flagModificationsSinceWrite();
				// A mapping that just became valid needs a pseudo root above each existing root.
				if ( ! bWasValid) {
					// Must generate pseudo root Node!
					addTaminoPseudoRoot(idlProgram, structure);
				} else {
					// Root could have been renamed, set names
					structure.getRoot('I').setName(structure.getTaminoRootName());
					structure.getRoot('O').setName(structure.getTaminoRootName());
				}
			} else if (bWasValid && ! taminoMapping.isValid()) {
				// Invalidation unwraps both directions so the program element becomes the root
				// again.
				removeTaminoPseudoRoot(idlProgram, structure); // Invalidated
				flagModificationsSinceWrite();
			}
			jlMappingStatusBar.setText(taminoMapping.asString());
			drawXMLTreeAsSelected();
		}
	}

	// jmpxTypeConversion_actionPerformed, ...set type conversion
	private void jmpxTypeConversion_actionPerformed(ActionEvent e, int actionCode) {
		convertXMLTreePart(actionCode);
	}

/*-------------------------------------*
 | Action handlers for Buttons         |
 *-------------------------------------*/

	// jrbRadioButtons, IDL mapping structure up/down changed
	void jrbRadioButtons_actionPerformed(ActionEvent e) {
		// The old selection belongs to the other direction's tree, so it is cleared before the
		// redraw.
		pSelectedXMLNode = null;
		showXMLNodeDetails();
		drawXMLTreeAsSelected();
	}

/*-------------------------------------*
 | Methods                             |
 *-------------------------------------*/

	// MODIFICATION //
	// keepModificationsSinceWrite
	public boolean keepModificationsSinceWrite() {

		// Returns true only for Cancel or a closed dialog. Yes runs Save As first, and the caller
		// continues even when the user cancels that save dialog.
		boolean bCancel = false;
		if (bDidModificationsSinceWrite) {
			int choice = JOptionPane.showConfirmDialog(this,
			"There are modifications to the current XML mapping! Do you want to save it?",
			"Confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// YES or NO -> continue as requested
			if (choice == JOptionPane.YES_OPTION || choice == JOptionPane.NO_OPTION) {
				// Yes and No both let the caller go on; only Yes saves first.
				if (choice == JOptionPane.YES_OPTION) {
					saveIDLXMLMappingAs();
				}
			} else {
				bCancel = true;
			}
		}
		return bCancel;
	}

	// lostOwnership inherited from ClipboardOwner
	public void lostOwnership(Clipboard aClipboard, Transferable aContent) {
	}

	// RETRIEVE SELECTION //
	// moveXMLTreePart, move the current selected xml tree part within the father's parts vector
	final void moveXMLTreePart(char  actionCode) {

		// Reorders the part inside its father's parts vector. Example with [a, b, c] and b
		// selected: 'T' gives [b, a, c], 'U' gives [b, a, c], 'D' gives [a, c, b], 'B' gives [a,
		// c, b].
		if (pSelectedXMLNode != null) {
			Object  pNodeUserObject = pSelectedXMLNode.getUserObject();
			if ((pNodeUserObject != null) && (pNodeUserObject instanceof XMLTreePart)) {
				XMLTreePart actPart = (XMLTreePart)pNodeUserObject;
				TreePart    father = actPart.getXMLFather();
				if (father != null) {					// Could be the specially marked ROOT!
					Vector parts = father.getParts();	// Take old father's part vector
					// A part missing from its father's vector is not moved and nothing is flagged.
					int idx = parts.indexOf(actPart); 	// Index of current part in parts vector of the father
					if (idx >= 0) {
						// 'U' on the first part and 'D' on the last leave the order unchanged but
						// still flag a modification and redraw.
						switch (actionCode) {
						case 'T':		// Top
							parts.removeElementAt(idx);
                            parts.insertElementAt(actPart, 0);
                            break;
                        case 'U':		// One up
                        	if (idx >= 1) {
	                        	parts.removeElementAt(idx);
								parts.insertElementAt(actPart, idx - 1);
							}
							break;
                        case 'D':		// One down
                        	if (idx <= parts.size() - 2) {
	                            parts.removeElementAt(idx);
								parts.insertElementAt(actPart, idx + 1);
							}
							break;
                        case 'B':		// Bottom
	                        parts.removeElementAt(idx);
							// After the removal the size is one less, so inserting at size appends
							// at the end.
							parts.insertElementAt(actPart, parts.size());
							break;
						}
						flagModificationsSinceWrite();
						drawXMLTreeAsSelected();
					}
				}
			}
		}
	}

	// MODIFICATION //
	// parseIDL, parse input file IDL, initialize IDL and XML structures
	private boolean parseIDL() {
		// The working path is set before loading so later dialogs start at the IDL file.
		fWorkpath = new File(fInputIDLFile.getPath());

		setStatusBar("Parsing IDL...");

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The success flag is only returned; the mapping generation and tree filling below run
		// either way.
		boolean bSuccess = IDLLoader.loadAndInstallIDL(this, fInputIDLFile, false, null);

		// All xml trees
		generateAllMappings();
		// true hides the message view after a plain IDL load.
		enableMenuEntriesAndFillTreesAfterIDLLoad(true);

		return bSuccess;
	}

	// MODIFICATION //
	// parseIDLXMLMapping, parse input file IDL-XML mapping, Set Title, Initialize XML structures
	void parseIDLXMLMapping(String windowsLogicalNodeFilter) {

		setStatusBar("Parsing IDL...");
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		Vector   messages      = new Vector();
		XMLMappingLoader loader = new XMLMappingLoader(this, fInputIDLXMLMapFile, windowsLogicalNodeFilter);
		// loadXML returns the IDL file the mapping refers to, or null on failure, and collects its
		// messages into the vector.
		File                    parsedIDLfile = loader.loadXML(jlIOStatusBar, messages, false, false, null);
		// The messages are shown below in both cases, so a failed load still lists its reasons.
		if (parsedIDLfile != null) {
			fInputIDLFile = parsedIDLfile;
			setTitle("EntireX XML Mapping Editor - " + fInputIDLFile.getName()
			+ " - " + fInputIDLXMLMapFile.getName());
			fWorkpath = new File(fInputIDLFile.getPath());

			// All trees
			enableMenuEntriesAndFillTreesAfterIDLLoad(false);

		} else {
			// Else loadXML failed, parsedIDLfile is null
			setStatusBar("Ready.");
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		// Show the validity check messages
		showValidityCheckMessages(messages);
	}

	// RETRIEVE SELECTION //
	// pasteXMLTreePart, paste the part from pCutPasteXMLTreePart as child to the current selected element in the xml tree
	final void pasteXMLTreePart() {

		// Try to get current selected xml tree node
		if (pSelectedXMLNode != null) {
			// Pastes the cut part as last child of the selected node; special nodes cannot receive
			// it.
			Object  pNodeUserObject = pSelectedXMLNode.getUserObject();
			if ((pNodeUserObject != null) && (pNodeUserObject instanceof XMLTreePart)) {
				XMLTreePart actPart = (XMLTreePart)pNodeUserObject;
				if (actPart.isSpecial()) {
					return;
				}
				boolean bAllowPaste = true;
				if (pCutPasteXMLTreePart == null) {
					bAllowPaste = false;
					JOptionPane.showMessageDialog(this, "No XML part cut before!", "Paste",  JOptionPane.ERROR_MESSAGE);
				} else {
					// The selected node itself becomes the father, so its attributes and the tree
					// below it are checked.
					XMLTreePart xmlFather = actPart;
					// Does the new father have an attribute with that name ?
					if ( ! xmlFather.attributesHaveDifferentNames(0, pCutPasteXMLTreePart.getName())) {
						JOptionPane.showMessageDialog(this, "Not allowed, attribute names are not unique",
						"Validity check", JOptionPane.ERROR_MESSAGE);
						bAllowPaste = false;

					} else {
						// Do any children of the new father exist with the same name?
						if ( ! xmlFather.elementsHaveDifferentNamesForThisTree(pCutPasteXMLTreePart.getName())) {
							JOptionPane.showMessageDialog(this, "Caution: Element names are not unique",
							"Validity check", JOptionPane.WARNING_MESSAGE);
						}
					}
				}

				if (bAllowPaste) {
					// Move content to selected XML structure tree node
					pCutPasteXMLTreePart.removeIDLMapping();
					pCutPasteXMLTreePart.setFather(actPart);
					actPart.addPart(pCutPasteXMLTreePart);
					// The new father is set to element type, as it now holds a child.
					actPart.setPartType(XMLTreePart.P_ELEMENT);
					pCutPasteXMLTreePart = null;
					flagModificationsSinceWrite();
					drawXMLTreeAsSelected();
				}
			}
		}
	}

	// processWindowEvent, clicking the window close X
	protected void processWindowEvent(WindowEvent e) {

		// Returning without calling super on a cancelled close keeps the frame up; JFrame's
		// default close operation would otherwise hide it.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			if (isExitCancelled()) {
				return;
			}
			// super runs before closeAndExit so the default close handling happens first.
			super.processWindowEvent(e);
            closeAndExit();
		} else {
			super.processWindowEvent(e);
		}
	}

	// MODIFICATION //
	// removeIDLProgramMapping
	private void removeIDLProgramMapping() {
		// Try to get current selected xml tree node
		int indexOfXML = getIndexOfXMLAsSelected();
		// Removes the program mapping from the shown direction's root only; doDropAction calls
		// this before putting the program mapping on the drop target.
		if (indexOfXML >= 0) {
			TreePart pRoot = getXMLTreePartAsSelected(indexOfXML);
			if (pRoot != null) {
				pRoot.removeIDLProgramMapping();
			}
		}
	}

	// removeTaminoPseudoRoot, remove the Tamino pseudo root for both directions
	private void removeTaminoPseudoRoot(RPCProgram idlProgram, XMLStructure structure) {

		// Input direction first, then output; each is unwrapped independently.
		removeTaminoPseudoRoot(idlProgram, structure, 'I');
		removeTaminoPseudoRoot(idlProgram, structure, 'O');
	}

	// removeTaminoPseudoRoot, remove the Tamino pseudo root; its first child becomes the new root
	private void removeTaminoPseudoRoot(RPCProgram idlProgram, XMLStructure structure, char direction) {

		// The first child of the pseudo root is unlinked and installed as root with the program
		// mapping; with no child the direction's root becomes null.
		TreePart origRoot = structure.getRoot(direction);
		if (origRoot != null) {
			origRoot.removeIDLProgramMapping();
			// First child of the pseudo root becomes the new root
			XMLTreePart newRoot = null;
			// Only the first child is kept; the pseudo root never holds more than one in this
			// class's own inserts.
			if (origRoot.getParts().size() > 0) {
				newRoot = (XMLTreePart)origRoot.getParts().elementAt(0);
				newRoot.unlinkPart();
				newRoot.setIDLProgram(idlProgram);
				newRoot.setIDLProgramMapping(true);
			}
			// Runs even when no child was found, so the direction ends with a null root.
			structure.setRoot(direction, newRoot);
		}
	}

	final void removeXMLTreePart()
	{
		// Leaf nodes are removed at once. A node with children under an ordinary father asks Yes,
		// No or Cancel: Yes drops the subtree, No keeps the children by moving them to the father.
		// Under a special father the only choice is Yes or No, and Yes removes the subtree.
		if (pSelectedXMLNode != null)
		{
			Object oNode = pSelectedXMLNode.getUserObject();
			if (oNode != null) {
				if (oNode instanceof XMLTreePart)
				{
					XMLTreePart xmpl = (XMLTreePart)oNode;
					// Skip special
					if (xmpl.isSpecial())
						return;
					int selected;
					int rIdx = getIndexOfXMLAsSelected();
					if (rIdx >= 0)
					{
						XMLTreePart p = getXMLTreePartAsSelected(rIdx);
						// Root selected ?
						if (p == xmpl)
						{
							JOptionPane.showMessageDialog(this,
														  "Can not remove root element!",
														  "Remove",
														  JOptionPane.ERROR_MESSAGE);
							return;
						}
						else
						{
							// Childs seem to be present?
							if (xmpl.getParts().size() < 1)
							{   // No childs, so it can be removed directly
								// Without children nothing else is affected, so no question is
								// asked.
								xmpl.unlinkPart();
							}
							// Not special ?
							else if (!xmpl.getXMLFather().isSpecial())
							{
								// Removal involves all children, ask the user
								selected = JOptionPane.showConfirmDialog(this,
												"The XML part to remove has descendants! Remove descendants as well?",
												"Remove", 
												JOptionPane.YES_NO_CANCEL_OPTION,
												JOptionPane.QUESTION_MESSAGE);
								if (selected == JOptionPane.YES_OPTION || selected == JOptionPane.NO_OPTION)
								{
									// The father is read before unlinkPart, which detaches the
									// node from it.
									XMLTreePart xf = xmpl.getXMLFather();
									xmpl.unlinkPart();
									if (selected == JOptionPane.NO_OPTION)
									{
										// Keep the descendants: move them up to the father
										for (int n = 0; n < xmpl.getNumberOfParts(); n++)
										{
											// Kept children are appended after the father's
											// existing children, not at the removed node's
											// position.
											xf.addPart((XMLTreePart)xmpl.getPart(n));
										}
									}
								}
								else
								{
									// cancel was pressed
									return;
								}
							}
							else
							{
								// Removal involves all children, ask the user
								selected = JOptionPane.showConfirmDialog(this,
												"The XML part to remove has descendants! Are you sure?",
												"Remove", 
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE);
								// Only Yes removes; No returns without flagging any change.
								if (selected == JOptionPane.YES_OPTION)
								{
									xmpl.unlinkPart();
								}
								else
								{
									return;
								}
							}
						}
						flagModificationsSinceWrite();
						drawXMLTreeAsSelected();
						showXMLNodeDetails();
					}
				}
			}
		}
	}

	final void removeXMLTreePartMapping()
	{
		// Clears the IDL mapping of an XML or TaminoMappingPart node, then redraws and reselects
		// the same user object so the detail pane shows the cleared mapping.
		if (pSelectedXMLNode != null)
		{
			Object oNode = pSelectedXMLNode.getUserObject();
			if (oNode != null) {
				if (oNode instanceof XMLTreePart) {
					XMLTreePart p = (XMLTreePart)oNode;
					p.setIDLMapping(null);
				} else if (oNode instanceof TaminoMappingPart) {
					TaminoMappingPart p = (TaminoMappingPart)oNode;
					p.setIDLMapping(null);
				}
				flagModificationsSinceWrite();
				drawXMLTreeAsSelected();
				// The selection is made by user object, since the tree and its nodes were rebuilt
				// by the redraw.
				jtXMLStructure.selectTreeNode(oNode);
				showXMLNodeDetails();
			}
		}
	}

	final void renameXMLTreePart()
	{
		if (pSelectedXMLNode != null) {
			Object oNode = pSelectedXMLNode.getUserObject();
			if (oNode != null) {
				if (oNode instanceof XMLTreePart) {
					XMLTreePart p = (XMLTreePart)oNode;
					// Skip special
					if (p.isSpecial())
						return;
					renameXMLTreePart(p, null);
				}
			}
		}
	}

	/**
	 * With name null the user is asked; Cancel or an unchanged name redraws and returns null. A
	 * duplicate attribute name returns null without renaming, and an empty name changes nothing
	 * and is returned as given.
	 */
	final String renameXMLTreePart(XMLTreePart p, String name) {
		if (p != null) {
			// Skip special
			if (p.isSpecial())
				return null;
				
			if (name == null)
			{
				// Get user input
				name = (String)JOptionPane.showInputDialog(this,
							  	"Rename " + p.getName() + " to:", 
								"Rename", 
								JOptionPane.QUESTION_MESSAGE,
								null,
								null,
								p.getName());
				// Cancel or the same name leaves the part as it is.
				if (name == null || name.equals(p.getName()))
				{
					drawXMLTreeAsSelected();
					return null;
				}
			}			
			
			// An empty string skips the rename entirely and is returned unchanged.
			if (name != null && name.length() > 0) {
				// Check uniqueness
				XMLTreePart xf = p.getXMLFather();
				// Attribute names must be unique under the father, so a duplicate refuses the
				// rename.
				if (p.isAttribute() && !xf.attributesHaveDifferentNames(0, name))
				{
					JOptionPane.showMessageDialog(this, 
												  "Not allowed, attribute names are not unique",
												  "Validity check",
											       JOptionPane.ERROR_MESSAGE);
					name = null;
				}
				else
				{
					// Element names are checked across the shown tree and only cause a warning;
					// the rename still happens.
					if (p.isElement() && !checkElementsHaveDifferentNames(name))
					{
						JOptionPane.showMessageDialog(this, 
													  "Caution: Element names are not unique",
													  "Validity check",
													  JOptionPane.WARNING_MESSAGE);
					}
					p.setName(name);
					flagModificationsSinceWrite();
					//drawXMLTreeAsSelected(), which also redraws details, to be sure:
					drawXMLTreeAsSelected();
					jtXMLStructure.selectXMLTreeNode(p);
					showXMLNodeDetails();
				}
			}
			// The applied name, or null after a refused attribute rename.
			return name;
		}
		return null;
	}

	public void saveIDLXMLMapping(File fWrite)
	{
		// The writer gets both the IDL file and the target file; the modified flag and title only
		// change when writing succeeds.
		XMLMappingWriter xmw = new XMLMappingWriter(fInputIDLFile, fWrite);
		try
		{
			xmw.writeMapping();
			// Cleared only after writeMapping returned without an IOException.
			bDidModificationsSinceWrite = false;
			setTitle("EntireX XML Mapping Editor - " + fInputIDLFile.getName() + " - " + fWrite.getName());
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this,
										  "Could not write: " + e.getMessage(),
										  "Save IDL-XML mapping file",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	public void saveIDLXMLMappingAs()
	{
		jfcFileIO.setDialogTitle("Save IDL-XML mapping file as...");
		// The proposed mapping file is preferred as base, else the working path.
		File fDefaultPath = fWorkpath;
		if (fProposedXML != null)
		{
			fDefaultPath = fProposedXML;
		}
		String p = fDefaultPath.getAbsolutePath();
		String s;
		// The suggestion replaces the last extension with ".xml"; "/work/orders.idl" becomes
		// "/work/orders.xml", and a path without a dot gets ".xml" appended.
		int idx = p.lastIndexOf('.');
		if (idx >= 0)
			s = p.substring(0, idx) + ".xml";
		else
			s = p + ".xml";
		File f = new File (s);
		jfcFileIO.setCurrentDirectory(f);
		jfcFileIO.setSelectedFile(f);
		jfcFileIO.resetChoosableFileFilters();
		jfcFileIO.addChoosableFileFilter(ffXMLFiles);
		jfcFileIO.setFileFilter(ffXMLFiles);
		if (jfcFileIO.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File fWrite = jfcFileIO.getSelectedFile();
			if (fWrite.getName().indexOf('.') < 0)
				fWrite = new File (fWrite.getAbsolutePath() + ".xml");
			// Both proposed files are updated before writing, so a failed write still points later
			// Saves at the new name.
			fProposedIDL = fInputIDLFile;
			fProposedXML = fWrite;
			saveIDLXMLMapping(fWrite);
		}
	}

	public void selectIDLTreeNode(RPCProgram p, RPCParam paramSelect, char direction)
	{
		// Switches library, program and direction first so the shown IDL tree belongs to p, then
		// selects the parameter there.
		selectLibPrgIO(p, direction);
		pSelectedIDLNode = jtIdlStructure.selectIDLTreeNode(p, paramSelect);
		
		showIdlNodeDetails();
	}

	private void selectLibPrgIO(RPCProgram p, char direction)
	{
		RPCProgram pPCurrent = getIDLProgramAsSelected();
		char cDirection = getDirectionFromRadioButtons();

		// Programs are compared by identity. Setting the library index refills the program combo
		// through its listener before the program index is set.
		if (pPCurrent != p)
		{
			int libIdx = IDL.getLibraryIndexForProgram(p);
			int prgIdx = IDL.getProgramIndexForLibraryIndex(libIdx, p);
			jcLibrary.setSelectedIndex(libIdx);
			jcProgram.setSelectedIndex(prgIdx);
		}
		// setSelected on a radio button fires no ActionEvent, so the radio listener does not run
		// and the XML tree is redrawn here.
		if (cDirection != direction)
		{
			if (direction == 'O')
				jrbOutgoingXML.setSelected(true);
			else
				jrbIncomingXML.setSelected(true);
			drawXMLTreeAsSelected();
		}
	}

	public void selectTaminoNode(TaminoMappingPart pTamino)
	{
		// Moves the view to the node's own program and direction before selecting it.
		selectLibPrgIO(pTamino.getIDLProgram(), pTamino.getDirection());
 
		jtXMLStructure.selectTaminoNode(pTamino);
		
		showXMLNodeDetails();
	}

	public void selectXMLTreeNode(XMLTreePart pXMLTreePart)
	{
		selectLibPrgIO(pXMLTreePart.getIDLProgram(), pXMLTreePart.getDirection());

		pSelectedXMLNode = jtXMLStructure.selectXMLTreeNode(pXMLTreePart);
		
		showXMLNodeDetails();
	}

	//
	// Set check validity messages view visible yes/no
	//
	private void setCheckValidityViewVisible(boolean bEnable)
	{
		// The divider is placed only when the view was hidden: 225 pixels above the frame's bottom
		// when the split pane has no height yet, else 70 pixels above its bottom; a 400 pixel
		// split pane puts it at 330.
		if (bEnable)
		{
			jspMainMessages.setBottomComponent(jspMessagesView);
			if (!jspMessagesView.isVisible())
			{
				// A height below 1 means the split pane has not been laid out yet, so the frame's
				// height is used instead.
				if (jspMainMessages.getHeight() < 1)
					jspMainMessages.setDividerLocation(this.getHeight() - 225);
				else
					jspMainMessages.setDividerLocation(jspMainMessages.getHeight() - 70);
			}
		}
		else
		{
			jspMainMessages.setBottomComponent(null);
		}
		jspMessagesView.setVisible(bEnable);
		jmMessagesView .setSelected(bEnable);
		jpMain.revalidate();
	}

	private void setDragDropStatusText(DropTargetDragEvent dtde)
	{
		// Uses ptDragOver, which dragOver stores before calling this; selecting the row under the
		// pointer gives visual feedback on the target.
		TreePath pPath = jtXMLStructure.getClosestPathForLocation(ptDragOver.x, ptDragOver.y);
		jtXMLStructure.setSelectionPath(pPath);
		Part oNode = (Part)((DefaultMutableTreeNode)pPath.getLastPathComponent()).getUserObject();
		boolean nodeIsTaminoMapping = oNode instanceof TaminoMappingPart;
		String strDropStatus = "";
		// A program dragged over a TaminoMappingPart gets an empty status text.
		if (oDraggedObject instanceof RPCProgram && !nodeIsTaminoMapping)
		{
			strDropStatus = "Map IDL program to " + oNode.getName();
		}
		else if (oDraggedObject instanceof RPCParam)
		{
			RPCParam pParam = (RPCParam)oDraggedObject;
			strDropStatus = "Map IDL parameter " + pParam.getIdlName() + " to ";
			if (nodeIsTaminoMapping)
				strDropStatus += "Tamino node ";
			strDropStatus += oNode.getName();
		}
		else if (oDraggedObject instanceof XMLTreePart)
		{
			XMLTreePart pXNode = (XMLTreePart)oDraggedObject;
			strDropStatus = "Move " + pXNode.getName();
			// Copy reads as "into" the target, and a move as "before" or "after" it.
			int dropAction = dtde.getDropAction();
			if (dropAction == DnDConstants.ACTION_COPY && !nodeIsTaminoMapping)
			{
				strDropStatus += " into " + oNode.getName();
			}
			else if (dropAction == DnDConstants.ACTION_MOVE && !nodeIsTaminoMapping)
			{
				Rectangle rBounds = jtXMLStructure.getPathBounds(pPath);
				// Same half-row rule as drop(): the upper half means before.
				if (ptDragOver.y < rBounds.y + rBounds.height/2)
					strDropStatus += " before " + oNode.getName();
				else
					strDropStatus += " after " + oNode.getName();
			}
		}
		jlDragDropStatusBar.setText(strDropStatus);
	}

	////////////////////////////////////////////////////////////////////////
	//
	// Set details view visible yes/no
	//
	final void setIdlXMLNodeDetailsVisible(boolean bEnable)
	{
		if (bEnable)
		{
			// The detail pane is attached before its divider is set.
			jspMainDetails.setRightComponent(jspIdlXMLNodeDetails);
			if (!jspIdlXMLNodeDetails.isVisible())
			{
				// A missing or oversized saved width is replaced; with a split width of 800 the
				// divider goes to 595, leaving about 205 pixels for the details.
				if (iIdlXMLNodeDetailsWidth < 1 || iIdlXMLNodeDetailsWidth > jspMainDetails.getWidth()-10)
					iIdlXMLNodeDetailsWidth = jspMainDetails.getWidth()-205;
				jspMainDetails.setDividerLocation(iIdlXMLNodeDetailsWidth);
			}
		}
		else
		{
			// The divider position is saved before the pane is removed, so reopening restores the
			// width.
			iIdlXMLNodeDetailsWidth = jspMainDetails.getDividerLocation();
			jspMainDetails.setRightComponent(null);
		}
		jspIdlXMLNodeDetails.setVisible(bEnable);
		jmDetailAndMappingView.setSelected(bEnable);
		jpMain.revalidate();
		// Contents are refreshed only on showing, so they match the current selections.
		if (bEnable)
		{
			showIdlNodeDetails();
			showXMLNodeDetails();
		}
	}

	public void setStatusBar(String str)
	{
		jlIOStatusBar.setText(str);
	}

	private void setXMLNodeDetailsEnabled(boolean bEnableAll, boolean bMap, boolean bName)
	{
		// bEnableAll only sets editability of name and mapping; bMap enables mapping, default,
		// format and length; bName enables name, encoding, namespace and occurrence fields.
		jtfXDVName.setEditable (bEnableAll);
		jtfXDVName.setEnabled(bName);
		jtfXDVMapping.setEnabled(bMap);
		jtfXDVMapping.setEditable (bEnableAll);
		jtfXDVDefault.setEnabled(bMap);
		jcbXDVFormat.setEnabled(bMap);
		jtfXDVLength.setEnabled(bMap);
		jtfXDVEncoding.setEnabled(bName);
		jtfXDVNamespacePrefix.setEnabled(bName);
		jtfXDVNamespaceURI.setEnabled(bName);
		jtfXDVMinOccurrences.setEnabled(bName);
		jtfXDVMaxOccurrences.setEnabled(bName);
	}

	final void showIdlNodeDetails()
	{
		// Cleared before drawing and set afterwards, so it stays null for program nodes and empty
		// selections.
		pIDLNodeInDetailView = null;
		RPCParam pN = null;
		if (pSelectedIDLNode != null)
		{
			Object oNode = pSelectedIDLNode.getUserObject();
			if (oNode instanceof RPCParamTreeNode)
			{
				pN = ((RPCParamTreeNode)oNode).getNode();
			}
		}
		drawIdlNodeDetails(pN);
		pIDLNodeInDetailView = pN;
	}

	//
	// Show the online help file
	//
	private void showOnlineHelpFile()
	{
		try
		{
			// The help file path is the install directory's bin folder when the system property is
			// set, else the bare file name in the working directory.
			String sHelpFileFullname = "ejwhelp.chm";
			String entirexhome = System.getProperty("entirex.home", "");
			if (entirexhome.length() > 0)
				sHelpFileFullname = entirexhome + File.separatorChar + "bin" + File.separatorChar + sHelpFileFullname;
			File f = new File(sHelpFileFullname);
			// The viewer is only launched when the file is readable; otherwise the user gets a
			// message naming the path.
			if (f.canRead())
			{
				String st = "HH " + sHelpFileFullname + "::/map.htm";
				Runtime.getRuntime().exec(st);
			} else {
				JOptionPane.showMessageDialog(this, 
											  "Can not open online help file " +
											  sHelpFileFullname + ", please check your installation!",
											  "Online Help",
											  JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(this, 
										  "Sorry, currently no online help available: " + e.getMessage(),
										  "Online Help",
										  JOptionPane.ERROR_MESSAGE);
		}
	}

	//
	// Show validity check messages
	//
	private boolean showValidityCheckMessages(Vector vMessages)
	{
		// The table is always redrawn. The method returns true when the vector is empty.
		drawValidityCheckMessages(vMessages);
		// An empty list only hides the view when its menu check is on; a non-empty list always
		// shows it.
		if (vMessages.size() < 1)
		{
			if (jmMessagesView.isSelected())
				setCheckValidityViewVisible(false);
		}
		else
		{
			setCheckValidityViewVisible(true);
		}
		return vMessages.size() < 1;
	}

	final void showXMLNodeDetails()
	{
		// Both fields are nulled before drawing because filling the fields fires their listeners;
		// with null targets those listeners write nothing into the node being shown.
		pXMLNodeInDetailView   = null;
		pTaminoNodeInDetailView= null;
		Object oNode = null;
		if (pSelectedXMLNode != null)
			oNode = pSelectedXMLNode.getUserObject();
		drawXMLNodeDetails(oNode);
		// Set only after the fields are filled, so later user edits go to this node.
		if (oNode instanceof XMLTreePart)
		{
			pXMLNodeInDetailView = (XMLTreePart)oNode;
		}
		else if (oNode instanceof TaminoMappingPart)
		{
			pTaminoNodeInDetailView = (TaminoMappingPart)oNode;
		}
	}

	private XMLTreePart skipTaminoRoot(XMLTreePart pXMLFrom, boolean bSkip)
	{
		// When bSkip is true, returns the wrapper's first child, or null if it has none; otherwise
		// returns the input.
		if (pXMLFrom != null && bSkip)
		{
			Vector vParts = pXMLFrom.getParts();
			if (vParts != null && vParts.size() > 0)
			{
				pXMLFrom = (XMLTreePart)pXMLFrom.getParts().elementAt(0); // skip tamino root
			}
			else
			{
				pXMLFrom = null;
			}
		}
		return pXMLFrom;
	}

	private void updateLibPrgComboBoxes()
	{
		// removeAllItems and the adds below fire jcLibrary's action listener, which refills the
		// program combo.
		if (jcLibrary.getItemCount() > 0)
			jcLibrary.removeAllItems();
		if (IDL.hasLibrary())
		{
			Vector vLibraries = IDL.getLibraries();
			for (int n = 0; n < vLibraries.size(); n++)
			{
				IDLLibrary lib = (IDLLibrary)vLibraries.elementAt(n);
				jcLibrary.addItem(new IDLLibraryComboEntry(lib));
			}
			// Selecting index 0 fires the listener once more, so the program combo ends up filled
			// for the first library.
			jcLibrary.setSelectedIndex(0);
		}
	}

	private void updatePrgComboBox()
	{
		// Clearing fires jcProgram's listener too; the fill below triggers the final redraw.
		if (jcProgram.getItemCount() > 0)
			jcProgram.removeAllItems();
		IDLLibrary lib   = getIDLLibraryAsSelected();
		if (lib != null)
		{
			Vector vProgs = lib.getProgs();
			for (int n = 0; n < vProgs.size(); n++)
			{
				RPCProgram p = (RPCProgram)vProgs.elementAt(n);
				jcProgram.addItem(new RPCProgramComboEntry(p));
			}
			// Selecting index 0 fires jcProgram's listener, which hides the details and redraws
			// both trees.
			jcProgram.setSelectedIndex(0);
		}
	}
}
