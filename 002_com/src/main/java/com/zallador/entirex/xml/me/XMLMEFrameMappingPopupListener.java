/*
 * Opens the frame's mapping popup menu at the pointer on every click, press and release on the
 * component it is attached to, whichever button is used.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class XMLMEFrameMappingPopupListener extends MouseAdapter {

  XMLMEFrameMappingPopupListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void mouseClicked(MouseEvent e) {
    showMappingPopupMenu(e);
  }



  public void mousePressed(MouseEvent e) {
    showMappingPopupMenu(e);
  }



  public void mouseReleased(MouseEvent e) {
    showMappingPopupMenu(e);
  }



  private void showMappingPopupMenu(MouseEvent e) {
    frame.jmpXDVMappingPopup.show(e.getComponent(),
                                e.getX(), e.getY());
  }



  private final XMLMEFrame frame;
}
