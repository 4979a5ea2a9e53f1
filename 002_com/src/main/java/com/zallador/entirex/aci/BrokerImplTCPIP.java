package com.zallador.entirex.aci;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;

// ------------------------------------------------------------------------
// Class BrokerImplTCPIP
// ------------------------------------------------------------------------
/**
 * Class containing TCP/IP specific implementation of Broker methods.
 */
final class BrokerImplTCPIP extends BrokerImpl {
    private static final String   HTTP      = "http://";
    private static final String   HTTP_OK   = "200 OK";
    private static final String   PORT_PARAM= "BROKER_PORT";
    private static final int      TIMEOUT_MIN           = 10;
    private static final int      TCP_SIG               = 1161970502;
    
    private Socket                socket;
    private String                host;
    private int                   port;
    private Applet                applet;
    private int                   localport;
    private DataInputStream       in;
    private DataOutputStream      out;
    private boolean               connected;

    private int                   tcpTimeout;
    private int                   waitTime;
    private boolean               hasTimeout = false;

    // Using tunneling. Need to fake a HTTP header before sending,
    // and read (and blow away) a HTTP header after receiving
    private boolean               doTunnel   = false;
    private String                tunnelURL;
    private byte[]                headerLine;
    
    private byte[]                buffer     = new byte[4096];
    private int                   bufferLen;

    private static final int TCP_RECV_HEADERLEN = 20;
    private static final int TCP_SEND_HEADERLEN = 44;


    /**
     * Gets an TCP/IP send/receive buffer of length &gt;= size.
     *
     * @param size Required size of buffer in bytes
     * @return  Send/receive buffer
     */
    protected byte[] getBuffer(int size) {
      // Check if preallocated buffer is large enough, if not allocate new one
      if (size > buffer.length) {
        buffer = new byte[size];
      }
      return buffer;
    }
  
    
    /**
     * Get the current send/receive buffer.
     *
     * @return  Send/receive buffer
     */
    protected byte[] getBuffer() {
      return buffer;
    }


    /**
     * Gets the length of the data currently in the send/receive buffer
     *
     * @return  Number of potentially useful data in the buffer
     */
    protected int getBufferLen() {
      return bufferLen;
    }
  

    /**
     * Sets the length of the data currently in the send/receive buffer
     *
     * @param len Number of useful data in the buffer
     */
    protected void setBufferLen(int len) {
      bufferLen = len;
    }


    /**
     * Class creation
     * @param applet    non-null if calling applet, otherwise null
     * @param broker    Pointer back to parent
     * @param address   TCP/IP address of the Broker to connect to,
     *                  in the form host[:port]
     */
    BrokerImplTCPIP(Applet applet, Broker broker, String address) {
      super(broker, address);
      String candidate = address;

      this.applet = applet;
      connected  = false;
      tunnelURL  = null;
      // This default port applies only when neither the address nor the applet supplies one.
      port       = 1971;

      if (applet == null) {

        host = null;

      } else {
        // Connect to the codebase host
        host = applet.getCodeBase().getHost();
      }
      try {
        // Support url syntax e.g. http://mymachine/broker
        if (candidate.toLowerCase().startsWith(HTTP)) {
          candidate = candidate.substring(HTTP.length());
          doTunnel = true;
          headerLine = new byte[512];
          
          // Connect to our codebase host using a tunnel
          if (applet != null) {
            tunnelURL = new StringBuffer(String.valueOf('/')).append(candidate).toString();
            // get codebase port for tunneling
            port = applet.getCodeBase().getPort();
  
            if (port == -1) {
              port = 80;
            }
            // For applets the host was already taken from the codebase and the whole remainder
            // becomes the URL path. No port is parsed from the address in this case.
            return;
          }
          
          port = 80;

          int idx = candidate.indexOf('/');

          if (idx != -1) {
            tunnelURL = candidate.substring(idx, candidate.length());

            candidate = candidate.substring(0, idx);
          }
        }

        int idx = candidate.indexOf(':');

        // In the applet case the host stays the codebase host, and the address supplies only the
        // port. With no ":" in the address, a missing or non-numeric BROKER_PORT parameter fails
        // the constructor.
        if (applet != null) {

          // a) Try to get port from the address, else from HTML BROKER_PORT param
          if (idx != -1) {
            port = Integer.parseInt(candidate.substring(idx + 1, candidate.length()));

          } else {
            port = Integer.parseInt(applet.getParameter(PORT_PARAM));
          }

        } else {
          // b) Try to get port from constructor argument

          if (idx != -1) {
            port = Integer.parseInt(candidate.substring(idx + 1, candidate.length()));
            candidate = candidate.substring(0, idx);
          }

          host = candidate;
        }
      } catch (NumberFormatException nfe) {
        throw new IllegalArgumentException("Wrong argument\"" + candidate + "\"  to Broker constructor");

      }
    }


