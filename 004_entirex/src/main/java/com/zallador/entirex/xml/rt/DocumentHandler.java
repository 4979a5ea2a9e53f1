/*
 * Turns an incoming request into an XMLNode tree and turns a value tree back into an outgoing
 * document, working over byte streams, character readers, StAX readers and writers, or AXIOM
 * elements. Callers set a ContextInfo and the input or output targets through the setters, then
 * call one read or write method. The read methods fill idNodes and store into the shared
 * ContextInfo the encoding, XML version, SOAP version, program context and fault flag. The write
 * methods read those same context values to pick a SOAP 1.1, SOAP 1.2, plain XML or AXIOM document
 * writer. postProcessing and validateHeaders copy request header values into the service
 * descriptor.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Every read and write call reassigns the instance fields without any locking, so two calls
 * running at once on one instance would mix their sources, sinks and writer state.
 */
public class DocumentHandler
{
	/**
	 * write only checks for the value 1, where it builds its own StAX writer; with any other mode
	 * it uses whatever xmlStreamWriter already holds.
	 */
	static final int OUTPUT_MODE_UNDEF = -1;
	static final int OUTPUT_MODE_XMLSTREAM = 1;
	static final int OUTPUT_MODE_AXIOM = 2;

	private InputStream inputStream = null;
	private Reader reader = null;
	private OutputStream outputStream = null;
	private Writer writer = null;
	/**
	 * Package-private, so other classes in the package can reach it directly; only
	 * readXMLStreamReader parses it.
	 */
	XMLStreamReader xmlStreamReader = null;
	XMLStreamWriter xmlStreamWriter = null;
	OMElement omReq = null;
	/**
	 * Holds the root element built by writeAXIOM; it stays null until that method has run.
	 */
	OMElement envelope = null;

	private ContextInfo contextInfo = null;
	private XMLRuntimeRepository xmlRuntimeRepository = null;
	/**
	 * Each write method replaces this with a new writer, so it refers only to the most recent
	 * output call.
	 */
	private AbstractDocumentWriter abstractDocumentWriter = null;

	private int outputMode = OUTPUT_MODE_UNDEF;
	/**
	 * Holds null until a read finishes or initIDNodes runs; getIDNodes returns it as it is.
	 */
	private Map<String, XMLNode> idNodes = null;

	ContextInfo getContextInfo()
	{
		return contextInfo;
	}

	XMLRuntimeRepository getXmlRuntimeRepository()
	{
		return xmlRuntimeRepository;
	}

	DocumentHandler(XMLRuntimeRepository xmlRuntimeRepository)
	{
		this.xmlRuntimeRepository = xmlRuntimeRepository;
	}

