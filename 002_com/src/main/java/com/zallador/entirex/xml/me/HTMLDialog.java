/*
 * Shows an HTML file read-only in a scrolling editor pane, with a single OK button that closes the
 * dialog. The constructor builds the layout first and then loads the page, so the pane exists
 * before setValues() fills it. Clicking a link reloads the pane with the page address plus the
 * link's fragment.
 */
package com.zallador.entirex.xml.me;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Dialog showing an HTML description.
 */
public class HTMLDialog extends PortableDialog {
  private JPanel jpMain = new JPanel();
  private BorderLayout blMain = new BorderLayout();
  private JPanel jpButtons = new JPanel();
  private JButton jbOK = new JButton();
  private JEditorPane jepText = new JEditorPane();
  private JScrollPane jspText = new JScrollPane();

  private BufferedReader brReader = null;
  private char cLookAhead = ' ';

  public HTMLDialog(Frame frame, File fOutputFile) {
    super(frame, "HTML description", false);
    jbInit();
    setValues(fOutputFile);
    pack(500, 300);
  }
  private void jbInit() {
    jpMain.setLayout(blMain);
    jbOK.setToolTipText("Close dialog");
    jbOK.setText("OK");
    jbOK.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbOK_actionPerformed(e);
      }
    });
    jpMain.setMinimumSize(new Dimension(30, 30));
    jpMain.setPreferredSize(new Dimension(500, 300));
    jepText.setToolTipText("Generated HTML description");
    // Pressing Enter inside the text pane closes the dialog as well. Passing a null event is fine
    // because jbOK_actionPerformed ignores its argument.
    jepText.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          jbOK_actionPerformed(null);
        }
      }
    });
    jpButtons.add(jbOK, null);
    jpMain.add(jspText, BorderLayout.CENTER);
    jspText.getViewport().add(jepText, null);
    jpMain.add(jpButtons, BorderLayout.SOUTH);
    getRootPane().setDefaultButton(jbOK);
    getContentPane().add(jpMain);
  }
  final void jbOK_actionPerformed(ActionEvent e) {
    dispose();
  }
  private void setValues(File fOutputFile) {
    try {
      final URL uHTML = fOutputFile.toURL();
      // If setPage throws, the two calls below are skipped: the pane stays editable and no link
      // listener is attached. The failure is only reported in a message box.
      jepText.setPage(uHTML);
      jepText.setEditable(false);
      jepText.addHyperlinkListener(new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
              String sURL = e.getURL().toString();
              // Only the part from the last '#' is kept and is added after a slash. For example, a
              // link to file:/d/out.html#Elem loads file:/d/out.html/#Elem.
              int iHash = sURL.lastIndexOf('#');
              String sLink = sURL.substring(iHash);
              jepText.setPage(new StringBuffer(uHTML.toString()).
                      append('/').
                      append(sLink).
                      toString());
            }
            catch (IOException ex) {
              JOptionPane.showMessageDialog(null, "Can not follow hyperlink!", "Hyperlink", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      });
    }
    catch (MalformedURLException e) {
      JOptionPane.showMessageDialog(null, "Can not display page!", "Hyperlink", JOptionPane.ERROR_MESSAGE);
    }
    catch (IOException e) {
      JOptionPane.showMessageDialog(null, new StringBuffer("I/O Error: ").append(e.getMessage()).toString(), "Hyperlink", JOptionPane.ERROR_MESSAGE);
    }
  }
} // class HTMLDialog
