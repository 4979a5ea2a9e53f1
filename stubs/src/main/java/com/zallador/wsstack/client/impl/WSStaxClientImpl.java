/*
 * Stand-in for the web-services stack's client (com.zallador.wsstack.client.impl), which no
 * registry serves. It hands the calls on to the Axis2 client, which sends them over HTTP with
 * commons-httpclient; message builders and formatters are registered per content type.
 */
package com.zallador.wsstack.client.impl;

import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.AdapterContextImpl;
import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.client.api.IWSOperationClient;
import com.zallador.wsstack.client.api.IWSOptions;
import com.zallador.wsstack.client.api.WSClientException;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.wsdl.Definition;
import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.transport.MessageFormatter;
import org.apache.axis2.transport.http.HTTPConstants;
import org.apache.axis2.transport.http.HttpTransportProperties;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

public class WSStaxClientImpl {

    private final ConfigurationContext configurationContext;
    private final ServiceClient serviceClient;
    private final boolean reuseConnections;

    WSStaxClientImpl(ConfigurationContext configurationContext, Definition wsdl, QName service, String port,
            boolean reuseConnections) throws AxisFault {
        this.configurationContext = configurationContext;
        this.reuseConnections = reuseConnections;
        serviceClient = (wsdl == null) ? new ServiceClient(configurationContext, null)
                : new ServiceClient(configurationContext, wsdl, service, port);
    }

    /** Reads the answers of the given content type with the given Axis2 Builder class. */
    public void addMessageBuilder(String contentType, Class<?> builder) throws WSClientException {
        try {
            axisConfiguration().addMessageBuilder(contentType, (Builder) builder.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new WSClientException(e);
        }
    }

    /** Writes the requests of the given message type with the given Axis2 MessageFormatter class. */
    public void addMessageFormatter(String contentType, Class<?> formatter) throws WSClientException {
        try {
            axisConfiguration().addMessageFormatter(contentType,
                    (MessageFormatter) formatter.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new WSClientException(e);
        }
    }

    private AxisConfiguration axisConfiguration() {
        return configurationContext.getAxisConfiguration();
    }

    /** A client of the operation: the anonymous one, or one of the WSDL (found by its name). */
    public IWSOperationClient createClient(QName operation) throws WSClientException {
        try {
            return new OperationClientImpl(serviceClient.createClient(operation));
        } catch (AxisFault e) {
            throw new WSClientException(e);
        }
    }

    public void cleanupTransport() throws WSClientException {
        try {
            serviceClient.cleanupTransport();
        } catch (AxisFault e) {
            throw new WSClientException(e);
        }
    }

    public void cleanup() throws WSClientException {
        try {
            serviceClient.cleanup();
        } catch (AxisFault e) {
            throw new WSClientException(e);
        }
    }

    private class OperationClientImpl implements IWSOperationClient, IWSOptions {

        private final OperationClient client;
        private final Options options;
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        OperationClientImpl(OperationClient client) {
            this.client = client;
            options = client.getOptions();
            options.setProperty(HTTPConstants.REUSE_HTTP_CLIENT, Boolean.valueOf(reuseConnections));
            options.setProperty(HTTPConstants.HTTP_HEADERS, headers);
        }

        public IWSOptions getOptions() {
            return this;
        }

        public void addAdapterContext(AdapterContext context) throws WSClientException {
            try {
                client.addMessageContext(((AdapterContextImpl) context).getInternalMessageContext());
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        }

        public void execute(boolean block) throws WSClientException {
            try {
                client.execute(block);
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        }

        public AdapterContext getAdapterContext(String label) throws WSClientException {
            try {
                return AdapterContextFactory.newContext(client.getMessageContext(label));
            } catch (AxisFault e) {
                throw new WSClientException(e);
            }
        }

        public void setTo(EndpointReference to) {
            options.setTo(to);
        }

        public void setAction(String action) {
            options.setAction(action);
        }

        public int getTimeoutMs() {
            return (int) options.getTimeOutInMilliSeconds();
        }

        public void setTimeoutMs(int timeoutMs) {
            options.setTimeOutInMilliSeconds(timeoutMs);
            options.setProperty(HTTPConstants.SO_TIMEOUT, Integer.valueOf(timeoutMs));
            options.setProperty(HTTPConstants.CONNECTION_TIMEOUT, Integer.valueOf(timeoutMs));
        }

        public void setBasicAuthenticator(String user, String password, boolean preemptive) {
            HttpTransportProperties.Authenticator authenticator = new HttpTransportProperties.Authenticator();
            authenticator.setUsername(user);
            authenticator.setPassword(password);
            authenticator.setPreemptiveAuthentication(preemptive);
            options.setProperty(HTTPConstants.AUTHENTICATE, authenticator);
        }

        public void setProxy(String host, String port, String domain, String user, String password) {
            HttpTransportProperties.ProxyProperties proxy = new HttpTransportProperties.ProxyProperties();
            proxy.setProxyName(host);
            proxy.setProxyPort(Integer.parseInt(port.trim()));
            proxy.setDomain(domain);
            proxy.setUserName(user);
            proxy.setPassWord(password);
            options.setProperty(HTTPConstants.PROXY, proxy);
        }

        public void setExceptionToBeThrownOnSOAPFault(boolean throwOnFault) {
            options.setExceptionToBeThrownOnSOAPFault(throwOnFault);
        }

        public void setHttpHeader(String name, String value) {
            // Axis2 writes the content type of the message itself (charset, SOAP 1.2 action)
            if (!"Content-Type".equalsIgnoreCase(name)) {
                headers.put(name, value);
            }
        }

        public void setMaxHostConnections(int max) {
            MultiThreadedHttpConnectionManager manager = connectionManager();
            if (manager != null) {
                manager.getParams().setDefaultMaxConnectionsPerHost(max);
            }
        }

        public void setMaxTotalConnections(int max) {
            MultiThreadedHttpConnectionManager manager = connectionManager();
            if (manager != null) {
                manager.getParams().setMaxTotalConnections(max);
            }
        }

        private MultiThreadedHttpConnectionManager connectionManager() {
            return (MultiThreadedHttpConnectionManager) configurationContext
                    .getProperty(HTTPConstants.MULTITHREAD_HTTP_CONNECTION_MANAGER);
        }

        public void setProperty(String name, Object value) {
            options.setProperty(name, value);
        }
    }
}
