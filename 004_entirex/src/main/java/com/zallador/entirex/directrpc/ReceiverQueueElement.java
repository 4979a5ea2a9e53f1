/*
 * Queue element for a server receive request: it holds the services being received on, an eoc
 * flag, the user session and, once assigned, the Server handling it. getServices registers this
 * element with each service for the user session, and resetServerRqe clears those registrations.
 * timeout clears them before running the base timeout.
 */
package com.zallador.entirex.directrpc;

import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * Special queue element for server receive service.
 */
class ReceiverQueueElement extends QueueElement {
    private final boolean eoc;
    private final LinkedList<Service> services;
    private final UserSession usersession;
    private Server server;

    public ReceiverQueueElement(State state, TransportSession transportsession, LinkedList<Service> services,
            boolean eoc, UserSession usersession, long timeout, int receiveLength, Charset requestedCharset) {
        super(state, transportsession, timeout, receiveLength, requestedCharset, usersession);
        this.services = services;
        this.eoc = eoc;
        this.usersession = usersession;
    }

    public void resetServerRqe() {
        for (Service s : services)
            s.setRqe(usersession, null);
    }

    public LinkedList<Service> getServices() {
        // Reading the services has a side effect: every call re-registers this element with each
        // service for usersession.
        for (Service s : services)
            s.setRqe(usersession, this);
        return services;
    }

    public boolean getEoc() {
        return eoc;
    }

    public boolean isAttach() {
        // Reports false until setServer has been called.
        return server == null ? false : server.isAttach();
    }

    @Override
    public String toString() {
        return "ReceiverQueueElement for server receive service=" + services;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    @Override
    public synchronized void timeout() {
        // Registrations are cleared first so that no service still points at an element that has
        // timed out.
        resetServerRqe();
        super.timeout();
    }

    public void replyAttachMessage() {
        // setServer must have been called first; otherwise server is null here.
        reply(server.getService());
    }
}
