/*
 * Shows a non-modal dialog with three check boxes that edit an IDLXMLMappingParameter in place.
 * setValues must be called before the dialog is used: it stores the parameter object and copies
 * its flags into the boxes. OK writes the three box states back into that same object and closes
 * the dialog; Cancel and the window close button close it without writing. The preserve-structure
 * box is enabled only while the add-array-element box is ticked.
 */
package com.zallador.entirex.xml.me;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IDLXMLMappingParameterDialog
    extends PortableDialog {
  private JPanel jpMain = new JPanel();
  private JPanel jpDetails = new JPanel();

  private JButton jbOK = new JButton();
  private JButton jbCancel = new JButton();
  private JPanel jpButtons = new JPanel();
  private GridBagLayout gblMain = new GridBagLayout();
  private GridLayout glDetails = new GridLayout();
  private GridLayout glButtons = new GridLayout();
  private JCheckBox jcbAddArrayElt = new JCheckBox();
  private JCheckBox jcbPreserveStructure = new JCheckBox();
  private JCheckBox jcbTopLevelAttr = new JCheckBox();
  private JPanel jpArray = new JPanel();

  /**
   * Set by setValues and null until then; jbOK_actionPerformed writes into this object.
   */
  private IDLXMLMappingParameter pMappingPar = null;

  public IDLXMLMappingParameterDialog(Frame frame) {
    // The false argument makes the dialog non-modal, so callers do not block while it is open.
    super(frame, "", false);
    jbInit();
    pack(440, 210);
  }

  void jbCancel_actionPerformed(ActionEvent e) {
    dispose();
  }

  private void jbInit() {
    setTitle("Mapping parameter");
    jpButtons.setLayout(glButtons);
    jbOK.setToolTipText("OK");
    jbOK.setText("OK");
    jbOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbOK_actionPerformed(e);
      }
    });
    jbCancel.setToolTipText("Cancel");
    jbCancel.setText("Cancel");
    jpDetails.setLayout(glDetails);
    glDetails.setColumns(1);
    // Three rows in one column: the add-array box, the panel holding the preserve box, and the
    // top-level box.
    glDetails.setRows(3);
    jbCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbCancel_actionPerformed(e);
      }
    });
    this.addWindowListener(new
                           IDLXMLMappingParameterDialog_this_windowAdapter(this));
    jpMain.setLayout(gblMain);
    glButtons.setHgap(4);
    jcbAddArrayElt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jcbAddArrayElt_actionPerformed(e);
      }
    });
    jcbAddArrayElt.setText("Generate additional element level for arrays");
    jpMain.setMaximumSize(new Dimension(385, 165));
    jpMain.setPreferredSize(new Dimension(385, 165));
    jpMain.setMinimumSize(new Dimension(385, 165));
    jpMain.setToolTipText("Parameter for IDL-to-XML mapping");
    jcbPreserveStructure.setText("Preserve array dimensions by multiple element levels");
    jcbTopLevelAttr.setText("Allow attributes at the first structure level");
    jpDetails.setMaximumSize(new Dimension(360, 105));
    jpDetails.setMinimumSize(new Dimension(360, 105));
    jpDetails.setPreferredSize(new Dimension(360, 105));
    jpButtons.setMaximumSize(new Dimension(150, 27));
    // Row 0 takes all extra space and stretches the details panel; row 1 has weighty 0 and no
    // fill, so the buttons keep their preferred size.
    jpMain.add(jpDetails,
               new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.BOTH,
                                      new Insets(15, 15, 15, 15), 0, 0));
    jpDetails.add(jcbAddArrayElt, null);
    jpDetails.add(jpArray, null);
    jpArray.add(jcbPreserveStructure, null);
    jpDetails.add(jcbTopLevelAttr, null);
    jpMain.add(jpButtons,
               new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.NONE,
                                      new Insets(4, 8, 4, 8), 0, 0));
    jpButtons.add(jbOK, null);
    jpButtons.add(jbCancel, null);
    // Pressing Enter triggers OK, and Cancel is kept from becoming the default button.
    this.getRootPane().setDefaultButton(jbOK);
    jbCancel.setDefaultCapable(false);
    this.getContentPane().add(jpMain);
  }

  void jbOK_actionPerformed(ActionEvent e) {
    // The preserve flag is written back even when its box is disabled, keeping whatever state it
    // last showed.
    pMappingPar.setAddArrayElement(jcbAddArrayElt.isSelected());
    pMappingPar.setPreserveArrayStructure(jcbPreserveStructure.isSelected());
    pMappingPar.setTopLevelAttributes(jcbTopLevelAttr.isSelected());
    dispose();
  }

  void jcbAddArrayElt_actionPerformed(ActionEvent e) {
    // Runs on user clicks of the add-array box, keeping the dependent box in step with it.
    jcbPreserveStructure.setEnabled(jcbAddArrayElt.isSelected());
  }

  void processWindowClosing(WindowEvent e) {
    dispose();
  }

  public void setValues(IDLXMLMappingParameter pMappingPar) {
    this.pMappingPar = pMappingPar;
    jcbAddArrayElt.setSelected(pMappingPar.getAddArrayElement());
    // setSelected does not fire an action event, so the enabled state is synced here by hand.
    jcbPreserveStructure.setEnabled(jcbAddArrayElt.isSelected());
    jcbPreserveStructure.setSelected(pMappingPar.getPreserveArrayStructure());
    jcbTopLevelAttr.setSelected(pMappingPar.getTopLevelAttributes());
  }
}
