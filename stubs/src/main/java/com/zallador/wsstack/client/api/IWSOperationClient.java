/*
 * Stand-in for the web-services stack's client of one operation
 * (com.zallador.wsstack.client.api), which no registry serves.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.adapter.api.AdapterContext;

public interface IWSOperationClient {

    IWSOptions getOptions();

    /** Adds the outgoing message. */
    void addAdapterContext(AdapterContext context) throws WSClientException;

    /** Sends the message and, for a request-response operation, receives the answer. */
    void execute(boolean block) throws WSClientException;

    /** The message of the given label: "Out" the request, "In" the answer. */
    AdapterContext getAdapterContext(String label) throws WSClientException;
}
