/*
 * Adapts a StAX pull parser to the SAX callbacks inherited from DocumentReaderExt, so the same
 * document reader builds the tree either way. parse walks the event stream and turns element
 * events into startElement and endElement calls with SAX-style qualified names and attributes. It
 * also forwards character data and, at the document start, records the encoding and XML version on
 * contextInfo. After the loop it calls endDocument, which runs the reader's post processing.
 */
package com.zallador.entirex.xml.rt;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class feeds StAX parser events to the SAX handler methods of DocumentReaderExt.
 */
class DocumentReaderStaXExt extends DocumentReaderExt {

	

	DocumentReaderStaXExt(XMLRuntimeRepository xmlRuntimeRepository, ContextInfo ci) {
		super(xmlRuntimeRepository,ci);
	}

	

	/*
	 * Converting StAX specific start element to the SAX equivalent
	 */
	private void startElementAdapter(XMLStreamReader parser) {
		String uri       = parser.getNamespaceURI();
		String localname = parser.getLocalName();
		String prefix    = parser.getPrefix();
		// A null attribute namespace becomes the empty string, each qualified name is prefix:local
		// or just the local name when there is no prefix, and every attribute is typed CDATA.
		AttributesImpl atts = new AttributesImpl();

		for(int i=0; i<parser.getAttributeCount(); i++) {
			String namespace = parser.getAttributeNamespace(i);
			atts.addAttribute((namespace == null ? "" : namespace),
							parser.getAttributeLocalName(i),
							(parser.getAttributePrefix(i) == null ? parser.getAttributeLocalName(i) : (parser.getAttributePrefix(i) + ":" + parser.getAttributeLocalName(i))),
							"CDATA",
							parser.getAttributeValue(i)
							);
		}
		// SAXException cannot leave this private helper, so it is rethrown unchecked as
		// IllegalStateException.
		try {
			if(prefix == null) { 
				startElement(uri, localname, localname, atts);
			}
			else {
				startElement(uri, localname, (prefix + ":" + localname), atts);
			}
		} catch (SAXException e){ throw new IllegalStateException(e); }
	}

	/*
	 * Converting StAX specific end element to the SAX equivalent
	 */
	private void endElementAdapter(XMLStreamReader parser) {
		String uri       = parser.getNamespaceURI();
		String localname = parser.getLocalName();
		String prefix    = parser.getPrefix();
		try {
			if(prefix == null) {
				endElement(uri, localname, localname);
			}
			else {
				endElement(uri, localname, prefix + ":" + localname);
			}
		} catch (SAXException e){ throw new IllegalStateException(e); }
	}
	
	/*
	 * Main StAX document parsing routine
	 */
	protected void parse(XMLStreamReader parser) throws XMLStreamException, FactoryConfigurationError {
		while(parser.hasNext()) {
			// The current event is handled before next() is called, so the event the parser is on
			// when parse is entered is processed first; the loop stops once hasNext reports no
			// further events.
			switch(parser.getEventType()) {

				case XMLStreamReader.START_ELEMENT:
						startElementAdapter(parser);
						break;

				case XMLStreamReader.END_ELEMENT:
						endElementAdapter(parser);
						break;

				case XMLStreamReader.CHARACTERS:
						try {
							characters(parser.getTextCharacters(), parser.getTextStart(), parser.getTextLength());
						} catch (SAXException e) { throw new XMLStreamException(e); }
						break;

				case XMLStreamReader.START_DOCUMENT:
						{
								// A missing declared encoding falls back to utf-8; version 1.1
								// maps to 1, and any other version or none maps to 0.
								String encoding = XMLRuntimeMethods.removeQuotes(parser.getCharacterEncodingScheme());
								contextInfo.setEncodingOfIncomingDocument(encoding == null ? "utf-8" : encoding);
								String version = parser.getVersion();
								if(version != null) {
									contextInfo.setXmlVersion(version.equals("1.1") ? 1 : 0);
								} else {
									contextInfo.setXmlVersion(0);
								}
								// Invoke SAX document handler
								startDocument();
						}
						break;

				default:
						// For all other StAX events no processing is required
						break;
			}
			parser.next();
		}
		try {
			endDocument();
		} catch (SAXException e) { throw new XMLStreamException(e); }
	}
}
