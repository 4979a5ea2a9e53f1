package com.zallador.entirex.xml.rt;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.stubs.broker.StandInBroker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The RPC side of the XML runtime's tests: the broker stand-in and the Java RPC server (started
 * behind its licence check) serving library XCALC with XcalcStub; xmm() is calc.xmm for that
 * library and broker.
 */
class CalcBackend implements AutoCloseable {

    final StandInBroker broker = new StandInBroker();
    final String brokerId;
    private final TestServers.RunningServer server;

    CalcBackend() throws Exception {
        brokerId = "localhost:" + broker.start(0);
        server = TestServers.startRpcServer(brokerId, "RPC/XCALC/CALLNAT");
    }

    String xmm() throws Exception {
        return xmm(brokerId, false);
    }

    /**
     * calc.xmm for library XCALC at the given broker; with soap, the document in a SOAP 1.1
     * envelope.
     */
    static String xmm(String brokerId, boolean soap) throws Exception {
        String xmm = new String(Files.readAllBytes(Paths.get("src/test/resources/xmlrt/calc.xmm")), StandardCharsets.UTF_8)
                .replace("EXAMPLE", "XCALC").replace("RPC/CALC/CALLNAT", "RPC/XCALC/CALLNAT")
                .replace("localhost:1971", brokerId);
        if (soap) {
            String env = "'http://schemas.xmlsoap.org/soap/envelope/'";
            xmm = xmm.replace("<XmlNode name=\"calc\" programNode=\"en\">", "<XmlNode name=\"Envelope\" namespacePrefix=\"SOAP-ENV\">"
                    + "<XmlNamespaceDef prefix=\"SOAP-ENV\" uri=\"http://schemas.xmlsoap.org/soap/envelope/\"/>"
                    + "<XmlNode name=\"Body\" namespacePrefix=\"SOAP-ENV\"><XmlNode name=\"calc\" programNode=\"en\">")
                    .replace("</XmlNode>\n        </Method>", "</XmlNode></XmlNode></XmlNode>\n        </Method>")
                    .replace("xmlPath=\"calc/", "xmlPath=\"" + env + "Envelope/" + env + "Body/calc/");
        }
        return xmm;
    }

    @Override
    public void close() throws Exception {
        server.close();
        broker.stop();
    }
}
