/*
 * Sets up a transport session that uses plain socket I/O. The parent constructor runs first, and
 * then a PlainSocketHandler is bound to this session.
 */
package com.zallador.entirex.directrpc;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/** Class {@link PlainSocketTransportSession} handles SAGRPC socket I/O.
 */
public class PlainSocketTransportSession
extends SocketTransportSession {

    public PlainSocketTransportSession(
    State state,
    Selector socketSelector,
    SelectionKey key,
    SocketListener socketListener) {
        super(state, key, socketListener);
        // The handler takes the socketChannel, socketAddress and processor field values as they
        // stand after the parent constructor, so it must be created after the super call.
        this.socketHandler = new PlainSocketHandler(this,
                                                    state,
                                                    socketSelector,
                                                    socketChannel,
                                                    socketAddress,
                                                    processor,
                                                    key,
                                                    socketListener);
    }
} // end of class PlainSocketTransportSession
