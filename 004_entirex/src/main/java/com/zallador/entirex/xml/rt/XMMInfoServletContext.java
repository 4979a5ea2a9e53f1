package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.ServletFileLoader;
import com.zallador.entirex.trace.Trace;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.servlet.ServletContext;
import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;

/**
 * Servlet version of XMMInfo class.
 */
public class XMMInfoServletContext extends XMMInfo
{
  /**
   * Stays null unless readXmmFile gets far enough to construct the file loader.
   */
  private String fullyName = null;

  public XMMInfoServletContext(String xmmFile)
  {
    this(xmmFile, null);
  }

  public XMMInfoServletContext(String xmmFile, String pathName)
  {
    super(xmmFile, pathName);
  }

  /**
   * Constructor reading the XMM file through the servlet context.
   * 
   * @param xmmfile Name of the XMM file.
   * @param pathName Optional relative path name.
   * @param context The servlet context used to load the file.
   */
  public XMMInfoServletContext(String xmmfile, String pathName,
                               ServletContext context)
  {
    // This constructor does not delegate to super(xmmFile, pathName). Its fields are filled only
    // from the XMM read below.
    bTraceOn = Trace.on(5, this);
    brokerID = null;
    serverAddress = null; // comes from broker descriptor specified within XMM.

    // Start reading XMM XML using SAX.
    readXmmFile(xmmfile, pathName, context);
  }

  /**
   * Reads the EXXServiceDescriptor element and stores broker ID and server address.
   * 
   * @param xmmfile Name of the XMM file.
   */
  private void readXmmFile(String xmmfile, String pathName,
                           ServletContext context)
  {
    // Created before the try, so brokerID and serverAddress are still taken from this empty
    // descriptor if loading or parsing throws.
    EXXServiceDescriptor exxServDesc = new EXXServiceDescriptor();
    try
    {
      XMLRuntimeRepository rtRepository = new XMLRuntimeRepository();
      rtRepository.setExxServiceDescriptor(exxServDesc);
      SAXParser saxParser = SAXParserLoader.getSAXParser();

      ServletFileLoader fileLoader =
              new ServletFileLoader(xmmfile, pathName, context);
      // Recorded before the stream is opened, so the name is kept even if reading fails
      // afterwards.
      this.fullyName = fileLoader.getSuccessfullyName();

      BufferedInputStream xmmStream =
                   new BufferedInputStream(fileLoader.getFileAsInputStream());
      XMLEncoding xmlEncoding = new XMLEncoding();
      xmlEncoding.getXMLDeclaration(xmmStream);
      String sJavaEncoding = xmlEncoding.getJavaEncoding();

      // BOM?
      int iBOM = xmlEncoding.getBOMCount();
      // The byte order mark is consumed so the decoder never sees it. A short read is treated as
      // failure.
      if (iBOM > 0)
      {
        byte[] bBOM = new byte[iBOM];
        int iReadb = xmmStream.read(bBOM, 0, iBOM);
        if (iReadb != iBOM)
        {
          throw new IllegalArgumentException("Reading of BOM bytes fails.");
        }
      }

      // Decodes with the Java encoding derived from the XML declaration.
      InputStreamReader xmmStreamReader =
                        new InputStreamReader(xmmStream, sJavaEncoding);
      XMMInfoHandler xmmInfoHandler = new XMMInfoHandler(rtRepository);

      // Parse the document. Callbacks activate writing of output data objects.
      saxParser.parse(new InputSource(new LineNumberReader(xmmStreamReader)),
                      xmmInfoHandler);
      // The handler fills the repository while parsing, so the descriptor is read back only after
      // parse returns.
      exxServDesc = rtRepository.getExxServiceDescriptor();
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    // Take over complete EXXServiceDescriptor.
    brokerID = exxServDesc.getBrokerID();
    serverAddress = exxServDesc.getServerAddress();
  }

  /**
   * Returns the full name of the xmm file as found by the file loader.
   * 
   * @return The full file name, or <code>null</code> if the file could not be loaded.
   */
  protected String getFullyName()
  {
    return this.fullyName;
  }
}
