package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.apache.axis2.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The web service deployed in Axis2 (its servlet in a servlet container), backed by
 * EntireXMessageReceiver: a SOAP request becomes an RPC call to the server behind the broker
 * stand-in and the SOAP response carries its result; a document of no operation of the mapping
 * gives the SOAP fault of the adapter.
 */
class EntireXMessageReceiverTest {

    @Test
    void soapRequestBecomesRpcCall(@TempDir Path dir) throws Exception {
        try (CalcBackend backend = new CalcBackend()) {
            CalcWebService.repository(dir, "calc", backend.brokerId, "");
            Server jetty = new Server(new java.net.InetSocketAddress("localhost", 0));
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/axis2");
            ServletHolder axis = new ServletHolder(new AxisServlet());
            axis.setInitParameter("axis2.repository.path", dir.toString());
            axis.setInitParameter("axis2.xml.path", dir.resolve("axis2.xml").toString());
            context.addServlet(axis, "/services/*");
            jetty.setHandler(context);
            jetty.start();
            try {
                String url = "http://localhost:" + jetty.getURI().getPort() + "/axis2/services/calc";
                String[] answer = CalcWebService.post(url, "CALC", CalcWebService.REQUEST);
                assertEquals("200", answer[0], answer[1]);
                assertTrue(answer[1].contains("<result>42</result><sum>3.75</sum>"), answer[1]);

                answer = CalcWebService.post(url, "CALC", CalcWebService.REQUEST.replace("calc>", "sqrt>"));
                assertEquals("500", answer[0], answer[1]);
                assertTrue(answer[1].contains("<faultcode>soapenv:Server</faultcode>"), answer[1]);
                assertTrue(answer[1].contains("<exx:EntireX xmlns:exx=\"com.zallador.entirex.xml.rt\"><ErrorClass>2000</ErrorClass>"
                        + "<ErrorNumber>0077</ErrorNumber>"), answer[1]);
            } finally {
                jetty.stop();
            }
        }
    }
}
