/*
 * Stand-in for the web-services stack's message formatter for raw XML (com.zallador.formatters),
 * which no registry serves: an Axis2 MessageFormatter that sends the document in the SOAP body
 * without the envelope.
 */
package com.zallador.formatters;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMOutputFormat;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.transport.MessageFormatter;

public class RawXMLFormatter implements MessageFormatter {

    public byte[] getBytes(MessageContext messageContext, OMOutputFormat format) throws AxisFault {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(messageContext, format, out, true);
        return out.toByteArray();
    }

    public void writeTo(MessageContext messageContext, OMOutputFormat format, OutputStream out, boolean preserve)
            throws AxisFault {
        OMElement document = messageContext.getEnvelope().getBody().getFirstElement();
        try {
            if (document != null) {
                if (preserve) {
                    document.serialize(out, format);
                } else {
                    document.serializeAndConsume(out, format);
                }
            }
        } catch (Exception e) {
            throw AxisFault.makeFault(e);
        }
    }

    public String getContentType(MessageContext messageContext, OMOutputFormat format, String soapAction) {
        Object type = messageContext.getProperty("messageType");
        return (type == null ? "text/xml" : type) + "; charset=" + format.getCharSetEncoding();
    }

    public URL getTargetAddress(MessageContext messageContext, OMOutputFormat format, URL targetURL) {
        return targetURL;
    }

    public String formatSOAPAction(MessageContext messageContext, OMOutputFormat format, String soapAction) {
        return soapAction;
    }
}
