/*
 * Stand-in for the terminal-host product's client library (com.sabratec.applinx.binary.GXService):
 * the client of a procedure service on the terminal-host server. Only the members the adapter
 * calls. A call writes the request's members as a list of tagged values ('S' string, 'B' bytes,
 * 'I' int, 'L' long, 'Z' boolean, 'D' double, 'F' float, 'T' date, '[' array size, ']', '{' and
 * '}' around a structure), sends it with application, service and method name over TCP to the
 * server (a Java object stream) and reads the response's members from the list it answers, or
 * fails with the error text it answers instead. The server stand-in beside the broker stand-in
 * (com.zallador.entirex.stubs.applinx.StandInApplinXServer) answers these calls.
 */
package com.sabratec.applinx.binary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class GXService {

    private String address;
    private int port;
    private String application;
    private String service;
    private boolean secured;
    private Socket socket;

    public GXService() {
    }

    /** Opens a connection to the server (a call opens its own). */
    public void connect() throws IOException {
        disconnect();
        socket = open();
    }

    public void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
            socket = null;
        }
    }

    public String getApplinXServerAddress() {
        return address;
    }

    public void setApplinXServerAddress(String address) {
        this.address = address;
    }

    public int getApplinXServerPort() {
        return port;
    }

    public void setApplinXServerPort(int port) {
        this.port = port;
    }

    public void setApplinXApplication(String application) {
        this.application = application;
    }

    public void setApplinXService(String service) {
        this.service = service;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    /** Calls the method of the current application and service; returns a new responseClass read from the reply. */
    @SuppressWarnings("unchecked")
    public Object execute(String methodName, GXIProcedureRequest request, Class<?> responseClass) throws IOException {
        Writer writer = new Writer();
        request.writeObject(writer);
        try (Socket s = open()) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(new Object[] {application, service, methodName, writer.values});
            out.flush();
            Object reply = new ObjectInputStream(s.getInputStream()).readObject();
            if (reply instanceof String) {
                throw new IOException((String) reply);
            }
            GXIProcedureResponse response = (GXIProcedureResponse) responseClass.getDeclaredConstructor().newInstance();
            response.readObject(new Reader((List<Object[]>) reply));
            return response;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e.toString(), e);
        }
    }

    private Socket open() throws IOException {
        return (secured ? SSLSocketFactory.getDefault() : SocketFactory.getDefault()).createSocket(address, port);
    }

    private static final class Writer implements GXISerializationExecuter {
        private final ArrayList<Object[]> values = new ArrayList<Object[]>();

        private void add(char tag, Object value) {
            values.add(new Object[] {tag, value});
        }

        public void writeBytes(String name, byte[] value) { add('B', value); }
        public void writeInt(String name, int value) { add('I', value); }
        public void writeString(String name, String value) { add('S', value); }
        public void writeLong(String name, Long value) { add('L', value); }
        public void writeBoolean(String name, boolean value) { add('Z', value); }
        public void writeDouble(String name, double value) { add('D', value); }
        public void writeFloat(String name, float value) { add('F', value); }
        public void writeDate(String name, Date value) { add('T', value); }
        public void writeArrayStart(String name, int size) { add('[', size); }
        public void writeArrayEnd(String name) { add(']', null); }

        public void writeChildObject(String name, GXIProcedureRequest child) throws IOException {
            add('{', null);
            child.writeObject(this);
            add('}', null);
        }
    }

    private static final class Reader implements GXIDeserializationExecuter {
        private final List<Object[]> values;
        private int next;

        Reader(List<Object[]> values) {
            this.values = values;
        }

        /** The tag of the next value; the end of an array has no value of its own. */
        private char peek() {
            while (next < values.size() && (Character) values.get(next)[0] == ']') {
                next++;
            }
            return next < values.size() ? (Character) values.get(next)[0] : 0;
        }

        private Object take(char tag) throws IOException {
            if (peek() != tag) {
                throw new IOException("reply holds no '" + tag + "' value at position " + next);
            }
            return values.get(next++)[1];
        }

        public String readString(String name) throws IOException { return (String) take('S'); }
        public byte[] readBytes(String name) throws IOException { return (byte[]) take('B'); }
        public int readInt(String name) throws IOException { return (Integer) take('I'); }
        public long readLong(String name) throws IOException { return (Long) take('L'); }
        public float readFloat(String name) throws IOException { return (Float) take('F'); }
        public double readDouble(String name) throws IOException { return (Double) take('D'); }
        public boolean readBoolean(String name) throws IOException { return (Boolean) take('Z'); }
        public Date readDate(String name) throws IOException { return (Date) take('T'); }

        public int readArraySize(String name) throws IOException {
            return peek() == '[' ? (Integer) take('[') : -1;
        }

        public Object readChildObject(String name, Class<?> childClass) throws IOException {
            if (peek() != '{') {
                return null;
            }
            take('{');
            try {
                GXIProcedureResponse child = (GXIProcedureResponse) childClass.getDeclaredConstructor().newInstance();
                child.readObject(this);
                take('}');
                return child;
            } catch (ReflectiveOperationException e) {
                throw new IOException(e.toString(), e);
            }
        }
    }
}
