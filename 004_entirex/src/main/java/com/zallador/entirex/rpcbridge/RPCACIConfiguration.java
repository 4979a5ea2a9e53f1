package com.zallador.entirex.rpcbridge;

/**
 * Configuration class for ACI RPC Bridge. Defines marshalling package for
 * the bridge.
 */
public class RPCACIConfiguration extends Configuration {

    /**
    * Creates the configuration for the RPC ACI bridge.
    */
    public RPCACIConfiguration() {
        super(new RPCACIBridge(),
               "RPC ACI",
               MessageType.MSG_TYPE_STRUCT_DATA,
               ImplementationType.IMPL_BRIDGE);
        // Names the marshalling package this bridge uses for its target side.
        targetMarshalling    = "entirex.rpcacibridge.marshalling";
    }
    
    /**
     * Error class of the RPC ACI bridge.
     * @return An special RPC error class
     */
     @Override
     public String getErrorClass() {
        return "1018";
    }
     
    


    /**
     * Controlling, which communication modes are allowed depending
     * on message type, implementation type and if authentication/encryption is used.
     * @return the allowed communication modes
     */
    @Override
    protected int getCommunicationModes() {
        // The same value is returned for every setting, whatever the message type, implementation
        // type or security options.
        return  2;
    }
    
   }
