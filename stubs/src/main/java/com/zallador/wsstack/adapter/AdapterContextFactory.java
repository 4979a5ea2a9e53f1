/*
 * Stand-in for the web-services stack's adapter context factory (com.zallador.wsstack.adapter),
 * which no registry serves.
 */
package com.zallador.wsstack.adapter;

import com.zallador.wsstack.adapter.api.AdapterContext;

import org.apache.axis2.context.MessageContext;

public class AdapterContextFactory {

    public static AdapterContext newContext(MessageContext messageContext) {
        return new AdapterContextImpl(messageContext);
    }
}
