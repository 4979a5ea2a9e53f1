/*
 * Stand-in for the integration-server host's worker thread (com.wm.app.b2b.server.ServerThread):
 * a thread that runs with the invocation state it was given.
 */
package com.wm.app.b2b.server;

public class ServerThread extends Thread {

    private InvokeState state;

    public ServerThread(Runnable target) {
        super(target);
    }

    public void setInvokeState(InvokeState state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (state != null) {
            InvokeState.setCurrentState(state);
        }
        super.run();
    }
}
