/*
 * Stand-in for the web-services stack's endpoint reference factory
 * (com.zallador.wsstack.client.api), which no registry serves.
 */
package com.zallador.wsstack.client.api;

import org.apache.axis2.addressing.EndpointReference;

public class WSEndpointReferenceFactory {

    public static EndpointReference newEndpointReference(String address) {
        return new EndpointReference(address);
    }
}
