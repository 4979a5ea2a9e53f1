package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Main editor frame: an XML structure tree with a detail panel and a popup menu, also serving as
 * drag source, drop target and clipboard owner.
 */
public class XMLMEFrame extends JFrame
implements
DragGestureListener,
DragSourceListener,
DropTargetListener,
AnyTreeNodeSelector,
ClipboardOwner
{
  DNDTree jtXMLStructure = null;
  private JPanel jpXMLNodeDetails = new JPanel();
  private JPanel jpXMLNodeDetailsTxt = new JPanel();
  private JPanel jpXMLNodeDetailsVal = new JPanel();
  private GridLayout glXMLNodeDetailsTxt = new GridLayout();
  private GridLayout glXMLNodeDetailsVal = new GridLayout();

  private BorderLayout blXMLNodeDetails = new BorderLayout();
  /**
   * Only one of the two parts is consulted for shared fields; when both are set, the XML part is
   * used.
   */
  XMLTreePart
  pXMLNodeInDetailView = null;
  TaminoMappingPart
  pTaminoNodeInDetailView = null;
  private JLabel     jlXDVName                 = new JLabel();
  JTextField         jtfXDVName                = new JTextField();
  private JLabel     jlXDVMapping              = new JLabel();
  private JTextField jtfXDVMapping             = new JTextField();
  JPopupMenu         jmpXDVMappingPopup        = new JPopupMenu();
  private JLabel     jlXDVFormat               = new JLabel();
  private JComboBox      jcbXDVFormat              = new JComboBox();
  private JLabel     jlXDVLength               = new JLabel();
  private JTextField jtfXDVLength              = new JTextField();
  private JLabel     jlXDVDefault              = new JLabel();
  private JTextField jtfXDVDefault             = new JTextField();
  private JLabel     jlXDVEncoding             = new JLabel();
  private JTextField jtfXDVEncoding            = new JTextField();
  private JLabel     jlXDVNamespacePrefix      = new JLabel();
  private JTextField jtfXDVNamespacePrefix     = new JTextField();
  private JLabel     jlXDVNamespaceURI         = new JLabel();
  private JTextField jtfXDVNamespaceURI        = new JTextField();
  private JLabel     jlXDVMinOccurrences       = new JLabel();
  private JTextField jtfXDVMinOccurrences      = new JTextField();
  private JLabel     jlXDVMaxOccurrences       = new JLabel();
  private JTextField jtfXDVMaxOccurrences      = new JTextField();

  /**
   * Builds the detail panel as a label column and a value column, and wires each field so that
   * edits are written straight into the part in view and flagged as unsaved.
   */
  private void
  initXMLNodeDetailsPanel() {
    // Style 0 is plain; labels and fields use the same 11-point font.
    Font fontLabels = new Font("Dialog", 0, 11);
    Font fontFields = new Font("Dialog", 0, 11);
    int leftAlignedText = JTextField.LEFT;

    /****************************************/
    /*    XML NODE DETAILS IN BORDERED LO   */
    /****************************************/
    glXMLNodeDetailsTxt.setRows(10);
    glXMLNodeDetailsTxt.setColumns(1);
    glXMLNodeDetailsVal.setRows(10);
    glXMLNodeDetailsVal.setColumns(1);
    jpXMLNodeDetails.setLayout(blXMLNodeDetails);
    jpXMLNodeDetailsTxt.setLayout(glXMLNodeDetailsTxt);
    jpXMLNodeDetailsVal.setLayout(glXMLNodeDetailsVal);
    // WEST gets the labels' preferred width and CENTER stretches the value column over the rest.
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
    // The name is read-only here; the popup on this field carries the Rename item.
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

    // The items are added before the action listener below is registered, so the first item
    // becoming the selection during the fill never reaches modifyPart.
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

    // The mapping popup starts empty; nothing in this method adds items to it.
    jmpXDVMappingPopup.removeAll();

    /****************************************/
    /*    LISTENERS                         */
    /****************************************/

    jcbXDVFormat.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          modifyPart();
        }

        // Copies the chosen format into the part in view; "-" also clears its length and default.
        private void modifyPart() {
          DefaultTreeModel treeModel
          = (DefaultTreeModel)(jtXMLStructure.getModel());
          String selectedItem = (String) jcbXDVFormat.getSelectedItem();
          // An XML part takes precedence: when both detail-view parts are set, only the XML part
          // gets the format and the Tamino part is left untouched.
          if (pXMLNodeInDetailView != null) {
            pXMLNodeInDetailView.setFormat(selectedItem);
            /* "-" means no format: reset length and default */
            if (selectedItem.equals("-")) {
              pXMLNodeInDetailView.setFormatVoid();
              // setText fires this field's own document listener, so the part's length is written
              // back as "0" after setFormatVoid, and the change is flagged a second time.
              jtfXDVLength.setText("0");
              // Likewise this fires the default field's listener, which stores the empty string as
              // the part's default.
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
          // This runs whether or not either part was updated, and always targets pSelectedXMLNode
          // rather than the part edited.
          treeModel.nodeChanged(pSelectedXMLNode);
        }
      } /* jcbXDVFormat.addActionListener */
    ); /* jcbXDVFormat */

    jtfXDVLength.getDocument().addDocumentListener(
      new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
          modifyPart();
        }
        // Plain text documents report only attribute changes here, so text edits never arrive
        // through this method.
        public void changedUpdate(DocumentEvent e) {
        }
        // setText on a JTextField fires a remove and then an insert, so the part briefly receives
        // an empty string before the new value; setters must accept "".
        public void removeUpdate(DocumentEvent e) {
          modifyPart();
        }

        // Every keystroke stores the raw text as the length; no parsing or range check happens
        // here.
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

        // Only XML parts get an encoding; with just a Tamino part in view, edits are dropped, and
        // no tree node is redrawn.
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
          // Unlike the format, length and default fields, the tree refresh runs only when an XML
          // part is in view.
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

        // Like the encoding field, this neither updates a Tamino part nor redraws the tree node.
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

    // The popup trigger comes on press on some platforms and on release on others, so both
    // handlers check isPopupTrigger.
    jtfXDVName.addMouseListener(
      new MouseAdapter () {
        public void mouseReleased(MouseEvent e) {
          if (e.isPopupTrigger()) {
            // The read-only name field offers the same popup as the tree, which includes Rename.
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

  JPopupMenu jmpXMLPopup = new JPopupMenu();
  private JMenuItem jmpxNew            =new JMenuItem("New child node");
  private JMenuItem jmpxInsertBefore   =new JMenuItem("Insert before");
  private JMenuItem jmpxInsertAfter    =new JMenuItem("Insert after");
  private JMenuItem jmpxElementType    =new JMenuItem("Set to Element");
  private JMenuItem jmpxAttributeType =new JMenuItem("Set to Attribute");
  private JMenuItem jmpxRename        =new JMenuItem("Rename");
  private JMenuItem jmpxRemove        =new JMenuItem("Remove");
  private JMenuItem jmpxRemoveMapping =new JMenuItem("Unmap");
  private JMenuItem jmpxToTop          =new JMenuItem("Bring to top");
  private JMenuItem jmpxToBottom       =new JMenuItem("Bring to bottom");
  private JMenuItem jmpxUp             =new JMenuItem("Move up");
  private JMenuItem jmpxDown           =new JMenuItem("Move down");
  private JMenuItem jmpxCut            =new JMenuItem("Cut");
  private JMenuItem jmpxPaste          =new JMenuItem("Paste");
  private JMenuItem jmpxDetails        =new JMenuItem("Details");

  /**
   * Fills the tree popup and routes each item to its handler with a one-letter or numeric code.
   */
  private void initXMLTreePopupMenu() {
    jmpXMLPopup.add(jmpxNew);
    jmpxNew.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        // 'N' adds a child, 'B' inserts before and 'A' inserts after the selected node.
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
    // Separators split the popup into groups for structure edits, type conversion, reordering with
    // cut and paste, and details.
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
        e, 1);
      }
    });
    jmpXMLPopup.add(jmpxAttributeType);
    jmpxAttributeType.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        /* 2: convert to attribute */
        jmpxTypeConversion_actionPerformed(
        e, 2);
      }
    });

    jmpXMLPopup.addSeparator();
    jmpXMLPopup.add(jmpxToTop);
    jmpxToTop.addActionListener(new ActionListener()  {
      public void actionPerformed(ActionEvent e) {
        // Here 'B' means bottom, not before as in the insert items; the letters are read by a
        // different method.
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
   * The detail listeners pass this node to nodeChanged after changing the part in view, so it must
   * be the tree node that shows that part.
   */
  DefaultMutableTreeNode pSelectedXMLNode = null;

}
