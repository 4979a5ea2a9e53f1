/*
 * Stand-in for the terminal-host product's client library (com.sabratec.applinx.binary): a
 * procedure request, written member by member into the call by GXService.execute.
 */
package com.sabratec.applinx.binary;

import java.io.IOException;

public interface GXIProcedureRequest {

    void readObject(GXIDeserializationExecuter executer) throws IOException;

    void writeObject(GXISerializationExecuter executer) throws IOException;
}
