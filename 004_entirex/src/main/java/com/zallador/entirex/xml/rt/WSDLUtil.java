package com.zallador.entirex.xml.rt;

import javax.xml.namespace.QName;

/**
 * Names of the WSDL extensibility elements the runtime reads: the endpoint address of a port
 * with a SOAP 1.1 or SOAP 1.2 binding.
 */
final class WSDLUtil
{
	static final QName WSDL_SOAP11_ADDRESS = com.ibm.wsdl.extensions.soap.SOAPConstants.Q_ELEM_SOAP_ADDRESS;

	static final QName WSDL_SOAP12_ADDRESS = com.ibm.wsdl.extensions.soap12.SOAP12Constants.Q_ELEM_SOAP_ADDRESS;

	private WSDLUtil()
	{
	}
}
