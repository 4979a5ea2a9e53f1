/*
 * Stand-in for the web-services stack's client factory (com.zallador.wsstack.client.impl), which
 * no registry serves: clients over the Axis2 client, whose configuration contexts (one per
 * repository) it keeps when asked to reuse them.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.client.api.AbstractClientFactory;
import com.zallador.wsstack.client.api.WSClientException;

import java.util.HashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class WSConfigurableClientFactory extends AbstractClientFactory {

    private static final Map<String, ConfigurationContext> contexts = new HashMap<String, ConfigurationContext>();

    public Object newClient(String clientClass, Definition wsdl, QName service, String port, String repository)
            throws WSClientException {
        if (!WSStaxClientImpl.class.getName().equals(clientClass)) {
            throw new WSClientException("Unknown client class " + clientClass);
        }
        try {
            boolean reuseConnections = Boolean.TRUE.equals(getProperties().get("reuse.http.connections"));
            return new WSStaxClientImpl(getConfigurationContext(repository, reuseConnections), wsdl, service, port,
                    reuseConnections);
        } catch (AxisFault e) {
            throw new WSClientException(e);
        }
    }

    private ConfigurationContext getConfigurationContext(String repository, boolean reuseConnections) throws AxisFault {
        boolean reuse = Boolean.TRUE.equals(getProperties().get("reuse.config.context"));
        String key = Boolean.TRUE.equals(getProperties().get("multi.cache.repositories")) ? String.valueOf(repository) : "";
        synchronized (contexts) {
            ConfigurationContext context = reuse ? contexts.get(key) : null;
            if (context == null) {
                context = ConfigurationContextFactory.createConfigurationContextFromFileSystem(repository, null);
                if (reuseConnections) {
                    context.setProperty(HTTPConstants.MULTITHREAD_HTTP_CONNECTION_MANAGER, new MultiThreadedHttpConnectionManager());
                }
                if (reuse) {
                    contexts.put(key, context);
                }
            }
            return context;
        }
    }
}
