package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Drives a StAX reader and passes element, text, comment and document-start events to subclass
 * hooks.
 */
public abstract class AbstractStreamParser {
    private String encoding;
    private boolean readComments;

    /**
     * Parses and XML document from the given input stream.
     * 
     * @param inputStream
     *            the inputStream
     * @param traceTitle
     *            the trace title
     * @throws XMLStreamException
     * @throws FactoryConfigurationError
     * @throws XMLException
     */
    public final void parse(InputStream inputStream, String traceTitle) throws XMLStreamException,
	    FactoryConfigurationError, XMLException {
	// Traces the document.
	InputStream traceStream = inputStream;
	// With tracing on, the whole input is read into memory and parsing continues from a copy; if
	// the dump fails, parsing uses the original stream.
	if (XMLRuntimeTrace.bTraceOn) {
	    try {
		traceStream = dumpXMM(inputStream, traceTitle);
	    } catch (IOException e) {
		Dump.log("Dump (" + traceTitle + ") fails. Reason:" //$NON-NLS-1$ //$NON-NLS-2$
			+ e.toString());
	    }
	}

	XMLInputFactory factory = SAXParserLoader.getXMLInputFactory();
	if (factory == null) {
	    throw new FactoryConfigurationError("parser factory not found."); //$NON-NLS-1$
	}
	// When tracing has already read part of the stream and then failed, the parser starts from
	// whatever input remains.
	XMLStreamReader parser = factory.createXMLStreamReader(traceStream);

	while (parser.hasNext()) {
	    // The current event is handled before next() is called, so the START_DOCUMENT event the
	    // reader starts on is also seen.
	    int event = parser.getEventType();
	    switch (event) {
	    case XMLStreamConstants.START_ELEMENT:
		startElement(parser);
		break;
	    case XMLStreamConstants.END_ELEMENT:
		endElement(parser);
		break;
	    case XMLStreamConstants.CHARACTERS:
		character(parser);
		break;
	    case XMLStreamConstants.COMMENT:
		// Comments are skipped unless setReadComments(true) was called.
		if (readComments) {
		    comment(parser);
		}
		break;

	    case XMLStreamConstants.START_DOCUMENT:
		// Determine encoding.
		setEncoding(parser.getCharacterEncodingScheme());
		documentStart();
		break;
	    default:
		break;
	    }
	    // Once hasNext() is false the last event is never handled; documentEnd is then called in
	    // its place.
	    parser.next();
	}
	documentEnd();
    }

    public abstract void comment(XMLStreamReader parser);

    /**
     * This method creates a copy of the XML message for tracing purposes.
     * 
     * @parameter isInputstream InputStream of the XML document
     * @parameter traceTitle document title
     */
    private final InputStream dumpXMM(InputStream isInputstream, String traceTitle) throws IOException {
	// Read the stream for a copy in a trace file.
	int len = 0, counter = 1, blockSize = 1024;
	byte[] bytes = new byte[blockSize];
	byte[] helper = new byte[blockSize];
	byte[] xmlByteArray = new byte[0];

	while ((len = isInputstream.read(bytes)) != -1) {
	    // Each block is appended by copying the existing bytes into helper, which after the first
	    // block has the same length, and then adding the new block behind them; e.g. 1024 bytes
	    // plus a 300-byte block give 1324.
	    if (counter > 1) {
		System.arraycopy(xmlByteArray, 0, helper, 0, xmlByteArray.length);
		xmlByteArray = new byte[xmlByteArray.length + len];
		System.arraycopy(helper, 0, xmlByteArray, 0, helper.length);
		System.arraycopy(bytes, 0, xmlByteArray, helper.length, len);
	    } else {
		xmlByteArray = new byte[len];
		System.arraycopy(bytes, 0, xmlByteArray, 0, len);
	    }
	    helper = new byte[xmlByteArray.length];
	    ++counter;
	}

	// Trace the XML document using correct encoding representation
	if (encoding == null) {
	    encoding = "utf-8"; //$NON-NLS-1$
	}
	String javaEncoding = XMLFileEncoding.lookUpEncoding(encoding);
	if (javaEncoding == null)
	    javaEncoding = encoding;

	Trace.checkpoint(Trace.CP1, 5, 31, 44, traceTitle, new String(xmlByteArray, javaEncoding));

	return new ByteArrayInputStream(xmlByteArray);
    }

    /**
     * Notifies the Beginning of an Element.
     * 
     * @param parser
     *            the stream reader positioned at the element
     * @exception XMLException
     */
    public abstract void startElement(final XMLStreamReader parser) throws XMLException;

    /**
     * Notifies the end of an Element.
     * 
     * @exception XMLException
     */
    public abstract void endElement(final XMLStreamReader parser) throws XMLException;

    /**
     * Receives all character content of an XML document.
     * 
     * @param parser
     *            the stream reader positioned at the characters
     * @exception XMLException
     */
    public abstract void character(final XMLStreamReader parser) throws XMLException;

    /** Notifies the Beginning of the Document. */
    public abstract void documentStart();

    /** Notifies the last call. */
    public abstract void documentEnd();

    /**
     * @return Returns the encoding.
     */
    final String getEncoding() {
	return encoding;
    }

    /**
     * @param enc
     *            The encoding to set.
     */
    final void setEncoding(String enc) {
	// Quotes around the declared encoding name are removed before it is stored.
	encoding = XMLRuntimeMethods.removeQuotes(enc);
    }

    /**
     * @return Returns the readComments.
     */
    boolean isReadComments() {
	return readComments;
    }

    /**
     * @param readComments
     *            The readComments to set.
     */
    public void setReadComments(boolean readComments) {
	this.readComments = readComments;
    }

}
