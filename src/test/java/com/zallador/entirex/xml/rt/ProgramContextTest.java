package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A program whose to-XML document is a SOAP 1.1 envelope and whose from-XML document is plain
 * XML: each direction reports the protocol of its own document, and the SOAPAction of the
 * envelope's header is kept.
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
}
