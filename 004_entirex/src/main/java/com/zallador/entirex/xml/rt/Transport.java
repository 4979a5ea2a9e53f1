package com.zallador.entirex.xml.rt;

import java.util.Properties;

import org.apache.axiom.om.OMElement;

/**
 * This interface must be implemented by transports.
 */
interface Transport {
	/**
	 * Send a request and receive the response.
	 * @param service The request to send.
	 * @param properties Additional properties needed for sending.
	 * @return The response.
	 * @throws XMLException In case the method fails.
	 */
	OMElement sendReceive(OMElement service, Properties properties) throws XMLException;
}
