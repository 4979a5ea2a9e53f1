/*
 * Runs a TCP relay: main records a listen port and a host:port target from the arguments, then
 * gives each accepted client its own thread, which opens one connection to the target. Each
 * session alternates strictly between them. It forwards one length-prefixed message from client to
 * target, then one from target to client, and repeats until a read or write fails. Both sockets
 * are then closed. The two static fields are written once in main, before any handler starts, and
 * are only read afterwards.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

// Usage:
//      java TurboBrokerAgent <agent_id> <Listen-port> <Host>:<Port>

public final class TurboBrokerAgent
    extends Thread {
  private static int listen_port;
  private Socket socket;
  private static String host_port;

  private TurboBrokerAgent( Socket socket) {
    this.socket = socket;
  }

  public final static void main( String args[])
    throws Exception
  {
    // Only args[1] and args[2] are read; args[0] is ignored.
    listen_port = Integer.parseInt( args[ 1]);
    host_port = args[ 2];
    ServerSocket serverSocket = new ServerSocket( listen_port);
    while( true) {
      // accept blocks until the next client connects, so the loop never ends.
      TurboBrokerAgent socketHandler = new TurboBrokerAgent( serverSocket.accept());
      socketHandler.start();
    }
  }

@SuppressWarnings("null")
public final void run() {
    Socket socket2 = null;
    try {
      InetAddress inetAddress = this.socket.getInetAddress();
      WTO( "Session accept: (" + inetAddress.getHostName() + ")");
      DataInputStream in_b1 = new DataInputStream( new BufferedInputStream( this.socket.getInputStream(), 4096));
      DataOutputStream out_b1 = new DataOutputStream( new BufferedOutputStream( this.socket.getOutputStream(), 4096));
      byte[] buffer1 = new byte[ 4096];
      // Connect Host Address and port
      String connect_host = null;
      int connect_port = 0;
      // Connect to "real" host
      DataInputStream in_b2;
      DataOutputStream out_b2;
      if( host_port == null) {
        throw new RuntimeException( "Config for " + host_port + " not found");
      } else {
        // getHost must run before getPort because only getHost rejects a value with no colon.
        connect_host = getHost( host_port);
        connect_port = getPort( host_port);
      }
      WTO( "connecting to " + connect_host + " port " + connect_port);
      socket2 = new Socket( connect_host, connect_port);
      in_b2 = new DataInputStream( new BufferedInputStream( socket2.getInputStream()));
      out_b2 = new DataOutputStream( new BufferedOutputStream( socket2.getOutputStream()));
      // Loop thru...
      while( true) {
        // Read request and send it to host
        relayMessage( in_b1, out_b2, buffer1);
        // Read reply and pass it to client
        relayMessage( in_b2, out_b1, buffer1);
      }
    } catch( UnknownHostException e) {
        WTO( e.toString());
    } catch( IOException e) {
        WTO( e.toString());
    } finally {
      // The relay loop ends only through an exception, such as EOFException when either side
      // closes, so this finally block is what closes both sockets.
      try {
        this.socket.close();
      } catch( IOException e) {
        WTO( e.toString());
      }
      if( socket2 != null) {
        try {
          socket2.close();
        } catch( IOException e) {
          WTO( e.toString());
        }
      }
    }
    return;
  }

  // Copies one length-prefixed message from in to out in buffer-sized chunks
  private final static void relayMessage( DataInputStream in, DataOutputStream out, byte[] buffer)
    throws IOException
  {
    // The first four bytes are a big-endian total length that counts the prefix itself. For
    // example, 00 00 00 0C gives 12, so the prefix and then 8 body bytes are forwarded.
    in.readFully( buffer, 0, 4);
    int message_len = getint( buffer, 0);
    if( message_len < 4) {
      throw new IOException( "Invalid message length " + message_len);
    }
    out.write( buffer, 0, 4);
    int remaining = message_len - 4;
    while( remaining > 0) {
      // Body bytes are copied in pieces no larger than the buffer: 10000 body bytes with a
      // 4096-byte buffer go as 4096, 4096 and 1808.
      int chunk = Math.min( remaining, buffer.length);
      in.readFully( buffer, 0, chunk);
      out.write( buffer, 0, chunk);
      remaining -= chunk;
    }
    // The output is buffered, so without this flush the message could sit unsent while the other
    // side waits for it.
    out.flush();
  }

  private final static int getint( byte[] buf, int offset) {
    // The first byte is not masked, so a top byte of 0x80 or above gives a negative length.
    return buf[ offset++] << 24 | ( buf[ offset++] & 0xff) << 16 | ( buf[ offset++] & 0xff) << 8 | ( buf[ offset++] & 0xff);
  }

  /**
   * Synchronized so that messages from concurrent handler threads are printed one at a time.
   */
  private final static synchronized void WTO( String pMsg) {
    System.out.println( pMsg);
  }

  // Function to get Host from "host:port"
  private final static String getHost( String pPortName) {
    int pos_port = pPortName.indexOf( ':');
    if( pos_port == -1) {
      throw new RuntimeException( "Invalid host/portname specified");
    }
    return pPortName.substring( 0, pos_port);
  }

  // Function to get Port from "host:port"
  private final static int getPort( String pPortName) {
    int pos_port = pPortName.indexOf( ':');
    return Integer.parseInt( pPortName.substring( pos_port + 1));
  }

  // Hex dump of a byte range, a blank slot after every four bytes
  private static String hexof ( final byte[] message, int offset, int len) {
    final char[] lookupHex = new char[] { '0','1','2','3'
                                         ,'4','5','6','7'
                                         ,'8','9','A','B'
                                         ,'C','D','E','F' };
    char[] res = new char[ len * 2 + len / 4 ];
    int resInd = 0;
    int k = 0;
    int lim = offset + len;
    while ( offset < lim )
    {
      if ( k == 4 )
      {
        resInd++;
        k = 0;
      }
      res [resInd++] = lookupHex [ ( message [offset] >>> 4 ) & 0xF ];
      res [resInd++] = lookupHex [ message [offset] & 0xF ];
      k++;
      offset++;
    }
    return new String( res );
  }
}
