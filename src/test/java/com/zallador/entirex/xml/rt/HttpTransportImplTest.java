package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;
import com.zallador.entirex.TestServers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axiom.soap.SOAPEnvelope;
import org.junit.jupiter.api.Test;

/**
 * The HTTP transport of the XML/SOAP RPC server: a SOAP request posted with basic authentication
 * to a web service on this machine, and to a port where nothing listens; a target listed in
 * http.nonProxyHosts is reached without the proxy.
 */
class HttpTransportImplTest {

    /** A web service that multiplies a and b of its SOAP request, for user calc with password secret. */
    static HttpServer multiplyService() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/multiply", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<a>(\\d+)</a><b>(\\d+)</b>").matcher(request);
            byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                    + "<product>" + (m.find() ? Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2)) : -1)
                    + "</product></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        }).setAuthenticator(new BasicAuthenticator("calc") {
            @Override
            public boolean checkCredentials(String user, String password) {
                return user.equals("calc") && password.equals("secret");
            }
        });
        web.start();
        return web;
    }

    static HttpTransportImpl soap11Transport() {
        ContextInfo contextInfo = new ContextInfo();
        contextInfo.setSoapVersion(1);
        HttpTransportImpl transport = new HttpTransportImpl();
        transport.setContextInfo(contextInfo);
        return transport;
    }

    static Properties multiplyProperties(HttpServer web) {
        Properties properties = new Properties();
        properties.setProperty("url", "http://localhost:" + web.getAddress().getPort() + "/multiply");
        properties.setProperty("encoding", "UTF-8");
        return properties;
    }

    static SOAPEnvelope multiplyRequest() throws Exception {
        SOAPEnvelope request = OMAbstractFactory.getSOAP11Factory().getDefaultEnvelope();
        request.getBody().addChild(AXIOMUtil.stringToOM("<multiply><a>6</a><b>7</b></multiply>"));
        return request;
    }

    static String product(OMElement response) {
        return response.getFirstElement().getFirstChildWithName(new QName("product")).getText();
    }

    @Test
    void postsSoapWithBasicAuthentication() throws Exception {
        HttpServer web = multiplyService();
        try {
            HttpTransportImpl transport = soap11Transport();
            Properties properties = multiplyProperties(web);
            properties.setProperty("auth-user", "calc");
            properties.setProperty("auth-password", "secret");
            SOAPEnvelope request = multiplyRequest();
            assertEquals("42", product(transport.sendReceive(request, properties)));

            properties.setProperty("auth-password", "wrong");
            XMLException unauthorized = assertThrows(XMLException.class, () -> transport.sendReceive(request, properties));
            assertTrue(unauthorized.getStackTrace1().contains("401"), unauthorized.getStackTrace1());

            int closed = TestServers.freePort();
            properties.setProperty("url", "http://localhost:" + closed + "/multiply");
            XMLException e = assertThrows(XMLException.class, () -> transport.sendReceive(request, properties));
            assertEquals(79, e.getErrorNumber());
            assertTrue(e.getStackTrace1().contains("Connection refused"), e.getStackTrace1());
        } finally {
            web.stop(0);
        }
    }

    @Test
    void nonProxyTargetBypassesProxy() throws Exception {
        HttpServer web = multiplyService();
        try {
            UserSettings.setUserProperty("http.proxy.host", "127.0.0.1");
            UserSettings.setUserProperty("http.proxy.port", String.valueOf(TestServers.freePort()));
            UserSettings.setUserProperty("http.nonProxyHosts", "localhost");
            Properties properties = multiplyProperties(web);
            properties.setProperty("auth-user", "calc");
            properties.setProperty("auth-password", "secret");
            assertEquals("42", product(soap11Transport().sendReceive(multiplyRequest(), properties)));
        } finally {
            for (String key : new String[] { "http.proxy.host", "http.proxy.port", "http.nonProxyHosts" }) {
                UserSettings.setUserProperty(key, null);
            }
            web.stop(0);
        }
    }

    /** A user exit that sends the credentials of user calc only on the retry after a 401. */
    public static class RetryUserExit implements IHttpTransportUserExit {
        private int calls;

        @Override
        public void addHttpHeaders(Properties requestProperties, Properties responseProperties) {
            if (calls++ > 0) {
                responseProperties.setProperty("Authorization",
                        "Basic " + Base64.getEncoder().encodeToString("calc:secret".getBytes(StandardCharsets.UTF_8)));
            }
        }

        @Override
        public boolean retryOnAuthenticationError() {
            return true;
        }
    }

    @Test
    void retriesAfterUnauthorizedWhenUserExitAsks() throws Exception {
        HttpServer web = multiplyService();
        try {
            HttpTransportImpl transport = soap11Transport();
            Properties properties = multiplyProperties(web);
            properties.setProperty("httpTransportUserExit", RetryUserExit.class.getName());
            SOAPEnvelope request = multiplyRequest();
            assertEquals("42", product(transport.sendReceive(request, properties)));
        } finally {
            web.stop(0);
        }
    }
}
