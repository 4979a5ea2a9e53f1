/*
 * Repaints the whole frame when F5 is pressed and ignores every other key.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class XMLMEFrameRepaintKeyListener extends KeyAdapter {

  XMLMEFrameRepaintKeyListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void keyPressed(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_F5) {
      frame.repaint();
    }
  }



  private final XMLMEFrame frame;
}
