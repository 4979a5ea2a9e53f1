/*
 * Handles mouse input on the XML structure tree. A press shows the node's details, a release may
 * open the XML popup, and a click opens the popup, opens the detail view on a double click, or
 * shows the details.
 */
package com.zallador.entirex.xml.me;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class XMLMEFrameXmlMouseListener extends MouseAdapter {

  XMLMEFrameXmlMouseListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void mouseClicked(MouseEvent e) {
    showPopupOrDetails(e);
  }



  public void mousePressed(MouseEvent e) {
    frame.showXMLNodeDetails();
  }



  public void mouseReleased(MouseEvent e) {
    showXMLPopupMenu(e);
  }



  private void showPopupOrDetails(MouseEvent e) {
    if (e.isPopupTrigger() ||
        (e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
      showXMLPopupMenu(e);
    } else {
      if (e.getClickCount() >= 2) {
        frame.setIdlXMLNodeDetailsVisible(true);
      } else {
        frame.showXMLNodeDetails();
      }
    }
  }



  private void showXMLPopupMenu(MouseEvent e) {
    if (e.isPopupTrigger() ||
        (e.getModifiers() & (InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK)) != 0) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Point screenLoc = e.getComponent().getLocationOnScreen();
      int iX = e.getX();
      int iY = e.getY();
      // The checks below read the popup's size after it has been shown.
      frame.jmpXMLPopup.show(e.getComponent(), iX, iY);
      // move the popup menu back onto the screen if it overlaps the screen border
      boolean bChanged = false;
      // Example: with the component at screen x 1000, a click at x 200 and a popup 150 wide on a
      // 1280-wide screen, 1350 > 1280, so iX becomes 1130 and the popup's right edge meets the
      // screen edge.
      if (screenLoc.x + iX + frame.jmpXMLPopup.getWidth() > screenSize.width) {
        iX = screenSize.width - frame.jmpXMLPopup.getWidth();
        bChanged = true;
      } else {
        // This is converted to screen coordinates because setLocation below places the popup on
        // the screen, even when only the other axis was moved.
        iX = screenLoc.x + iX;
      }
      if (screenLoc.y + iY + frame.jmpXMLPopup.getHeight() > screenSize.height) {
        iY = screenSize.height - frame.jmpXMLPopup.getHeight();
        bChanged = true;
      } else {
        iY = screenLoc.y + iY;
      }
      if (bChanged) {
        frame.jmpXMLPopup.setLocation(iX, iY);
      }
    }
  }



  private final XMLMEFrame frame;
}
