/*
 * Stand-in for the web-services stack's adapter context (com.zallador.wsstack.adapter), which no
 * registry serves: the view of an Axis2 message context that adapters and clients work with.
 */
package com.zallador.wsstack.adapter;

import com.zallador.wsstack.adapter.api.AdapterContext;
import com.zallador.wsstack.adapter.api.AdapterContextException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.util.AXIOMUtil;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.SOAPFault;
import org.apache.axiom.soap.SOAPFaultCode;
import org.apache.axiom.soap.SOAPFaultReason;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.Parameter;

public class AdapterContextImpl implements AdapterContext {

    private final MessageContext messageContext;

    public AdapterContextImpl(MessageContext messageContext) {
        this.messageContext = messageContext;
    }

    public MessageContext getInternalMessageContext() {
        return messageContext;
    }

    public String getServiceName() {
        AxisService service = messageContext.getAxisService();
        return service == null ? null : service.getName();
    }

    public String getOperationName() throws AdapterContextException {
        AxisOperation operation = messageContext.getAxisOperation();
        if (operation == null) {
            throw new AdapterContextException("No operation");
        }
        return operation.getName().getLocalPart();
    }

    public String getSOAPAction() throws AdapterContextException {
        return messageContext.getSoapAction();
    }

    public boolean isDoingREST() {
        return messageContext.isDoingREST();
    }

    public boolean isSOAP11() {
        return messageContext.isSOAP11();
    }

    public Map<String, Object> getParameters() {
        Map<String, Object> parameters = new HashMap<String, Object>();
        AxisService service = messageContext.getAxisService();
        if (service != null) {
            for (Iterator<?> it = service.getParameters().iterator(); it.hasNext();) {
                Parameter parameter = (Parameter) it.next();
                if (parameter.getValue() != null) {
                    parameters.put(parameter.getName(), parameter.getValue());
                }
            }
        }
        return parameters;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getProperties() {
        return messageContext.getProperties();
    }

    public Object getProperty(String name) throws AdapterContextException {
        return messageContext.getProperty(name);
    }

    public void setProperty(String name, Object value) throws AdapterContextException {
        messageContext.setProperty(name, value);
    }

    public void addFault(QName code, String reason, String detail) throws AdapterContextException {
        boolean soap11 = messageContext.isSOAP11();
        SOAPFactory factory = soap11 ? OMAbstractFactory.getSOAP11Factory() : OMAbstractFactory.getSOAP12Factory();
        SOAPEnvelope envelope = factory.getDefaultEnvelope();
        SOAPFault fault = factory.createSOAPFault(envelope.getBody());
        SOAPFaultCode faultCode = factory.createSOAPFaultCode(fault);
        SOAPFaultReason faultReason = factory.createSOAPFaultReason(fault);
        if (soap11) {
            faultCode.setText(code);
            faultReason.setText(reason);
        } else {
            factory.createSOAPFaultValue(faultCode).setText(code);
            factory.createSOAPFaultText(faultReason).setText(reason);
        }
        try {
            if (detail != null) {
                factory.createSOAPFaultDetail(fault).addChild(AXIOMUtil.stringToOM(detail));
            }
            messageContext.setEnvelope(envelope);
        } catch (Exception e) {
            throw new AdapterContextException(e);
        }
    }
}
