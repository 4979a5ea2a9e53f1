/*
 * Relays binary packets from HTTP clients to a broker over TCP and returns the broker's reply as
 * the HTTP response. Each GET or POST with an application/octet-stream body picks a broker from
 * the broker request parameter or the configured default, reserves one of a fixed number of socket
 * slots, writes the whole body to that socket and reads back one length-prefixed reply. The
 * sockets and usedSlots arrays are shared by all request threads and are changed only inside the
 * synchronized getFreeSlot and releaseSlot. Every path that reserves a slot must release it, and
 * must close the connection when the stream position is unknown. Failures reach the client as a
 * binary error packet from responseError, and requests without a body get an HTML page.
 */
package com.zallador.entirex.aci;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TunnelServlet extends HttpServlet {

    /**
     * The same type is required on incoming requests and set on every binary reply, including
     * error replies.
     */
    private final static String TUNNEL_CONTENT_TYPE = "application/octet-stream";

    /**
     * Byte width of one int as written by DataOutputStream and read by DataInputStream, in
     * big-endian order.
     */
    final private static int INTSIZE = 4;

    /**
     * Smallest request body accepted for forwarding: 7 * 4 + 4 = 32 bytes. Shorter bodies are
     * rejected before anything is written to the broker.
     */
    final private static int FORWARDSIZE = 7 * INTSIZE + 4;

    private final static String ROUTE_PARAMETER = "broker";

    private final static String SERVLET_INFO = "EntireX Broker Tunnel Servlet";

    /**
     * Used when a request has no broker parameter. init can replace it, but only when the init
     * value contains a colon.
     */
    private String default_route_host = "localhost";

    private int default_route_port = 1971;

    /**
     * Static, so one init call switches logging for every instance of this class loaded by the
     * same class loader. It starts as true, so messages printed during init before the log
     * parameter is read are still shown.
     */
    private static boolean logEnabled = true;

    private static boolean infoEnabled = false;

    // dynamic part

    private final static int SLOT_WAIT = 500;

    /**
     * Read only when getFreeSlot first creates the arrays, so changing it after the first request
     * has no effect.
     */
    private int numSlots = 10;

    /**
     * Parallel to usedSlots by index. A socket stays open between requests and is reused when the
     * next request targets the same address and port.
     */
    private Socket[] sockets;

    /**
     * True while a request thread owns the slot. Only that thread may do I/O on the matching
     * socket until releaseSlot clears the flag.
     */
    private boolean[] usedSlots;

    //TCPIP HEADER:

    final static private int TCP_RECV_HEADERLEN = 5 * INTSIZE;

    final static private int TCP_SEND_HEADERLEN = 11 * INTSIZE;

    /**
     * Every broker reply must carry this value as its second int, or the connection is dropped.
     */
    final static private int TCP_SIG = 0x45424346;

    /**
     * Number of requests currently inside service. It is changed only by the synchronized entering
     * and leaving methods.
     */
    private int serviceCounter = 0;

    /**
     * Forwards the binary request to the broker and returns its answer.
     * Requests without content get an HTML page.
     */
    public void doGet(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws IOException,
            ServletException {

        // getContentLength returns -1 when the length is unknown, so chunked or empty requests
        // also get the HTML page rather than a forward.
        if (httpServletRequest.getContentLength() < 1) {
            responseHtmlDefault(httpServletResponse);
            return;
        }

        String contentType = httpServletRequest.getContentType();

        if (contentType == null || !contentType.equalsIgnoreCase(
                TUNNEL_CONTENT_TYPE)) {
            responseHtml(httpServletResponse, "content type "
                    + TUNNEL_CONTENT_TYPE + " expected");
            return;
        }

        // Example: broker=bhost:1972 gives host bhost and port 1972. broker=bhost keeps the
        // default port, and a non-numeric port after the colon also leaves the default in place.
        String route_host = httpServletRequest.getParameter(ROUTE_PARAMETER);

        int route_port = default_route_port;

        if (route_host == null) {
            routehostcheck: {
                route_host = default_route_host;
            }// routehostcheck
        }// if route_host == null

        else {

            //example:
            //broker=host:port

            routehostcheck: {
                int cindex = route_host.indexOf(':');

                if (cindex >= 0) {

                    String route_port_string = route_host
                            .substring(cindex + 1);

                    route_host = route_host.substring(0, cindex);

                    try {
                        route_port = Integer.parseInt(route_port_string);
                    } catch (NumberFormatException e) {

                    }

                }//if cindex >= 0

            }// routehostcheck

        }//else route_host==null

        if (logEnabled) {
            System.out.println("routing to " + route_host + " on port "
                    + route_port);
        }

        //reserve slot

        int slot = -1;

        // Every exit from this try releases the slot it reserved. The catch also closes the
        // connection, because after an I/O failure the socket's stream position cannot be trusted.
        try {

            //forward the content:

            {

                int packetLength = httpServletRequest.getContentLength();

                if (packetLength > 0) {
                    OutputStream delegate_os_stream;

                    Socket socket;

                    byte[] buf;

                    {//wait for slot and check buffer-size:

                        // Polls every SLOT_WAIT milliseconds until a slot frees up, with no upper
                        // bound. An interrupt only ends the current sleep early. IOExceptions from
                        // opening the connection go to the outer catch while slot is still -1, so
                        // nothing is released.
                        while ((slot = getFreeSlot(route_host, route_port)) < 0) {

                            if (logEnabled) {
                                System.out
                                        .println("currently no free slot available!");
                            }

                            try {
                                Thread.sleep(SLOT_WAIT);
                            } catch (InterruptedException e) {
                            }
                        }

                        if (logEnabled) {
                            System.out.println("slot: " + slot);
                        }

                        // From here until release this thread is the only user of the socket,
                        // because usedSlots marks it as taken.
                        socket = sockets[slot];

                        //read the whole packet:

                        {

                            //size: whole packet

                            buf = new byte[packetLength];

                            //all reads and writes are buffered

                            DataInputStream r = new DataInputStream(
                                    new BufferedInputStream(httpServletRequest
                                            .getInputStream(), 4096));

                            // Buffered, so nothing reaches the broker until the flush below.
                            delegate_os_stream = new DataOutputStream(

                            new BufferedOutputStream(socket.getOutputStream(),
                                    4096));

                            //get data from servlet input

                            r.readFully(buf);

                        }// read packet

                        // The body has already been consumed but nothing has been sent, so the
                        // connection is still in a clean state and is kept open.
                        if (packetLength < FORWARDSIZE) {

                            responseError(httpServletResponse,
                                    "expected more than " + packetLength
                                            + " bytes");

                            releaseSlot(slot);
                            return;
                        }

                        //check the control block identifier:

                        byte[] EBCF = "EBCF".getBytes();

                        for (int offset = 0; offset < EBCF.length; offset++) {
                            // Bytes 4 to 7 of the request, right after the leading length int,
                            // must hold the literal "EBCF".
                            if (buf[INTSIZE + offset] != EBCF[offset]) {
                                responseError(httpServletResponse,
                                        "Invalid Control Block");

                                releaseSlot(slot);
                                return;
                            }//identifier check
                        }// loop over all chars

                        //forward the packet:

                        if (logEnabled) {
                            System.out.println("delegating");
                        }

                        // The whole request is forwarded unchanged, including its own leading
                        // length.
                        delegate_os_stream.write(buf, 0, packetLength);

                        // Without this flush the bytes could sit in the 4096-byte buffer while
                        // readInt below waits for an answer that never comes.
                        delegate_os_stream.flush();

                    }//block: wait for slot and check buffer-size and forward

                    //read result and respond:

                    {

                        if (logEnabled) {
                            System.out.println("waiting 4 answer");
                        }

                        DataInputStream delegate_ds_stream = new DataInputStream(
                                new BufferedInputStream(socket
                                        .getInputStream(), 4096));

                        // jobLen counts the whole reply, including this length int and the
                        // signature int that follows it.
                        int jobLen = delegate_ds_stream.readInt();

                        // A reply of 20 bytes or less is rejected. The rest of the frame is left
                        // unread, so the connection is closed rather than reused.
                        if (jobLen <= TCP_RECV_HEADERLEN) {

                            responseError(httpServletResponse,
                                    "invalid header length:" + jobLen);

                            // forceClose drops the socket so that a later request cannot read
                            // leftover bytes from this reply.
                            releaseSlot(slot, true);
                            return;
                        }// header check

                        int ctlId = delegate_ds_stream.readInt();

                        if (ctlId != TCP_SIG) {

                            responseError(httpServletResponse,
                                    "Broker Signal caught!");

                            releaseSlot(slot, true);
                            return;
                        }

                        // copy length and signature into the answer

                        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

                        DataOutputStream dataOutputStream = new DataOutputStream(
                                byteOutputStream);

                        // The 8 bytes already consumed are written back so the client receives the
                        // complete frame.
                        dataOutputStream.writeInt(jobLen);

                        dataOutputStream.writeInt(ctlId);

                        //reusing buffer:

                        if (jobLen > buf.length - 8) {

                            // buf is reused when it is large enough for the payload. Example: a
                            // 100-byte request and a jobLen of 200 need 192 bytes, so a new
                            // 192-byte array is made.
                            buf = new byte[jobLen - 8];

                        }

                        // Reading exactly jobLen - 8 bytes leaves the stream at a frame boundary,
                        // which is what lets releaseSlot below keep the connection open.
                        delegate_ds_stream.readFully(buf, 0, jobLen - 8);

                        dataOutputStream.write(buf, 0, jobLen - 8);

                        //answer 2 client

                        if (logEnabled) {
                            System.out.println("responding");
                        }

                        httpServletResponse.setContentType(TUNNEL_CONTENT_TYPE);

                        byte[] b = byteOutputStream.toByteArray();

                        //writing should be buffered

                        OutputStream out = new BufferedOutputStream(
                                httpServletResponse.getOutputStream(), 4096);

                        // b holds 8 header bytes plus jobLen - 8 payload bytes, which is exactly
                        // jobLen bytes.
                        out.write(b, 0, jobLen);

                        out.flush();

                        releaseSlot(slot);
                        return;
                    }//getInputStream
                }// packetLength > 0

                else {
                    responseError(httpServletResponse,
                            "nothing to do content length is <1");

                    // slot is still -1 here, and releaseSlot returns at once for a negative slot.
                    releaseSlot(slot);
                    return;
                }

            }//outer block: delegate the content

        }//try
        catch (IOException e) {

            // slot stays -1 if the failure came from getFreeSlot itself, so there is nothing to
            // release.
            if (slot >= 0) {
                releaseSlot(slot, true);
            }
            // responseError turns a null message into an empty text.
            responseError(httpServletResponse, e.getMessage());
        }//catch
    }//do-get-post

    /**
     * Implements doPost for HTTP POST by delegating to doGet.
     */
    public void doPost(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws IOException,
            ServletException {

        doGet(httpServletRequest, httpServletResponse);

    }//do-post

    /**
     * Called by service before dispatch and paired with leavingServiceMethod in a finally block.
     */
    protected synchronized void enteringServiceMethod() {
        serviceCounter++;
        if (logEnabled) {
            System.out.println("entering Service: " + serviceCounter);
        }
    }

    /**
     * Reserves a slot with a connection to host:port, reusing an idle
     * connection to the same broker if possible. Returns -1 if no slot is
     * free.
     */
    private synchronized int getFreeSlot(String host, int port)
            throws IOException {

        // The arrays are created on first use rather than in init, sized by numSlots at that
        // moment.
        if (sockets == null) {
            if (logEnabled) {
                System.out.println("initializing " + numSlots + "slots");
            }
            sockets = new Socket[numSlots];
            usedSlots = new boolean[numSlots];
            for (int i = 0; i < usedSlots.length; i++) {
                sockets[i] = null;
                usedSlots[i] = false;
            }
        }//if ==null

        //now look for unused and proper sockets

        int anyslot = -1;

        //look for existing socket to host:port

        for (int i = 0; i < sockets.length; i++) {

            // Slots owned by another request are never touched, not even to close them.
            if (usedSlots[i]) {
                continue;
            }

            if (sockets[i] != null) {
                InetAddress addr = sockets[i].getInetAddress();
                if (addr == null) {
                    continue;
                }

                // Host names are resolved on each check, so two names that resolve to the same
                // address count as the same broker. A lookup failure throws UnknownHostException,
                // which is an IOException, out to the caller.
                if (addr.equals(InetAddress.getByName(host))
                        && port == sockets[i].getPort()) {

                    if (logEnabled) {
                        System.out.println("reusing socket!");
                    }

                    usedSlots[i] = true;

                    return i;
                }//same broker

                // Keeps the first idle connection to another broker as a fallback, used only when
                // no match and no empty slot is found.
                if (anyslot < 0) {
                    anyslot = i;
                }//set anyslot

            }// sockets[i] != null

            else {//sockets[i] == null
                //only set anyslot
                anyslot = i;
                // The scan stops at the first empty slot, so idle connections after it are not
                // compared with host and port.
                break;
            }//if sockets[i] == null

        }//for slot

        //use this socket:

        if (anyslot >= 0) {

            if (sockets[anyslot] != null) {
                // An idle connection to a different broker is closed and replaced. With slots 0
                // and 1 idle on other brokers and no empty slot, slot 0 is reopened to host:port.
                sockets[anyslot].close();
                sockets[anyslot] = null;
            }//must reopen a connection

            // If connecting fails, the slot is left empty and unreserved and the exception reaches
            // doGet.
            sockets[anyslot] = new Socket(host, port);

            usedSlots[anyslot] = true;

            if (logEnabled) {
                System.out.println("..");
            }

        }//prepare anyslot

        //return slot 2 be used:

        return anyslot;
    }

    public String getServletInfo() {
        return SERVLET_INFO;
    }

    /**
     * Servlet initialization method.
     */
    public void init(ServletConfig config) throws ServletException {

        super.init(config);

        try {

            // Expects host:port. A value without a colon leaves both defaults unchanged, and a bad
            // port changes only the host.
            String routestring = getInitParameter(ROUTE_PARAMETER);

            if (routestring != null && routestring.length() > 0) {

                //example:
                //host:port
                int portindex = routestring.indexOf(':');

                if (portindex >= 0) {
                    String port = routestring.substring(portindex + 1);
                    String host = routestring.substring(0, portindex);

                    try {
                        default_route_port = Integer.parseInt(port);
                    } catch (NumberFormatException e) {

                    }
                    default_route_host = host;
                }//:port configured
            }//route-parameter

            String initParam = getInitParameter("log");

            if (initParam != null) {
                // Only "yes", in any letter case, turns logging on. Any other value turns it off.
                logEnabled = initParam.toLowerCase().equals("yes");
            }

            initParam = getInitParameter("numSlots");

            if (initParam != null) {

                try {
                    // A non-numeric value keeps the previous slot count.
                    numSlots = Integer.parseInt(initParam);
                } catch (NumberFormatException e) {
                }

            }

            initParam = getInitParameter("info");

            if (initParam != null) {
                infoEnabled = initParam.toLowerCase().equals("yes");
            }

        } catch (Exception e) {
            // Any failure while reading parameters is only logged. Settings already applied stay
            // in effect.
            if (logEnabled)
                System.out.println("init: " + e);
        }

    }//init

    protected synchronized void leavingServiceMethod() {

        if (logEnabled) {
            System.out.println("leaving Service: " + serviceCounter);
        }
        // Runs from service's finally block, so the count also drops when the request throws.
        serviceCounter--;
    }

    /**
     * Reads under the same lock as the counter updates, so it sees the latest count.
     */
    protected synchronized int numServices() {
        return serviceCounter;
    }

    /**
     * Frees the slot and keeps its connection open.
     */
    private void releaseSlot(int slot) {
        // Used after a complete exchange, when the stream sits at a frame boundary and the
        // connection can serve the next request.
        releaseSlot(slot, false);
    }

    /**
     * Frees the slot; closes its connection if forceClose is set.
     */
    private synchronized void releaseSlot(int slot, boolean forceClose) {

        // Lets callers pass a slot that was never reserved without checking first.
        if (slot < 0) {
            return;
        }

        // Releasing a free slot is only logged. The flag is cleared again either way.
        if (!usedSlots[slot]) {
            if (logEnabled) {
                System.out.println("slot no. " + slot + " is not in use!");
            }
        }

        usedSlots[slot] = false;

        if (forceClose) {
            if (logEnabled) {
                System.out.println("close forced on slot no. " + slot);
            }
            if (sockets[slot] != null) {
                try {
                    sockets[slot].close();
                } catch (IOException e) {
                    if (logEnabled) {
                        System.out.println("close failed: " + e);
                    }
                }
                // Clearing the entry makes the next getFreeSlot treat the slot as empty and open a
                // new connection.
                sockets[slot] = null;
            }
        }
    }

    /**
     * Answer with an EntireX ACI-compatible binary error message response
     * carrying the given text, padded or cut to 40 characters.
     */
    private static void responseError(
            HttpServletResponse httpServletResponse, String errorText)
            throws IOException, ServletException {

        // Static, so it can be used where no instance state is needed. The reply is written
        // directly to the response stream without a buffer.
        if (logEnabled) {
            System.out.println("responding Error: " + errorText);
        }

        if (errorText == null) {
            errorText = "";
        }

        httpServletResponse.setContentType(TUNNEL_CONTENT_TYPE);

        //body, the length is written in front of it below
        ByteArrayOutputStream response = new ByteArrayOutputStream();

        DataOutputStream dataOutputStream = new DataOutputStream(response);

        //writes: identifier 4byte char:
        dataOutputStream.write("EBCF".getBytes());

        // The fixed header values after the identifier are written as raw big-endian ints, four
        // bytes each.
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(-2147417064);
        dataOutputStream.writeInt(24);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(1556207074);
        dataOutputStream.writeInt(0);
        dataOutputStream.writeInt(81);

        dataOutputStream.write("EC=00130330,".getBytes());

        StringBuffer complexLine = new StringBuffer(45);

        complexLine.append("TXT=");

        {
            // Example: "timeout" has 7 characters and gets 33 spaces. A 50-character text keeps
            // only its first 40 characters.
            int TXTLEN = 40;

            int msglen = errorText.length();

            if (msglen == TXTLEN) {
                complexLine.append(errorText);
            } else if (msglen <= TXTLEN) {
                complexLine.append(errorText);
                for (int i = 0; i < TXTLEN - msglen; i++) {
                    complexLine.append(' ');
                }
            } else {
                complexLine.append(errorText.substring(0, TXTLEN));
            }
        }

        // With single-byte characters, the body is 4 + 36 + 12 + 45 = 97 bytes.
        complexLine.append('.');

        dataOutputStream.write(complexLine.toString().getBytes());

        // write out length and response
        byte[] b = response.toByteArray();

        try {

            DataOutputStream out = new DataOutputStream(httpServletResponse
                    .getOutputStream());

            // The leading length counts itself, so a 97-byte body is announced as 101, matching
            // how jobLen counts the broker reply.
            out.writeInt(b.length + INTSIZE);

            out.write(b);
            out.flush();

        }//try
        catch (IOException ioe) {
            //the client cannot be reached any more

        }//catch ioe
    }

    /**
     * Start an HTML response on HttpServletResponse based on "text"
     * 
     * @param httpServletResponse
     * @param text
     * @throws IOException
     * @throws ServletException
     */
    private static void responseHtml(HttpServletResponse httpServletResponse,
            String text) throws IOException, ServletException {

        if (logEnabled) {
            System.out.println("responding HTML: " + text);
        }

        // Unlike responseError, this writes text through the response writer, so it must not be
        // mixed with a caller that already took the output stream.
        httpServletResponse.setContentType("text/html");

        PrintWriter out = httpServletResponse.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>" + SERVLET_INFO + "</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("<h1>" + SERVLET_INFO + ": " + text + "</h1>");
        out.println("</body>");
        out.println("</html>");

    }

    /**
     * Start an HTML response on the HttpServletResponse: the info page if
     * enabled, otherwise a short "is working" page
     * 
     * @param httpServletResponse
     * @throws IOException
     * @throws ServletException
     */
    private void responseHtmlDefault(HttpServletResponse httpServletResponse)
            throws IOException, ServletException {

        // infoEnabled is static and set only by the info init parameter, where it is true only for
        // "yes" in any letter case.
        if (infoEnabled) {

            if (logEnabled) {
                System.out.println("responding HTML Info Page");
            }
            httpServletResponse.setContentType("text/html");

            PrintWriter out = httpServletResponse.getWriter();

            out.println("<html>");
            out.println("<head>");
            out.println("<title>" + SERVLET_INFO + " Info Page</title>");
            out.println("</head>");
            out.println("<body>");
            out.println("<h1>" + SERVLET_INFO + ": " + "</h1>");

            out.println("<table>");
            out
                    .println("<tr><th>Parameter</th><th>Value</th></tr>");

            // The page shows the defaults from init, not the route chosen by any single request.
            String[][] params = {
                    {
                            "broker",
                            default_route_host + ":" + default_route_port
                    },
                    {
                            "log",
                            logEnabled ? "Yes"
                                    : "No"
                    }, {
                            "numSlots",
                            String.valueOf(numSlots)
                    } };

            for (int i = 0; i < params.length; i++) {
                out.println("<tr><td>" + params[i][0] + ":</td><td>"
                        + params[i][1] + "</td></tr>");
            }

            out.println("</table>");

            out.println("</body>");
            out.println("</html>");

        }//information enabled

        else {

            // The leading space belongs to the heading text, which reads as the servlet info
            // followed by this text.
            responseHtml(httpServletResponse, " is working!");

        }//no information

    }//respHTMLdefault

    /**
     * Wrapping the inherited dispatch keeps the in-flight request count accurate for GET, POST and
     * every other HTTP method.
     */
    protected void service(HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws ServletException,
            IOException {

        enteringServiceMethod();

        try {
            // The inherited service sends GET and POST to doGet and doPost. Other methods keep
            // their default handling.
            super.service(httpServletRequest, httpServletResponse);
        }//try
        finally {

            leavingServiceMethod();

        } //finally
    }// servicemethod

}// servletclass
