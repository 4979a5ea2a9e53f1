/*
 * Performs a pending XML tree redraw on the next mouse move. The frame's flag is cleared first so
 * the redraw runs once. Then pDropOntoXMLTreePart, or failing that pDropOntoTMPart, is selected
 * and its details are shown.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class XMLMEFrameTreeHoverListener extends MouseMotionAdapter {

  XMLMEFrameTreeHoverListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void mouseMoved(MouseEvent e) {
    if (frame.bRedrawXMLTree) {
      frame.bRedrawXMLTree = false;
      frame.drawXMLTreeAsSelected();
      if (frame.pDropOntoXMLTreePart != null) {
        frame.jtXMLStructure.selectXMLTreeNode(frame.pDropOntoXMLTreePart);
      } else if (frame.pDropOntoTMPart != null) {
        frame.jtXMLStructure.selectTaminoNode(frame.pDropOntoTMPart);
      }
      frame.showXMLNodeDetails();
    }
  }



  private final XMLMEFrame frame;
}
