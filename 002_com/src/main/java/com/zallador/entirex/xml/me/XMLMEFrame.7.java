package com.zallador.entirex.xml.me;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

public class XMLMEFrame extends JFrame
	implements 	DragGestureListener ,
                DragSourceListener ,
                DropTargetListener ,
                AnyTreeNodeSelector ,
                ClipboardOwner
{

  /**
   * The IDL file read in. Its name is the fallback base for the default HTML output name when no
   * mapping file name is known.
   */
  private File fInputIDLFile = null ;

  /**
   * Set when the XML mapping changes. isExitCancelled only asks for confirmation while this is
   * true.
   */
  private boolean bDidModificationsSinceWrite = false ;

	private File fWorkpath	= null ;
	/**
	 * When set, this name is preferred over the IDL file name as the base for default output
	 * names.
	 */
	private	File fProposedXML		= null ;

  Clipboard cbSystemClipboard ;
  private DragSource dsDragSource = null ;

  // File filters - all xml and all html
	private FileFilter	ffXMLFiles	= new XMLFileFilter()  ;
	private FileFilter	ffHTMLFiles	= new HTMLFileFilter() ;

  private JCheckBoxMenuItem	    jmDetailAndMappingView    = new JCheckBoxMenuItem("IDL / XML node details");

  // Labels in status bar
  private JPanel jpStatusBar       = new JPanel();
  private BorderLayout blStatusBar = new BorderLayout();
  private JLabel jlIOStatusBar = new JLabel();
  private JLabel jlMappingStatusBar = new JLabel();
  private JLabel jlDragDropStatusBar = new JLabel();

  // Toolbar
  private JToolBar toolBar = new JToolBar();
  private ImageIcon imiXML ;
  private ImageIcon imiOpenIDL ;
  private ImageIcon imiOpenXML ;
  private ImageIcon imiSaveXML ;
  private ImageIcon imiMapEmpty ;
  private ImageIcon imiMapElement ;
  private ImageIcon imiMapAttribute ;
  private ImageIcon imiCheckAll ;
  private ImageIcon imiHelp ;
  private ImageIcon imiCloseWindow ;

  private BorderLayout blMainFrame  = new BorderLayout();


  private JPanel        jpMain      = new JPanel();
  private BorderLayout  blMain      = new BorderLayout();
  private JSplitPane    jspMainDetails = new JSplitPane();
  private JSplitPane    jspMainMessages = new JSplitPane();
  private JSplitPane    jspMain = new JSplitPane();

  DNDTree jtIdlStructure = null ;

  private JScrollPane    	jspLeft   			= new JScrollPane();
	private JScrollPane			jspRight	= new JScrollPane();
  private JFileChooser    jfcFileIO    = new JFileChooser();

  private JScrollPane			jspIdlNodeDetails	        = new JScrollPane();
  private JPanel					jpIdlNodeDetails	        = new JPanel();

  private JScrollPane			jspXMLNodeDetails	        = new JScrollPane();
  private JPanel					jpXMLNodeDetails	        = new JPanel();

	private JSplitPane			jspIdlXMLNodeDetails      = new JSplitPane();

  private JScrollPane			jspMessagesView	    = new JScrollPane();

	/**
	 * The node selected in the XML tree. insertXMLTreePart does nothing while it is null.
	 */
	DefaultMutableTreeNode pSelectedXMLNode	= null ;


 	/**
 	 * Does nothing for a null or empty name, or when no XML structure is selected. Check results
 	 * 1, 3 and 4 abort the insert. Result 2 only warns and the insert goes ahead.
 	 */
 	private void insertNewXMLTreePart(String s, XMLTreePart xMLTreePart, char prefix, int wce_status)
 	{
 		if ((s != null) && (s.length() > 0))
    {
      int xmlI  = getIndexOfXMLAsSelected() ;
				if (xmlI >= 0)
        {
        XMLTreePart xmlTPInsertNodeBelow = getXMLTreePartAsSelected(xmlI) ;
          switch (checkInsertPossible(xmlTPInsertNodeBelow, xMLTreePart, prefix, s, wce_status))
          {
            case 1 :  JOptionPane.showMessageDialog(this,
                                                    "Not allowed, attribute names are not unique",
                                                    "Validity check",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                      return ;

            case 2 :  JOptionPane.showMessageDialog(this,
                                                    "Caution: Element names are not unique",
                                                    "Validity check",
                                                    javax.swing.JOptionPane.WARNING_MESSAGE) ;
                      break ;

            case 3 :  JOptionPane.showMessageDialog(this,
                                                    "Can not insert before or after root node!",
                                                    "Insert new node",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                       return ;

            case 4 :  JOptionPane.showMessageDialog(this,
                                                    "Can not insert at Tamino root node!",
                                                    "Insert new node",
                                                    javax.swing.JOptionPane.ERROR_MESSAGE) ;
                       return ;
          }

          // A special node that already has children gets the new node below its first child, not
          // below itself.
          if (xmlTPInsertNodeBelow.isSpecial()  &&
              (xmlTPInsertNodeBelow.getParts().size() > 0))
            xmlTPInsertNodeBelow = (XMLTreePart)xmlTPInsertNodeBelow.getParts().elementAt(0) ;

          XMLTreePart.insertNew(  s,
                                  wce_status,
                                  prefix,
                                  xmlTPInsertNodeBelow, // parent
                                  xMLTreePart) ;
          // Marks the mapping as changed before redrawing, so the exit confirmation covers this
          // insert.
          flagModificationsSinceWrite() ;
          drawXMLTreeAsSelected() ;
				}
    }
  }

  /**
   * Special nodes accept only prefix 'N', and only while they have no children. Otherwise no
   * dialog is shown.
   */
  final void insertXMLTreePart(char prefix)
 	{
	  if (pSelectedXMLNode != null)
	  {
      Object o = pSelectedXMLNode.getUserObject() ;
      if (o != null)
      {
        if (o instanceof XMLTreePart)
        {
        XMLTreePart xTP = (XMLTreePart)o ;

          if (!xTP.isSpecial()  ||
              (prefix == 'N' && xTP.getParts().size() < 1))
          {
          NewXMLNodeDialog newNodeDlg = new NewXMLNodeDialog(this) ;

              newNodeDlg.setLocationRelativeTo(jtIdlStructure) ;
              newNodeDlg.show() ;
            String sNewtag  = newNodeDlg.getResultName() ;
            int status      = newNodeDlg.getResultType() ;
              if ((sNewtag != null) && (sNewtag.length() > 0))
                insertNewXMLTreePart(sNewtag, xTP, prefix, status) ;
          }
        }
      }
    }
  }

	/**
	 * Returns true unless the user picks OK. Closing the dialog counts as cancel. Without unsaved
	 * changes it never asks and returns false.
	 */
	private boolean isExitCancelled()
	{
	boolean cancelled = false ;

    if (bDidModificationsSinceWrite)
      cancelled = (JOptionPane.showConfirmDialog( this,
                                                  "There are modifications to the current XML mapping! Do you really want to exit?",
                                                  "Confirm exit",
                                                  javax.swing.JOptionPane.OK_CANCEL_OPTION,
                                                  javax.swing.JOptionPane.QUESTION_MESSAGE) != 0);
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
    // Set before the split panes are built. The divider position below is computed from
    // getWidth().
    this.setSize(new Dimension(790, 502));
    this.setTitle("EntireX XML Mapping Editor");

    final Font font = new Font("Dialog", Font.PLAIN, 11);

    jpStatusBar.setLayout(blStatusBar);
    // A blank text keeps the label's text height, so an empty status bar does not collapse.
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
		// West and east keep their fixed 150 and 130 pixel widths. The drag/drop label in the
		// centre takes the rest.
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
    // With the width of 790 set above: 790 / 4 + 20 = 217 pixels.
    jspMain.setDividerLocation((getWidth() / 4) + 20) ;
    jpMain.setLayout(blMain);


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
    // The details panel starts hidden and is not attached to jspMainDetails until it is made
    // visible.
    jspIdlXMLNodeDetails.setVisible(false) ;

    jspMainDetails.setRightComponent(null) ;


    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init validity check messages panel and clipboard") ;

    jspMessagesView.setMinimumSize(new Dimension(270, 5));
    jspMessagesView.setPreferredSize(new Dimension(270, 70));
    jspMessagesView.setMaximumSize(new Dimension(2000, 2000));
    // The messages view starts detached and hidden, like the details panel.
    jspMainMessages.setBottomComponent(null) ;
    jspMessagesView.setVisible(false) ;

    cbSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard() ;

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init popup menus") ;

    initIdlTreePopupMenu() ;
    initXMLTreePopupMenu() ;

    if (XMLMappingEditor.getDebugLevel() > 1)
    	System.out.println("Init key listener for F5 key") ;

    // F5 redraws the IDL and XML trees
    addKeyListener(new KeyAdapter() {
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
    updatePrgComboBox() ;
  }

  /**
   * Details are hidden first, so the panel does not keep showing a node of the previous program.
   */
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
    // Centres the dialog over the frame. With a 790x502 frame at (100, 50) and a 300x200 dialog: x
    // = 490 / 2 + 100 = 345, y = 302 / 2 + 50 = 201.
    dlgAbout.setLocation( (frmSize.width - dlgSize.width) / 2 + loc.x,
                          (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlgAbout.setModal(true) ;
    dlgAbout.show() ;
  }

  /**
   * checkType 1 checks all structures. Any other value checks only the selected structure for the
   * selected direction. With nothing selected the vector stays empty.
   */
  public void jmChecks_actionPerformed(ActionEvent e, int checkType)
  {
  int     nChecks = 1 ;
  Vector	modifiedPartsVector		= new Vector() ;

    if (checkType == 1)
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

    // The "no errors" message appears only when showValidityCheckMessages returns true.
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


  /**
   * Does nothing unless both an IDL program and an XML structure are selected.
   */
  private void jmGenerateHTML_actionPerformed(ActionEvent e)
  {
  RPCProgram prg = getIDLProgramAsSelected() ;

    if (prg != null)
    {
    int xmlIndex  = getIndexOfXMLAsSelected() ;
      if (xmlIndex >= 0)
      {
      XMLStructure xmlStructure  = XMLStructure.getStructure(xmlIndex) ;
             
          jfcFileIO.setDialogTitle("Create HTML...") ;
        File   fLocalDir      = fInputIDLFile ;
        // A known mapping file name takes precedence over the IDL file name as the base of the
        // proposed name.
        if (fProposedXML != null)
          fLocalDir = fProposedXML ;               

        String sIDLGenericName  = fLocalDir.getName() ;
        int idxDot = sIDLGenericName.lastIndexOf('.') ;
        // The extension of the base name is replaced. For example "orders.idl" with program "CALC"
        // gives "orders-CALC.html".
        String sProg            = sIDLGenericName.substring(0, idxDot) + "-"
                                + prg.getProgramName() + ".html" ;
  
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
          // ".html" is added only when the chosen name has no dot at all. "report.v2" is kept as
          // typed.
          if (fLocalDir.getName().indexOf('.') < 0)
            fLocalDir = new File(fLocalDir.getAbsolutePath() + ".html") ;

          try {
            new HTMLGenerator(fLocalDir, fInputIDLFile, prg, xmlStructure)
            .generate() ;

            String[] options = { "OK", "View" } ;
            // The option dialog returns the button index, so 1 is "View".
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


  /**
   * The default name is "sample-<root>.xml" in the work path. When a mapping file name is known it
   * becomes "<mapping name>-<root>.xml", for example "orders.xml" with root "Invoice" gives
   * "orders-Invoice.xml".
   */
  private void jmGenerateSampleXML_actionPerformed(ActionEvent e)
  {
  int xmlI = getIndexOfXMLAsSelected() ;

    if(xmlI >= 0)
    {
      XMLStructure xmlStructure =  XMLStructure.getStructure(xmlI) ;
      char direction  = getDirectionFromRadioButtons() ;
      Part rootPart   = xmlStructure.getRoot(direction);

      // Nothing is offered when the structure has no root for the chosen direction.
      if(rootPart != null)
      {
        // Default output filename is "sample-<root>.xml", else "<mapping file>-<root>.xml"
          jfcFileIO.setDialogTitle("Create sample XML...") ;
        File   fInitialSelection = new File(fWorkpath,
                                            "sample-" + rootPart.getName() + ".xml") ;
        if (fProposedXML != null)
        {
        String sIDLGenericName2 = fProposedXML.getName() ;
        int idxDot = sIDLGenericName2.lastIndexOf('.') ;
          // A dot at position 0 is not treated as an extension, so ".xml" keeps its full name as
          // the base.
          if (idxDot > 0)
            sIDLGenericName2  = sIDLGenericName2.substring(0, idxDot) ; 
        String sProg2           = sIDLGenericName2 + "-"
                                + rootPart.getName() + ".xml" ;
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
           
          // As for HTML, ".xml" is added only when the chosen name contains no dot.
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

	/**
	 * Asks for confirmation only when mappings already exist. Any answer other than OK leaves them
	 * untouched.
	 */
	private void jmMappingAll_actionPerformed(ActionEvent e, int mappingMode)
	{
		if (XMLStructure.isMappingsAvailable())
			if (JOptionPane.showConfirmDialog(	this,
																					"There are already mappings defined for programs! Continue?",
																					"Mapping for all programs",
                                          javax.swing.JOptionPane.OK_CANCEL_OPTION,
                                          javax.swing.JOptionPane.QUESTION_MESSAGE) != 0)
			return ;
	
		generateMappingForAllPrograms(mappingMode) ;
	}

}
