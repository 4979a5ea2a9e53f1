/*
 * Translates key releases in the XML structure tree into edit commands on the frame: insert,
 * remove, cut, paste, move, convert, rename and unmap tree parts. The tree's current selection is
 * stored in the frame before the chain of checks, so every command works on that node. Only the
 * first matching branch runs.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.tree.DefaultMutableTreeNode;

final class XMLMEFrameXmlKeyListener extends KeyAdapter {

  XMLMEFrameXmlKeyListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void keyReleased(KeyEvent e) {
    // This is refreshed on each release, so the commands act on whatever node the key press has
    // just moved the selection to.
    frame.pSelectedXMLNode = (DefaultMutableTreeNode)frame.jtXMLStructure.getLastSelectedPathComponent();
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      frame.setIdlXMLNodeDetailsVisible(true);
    } else if (e.getKeyCode() == KeyEvent.VK_INSERT) {
      frame.insertXMLTreePart('A');
    } else if (e.getKeyCode() == KeyEvent.VK_DELETE ||
               e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      frame.removeXMLTreePart();
    } else if (e.getKeyCode() == KeyEvent.VK_B &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.insertXMLTreePart('B');
    } else if (e.getKeyCode() == KeyEvent.VK_C &&
               e.getModifiers() == InputEvent.CTRL_MASK||
               e.getKeyCode() == KeyEvent.VK_CUT) {
      // Ctrl+C and the cut key both cut the selected part; Ctrl must be the only modifier held,
      // while the cut key matches with any modifiers.
      frame.cutSelectedXMLTreePart();
    } else if (e.getKeyCode() == KeyEvent.VK_D &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.moveXMLTreePart('D');
    } else if (e.getKeyCode() == KeyEvent.VK_E &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.convertXMLTreePart(XMLTreePart.P_ELEMENT);
    } else if (e.getKeyCode() == KeyEvent.VK_N &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.insertXMLTreePart('N');
    } else if (e.getKeyCode() == KeyEvent.VK_M &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.removeXMLTreePartMapping();
    } else if (e.getKeyCode() == KeyEvent.VK_O &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.moveXMLTreePart('B');
    } else if (e.getKeyCode() == KeyEvent.VK_P &&
               e.getModifiers() == InputEvent.CTRL_MASK ||
               e.getKeyCode() == KeyEvent.VK_PASTE) {
      frame.pasteXMLTreePart();
    } else if (e.getKeyCode() == KeyEvent.VK_R &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.renameXMLTreePart();
    } else if (e.getKeyCode() == KeyEvent.VK_S &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.convertXMLTreePart(XMLTreePart.P_ATTRIBUTE);
    } else if (e.getKeyCode() == KeyEvent.VK_T &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.moveXMLTreePart('T');
    } else if (e.getKeyCode() == KeyEvent.VK_U &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      frame.moveXMLTreePart('U');
    } else if (e.getKeyCode() == KeyEvent.VK_V &&
               e.getModifiers() == InputEvent.CTRL_MASK) {
      // Ctrl+V pastes just as Ctrl+P and the paste key do.
      frame.pasteXMLTreePart();
    } else if (e.isActionKey()) {
      // This is reached only when no earlier key matched, so arrow keys land here. Insert is also
      // an action key, and its earlier branch keeps it from merely showing details.
      frame.showXMLNodeDetails();
    }
  }



  private final XMLMEFrame frame;
}
