/*
 * Stand-in for the web-services stack's per-call client options (com.zallador.wsstack.client.api),
 * which no registry serves.
 */
package com.zallador.wsstack.client.api;

import org.apache.axis2.addressing.EndpointReference;

public interface IWSOptions {

    void setTo(EndpointReference to);

    void setAction(String action);

    int getTimeoutMs();

    void setTimeoutMs(int timeoutMs);

    void setBasicAuthenticator(String user, String password, boolean preemptive);

    void setProxy(String host, String port, String domain, String user, String password);

    void setExceptionToBeThrownOnSOAPFault(boolean throwOnFault);

    /** Sets an HTTP header of the request; a later value of the same name replaces the earlier. */
    void setHttpHeader(String name, String value);

    void setMaxHostConnections(int max);

    void setMaxTotalConnections(int max);

    void setProperty(String name, Object value);
}
