package com.zallador.entirex.aci;

import com.zallador.entirex.argus.base.Protocol;

import java.net.Socket;

/**
 * Thread that supports the monitoring of the server activities over a socket.
 */
public class ServerMonitor extends Thread {

  Socket	          so=null;
  MonitorInfoInterface  monitorInfo=null;
  boolean	      bRun=true;
  Protocol			  p=null;

  
  /**
   * Creates a new ServerMonitor object.
   */
  public ServerMonitor(ThreadGroup tg, Socket s, MonitorInfoInterface server) {
    
    // Socket.getPort is the remote port, so several monitor threads can be told apart in the log.
    super(tg, "EntireX-Server-Monitor-"+s.getPort());
    
    so = s;
    monitorInfo = server;
  }
  
  
  /**
   * Requests the monitor to stop.<br>
   */
  public void requestShutdown() {
    Dump.log(getName()+" requestShutdown()");
    // Only clears the flag. The thread stops when the loop next tests bRun, after the command in
    // progress has been handled.
    bRun=false;
  }
  
  
  /**
   * Closes the socket if it is still open.<br>
   * Sets {@link #bRun} to false.
   */
  private void closeSocket()
  {
    if (so!=null && !so.isClosed())
    {
      try { so.close(); } catch (Exception ex) {}
      Dump.log(getName()+" closeSocket()");
    }
    bRun=false;
  } // end closeSocket()
  
  
  
  
  //============================================
  // run
  //============================================

  
  /**
   * Handles the monitor requests read from the socket and answers them with the information from the server.<br>
   */
  @Override
  public void run()
  {
    int iCommand;

    setName("EntireX-Server-Monitor-"+so.getPort());
    
    if (Dump.getTrace()>=4)
      Dump.log("Started.");
    
    
    // Any exception runs closeSocket, which clears bRun. This loop therefore never builds a second
    // Protocol on the same socket.
    while (bRun) {
      try {
        p = new Protocol(null, so);
          
        while (bRun) { 
          iCommand=p.getCommand();
          
          switch(iCommand)
          {
            case 1: // logon
              p.setLogonLevel(-1); // every logon is accepted
              break;
              
            case 3: // restart
              p.setRestartResponse(-1); // restart is not supported
              break;
              
            case 2: // stop
              p.setStopResponse(monitorInfo.stopServer());
              break;
              
            case 4: // server info
              p.setServerInfo(monitorInfo.getServerInfo());
              break;
              
            case 5: // enhanced info
              p.setServerEnhancedInfo(monitorInfo.getServerEnhancedInfo());
              break;
              
            case 6: // table names
              p.setTableNames(monitorInfo.getTableNames());
              break;
              
            case 7: // table
              p.setTable(monitorInfo.getTable(p.getTableNumber()));
              break;  
              
            case 8: // trace
              p.setTrace(monitorInfo.setTrace(p.getTraceLevel()));
              break;   
              
            // An unknown command is answered with an error, but the connection stays open for
            // further commands.
            default:
              p.setError("unknown command");
              
          } // command
        }  // while open socket
        
      } catch (Exception ex) { // any error closes the socket and leaves the loop
        Dump.log(getName()+": socket.closed() "+ so.isClosed());
        if (Dump.getTrace()>=4)
          Dump.printStackTrace(ex);
        closeSocket();
      }
    }
    // Closes the socket when the loop ended through requestShutdown. After an exception it has
    // already been closed, and the isClosed check makes this second call do nothing.
    closeSocket();
    
    if (Dump.getTrace()>=4)
      Dump.log("Stopped.");
  } // run()

} // ServerMonitor
