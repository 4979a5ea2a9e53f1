/*
 * Stand-in for a CICS region (a host program that cannot be had): its TCP/IP ECI port and its
 * socket listener (CSKL with the EntireX host program behind transaction XRFE). A small peer for
 * tries and tests on this machine, written from the request and reply formats in this tree
 * (cics.Request, RequestHeader, FunctionManagementHeader5/7, GeneralizedDataStream, Reply,
 * ReplyHeader; cics.socketlistener.CICSSocketListener, Obfuscater). Whatever program is called, it
 * runs one trivial program on the COMMAREA it receives: it returns it with the letters a-z made
 * upper case. With -user/-password it checks the credentials of each call, and with
 * -signonkey/-application it also takes a PassTicket for the user in place of the password.
 *
 * Start: java -cp "target/classes:target/lib/*" com.zallador.entirex.stubs.cics.StandInCicsRegion
 *        [-eci port] [-sl port] [-encoding cs] [-user u -password p] [-signonkey hex16 -application a]
 *        (ECI port 1435, socket listener port 3011, COMMAREA encoding Cp037 by default; port 0 takes
 *        a free port)
 */
package com.zallador.entirex.stubs.cics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

import com.zallador.entirex.cics.socketlistener.Obfuscater;
import com.zallador.entirex.passticket.PassTicketGenerator;

public final class StandInCicsRegion {

  private static final Charset ECI_PAGE = Charset.forName("Cp037");
  private static final String COMPONENT = "CICS stand-in region";
  private static final int SECURITY_ERROR = 8;

  private final ServerSocket eciSocket;
  private final ServerSocket slSocket;
  private final Charset charset;
  private final String user;
  private final String password;
  private final String signonKey;
  private final String application;
  private final byte[] unobfuscate = new byte[256];
  private int sessions;

  public StandInCicsRegion(int eciPort, int slPort, String encoding, String user, String password,
      String signonKey, String application) throws IOException {
    this.charset = Charset.forName(encoding);
    this.user = user;
    this.password = password;
    this.signonKey = signonKey;
    this.application = application;
    for (int b = 0; b < 256; b++) {
      ByteBuffer one = ByteBuffer.wrap(new byte[] {(byte) b});
      one.position(1);
      Obfuscater.obfuscate(one, 1);
      unobfuscate[one.get(0) & 0xFF] = (byte) b;
    }
    InetAddress local = InetAddress.getLoopbackAddress();
    eciSocket = new ServerSocket(eciPort, 50, local);
    slSocket = new ServerSocket(slPort, 50, local);
    accept(eciSocket, true);
    accept(slSocket, false);
  }

  public int getEciPort() {
    return eciSocket.getLocalPort();
  }

  public int getSlPort() {
    return slSocket.getLocalPort();
  }

  public void close() throws IOException {
    eciSocket.close();
    slSocket.close();
  }

