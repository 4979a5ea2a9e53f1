/*
 * Stand-in for the terminal-host product's client library (com.sabratec.applinx.binary): what a
 * response reads its members with. Only the members the adapter's responses call.
 */
package com.sabratec.applinx.binary;

import java.io.IOException;
import java.util.Date;

public interface GXIDeserializationExecuter {

    String readString(String name) throws IOException;

    byte[] readBytes(String name) throws IOException;

    int readInt(String name) throws IOException;

    long readLong(String name) throws IOException;

    float readFloat(String name) throws IOException;

    double readDouble(String name) throws IOException;

    boolean readBoolean(String name) throws IOException;

    Date readDate(String name) throws IOException;

    /** The size of the array that comes next, or -1 when the reply holds none there. */
    int readArraySize(String name) throws IOException;

    /** Reads a structure into a new instance of the class, or null when the reply holds none there. */
    Object readChildObject(String name, Class<?> childClass) throws IOException;
}
