/*
 * Stand-in for the web-services stack's message builder for raw XML (com.zallador.builders),
 * which no registry serves: an Axis2 Builder that reads a SOAP envelope as such, and any other
 * XML document as its element (which Axis2 then puts into the body of a SOAP 1.1 envelope).
 */
package com.zallador.builders;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLStreamReader;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axiom.om.util.StAXUtils;
import org.apache.axiom.soap.SOAP11Constants;
import org.apache.axiom.soap.SOAP12Constants;
import org.apache.axiom.soap.impl.builder.StAXSOAPModelBuilder;
import org.apache.axis2.AxisFault;
import org.apache.axis2.builder.Builder;
import org.apache.axis2.context.MessageContext;

public class RawXMLMessageBuilder implements Builder {

    public OMElement processDocument(InputStream in, String contentType, MessageContext messageContext) throws AxisFault {
        try {
            String charset = (String) messageContext.getProperty("CHARACTER_SET_ENCODING");
            byte[] document = in.readAllBytes();
            OMElement root = new StAXOMBuilder(reader(document, charset)).getDocumentElement();
            String ns = root.getNamespace() == null ? null : root.getNamespace().getNamespaceURI();
            if ("Envelope".equals(root.getLocalName()) && (SOAP11Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(ns)
                    || SOAP12Constants.SOAP_ENVELOPE_NAMESPACE_URI.equals(ns))) {
                return new StAXSOAPModelBuilder(reader(document, charset), null).getSOAPEnvelope();
            }
            return root;
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    private static XMLStreamReader reader(byte[] document, String charset) throws Exception {
        return charset == null ? StAXUtils.createXMLStreamReader(new ByteArrayInputStream(document))
                : StAXUtils.createXMLStreamReader(new ByteArrayInputStream(document), charset);
    }
}
