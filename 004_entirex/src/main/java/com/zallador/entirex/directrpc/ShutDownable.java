package com.zallador.entirex.directrpc;

/**
 * Interface for shutdown Direct RPC instances
 */
public interface ShutDownable {

    /**
     * Shut down this instance.
     */
    void shutdown();
}