    /** Finalizer */
    protected void finalize() {
      // Releases the socket if the object is collected while still connected.
      if (connected) {
        disconnect();
      }
    }


    /**
     * Returns port-related debug information.
     * @return Port-related debug information
     */
    String getTransportInfo() {
      if (uniqueId == null) {
        return new StringBuffer(",PORT=").append(localport).toString();
      }
      return new StringBuffer(",PORT=").append(localport).append(",IID=").append(uniqueId).toString();
    }


    /**
     * Returns current connection information.
     *
     * @return Current connection information
     */
    String getConnInfo() {
      String connInfo;

      if (socket == null) {
        connInfo = "getConnInfo: not connected.";
      } else {
        connInfo = "Connected to "+socket.getInetAddress()
                             +" on port "+socket.getPort()
                             +" from port "+localport+" of ";

        // In applets the real local address is not reported, and the loopback text is shown
        // instead.
        if (Dump.isApplet()) {
          connInfo+="127.0.0.1";
        } else {
          connInfo+=socket.getLocalAddress();
        }
        connInfo+=", UniqueID="+uniqueId;
      }
      return connInfo;
    }


    // --------------------------------------------------------------------
    // Private methods
    // --------------------------------------------------------------------


    /**
     * Creates the connection.
     */
    private void connect() throws IOException, SecurityException {
      if (Dump.logging) {
        Dump.log("Try to connect to "+host+" on port "+port);
      }
      // Create socket
      socket = new Socket(host, port);
      in     = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 4096));
      out    = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 4096));
      connected = true;
      localport = socket.getLocalPort();

      if (Dump.logging) {
        String connInfo;

        try {
          connInfo = "Connected to "+socket.getInetAddress().toString()
                               +" on port "+socket.getPort()
                               +" from port "+localport+" of ";

          if (Dump.isApplet()) {
            connInfo+="127.0.0.1";
          } else {
            connInfo+=socket.getLocalAddress();
          }
          Dump.log(connInfo+" TcpTimeout="+socket.getSoTimeout());

        } catch (SecurityException se) {
          Dump.log("Connected ...");
        }
      }
    }


    /**
     * Close the connection.
     */
    void disconnect() {
      
      if (!connected) {
        return;
      }
      // Cleared first so a failing close cannot leave the object marked as connected. The next
      // call then reconnects.
      connected = false;

      try {
        if (in != null) {
          in.close();
        }
        if (out != null) {
          out.close();
        }
        if (socket != null) {
          socket.close();
        }
      } catch (IOException ioe) {
      }
      in     = null;
      out    = null;
      socket = null;
    }


    /**
     * Returns the number of prefix bytes expected in the
     * receive buffer.
     *
     * @return  Number of bytes preceding application data
     *          in the receive buffer
     */
    int getRecvHeaderLen() {
      return TCP_RECV_HEADERLEN ;
    }


    /**
     * Returns the number of prefix bytes required in the send buffer.
     * The space is reserved for attributes that should precede
     * the application data in the hostbuf, e.g. Signature, etc.
     * The offset to the hostbuf pointer should be incremented by
     * that number of bytes.
     *
     * @return  Number of bytes preceding application data
     *          in this IOSendReceive.buffer
     */
    int getSendHeaderLen() {
      // 8 for len, sig; 4 for function; 4 for modes; 28 for uniqueID
      return TCP_SEND_HEADERLEN;
    }
    


    /**
     * Send a call to the Broker using broker-specific type and
     * timeout information, e.g. TCP/IP.
     *
     * @param function  CALL, REGISTER, UNREGISTER, etc.
     * @param waitInfo  Any additional time in milliseconds to wait
     *                  on top of the configured timeout
     */
    void doBrokerCall(int function, int waitInfo) throws BrokerException {

      // Get timeout from system property
      if (!hasTimeout) {
        String timeout=null;

        // This is set before parsing, so an invalid property is reported only on the first call.
        // Later calls run with tcpTimeout still 0.
        hasTimeout = true;

        // Get timeout property
        if (applet != null) {

          // Search in applet properties passed via HTML file
          timeout = applet.getParameter("entirex.timeout");

        } else if (!Dump.isApplet()) {

          // Search in properties
          try {
            timeout = System.getProperty("entirex.timeout");
          } catch (SecurityException se) {
          }
        }

        // Interpret timeout
        if (timeout != null) {
          try {
            int timeoutSecs = Integer.parseInt(timeout);

            // Zero is accepted and means no timeout. Any other value below TIMEOUT_MIN seconds is
            // rejected through the same error path as non-numeric input.
            if (timeoutSecs != 0 && timeoutSecs < TIMEOUT_MIN) {
              throw new NumberFormatException();
            }
            // Convert to milliseconds
            tcpTimeout = timeoutSecs * 1000;

          } catch (NumberFormatException nfe) {
            BrokerException.error("0317", new String[] {timeout});
          }
        }
      }

      // (Re-)Create connection to Broker if necessary
      if (!connected) {
        try {

          connect();

        } catch (UnknownHostException uhe) {
          BrokerException.error("0314",
            new String[] { host, uhe.toString() });

        } catch (NoRouteToHostException nrhe) {
          BrokerException.error("0318",
            new String[] { host, Integer.toString(port), nrhe.toString() });

        } catch (ConnectException ce) {
          BrokerException.error("0315",
            new String[] { host, Integer.toString(port), ce.toString() });

        } catch (IOException ioe) {
          BrokerException.error("0311",
            new String[] { host, Integer.toString(port), ioe.toString() });

        } catch (SecurityException se) {
          BrokerException.error("0312",
            new String[] { host, Integer.toString(port), se.toString() });
        }
      }
  
      // Fill header of local buffer
      try {
        // Header layout is length(0), signature(4), function(8), two shorts(12,14) and
        // uniqueId(16..43). The 16 bytes plus 28 bytes match TCP_SEND_HEADERLEN of 44. The caller
        // must have set bufferLen to include this header.
        serInt(buffer, 0,  bufferLen);
        serInt(buffer, 4,  TCP_SIG);
        serInt(buffer, 8,  function);
        serShort(buffer, 12, (short) 1);
        serShort(buffer, 14, (short) 1);

        // The unique ID is created once, from the local port of the first connection, and is
        // reused after any reconnect.
        if (uniqueIdB == null) {
            uniqueId = uniqueId(localport);
            uniqueIdB= uniqueId.getBytes();
        }
        // The header has exactly 28 bytes reserved for the ID. Any other length would shift or
        // truncate it.
        if (uniqueIdB.length != 28) {
          BrokerException.error("0309", new String[] {Integer.toString(uniqueIdB.length)});
        }

        System.arraycopy(uniqueIdB, 0, buffer, 16, 28);

        if (Dump.logging) {
          Dump.dumpBytes("Sending ", buffer, bufferLen, 3);
        }

        // Send the buffer to the Broker
        send(buffer, bufferLen, true);
        
        // Set the socket timeout before receiving
        if (tcpTimeout != 0) {
          waitTime = tcpTimeout + waitInfo;
          socket.setSoTimeout(waitTime);
        }
        receive();

      } catch (InterruptedIOException iioe) {
        // Socket side timeout expired, close the connection
        disconnect();
        BrokerException.error("0316", null);

      } catch (IOException ioe) {
        BrokerException.error("0313",
          new String[] { host, Integer.toString(port), ioe.toString() });

      } finally {

        // Simulate non-persistent connection if HTTP tunneling
        if (doTunnel) {
          disconnect();
        }
      }
    }


    /**
     * Fake a HTTP 1.0 header.
     * By using HTTP 1.0 we essentially say to the Web Server,
     *  "Do this for me, and release any resources you used."
     *
     * @param length    Length of the bytes to send, not including the HTTP header
     */
    private void sendTunnelHeader(int length) throws IOException {
      // No special header necessary if not doing tunneling
      if (!doTunnel) {
        return;
      }
      if (Dump.logging) {
        Dump.log("Using HTTP tunnel to "+host+':'+port+'/'+tunnelURL);
        Dump.log("      HTTP call: POST "+tunnelURL+" HTTP/1.0");
      }
      // HTTP/1.0 makes the server close the connection after replying. That matches the disconnect
      // done after each tunneled call.
      out.writeBytes("POST "+tunnelURL+" HTTP/1.0\r\n");
      out.writeBytes("Content-type: application/octet-stream\r\n");
      out.writeBytes("Content-length: "+length+"\r\n");
      out.writeBytes("\r\n");
    }


    /**
     * Sends a buffer.
     *
     * @param  sendbuf  buffer to send
     * @param  sendlen  number of bytes to send
     * @param  retry    try it again if not successful
     *
     * @throws IOException  If more than one IO error occurs
     */
    private void send(byte[] sendbuf, int sendlen, boolean retry) throws IOException {

      if (Dump.logging) {
        Dump.log("Will send "+sendlen+" Bytes");
      }

      // On failure reconnect and try once more
      if (retry) {

        try {
          sendTunnelHeader(sendlen);
          out.write(sendbuf, 0, sendlen);
          out.flush();

        } catch (IOException ioe) {
          // New connection, one more try to send
          connect();
          send(sendbuf, sendlen, false);
        }
      } else {
        sendTunnelHeader(sendlen);

        out.write(sendbuf, 0, sendlen);
        out.flush();
      }

      if (Dump.logging) {
        Dump.log("Send okay");
      }
    }


    /**
     * Read and throw away a dummy HTTP header.
     * By using HTTP 1.0 we essentially say to the Web Server,
     *  "Do this for me, and release any resources you used."
     */
    private void readTunnelHeader() throws IOException {
      boolean done = true;

      // No special header necessary if not doing tunneling
      if (!doTunnel) {
        return;
      }
      
      int idx = 0;
      String line0 = null;
      
      // The loop reads header lines until it finds an empty line (bare CRLF). The first line read
      // is kept as the status line.
      while (done)  {
        byte b = in.readByte();

        // When 511 bytes accumulate without a CRLF, the loop ends after storing this byte, so idx
        // never goes past the array length.
        if (idx >= headerLine.length - 1) {
          done = false;
        }

        if (b != '\r') {
          headerLine[idx++] = b;

        } else if (in.readByte() != '\n')  {
          // HTTP Server should return \r\n for proper "end-of-line"

          throw new IOException("HTTP Server returned wrong end-of-line");

        } else if (idx == 0) {
          done = false;

        } else {
          String line = new String(headerLine, 0, idx);
          idx  = 0;
          
          if (Dump.logging) {
            Dump.log("HTTPHeader: "+line);
          }
          if (line0 == null) {
            line0 = line;
          }
        }
      }

      // No complete header line was read
      if (line0 == null) {
        line0 = new String(headerLine, 0, idx);
      }
      // test if the return string of the HTTP Server contains "200 OK"
      if (line0.lastIndexOf(HTTP_OK) == -1) {
        throw new IOException("HTTP Server returned "+line0);
      }
    }


    /**
     * Receives a message from the Broker into this connection's
     * receive buffer.
     *
     * @throws BrokerException    If the Broker indicates a fatal error
     * @throws IOException        If receive fails
     */
    private void receive() throws BrokerException, IOException {
      boolean  hasError = false;
      int      errno = 0;
      
      if (Dump.logging) {
        Dump.log("Will receive data, timeout="+(waitTime == 0 ? "infinite" : waitTime+" milliseconds"));
      }
      
      readTunnelHeader();
      
      // Receive length
      bufferLen = in.readInt();
      
      // A length that does not exceed the 20-byte receive header cannot carry a valid reply. The
      // connection is dropped so the next call reconnects.
      if (bufferLen <= TCP_RECV_HEADERLEN)  {
        hasError = true;
        errno = 310;
      }  else if (in.readInt() != TCP_SIG)  {
        hasError = true;
        errno = 319;
      }
      if (hasError) {

        disconnect();

        if (errno == 310) {
          BrokerException.error("0310", new String[] {Integer.toString(bufferLen)});
        } else {
          BrokerException.error("0319", null);
        }
      }


      if (Dump.logging) {
        Dump.log("Receiving "+bufferLen+" Bytes");
      }

      // Retrieve buffer with remaining bytes, growing it as the data arrives
      int received = 8;
      // Reads the body after the 8 bytes already consumed (length and signature). The buffer
      // doubles only when full, and never grows past bufferLen. Example: with bufferLen 10000 and
      // a 4096-byte buffer, it grows to 8192 and then to 10000.
      while (received < bufferLen) {
        if (received == buffer.length) {
          // The long arithmetic keeps 2 * buffer.length from overflowing int before it is capped
          // at bufferLen.
          byte[] larger = new byte[(int) Math.min((long) bufferLen, 2L * buffer.length)];
          System.arraycopy(buffer, 0, larger, 0, received);
          buffer = larger;
        }
        // This chunk fills the buffer up to its current capacity or to the message end, whichever
        // is smaller. readFully blocks until that many bytes arrive or the stream ends.
        int chunk = Math.min(bufferLen, buffer.length) - received;
        in.readFully(buffer, received, chunk);
        received += chunk;
      }

      if (Dump.logging) {
        // Bytes 0..7 of the buffer still hold the send header, because length and signature were
        // read through readInt and never copied. They are rewritten here so the dump shows the
        // received header.
        serInt(buffer, 0,  bufferLen);
        serInt(buffer, 4,  TCP_SIG);
        Dump.dumpBytes("Received ", buffer, bufferLen, 3);
      }
    }


    /**
     * Generates unique ID for TCP/IP.
     * @param port    Local IO port
     * @return        Unique ID for TCP/IP with 28 bytes length.
     *                Uses part of IP address, port number and timestamp.
     */
    private String uniqueId(int port) {
      StringBuffer uniqueId, hex;
      String       ipaddr;
      double       d;
      
      uniqueId = new StringBuffer(28);

      if (!Dump.isApplet()) {
        // Get IP from local host InetAddress
        try {
          ipaddr = InetAddress.getLocalHost().getHostAddress();

          for (int i=0; i < ipaddr.length(); i++) {
            if (ipaddr.charAt(i) == '.') {
              continue;
            }
            uniqueId.append(ipaddr.charAt(i));
          }
        } catch (Exception ex) {
        }
      }

      // Adds the port number and a timestamp

      uniqueId.append(Integer.toString(port));
      // The digits come from the bit pattern of a random double scaled by the clock. They are
      // reversed so the varying low-order digits come first, and the last two are dropped.
      d = (double) System.currentTimeMillis() * Math.random();

      hex = new StringBuffer(Long.toHexString(Double.doubleToLongBits(d)));
      // Reverse the order of the hex digits
      hex.reverse();
      // Drop last 2 digits (right hand side)
      hex.setLength(hex.length()-2);
      uniqueId.append(hex);

      // Finally trunc / fill up with the first hex digits
      if (uniqueId.length() <= 28) {
        int i=0;
        while (uniqueId.length() < 28) {
          uniqueId.append(hex.charAt(i++));
        }
      } else {
        uniqueId.setLength(28);
      }
      if (Dump.logging) {
        Dump.log("Generated UniqueID="+new String(uniqueId));
      }
      // Return the string representing a unique ID
      return uniqueId.toString();
    }
}
