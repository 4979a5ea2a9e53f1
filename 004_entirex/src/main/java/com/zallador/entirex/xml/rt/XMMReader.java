package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 ************************************************************************************************
 * Reads an EntireX Mapping File (XMM) into the XML runtime repository.
 * <p>
 * Below EntireXMapDef/Description the file has these parts:
 * <ul>
 * <li>EntireXBrokerInfo: BrokerId and ServerAddress as text, the exx-... attributes (user,
 * compression, Natural library ...) of the service.</li>
 * <li>EntireXIdl: IdlLibrary/IdlProgram/IdlParameter, the RPC programs. IdlProgram carries the
 * format buffer (formatString), the number of parameters (nparms), the in, inout and out lengths
 * and the required protocol; IdlParameter has name, type (A, AV, K, KV, U, UV, B, BV, I, F, N, NU,
 * P, PU, D, T, L, G), length (e.g. 10, 4 or 7.2 for numbers), direction (IN, OUT, INOUT),
 * dimensions (e.g. 5, 5,3, V, V10) and trim; the parameters of a group (G) are its children.</li>
 * <li>EntireXXml: ToXml and FromXml, each with a Method (relatedIdlLibrary, relatedIdlProgram) per
 * program that holds the XmlNode tree of the document written (ToXml) or read (FromXml) for it,
 * with XmlAttribute and XmlNamespaceDef (prefix, uri). The XmlNode with programNode="en" names the
 * program ("ev": the program is selected by the node's value, given as default).</li>
 * <li>Mapping: ToXml and FromXml, each with a Method per program holding MapNode elements with
 * rpcPath and xmlPath (see {@link MapNode}); rpcPath starts with library and program.</li>
 * <li>Default: Encoding (defaultEncoding, useIncomingEncoding) for the documents.</li>
 * </ul>
 ************************************************************************************************
 */
public class XMMReader extends AbstractStreamParser implements XMMReaderConstants
{
	private final String xmmName;
	private final XMLRuntimeRepository repository;
	private final boolean serverSide;

	private final EXXServiceDescriptor exxServiceDescriptor = new EXXServiceDescriptor();
	private final MappingFileInfo mappingFileInfo;

	private int iLevel = 0;
	private int iPart = TAG_NONE;
	private int iDirection = 0;
	private String mappingStyle = null;
	private final StringBuilder text = new StringBuilder();

	/** depth of an element whose content is skipped (0: none) */
	private int skipLevel = 0;

	/* IDL part */
	private String currentLibrary = null;
	private String currentLibraryAlias = null;
	private ProgramContext currentProgramContext = null;
	private final ArrayList<RPCType> rpcParents = new ArrayList<RPCType>();
	private final ArrayList<ProgramContext> programContexts = new ArrayList<ProgramContext>();

	/* XML part */
	private ProgramContext methodContext = null;
	private final ArrayList<PendingNode> xmlNodes = new ArrayList<PendingNode>();
	private final ArrayList<XMLTypeElement> programNodesFromXml = new ArrayList<XMLTypeElement>();
	private final ArrayList<XMLTypeElement> programNodesToXml = new ArrayList<XMLTypeElement>();

	/**
	 * An XmlNode whose element is created once its namespace definitions (its first children) are
	 * read.
	 */
	private static final class PendingNode
	{
		final Map<String, String> attributes = new HashMap<String, String>();
		final Map<String, String> namespaces = new HashMap<String, String>();
		final ArrayList<String[]> namespaceOrder = new ArrayList<String[]>();
		XMLTypeElement parent;
		XMLTypeElement element;
	}

	/**
	 * @param xmmName name of the mapping file, used to register it
	 * @param repository the repository to fill
	 * @param serverSide true for the XML/SOAP RPC server (RPC requests become XML requests), false
	 *            for the client side (XML requests become RPC requests)
	 */
	public XMMReader(String xmmName, XMLRuntimeRepository repository, boolean serverSide)
	{
		this.xmmName = xmmName;
		this.repository = repository;
		this.serverSide = serverSide;
		this.mappingFileInfo = new MappingFileInfo(xmmName);
	}

	/**
	 * @return the service settings of the EntireXBrokerInfo part
	 */
	EXXServiceDescriptor getEXXServiceDescriptor()
	{
		return exxServiceDescriptor;
	}

	@Override
	public void documentStart()
	{
		if (XMLRuntimeTrace.bTraceOn)
			Trace.checkpoint(Trace.CP3, 5, 31, 43, "XMM: " + xmmName);
	}

	@Override
	public void startElement(XMLStreamReader xsr) throws XMLException
	{
		String name = XMLNamespaceName.makeInternalName(xsr.getNamespaceURI(), xsr.getLocalName());
		text.setLength(0);
		if (skipLevel > 0)
		{
			iLevel++;
			return;
		}
		switch (iLevel)
		{
		case 0:
			if (!name.equals(XMM_E_ENTIREXMAPDEF))
				throw new XMLException(100, new String[] { name, XMM_E_ENTIREXMAPDEF });
			mappingStyle = xsr.getAttributeValue(XMM_PREFIX, XMM_A_MAPPINGSTYLE);
			break;
		case 1:
			if (!name.equals(XMM_E_DESCRIPTION))
				throw new XMLException(78, "Missing tag: " + XMM_E_DESCRIPTION);
			break;
		case 2:
			if (name.equals(XMM_E_ENTIREXIDL))
				iPart = TAG_ENTIREX_IDL;
			else if (name.equals(XMM_E_ENTIREXXML))
				iPart = TAG_ENTIREX_XML;
			else if (name.equals(XMM_E_MAPPING))
				iPart = TAG_ENTIREX_MAP;
			else if (name.equals(XMM_E_BROKERINFO)) {
				iPart = TAG_ENTIREX_BI;
				readBrokerInfoAttributes(xsr);
			}
			else if (name.equals(XMM_E_DEFAULT))
				iPart = TAG_ENTIREX_DEFAULT;
			else
				throw new XMLException(100, new String[] { name,
						XMM_E_ENTIREXIDL + "," + XMM_E_ENTIREXXML + "," + XMM_E_MAPPING + "," + XMM_E_BROKERINFO + " or " + XMM_E_DEFAULT });
			break;
		default:
			switch (iPart)
			{
			case TAG_ENTIREX_IDL:
				startIdl(name, xsr);
				break;
			case TAG_ENTIREX_XML:
				startXml(name, xsr);
				break;
			case TAG_ENTIREX_MAP:
				startMapping(name, xsr);
				break;
			case TAG_ENTIREX_DEFAULT:
				if (name.equals(XMM_E_ENCODING))
					readEncoding(xsr);
				break;
			default:
				break;
			}
			break;
		}
		iLevel++;
	}

	@Override
	public void endElement(XMLStreamReader xsr) throws XMLException
	{
		iLevel--;
		if (skipLevel > 0)
		{
			if (iLevel == skipLevel)
				skipLevel = 0;
			return;
		}
		String name = XMLNamespaceName.makeInternalName(xsr.getNamespaceURI(), xsr.getLocalName());
		if (iLevel == 2)
		{
			iPart = TAG_NONE;
			return;
		}
		switch (iPart)
		{
		case TAG_ENTIREX_IDL:
			if (name.equals(XMM_E_IDLPARAMETER) || name.equals(XMM_E_IDLPROGRAM))
				rpcParents.remove(rpcParents.size() - 1);
			if (name.equals(XMM_E_IDLPROGRAM))
				currentProgramContext = null;
			break;
		case TAG_ENTIREX_XML:
			if (name.equals(XMM_E_XMLNODE))
			{
				materialize(last());
				xmlNodes.remove(xmlNodes.size() - 1);
			}
			else if (name.equals(XMM_E_METHOD))
				methodContext = null;
			break;
		case TAG_ENTIREX_BI:
			if (name.equals(XMM_E_BROKERID))
				exxServiceDescriptor.setBrokerID(text.toString().trim());
			else if (name.equals(XMM_E_SERVERADDRESS))
				exxServiceDescriptor.setServerAddress(text.toString().trim());
			break;
		case TAG_ENTIREX_MAP:
			if (name.equals(XMM_E_METHOD))
				methodContext = null;
			break;
		default:
			break;
		}
		text.setLength(0);
	}

	@Override
	public void character(XMLStreamReader parser)
	{
		if (iPart == TAG_ENTIREX_BI)
			text.append(parser.getText());
	}

	@Override
	public void comment(XMLStreamReader parser)
	{
	}

	/**
	 * Completes the program contexts of the file and registers them and the file.
	 */
	@Override
	public void documentEnd()
	{
		for (ProgramContext pc : programContexts)
		{
			pc.setMappingFileInfo(mappingFileInfo);
			pc.postProcessing();
			pc.setStatus(ProgramContext.PCTX_STATUS_ACTIVE);
			repository.setLibraryNameToXmlAdapter(pc.getLibraryName(), pc.getProgramName(), xmmName);
		}
		repository.addToProgramTree(repository.getXmlTreeProgFromXml(), programNodesFromXml);
		mappingFileInfo.setProgramNodesFromXml(programNodesFromXml);
		mappingFileInfo.setProgramNodesToXml(programNodesToXml);
		repository.addMappingFileInfo(xmmName, mappingFileInfo);
		repository.setXmlAdapterToExxServiceDescriptor(xmmName, exxServiceDescriptor);
		repository.setExxServiceDescriptor(exxServiceDescriptor);
	}

	/* EntireXBrokerInfo */

	private void readBrokerInfoAttributes(XMLStreamReader xsr)
	{
		EXXServiceDescriptor sd = exxServiceDescriptor;
		String value;
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_USERID)) != null) sd.setUserID(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_PASSWORD)) != null) sd.setPassword(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_PASSWORDENCRYPTION)) != null) sd.setPasswordEncryption(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_RPCUSERID)) != null) sd.setRpcUserID(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_RPCPASSWORD)) != null) sd.setRpcPassword(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_USESECURITY)) != null) sd.setUseSecurity(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_ENCRYPTIONLEVEL)) != null) sd.setEncryptionLevel(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_COMPRESSION)) != null) sd.setCompression(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_COMPRESSLEVEL)) != null) sd.setCompressionLevel(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_NATURALLIBRARY)) != null) sd.setNaturalLibrary(value);
		if ((value = xsr.getAttributeValue(XMM_PREFIX, XMM_A_NATURALSECURITY)) != null) sd.setNaturalSecurity(value);
	}

	/* Default */

	private void readEncoding(XMLStreamReader xsr)
	{
		String encoding = xsr.getAttributeValue(XMM_PREFIX, XMM_A_DEFAULTENCODING);
		String useIncoming = xsr.getAttributeValue(XMM_PREFIX, XMM_A_USEINCOMINGENCODING);
		for (ProgramContext pc : programContexts)
		{
			if (encoding != null)
				pc.setDefaultEncoding(encoding);
			if (useIncoming != null)
				pc.setUseIncomingEncoding(Boolean.parseBoolean(useIncoming) ? ProgramContext.USAGE_ENCODING_INCOMING
						: ProgramContext.USAGE_ENCODING_FIXED);
		}
	}

	/* EntireXIdl */

	private void startIdl(String name, XMLStreamReader xsr) throws XMLException
	{
		if (iLevel == 3)
		{
			if (!name.equals(XMM_E_IDLLIBRARY))
				throw new XMLException(100, new String[] { name, XMM_E_IDLLIBRARY });
			currentLibrary = required(xsr, XMM_A_NAME);
			currentLibraryAlias = xsr.getAttributeValue(XMM_PREFIX, XMM_A_ALIAS);
		}
		else if (iLevel == 4 && name.equals(XMM_E_IDLSTRUCTURE))
		{
			skipLevel = iLevel;
		}
		else if (iLevel == 4 && name.equals(XMM_E_IDLPROGRAM))
		{
			startProgram(xsr);
		}
		else if (iLevel > 4 && name.equals(XMM_E_IDLPARAMETER))
		{
			startParameter(xsr);
		}
		else
		{
			throw new XMLException(100, new String[] { name, iLevel == 4 ? XMM_E_IDLPROGRAM : XMM_E_IDLPARAMETER });
		}
	}

	private void startProgram(XMLStreamReader xsr) throws XMLException
	{
		String program = required(xsr, XMM_A_NAME);
		ProgramContext pc = repository.getNewProgramContext(currentLibrary, program, serverSide);
		mappingFileInfo.addProgramContextID(XMLRuntimeMethods.unifiedName(currentLibrary, program));
		pc.setLibraryAlias(currentLibraryAlias);
		pc.setProgramAlias(xsr.getAttributeValue(XMM_PREFIX, XMM_A_ALIAS));
		if ("document/literal".equals(mappingStyle))
		{
			pc.setWsdlBinding(ProgramContext.WSDL_STYLE_LITERAL);
			pc.setWsdlUse(ProgramContext.WSDL_BODYUSE_DOCUMENT);
		}

		RPCType library = (RPCType) pc.getRpcTree().addChild(new RPCTypeLibrary(currentLibrary));
		RPCTypeProgram rpcProgram = (RPCTypeProgram) library.addChild(new RPCTypeProgram(program));
		rpcProgram.setFormatBuffer(xsr.getAttributeValue(XMM_PREFIX, XMM_A_FORMATSTRING));
		rpcProgram.setParameterCount(toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_NPARMS), 0));
		rpcProgram.setLengths(toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_IN), 0),
				toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_INOUT), 0),
				toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_OUT), 0));
		rpcProgram.headerRequiredProtocol = toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_MINPROTOCOL), 2000);

		currentProgramContext = pc;
		programContexts.add(pc);
		rpcParents.add(rpcProgram);
	}

	private void startParameter(XMLStreamReader xsr) throws XMLException
	{
		RPCType parent = rpcParents.get(rpcParents.size() - 1);
		String name = required(xsr, XMM_A_NAME);
		String type = required(xsr, XMM_A_TYPE);
		String length = xsr.getAttributeValue(XMM_PREFIX, XMM_A_LENGTH);
		int direction;
		if (parent instanceof RPCTypeProgram)
			direction = toDirection(xsr.getAttributeValue(XMM_PREFIX, XMM_A_DIRECTION));
		else
			direction = parent.getDirection();

		RPCType item = createScalarOrGroup(name, type, length, direction);
		if ("true".equalsIgnoreCase(xsr.getAttributeValue(XMM_PREFIX, XMM_A_TRIM)) && item instanceof RPCTypeString)
			((RPCTypeString) item).setTrimmingFlag(true);
		String defaultValue = xsr.getAttributeValue(XMM_PREFIX, XMM_A_DEFAULT);
		if (defaultValue != null && item instanceof RPCTypeScalar)
			((RPCTypeScalar) item).setDefaultValue(defaultValue);

		/* array dimensions: outermost first, the item type is the innermost child */
		RPCType node = item;
		String dimensions = xsr.getAttributeValue(XMM_PREFIX, XMM_A_DIMENSIONS);
		if (dimensions != null && dimensions.trim().length() > 0)
		{
			String[] dims = dimensions.split(",");
			for (int i = dims.length - 1; i >= 0; i--)
			{
				String dim = dims[i].trim();
				boolean variable = dim.startsWith("V") || dim.startsWith("v");
				int items = variable ? toInt(dim.substring(1), 0) : toInt(dim, 0);
				RPCTypeArray array = new RPCTypeArray(name, items, variable, direction);
				array.addChild(node);
				node = array;
			}
		}
		parent.addChild(node);
		rpcParents.add(item);
	}

	private RPCType createScalarOrGroup(String name, String type, String length, int direction) throws XMLException
	{
		RPCType result;
		boolean variable = type.length() > 1 && type.charAt(1) == 'V';
		int size = variable && (length == null || length.length() == 0) ? -1
				: "ABUIFK".indexOf(type.charAt(0)) >= 0 ? toInt(length, 0) : 0;
		switch (type.charAt(0))
		{
		case 'A':
		case 'K':
			result = new RPCTypeString(name, size, direction);
			break;
		case 'U':
			result = new RPCTypeString(name, size, direction);
			((RPCTypeString) result).isUnicode(true);
			break;
		case 'B':
			result = new RPCTypeBinary(name, size, direction);
			break;
		case 'I':
			result = new RPCTypeInt(name, size, direction);
			break;
		case 'F':
			result = new RPCTypeFloat(name, size, direction);
			break;
		case 'N':
		case 'P':
		{
			int before = 0;
			int after = 0;
			if (length != null)
			{
				int pos = length.indexOf('.');
				if (pos < 0)
					pos = length.indexOf(',');
				before = toInt(pos < 0 ? length : length.substring(0, pos), 0);
				after = pos < 0 ? 0 : toInt(length.substring(pos + 1), 0);
			}
			result = new RPCTypeNumber(name, before, after, direction);
			break;
		}
		case 'D':
			result = new RPCTypeDateTime(name, RPCTypeDateTime.DATE, direction);
			break;
		case 'T':
			result = new RPCTypeDateTime(name, RPCTypeDateTime.TIME, direction);
			break;
		case 'L':
			result = new RPCTypeBoolean(name, direction);
			break;
		case 'G':
			result = new RPCTypeStructure(name, direction);
			break;
		default:
			XMLException xmlexception = new XMLException(78, "(Unknown RPC type)");
			xmlexception.addInformation("Type", type);
			throw xmlexception;
		}
		result.setVariableSized(variable && type.charAt(0) != 'G');
		return result;
	}

	/* EntireXXml */

	private void startXml(String name, XMLStreamReader xsr) throws XMLException
	{
		switch (iLevel)
		{
		case 3:
			iDirection = toXmlDirection(name);
			break;
		case 4:
			methodContext = method(name, xsr);
			break;
		default:
			if (name.equals(XMM_E_XMLNODE))
			{
				PendingNode node = new PendingNode();
				for (int i = 0; i < xsr.getAttributeCount(); i++)
					node.attributes.put(xsr.getAttributeLocalName(i), xsr.getAttributeValue(i));
				if (xmlNodes.isEmpty())
				{
					node.parent = iDirection == XML_DIR_TOXML ? methodContext.getXmlTreeToXml() : methodContext.getXmlTreeFromXml();
				}
				else
				{
					node.parent = materialize(last());
				}
				xmlNodes.add(node);
			}
			else if (name.equals(XMM_E_NAMESPACEDEF) && !xmlNodes.isEmpty())
			{
				String prefix = xsr.getAttributeValue(XMM_PREFIX, XMM_A_PREFIX);
				String uri = xsr.getAttributeValue(XMM_PREFIX, XMM_A_URI);
				PendingNode node = last();
				prefix = prefix == null ? "" : prefix;
				node.namespaces.put(prefix, uri == null ? "" : uri);
				if (node.element == null)
					node.namespaceOrder.add(new String[] { prefix, uri });
				else
					node.element.addNameSpaceDefinition(prefix, uri);
			}
			else if (name.equals(XMM_E_XMLATTRIBUTE) && !xmlNodes.isEmpty())
			{
				addAttribute(materialize(last()), xsr);
			}
			else
			{
				/* Fault, comments, document type, style sheet and processing instructions are not read */
				skipLevel = iLevel;
			}
			break;
		}
	}

	private PendingNode last()
	{
		return xmlNodes.get(xmlNodes.size() - 1);
	}

	/**
	 * Creates the element of a pending XmlNode (once) and adds it to its parent.
	 */
	private XMLTypeElement materialize(PendingNode node) throws XMLException
	{
		if (node.element == null)
		{
			Map<String, String> a = node.attributes;
			String localName = a.get(XMM_A_NAME);
			if (localName == null)
				throw new XMLException(78, "Missing attribute: " + XMM_A_NAME);
			String prefix = a.get(XMM_A_NAMESPACEPREFIX);
			String uri = resolvePrefix(prefix == null ? "" : prefix);
			XMLTypeElement element = new XMLTypeElement(new XMLNamespaceName(uri, prefix == null ? "" : prefix, localName));
			for (String[] ns : node.namespaceOrder)
				element.addNameSpaceDefinition(ns[0], ns[1]);
			element.setOccurrences(toInt(a.get(XMM_A_MINOCCUR), 1), toOccurrence(a.get(XMM_A_MAXOCCUR)));
			element.setNillable("true".equalsIgnoreCase(a.get(XMM_A_NILLABLE)));
			element.setNullValueSuppression(toInt(a.get(XMM_A_NVSUPPRESSION), 0));
			element.setDefaultValue(a.get(XMM_A_DEFAULT));
			element.setInternalDataType(a.get(XMM_A_TYPE));
			element.setInternalDataFormat(a.get(XMM_A_FORMAT));
			element.setInternalLocale(a.get(XMM_A_LOCALE));
			element.setNullValue(a.get(XMM_A_NULLVALUE));
			node.element = (XMLTypeElement) node.parent.addChild(element);

			String programNode = a.get(XMM_A_PROGRAMNODE);
			if (programNode != null)
			{
				element.addProgramMapping(programNode, methodContext.getLibraryName(), methodContext.getProgramName(),
						a.get(XMM_A_DEFAULT));
				boolean request = serverSide ? iDirection == XML_DIR_TOXML : iDirection == XML_DIR_FROMXML;
				if (request)
					methodContext.setOperationNode(element);
				if (iDirection == XML_DIR_FROMXML)
					programNodesFromXml.add(element);
				else
					programNodesToXml.add(element);
			}
		}
		return node.element;
	}

	/**
	 * Finds the namespace of a prefix in the XmlNamespaceDef of the enclosing XmlNodes.
	 */
	private String resolvePrefix(String prefix)
	{
		for (int i = xmlNodes.size() - 1; i >= 0; i--)
		{
			String uri = xmlNodes.get(i).namespaces.get(prefix);
			if (uri != null)
				return uri;
		}
		return null;
	}

	private void addAttribute(XMLTypeElement element, XMLStreamReader xsr) throws XMLException
	{
		String localName = required(xsr, XMM_A_NAME);
		String prefix = xsr.getAttributeValue(XMM_PREFIX, XMM_A_NAMESPACEPREFIX);
		String uri = prefix == null || prefix.length() == 0 ? null : resolvePrefix(prefix);
		Attribute attribute = new Attribute(prefix, uri, localName, xsr.getAttributeValue(XMM_PREFIX, XMM_A_DEFAULT),
				toInt(xsr.getAttributeValue(XMM_PREFIX, XMM_A_NVSUPPRESSION), 0));
		attribute.setInternalDataType(xsr.getAttributeValue(XMM_PREFIX, XMM_A_TYPE));
		attribute.setInternalDataFormat(xsr.getAttributeValue(XMM_PREFIX, XMM_A_FORMAT));
		attribute.setInternalLocale(xsr.getAttributeValue(XMM_PREFIX, XMM_A_LOCALE));
		attribute.setNullValue(xsr.getAttributeValue(XMM_PREFIX, XMM_A_NULLVALUE));
		element.addAttribute(attribute);
	}

	/* Mapping */

	private void startMapping(String name, XMLStreamReader xsr) throws XMLException
	{
		switch (iLevel)
		{
		case 3:
			iDirection = toXmlDirection(name);
			break;
		case 4:
			methodContext = method(name, xsr);
			break;
		default:
			if (!name.equals(XMM_E_MAPNODE))
			{
				skipLevel = iLevel;
				break;
			}
			String rpcPath = required(xsr, XMM_A_RPCPATH);
			String xmlPath = required(xsr, XMM_A_XMLPATH);
			if (iDirection == XML_DIR_TOXML)
			{
				MapNode.addMapNode(methodContext.getMapTreeToXml(), internalRpcPath(rpcPath), xmlPath);
			}
			else
			{
				MapNode.addMapNode(methodContext.getMapTreeFromXml(), xmlPath, rpcPath);
			}
			break;
		}
	}

	/**
	 * Library and program of an RPC path are named like the RPC type tree names them.
	 */
	private static String internalRpcPath(String rpcPath)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		MapNode.extractPathTokens(tokens, rpcPath);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.size(); i++)
		{
			String token = tokens.get(i);
			if (i > 0 && token.charAt(0) != '@')
				sb.append('/');
			sb.append(i < 2 ? XMLRuntimeConstants.replaceSpecialChars(token) : token);
		}
		return sb.toString();
	}

	private ProgramContext method(String name, XMLStreamReader xsr) throws XMLException
	{
		if (!name.equals(XMM_E_METHOD))
			throw new XMLException(100, new String[] { name, XMM_E_METHOD });
		String library = required(xsr, XMM_A_RELATEDIDLLIBRARY);
		String program = required(xsr, XMM_A_RELATEDIDLPROGRAM);
		for (ProgramContext pc : programContexts)
		{
			if (XMLRuntimeMethods.unifiedName(library, program)
					.equals(XMLRuntimeMethods.unifiedName(pc.getLibraryName(), pc.getProgramName())))
				return pc;
		}
		XMLException xmlexception = new XMLException(82);
		xmlexception.addInformation("RPCLibrary", library);
		xmlexception.addInformation("RPCProgram", program);
		throw xmlexception;
	}

	/* helpers */

	private int toXmlDirection(String name) throws XMLException
	{
		if (name.equals(XMM_E_TOXML))
			return XML_DIR_TOXML;
		if (name.equals(XMM_E_FROMXML))
			return XML_DIR_FROMXML;
		throw new XMLException(100, new String[] { name, XMM_E_TOXML + " or " + XMM_E_FROMXML });
	}

	private static int toDirection(String direction) throws XMLException
	{
		if ("IN".equals(direction))
			return RPCType.IN;
		if ("OUT".equals(direction))
			return RPCType.OUT;
		if ("INOUT".equals(direction))
			return RPCType.INOUT;
		XMLException xmlexception = new XMLException(78);
		xmlexception.addInformation("Reason", "Illegal value of direction attribute");
		xmlexception.addInformation("Value", direction);
		throw xmlexception;
	}

	private static int toOccurrence(String value)
	{
		if ("unbounded".equals(value))
			return -1;
		return toInt(value, 1);
	}

	private static int toInt(String value, int defaultValue)
	{
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return Integer.parseInt(value.trim());
	}

	private static String required(XMLStreamReader xsr, String attribute) throws XMLException
	{
		String value = xsr.getAttributeValue(XMM_PREFIX, attribute);
		if (value == null)
		{
			XMLException xmlexception = new XMLException(78);
			xmlexception.addInformation("Reason", "Missing attribute");
			xmlexception.addInformation("Name", attribute);
			throw xmlexception;
		}
		return value;
	}
}
