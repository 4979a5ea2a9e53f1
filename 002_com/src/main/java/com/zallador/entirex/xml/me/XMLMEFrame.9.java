package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Main window of the mapping editor. It is the drag source and drop target for the IDL and XML
 * trees, and owns clipboard contents it places.
 */
public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector, ClipboardOwner {

	private File       fInputIDLFile              = null;
	/**
	 * Set by edits. Cleared only by a successful write in saveIDLXMLMapping, so a failed save
	 * leaves it set.
	 */
	private boolean    bDidModificationsSinceWrite = false;
	private File       fWorkpath                  = null;
	private File       fProposedIDL               = null;
	private File       fProposedXML               = null;
	private FileFilter ffXMLFiles = new XMLFileFilter();

	private JCheckBoxMenuItem jmDetailAndMappingView = new JCheckBoxMenuItem("IDL / XML node details");
	private JCheckBoxMenuItem jmMessagesView         = new JCheckBoxMenuItem("Validity check messages");
	private JLabel           jlIOStatusBar          = new JLabel();
	private JLabel           jlDragDropStatusBar    = new JLabel();
	private JComboBox        jcLibrary              = new JComboBox();
	private JComboBox        jcProgram              = new JComboBox();
	private JRadioButton     jrbIncomingXML         = new JRadioButton();
	private JRadioButton     jrbOutgoingXML         = new JRadioButton();
	private JPanel           jpMain                 = new JPanel();
	private JSplitPane       jspMainDetails         = new JSplitPane(); //horiz: tree left, details right
	private JSplitPane       jspMainMessages        = new JSplitPane(); //vert:  messages bottom
	DNDTree                  jtIdlStructure         = null;
	DNDTree                  jtXMLStructure         = null;
	private JFileChooser     jfcFileIO              = new JFileChooser();
	private JSplitPane       jspIdlXMLNodeDetails   = new JSplitPane();
	/**
	 * Remembered divider location of the details pane. Zero means nothing is remembered yet.
	 */
	private int              iIdlXMLNodeDetailsWidth = 0;
	XMLTreePart              pXMLNodeInDetailView   = null;
	TaminoMappingPart        pTaminoNodeInDetailView= null;
	private RPCParam         pIDLNodeInDetailView   = null;
	/**
	 * Pointer position of the current drag. It must be set before setDragDropStatusText runs,
	 * which reads it without a null check.
	 */
	private Point            ptDragOver             = null;
	private Object           oDraggedObject         = null;
	private JScrollPane      jspMessagesView        = new JScrollPane();
	JTextField               jtfXDVName             = new JTextField();
	private JTextField       jtfXDVMapping          = new JTextField();
	/**
	 * Format of a node
	 */
	private JComboBox        jcbXDVFormat           = new JComboBox();
	/**
	 * Length of a node
	 */
	private JTextField       jtfXDVLength           = new JTextField();
	/**
	 * Default of a node
	 */
	private JTextField       jtfXDVDefault          = new JTextField();
	private JTextField       jtfXDVEncoding         = new JTextField();
	private JTextField       jtfXDVNamespacePrefix  = new JTextField();
	private JTextField       jtfXDVNamespaceURI     = new JTextField();
	/**
	 * minOccurrences for a node
	 */
	private JTextField       jtfXDVMinOccurrences   = new JTextField();
	/**
	 * maxOccurrences for a node
	 */
	private JTextField       jtfXDVMaxOccurrences   = new JTextField();
	DefaultMutableTreeNode pSelectedIDLNode = null;
	DefaultMutableTreeNode pSelectedXMLNode = null;

	final void removeXMLTreePart()
	{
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
					// A negative index means nothing is selected as root, and then nothing is
					// removed.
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
									XMLTreePart xf = xmpl.getXMLFather();
									xmpl.unlinkPart();
									if (selected == JOptionPane.NO_OPTION)
									{
										// Keep the descendants: move them up to the father
										for (int n = 0; n < xmpl.getNumberOfParts(); n++)
										{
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
						// Reached only when a part was actually unlinked, because every cancel
						// path returns first. A cancelled removal therefore never marks the
						// mapping as modified.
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
	 * Returns the name applied, or null if nothing was renamed. That covers a special part, a
	 * cancelled dialog, an unchanged name and a clashing attribute name. A caller passing an empty
	 * string gets it back unchanged and nothing is renamed.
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
				if (name == null || name.equals(p.getName()))
				{
					drawXMLTreeAsSelected();
					return null;
				}
			}			
			
			if (name != null && name.length() > 0) {
				// Check uniqueness
				XMLTreePart xf = p.getXMLFather();
				// Duplicate attribute names are rejected outright. Duplicate element names below
				// only raise a warning and the rename still happens.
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
			return name;
		}
		return null;
	}

	public void saveIDLXMLMapping(File fWrite)
	{
		XMLMappingWriter xmw = new XMLMappingWriter(fInputIDLFile, fWrite);
		try
		{
			xmw.writeMapping();
			// The flag is cleared and the title updated only after writeMapping returns without an
			// IOException.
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
		File fDefaultPath = fWorkpath;
		if (fProposedXML != null)
		{
			fDefaultPath = fProposedXML;
		}
		String p = fDefaultPath.getAbsolutePath();
		String s;
		// The extension of the proposed path is replaced with ".xml". For example,
		// "/work/order.idl" becomes "/work/order.xml" and "/work/order" becomes "/work/order.xml".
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
			// ".xml" is appended only when the chosen name has no dot at all. "map" becomes
			// "map.xml", while "map.v2" is kept as typed.
			if (fWrite.getName().indexOf('.') < 0)
				fWrite = new File (fWrite.getAbsolutePath() + ".xml");
			// The proposals are recorded before the write, so they hold even if saving fails.
			fProposedIDL = fInputIDLFile;
			fProposedXML = fWrite;
			saveIDLXMLMapping(fWrite);
		}
	}

	public void selectIDLTreeNode(RPCProgram p, RPCParam paramSelect, char direction)
	{
		selectLibPrgIO(p, direction);
		pSelectedIDLNode = jtIdlStructure.selectIDLTreeNode(p, paramSelect);
		
		showIdlNodeDetails();
	}

	private void selectLibPrgIO(RPCProgram p, char direction)
	{
		RPCProgram pPCurrent = getIDLProgramAsSelected();
		char cDirection = getDirectionFromRadioButtons();

		if (pPCurrent != p)
		{
			int libIdx = IDL.getLibraryIndexForProgram(p);
			int prgIdx = IDL.getProgramIndexForLibraryIndex(libIdx, p);
			jcLibrary.setSelectedIndex(libIdx);
			jcProgram.setSelectedIndex(prgIdx);
		}
		// The XML tree is redrawn here only when the direction changes. 'O' selects outgoing, and
		// any other character selects incoming.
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
		if (bEnable)
		{
			jspMainMessages.setBottomComponent(jspMessagesView);
			if (!jspMessagesView.isVisible())
			{
				// A height below 1 means the split pane has not been laid out yet, so the frame
				// height is used instead. Otherwise about 70 pixels are left for the messages.
				// This runs only when the view was hidden, so a divider the user moved is kept.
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
		// Selecting the closest row also moves the tree selection to follow the pointer. Every
		// user object in the XML tree must be a Part for the cast below.
		TreePath pPath = jtXMLStructure.getClosestPathForLocation(ptDragOver.x, ptDragOver.y);
		jtXMLStructure.setSelectionPath(pPath);
		Part oNode = (Part)((DefaultMutableTreeNode)pPath.getLastPathComponent()).getUserObject();
		boolean nodeIsTaminoMapping = oNode instanceof TaminoMappingPart;
		String strDropStatus = "";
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
			int dropAction = dtde.getDropAction();
			// A copy action reads as "into" the node, and a move action reads as "before" or
			// "after" it. Neither applies to Tamino mapping nodes.
			if (dropAction == DnDConstants.ACTION_COPY && !nodeIsTaminoMapping)
			{
				strDropStatus += " into " + oNode.getName();
			}
			else if (dropAction == DnDConstants.ACTION_MOVE && !nodeIsTaminoMapping)
			{
				Rectangle rBounds = jtXMLStructure.getPathBounds(pPath);
				// The upper half of the row means before, the lower half means after. For example,
				// a row at y=40 with height 18 gives "before" for y below 49.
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
			jspMainDetails.setRightComponent(jspIdlXMLNodeDetails);
			if (!jspIdlXMLNodeDetails.isVisible())
			{
				// A stored width of zero, or one within 10 pixels of the pane width, is replaced.
				// For example, a pane 800 wide gives 595.
				if (iIdlXMLNodeDetailsWidth < 1 || iIdlXMLNodeDetailsWidth > jspMainDetails.getWidth()-10)
					iIdlXMLNodeDetailsWidth = jspMainDetails.getWidth()-205;
				jspMainDetails.setDividerLocation(iIdlXMLNodeDetailsWidth);
			}
		}
		else
		{
			// The current divider is saved so that showing the pane again restores it.
			iIdlXMLNodeDetailsWidth = jspMainDetails.getDividerLocation();
			jspMainDetails.setRightComponent(null);
		}
		jspIdlXMLNodeDetails.setVisible(bEnable);
		jmDetailAndMappingView.setSelected(bEnable);
		jpMain.revalidate();
		// Details are filled only after the pane is visible again.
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

	/**
	 * bEnableAll controls whether name and mapping can be edited. bMap enables the mapping,
	 * format, length and default fields. bName enables the name, encoding, namespace and
	 * occurrence fields.
	 */
	private void setXMLNodeDetailsEnabled(boolean bEnableAll, boolean bMap, boolean bName)
	{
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
		// The field stays null while the details are drawn. Anything reading it during the redraw
		// sees no node, and it is set only afterwards.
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
			String sHelpFileFullname = "ejwhelp.chm";
			// With entirex.home unset, the bare file name is looked up relative to the working
			// directory.
			String entirexhome = System.getProperty("entirex.home", "");
			if (entirexhome.length() > 0)
				sHelpFileFullname = entirexhome + File.separatorChar + "bin" + File.separatorChar + sHelpFileFullname;
			File f = new File(sHelpFileFullname);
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
		drawValidityCheckMessages(vMessages);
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
		// Both fields stay null while drawing, as in showIdlNodeDetails.
		pXMLNodeInDetailView   = null;
		pTaminoNodeInDetailView= null;
		Object oNode = null;
		if (pSelectedXMLNode != null)
			oNode = pSelectedXMLNode.getUserObject();
		drawXMLNodeDetails(oNode);
		if (oNode instanceof XMLTreePart)
		{
			pXMLNodeInDetailView = (XMLTreePart)oNode;
		}
		else if (oNode instanceof TaminoMappingPart)
		{
			pTaminoNodeInDetailView = (TaminoMappingPart)oNode;
		}
	}

	/**
	 * With bSkip set, returns the first child of pXMLFrom, or null if it has none. Otherwise
	 * pXMLFrom is returned unchanged.
	 */
	private XMLTreePart skipTaminoRoot(XMLTreePart pXMLFrom, boolean bSkip)
	{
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
			// The first library is selected after refilling.
			jcLibrary.setSelectedIndex(0);
		}
	}

	private void updatePrgComboBox()
	{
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
			// The first program of the selected library is selected after refilling.
			jcProgram.setSelectedIndex(0);
		}
	}
}
