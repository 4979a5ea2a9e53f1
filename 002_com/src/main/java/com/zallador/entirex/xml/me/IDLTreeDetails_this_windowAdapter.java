/*
 * Forwards the window-closing event to the dialog's this_windowClosing handler, so the close box
 * disposes the dialog.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class IDLTreeDetails_this_windowAdapter extends WindowAdapter {
   IDLTreeDetails adaptee;

   IDLTreeDetails_this_windowAdapter(IDLTreeDetails adaptee) {
      this.adaptee = adaptee;
   }
   public void windowClosing(WindowEvent e) {
      adaptee.this_windowClosing(e);
   }
}
