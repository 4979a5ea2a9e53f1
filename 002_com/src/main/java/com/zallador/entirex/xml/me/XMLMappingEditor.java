package com.zallador.entirex.xml.me;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The IDL/XML Mapping Editor program class
 * (main class of the stand-alone version of the IDL/XML Mapping Editor).
 */
public class XMLMappingEditor {
  /**
   * When false the frame is validated at its set size instead of being packed to its preferred
   * size.
   */
  private boolean packFrame = false;
  /**
   * Static, so the last constructed editor sets the debug level seen by every caller of
   * getDebugLevel.
   */
  private static int iDebugLevel = 0;



  /**
   * Initializes the editor class.
   *
   * @param bCalledFromWrapper
   *               <code>true</code> if the editor is called from the wrapper
   * @param sFileIDL
   *               The IDL file name that is to be passed to the editor
   * @param sFileXML
   *               The XML file name that is to be passed to the editor
   */
  public XMLMappingEditor(boolean bCalledFromWrapper,
                          String sFileIDL,
                          String sFileXML) {
    this(bCalledFromWrapper, sFileIDL, sFileXML, null);
  }



  /**
   * Initializes the editor class.
   *
   * @param bCalledFromWrapper
   *               <code>true</code> if the editor is called from the wrapper
   * @param sFileIDL
   *               The IDL file name that is to be passed to the editor
   * @param sFileXML
   *               The XML file name that is to be passed to the editor
   * @param sDebugLevel
   *               The debug level as a number; a non-numeric value resets the debug level
   *               and switches to the wrapper mode
   */
  public XMLMappingEditor(boolean bCalledFromWrapper,
                          String sFileIDL,
                          String sFileXML,
                          String sDebugLevel) {
    // Reset first so that a null or empty level gives 0, not the value left by an earlier editor.
    iDebugLevel = 0;
    if (sDebugLevel != null &&
        sDebugLevel.length() > 0) {
      try {
        iDebugLevel = Integer.parseInt(sDebugLevel);
      } catch (NumberFormatException nfEx) {
        iDebugLevel = 0;
        // A non-numeric level such as "x" is taken as a sign of a wrapper call: the level becomes
        // 0 and wrapper mode is forced.
        bCalledFromWrapper = true;
      }
    }
    if (getDebugLevel() > 1) {
      System.out.println("Set the system look and feel");
    }
    try {
      // The look and feel is set before the frame is built so that its components use it; any
      // failure only shows a dialog.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (ClassNotFoundException cnfEx) {
      JOptionPane.showMessageDialog(null, "JFC/Swing system look and feel class not found (ignored)", "XML Mapping Editor", JOptionPane.ERROR_MESSAGE);
    } catch (UnsupportedLookAndFeelException ulfEx) {
      JOptionPane.showMessageDialog(null, "JFC/Swing system look and feel is unsupported (ignored)", "XML Mapping Editor", JOptionPane.ERROR_MESSAGE);
    } catch (IllegalAccessException iaEx) {
      JOptionPane.showMessageDialog(null, "Can not set the JFC/Swing system look and feel (ignored)", "XML Mapping Editor", JOptionPane.ERROR_MESSAGE);
    } catch (InstantiationException iEx) {
      JOptionPane.showMessageDialog(null, "Can not instantiate the JFC/Swing system look and feel (ignored)", "XML Mapping Editor", JOptionPane.ERROR_MESSAGE);
    }
    if (getDebugLevel() > 0) {
      System.out.println("Idl file " + sFileIDL);
      System.out.println("XML file " + sFileXML);
      System.out.println("Called from wrapper: " + bCalledFromWrapper);
    }
    XMLMEFrame frame = new XMLMEFrame(bCalledFromWrapper, sFileIDL, sFileXML);
    if (getDebugLevel() > 1) {
      System.out.println("pack ("     + packFrame +
                         " ) / validate (" + (! packFrame) +
                         ") frame");
    }
    if (packFrame) {
      frame.pack();
    } else {
      frame.validate();
    }
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    if (getDebugLevel() > 1) {
      System.out.println("Center window on screen (has " +screenSize.width + "x" + screenSize.height + ")");
    }
    Dimension frameSize = frame.getSize();
    // The frame size is limited to the screen size so the centring below never gives negative
    // coordinates.
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    // Example: screen 1280x1024, frame 800x600, so the frame is placed at (240, 212).
    frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    if (getDebugLevel() > 1) {
      System.out.println("Set frame visible");
    }
    frame.setVisible(true);
    if (getDebugLevel() > 1) {
      System.out.println("Finished XML mapping editor constructor");
    }
  }



  public static int getDebugLevel() {
    return iDebugLevel;
  }



  /**
   * The main method that is invoked when starting the editor stand-alone.
   */
  public static void main(String[] args) {
    // Missing arguments stay empty strings; the order is IDL file, XML file, debug level.
    String sFileIDL = "";
    String sFileXML = "";
    String sDebugLevelText = "";
    if (args.length > 0) {
      sFileIDL = args[0];
      if (args.length > 1) {
        sFileXML = args[1];
        if (args.length > 2) {
          sDebugLevelText = args[2];
        }
      }
    }
    // Stand-alone start, so wrapper mode is false unless the debug level is not a number.
    new XMLMappingEditor(false, sFileIDL, sFileXML, sDebugLevelText);
  }
}
