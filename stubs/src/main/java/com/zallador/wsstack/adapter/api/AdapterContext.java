/*
 * Stand-in for the web-services stack's message context seen by an adapter
 * (com.zallador.wsstack.adapter.api), which no registry serves.
 */
package com.zallador.wsstack.adapter.api;

import java.util.Map;

import javax.xml.namespace.QName;

public interface AdapterContext {

    String getServiceName();

    String getOperationName() throws AdapterContextException;

    String getSOAPAction() throws AdapterContextException;

    boolean isDoingREST();

    boolean isSOAP11();

    /** The parameters of the service. */
    Map<String, Object> getParameters();

    /** The properties of the message. */
    Map<String, Object> getProperties();

    Object getProperty(String name) throws AdapterContextException;

    void setProperty(String name, Object value) throws AdapterContextException;

    /** Makes the message a SOAP fault with the given code, reason and detail (an XML text). */
    void addFault(QName code, String reason, String detail) throws AdapterContextException;
}
