/*
 * Stand-in for the terminal-host product's client library (com.sabratec.applinx.binary): what a
 * request writes its members with. Only the members the adapter's requests call.
 */
package com.sabratec.applinx.binary;

import java.io.IOException;
import java.util.Date;

public interface GXISerializationExecuter {

    void writeBytes(String name, byte[] value) throws IOException;

    void writeInt(String name, int value) throws IOException;

    void writeString(String name, String value) throws IOException;

    void writeLong(String name, Long value) throws IOException;

    void writeBoolean(String name, boolean value) throws IOException;

    void writeDouble(String name, double value) throws IOException;

    void writeFloat(String name, float value) throws IOException;

    void writeDate(String name, Date value) throws IOException;

    void writeArrayStart(String name, int size) throws IOException;

    void writeArrayEnd(String name) throws IOException;

    /** Writes a structure: the child writes its members between the structure's bounds. */
    void writeChildObject(String name, GXIProcedureRequest child) throws IOException;
}
