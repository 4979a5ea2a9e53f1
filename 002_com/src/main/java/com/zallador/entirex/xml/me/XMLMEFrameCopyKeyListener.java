/*
 * Copies column 1 of the selected messages-table row to the system clipboard as text when the copy
 * keys are released, with the frame as the clipboard owner.
 */
package com.zallador.entirex.xml.me;

import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class XMLMEFrameCopyKeyListener extends KeyAdapter {

  XMLMEFrameCopyKeyListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void keyReleased(KeyEvent e) {
    // Ctrl+C needs Ctrl to be the only modifier held, while the cut key matches whatever modifiers
    // are held.
    if (e.getKeyCode() == KeyEvent.VK_C &&
        e.getModifiers() == InputEvent.CTRL_MASK ||
        e.getKeyCode() == KeyEvent.VK_CUT) {
      int iRow = frame.jtbMessagesView.getSelectedRow();
      String s1 = (String)frame.jtbMessagesView.getModel().getValueAt(iRow, 1);
      StringSelection sS = new StringSelection(s1);
      frame.cbSystemClipboard.setContents(sS, frame);
    }
  }



  private final XMLMEFrame frame;
}
