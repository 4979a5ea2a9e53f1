package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * Interface of an RPC server stub.
 */
public interface XMLRPCServerInterface {
  /**
   * Takes the request bytes and call properties and returns the reply bytes.
   */
  public byte[] invoke(byte[] data, Properties cp) throws Exception;
}
