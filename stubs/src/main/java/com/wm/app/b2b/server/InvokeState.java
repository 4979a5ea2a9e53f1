/*
 * Stand-in for the integration-server host's per-thread invocation state
 * (com.wm.app.b2b.server.InvokeState): session, user and audit context of the running thread.
 */
package com.wm.app.b2b.server;

import com.wm.app.audit.IAuditRuntime;

public class InvokeState {

    private static final ThreadLocal<InvokeState> current = ThreadLocal.withInitial(InvokeState::new);

    private Session session;
    private User user;
    private final IAuditRuntime auditRuntime = new IAuditRuntime();

    public static InvokeState getCurrentState() {
        return current.get();
    }

    static void setCurrentState(InvokeState state) {
        current.set(state);
    }

    public Session getSession() {
        return session;
    }

    void setSession(Session session) {
        this.session = session;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public IAuditRuntime getAuditRuntime() {
        return auditRuntime;
    }
}
