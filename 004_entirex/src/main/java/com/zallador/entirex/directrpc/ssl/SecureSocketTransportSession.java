/*
 * Sets up a socket session whose traffic is encrypted: the base constructor prepares the session,
 * then a SecureSocketHandler built from the same state, selector, key and listener becomes its
 * socketHandler.
 */
package com.zallador.entirex.directrpc.ssl;

import com.zallador.entirex.directrpc.SocketListener;
import com.zallador.entirex.directrpc.SocketTransportSession;
import com.zallador.entirex.directrpc.State;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class SecureSocketTransportSession extends SocketTransportSession {

    /**
     * Create new TransportSession for secure (SSL) communication
     */
    public SecureSocketTransportSession(final State state, final Selector socketSelector, final SelectionKey key
            , final SocketListener socketListener) {

        super(state, key, socketListener);
        // The handler gets socketChannel, socketAddress and processor as they stand after the base
        // constructor.
        socketHandler = new SecureSocketHandler(this, state, socketSelector, socketChannel, socketAddress, key,
                processor, socketListener);
    }
}
