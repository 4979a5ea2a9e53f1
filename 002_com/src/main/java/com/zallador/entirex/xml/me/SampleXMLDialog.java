/*
 * Shows the text of a sample XML file in a read-only, non-modal dialog with a single OK button.
 * The constructor builds the components, loads the file into the text area and then sizes the
 * dialog. Clicking OK, pressing the default button, or pressing Enter in the text area disposes
 * it.
 */
package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SampleXMLDialog extends PortableDialog {

  private JPanel jpMain = new JPanel();
  private BorderLayout blMain = new BorderLayout();
  private JPanel jpButtons = new JPanel();
  private JButton jbOK = new JButton();
  private JTextArea jtaText = new JTextArea();
  private JScrollPane jspText = new JScrollPane();

  /**
   * <p>Opens the non-modal "Sample XML" dialog showing the content of a
   * generated sample XML file.</p>
   * @param frame Parent frame (mostly the main dialog).
   * @param fFileName File with the sample XML text.
   */
  public SampleXMLDialog(Frame frame, File fFileName) {
    super (frame, "Sample XML", false);
    jbInit();
    setValues(fFileName);
    // Runs after the text is loaded. On the Motif toolkit the size is set to 500 x 300; otherwise
    // pack() uses the preferred sizes, where jpMain asks for 500 x 300.
    pack(500, 300);
  } // constructor

  private void jbInit() {
    jpMain.setLayout(blMain);
    jbOK.setToolTipText("Close dialog");
    jbOK.setText("OK");
    jbOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbOK_actionPerformed(e);
      }
    });
    jpMain.setMinimumSize(new Dimension(30, 30));
    jpMain.setPreferredSize(new Dimension(500, 300));
    jtaText.setEditable(false);
    jtaText.setToolTipText("Generated sample XML text");
    jtaText.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Enter pressed while the text area has focus closes the dialog the same way OK does.
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
          jbOK_actionPerformed(null);
      }
    });
    jpButtons.add(jbOK, null);
    jpMain.add(jspText, BorderLayout.CENTER);
    jspText.getViewport().add(jtaText, null);
    jpMain.add(jpButtons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(jbOK);
    getContentPane().add(jpMain);
  } // jbInit

  /**
   * The event argument is not used, which lets the key listener pass null.
   */
  final void jbOK_actionPerformed(ActionEvent e) {
    dispose();
  } // jbOK_actionPerformed

  /**
   * Appends the file line by line, each with a newline. Reading ends at end of file or at the
   * first empty line, so text after an empty line is not shown.
   */
  private void setValues(File fFileName) {
    // An IOException is swallowed, keeping whatever lines were appended before it, and the dialog
    // still opens.
    try {
      BufferedReader brText = new BufferedReader(new FileReader(fFileName));
      while (true) {
        String sLine = brText.readLine();
        if (sLine == null || sLine.length() < 1) break;
        jtaText.append(sLine + "\n");
      }
      brText.close();
    }
    catch (IOException ioe) {
    }
  } // setValues
  
} // SampleXMLDialog class
