package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.MessageWriter;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * This class provides the functionality for reading and parsing an IDL/XML mapping file.
 *
 */
public class XMLMappingLoader {
  /**
   * Initializes the XML mapping loader.
   *
   * @param fFrame
   *               The parent frame to which the XML loading process belongs
   * @param fileInputIDLXMLMapFile
   *               The IDL/XML mapping file to load
   * @param sFileIDL
   *               The IDL file name
   */
  public XMLMappingLoader(Frame  fFrame,
                          File fileInputIDLXMLMapFile,
                          String sFileIDL) {
    this.fFrame               = fFrame;
    fInputIDLXMLMapFile = fileInputIDLXMLMapFile;
    this.sIDLFile = sFileIDL;
  }



  /**
   * Shows an exception's message (in a <code>JOptionPane</code> or via the writer defined).<BR>
   * This method is used by the <code>loadXML</code> method in case errors occur.
   *
   * @param messageWriter
   *               A message writer, <code>null</code> if a dialog shall be used instead.
   */
  private void displayException(MessageWriter messageWriter, String sMessage, Exception ex) {
    if (messageWriter != null) {
      messageWriter.println(sMessage + ": " + ex.getMessage());
    } else {
      JOptionPane.showMessageDialog(fFrame, sMessage + ": " + ex.getMessage(), "XML parser error", JOptionPane.ERROR_MESSAGE);
    }
  }



  /**
   * Parses the IDL/XML mapping file and loads it into the internal structure.<BR>
   * Uses <i>James Clark</i>'s XML parser (<b>com.jclark.xml.sax.Driver</b>).
   *
   * @param lLoadInfo
   *               An info label for messages (passed to the XML handler)
   * @param vValidity
   *               A vector to store the results for IDL/XML consistency checks.
   * @param bDisplayMappings
   *               States whether a dialog with the consistency check results is shown
   *               if the checks fail.
   * @param bWrapperMode
   *               <code>true</code> if the IDL/XML Mapping Editor has been invoked by the IDL/XML parser wrapper
   *               (passed to the XML handler).
   * @param messageWriter
   *               A message writer for error outputs (if the XML parser or mapping file cannot be found),
   *               <code>null</code> to show a dialog instead.
   * @return The IDL file identifier defined in the mapping file, <code>null</code> if loading failed
   */
  public File loadXML(JLabel lLoadInfo,
                        Vector vValidity,
                        boolean bDisplayMappings,
                        boolean bWrapperMode,
                        MessageWriter messageWriter) {
    File fileInputIDLFile = null;
    try {
      // The parser is loaded by name, so a missing parser class is reported as
      // ClassNotFoundException instead of failing at link time.
      Class cParserClass = Class.forName("com.jclark.xml.sax.Driver");
      Parser parser = (Parser)cParserClass.newInstance();
      XMLMappingXMLHandler handler = new XMLMappingXMLHandler(fFrame, lLoadInfo, sIDLFile, fInputIDLXMLMapFile,
                                                              vValidity, bWrapperMode, messageWriter);
      parser.setDocumentHandler(handler);
      // The file is passed to the SAX parser as a URL string; the handler fills the internal
      // structure while parsing.
      parser.parse(fInputIDLXMLMapFile.toURL().toString());
      // Taken only after a successful parse; on any caught exception the method returns null.
      fileInputIDLFile = handler.getInputIDLFile();
      // The dialog opens only when a check fails and the caller asked for it; the results stay in
      // vValidity in both cases.
      if (! XMLStructure.checkValidities(vValidity) &&
          bDisplayMappings) {
        CheckValidityDialog dlgCheckValidity = new CheckValidityDialog(fFrame, vValidity);
        dlgCheckValidity.show();
      }
    } catch (ClassNotFoundException cnfEx) {
      displayException(messageWriter, "XML parser class not found", cnfEx);
    } catch (IllegalAccessException iaEx) {
      displayException(messageWriter, "XML parser class not accessible", iaEx);
    } catch (MalformedURLException mfuEx) {
      displayException(messageWriter, "IDL/XML mapping file name illegal", mfuEx);
    } catch (IOException ioEx) {
      displayException(messageWriter, "IDL/XML mapping file not accessible", ioEx);
    } catch (InstantiationException iEx) {
      displayException(messageWriter, "Can not instantiate XML parser", iEx);
    } catch (SAXException se) {
      displayException(messageWriter, "SAX exception from XML parser", se);
    }
    return fileInputIDLFile;
  }



  private Frame  fFrame               = null;
  private File fInputIDLXMLMapFile = null;
  private String sIDLFile;
}