  private void accept(ServerSocket server, boolean eci) {
    Thread t = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket s = server.accept();
          Thread c = new Thread(() -> serve(s, eci), (eci ? "ECI " : "SL ") + s.getPort());
          c.setDaemon(true);
          c.start();
        } catch (IOException e) {
          // closed
        }
      }
    }, (eci ? "ECI port " : "SL port ") + server.getLocalPort());
    t.setDaemon(true);
    t.start();
  }

  private void serve(Socket s, boolean eci) {
    try (Socket socket = s) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      if (eci) {
        serveEci(in, out);
      } else {
        serveSocketListener(in, out);
      }
    } catch (EOFException e) {
      // the client closed the connection
    } catch (IOException | RuntimeException e) {
      System.out.println("connection ended: " + e);
    }
  }

  /** The trivial program: letters a-z become upper case, all other bytes stay. */
  private byte[] runProgram(byte[] commarea) {
    byte[] result = commarea.clone();
    for (int i = 0; i < result.length; i++) {
      char c = new String(result, i, 1, charset).charAt(0);
      if (c >= 'a' && c <= 'z') {
        result[i] = String.valueOf((char) (c - 'a' + 'A')).getBytes(charset)[0];
      }
    }
    return result;
  }

  /**
   * Without -user every sign-on passes. A PassTicket holds the second it was made in: that of
   * the connection's accept (earlyTicket) or a later one, up to now.
   */
  private boolean signonValid(String uid, String pwd, String earlyTicket) {
    if (user == null) {
      return true;
    }
    if (!user.equalsIgnoreCase(uid)) {
      return false;
    }
    if (password != null && password.equalsIgnoreCase(pwd)) {
      return true;
    }
    return signonKey != null && (pwd.equals(earlyTicket) || pwd.equals(passTicket()));
  }

  private String passTicket() {
    if (user == null || signonKey == null) {
      return null;
    }
    try {
      return new PassTicketGenerator().generate(user, application, signonKey);
    } catch (Exception e) {
      System.out.println("PassTicket not made: " + e);
      return null;
    }
  }

  // ---- ECI over TCP ----

  private void serveEci(DataInputStream in, DataOutputStream out) throws IOException {
    while (true) {
      byte[] request = new byte[in.readInt() - 4];
      in.readFully(request);
      boolean endBracket = (request[7] & 0x01) != 0;
      int fmh5 = 8;
      int gds = fmh5 + (request[fmh5] & 0xFF);
      int gdsType = ((request[gds + 2] & 0xFF) << 8) | (request[gds + 3] & 0xFF);
      if (gdsType == 0x12FF) {
        if (!endBracket) {
          writeEci(out, request, false, 0x10, ccinReply());
        }
        continue;
      }
      // user and password from the FMH5: transaction name, then the user (10) and password (10)
      int tn = fmh5 + 9;
      int uidPwd = tn + 1 + request[tn];
      String uid = "";
      String pwd = "";
      if (request[uidPwd] != 0) {
        uid = new String(request, uidPwd + 3, 10, ECI_PAGE).trim();
        pwd = decryptEciPassword(request, uidPwd + 3 + 10 + 2);
      }
      String program = null;
      byte[] commarea = new byte[0];
      // after the GDS length and type: a vector and the 43 0E vector, then the blocks
      int i = gds + 4;
      i += request[i] & 0xFF;
      i += request[i] & 0xFF;
      while (i + 3 <= request.length) {
        int len = ((request[i] & 0xFF) << 8) | (request[i + 1] & 0xFF);
        if (request[i + 2] == 0x02) {
          program = new String(request, i + 3, len - 3, ECI_PAGE);
        } else if (request[i + 2] == 0x06) {
          commarea = new byte[len - 3];
          System.arraycopy(request, i + 3, commarea, 0, commarea.length);
        }
        i += len;
      }
      System.out.println("ECI call of " + program + " by " + uid + ", COMMAREA " + commarea.length + " bytes");
      if (!signonValid(uid, pwd, null)) {
        writeEci(out, request, true, 0x00, securityError(uid));
        continue;
      }
      byte[] result = runProgram(commarea);
      ByteBuffer reply = ByteBuffer.allocate(4 + 7 + (result.length > 0 ? 3 + result.length : 0));
      reply.putShort((short) reply.capacity()).putShort((short) 0x12FF);
      // 43 0E vector: no first sub-vector, a second of one byte (no abend), no third
      reply.put(new byte[] {7, 0x43, 0x0E, 0, 1, 0, 0});
      if (result.length > 0) {
        reply.putShort((short) (3 + result.length)).put((byte) 0x06).put(result);
      }
      writeEci(out, request, false, 0x00, reply.array());
    }
  }

  /** Each byte is XORed with the plain byte before it (0xFF before the first). */
  private static String decryptEciPassword(byte[] request, int offset) {
    byte[] plain = new byte[10];
    int previous = 0xFF;
    int n = 0;
    for (; n < 10; n++) {
      int b = (request[offset + n] ^ previous) & 0xFF;
      if (b == 0x40 || b == 0) {
        break;
      }
      plain[n] = (byte) b;
      previous = b;
    }
    return new String(plain, 0, n, ECI_PAGE);
  }

  /** Blocks of 4-byte length and data: status (response 0, 2 more blocks), code page, session name. */
  private byte[] ccinReply() {
    String sessionName;
    synchronized (this) {
      sessionName = String.format("S%07d", ++sessions);
    }
    byte[] status = {0, 0, 0, 0, 0, 0, 0, 2};
    byte[] codepage = ("  " + "037").getBytes(ECI_PAGE);
    codepage[0] = 3;
    codepage[1] = 0;
    byte[] name = ("  " + sessionName).getBytes(ECI_PAGE);
    name[0] = 1;
    name[1] = 0;
    ByteBuffer reply = ByteBuffer.allocate(4 + 12 + 4 + codepage.length + 4 + name.length);
    reply.putShort((short) reply.capacity()).putShort((short) 0x12FF);
    reply.putInt(4 + status.length).put(status);
    reply.putInt(4 + codepage.length).put(codepage);
    reply.putInt(4 + name.length).put(name);
    System.out.println("ECI connect, session " + sessionName);
    return reply.array();
  }

  private static byte[] securityError(String uid) {
    byte[] text = ("Sign-on of " + uid + " refused").getBytes(ECI_PAGE);
    ByteBuffer reply = ByteBuffer.allocate(7 + 4 + 4 + text.length);
    // FMH7 with sense data 080F6051 (SECURITY_NOT_VALID), an error log follows
    reply.put(new byte[] {7, 7, 0x08, 0x0F, 0x60, 0x51, (byte) 0x80});
    reply.putShort((short) (4 + 4 + text.length)).putShort((short) 0x12E1);
    reply.putShort((short) 2).putShort((short) text.length).put(text);
    return reply.array();
  }

  /** Length, the request's 5 frame bytes (frame header, session ID, bracket), reply header, body. */
  private static void writeEci(DataOutputStream out, byte[] request, boolean error, int responseType,
      byte[] body) throws IOException {
    out.writeInt(4 + 5 + 3 + body.length);
    out.write(request, 0, 5);
    out.write(new byte[] {(byte) (error ? 0x08 : 0x00), (byte) responseType, 0});
    out.write(body);
    out.flush();
  }

  // ---- socket listener ----

  private void serveSocketListener(DataInputStream in, DataOutputStream out) throws IOException {
    String earlyTicket = passTicket();
    byte[] init = new byte[36];
    in.readFully(init);
    String text = new String(init, charset);
    int comma = text.indexOf(',');
    String eyeCatcher = text.substring(comma + 1, comma + 9);
    String uid = text.substring(comma + 9, comma + 17).trim();
    byte[] pwdBytes = new byte[8];
    for (int i = 0; i < 8; i++) {
      pwdBytes[i] = unobfuscate[init[comma + 17 + i] & 0xFF];
    }
    String pwd = new String(pwdBytes, charset).trim();
    System.out.println("SL sign-on of " + uid + " to transaction " + text.substring(0, comma)
        + ", " + eyeCatcher);
    if (!signonValid(uid, pwd, earlyTicket)) {
      writeSl(out, eyeCatcher, 6, SECURITY_ERROR, "Sign-on of " + uid + " refused", new byte[0]);
      return;
    }
    writeSl(out, eyeCatcher, 3, 0, "", new byte[0]);
    while (true) {
      byte[] eye = new byte[8];
      in.readFully(eye);
      byte[] packet = new byte[in.readInt() - 12];
      in.readFully(packet);
      int type = packet[0];
      if (type != 1) {
        // ping, start, commit and rollback of a transaction: nothing to do here
        writeSl(out, eyeCatcher, type, 0, "", new byte[0]);
        continue;
      }
      ByteBuffer request = ByteBuffer.wrap(packet, 32, packet.length - 32);
      char interfaceType = new String(new byte[] {request.get()}, charset).charAt(0);
      request.get(); // monitoring flag
      byte[] name = new byte[8];
      request.get(name);
      String program = new String(name, charset).trim();
      if (eyeCatcher.endsWith("2")) {
        request.position(request.position() + 12); // user transaction ID and reserved
      }
      long start = System.nanoTime();
      ByteBuffer reply;
      if (interfaceType == 'D' || interfaceType == 'W') {
        // D: commarea length, W: buffer type and 3 pad bytes; then output length, data length, data
        request.getInt();
        request.getInt();
        byte[] data = new byte[request.getInt()];
        request.get(data);
        System.out.println("SL call of " + program + " (" + interfaceType + ") by " + uid + ", "
            + data.length + " bytes");
        byte[] result = runProgram(data);
        long micros = (System.nanoTime() - start) / 1000;
        // two timings in microseconds: the server's whole call and the program
        reply = ByteBuffer.allocate(16 + 4 + result.length);
        reply.putLong(micros).putLong(micros).putInt(result.length).put(result);
      } else {
        writeSl(out, eyeCatcher, 6, 101, "Interface type " + interfaceType + " not supported by "
            + COMPONENT, new byte[0]);
        return;
      }
      writeSl(out, eyeCatcher, 1, 0, "", reply.array());
    }
  }

  /**
   * Eye catcher, total length, packet type, trace level, component name (30), error number, error
   * text (256); then the body, at least the 16 bytes of the two timings.
   */
  private void writeSl(DataOutputStream out, String eyeCatcher, int type, int errorNumber,
      String errorText, byte[] body) throws IOException {
    byte[] b = body.length < 16 ? new byte[16] : body;
    out.write(eyeCatcher.getBytes(charset));
    out.writeInt(8 + 4 + 1 + 1 + 30 + 4 + 256 + b.length);
    out.writeByte(type);
    out.writeByte(0);
    out.write(pad(COMPONENT, 30));
    out.writeInt(errorNumber);
    out.write(pad(errorText, 256));
    out.write(b);
    out.flush();
  }

  private byte[] pad(String s, int len) {
    StringBuilder sb = new StringBuilder(s.length() > len ? s.substring(0, len) : s);
    while (sb.length() < len) {
      sb.append(' ');
    }
    return sb.toString().getBytes(charset);
  }

  public static void main(String[] args) throws Exception {
    int eci = 1435;
    int sl = 3011;
    String encoding = "Cp037";
    String user = null;
    String password = null;
    String signonKey = null;
    String application = null;
    for (int i = 0; i + 1 < args.length; i += 2) {
      switch (args[i]) {
        case "-eci": eci = Integer.parseInt(args[i + 1]); break;
        case "-sl": sl = Integer.parseInt(args[i + 1]); break;
        case "-encoding": encoding = args[i + 1]; break;
        case "-user": user = args[i + 1]; break;
        case "-password": password = args[i + 1]; break;
        case "-signonkey": signonKey = args[i + 1]; break;
        case "-application": application = args[i + 1]; break;
        default: throw new IllegalArgumentException("Unknown option " + args[i]);
      }
    }
    StandInCicsRegion region = new StandInCicsRegion(eci, sl, encoding, user, password, signonKey, application);
    System.out.println("CICS stand-in region: ECI on port " + region.getEciPort()
        + ", socket listener on port " + region.getSlPort());
    Thread.currentThread().join();
  }
}
