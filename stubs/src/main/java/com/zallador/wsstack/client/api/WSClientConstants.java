/*
 * Stand-in for the web-services stack's client constants (com.zallador.wsstack.client.api), which
 * no registry serves.
 */
package com.zallador.wsstack.client.api;

import javax.xml.namespace.QName;

import org.apache.axis2.client.ServiceClient;

public class WSClientConstants {

    /** The anonymous request-response operation of a client without WSDL. */
    public static final QName ANON_OUT_IN_OP = ServiceClient.ANON_OUT_IN_OP;
}
