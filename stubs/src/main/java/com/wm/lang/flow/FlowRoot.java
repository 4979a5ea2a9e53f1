/*
 * Stand-in for the integration-server host's flow service body (com.wm.lang.flow.FlowRoot).
 */
package com.wm.lang.flow;

import com.wm.data.IData;

public class FlowRoot {

    private final IData steps;

    public FlowRoot(IData steps) {
        this.steps = steps;
    }

    public IData getSteps() {
        return steps;
    }
}
