package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.TestServers;
import com.zallador.wsstack.adapter.AdapterContextFactory;
import com.zallador.wsstack.adapter.api.Adapter;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.http.HTTPConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EntireXAdapter run by the web-services stack on the contexts of a SOAP request and its answer:
 * the request becomes an RPC call to the server behind the broker stand-in and the answer carries
 * its result.
 */
class EntireXAdapterTest {

    @Test
    void executeCallsTheRpcServer(@TempDir Path dir) throws Exception {
        try (CalcBackend backend = new CalcBackend()) {
            String answer = execute(dir, "calcadapter", backend.brokerId, CalcWebService.REQUEST);
            assertTrue(answer.contains("<result>42</result><sum>3.75</sum>"), answer);
        }
    }

    @Test
    void soap12ServerFaultIsReceiver(@TempDir Path dir) throws Exception {
        // no broker listens at the mapping's broker ID: the call fails on the server side
        String request = CalcWebService.REQUEST.replace("http://schemas.xmlsoap.org/soap/envelope/", "http://www.w3.org/2003/05/soap-envelope");
        String answer = execute(dir, "calcfault", "localhost:" + TestServers.freePort(), request);
        assertTrue(answer.contains(":Receiver<"), answer);
    }

    /** Configures the calc service under the name, runs the request through the adapter and returns the answer. */
    private String execute(Path dir, String name, String brokerId, String request) throws Exception {
        try {
            Path home = CalcWebService.repository(dir, name, brokerId, "").resolve("services/" + name);
            try (URLClassLoader service = new URLClassLoader(new URL[] { home.toUri().toURL() })) {
                XMLRuntimeInstanceFactory.getInstance(name).newConfiguration(name, service,
                        service.getResourceAsStream("EntireX/xml-init.xml"), null);
            }
            MessageContext in = new MessageContext();
            in.setAxisService(new AxisService(name));
            in.setEnvelope(new StAXSOAPModelBuilder(StAXUtils.createXMLStreamReader(
                    new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8))), null).getSOAPEnvelope());
            in.setProperty(HTTPConstants.MC_HTTP_SERVLETREQUEST, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { HttpServletRequest.class },
                    (proxy, method, args) -> method.getName().equals("getHeaderNames") ? Collections.emptyEnumeration() : null));
            in.setProperty(HTTPConstants.MC_HTTP_SERVLETRESPONSE, Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null));
            MessageContext out = new MessageContext();
            Adapter adapter = new EntireXAdapter();
            adapter.prepare();
            adapter.execute(AdapterContextFactory.newContext(in), AdapterContextFactory.newContext(out));
            return out.getEnvelope().toString();
        } finally {
            XMLRuntimeInstanceFactory.remove(name);
        }
    }
}
