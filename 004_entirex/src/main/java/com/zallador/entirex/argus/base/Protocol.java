package com.zallador.entirex.argus.base;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Monitoring protocol between a monitoring client and a server's monitor thread, over one
 * socket.
 * <p>
 * A request is two ints: the command and its argument (logon level, table number or trace
 * level, else 0). Commands: 1 logon, 2 stop, 3 restart, 4 server info, 5 enhanced server info,
 * 6 table names, 7 table, 8 trace. A reply is an int status, 0 for success, followed by its
 * data: an int, or a count and the strings of a list, or a row count and for each row its
 * column count and strings. A status of -1 is followed by the error text.
 */
public class Protocol {

    private static final int CMD_LOGON = 1;
    private static final int CMD_STOP = 2;
    private static final int CMD_RESTART = 3;
    private static final int CMD_SERVER_INFO = 4;
    private static final int CMD_ENHANCED_SERVER_INFO = 5;
    private static final int CMD_TABLE_NAMES = 6;
    private static final int CMD_TABLE = 7;
    private static final int CMD_TRACE = 8;

    private static final int CONNECT_TIMEOUT = 10000;

    private final PrintStream trace;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private int argument;

    /**
     * Server side: serves the monitoring requests that arrive on the socket.
     *
     * @param trace where to trace the requests, or null
     * @param socket the accepted socket
     * @throws IOException if the socket's streams cannot be opened
     */
    public Protocol(PrintStream trace, Socket socket) throws IOException {
        this.trace = trace;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /**
     * Client side: connects to the monitoring port of a server and logs on.
     *
     * @param trace where to trace the requests, or null
     * @param host the host of the server
     * @param port the monitoring port
     * @param logonLevel the logon level requested
     * @throws IOException if the server cannot be reached or refuses the logon
     */
    public Protocol(PrintStream trace, String host, int port, int logonLevel) throws IOException {
        this.trace = trace;
        socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            request(CMD_LOGON, logonLevel);
            in.readInt();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Closes the socket.
     *
     * @throws IOException if the socket cannot be closed
     */
    public void close() throws IOException {
        socket.close();
    }

    // === client side ===================================================

    private void request(int command, int arg) throws IOException {
        if (trace != null) {
            trace.println("Monitor request " + command + " " + arg + " to " + socket.getRemoteSocketAddress());
        }
        out.writeInt(command);
        out.writeInt(arg);
        out.flush();
        if (in.readInt() != 0) {
            throw new IOException(in.readUTF());
        }
    }

    private String[][] readTable() throws IOException {
        int rows = in.readInt();
        if (rows < 0) {
            return null;
        }
        String[][] table = new String[rows][];
        for (int i = 0; i < rows; i++) {
            table[i] = new String[in.readInt()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = in.readUTF();
            }
        }
        return table;
    }

    /**
     * @return the server info rows (key, value), e.g. State, Running
     */
    public String[][] cmdGetServerInfo() throws IOException {
        request(CMD_SERVER_INFO, 0);
        return readTable();
    }

    /**
     * @return the enhanced server info rows (key, value), e.g. Broker ID, localhost:1971
     */
    public String[][] cmdGetEnhancedServerInfo() throws IOException {
        request(CMD_ENHANCED_SERVER_INFO, 0);
        return readTable();
    }

    // === server side ===================================================

    /**
     * Waits for the next request.
     *
     * @return the command of the request
     * @throws IOException if the socket is closed
     */
    public int getCommand() throws IOException {
        int command = in.readInt();
        argument = in.readInt();
        if (trace != null) {
            trace.println("Monitor command " + command + " " + argument + " from " + socket.getRemoteSocketAddress());
        }
        return command;
    }

    public int getTableNumber() {
        return argument;
    }

    public int getTraceLevel() {
        return argument;
    }

    private void writeInt(int value) throws IOException {
        out.writeInt(0);
        out.writeInt(value);
        out.flush();
    }

    private void writeTable(String[][] table) throws IOException {
        out.writeInt(0);
        if (table == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(table.length);
            for (String[] row : table) {
                out.writeInt(row.length);
                for (String s : row) {
                    out.writeUTF((s == null) ? "" : s);
                }
            }
        }
        out.flush();
    }

    public void setLogonLevel(int level) throws IOException {
        writeInt(level);
    }

    public void setStopResponse(int response) throws IOException {
        writeInt(response);
    }

    public void setRestartResponse(int response) throws IOException {
        writeInt(response);
    }

    public void setTrace(int response) throws IOException {
        writeInt(response);
    }

    public void setServerInfo(String[][] info) throws IOException {
        writeTable(info);
    }

    public void setServerEnhancedInfo(String[][] info) throws IOException {
        writeTable(info);
    }

    public void setTable(String[][] table) throws IOException {
        writeTable(table);
    }

    public void setTableNames(String[] names) throws IOException {
        out.writeInt(0);
        out.writeInt((names == null) ? 0 : names.length);
        if (names != null) {
            for (String s : names) {
                out.writeUTF(s);
            }
        }
        out.flush();
    }

    public void setError(String text) throws IOException {
        out.writeInt(-1);
        out.writeUTF((text == null) ? "" : text);
        out.flush();
    }
}
