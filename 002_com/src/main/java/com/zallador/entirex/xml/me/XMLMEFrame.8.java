package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCProgram;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener, AnyTreeNodeSelector, ClipboardOwner
 {
/*-------------------------------------*
 | Class Members                       |
 *-------------------------------------*/
	// Files, current paths
 	private File                      fInputIDLFile = null;	// input IDL file
	private File                      fInputIDLXMLMapFile = null; // input IDL-XML mapping file
	private boolean                   bDidModificationsSinceWrite = false; // modifications since open or save

	// What to generate and how
 	private IDLXMLMappingParameter    pIDLXMLMappingParameter = new IDLXMLMappingParameter(); // What and how to generate

 	// Current work path
 	private File                      fWorkpath = null;	// , e.g., .../idl
 	private File                      fProposedIDL = null;	// .../idl/foo.idl
 	private File                      fProposedXML = null;	// .../idl/foo.xml

 	// Menu items and status bar
 	private FileFilter                ffIDLFiles = new IDLFileFilter();		  	// *.idl
 	private FileFilter                ffXMLFiles = new XMLFileFilter();		  	// *.xml
 	private FileFilter                ffDTDFiles = new DTDFileFilter();		  	// *.dtd
 	private JCheckBoxMenuItem         jmXMLDetailView = new JCheckBoxMenuItem("XML tree node details"); // true in tree node details view mode
 	private JCheckBoxMenuItem         jmMessagesView = new JCheckBoxMenuItem("Validity check messages"); // Validity check messages visible
	private JLabel                    jlIOStatusBar = new JLabel();			// Status bar I/O
	private JLabel                    jlMappingStatusBar = new JLabel();   	// Status bar mapping

 	// Layout, switch
 	private JSplitPane                jspMain = new JSplitPane();				// Main split pane
  	/**
  	 * Toggled by the switch view menu; decides which tree is drawn on which side of the split
  	 * pane.
  	 */
  	private boolean                   bJspSwitched = false;              	// Is pIDLTree before pXMLTree
 	private JFileChooser              jfcFileIO = new JFileChooser();		// File chooser for I/O

 	// Selection, cut and paste
 	DefaultMutableTreeNode            pSelectedXMLNode = null;				// Currently selected XML tree node
 	/**
 	 * Holds one cut part until it is pasted; null means nothing to paste.
 	 */
 	private XMLTreePart               pCutPasteXMLTreePart = null;			// XML tree part cut for a later paste

/*-------------------------------------*
 | Action handlers for menus           |
 *-------------------------------------*/

 	// jmMappingParameter, mapping parameter dialog
 	public void jmMappingParameter_actionPerformed(ActionEvent e) {

 		final IDLXMLMappingParameterDialog  pDialog = new IDLXMLMappingParameterDialog(this);
 		pDialog.setValues(pIDLXMLMappingParameter);
 		// Center on this frame
 		Dimension dsize = pDialog.getPreferredSize();
 		Dimension ssize = getSize();
 		Point     spos  = getLocation();
        // Centers the dialog on this frame, e.g. frame 800x600 at (100,50) and dialog 400x300 give
        // (300,200).
        pDialog.setLocation((ssize.width  - dsize.width)  / 2 + spos.x, (ssize.height - dsize.height) / 2 + spos.y);
        // Go go go
        pDialog.setModal(true);
        // Modal, so this blocks until the dialog is closed.
        pDialog.show();
 	}

 	// jmMapping, generate mapping as selected
 	void jmMapping_actionPerformed(ActionEvent e, int lREngine) {
 		generateMappingAsSelected(lREngine);
 	}

	// jmMessagesView, check validity view
	public void jmMessagesView_actionPerformed(ActionEvent e) {
		setCheckValidityViewVisible(jmMessagesView.isSelected());
	}

	// jmOpenDTD, Open DTD...
	void jmOpenDTD_actionPerformed(ActionEvent e) {

		// Returns early when the user cancels the unsaved-changes prompt.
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
			pDTDHandler.readDTD(theFile, idl, program, idlDirection);
			drawXMLTreeAsSelected();
			// Reading a DTD changes the mapping, so it counts as an unsaved modification.
			bDidModificationsSinceWrite = true;
		}
	}

 	// jmOpenIDL, Open IDL...
 	void jmOpenIDL_actionPerformed(ActionEvent e) {

 		if (keepModificationsSinceWrite()) {
			return;
		}

		jfcFileIO.setDialogTitle("Open IDL file...");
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
			// Kept so a failed parse can restore the previously opened IDL file and title.
			File savedInputIDLFile = fInputIDLFile;
			fInputIDLFile = jfcFileIO.getSelectedFile();
			// Only a name without any dot gets the default extension; "foo" becomes "foo.idl", but
			// "foo.bar" is kept as typed.
			if (fInputIDLFile.getName().indexOf('.') < 0) {
				fInputIDLFile = new File(fInputIDLFile.getAbsolutePath() + ".idl");
			}
			fProposedIDL = fInputIDLFile;
			setTitle("EntireX XML Mapping Editor - " + fInputIDLFile.getName());
			if (parseIDL()) {
				String idlPath = fInputIDLFile.getAbsolutePath();
				// The proposed mapping file swaps the last extension of the path, e.g.
				// "/w/foo.idl" becomes "/w/foo.xml".
				int posOfDot = idlPath.lastIndexOf('.');
				String xmlPath;
				if (posOfDot >= 0) {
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
		File proposedXMLFile = null;
		if (fInputIDLFile != null) {
			proposedXMLFile = fInputIDLFile;
		}
		// A previously proposed mapping file wins over one derived from the IDL file.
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
		File theFile = fWorkpath;
		if (fProposedXML != null) {
			theFile = fProposedXML;
		}
		// Proposes "<mapping name>-<program>.dtd", e.g. "/w/foo.xml" with program P gives
		// "/w/foo-P.dtd".
		String xmlPath = theFile.getAbsolutePath();
		int posOfDot = xmlPath.lastIndexOf('.');
		if (posOfDot >= 0) {
			xmlPath = xmlPath.substring(0, posOfDot);
		}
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

		if (fProposedXML != null) {
			// Saves in place when a mapping file is known, otherwise asks for one.
			saveIDLXMLMapping(fProposedXML);
		} else {
			saveIDLXMLMappingAs();
		}
	}

	// jmSwitchView, Switch view
	void jmSwitchView_actionPerformed(ActionEvent e) {

		// Toggle jspSwitcher, set split position to 1/3 of app total size
		bJspSwitched = !bJspSwitched;
		// Divider goes to one third of the frame width; both trees are redrawn because their sides
		// were swapped.
		jspMain.setDividerLocation(getWidth() / 3);
		drawIDLTreeAsSelected();
		drawXMLTreeAsSelected();
	}

	// jmXMLDetailView, Tree detail view in XML mapping tree
	void jmXMLDetailView_actionPerformed(ActionEvent e) {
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
		if (indexOfXML >= 0) {
			XMLStructure structure = XMLStructure.getStructure(indexOfXML);

			TaminoMapping taminoMapping   = structure.getTaminoMapping();
			// Validity before the dialog is needed to tell the three transitions apart: became
			// valid, stayed valid, became invalid.
			boolean        bWasValid        = taminoMapping.isValid();
			TaminoMappingDialog dialog            = new TaminoMappingDialog(this, taminoMapping);
			dialog.setModal(true);
			Dimension      screenDim         = Toolkit.getDefaultToolkit().getScreenSize();

			// Places the dialog left of the XML pane, then clamps it into the screen.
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
			if (taminoMapping.isValid()) {
				flagModificationsSinceWrite();
				// Only a newly valid mapping gets a pseudo root; an already valid one just takes
				// over a possibly changed root name in both directions.
				if ( ! bWasValid) {
					// Must generate pseudo root Node!
					addTaminoPseudoRoot(idlProgram, structure);
				} else {
					// Root could have been renamed, set names
					structure.getRoot('I').setName(structure.getTaminoRootName());
					structure.getRoot('O').setName(structure.getTaminoRootName());
				}
			} else if (bWasValid && ! taminoMapping.isValid()) {
				// Mapping was valid and no longer is, so the pseudo root goes in both directions.
				// An unchanged invalid mapping is not flagged as modified.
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
		// The old selection belongs to the tree of the previous direction, so it is cleared before
		// redrawing.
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

		// Returns true only when the caller must abort: Cancel or closing the prompt. Yes runs
		// save-as first, and No discards; both let the caller continue.
		boolean bCancel = false;
		if (bDidModificationsSinceWrite) {
			int choice = JOptionPane.showConfirmDialog(this,
			"There are modifications to the current XML mapping! Do you want to save it?",
			"Confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// YES or NO -> continue as requested
			if (choice == JOptionPane.YES_OPTION || choice == JOptionPane.NO_OPTION) {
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

		if (pSelectedXMLNode != null) {
			Object  pNodeUserObject = pSelectedXMLNode.getUserObject();
			if ((pNodeUserObject != null) && (pNodeUserObject instanceof XMLTreePart)) {
				XMLTreePart actPart = (XMLTreePart)pNodeUserObject;
				TreePart    father = actPart.getXMLFather();
				// The root has no father and is never moved.
				if (father != null) {					// Could be the specially marked ROOT!
					Vector parts = father.getParts();	// Take old father's part vector
					int idx = parts.indexOf(actPart); 	// Index of current part in parts vector of the father
					if (idx >= 0) {
						switch (actionCode) {
						case 'T':		// Top
							parts.removeElementAt(idx);
                            parts.insertElementAt(actPart, 0);
                            break;
                        case 'U':		// One up
                        	// Up is ignored for the first entry.
                        	if (idx >= 1) {
	                        	parts.removeElementAt(idx);
								parts.insertElementAt(actPart, idx - 1);
							}
							break;
                        case 'D':		// One down
                        	// Down is ignored for the last entry; idx must be at most size - 2.
                        	if (idx <= parts.size() - 2) {
	                            parts.removeElementAt(idx);
								parts.insertElementAt(actPart, idx + 1);
							}
							break;
                        case 'B':		// Bottom
	                        parts.removeElementAt(idx);
							// After removal the vector is one shorter, so inserting at size()
							// appends; e.g. size 4, idx 1: remove leaves 3, insert at 3 is the
							// end.
							parts.insertElementAt(actPart, parts.size());
							break;
						}
						// Any recognized selection marks the mapping modified and redraws the
						// tree, even when the part kept its place.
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
		// The work path is taken from the IDL file itself, not its directory, so later choosers
		// open next to that file.
		fWorkpath = new File(fInputIDLFile.getPath());

		setStatusBar("Parsing IDL...");

		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// Wait cursor is set before loading. Mappings and trees are rebuilt even when loading
		// fails; the result is only returned so the caller can restore the previous file.
		boolean bSuccess = IDLLoader.loadAndInstallIDL(this, fInputIDLFile, false, null);

		// All xml trees
		generateAllMappings();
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
		File                    parsedIDLfile = loader.loadXML(jlIOStatusBar, messages, false, false, null);
		// A null result means loading failed; then only status bar and cursor are reset here.
		// Messages are shown in both cases.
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
			Object  pNodeUserObject = pSelectedXMLNode.getUserObject();
			if ((pNodeUserObject != null) && (pNodeUserObject instanceof XMLTreePart)) {
				XMLTreePart actPart = (XMLTreePart)pNodeUserObject;
				// Specially marked parts never accept a pasted child.
				if (actPart.isSpecial()) {
					return;
				}
				boolean bAllowPaste = true;
				if (pCutPasteXMLTreePart == null) {
					bAllowPaste = false;
					JOptionPane.showMessageDialog(this, "No XML part cut before!", "Paste",  JOptionPane.ERROR_MESSAGE);
				} else {
					XMLTreePart xmlFather = actPart.getXMLFather();
					// Does father have an attribute with that name ?
					if ( ! xmlFather.attributesHaveDifferentNames(0, pCutPasteXMLTreePart.getName())) {
						JOptionPane.showMessageDialog(this, "Not allowed, attribute names are not unique",
						"Validity check", JOptionPane.ERROR_MESSAGE);
						bAllowPaste = false;

					} else {
						// Do any children of the father exist with the same name?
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
					actPart.setPartType(1);
					// Clearing the buffer means a cut part can be pasted only once.
					pCutPasteXMLTreePart = null;
					flagModificationsSinceWrite();
					drawXMLTreeAsSelected();
				}
			}
		}
	}

	// processWindowEvent, clicking the window close X
	protected void processWindowEvent(WindowEvent e) {

		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// When exit is cancelled the closing event is swallowed, so the window stays open.
			if (isExitCancelled()) {
				return;
			}
			// Default handling runs before the application is closed.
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
		if (indexOfXML >= 0) {
			TreePart pRoot = getXMLTreePartAsSelected(indexOfXML);
			if (pRoot != null) {
				pRoot.removeIDLProgramMapping();
			}
		}
	}

	// removeTaminoPseudoRoot, remove the Tamino pseudo root for both directions
	private void removeTaminoPseudoRoot(RPCProgram idlProgram, XMLStructure structure) {

		removeTaminoPseudoRoot(idlProgram, structure, 'I');
		removeTaminoPseudoRoot(idlProgram, structure, 'O');
	}

	// removeTaminoPseudoRoot, remove the Tamino pseudo root; its first child becomes the new root
	private void removeTaminoPseudoRoot(RPCProgram idlProgram, XMLStructure structure, char direction) {

		TreePart origREquestRoot = structure.getRoot(direction);
		if (origREquestRoot != null) {
			origREquestRoot.removeIDLProgramMapping();
			// First child of the pseudo root becomes the new root
			XMLTreePart newRoot = null;
			// The first child of the pseudo root becomes the new root and carries the program
			// mapping; without children the root for that direction becomes null.
			if (origREquestRoot.getParts().size() > 0) {
				newRoot = (XMLTreePart)origREquestRoot.getParts().elementAt(0);
				// Detached first so the new root no longer hangs below the old pseudo root.
				newRoot.unlinkPart();
				newRoot.setIDLProgram(idlProgram);
				newRoot.setIDLProgramMapping(true);
			}
			structure.setRoot(direction, newRoot);
		}
	}
}
