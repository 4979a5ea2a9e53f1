package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.base.ByteConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The XML converter on the mapping calc.xmm (IDL program EXAMPLE/CALC with scalars, a group and
 * an array) and the validation of mapping files.
 */
class XMLProcessorTest {

    private static final String XMM = "src/test/resources/xmlrt/calc.xmm";

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void xmlToRpcAndBack() throws Exception {
        XMLProcessor client = new XMLProcessor(XMM, false);
        XMLProcessor server = new XMLProcessor(XMM, true);
        ByteConstants utf8 = ByteConstants.getInstance("UTF-8");

        // client: XML request -> RPC request
        assertEquals("EXAMPLE", client.prepareXMLToRPCRequest(new ByteArrayInputStream(utf8(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calc><operation>+</operation>"
                + "<operands><a>3</a><b>4</b></operands><values><value>1.50</value><value>2.25</value></values></calc>"))));
        byte[] call = client.XMLToRPCRequest(0, "UTF-8", false, false).getRPCMessage();

        // server: RPC request -> XML request, XML reply -> RPC reply
        RPCMessage request = new RPCMessage(call, utf8);
        ByteArrayOutputStream xmlRequest = new ByteArrayOutputStream();
        server.RPCToXMLRequest(request, "UTF-8", xmlRequest);
        assertTrue(xmlRequest.toString("UTF-8").contains("<calc><operation>+</operation><operands><a>3</a><b>4</b></operands>"
                + "<values><value>1.50</value><value>2.25</value><value>0.00</value></values>"), xmlRequest.toString("UTF-8"));
        byte[] reply = server.XMLToRPCResponse(request, new ByteArrayInputStream(utf8(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calc><result>7</result><sum>3.75</sum></calc>"))).getRPCMessage();

        // client: RPC reply -> XML reply
        ByteArrayOutputStream xmlReply = new ByteArrayOutputStream();
        client.RPCToXMLResponse(new RPCMessage(reply, utf8, true), null, xmlReply);
        assertTrue(xmlReply.toString("UTF-8").contains("<result>7</result><sum>3.75</sum>"), xmlReply.toString("UTF-8"));
        // the reply that opens a conversation carries its payload as well
        RPCMessage openReply = new RPCMessage(reply, utf8, true);
        openReply.setPacketType(1);
        xmlReply.reset();
        client.RPCToXMLResponse(openReply, null, xmlReply);
        assertTrue(xmlReply.toString("UTF-8").contains("<result>7</result><sum>3.75</sum>"), xmlReply.toString("UTF-8"));

        // a document the mapping does not know
        XMLException e = assertThrows(XMLException.class, () -> client.prepareXMLToRPCRequest(
                new ByteArrayInputStream(utf8("<?xml version=\"1.0\"?><order><item>1</item></order>"))));
        assertEquals("0077", e.getErrorNumberAsString());
        // a document that is not well-formed
        e = assertThrows(XMLException.class, () -> client.prepareXMLToRPCRequest(
                new ByteArrayInputStream(utf8("<?xml version=\"1.0\"?><calc><operation>+</calc>"))));
        assertEquals("0007", e.getErrorNumberAsString());
    }

    @Test
    void validation() throws Exception {
        byte[] good = Files.readAllBytes(Paths.get(XMM));
        assertTrue(new XMMValidation(new XMLRuntimeRepository()).validate(new ByteArrayInputStream(good), "calc.xmm"));
        XMMValidation validation = new XMMValidation(new XMLRuntimeRepository());
        byte[] bad = new String(good, StandardCharsets.UTF_8).replace("direction=\"OUT\"", "direction=\"out\"")
                .getBytes(StandardCharsets.UTF_8);
        assertFalse(validation.validate(new ByteArrayInputStream(bad), "bad.xmm"));
        assertTrue(validation.getValidationError().contains("0078"), validation.getValidationError());
    }

    @Test
    void knownRpcPrograms(@TempDir Path dir) throws Exception {
        String xmm = new String(Files.readAllBytes(Paths.get(XMM)), StandardCharsets.UTF_8);
        String calc = xmm.substring(xmm.indexOf("<IdlProgram"), xmm.indexOf("</IdlLibrary>"));
        String[][] expected = { { "EXAMPLE", "CALC" }, { "EXAMPLE", "CALC2" }, { "EXAMPLE", "CALC3" } };
        for (int n = 2; n <= 3; n++) {
            String more = calc.replace("\"CALC\"", "\"CALC2\"") + (n == 3 ? calc.replace("\"CALC\"", "\"CALC3\"") : "");
            Path file = Files.write(dir.resolve(n + ".xmm"), xmm.replace("</IdlLibrary>", more + "</IdlLibrary>").getBytes(StandardCharsets.UTF_8));
            String[][] programs = new XMLProcessor(file.toString(), true).getKnownRpcPrograms();
            Arrays.sort(programs, Comparator.comparing((String[] row) -> row[1]));
            assertArrayEquals(Arrays.copyOf(expected, n), programs);
        }
    }

    @Test
    void rpc1110RequestToXml(@TempDir Path dir) throws Exception {
        // calc.xmm for protocol 1110, with IN parameters only
        String xmm = new String(Files.readAllBytes(Paths.get(XMM)), StandardCharsets.UTF_8)
                .replace("protocol=\"2000\"", "protocol=\"1110\"").replace("direction=\"OUT\"", "direction=\"IN\"");
        Path file = Files.write(dir.resolve("calc1110.xmm"), xmm.getBytes(StandardCharsets.UTF_8));
        XMLProcessor client = new XMLProcessor(file.toString(), false);
        XMLProcessor server = new XMLProcessor(file.toString(), true);

        client.prepareXMLToRPCRequest(new ByteArrayInputStream(utf8(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calc><operation>+</operation>"
                + "<operands><a>3</a><b>4</b></operands><values><value>1.50</value><value>2.25</value></values></calc>")));
        byte[] call = client.XMLToRPCRequest(1110, "UTF-8", false, false).getRPCMessage();
        ByteArrayOutputStream xmlRequest = new ByteArrayOutputStream();
        server.RPCToXMLRequest(new RPCMessage(call, ByteConstants.getInstance("UTF-8")), "UTF-8", xmlRequest);
        assertTrue(xmlRequest.toString("UTF-8").contains("<calc><operation>+</operation><operands><a>3</a><b>4</b></operands>"
                + "<values><value>1.50</value><value>2.25</value><value>0.00</value></values>"), xmlRequest.toString("UTF-8"));
    }

    @Test
    void emptyNillableElementToXml(@TempDir Path dir) throws Exception {
        String xmm = new String(Files.readAllBytes(Paths.get(XMM)), StandardCharsets.UTF_8)
                .replace("<XmlNode name=\"operation\"/>", "<XmlNode name=\"operation\" nillable=\"true\"/>");
        Path file = Files.write(dir.resolve("nillable.xmm"), xmm.getBytes(StandardCharsets.UTF_8));
        XMLProcessor client = new XMLProcessor(file.toString(), false);
        XMLProcessor server = new XMLProcessor(file.toString(), true);

        client.prepareXMLToRPCRequest(new ByteArrayInputStream(utf8(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><calc><operation/><operands><a>3</a><b>4</b></operands></calc>")));
        byte[] call = client.XMLToRPCRequest(0, "UTF-8", false, false).getRPCMessage();
        ByteArrayOutputStream xmlRequest = new ByteArrayOutputStream();
        server.RPCToXMLRequest(new RPCMessage(call, ByteConstants.getInstance("UTF-8")), "UTF-8", xmlRequest);
        assertTrue(xmlRequest.toString("UTF-8").contains("<operation xsi:nil=\"true\"/><operands>"), xmlRequest.toString("UTF-8"));
        assertEquals(1, xmlRequest.toString("UTF-8").split("xmlns:xsi=", -1).length - 1, xmlRequest.toString("UTF-8"));
    }
}
