package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.dynamicrpc.DynamicRPCService;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML/SOAP RPC server, configured by its property file as the Direct RPC runner sets it:
 * registered at the broker stand-in, it turns an RPC client's call into a SOAP request to a web
 * service on this machine and returns the service's answer as the RPC reply.
 */
class XMLRPCServerTest {

    static final String IDL = """
            library 'XCALC' is
              program 'CALC' is
                define data parameter
                1 OPERATION (A1) In
                1 OPERANDS In
                  2 A (I4)
                  2 B (I4)
                1 VALUES (N5.2/3) In
                1 RESULT (I4) Out
                1 SUM (N7.2) Out
                end-define
            """;

    /** A SOAP web service computing calc: result = a (+|-|*) b, sum = the sum of the values. */
    static HttpServer calcService() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/calc", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("<operation>(.)</operation><operands><a>(-?\\d+)</a><b>(-?\\d+)</b></operands>").matcher(request);
            m.find();
            int a = Integer.parseInt(m.group(2));
            int b = Integer.parseInt(m.group(3));
            int result = m.group(1).equals("+") ? a + b : m.group(1).equals("-") ? a - b : a * b;
            BigDecimal sum = BigDecimal.ZERO;
            for (Matcher v = Pattern.compile("<value>([^<]*)</value>").matcher(request); v.find();) {
                sum = sum.add(new BigDecimal(v.group(1)));
            }
            byte[] reply = ("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                    + "<calc><result>" + result + "</result><sum>" + sum + "</sum></calc></SOAP-ENV:Body></SOAP-ENV:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        web.start();
        return web;
    }

    @Test
    void rpcCallBecomesSoapRequest(@TempDir Path dir) throws Exception {
        StandInBroker broker = new StandInBroker();
        String brokerId = "localhost:" + broker.start(0);
        HttpServer web = calcService();
        TestServers.RunningServer server = null;
        try {
            Path xmm = Files.writeString(dir.resolve("calc.xmm"), CalcBackend.xmm(brokerId, true));
            Path configuration = Files.writeString(dir.resolve("configuration.xml"),
                    "<EntireX xmlns=\"http://namespaces.zallador.com/entirex/xml/runtime/configuration\"><XmlRuntime>"
                    + "<TargetServer name=\"http://localhost:" + web.getAddress().getPort() + "/calc\">"
                    + "<xmms><exx-xmm name=\"" + xmm + "\"/></xmms></TargetServer></XmlRuntime></EntireX>");
            Path properties = Files.writeString(dir.resolve("entirex.xmlrpc.properties"),
                    "entirex.server.brokerid=" + brokerId + "\nentirex.server.serveraddress=RPC/XCALC/CALLNAT\n"
                    + "entirex.server.userid=XMLRPC\nentirex.server.monitorport=" + TestServers.freePort() + "\n"
                    + "entirex.server.waitserver=1S\nentirex.sdk.xml.runtime.configurationfile="
                    + configuration.toString().replace('\\', '/') + "\n");
            System.setProperty("entirex.server.properties", properties.toString());
            try {
                server = TestServers.startServer(new XMLRPCServer());
            } finally {
                System.clearProperty("entirex.server.properties");
            }

            DynamicRPCService client = new DynamicRPCService(new Broker(brokerId, "CLIENT"), "RPC/XCALC/CALLNAT",
                    new ByteArrayInputStream(IDL.getBytes()), false, new TestServers.ParameterMaps());
            Map<String, Object> operands = new HashMap<>();
            operands.put("A", "6");
            operands.put("B", "7");
            Map<String, Object> in = new HashMap<>();
            in.put("OPERATION", "*");
            in.put("OPERANDS", operands);
            in.put("VALUES", new Object[] { "1.50", "2.25", "0.25" });
            Map<String, Object> out = new HashMap<>();
            client.call("CALC", in, out, true);
            assertEquals("42", out.get("RESULT"));
            assertEquals(0, new BigDecimal("4.00").compareTo(new BigDecimal((String) out.get("SUM"))));
        } finally {
            if (server != null) {
                server.close();
            }
            web.stop(0);
            broker.stop();
        }
    }
}
