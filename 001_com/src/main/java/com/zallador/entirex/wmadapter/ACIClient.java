package com.zallador.entirex.wmadapter;

/**
 * The class <code>ACIClient</code> is the RPC server client implementation for EntireX adapter service
 * <code>ACIConnection</code>.
 */
public class ACIClient extends RPCClient {
    private final static long serialVersionUID = 1L;

    /**
     * Creates an <code>ACIClient</code> instance.
     */
    public ACIClient() {
        // Passes false to the RPCClient constructor, the same setting as CobolConverterClient.
        super(false);
    }
}
