/*
 * Stand-in for the terminal-host server (a host program that cannot be had) behind the client
 * stand-in com.sabratec.applinx.binary.GXService: a small peer for tries and tests on this machine
 * that answers the calls that client sends (application, service, method name and the tagged
 * values of the request). Whatever procedure is called, it runs one trivial procedure on the
 * request: it returns its values with the strings made upper case. A call without a method name
 * is answered with an error text.
 *
 * Start: java -cp "target/classes:target/lib/*" com.zallador.entirex.stubs.applinx.StandInApplinXServer [<port>]
 *        (port 2323 by default; 0 takes a free port)
 */
package com.zallador.entirex.stubs.applinx;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Locale;

public final class StandInApplinXServer {

    private final ServerSocket serverSocket;

    public StandInApplinXServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "ApplinX stand-in server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try (Socket s = serverSocket.accept()) {
                answer(s);
            } catch (IOException | ClassNotFoundException e) {
                if (!serverSocket.isClosed()) {
                    System.out.println("ApplinX stand-in server: " + e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void answer(Socket s) throws IOException, ClassNotFoundException {
        Object[] call;
        try {
            call = (Object[]) new ObjectInputStream(s.getInputStream()).readObject();
        } catch (java.io.EOFException e) {
            return; // a connection test without a call
        }
        ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
        String method = (String) call[2];
        System.out.println("ApplinX stand-in server: call " + call[0] + "." + call[1] + "." + method);
        if (method == null || method.isEmpty()) {
            out.writeObject("No method name given");
        } else {
            List<Object[]> values = (List<Object[]>) call[3];
            for (Object[] value : values) {
                if ((Character) value[0] == 'S' && value[1] != null) {
                    value[1] = ((String) value[1]).toUpperCase(Locale.ROOT);
                }
            }
            out.writeObject(values);
        }
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        StandInApplinXServer server = new StandInApplinXServer(args.length > 0 ? Integer.parseInt(args[0]) : 2323);
        System.out.println("ApplinX stand-in server listening on port " + server.getPort());
        Thread.currentThread().join();
    }
}
