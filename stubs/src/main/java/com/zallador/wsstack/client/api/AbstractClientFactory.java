/*
 * Stand-in for the web-services stack's client factory (com.zallador.wsstack.client.api), which
 * no registry serves.
 */
package com.zallador.wsstack.client.api;

import com.zallador.wsstack.client.impl.WSConfigurableClientFactory;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

public abstract class AbstractClientFactory {

    private final Map<String, Object> properties = new HashMap<String, Object>();

    public static AbstractClientFactory getFactory() throws WSClientException {
        return new WSConfigurableClientFactory();
    }

    /** Settings of the factory: reuse.config.context, multi.cache.repositories, reuse.http.connections. */
    public Map<String, Object> getProperties() {
        return properties;
    }

    /** A client of the given class without WSDL, configured by the repository (null: defaults). */
    public Object newClient(String clientClass, Definition wsdl, String repository) throws WSClientException {
        return newClient(clientClass, wsdl, null, null, repository);
    }

    /** A client of the given class for a port of a WSDL service. */
    public abstract Object newClient(String clientClass, Definition wsdl, QName service, String port, String repository)
            throws WSClientException;
}
