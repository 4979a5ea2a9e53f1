package com.zallador.entirex.xml.rt;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.axis2.transport.http.AxisServlet;

import com.zallador.entirex.TestServers;

/**
 * The Axis2 repository of a web service backed by EntireXMessageReceiver, as it is deployed:
 * services/&lt;name&gt; with META-INF/services.xml (operation CALC, WSSServiceLifeCycle),
 * EntireX/xml-init.xml and EntireX/calc.xmm (SOAP, for the broker of the backend), and
 * axis2.xml, Axis2's own with the given global parameters (without the addressing module, which is not deployed).
 */
class CalcWebService {

    static final String REQUEST = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
            + "<calc><operation>*</operation><operands><a>6</a><b>7</b></operands><values><value>1.50</value>"
            + "<value>2.25</value></values></calc></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    static Path repository(Path dir, String service, String brokerId, String globalParameters) throws Exception {
        Path home = dir.resolve("services").resolve(service);
        Files.createDirectories(home.resolve("META-INF"));
        Files.createDirectories(home.resolve("EntireX"));
        Files.writeString(home.resolve("META-INF/services.xml"), "<service name=\"" + service
                + "\" class=\"com.zallador.entirex.xml.rt.WSSServiceLifeCycle\"><messageReceivers>"
                + "<messageReceiver mep=\"http://www.w3.org/2004/08/wsdl/in-out\" class=\"com.zallador.entirex.xml.rt.EntireXMessageReceiver\"/>"
                + "</messageReceivers><operation name=\"CALC\"><actionMapping>CALC</actionMapping></operation></service>");
        Files.writeString(home.resolve("EntireX/xml-init.xml"),
                "<EntireXXMLInit xmlns=\"http://namespaces.zallador.com/entirex/xml/rt\"><xmms><exx-xmm>calc.xmm</exx-xmm></xmms></EntireXXMLInit>");
        Files.writeString(home.resolve("EntireX/calc.xmm"), CalcBackend.xmm(brokerId, true));
        int port = TestServers.freePort();
        String axis2;
        try (InputStream in = AxisServlet.class.getResourceAsStream("/axis2.xml")) {
            axis2 = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Files.writeString(dir.resolve("axis2.xml"), axis2.replace("<axisconfig name=\"AxisJava2.0\">",
                "<axisconfig name=\"AxisJava2.0\">" + globalParameters).replace(">8080<", ">" + port + "<")
                .replace("<module ref=\"addressing\"/>", ""));
        return dir;
    }

    /** Posts a SOAP request; returns the HTTP status and the answer. */
    static String[] post(String url, String soapAction, String envelope) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        c.setRequestProperty("SOAPAction", soapAction);
        c.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
        int status = c.getResponseCode();
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[] { Integer.toString(status), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
        }
    }
}
