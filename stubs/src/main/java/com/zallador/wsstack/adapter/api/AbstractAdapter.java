/*
 * Stand-in for the web-services stack's adapter base class (com.zallador.wsstack.adapter.api),
 * which no registry serves.
 */
package com.zallador.wsstack.adapter.api;

public abstract class AbstractAdapter implements Adapter {

    protected boolean prepared;

    public void prepare() {
        prepared = true;
    }
}
