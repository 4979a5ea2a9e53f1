/*
 * Handles key releases in the IDL structure tree. It first records the tree's current selection in
 * the frame, then maps Enter, Ctrl+F, Ctrl+N and other action keys to frame commands. Only the
 * first matching branch runs.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.tree.DefaultMutableTreeNode;

final class XMLMEFrameIdlKeyListener extends KeyAdapter {

  XMLMEFrameIdlKeyListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void keyReleased(KeyEvent e) {
    frame.pSelectedIDLNode = (DefaultMutableTreeNode)frame.jtIdlStructure.getLastSelectedPathComponent();
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      frame.setIdlXMLNodeDetailsVisible(true);
    } else if (e.getKeyCode() == KeyEvent.VK_F &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.findMappedPart(null, null);
    } else if (e.getKeyCode() == KeyEvent.VK_N &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      // Unlike Ctrl+F, this passes pXMLNodeInDetailView and pTaminoNodeInDetailView, the nodes
      // currently in the detail view, to the search.
      frame.findMappedPart(frame.pXMLNodeInDetailView, frame.pTaminoNodeInDetailView);
    } else if (e.isActionKey()) {
      frame.showIdlNodeDetails();
    }
  }



  private final XMLMEFrame frame;
}
