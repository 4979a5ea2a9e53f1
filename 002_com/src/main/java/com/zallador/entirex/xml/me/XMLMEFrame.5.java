package com.zallador.entirex.xml.me;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class XMLMEFrame extends JFrame implements DragGestureListener, DragSourceListener, DropTargetListener,
        AnyTreeNodeSelector, ClipboardOwner {

  private JToolBar toolBar = new JToolBar();
  private JButton jbOpenIDL = new JButton();
  private JButton jbOpenXML = new JButton();
  private JButton jbSaveXML = new JButton();
  private JButton jbMapEmpty = new JButton();
  private JButton jbMapElement = new JButton();
  private JButton jbMapAttribute = new JButton();
  private JButton jbCheckAll = new JButton();
  private JButton jbHelp = new JButton();
  private ImageIcon imiOpenIDL;
  private ImageIcon imiOpenXML;
  private ImageIcon imiSaveXML;
  private ImageIcon imiMapEmpty;
  private ImageIcon imiMapElement;
  private ImageIcon imiMapAttribute;
  private ImageIcon imiCheckAll;
  private ImageIcon imiHelp;
  private JComboBox jcLibrary = new JComboBox();
  private JComboBox jcProgram = new JComboBox();
  private GridLayout glButtonPanel = new GridLayout();
  private JPanel jpButtonPanel = new JPanel();
  private JPanel jpInOutSwitchPanel = new JPanel(); // in/out radiobuttonpanel
  private GridLayout glComboAndSwitchesLayout = new GridLayout();
  private JPanel jpLibraryPanel = new JPanel(glLibraryLabelCombo);
  private JPanel jpProgramPanel = new JPanel(glProgramLabelCombo);
  private JPanel jpComboAndSwitchesPanel = new JPanel(glComboAndSwitchesLayout);
  private BorderLayout blIosPanelBorderLayout = new BorderLayout();
  private JLabel jlLibrary = new JLabel();
  private JLabel jlProgram = new JLabel();
  private JRadioButton jrbIncomingXML = new JRadioButton();
  private JRadioButton jrbOutgoingXML = new JRadioButton();

  XMLTreePart pXMLNodeInDetailView = null;
  TaminoMappingPart pTaminoNodeInDetailView = null;

  private JTextField jtfXDVMapping = new JTextField();

  JPopupMenu jmpXDVMappingPopup = new JPopupMenu();

  private void initToolbarElements() {
    Font myFont = new Font("Dialog", Font.PLAIN, 11);

    // The 2 x 5 grid holds exactly ten cells: four buttons plus one empty label in each row,
    // matching the ten add calls below.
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
    // Save, the three mapping buttons and the checks button start disabled; only open IDL, open
    // XML and help start enabled.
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
        // Each mapping button passes its own mode to the shared handler: 1 empty, 2
        // element-preferred, 3 attribute-preferred.
        jmMapping_actionPerformed(e, 1);
      }
    });

    jbMapElement.setIcon(imiMapElement);
    jbMapElement.setFocusPainted(false);
    jbMapElement.setToolTipText("Element generation preferred mapping");
    jbMapElement.setEnabled(false);
    jbMapElement.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmMapping_actionPerformed(e, 2);
      }
    });

    jbMapAttribute.setIcon(imiMapAttribute);
    jbMapAttribute.setFocusPainted(false);
    jbMapAttribute.setToolTipText("Attribute generation preferred mapping");
    jbMapAttribute.setEnabled(false);
    jbMapAttribute.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmMapping_actionPerformed(e, 3);
      }
    });

    jbCheckAll.setIcon(imiCheckAll);
    jbCheckAll.setFocusPainted(false);
    jbCheckAll.setToolTipText("All validity checks");
    jbCheckAll.setEnabled(false);
    jbCheckAll.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent e) {
        jmChecks_actionPerformed(e, 0);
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

    jpButtonPanel.add(jbOpenIDL, null);
    jpButtonPanel.add(jbOpenXML, null);
    jpButtonPanel.add(jbSaveXML, null);
    jpButtonPanel.add(jbHelp, null);
    // An empty label fills the fifth cell so the next button starts the second row.
    jpButtonPanel.add(new JLabel(), null);
    jpButtonPanel.add(jbMapEmpty, null);
    jpButtonPanel.add(jbMapElement, null);
    jpButtonPanel.add(jbMapAttribute, null);
    jpButtonPanel.add(jbCheckAll, null);
    jpButtonPanel.add(new JLabel(), null);

    // JComboBox also fires action events on programmatic selection changes, so filling the combo
    // can trigger this handler.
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

    // The group makes the two directions mutually exclusive.
    ButtonGroup bgInOut = new ButtonGroup();
    bgInOut.add(jrbIncomingXML);
    bgInOut.add(jrbOutgoingXML);
    // Incoming is preselected so a direction is always selected. setSelected fires no ActionEvent,
    // so the radio-button handler does not run here.
    jrbIncomingXML.setSelected(true);

    // One row of three columns, filled left to right in add order: switches, program, library.
    glComboAndSwitchesLayout.setRows(1);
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

  private void initXDVMappingPopup() {
    RPCProgram prgIDL = getIDLProgramAsSelected();
    // The popup is rebuilt from scratch; without clearing, every rebuild would append duplicate
    // entries.
    jmpXDVMappingPopup.removeAll();
    // Only top-level parameters are iterated here; nested fields are added by the recursive
    // overload.
    for (int i = 0; i < prgIDL.getParams().size(); i++) {
      initXDVMappingPopup(prgIDL, (RPCParam) prgIDL.getParams().elementAt(i), getDirectionFromRadioButtons());
    }
  }

  /**
   * Walks one parameter and, recursively, its fields. A parameter whose direction is neither 'M'
   * nor cDirection is skipped together with all its nested fields, even if some field would match.
   */
  private void initXDVMappingPopup(RPCProgram prgIDL, RPCParam pIDL, char cDirection) {
    // only parameters with direction 'M' or the currently selected direction get a menu entry
    if ((pIDL.getDirection() == 'M') || (pIDL.getDirection() == cDirection)) {
      // No action command is set, so Swing reports the item text as the action command. The
      // listener resolves that text back with IDL.getFromFullPath, so this label must stay the
      // exact full path.
      JMenuItem jmi = new JMenuItem(IDL.getFullPath(prgIDL, pIDL, false));

      jmi.addActionListener(new java.awt.event.ActionListener() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          RPCProgram prgIDL;
          Part pXDV;

          pXDV = null;
          // The XML node in the detail view takes precedence over the Tamino node. A special XML
          // node falls through to the Tamino node, and if neither applies the click does nothing.
          if ((pXMLNodeInDetailView != null) && (!pXMLNodeInDetailView.isSpecial())) {
            pXDV = pXMLNodeInDetailView;
          } else if (pTaminoNodeInDetailView != null) {
            pXDV = pTaminoNodeInDetailView;
          }

          if (pXDV != null) {
            // The program is looked up again at click time instead of reusing the one the menu was
            // built from. Labels therefore resolve only while the popup matches the current
            // library, program and direction selection.
            prgIDL = getIDLProgramAsSelected();
            RPCParam pIDL = IDL.getFromFullPath(prgIDL, e.getActionCommand());

            jtfXDVMapping.setText(e.getActionCommand());

            pXDV.setIDLProgram(prgIDL);
            pXDV.setIDLMapping(pIDL);

            // The mapping is stored on the node first, so the redrawn tree shows the new
            // assignment.
            drawXMLTreeAsSelected();
          }
        }
      });
      jmpXDVMappingPopup.add(jmi);

      // Leaf parameters have no fields list, hence the null check before recursing.
      if (pIDL.fields != null) {
        for (int i = 0; i < pIDL.fields.size(); i++) {
          initXDVMappingPopup(prgIDL, (RPCParam) pIDL.fields.elementAt(i), cDirection);
        }
      }
    }
  }
}
