/*
 * Handles mouse input on the IDL tree. A press shows the node's details, and a release may open
 * the IDL popup menu. A click opens the popup, opens the detail view on a double click, or shows
 * the details.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class XMLMEFrameIdlMouseListener extends MouseAdapter {

  XMLMEFrameIdlMouseListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void mouseClicked(MouseEvent e) {
    // Middle and right buttons count as popup clicks even on platforms where the popup trigger is
    // reported on a different event.
    if (e.isPopupTrigger() ||
        (e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
      showIDLPopupMenu(e);
    } else {
      if (e.getClickCount() >= 2) {
        frame.setIdlXMLNodeDetailsVisible(true);
      } else {
        frame.showIdlNodeDetails();
      }
    }
  }



  public void mousePressed(MouseEvent e) {
    frame.showIdlNodeDetails();
  }



  public void mouseReleased(MouseEvent e) {
    showIDLPopupMenu(e);
  }



  private void showIDLPopupMenu(MouseEvent e) {
    if (e.isPopupTrigger() ||
        (e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
      frame.jmpIDLPopup.show(e.getComponent(),
                             e.getX(), e.getY());
    }
  }



  private final XMLMEFrame frame;
}
