/*
 * Stand-in for the message broker server (the EntireX Broker kernel), which cannot be had.
 * A small working broker for tries and tests on this machine: it speaks the frame protocol of the
 * client classes (44-byte request header "EBCF", SPFX, payload, "KEY=VALUE,..." ACI string; 20-byte
 * reply header, SPFX, payload, "EC=ccccnnnn,TXT=...,..." reply string) and keeps real state:
 * services and their servers, conversations and their queued messages. Written from the callers
 * and the protocol code in this tree (002 rpc/BrokerRPC, 004 directrpc/SocketTransportSession).
 *
 * Start: java -cp "target/classes:target/lib/*" com.zallador.entirex.stubs.broker.StandInBroker
 *        [port [sslport keystore password]]      (port 1971 by default)
 */
package com.zallador.entirex.stubs.broker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInBroker {

  private static final int MAGIC = 0x45424346;
  private static final Charset ASCII = StandardCharsets.ISO_8859_1;
  private static final String VERSION = "10.5.0.0";

  private static final String[] NO_CONVERSATION = {"0003", "0003", "No matching conversation found for {0}"};
  private static final String[] PARTNER_EOC = {"0003", "0005", "Partner finished the conversation"};
  private static final String[] NOT_REGISTERED = {"0007", "0007", "{0} not registered"};
  private static final String[] NO_REGISTER = {"0020", "0098", "{0} not possible without Register ({1})"};
  private static final String[] INVALID_FUNCTION = {"0020", "0182", "Invalid FUNCTION {0}"};
  private static final String[] INVALID_SERVICE = {"0020", "0183", "Invalid CLASS/NAME/SERVICE"};
  private static final String[] INVALID_FUNC_CONVID = {"0020", "0185", "Invalid FUNCTION/CONVID combination ({0}/{1})"};
  private static final String[] WAIT_TIMEOUT = {"0074", "0074", "WAIT timeout occurred"};
  private static final String[] NO_UOW = {"0078", "0305", "No matching UOW found"};
  private static final String[] SHUTDOWN_IMMED = {"0010", "0050", "Shutdown IMMED required"};
  private static final String[] SHUTDOWN_QUIESCE = {"0010", "0051", "Shutdown QUIESCE required"};

  /** A message on its way, or an error a server replied with. */
  private static final class Msg {
    final byte[] data;
    final String msgid;
    final String corid;
    String[] error;
    String uowid;
    String uowStatus;

    Msg(byte[] data, String msgid, String corid) {
      this.data = data;
      this.msgid = msgid;
      this.corid = corid;
    }
  }

  private static final class Service {
    final String name;
    final Set<String> servers = new HashSet<String>();
    final Deque<Conv> fresh = new ArrayDeque<Conv>();

    Service(String name) {
      this.name = name;
    }
  }

  private static final class Conv {
    final String id;
    final Service service;
    final String clientPu;
    final String clientUid;
    final boolean longConv;
    String serverPu;
    boolean clientWaits;
    boolean clientEnded;
    boolean serverEnded;
    final Deque<Msg> toServer = new ArrayDeque<Msg>();
    final Deque<Msg> toClient = new ArrayDeque<Msg>();
    // unit of work: messages sent but not committed, and the status of the last one
    final List<Msg> uncommitted = new ArrayList<Msg>();
    String uowid;
    String uowStatus;

    Conv(String id, Service service, String clientPu, String clientUid, boolean longConv) {
      this.id = id;
      this.service = service;
      this.clientPu = clientPu;
      this.clientUid = clientUid;
      this.longConv = longConv;
    }
  }

  /** One parsed request. */
  private static final class Request {
    byte charset;
    boolean bigEndian;
    byte version;
    int spfxLen;
    int signature;
    String puid;
    boolean newPuid;
    Map<String, String> aci = new HashMap<String, String>();
    byte[] data = new byte[0];

    String get(String key) {
      String v = aci.get(key);
      return v == null ? "" : v;
    }
  }

  /** What goes back. */
  private static final class Reply {
    final Map<String, String> keys = new LinkedHashMap<String, String>();
    byte[] data = new byte[0];

    Reply(String ec, String text) {
      keys.put("EC", ec);
      keys.put("TXT", text);
    }
  }

  private final Map<String, Service> services = new HashMap<String, Service>();
  private final Map<String, Conv> conversations = new HashMap<String, Conv>();
  // servers shut down by the command service: the error their next receive ends with
  private final Map<String, String[]> shutDown = new HashMap<String, String[]>();
  private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
  private long nextConvid = 1;
  private long nextPuid = 1;
  private long nextUowid = 1;
  private long seqid;

  public static void main(String[] args) throws Exception {
    StandInBroker broker = new StandInBroker();
    int port = broker.start(args.length > 0 ? Integer.parseInt(args[0]) : 1971);
    System.out.println("Broker stand-in listening on port " + port);
    if (args.length > 3) {
      int sslPort = broker.startSsl(Integer.parseInt(args[1]), args[2], args[3]);
      System.out.println("Broker stand-in listening for SSL on port " + sslPort);
    }
    // the listeners are daemon threads: serve until the process is ended
    Thread.currentThread().join();
  }

  /**
   * Listens on the port (0 for a free one).
   *
   * @return the port
   */
  public int start(int port) throws IOException {
    return listen(new ServerSocket(port));
  }

  /**
   * Listens for SSL on the port (0 for a free one), with the key in the key store.
   *
   * @return the port
   */
  public int startSsl(int port, String keyStore, String password) throws Exception {
    KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, password.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), null, null);
    return listen(context.getServerSocketFactory().createServerSocket(port));
  }

  /** Closes the listening sockets. */
  public void stop() {
    for (ServerSocket s : listeners) {
      try {
        s.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  private int listen(final ServerSocket serverSocket) {
    listeners.add(serverSocket);
    Thread t = new Thread("StandInBroker-" + serverSocket.getLocalPort()) {
      public void run() {
        while (!serverSocket.isClosed()) {
          try {
            final Socket socket = serverSocket.accept();
            Thread h = new Thread("StandInBroker-client-" + socket.getPort()) {
              public void run() {
                serve(socket);
              }
            };
            h.setDaemon(true);
            h.start();
          } catch (IOException e) {
            // closed
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return serverSocket.getLocalPort();
  }

  /** Answers the requests of one connection, one after the other. */
  private void serve(Socket socket) {
    try {
      socket.setTcpNoDelay(true);
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
      while (true) {
        int len;
        try {
          len = in.readInt();
        } catch (EOFException e) {
          break;
        }
        if (len < 68 || len > 64 * 1024 * 1024) {
          break;
        }
        byte[] frame = new byte[len];
        ByteBuffer.wrap(frame).putInt(len);
        in.readFully(frame, 4, len - 4);
        if (ByteBuffer.wrap(frame).getInt(4) != MAGIC || frame[44] != (byte) 0x80) {
          break; // only ASCII frames
        }
        Request req = parse(frame);
        Reply reply = process(req);
        out.write(build(req, reply));
        out.flush();
      }
    } catch (IOException e) {
      // connection lost
    } finally {
      try {
        socket.close();
      } catch (IOException e) {
        // already closed
      }
    }
  }

  // --------------------------------------------------------------------------- frames

  private Request parse(byte[] frame) throws IOException {
    Request r = new Request();
    ByteBuffer b = ByteBuffer.wrap(frame);
    byte[] pu = new byte[28];
    b.position(16);
    b.get(pu);
    r.charset = b.get();
    r.bigEndian = b.get() == 1;
    r.version = b.get();
    r.spfxLen = b.get() & 0xff;
    b.order(r.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    int offString = b.getInt(48);
    int offData = b.getInt(52);
    r.signature = ByteBuffer.wrap(frame).getInt(56);
    int offBinary = r.version > 2 ? b.getInt(60) : 0;
    int lenTotal = r.version > 2 ? b.getInt(64) : frame.length - 44;
    int end = 44 + (offBinary > 0 ? offBinary : lenTotal);
    end = Math.min(end, frame.length);
    while (end > 44 + offString && (frame[end - 1] == 0 || frame[end - 1] == '.')) {
      end--;
    }
    String s = new String(frame, 44 + offString, end - 44 - offString, ASCII);
    for (String pair : s.split(",")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        r.aci.put(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
      }
    }
    if (offData > 0 && offString > offData) {
      r.data = new byte[offString - offData];
      System.arraycopy(frame, 44 + offData, r.data, 0, r.data.length);
      if (r.aci.containsKey("CP") && r.aci.containsKey("UCL") && !r.get("CP").equals("0")) {
        byte[] plain = new byte[Integer.parseInt(r.get("UCL"))];
        new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(r.data))).readFully(plain);
        r.data = plain;
      }
    }
    boolean zero = true;
    for (byte x : pu) {
      zero &= x == 0;
    }
    synchronized (this) {
      if (zero) {
        r.puid = String.format("STANDIN%021d", nextPuid++);
        r.newPuid = true;
      } else {
        r.puid = new String(pu, ASCII);
      }
    }
    return r;
  }

  private byte[] build(Request req, Reply reply) throws IOException {
    byte[] payload = reply.data;
    int level = 0;
    try {
      level = Integer.parseInt(req.get("CP"));
    } catch (NumberFormatException e) {
      // no compression
    }
    if (level > 0 && payload.length > 0) {
      reply.keys.put("CP", Integer.toString(level));
      reply.keys.put("UCL", Integer.toString(payload.length));
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      Deflater deflater = new Deflater(level);
      DeflaterOutputStream dout = new DeflaterOutputStream(bout, deflater);
      dout.write(payload);
      dout.finish();
      deflater.end();
      payload = bout.toByteArray();
      reply.keys.put("RETL", Integer.toString(payload.length));
    }
    synchronized (this) {
      reply.keys.put("SEQID", Long.toString(++seqid));
    }
    if (req.newPuid) {
      reply.keys.put("PU", req.puid);
    }
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : reply.keys.entrySet()) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      String value = e.getValue();
      if (e.getKey().equals("TXT")) {
        value = fixed(value.replace(',', ' '), 40);
      }
      sb.append(e.getKey()).append('=').append(value);
    }
    sb.append('.');
    byte[] aci = sb.toString().getBytes(ASCII);
    int spfxLen = req.spfxLen;
    ByteBuffer b = ByteBuffer.allocate(20 + spfxLen + payload.length + aci.length);
    b.putInt(b.capacity());
    b.putInt(MAGIC);
    b.putInt(payload.length);
    b.putInt(0x01010002);
    b.putInt(0);
    b.put(req.charset);
    b.put((byte) (req.bigEndian ? 1 : 0));
    b.put(req.version);
    b.put((byte) spfxLen);
    b.order(req.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    b.putInt(spfxLen + payload.length);
    b.putInt(payload.length == 0 ? 0 : spfxLen);
    b.order(ByteOrder.BIG_ENDIAN);
    b.putInt(0x5CC1D500 | ((req.signature & 0x80000000) != 0 ? 0x00 : 0xE2));
    b.order(req.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    if (req.version > 2) {
      b.putInt(0); // offBinary
      b.putInt(spfxLen + payload.length + aci.length); // lenTotal
    }
    // the rest of the SPFX (connect record, extended record, reserved) stays zero
    b.position(20 + spfxLen);
    b.put(payload);
    b.put(aci);
    return b.array();
  }

  private static String fixed(String s, int len) {
    StringBuilder sb = new StringBuilder(s.length() > len ? s.substring(0, len) : s);
    while (sb.length() < len) {
      sb.append(' ');
    }
    return sb.toString();
  }

  private static Reply ok() {
    return new Reply("00000000", "Successful response");
  }

  private static Reply error(String[] error, String... params) {
    return new Reply(error[0] + error[1], java.text.MessageFormat.format(error[2], (Object[]) params));
  }

  // --------------------------------------------------------------------------- functions

  private Reply process(Request r) {
    String f = r.get("F").toUpperCase();
    if (f.equals("LOGON")) {
      return ok();
    } else if (f.equals("LOGOFF")) {
      synchronized (this) {
        for (Service s : services.values()) {
          s.servers.remove(r.puid);
        }
      }
      return ok();
    } else if (f.equals("KERNELVERS")) {
      return kernelversion(r);
    } else if (f.equals("REGISTER")) {
      return register(r);
    } else if (f.equals("DEREGISTER")) {
      return deregister(r);
    } else if (f.equals("SEND")) {
      return send(r);
    } else if (f.equals("RECEIVE")) {
      return receive(r);
    } else if (f.equals("REPLYERROR")) {
      return replyError(r);
    } else if (f.equals("EOC")) {
      return eoc(r);
    } else if (f.equals("SYNCPOINT")) {
      return syncpoint(r);
    }
    return error(INVALID_FUNCTION, f);
  }

  private static String serviceName(Request r) {
    String sc = r.get("SC");
    String sn = r.get("SN");
    String sv = r.get("SV");
    return sc.isEmpty() || sn.isEmpty() || sv.isEmpty() ? null : sc + '/' + sn + '/' + sv;
  }

  private Reply kernelversion(Request r) {
    String op = r.get("OP").toUpperCase();
    Reply reply = ok();
    reply.keys.put("TXT", "Broker stand-in " + VERSION);
    reply.keys.put("API", "13");
    if (op.equals("CHECKSERVICE")) {
      String name = serviceName(r);
      synchronized (this) {
        if (name == null || !services.containsKey(name)) {
          return error(NOT_REGISTERED, String.valueOf(name));
        }
      }
    } else if (op.equals("VERCB")) {
      ByteBuffer b = ByteBuffer.allocate(156);
      b.order(r.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
      b.putShort((short) 1);
      for (String part : VERSION.split("\\.")) {
        b.putShort(Short.parseShort(part));
      }
      b.putShort((short) 0); // persistent store version
      b.putShort((short) 13); // ACI version
      b.putShort((short) 11); // CIS version
      b.position(140);
      b.put(fixed(VERSION, 16).getBytes(ASCII));
      byte[] guid = fixed("STANDIN-BROKER", 96).getBytes(ASCII);
      System.arraycopy(guid, 0, b.array(), 44, 96);
      reply.data = b.array();
      reply.keys.put("RETL", "156");
    }
    return reply;
  }

  private synchronized Reply register(Request r) {
    String name = serviceName(r);
    if (name == null) {
      return error(INVALID_SERVICE);
    }
    Service s = services.get(name);
    if (s == null) {
      s = new Service(name);
      services.put(name, s);
    }
    s.servers.add(r.puid);
    return ok();
  }

  private synchronized Reply deregister(Request r) {
    String name = serviceName(r);
    Service s = name == null ? null : services.get(name);
    if (s == null || !s.servers.remove(r.puid)) {
      return error(NO_REGISTER, "Deregister", String.valueOf(name));
    }
    if (s.servers.isEmpty()) {
      services.remove(name);
      for (Conv c : s.fresh) {
        conversations.remove(c.id);
      }
      s.fresh.clear();
      notifyAll();
    }
    return ok();
  }

  /** Wait time in milliseconds: 0 for none, -1 for no limit. */
  private static long waitMillis(String w) {
    w = w.trim().toUpperCase();
    if (w.isEmpty() || w.equals("NO")) {
      return 0;
    }
    if (w.equals("YES")) {
      return -1;
    }
    long factor = 1000;
    char last = w.charAt(w.length() - 1);
    if (!Character.isDigit(last)) {
      factor = last == 'M' ? 60000 : last == 'H' ? 3600000 : last == 'D' ? 86400000 : 1000;
      w = w.substring(0, w.length() - 1);
    }
    return Long.parseLong(w) * factor;
  }

  /** Waits for a change; false once the deadline has passed. */
  private boolean await(long deadline) {
    long now = System.currentTimeMillis();
    if (deadline != Long.MAX_VALUE && now >= deadline) {
      return false;
    }
    try {
      wait(deadline == Long.MAX_VALUE ? 0 : deadline - now);
    } catch (InterruptedException e) {
      return false;
    }
    return true;
  }

  private static long deadline(String w) {
    long ms = waitMillis(w);
    return ms < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + ms;
  }

  private static boolean isConvid(String cid) {
    return cid.length() > 0 && Character.isDigit(cid.charAt(0));
  }

  /** A message for its receiver: the payload and what the receiver needs to know. */
  private static Reply deliver(Msg m, Conv c, boolean toServer, String convstat) {
    if (m.error != null) {
      return new Reply(m.error[0], m.error[1]);
    }
    Reply reply = ok();
    reply.data = m.data;
    reply.keys.put("RETL", Integer.toString(m.data.length));
    reply.keys.put("CID", c.id);
    if (m.msgid != null) {
      reply.keys.put("MSGID", m.msgid);
    }
    if (m.corid != null) {
      reply.keys.put("CORID", m.corid);
    }
    if (toServer) {
      reply.keys.put("CST", convstat);
      String[] s = c.service.name.split("/");
      reply.keys.put("SC", s[0]);
      reply.keys.put("SN", s[1]);
      reply.keys.put("SV", s[2]);
      reply.keys.put("CUID", c.clientUid);
      if (m.uowid != null) {
        reply.keys.put("UOWID", m.uowid);
        reply.keys.put("UOWST", m.uowStatus);
      }
    }
    return reply;
  }

  private synchronized Reply send(Request r) {
    String cid = r.get("CID").toUpperCase();
    String op = r.get("OP").toUpperCase();
    Msg m = new Msg(r.data, r.aci.get("MSGID"), r.aci.get("CORID"));
    boolean uow = op.equals("SYNC") || op.equals("COMMIT");
    Conv c;
    if (isConvid(cid)) {
      c = conversations.get(cid);
      if (c == null) {
        return error(NO_CONVERSATION, cid);
      }
      if (r.puid.equals(c.serverPu)) {
        // a server answers its client
        if (c.clientEnded) {
          return error(PARTNER_EOC);
        }
        if (!c.longConv && !c.clientWaits) {
          conversations.remove(c.id); // nobody waits for this answer
        } else {
          c.toClient.add(m);
        }
        if (op.equals("EOC")) {
          c.serverEnded = true;
        }
        notifyAll();
        Reply reply = ok();
        reply.keys.put("CID", c.id);
        return reply;
      }
      if (c.serverEnded && c.toClient.isEmpty()) {
        conversations.remove(c.id);
        return error(PARTNER_EOC);
      }
    } else {
      if (!cid.equals("NEW") && !cid.equals("NONE")) {
        return error(INVALID_FUNC_CONVID, "Send", cid);
      }
      String name = serviceName(r);
      if (name == null) {
        return error(INVALID_SERVICE);
      }
      if (name.equals("SAG/ETBCIS/CMD")) {
        return command(r);
      }
      Service s = services.get(name);
      if (s == null || s.servers.isEmpty()) {
        return error(NOT_REGISTERED, name);
      }
      c = new Conv(String.format("%016d", nextConvid++), s, r.puid, r.get("UID"), cid.equals("NEW") || uow);
      conversations.put(c.id, c);
      s.fresh.add(c);
    }
    if (uow) {
      return sendUOW(r, c, m, op.equals("COMMIT"));
    }
    c.toServer.add(m);
    if (op.equals("EOC")) {
      c.clientEnded = true;
    }
    notifyAll();
    long deadline = deadline(r.get("W"));
    c.clientWaits = deadline > System.currentTimeMillis();
    if (!c.clientWaits) {
      Reply reply = ok();
      reply.keys.put("CID", c.id);
      return reply;
    }
    return waitForServer(c, deadline);
  }

  /**
   * The command service: version, object type, command and option (shorts), then the object.
   * Shutting down a server (object type 1, command 8, option 3 QUIESCE or 4 IMMED, the 28-byte
   * PUID of the server) ends its registrations and its waiting receive. The answer starts with
   * the result (0 done, 21 invalid command, 22 invalid option, 24 server not found).
   */
  private Reply command(Request r) {
    ByteBuffer in = ByteBuffer.wrap(r.data).order(r.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    int result = 21;
    if (r.data.length >= 36) {
      in.getShort();
      int objectType = in.getShort();
      int command = in.getShort();
      int option = in.getShort();
      if (objectType == 1 && command == 8) {
        String puid = new String(r.data, 8, 28, ASCII);
        result = option != 3 && option != 4 ? 22 : 24;
        for (Service s : services.values()) {
          if (s.servers.remove(puid)) {
            result = 0;
          }
        }
        if (result == 0) {
          shutDown.put(puid, option == 3 ? SHUTDOWN_QUIESCE : SHUTDOWN_IMMED);
          notifyAll();
        }
      }
    }
    Reply reply = ok();
    reply.data = ByteBuffer.allocate(32).order(in.order()).putInt(result).array();
    reply.keys.put("RETL", "32");
    return reply;
  }

  /** The client waits for the answer of the server. */
  private Reply waitForServer(Conv c, long deadline) {
    while (c.toClient.isEmpty()) {
      if (c.serverEnded || !conversations.containsKey(c.id)) {
        conversations.remove(c.id);
        return error(c.serverEnded ? PARTNER_EOC : NOT_REGISTERED, c.service.name);
      }
      if (!await(deadline)) {
        c.clientWaits = false;
        if (!c.longConv || c.serverPu == null) {
          // the request is withdrawn
          conversations.remove(c.id);
          c.service.fresh.remove(c);
        }
        return error(WAIT_TIMEOUT);
      }
    }
    Msg m = c.toClient.poll();
    if (!c.longConv) {
      conversations.remove(c.id);
    }
    Reply reply = deliver(m, c, false, null);
    if (m.error == null) {
      reply.keys.put("CST", c.longConv ? "OLD" : "NONE");
    }
    return reply;
  }

  private synchronized Reply receive(Request r) {
    String cid = r.get("CID").toUpperCase();
    long deadline = deadline(r.get("W"));
    boolean preview = r.get("OP").equalsIgnoreCase("PREVIEW");
    if (isConvid(cid)) {
      Conv c = conversations.get(cid);
      if (c == null || !(r.puid.equals(c.serverPu) || r.puid.equals(c.clientPu))) {
        return error(NO_CONVERSATION, cid);
      }
      boolean server = r.puid.equals(c.serverPu);
      Deque<Msg> queue = server ? c.toServer : c.toClient;
      while (queue.isEmpty()) {
        if (server ? c.clientEnded : c.serverEnded) {
          conversations.remove(c.id);
          return error(PARTNER_EOC);
        }
        if (!await(deadline)) {
          return error(WAIT_TIMEOUT);
        }
      }
      Msg m = preview ? queue.peek() : queue.poll();
      return deliver(m, c, server, "OLD");
    }
    if (cid.isEmpty()) {
      cid = "NEW";
    }
    if (!cid.equals("NEW") && !cid.equals("OLD") && !cid.equals("ANY")) {
      return error(INVALID_FUNC_CONVID, "Receive", cid);
    }
    String name = serviceName(r);
    if (name == null) {
      return error(INVALID_SERVICE);
    }
    while (true) {
      String[] down = shutDown.remove(r.puid);
      if (down != null) {
        return error(down);
      }
      Service s = services.get(name);
      if (s == null) {
        return error(NOT_REGISTERED, name);
      }
      if (!s.servers.contains(r.puid)) {
        return error(NO_REGISTER, "Receive", name);
      }
      if (!cid.equals("OLD")) {
        for (Iterator<Conv> it = s.fresh.iterator(); it.hasNext();) {
          Conv c = it.next();
          if (!c.toServer.isEmpty()) {
            if (!preview) {
              it.remove();
              c.serverPu = r.puid;
            }
            Msg m = preview ? c.toServer.peek() : c.toServer.poll();
            return deliver(m, c, true, c.longConv ? "NEW" : "NONE");
          }
        }
      }
      if (!cid.equals("NEW")) {
        for (Conv c : conversations.values()) {
          if (c.service == s && r.puid.equals(c.serverPu) && !c.toServer.isEmpty()) {
            return deliver(preview ? c.toServer.peek() : c.toServer.poll(), c, true, "OLD");
          }
        }
      }
      if (!await(deadline)) {
        return error(WAIT_TIMEOUT);
      }
    }
  }

  private synchronized Reply replyError(Request r) {
    Conv c = conversations.get(r.get("CID"));
    if (c == null || !r.puid.equals(c.serverPu)) {
      return error(NO_CONVERSATION, r.get("CID"));
    }
    String s = new String(r.data, ASCII);
    Msg m = new Msg(new byte[0], null, null);
    m.error = new String[] {s.length() >= 8 ? s.substring(0, 8) : "00130000", s.length() > 9 ? s.substring(9) : ""};
    c.toClient.add(m);
    notifyAll();
    return ok();
  }

  private synchronized Reply eoc(Request r) {
    String cid = r.get("CID");
    List<Conv> ending = new ArrayList<Conv>();
    if (isConvid(cid)) {
      Conv c = conversations.get(cid);
      if (c == null) {
        return error(NO_CONVERSATION, cid);
      }
      ending.add(c);
    } else {
      for (Conv c : conversations.values()) {
        if (c.service.name.equals(serviceName(r)) && (r.puid.equals(c.serverPu) || r.puid.equals(c.clientPu))) {
          ending.add(c);
        }
      }
    }
    for (Conv c : ending) {
      boolean server = r.puid.equals(c.serverPu);
      if (server) {
        c.serverEnded = true;
      } else {
        c.clientEnded = true;
      }
      if (r.get("OP").equalsIgnoreCase("CANCEL")) {
        (server ? c.toClient : c.toServer).clear();
      }
      if (c.serverEnded && c.clientEnded || c.serverPu == null) {
        conversations.remove(c.id);
        c.service.fresh.remove(c);
      }
    }
    notifyAll();
    return ok();
  }

  // --------------------------------------------------------------------------- units of work

  private Reply sendUOW(Request r, Conv c, Msg m, boolean commit) {
    if (c.uowid == null) {
      c.uowid = String.format("%016d", nextUowid++);
    }
    m.uowid = c.uowid;
    c.uncommitted.add(m);
    c.uowStatus = "RECEIVED";
    if (commit) {
      commitUOW(c);
    }
    Reply reply = ok();
    reply.keys.put("CID", c.id);
    reply.keys.put("UOWID", c.uowid);
    reply.keys.put("UOWST", c.uowStatus);
    return reply;
  }

  /** Hands the messages of the unit of work to the server. */
  private void commitUOW(Conv c) {
    int n = c.uncommitted.size();
    for (int i = 0; i < n; i++) {
      Msg m = c.uncommitted.get(i);
      m.uowStatus = n == 1 ? "RECV_ONLY" : i == 0 ? "RECV_FIRST" : i == n - 1 ? "RECV_LAST" : "RECV_MIDDLE";
      c.toServer.add(m);
    }
    c.uncommitted.clear();
    c.uowStatus = "ACCEPTED";
    notifyAll();
  }

  private synchronized Reply syncpoint(Request r) {
    String op = r.get("OP").toUpperCase();
    Conv c = conversations.get(r.get("CID"));
    if (c == null) {
      return error(NO_UOW);
    }
    boolean server = r.puid.equals(c.serverPu);
    Reply reply = ok();
    if (op.equals("COMMIT") || op.equals("EOC")) {
      if (server) {
        c.uowStatus = "PROCESSED";
      } else {
        commitUOW(c);
      }
      if (op.equals("EOC")) {
        if (server) {
          c.serverEnded = true;
        } else {
          c.clientEnded = true;
        }
        if (c.serverEnded && c.clientEnded) {
          conversations.remove(c.id);
        }
      }
    } else if (op.equals("BACKOUT") || op.equals("CANCEL")) {
      c.uncommitted.clear();
      if (server) {
        c.toServer.clear();
      }
      c.uowStatus = op.equals("CANCEL") ? "CANCELLED" : "BACKEDOUT";
    } else if (!op.equals("QUERY")) {
      return error(INVALID_FUNCTION, "SYNCPOINT OP=" + op);
    }
    notifyAll();
    reply.keys.put("CID", c.id);
    if (c.uowid != null) {
      reply.keys.put("UOWID", c.uowid);
    }
    reply.keys.put("UOWST", c.uowStatus);
    return reply;
  }
}
