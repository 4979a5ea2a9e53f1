package com.zallador.entirex.xml.me;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * The "PortableDialog" class adds a sizing method:
 * <pre>
 * <b>Method</b>                         <b>Description</b>
 * pack(int width, int height)  Sets the size explicitly (w x h) on the Motif
 * toolkit, packs otherwise.
 * </pre>
 *
 */
public class PortableDialog extends JDialog {

  public PortableDialog(Frame frame) {
    super(frame);
  }

  public PortableDialog(Frame frame, String Title, boolean modal) {
    super(frame, Title, modal);
  }

  /**
   * The Motif toolkit gets an explicit size instead of pack().
   */
  public void pack(int width, int height) {
    if (getToolkit().getClass().getName().endsWith("MToolkit")) {
      validate();
      setSize(width, height);
    }
    else
      pack();
  }
}
