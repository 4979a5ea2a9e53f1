package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCService;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class XMLRPCService extends RPCService {
  private XMLRuntime xmlrt;
  private XMLException xmlrtE;

  private static final boolean CLIENT_IS_TRUE = true;
  private static final boolean CLIENT_IS_FALSE = false;
  private static final boolean COMPRESSION_IS_TRUE = true;
  private static final boolean COMPRESSION_IS_FALSE = false;

  /** Specifies level of trace information.*/
  private static final int TRACELEVEL = 0;

  /** Indicates whether the call should be performed.*/
  private static final boolean DO_CALL = true;

  /**
   * Convenience constructor to create instance of
   * XMLRPCService with specified adapter and broker.
   */
  public XMLRPCService(Broker broker, XMLAdapter adapter) {
    // The service address is taken from the adapter info when present, otherwise it is null.
    this(broker,
         (adapter.getAdapterInfo() != null)?
          adapter.getAdapterInfo().getServerAddress() : null,
         adapter);
  }

  /**
   * Create RPCService instance with specified adapter info.
   *
   * @param broker The Broker instance to be used for the communication
   *               with the Broker. broker should be the instance
   *               of <code>Broker</code> in standalone applications.
   *
   * @param serverAddress The service of the target program.
   *
   * @param adapter Adapter instance created by a factory method like
   *                <i>XMLRuntime.createAdapter</i> or
   *                <i>XMLAdapterBuilder.buildAdapter</i>
   */
  public XMLRPCService(Broker broker, String serverAddress, XMLAdapter adapter) {
    super( broker, serverAddress, /* library */ "Library",
           /* compression */
           (adapter.getAdapterInfo() != null)?
            adapter.getAdapterInfo().getCompression() : COMPRESSION_IS_TRUE);

    xmlrtE = null;
    // A load failure is deferred rather than thrown, so construction always succeeds; the stored
    // exception is raised on the first invokeXML call.
    try {
      xmlrt = new XMLRuntime(this);
      xmlrt.load(adapter);
    } catch (XMLException e) {
      xmlrt = null;
      xmlrtE = e;
    }
  }

  XMLRPCService(Broker broker, String serverAddress, XMLRuntime xmlrt) {
    // Compression is fixed to true here because no adapter info is consulted.
    super(broker, serverAddress, /* library */ "Library", true);
    this.xmlrt = xmlrt;
    xmlrtE = null;

    // Links the runtime back to this service so its program invocations use this broker
    // connection.
    if (this.xmlrt != null)
      this.xmlrt.setXMLRPCService(this);
  }

  /**
   * Perform RPC call.
   */
  void invoke(RPCValueProgram p) throws BrokerException {
    RPCTypeProgram rpctype = (RPCTypeProgram) p.getType();

    byte[]  format        = rpctype.getFormat();
    String  paramCount    = String.valueOf(rpctype.getParameterCount());
    // The result is discarded; the input length does not enter the header.
    rpctype.getInLength();
    int     inOutLength   = rpctype.getInOutLength();
    int     outLength     = rpctype.getOutLength();
    String  library       = rpctype.getLibrary().getName();
    int     requiredProt  = rpctype.getRequiredProtocol();
    boolean callGroup     = rpctype.hasGroup();
    boolean variableSize  = rpctype.hasVariableSize();
    // The program name is sent in upper case regardless of how it appears in the type.
    String  program = rpctype.getName().toUpperCase();

    // The library is set on every call because each program type may belong to a different
    // library.
    setLibraryName(library);

    RPCMarshal mktMarshal = new RPCMarshal(marshal, getCompression());

    // The header must be built before marshalling the parameters, and the send buffer must be
    // filled before callServer sends it.
    buildHeader(format, paramCount, inOutLength, outLength,
                program, CLIENT_IS_TRUE, requiredProt, callGroup, variableSize);

    p.marshalAdd(mktMarshal);

    if (DO_CALL)
      callServer();

    // Output values are unmarshalled only after the reply arrives, using the same marshal wrapper.
    p.marshalGet(mktMarshal);
  }

  /**
   * Performs a call to the server with the XML document read from
   * <code>xmlDocument</code> and writes the resulting XML document
   * to <code>outDocument</code>.
   *
   * @param xmlDocument Reader with XML document
   *                    to be sent to the server
   *
   * @param outDocument Writer the resulting XML document
   *                    is written to
   */
  public void invokeXML(Reader xmlDocument, Writer outDocument)
    throws BrokerException, XMLException, IOException {

    // A runtime that failed to load leaves xmlrt null, so the stored error is thrown first.
    if (xmlrtE != null)
      throw xmlrtE;
    xmlrt.invokeXML(xmlDocument, outDocument);
  }

  /**
   * @see #invokeXML(Reader, Writer)
   *
   * @param xmlDocument Incoming XML document as string
   *                    to be sent to the server
   */
  public String invokeXML(String xmlDocument) throws BrokerException, XMLException {
    if (xmlrtE != null)
      throw xmlrtE;
    return xmlrt.invokeXML(xmlDocument);
  }

}
