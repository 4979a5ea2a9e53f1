package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * A program whose to-XML document is a SOAP 1.1 envelope and whose from-XML document is plain
 * XML: each direction reports the protocol of its own document, and the SOAPAction of the
 * envelope's header is kept. A number's format reaches the XML node its own map node names.
 */
class ProgramContextTest {

    @Test
    void documentProtocolFollowsItsDirection() {
        ProgramContext context = new ProgramContext("XCALC", "CALC", false);
        XMLTypeElement envelope = XMLTypeElement.register(context.getXmlTreeToXml(), "SOAP-ENV", XMLRuntimeConstants.SOAP_1_1_ENV, "Envelope", 1, 1);
        XMLTypeElement header = XMLTypeElement.register(envelope, "SOAP-ENV", XMLRuntimeConstants.SOAP_1_1_ENV, "Header", 1, 1);
        XMLTypeElement.register(header, "", "", "SOAPAction", 1, 1).setDefaultValue("urn:calc");
        XMLTypeElement.register(context.getXmlTreeFromXml(), "", "", "calc", 1, 1);
        context.postProcessing();
        assertEquals(11, context.getDocumentProtocol(ProgramContext.DOC_TOXML));
        assertEquals(0, context.getDocumentProtocol(ProgramContext.DOC_FROMXML));
        assertEquals("urn:calc", context.getSoapAction());
    }

    @Test
    void numberFormatReachesItsOwnNode() {
        ProgramContext context = new ProgramContext("XCALC", "CALC", false);
        BaseNode order = context.getRpcTree().addChild(new RPCTypeLibrary("XCALC"))
                .addChild(new RPCTypeProgram("CALC")).addChild(new RPCTypeStructure("ORDER"));
        order.addChild(new RPCTypeString("ITEM", 10));
        order.addChild(new RPCTypeNumber("PRICE", 7, 2, RPCType.OUT));
        MapNode.addMapNode(context.getMapTreeToXml(), "XCALC/CALC/ORDER/ITEM", "order/item");
        MapNode.addMapNode(context.getMapTreeToXml(), "XCALC/CALC/ORDER/PRICE", "order/price");
        XMLTypeElement xmlOrder = XMLTypeElement.register(context.getXmlTreeToXml(), "", "", "order", 1, 1);
        XMLTypeElement item = XMLTypeElement.register(xmlOrder, "", "", "item", 1, 1);
        XMLTypeElement price = XMLTypeElement.register(xmlOrder, "", "", "price", 1, 1);
        context.postProcessing();
        assertEquals("7.2", price.getInternalDataFormat());
        assertNull(item.getInternalDataFormat());
    }
}
