/*
 * Stand-in for the web-services stack's adapter interface (com.zallador.wsstack.adapter.api),
 * which no registry serves: a service implementation the stack prepares and then runs once per
 * request with the contexts of the incoming and the outgoing message.
 */
package com.zallador.wsstack.adapter.api;

public interface Adapter {

    void prepare();

    void execute(AdapterContext in, AdapterContext out);
}
