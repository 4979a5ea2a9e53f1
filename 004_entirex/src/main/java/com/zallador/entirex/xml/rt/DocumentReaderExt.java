package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is an extension of DefaultHandler of the SAX DTB because it
 * redirects the invocation of the DefaultHandler EventHandler to its own
 * EventHandler.
 */
public class DocumentReaderExt extends DefaultHandler {

	

	ContextInfo                  contextInfo;
	XMLRuntimeRepository         xmlrtrep    = null;
	int                          level;

	boolean                      isSOAP12    = false;

	private AbstractDocumentReader absDocumentReader = null;

	

	DocumentReaderExt(XMLRuntimeRepository xmlRuntimeRepository, ContextInfo contextInfo) {
		xmlrtrep = xmlRuntimeRepository;
		this.contextInfo = contextInfo;
		level = 0;
	}

	

	/**
	 * Initialize the parsing according to the first XML element according to the XML request message.
	 * <p>
	 * If the first XML element is a SOAP enevelope, we read a SOAP request.<br>
	 * If the first XML element is not a SOAP envelope, we read a plain XML request.
	 * @param uri - The namespace URI of the XML element.
	 * @param localname - The local name of the XML element.
	 * @param qName - The qualified Name of the XML element.
	 * @param atts - The attributes of the XML element.
	 * @throws - {@link SAXException}, if the XML parsing encountered an error
	 */
	@Override
	public void startElement(String uri, String localname, String qName, Attributes atts) throws SAXException {

		// The reader is chosen once, from the namespace of the first element, and reused for every
		// later element. The SOAP version is set to 0 for plain XML, 1 for SOAP 1.1 and 2 for SOAP
		// 1.2.
		if (absDocumentReader == null) {
			if (contextInfo.isWrappedXml()) {
				absDocumentReader = new DocumentXMLReader();
				contextInfo.setSoapVersion(0);
			} else {
				// An element without a namespace is read as plain XML. The SOAP 1.1 envelope
				// namespace is accepted with or without the trailing slash.
				if (uri == null) {
					absDocumentReader = new DocumentXMLReader();
					contextInfo.setSoapVersion(0);
				}
				else if (uri.equals("http://schemas.xmlsoap.org/soap/envelope") || uri.equals("http://schemas.xmlsoap.org/soap/envelope/")) {
					absDocumentReader = new DocumentSOAP11Reader();
					contextInfo.setSoapVersion(1);
				} else if (uri.equals("http://www.w3.org/2003/05/soap-envelope")) {
					// SOAP 1.2 reuses the SOAP 1.1 reader. isSOAP12 makes startElement hand it the
					// SOAP 1.1 namespace for the Envelope and its direct children.
					absDocumentReader = new DocumentSOAP11Reader();
					contextInfo.setSoapVersion(2);
					isSOAP12 = true;
				} else {
					absDocumentReader = new DocumentXMLReader();
					contextInfo.setSoapVersion(0);
				}
			}
			absDocumentReader.setContextInfo(xmlrtrep, contextInfo);
		}

		try {
			// level is the depth of the current element, and the first element is level 1. In
			// wrapped mode, levels 1 and 2 never reach the reader. endElement must skip the same
			// levels so that readNode and backToParent stay paired.
			level++;
			if (contextInfo.isWrappedXml()) {
				if (level > 2) {
					absDocumentReader.readNode(uri, localname, qName, atts);
				}
			} else if (isSOAP12) {
					// Envelope and its direct children are read with the SOAP 1.1 namespace
					if (level <= 2) {
						absDocumentReader.readNode("http://schemas.xmlsoap.org/soap/envelope/", localname, qName, atts);
					} else {
						absDocumentReader.readNode(uri, localname, qName, atts);
					}
			} else {
				absDocumentReader.readNode(uri, localname, qName, atts);
			}
		} catch (XMLException xee) {
			throw new SAXException(xee);
		}
	}

	/**
	 * Handles incoming data.
	 * @throws SAXException
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {

		// SAX may split one text node into several calls. Each chunk is appended to the current
		// node, and endElement finalizes the value.
		StringBuilder contentBuffer=new StringBuilder();
		contentBuffer.append(ch,start,length);

		try {
			absDocumentReader.appendNodeValue(new String(contentBuffer));
		}  catch (XMLException xee) {
			throw new SAXException(xee);
		}
	}

	@Override
	public void endElement(String uri, String localname, String qName) throws SAXException {

		try {
			// This mirrors the level test in startElement. level is decremented only after the
			// reader has handled the closing tag, so the test sees the same level as the matching
			// start tag.
			if (contextInfo.isWrappedXml()) {
				if (level > 2) {
					absDocumentReader.finalizeNodeValue();
					absDocumentReader.backToParent();
				}
			} else {
				absDocumentReader.finalizeNodeValue();
				absDocumentReader.backToParent();
			}
			level--;
		} catch (Exception xee) {
			throw new SAXException(xee);
		}
	}

	/**
	 * Runs the post processing of the document reader at the end of the document.
	 *
	 * @throws SAXException, if an error occurs during the post processing
	 */
	@Override
	public void endDocument() throws SAXException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.checkpoint(Trace.CP2, 5, 25, 43);
		}
		try {
			absDocumentReader.postProcessing();
		} catch (XMLException e) {
			throw new SAXException(e);
		}
	}

	/**
	 * Traces the start of the document.
	 */
	@Override
	public void startDocument() {

		if (XMLRuntimeTrace.bTraceOn) {
			Trace.checkpoint(Trace.CP2, 5, 25, 43);
		}
	}

	

	// ------------------------------------------------------------------------
	// Access to the AbstractDocumentReader.
	// ------------------------------------------------------------------------

	protected AbstractDocumentReader getAbstractDocumentReader() {
		return absDocumentReader;
	}

	protected void setAbstractDocumentReader(AbstractDocumentReader documentReader) {
		absDocumentReader = documentReader;
	}
	
	protected XMLNode getResult() {
		return absDocumentReader.getResult();
	}
	
	protected Map<String, XMLNode> getIDNodes() {
		return absDocumentReader.getIDNodes();
	}
	
	protected void release() {
		// This is also called when no element was read and no reader was created.
		if (absDocumentReader != null)
			absDocumentReader.release();
	}

}
