package com.zallador.entirex.ims.server;

import com.zallador.entirex.rpcbridge.Configuration;

/**
 * Configuration for the Java RPC server transporter. 
 *
 */
public class JavaRPCServerConfiguration extends Configuration
{

  /**
   * Creates a new instance of the class.
   */
  public JavaRPCServerConfiguration()
  {
    // This transporter instance is separate from the one the handler creates and calls directly.
    super(new JavaRPCServerTransporter(),
          "EntireX Java",
          Configuration.MessageType.MSG_TYPE_RPC_MESSAGE,
          Configuration.ImplementationType.IMPL_RPC_SERVER);
  }


  @Override
  public String getErrorClass() {
	  // Fixed error class reported for this configuration.
	  return "2010";
  }
}
