package com.zallador.entirex.aci;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A stream transport for Broker frames. One call opens the output stream, writes a frame, closes
 * the output stream, opens the input stream, reads the answer and closes it; finish() then ends
 * the call.
 */
abstract class BrokerTransport {

  BrokerTransport() {
  }

  /**
   * Checks the length of a frame read from this transport.
   */
  protected abstract void checkLength(int bufferLen) throws BrokerIOException;

  /**
   * @param transportWait milliseconds the Broker may take on top of the transport timeout; 0 waits
   *          without limit, -1 uses the transport timeout alone
   */
  protected abstract DataInputStream openInputStream(int transportWait) throws IOException;

  /**
   * @param len length of the frame to write, 0 if unknown
   */
  protected abstract BrokerOutputStream openOutputStream(int len) throws IOException;

  protected abstract void closeOutputStream() throws IOException;

  protected abstract void closeInputStream() throws IOException;

  /** Ends one call. */
  protected abstract void finish();

  /** Ends the use of the transport by the application. */
  protected abstract void disconnectFromApplication();

  protected abstract void disconnect();

  protected abstract String getConnInfo();
}
