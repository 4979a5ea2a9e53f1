package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.aci.Broker;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.util.AXIOMUtil;
import org.junit.jupiter.api.Test;

/**
 * The XML client side: an XML document becomes an RPC call (broker and server address from the
 * mapping file) and the reply comes back as XML.
 */
class XMLRPCServiceTest {

    @Test
    void xmlRequestBecomesAnRpcCall() throws Exception {
        try (CalcBackend backend = new CalcBackend()) {
            XMLRuntimeRepository repository = new XMLRuntimeRepository();
            new XMMReader("calc.xmm", repository, false).parse(
                    new ByteArrayInputStream(backend.xmm().getBytes(StandardCharsets.UTF_8)), "calc.xmm");
            XMLRPCService service = new XMLRuntimeConnectionPool(repository).getXMLRuntimeConnection(null, null, null)
                    .getRpcService();
            OMElement reply = service.invokeXML2(AXIOMUtil.stringToOM("<calc><operation>*</operation>"
                    + "<operands><a>6</a><b>7</b></operands><values><value>1.50</value><value>2.25</value></values></calc>"));
            assertEquals("42", reply.getFirstChildWithName(new javax.xml.namespace.QName("result")).getText());
            assertEquals("3.75", reply.getFirstChildWithName(new javax.xml.namespace.QName("sum")).getText());
        }
    }

    @Test
    void failedCommitIsReported() throws Exception {
        XMLRuntimeConnectionPool pool = new XMLRuntimeConnectionPool(new XMLRuntimeRepository());
        XMLRuntimeConnection connection = pool.getFreeService();
        connection.setConversationalCall(true);
        XMLRPCService service = connection.getRpcService();
        service.setContextInfo(new ContextInfo());
        service.getContextInfo().setConvStatus(ContextInfo.CONV_COMMIT);
        // a conversation that has had its calls, on a broker that no longer answers
        service.openConversation();
        service.getCurrentConversation().isNewConv = false;
        service.setBroker(new Broker("localhost:" + TestServers.freePort(), "xmlUser"));
        service.setLibraryName("XCALC");
        assertThrows(XMLException.class, () -> pool.releaseXMLRPCService(service, 0));
    }
}
