/*
 * Adapts one HTTP servlet request and response pair to the broker transport, so incoming data is
 * read from the request body and outgoing data is written to the response body. The open methods
 * create the input and output streams and keep them in fields. The close methods and disconnect
 * release those streams, and finish and disconnectFromApplication both go through disconnect.
 * checkLength compares the length given at construction with the buffer length.
 */
package com.zallador.entirex.aci;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

final class ServletTransport extends BrokerTransport {

  private BrokerOutputStream out;
  private DataInputStream in;
  /**
   * Length supplied at construction, which checkLength compares against the buffer length.
   */
  private int expectedLen;

  private HttpServletRequest request;
  private HttpServletResponse response;
  private int id;

  private static volatile int counter = 0;

  ServletTransport(HttpServletRequest request, HttpServletResponse response, int expectedLen) {
    this.request = request;
    this.response = response;
    this.expectedLen = expectedLen;
    // The number is taken from a static counter shared by all instances and appears only in the
    // getConnInfo text.
    this.id = counter++;
  }

  public String toString() {
    return this.getClass().getName();
  }

  @Override
  protected void checkLength(int bufferLen) throws BrokerIOException {
    // Any difference raises error "0320", and the message carries both lengths, e.g. "wrong
    // Content-Length 100, buffer length 96".
    if (expectedLen != bufferLen) {
      throw new BrokerIOException("0320",
          new String[] {
              "wrong Content-Length " + Integer.toString(expectedLen) + ", buffer length " + Integer.toString(bufferLen) });

    }
  }

  /**
   * The request body is wrapped in a 4096-byte buffer; the transportWait argument does not affect
   * the stream.
   */
  @Override
  protected DataInputStream openInputStream(int transportWait) throws IOException {
    in = new DataInputStream(new BufferedInputStream(request.getInputStream(), 4096));
    return in;
  }

  @Override
  protected BrokerOutputStream openOutputStream(int len) throws IOException {
    // A len of 0 leaves the Content-Length header unset, but the same len is still passed to the
    // output stream.
    if (len != 0) {
      response.setIntHeader("Content-Length", len);
    }

    out = new BrokerOutputStream(response.getOutputStream(), len);
    return out;
  }

  @Override
  protected void closeOutputStream() throws IOException {
    // Flushing before closing makes buffered bytes reach the response.
    out.flush();
    out.close();
    // Clearing the field lets a later disconnect skip the stream that is already closed.
    out = null;
  }

  @Override
  protected void closeInputStream() throws IOException {
    in.close();
    in = null;
  }

  @Override
  protected void finish() {
    disconnect();
  }

  @Override
  protected void disconnectFromApplication() {
    disconnect();
  }

  @Override
  protected void disconnect() {
    // Closes whichever streams are still open; an IOException is swallowed and both fields are
    // still reset to null.
    try {
      if (in != null)
        in.close();
      if (out != null)
        out.close();
    }
    catch (IOException e) {}
    in = null;
    out = null;
  }

  @Override
  protected String getConnInfo() {
    return "Connection status of instance " + id + " unknown.";
  }

}
