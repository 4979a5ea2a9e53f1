/*
 * Forwards OK button clicks to the dialog's package-private jbOK_actionPerformed handler, which
 * disposes the dialog.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IDLTreeDetails_jbOK_actionAdapter implements ActionListener {
   IDLTreeDetails adaptee;

   IDLTreeDetails_jbOK_actionAdapter(IDLTreeDetails adaptee) {
      this.adaptee = adaptee;
   }

   public void actionPerformed(ActionEvent e) {
      adaptee.jbOK_actionPerformed(e);
   }
}
