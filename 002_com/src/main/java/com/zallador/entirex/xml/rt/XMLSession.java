/*
 * Serves one pooled XML-RPC session, keyed by its session ID, that keeps a pooled broker and a
 * pooled XML runtime between HTTP requests. For each request, invokeXML takes ownership, has
 * prepare fetch the current broker, runtime and server address from the shared resources pool, and
 * writes session headers. It then streams the request body through a new XMLRPCService into the
 * response writer. XMLException and BrokerException become HTTP 400 responses with an
 * exx-xml-error header. onSweep releases both resources, and resume refreshes the last-access
 * time.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  This class handles all resources necessary to manage an XMLSession.
  It is a <code>Pooled</code> implementation.
*/
final class XMLSession extends Pooled {

  private String sessionID;
  private PooledXMLRuntime xmlrt;
  private PooledBroker broker;
  private XMLSessionResources sessionResourcesPool;
  /**
   * Last-access time in milliseconds; both writes happen at construction or inside synchronized
   * resume, and getLastAccess reads it under the same lock.
   */
  private long when;
  /**
   * Read from the request only when the session is newly created, then echoed as exx-xml-buddy on
   * every later response of this session.
   */
  private String buddy;
  private String serverAddress;

  private static final boolean DO_SIMULATION = false;

    /**
     * creates a session, broker and adapter for XML-RPC
     */
  XMLSession(XMLSessionResources sessionResources, String session) {
    if(XMLServlet.logEnabled){
      System.out.println( "creating XMLSession: " + session );
    }
    sessionID = session;
    when = System.currentTimeMillis();
    xmlrt = null;
    broker = null;
    serverAddress = null;
    sessionResourcesPool = sessionResources;
    buddy = null;
  }


  public synchronized long getLastAccess(){
    return when;
  }


  @Override
  public String getPoolKey(){
    return sessionID;
  }


  public String getSessionID(){
    return sessionID;
  }


  void invokeXML(HttpServletRequest request,
                 HttpServletResponse response)
                 throws IOException {
    try{
      try {
        // Ownership is taken before prepare so that the finally block can clear it again on every
        // exit path, including the early "no input" return.
        setOwner(this);
        prepare( request, response );
        response.setHeader( "exx-xml-sessionID", sessionID );
        if(buddy != null) {
           response.setHeader( "exx-xml-buddy", buddy );
        }
        response.setContentType( "text/xml" );
        int length = request.getContentLength();
        if(XMLServlet.logEnabled){
          System.out.println( "request content length: " + length );
          System.out.println("dispatching to xmlrpcServcie.invokeXML " + sessionID);
        }
        // getContentLength is -1 when the length is unknown, so chunked requests without a length
        // are also rejected as "no input".
        if ( length < 1 ) {
          response.setHeader( "exx-xml-error", "no input" );
          response.sendError( HttpServletResponse.SC_BAD_REQUEST, "no input" );
          return;
        }
        // A fresh service is built per request from whatever broker, server address and runtime
        // prepare just selected, so a resource swapped by the pool takes effect immediately.
        XMLRPCService svc = new XMLRPCService ( broker.getBroker(), serverAddress, xmlrt.getXMLRuntime() );
        BufferedReader br = new BufferedReader (request.getReader());
        PrintWriter pw = response.getWriter();
        svc.invokeXML ( br, pw );
        if(XMLServlet.logEnabled){
          System.out.println("returned fromxmlrpcServcie.invokeXML" + sessionID);
        }
      }
      catch (XMLException ex) {
        if(XMLServlet.logEnabled){
          System.out.println( "XMLException: " + ex );
        }
        response.setHeader( "exx-xml-error", ex.toString() );
        response.sendError( HttpServletResponse.SC_BAD_REQUEST, ex.toString() );
      }
      catch (BrokerException ex) {
        if(XMLServlet.logEnabled){
          System.out.println( "BrokerException: " + ex );
        }
        response.setHeader( "exx-xml-error", ex.toString() );
        response.sendError( HttpServletResponse.SC_BAD_REQUEST, ex.toString() );
      }

    } finally {

      // Runs on success, on the handled exceptions and on IOException alike, dropping ownership of
      // the session and of both held resources.
      clearOwner();
      if(xmlrt != null ) xmlrt.clearOwner();
      if(broker != null ) broker.clearOwner();

    }

  } // end of method invokeXML


  @Override
  protected void onPrepare() throws PooledException {
    if ( xmlrt != null ) xmlrt.prepare();
    if ( broker != null ) broker.prepare();
  }


  @Override
  protected void onSweep() throws PooledException {
    // Fields are nulled after release so the next prepare sees a change, adds a new reference and
    // does not release these objects a second time.
    if ( xmlrt != null ) {
      xmlrt.release();
      xmlrt = null;
    }
    if ( broker != null ) {
      broker.release ();
      broker = null;
    }
  }


  private void prepare( HttpServletRequest request, HttpServletResponse response ) 
                        throws XMLException, BrokerException
  {
    if ( XMLServlet.logEnabled ) {
      System.out.println( "preparing session "+sessionID );
    }
    if ( isCreated() ) {
      if ( XMLServlet.logEnabled ) {
        System.out.println( "NEW SESSION" );
      }
      response.setHeader( "exx-xml-info", "NEW SESSION" );
      buddy = XMLServlet.getHeader( request, "exx-xml-buddy" );
    }
    PooledBroker pb = sessionResourcesPool.getBroker( this, request );
    try{
      // Resources are compared by identity; on a change the old one is released before the new one
      // is referenced, and clearPrepared forces the following prepare() to run again.
      if ( pb != broker ) {
        if ( broker != null ) broker.release();
        broker = pb; broker.addref();
        clearPrepared();
      }
      PooledXMLRuntime px = sessionResourcesPool.getXMLRuntime( this, request );
      if ( px != xmlrt ) {
        if ( xmlrt != null ) {
          xmlrt.release();
        }
        xmlrt = px; xmlrt.addref();
        clearPrepared();
      }
      // Re-read on every request rather than cached, since the pool decides it from the current
      // request.
      serverAddress = sessionResourcesPool.getServerAddress( this, request );
      prepare();
    }
    catch ( PooledException ex ) { ex.throwException(); }
  }


  public synchronized void resume () {
    when = System.currentTimeMillis();
    setAlive();
  }


}
