/*
 * Shows a modal dialog that asks for the name of a new XML node and whether it is an element or an
 * attribute. The caller opens it and, once it has closed, reads getResultName and getResultType.
 * Both results are set only when OK is pressed or Enter is hit in the name field; Cancel leaves
 * them at their defaults.
 */
package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class NewXMLNodeDialog
    extends PortableDialog {
  private JPanel jpMain = new JPanel();
  private BorderLayout blMain = new BorderLayout();
  private JPanel jpButtons = new JPanel();
  private JButton jbOK = new JButton();
  private JButton jbCancel = new JButton();
  private JPanel jpName = new JPanel();
  private JTextField jtfName = new JTextField();
  private JPanel jpModifier = new JPanel();
  private JLabel jlName = new JLabel();
  private JRadioButton jrbElement = new JRadioButton();
  private JRadioButton jrbAttribute = new JRadioButton();
  private JPanel jpPartType = new JPanel();
  private GridLayout glPartType = new GridLayout();
  private Frame fFrame = null;
  private FlowLayout flModifier = new FlowLayout();
  private BorderLayout blName = new BorderLayout();
  private JPanel jpNodeData = new JPanel();
  private ButtonGroup bgPartType = new ButtonGroup();
  /**
   * Defaults returned when the dialog is cancelled: an empty name and type 0.
   */
  private String sResultName = "";
  private int iResultType = 0;

  public NewXMLNodeDialog(Frame fFrame) {
    // The true argument makes the dialog modal, so showing it blocks the caller until dispose
    // runs.
    super(fFrame, "Insert new node", true);
    this.fFrame = fFrame;
    jbInit();
    pack(320, 180);
  }

  public String getResultName() {
    return sResultName;
  }

  public int getResultType() {
    return iResultType;
  }

  private void jbCancel_actionPerformed(ActionEvent e) {
    dispose();
  }

  private void jbInit() {
    jpMain.setLayout(blMain);
    jrbElement.setSelected(true);
    jrbElement.setText("Generate Element");
    jrbElement.setToolTipText("Generate element node");
    jrbAttribute.setText("Generate Attribute");
    jrbAttribute.setToolTipText("Generate attribute node");
    jpPartType.setLayout(glPartType);
    glPartType.setColumns(3);
    // With a non-zero row count GridLayout ignores the column count, so the two radio buttons
    // stack one per row.
    glPartType.setRows(2);
    jpPartType.setMaximumSize(new Dimension(130, 60));
    jpPartType.setMinimumSize(new Dimension(130, 60));
    jpPartType.setPreferredSize(new Dimension(130, 60));
    jpName.setLayout(blName);
    jbOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbOK_actionPerformed(e);
      }
    });
    jbCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbCancel_actionPerformed(e);
      }
    });
    // Enter in the name field acts like OK, storing the results and closing the dialog.
    jtfName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbOK_actionPerformed(e);
      }
    });
    jpPartType.add(jrbElement, null);
    jpPartType.add(jrbAttribute, null);
    jpModifier.setLayout(flModifier);
    jpModifier.add(jpPartType, null);
    jlName.setText("Name of the new node:");
    jtfName.setMinimumSize(new Dimension(150, 21));
    jtfName.setPreferredSize(new Dimension(150, 21));
    jtfName.setMaximumSize(new Dimension(150, 21));
    jtfName.setToolTipText("Name of the new node");
    // The field starts with a default name, so pressing OK straight away returns "NewNode".
    jtfName.setText("NewNode");
    jbOK.setToolTipText("OK");
    jbOK.setText("OK");
    jbCancel.setToolTipText("Cancel");
    jbCancel.setText("Cancel");
    jbCancel.setDefaultCapable(false);
    jpButtons.add(jbOK, null);
    jpButtons.add(jbCancel, null);
    jpNodeData.add(jpName, null);
    jpName.add(jlName, BorderLayout.WEST);
    jpName.add(jtfName, BorderLayout.EAST);
    // The button group makes the two radio buttons exclusive, and with element preselected user
    // clicks keep exactly one selected.
    bgPartType.add(jrbElement);
    bgPartType.add(jrbAttribute);
    jpMain.add(jpNodeData, BorderLayout.NORTH);
    jpMain.add(jpModifier, BorderLayout.CENTER);
    jpMain.add(jpButtons, BorderLayout.SOUTH);
    this.getRootPane().setDefaultButton(jbOK);
    this.getContentPane().add(jpMain);
  }

  private void jbOK_actionPerformed(ActionEvent e) {
    // The text is taken exactly as typed, with no trimming or check, so it may be empty.
    sResultName = jtfName.getText();
    // 1 = element, 2 = attribute
    iResultType = XMLTreePart.P_ELEMENT;
    if (jrbAttribute.isSelected()) {
      iResultType = XMLTreePart.P_ATTRIBUTE;
    }
    dispose();
  }
}
