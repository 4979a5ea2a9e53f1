/*
 * Stand-in for the terminal-host product's client library (com.sabratec.applinx.binary): a
 * procedure response, read member by member from the reply by GXService.execute.
 */
package com.sabratec.applinx.binary;

import java.io.IOException;

public interface GXIProcedureResponse {

    void readObject(GXIDeserializationExecuter executer) throws IOException;

    void writeObject(GXISerializationExecuter executer) throws IOException;
}
