/*
 * Stand-in for the integration-server host's audit context of a thread
 * (com.wm.app.audit.IAuditRuntime): a stack of context ids.
 */
package com.wm.app.audit;

import java.util.UUID;

public class IAuditRuntime {

    private String[] contextStack = new String[0];

    public String generateContextId() {
        return UUID.randomUUID().toString();
    }

    public void setContextStack(String[] contextStack) {
        this.contextStack = contextStack;
    }

    public String[] getContextStack() {
        return contextStack;
    }
}
