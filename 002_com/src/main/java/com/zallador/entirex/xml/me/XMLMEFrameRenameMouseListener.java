/*
 * On a double click, renames the XML node shown in the detail view; when the rename returns a name
 * rather than null, that name goes into the name field.
 */
package com.zallador.entirex.xml.me;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class XMLMEFrameRenameMouseListener extends MouseAdapter {

  XMLMEFrameRenameMouseListener(XMLMEFrame frame) {
    this.frame = frame;
  }



  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() >= 2) {
      String sGlobalStructureName = frame.renameXMLTreePart(frame.pXMLNodeInDetailView, null);
      if (sGlobalStructureName != null) {
        frame.jtfXDVName.setText(sGlobalStructureName);
      }
    }
  }



  private final XMLMEFrame frame;
}
