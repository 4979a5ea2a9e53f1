/*
 * Forwards the window-close request of an IDLXMLMappingParameterDialog to its
 * processWindowClosing, which disposes the dialog without saving.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class IDLXMLMappingParameterDialog_this_windowAdapter
    extends WindowAdapter {
  IDLXMLMappingParameterDialog adaptee;
  IDLXMLMappingParameterDialog_this_windowAdapter(IDLXMLMappingParameterDialog
      adaptee) {
    this.adaptee = adaptee;
  }

  public void windowClosing(WindowEvent e) {
    adaptee.processWindowClosing(e);
  }
}