	/**
	 * The caller must set a ContextInfo and a source first. A byte stream is used before a reader.
	 * Content is parsed only when the media type is still 1 after the XML declaration check; any
	 * other content ends in an XMLException, with the fault context prepared first.
	 */
	XMLNode read()
			throws XMLException
	{
		XMLNode result = null;
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 93);
		BufferedReader bufferedReader = null;
		// Because && binds tighter than ||, this throws either when all three sources are null or
		// when no ContextInfo is set.
		if(inputStream == null && reader == null && xmlStreamReader == null || contextInfo == null)
			throw new XMLException(75);
		String javaEncoding = null;
		int bomLength = 0;
		try {
			// The declaration check can change the media type to 0 when no XML declaration is
			// found, which sends the input down the non-XML branch below.
			if(contextInfo.getMediaType() == 1) {
				if(inputStream != null) {
					BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
					String incomingEncoding = contextInfo.getEncodingOfIncomingDocument();
					// When no incoming encoding is configured, XMLEncoding reads the declaration
					// and byte order mark and records the Java encoding in the context, which is
					// read back on the next line.
					if(incomingEncoding == null) {
						XMLEncoding xmlEncoding = new XMLEncoding(contextInfo);
						xmlEncoding.getXMLDeclaration(bufferedInputStream);
						javaEncoding = contextInfo.getJavaEncodingOfIncomingDocument();
						bomLength = xmlEncoding.getBOMCount();
						contextInfo.setMediaType(xmlEncoding.hasXmlDeclaration() ? 1 : 0);
					} else {
						// A name that lookUpEncoding does not know is handed to InputStreamReader
						// as it is; if the JVM does not support it, the
						// UnsupportedEncodingException is rethrown as XMLException(7).
						javaEncoding = XMLFileEncoding.lookUpEncoding(incomingEncoding);
						if(javaEncoding == null)
							javaEncoding = incomingEncoding;
					}
					try {
						// The byte order mark is consumed here so the character reader starts at
						// the first real character. bomLength stays 0 whenever an encoding was
						// configured, and a short read of the mark is an error.
						if(bomLength > 0) {
							byte bom[] = new byte[bomLength];
							if(bufferedInputStream.read(bom, 0, bomLength) != bomLength)
								throw new XMLException(7, "Invalid Byte Order Mark");
						}
						bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, javaEncoding));
					} catch(UnsupportedEncodingException e) {
						throw new XMLException(7, e);
					}
				} else {
					// A Reader already holds characters, so no charset is applied; only the
					// declaration check runs, directly on the buffered reader.
					if(reader != null) {
						bufferedReader = new BufferedReader(reader);
						XMLEncoding xmlEncoding = new XMLEncoding(contextInfo);
						xmlEncoding.getXMLDeclaration(bufferedReader);
						contextInfo.setMediaType(xmlEncoding.hasXmlDeclaration() ? 1 : 0);
					} else {
						throw new XMLException(75);
					}
				}
			}
			// The trace copies up to 100000 characters and then resets to the mark, so the parser
			// still starts at the first character. Because the reads stay within the mark limit,
			// the reset is valid; longer documents appear cut off in the trace.
			if(XMLRuntimeTrace.bTraceOn) {
				if(bufferedReader != null) {
					int maxlen = 100000;
					bufferedReader.mark(maxlen);

					StringBuffer  sbuf = new StringBuffer();
					int i = 0;
					int ic = 0;
					while((i < maxlen) && ((ic = bufferedReader.read()) != -1)) {
						i ++ ;
						sbuf.append((char) ic);
					}

					Trace.checkpoint(Trace.CP1, 5, 27, 93, "Incoming document=", new String(sbuf));
					bufferedReader.reset();
				}
			}
		} catch(java.io.IOException e) {
			throw new XMLException(4, e);
		}
		// The SAX handler builds the node tree. release runs in finally so the handler is cleaned
		// up even when parsing throws; the result and ID map are read only after a successful
		// parse.
		if(contextInfo.getMediaType() == 1) {
			InputSource inputSource = new InputSource(new LineNumberReader(bufferedReader));

			SAXParser saxParser = SAXParserLoader.getSAXParser();
			DocumentReaderExt dre = new DocumentReaderExt(xmlRuntimeRepository, contextInfo);
			try {
				saxParser.parse(inputSource, dre);
			} catch(SAXException saxException) {
				throw new XMLException(saxException);
			} catch(java.io.IOException ioException) {
				throw new XMLException(4, ioException);
			} catch(Exception e) {
				throw new XMLException(e);
			} finally {
				dre.release();
			}
			result = dre.getResult();
			idNodes = dre.getIDNodes();
			// The library and program names used for the lookup are expected to be recorded in the
			// context while parsing.
			if(contextInfo.getProgramContext() == null)
				contextInfo.setProgramContext(xmlRuntimeRepository.getProgramContext(contextInfo.getLibraryOriginalName(), contextInfo.getProgramOriginalName()));
			if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 93);
			return result;
		}
		// Not an XML document: keep the raw content as detail information
		if(bufferedReader != null) {
			try {
				StringBuffer sbuf = new StringBuffer();
				int ic = 0;
				while((ic = bufferedReader.read()) != -1)
					sbuf.append((char) ic);
				contextInfo.setInfo("detail", new String(sbuf));
			} catch(IOException e) {
				throw new XMLException(4, e);
			}
		}
		contextInfo.getProgramContext();
		XMLTypeElement faultRoot = null;
		if(faultRoot == null) {
			// The user property picks the fault format. "soap" selects the SOAP 1.2 default when
			// the SOAP version is 2 and the SOAP 1.1 default otherwise; any other value, or no
			// value, selects "xml{default".
			String faultKind = UserSettings.getUserProperty("entirex.sdk.xml.runtime.defaultFaultDocumentFormat");
			String faultId;
			if("soap".equals(faultKind))
				if(contextInfo.getSoapVersion() == 2)
					faultId = "soap12{default";
				else
					faultId = "soap11{default";
			else
				faultId = "xml{default";
			contextInfo.setFaultId(faultId);
			contextInfo.setFaultContext(xmlRuntimeRepository.getFaultContext(faultId));
		}
		// The fault id and fault context are stored in the context before this exception is
		// thrown.
		throw new XMLException(7);
	}

	/**
	 * Unlike read, this reports missing library or program names as XMLException(77) rather than
	 * passing nulls to the repository. Any parse failure is wrapped with code 3.
	 */
	XMLNode readXMLStreamReader()
			throws XMLException
	{
		XMLNode result = null;
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 93);
		if(xmlStreamReader == null || contextInfo == null)
			throw new XMLException(75);

		DocumentReaderStaXExt dre = new DocumentReaderStaXExt(xmlRuntimeRepository, contextInfo);
		try {
			dre.parse(xmlStreamReader);
		} catch(Exception e) {
			throw new XMLException(3, e);
		} finally {
			dre.release();
		}
		result = dre.getResult();
		idNodes = dre.getIDNodes();
		if(contextInfo.getProgramContext() == null) {
			String origLibrary = contextInfo.getLibraryOriginalName();
			String origProgram = contextInfo.getProgramOriginalName();
			if(origLibrary == null || origProgram == null)
				throw new XMLException(77);
			contextInfo.setProgramContext(xmlRuntimeRepository.getProgramContext(origLibrary, origProgram));
		}
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 93);
		return result;
	}



	/**
	 * Takes the encoding, XML version and SOAP version from omReq and wraps the payload as an
	 * AXIOMNode tree. It then either checks that a program can be found or sets the fault flag,
	 * and finally copies header values through postProcessing.
	 */
	protected XMLNode readAXIOM()
			throws XMLException
	{
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 93);
		if(omReq == null)
			throw new XMLException(75);
		String encoding = null;
		// For a web service the encoding comes from the context, where it is expected to be set
		// already. Otherwise it is taken from the document's declaration without quotes, defaults
		// to utf-8, and is written back to the context.
		if(xmlRuntimeRepository.isWebService()) {
			encoding = contextInfo.getEncodingOfIncomingDocument();
		} else {
			encoding = XMLRuntimeMethods.removeQuotes(omReq.getXMLStreamReader().getCharacterEncodingScheme());
			if(encoding == null)
				encoding = "utf-8";
			contextInfo.setEncodingOfIncomingDocument(encoding);
		}
		String javaEncoding = XMLFileEncoding.lookUpEncoding(encoding);
		if(javaEncoding == null)
			javaEncoding = encoding;
		contextInfo.setJavaEncodingOfIncomingDocument(javaEncoding);
		// A missing version counts as 1.0 (stored as 0), and "1.1" is stored as 1. Any other
		// string, for example "2.0", throws XMLException(141).
		String version = omReq.getXMLStreamReader().getVersion();
		if(version != null) {
			if("1.0".equals(version)) {
				contextInfo.setXmlVersion(0);
			} else if("1.1".equals(version)) {
				contextInfo.setXmlVersion(1);
			} else {
				throw new XMLException(141, "XML Declaration: Unknown version '" + version + "'");
			}
		} else {
			contextInfo.setXmlVersion(0);
		}
		// A SOAP version is kept only for an unwrapped request whose context version is above 0.
		// It is then refined from the envelope URI: the 1.1 URI with or without a trailing slash
		// gives 1, the 2003 URI gives 2, and any other URI keeps the earlier value. The cast
		// requires omReq to be a SOAPEnvelope.
		if(contextInfo.isWrappedXml() || contextInfo.getSoapVersion() <= 0) {
			contextInfo.setSoapVersion(0);
		} else {
			SOAPEnvelope env = (SOAPEnvelope)omReq;
			String envURI = env.getVersion().getEnvelopeURI();
			if(envURI.equals("http://schemas.xmlsoap.org/soap/envelope") || envURI.equals("http://schemas.xmlsoap.org/soap/envelope/"))
				contextInfo.setSoapVersion(1);
			else if(envURI.equals("http://www.w3.org/2003/05/soap-envelope"))
				contextInfo.setSoapVersion(2);
		}
		OMElement actualRequest = null;
		// In wrapped mode the payload is the first element inside the SOAP body, not the envelope
		// itself.
		if(contextInfo.isWrappedXml())
			actualRequest = ((SOAPEnvelope)omReq).getBody().getFirstElement();
		else
			actualRequest = omReq;
		// The tree returned is the parent reported by the new AXIOMNode. postProcessing treats
		// that parent's first child as the request element.
		XMLNode result = (new AXIOMNode(actualRequest, null, this)).getParent();
		// Without a program context, the names come from the context. If either is missing,
		// RootTagHandler tries the SOAPAction first and inspects the request root only when that
		// fails. If either name is still null, XMLException(77) is thrown.
		if(contextInfo.getProgramContext() == null) {
			String libName = contextInfo.getLibraryOriginalName();
			String progName = contextInfo.getProgramOriginalName();
			if(libName == null || progName == null) {
				RootTagHandler rootTagHandler = new RootTagHandler(xmlRuntimeRepository, contextInfo);
				if(!rootTagHandler.checkSOAPAction(contextInfo.getSOAPAction()))
					rootTagHandler.checkRequest(omReq, contextInfo.getSoapVersion() > 0, contextInfo.isWrappedXml());
				libName = rootTagHandler.getFindExxLibrary();
				progName = rootTagHandler.getFindExxProgram();
			}
			if(libName == null || progName == null)
				throw new XMLException(77);
		} else
		{
			// With a program context known, plain or wrapped XML is checked against the type tree
			// of the program's first fault, while a SOAP request uses the body's own fault
			// detection.
			int soapVersion = contextInfo.getSoapVersion();
			if(soapVersion <= 0 || contextInfo.isWrappedXml()) {
				String faultID = contextInfo.getProgramContext().getFirstFaultID();
				FaultContext faultContext = xmlRuntimeRepository.getFaultContext(faultID);
				if(faultContext != null) {
					XMLTypeElement faultElem = faultContext.getXmlRoot();
					if(faultElem != null) {
						faultElem = (XMLTypeElement)faultElem.getChild(0);
						if(faultElem != null)
							contextInfo.isFaultDocument(checkFault(faultElem, omReq));
					}
				}
			} else {
				if(omReq != null) {
					SOAPBody soapBody = ((SOAPEnvelope)omReq).getBody();
					contextInfo.isFaultDocument(soapBody.hasFault());
				}
			}
		}
		postProcessing(result);
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 93);
		return result;
	}

	/**
	 * Searches depth first. It returns true at the first element whose internal name equals the
	 * AXIOM QName text ("{namespace}local") and whose type has program info. Otherwise it descends
	 * only into child elements that the type tree declares. For example, a type root "{urn:a}Err"
	 * with program info matches a request root "{urn:a}Err" straight away.
	 */
	private boolean checkFault(XMLTypeElement typeElem, OMElement omElem)
	{
		boolean result = false;
		if(typeElem.getInternalName().equals(omElem.getQName().toString()) && typeElem.getXmlProgramInfo() != null) {
			result = true;
		} else {
			Iterator iter;
			for(iter = omElem.getChildElements(); iter.hasNext(); ) {
				OMElement omChild = (OMElement)iter.next();
				XMLTypeElement typeChild = (XMLTypeElement)typeElem.getChild(omChild.getQName().toString());
				if(typeChild != null) {
					result = checkFault(typeChild, omChild);
					if(result)
						return result;
				}
			}

		}
		return result;
	}

	/**
	 * Picks the document writer from the protocol: 11 selects a SOAP writer and anything else
	 * selects the plain XML writer. A fault document gets 11 for SOAP version 1 or 2 and 0
	 * otherwise; a normal document uses the program context's protocol.
	 */
	void write(XMLValueElement xmlValueTree)
			throws XMLException
	{
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 104);
		int documentProtocol = 0;
		if(contextInfo.isFaultDocument()) {
			int soapVersion = contextInfo.getSoapVersion();
			if(soapVersion == 1)
				documentProtocol = 11;
			else if(soapVersion == 2)
				documentProtocol = 11;
			else
				documentProtocol = 0;
		} else {
			documentProtocol = contextInfo.getProgramContext().getDocumentProtocol(1);
		}
		if(documentProtocol == 11) {
			// On the server the SOAP version comes from the mapping file, and any value other than
			// 1 or 2 falls back to 1. A WSDL location, present only when the WSDL binding is not
			// 1, makes the writer leave out the envelope.
			if(xmlRuntimeRepository.isServer()) {
				int soapVersion = contextInfo.getProgramContext().getMappingFileInfo().getSoapVersion();
				if(soapVersion != 1 && soapVersion != 2)
					soapVersion = 1;
				if(soapVersion == 1)
					abstractDocumentWriter = new DocumentSOAP11Writer();
				else
					abstractDocumentWriter = new DocumentSOAP12Writer();
				String wsdlLocation = null;
				ProgramContext procon = contextInfo.getProgramContext();
				if(procon != null) {
					MappingFileInfo mfi = procon.getMappingFileInfo();
					if(mfi != null && contextInfo.getProgramContext().getWsdlBinding() != 1)
						wsdlLocation = mfi.getWsdlLocation();
				}
				if(wsdlLocation != null)
					abstractDocumentWriter.setWithoutEnvelope(true);
			} else if(contextInfo.getSoapVersion() == 1) {
				abstractDocumentWriter = new DocumentSOAP11Writer();
			} else	// SOAP12
			{
				abstractDocumentWriter = new DocumentSOAP12Writer();
			}
		} else {
			abstractDocumentWriter = new DocumentXMLWriter();
		}
		abstractDocumentWriter.setDocumentHandler(this);
		abstractDocumentWriter.setWriter(writer);
		abstractDocumentWriter.setOutputStream(outputStream);
		// In StAX mode the writer is built on the output stream in the context encoding, or on the
		// Writer. When neither target is set, a new ByteArrayOutputStream is created and kept in
		// the outputStream field. Stream errors map to code 7 and factory configuration errors to
		// code 62.
		if(outputMode == 1) {
			String encoding = contextInfo.getEncoding();
			try {
				XMLOutputFactory xmlOutputFactory = SAXParserLoader.getXMLOutputFactory();
				if(outputStream != null) {
					xmlStreamWriter = xmlOutputFactory.createXMLStreamWriter(outputStream, encoding);
				} else if(writer != null) {
					xmlStreamWriter = xmlOutputFactory.createXMLStreamWriter(writer);
				} else {
					outputStream = new ByteArrayOutputStream();
					xmlStreamWriter = xmlOutputFactory.createXMLStreamWriter(outputStream, encoding);
				}
			} catch(XMLStreamException e) {
				if(XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 27, 104, e.toString());
				throw new XMLException(7, e);
			} catch(FactoryConfigurationError e) {
				if(XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.CP1, 5, 27, 104, e.toString());
				throw new XMLException(62, e);
			}
		}
		// This passes either the writer built above or the one set earlier through
		// setXMLStreamWriter, which may be null when neither happened.
		abstractDocumentWriter.setXmlStreamWriter(xmlStreamWriter);
		abstractDocumentWriter.write(xmlValueTree);
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 104);
	}

	void setContextInfo(ContextInfo contextInfo)
	{
		this.contextInfo = contextInfo;
	}

	void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}

	void setReader(Reader reader)
	{
		this.reader = reader;
	}

	void setWriter(Writer writer)
	{
		this.writer = writer;
	}

	/**
	 * Returns null until a read completes or initIDNodes has run.
	 */
	Map<String, XMLNode> getIDNodes()
	{
		return idNodes;
	}

	void setXMLStreamReader(XMLStreamReader xmlStreamReaderValue)
	{
		xmlStreamReader = xmlStreamReaderValue;
	}

	XMLStreamWriter getXmlStreamWriter()
	{
		return xmlStreamWriter;
	}

	void setXMLStreamWriter(XMLStreamWriter xmlStreamWriterValue)
	{
		xmlStreamWriter = xmlStreamWriterValue;
	}

	XMLStreamReader getXmlStreamReader()
	{
		return xmlStreamReader;
	}

	void setXMLAXIOM(org.apache.axiom.om.OMElement element)
	{
		omReq = element;
	}

	org.apache.axiom.om.OMElement getXMLAXIOM()
	{
		return omReq;
	}

	/**
	 * Writes only through the StAX writer set beforehand; the writer and stream targets are
	 * cleared on the document writer. For fault documents the protocol comes from the fault
	 * context, and the SOAP writer is 1.1 only for SOAP version 1, otherwise 1.2.
	 */
	void writeStreamWriter(XMLValueElement xve)
			throws XMLException
	{
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 104);
		int documentProtocol = 0;
		if(contextInfo.isFaultDocument())
			documentProtocol = contextInfo.getFaultContext().getDocumentProtocol();
		else
			documentProtocol = contextInfo.getProgramContext().getDocumentProtocol(1);
		if(documentProtocol == 11) {
			if(contextInfo.getSoapVersion() == 1)
				abstractDocumentWriter = new DocumentSOAP11Writer();
			else	// SOAP12
			{
				abstractDocumentWriter = new DocumentSOAP12Writer();
			}
		} else {
			abstractDocumentWriter = new DocumentXMLWriter();
		}
		abstractDocumentWriter.setDocumentHandler(this);
		abstractDocumentWriter.setWriter(null);
		abstractDocumentWriter.setOutputStream(null);
		abstractDocumentWriter.setXmlStreamWriter(xmlStreamWriter);
		abstractDocumentWriter.write(xve);
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 104);
	}

	/**
	 * Builds an AXIOM tree with every stream target cleared, then keeps the built root in
	 * envelope.
	 */
	void writeAXIOM(XMLValueElement xve)
			throws XMLException
	{
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 104);

		abstractDocumentWriter = new DocumentAXIOMWriter();
		abstractDocumentWriter.setDocumentHandler(this);
		abstractDocumentWriter.setWriter(null);
		abstractDocumentWriter.setOutputStream(null);
		abstractDocumentWriter.setXmlStreamWriter(null);
		abstractDocumentWriter.write(xve);
		envelope = ((DocumentAXIOMWriter)abstractDocumentWriter).root;
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 104);
	}

	/**
	 * Finds the runtime's header element and passes its children to validateHeaders. In wrapped
	 * XML it sits directly under the first child. In SOAP mode it sits inside the envelope's
	 * Header, whose namespace is the 2003 one for SOAP version 2 and the 1.1 one otherwise. A
	 * missing child, Header or header element makes this do nothing.
	 */
	void postProcessing(XMLNode xmlNode)
	{
		XMLNode firstChild = null;
		XMLNode exxHeader = null;
		firstChild = xmlNode.getChild(0);
		if(firstChild != null) {
			if(contextInfo.isWrappedXml()) {
				exxHeader = firstChild.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
			} else {
				XMLNode header = null;
				if(contextInfo.getSoapVersion() == 2)
					header = firstChild.getChild2("{http://www.w3.org/2003/05/soap-envelope}Header");
				else
					header = firstChild.getChild2("{http://schemas.xmlsoap.org/soap/envelope/}Header");
				if(header != null)
					exxHeader = header.getChild2("{urn:com.zallador.entirex.xml.rt}EntireX");
			}
			if(exxHeader != null) {
				ArrayList<XMLNode> headers = exxHeader.getChildren();
				if(headers != null)
					validateHeaders(headers);
			}
		}
	}

	/**
	 * Matches header local names case-insensitively and stores their values in the service
	 * descriptor, creating and attaching a descriptor if the service has none. Names that match
	 * nothing are ignored.
	 */
	void validateHeaders(ArrayList<XMLNode> headers)
	{
		String sessionID = null;
		String convID = null;
		String reliableMessage = null;
		int headerCount = headers.size();
		EXXServiceDescriptor localEsd = contextInfo.getService().getExxServiceDescriptor();
		if(localEsd == null) {
			localEsd = new EXXServiceDescriptor();
			contextInfo.getService().setExxServiceDescriptor(localEsd);
		}
		// Both passwords and the encryption method are only collected in the loop and used after
		// it, so the method header works whatever its position among the headers; for these
		// variables a later duplicate overwrites an earlier one.
		String password = null;
		String rpcpassword = null;
		String pwdEncryption = null;
		for(int i = 0; i < headerCount; i++) {
			XMLNode node = headers.get(i);
			String name = node.getXMLName().getLocalName();
			String value = node.getValue();
			if(name.equalsIgnoreCase("exx-brokerID")) {
				localEsd.setBrokerID(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-userID")) {
				localEsd.setUserID(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-password")) {
				password = value;
				continue;
			}
			if(name.equalsIgnoreCase("exx-rpc-userID")) {
				localEsd.setRpcUserID(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-rpc-password")) {
				rpcpassword = value;
				continue;
			}
			if(name.equalsIgnoreCase("exx-password-encryption")) {
				pwdEncryption = value;
				continue;
			}
			if(name.equalsIgnoreCase("exx-service")) {
				localEsd.setServerAddress(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-use-security")) {
				localEsd.setUseSecurity(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-natural-security")) {
				// An empty or null value leaves any existing Natural security setting unchanged.
				if(!XMLRuntimeMethods.isEmptyOrNullString(value))
					localEsd.setNaturalSecurity(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-encryption-level")) {
				localEsd.setEncryptionLevel(value);
				continue;
			}
			// "true" or "yes" is stored as given. "false" or "no" is stored and clears the
			// character encoding. Any other value is taken as an encoding name: for example
			// "ISO-8859-1" becomes the character encoding and use-codepage becomes "yes". A null
			// value is ignored.
			if(name.equalsIgnoreCase("exx-use-codepage")) {
				if(value != null)
					if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
						localEsd.setUseCodePage(value);
					} else if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no")) {
						localEsd.setUseCodePage(value);
						localEsd.setCharacterEncoding(null);
					} else {
						localEsd.setCharacterEncoding(value);
						localEsd.setUseCodePage("yes");
					}
				continue;
			}
			// Naming a character encoding also turns code page use on.
			if(name.equalsIgnoreCase("exx-character-encoding")) {
				localEsd.setCharacterEncoding(value);
				localEsd.setUseCodePage("yes");
				continue;
			}
			if(name.equalsIgnoreCase("exx-compresslevel")) {
				localEsd.setCompressionLevel(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-natural-library")) {
				localEsd.setNaturalLibrary(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-compression")) {
				localEsd.setCompression(value);
				continue;
			}
			if(name.equalsIgnoreCase("exx-xml-sessionID")) {
				sessionID = value;
				continue;
			}
			if(name.equalsIgnoreCase("exx-conv")) {
				convID = value;
				continue;
			}
			// Only the reliable header gets past this point: AUTO-COMMIT sets 1, CLIENT-COMMIT
			// sets 2, OFF sets 0, and any other value leaves the setting as it was.
			if(!name.equalsIgnoreCase("exx-reliable"))
				continue;
			if(value.equalsIgnoreCase("AUTO-COMMIT")) {
				contextInfo.setReliableRpc(1);
				continue;
			}
			if(value.equalsIgnoreCase("CLIENT-COMMIT")) {
				contextInfo.setReliableRpc(2);
				continue;
			}
			if(value.equalsIgnoreCase("OFF"))
				contextInfo.setReliableRpc(0);
		}

		// The descriptor is marked "encrypt" when either password is present. Each password is
		// encrypted with the method from the password-encryption header, which is null if that
		// header is absent. On a GeneralSecurityException that password is not stored and the
		// error is only traced.
		if(password != null || rpcpassword != null) {
			localEsd.setPasswordEncryption("encrypt");
			if(password != null) {
				try {
					password = XMLPasswordEncrypt.encryptPassword(password, pwdEncryption);
					localEsd.setPassword(password);
				} catch(GeneralSecurityException e) {
					if(XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.M1, 5, 27, 93, e.toString());
				}
			}
			if(rpcpassword != null) {
				try {
					rpcpassword = XMLPasswordEncrypt.encryptPassword(rpcpassword, pwdEncryption);
					localEsd.setRpcPassword(rpcpassword);
				} catch(GeneralSecurityException e) {
					if(XMLRuntimeTrace.bTraceOn) Trace.checkpoint(Trace.M1, 5, 27, 93, e.toString());
				}
			}
		}
	}

	int getOutputMode()
	{
		return outputMode;
	}

	void setOutputMode(int outputMode)
	{
		this.outputMode = outputMode;
	}

	/**
	 * Picks a writer by SOAP version: 1, 2, or plain XML for anything else. When the WSDL binding
	 * is 1 and the type tree declares an XML Schema prefix, it passes that prefix to the writer,
	 * and after completion declares the writer's namespace and prefix on the request element.
	 */
	void completeValueTree(OMElement omRequest)
	{
		ProgramContext pc = contextInfo.getProgramContext();
		XMLTypeElement typeTreeRoot = (XMLTypeElement)pc.getXmlTreeToXml().getChild(0);
		if(contextInfo.getSoapVersion() == 1)
			abstractDocumentWriter = new DocumentSOAP11Writer();
		else if(contextInfo.getSoapVersion() == 2)
			abstractDocumentWriter = new DocumentSOAP12Writer();
		else
			abstractDocumentWriter = new DocumentXMLWriter();
		abstractDocumentWriter.setContextInfo(contextInfo);
		int wsdlBinding = contextInfo.getProgramContext().getWsdlBinding();
		if(wsdlBinding == 1) {
			XMLNamespaceContainer namespaceContainer = typeTreeRoot.getNamespaceContainer();
			String xsdPrefix = namespaceContainer.getPrefix("http://www.w3.org/2001/XMLSchema");
			if(xsdPrefix != null) {
				abstractDocumentWriter.setXmlSchemaPrefix(xsdPrefix);
				abstractDocumentWriter.setXmlSchemaNamespace("http://www.w3.org/2001/XMLSchema");
			}
		}
		abstractDocumentWriter.completeValueTree(typeTreeRoot, omRequest);
		if(wsdlBinding == 1 && abstractDocumentWriter.getXmlSchemaPrefix() != null)
			omRequest.declareNamespace(abstractDocumentWriter.getXmlSchemaNamespace(), abstractDocumentWriter.getXmlSchemaPrefix());
	}

	/**
	 * Replaces any map left from an earlier read with a new empty one.
	 */
	void initIDNodes()
	{
		idNodes = new HashMap<String, XMLNode>();
	}

	/**
	 * Performs the same encoding, version, SOAP and program checks as readAXIOM, but returns the
	 * payload element without building an XMLNode tree or running postProcessing. For SOAP
	 * requests it also checks the declared faults.
	 */
	public OMElement serverReadAXIOM()
			throws XMLException
	{
		if(XMLRuntimeTrace.bTraceOn) Trace.enterMethod(Trace.M1, 5, 27, 93);
		if(omReq == null)
			throw new XMLException(75);
		String encoding = null;
		if(xmlRuntimeRepository.isWebService()) {
			encoding = contextInfo.getEncodingOfIncomingDocument();
		} else {
			encoding = XMLRuntimeMethods.removeQuotes(omReq.getXMLStreamReader().getCharacterEncodingScheme());
			if(encoding == null)
				encoding = "utf-8";
			contextInfo.setEncodingOfIncomingDocument(encoding);
		}
		String javaEncoding = XMLFileEncoding.lookUpEncoding(encoding);
		if(javaEncoding == null)
			javaEncoding = encoding;
		contextInfo.setJavaEncodingOfIncomingDocument(javaEncoding);
		String version = omReq.getXMLStreamReader().getVersion();
		if(version != null) {
			if("1.0".equals(version)) {
				contextInfo.setXmlVersion(0);
			} else if("1.1".equals(version)) {
				contextInfo.setXmlVersion(1);
			} else {
				throw new XMLException(141, "XML Declaration: Unknown version '" + version + "'");
			}
		} else {
			contextInfo.setXmlVersion(0);
		}
		if(contextInfo.isWrappedXml() || contextInfo.getSoapVersion() <= 0) {
			contextInfo.setSoapVersion(0);
		} else {
			SOAPEnvelope env = (SOAPEnvelope)omReq;
			String envURI = env.getVersion().getEnvelopeURI();
			if(envURI.equals("http://schemas.xmlsoap.org/soap/envelope") || envURI.equals("http://schemas.xmlsoap.org/soap/envelope/"))
				contextInfo.setSoapVersion(1);
			else if(envURI.equals("http://www.w3.org/2003/05/soap-envelope"))
				contextInfo.setSoapVersion(2);
		}
		org.apache.axiom.om.OMElement actualRequest = null;
		if(contextInfo.isWrappedXml())
			actualRequest = ((SOAPEnvelope)omReq).getBody().getFirstElement();
		else
			actualRequest = omReq;
		if(contextInfo.getProgramContext() == null) {
			String libName = contextInfo.getLibraryOriginalName();
			String progName = contextInfo.getProgramOriginalName();
			if(libName == null || progName == null) {
				RootTagHandler rootTagHandler = new RootTagHandler(xmlRuntimeRepository, contextInfo);
				if(!rootTagHandler.checkSOAPAction(contextInfo.getSOAPAction()))
					rootTagHandler.checkRequest(omReq, contextInfo.getSoapVersion() > 0, contextInfo.isWrappedXml());
				libName = rootTagHandler.getFindExxLibrary();
				progName = rootTagHandler.getFindExxProgram();
			}
			if(libName == null || progName == null)
				throw new XMLException(77);
		} else
		{
			int soapVersion = contextInfo.getSoapVersion();
			if(soapVersion <= 0 || contextInfo.isWrappedXml()) {
				String faultID = contextInfo.getProgramContext().getFirstFaultID();
				FaultContext faultContext = xmlRuntimeRepository.getFaultContext(faultID);
				if(faultContext != null) {
					XMLTypeElement faultElem = faultContext.getXmlRoot();
					if(faultElem != null) {
						faultElem = (XMLTypeElement)faultElem.getChild(0);
						if(faultElem != null)
							contextInfo.isFaultDocument(checkFault(faultElem, omReq));
					}
				}
			} else {
				// When the body reports no fault, the declared faults are searched. The SOAP
				// default fault ids are skipped, as are faults whose type tree lacks an envelope,
				// a body or a first body child. The first fault whose first body child has the
				// same name as the body's first element sets the flag and ends the loop.
				SOAPBody soapBody = ((SOAPEnvelope)omReq).getBody();
				boolean soapFault = soapBody.hasFault();
				List<String> faultIDs = contextInfo.getProgramContext().getFaultIDs();
				if(!soapFault) {
					// A body whose first element matches a declared fault counts as a fault document
					java.util.Iterator<String> iter;
					for(iter = faultIDs.iterator(); iter.hasNext(); ) {
						String faultId = iter.next();
						if("soap11{default".equals(faultId) || "soap12{default".equals(faultId))
							continue;
						FaultContext faultContext = getXmlRuntimeRepository().getFaultContext(faultId);
						if(faultContext == null)
							continue;
						XMLTypeElement xmlRoot = faultContext.getXmlRoot();
						if(xmlRoot == null)
							continue;
						BaseNode childEnvelope = xmlRoot.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Envelope");
						if(childEnvelope == null)
							continue;
						BaseNode childBody = childEnvelope.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Body");
						if(childBody == null)
							continue;
						BaseNode childFirst = childBody.getChild(0);
						// Both sides compare as "{namespace}local" text; for example
						// "{urn:a}MyFault" in the type tree matches a body element with that
						// QName.
						if(childFirst == null || !childFirst.getName().equals(soapBody.getFirstElement().getQName().toString()))
							continue;
						soapFault = true;
						break;
					}

				}
				contextInfo.isFaultDocument(soapFault);
			}
		}
		if(XMLRuntimeTrace.bTraceOn) Trace.leaveMethod(Trace.M1, 5, 27, 93);
		// Returns the body's first element for wrapped XML, and omReq itself otherwise.
		return actualRequest;
	}
}
