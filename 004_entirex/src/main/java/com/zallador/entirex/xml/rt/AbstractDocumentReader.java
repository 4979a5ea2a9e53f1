package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.xml.sax.Attributes;

/**
 * Base for readers that build an XMLNode tree from parse events, keeping a stack of open nodes
 * beneath one fixed root.
 */
public abstract class AbstractDocumentReader {
	/**
	 * The fixed root is both the first lastXMLNode and the value getResult returns, so everything
	 * that is read hangs below it.
	 */
	private final XMLNode rootXMLDocument = new XMLNode(null, null, "root"); //$NON-NLS-1$
	/** The last node read. */
	protected XMLNode lastXMLNode = rootXMLDocument;
	/** The next node. */
	protected XMLNode nextXMLNode;
	/** The stack of open nodes. */
	protected ObjectStack xmlNodes = new ObjectStack();

	/** The context information. */
	protected ContextInfo contextInfo;

	/** The handler for the root tag. */
	protected RootTagHandler dynRootTagHandler;

	/** The searchingStatus indicates whether the program is searched or not. */
	protected int searchingStatus = 0;

	/**
	 * The hash table for all elements in the document with an ID attribute. It is needed for the reference numbers.
	 */
	protected Map<String, XMLNode> idNodes = new HashMap<String, XMLNode>();

	/**
	 * Default Constructor
	 */
	protected AbstractDocumentReader(){
		dynRootTagHandler = new RootTagHandler();		
	}
	
	/**
	 * Stores context information and configure RootTagHandler.
	 *
	 *@param  repository XMLRuntimeRepository
	 *@param  ci         ContextInfo
	 */
	protected void setContextInfo(XMLRuntimeRepository repository, ContextInfo ci) {
		contextInfo = ci;

		dynRootTagHandler.init(ci, repository);

		// Set on the root so that nodes created below it can inherit mode 2 when xml:space
		// preservation is configured.
		if ("preserve".equalsIgnoreCase(repository.getXmlSpaceValue())) { //$NON-NLS-1$
			lastXMLNode.acceptWhitespaces(2);
		}
	}

	/**
	 * Read a new node.
	 *
	 *@param  namespaceURI  Namespace URI
	 *@param  localName     Local name
	 *@param  name          Name (with prefix)
	 *@param  atts          Attributes
	 *@exception  XMLException  the xML exception
	 */
	protected abstract void readNode(String namespaceURI, String localName, String name, Attributes atts) throws XMLException;

	/**
	 * Appends a value to the last node.
	 *
	 *@param  value String
	 *@exception  XMLException  the xML exception
	 */
	protected void appendNodeValue(String value) throws XMLException {
		// In searching state 1 every text fragment is passed to the root tag handler, which
		// returns the next state.
		if (searchingStatus == 1) {
			searchingStatus = dynRootTagHandler.deferredCheckProgram(value);
		}
		lastXMLNode.appendValue(value);
	}

	/**
	 * Must be called when the text of a is complete.
	 */
	protected void finalizeNodeValue() {
		// Trimming is done once the text is complete, so whitespace between fragments inside the
		// text is kept.
		if (lastXMLNode.acceptWhitespaces() != 2) {
			// Trim only
			// if
			// xml:space="preserve"
			// is
			// not
			// declared
			lastXMLNode.value = lastXMLNode.value.trim();
		}
	}

	/**
	 * Method specialAttributes is used for handling additional attributes that are not simple attributes but which are
	 * used to convey additional transport information.
	 *
	 *@param  atts  the attributes of the element
	 */
	protected abstract void specialAttributes(Attributes atts);

	/**
	 * back to parent element. This method will be called in the <code>endElement</code>-Method
	 */
	protected abstract void backToParent();

	/**
	 * Back to parent element, removes the given number of nodes from the node stack.
	 *
	 *@param  count number of elements
	 */
	protected final void backToParent(int count) {
		// Nodes are popped one by one; lastXMLNode falls back to the new stack top, and is left
		// unchanged when the stack becomes empty.
		if (searchingStatus != 2) {
			dynRootTagHandler.backToParentNode();
		}
		for (int i = 0; i < count; i++) {
			xmlNodes.remove();
		}
		if (!xmlNodes.isEmpty()) {
			lastXMLNode = (XMLNode) xmlNodes.lastElement();
		}
	}

	/**
	 * @return The result of the current document processing. It may be a root tree or more in the case of SOAP
	 *         Envelopes.
	 */
	protected XMLNode getResult() {
		return rootXMLDocument;
	}

	/**
	 * @return The id nodes.
	 */
	protected abstract Map<String, XMLNode> getIDNodes();

	/** Cleans up unused memory. */
	protected void release() {
		if (dynRootTagHandler != null) {
			dynRootTagHandler.release();
		}
	}

	/** Executes post processing steps after parsing. */
	protected abstract void postProcessing() throws XMLException;

	/**
	 * Validates headers.
	 *
	 *@param  headers list of header nodes
	 *@exception  XMLException  the xML exception
	 */
	protected void validateHeaders(List<XMLNode> headers) throws XMLException {
		String sessionID = null;
		String convID = null;
		String reliableMessage = null;
		// Header processing is skipped entirely when no service is bound.
		XMLRPCService xmlservice = contextInfo.getService();

		if (xmlservice != null)
		{
			EXXServiceDescriptor localEsd = xmlservice.getExxServiceDescriptor();

			if (localEsd == null) {
				localEsd = new EXXServiceDescriptor();
				xmlservice.setExxServiceDescriptor(localEsd);
			}
			Properties props = new Properties();

			// Each header becomes a property keyed by its local name; a later header with the same
			// name replaces an earlier one.
			int iHeader = headers.size();
			for (int i = 0; i < iHeader; i++) {
				XMLNode node = headers.get(i);
				String name = node.getXMLName().getLocalName();
				String value = node.getValue();

				props.put(name, value);
			}
			if (localEsd.setValues(props, false) > 0) {
				contextInfo.setUsesDocumentParameter(true);
			}
			sessionID = props.getProperty("exx-xml-sessionID"); //$NON-NLS-1$
			reliableMessage = props.getProperty("exx-reliable"); //$NON-NLS-1$
			convID = props.getProperty("exx-conv"); //$NON-NLS-1$
			// Without a session ID, setting both exx-reliable and exx-conv is an error; each one
			// alone is checked by its own setter.
			if (sessionID == null) {
				if (reliableMessage != null && convID != null) {
					XMLException xmlexception = new XMLException(7);

					xmlexception.addInformation("Conflicting parameters", "exx-reliable, exx-conv"); //$NON-NLS-1$ //$NON-NLS-2$
					throw xmlexception;
				}
				if (reliableMessage != null) {
					setReliableRpc(reliableMessage);
				}
				if (convID != null) {
					setConversationID(convID);
				}
			} else {
				XMLRPCService service = contextInfo.getService();
				XMLRuntimeConnection conn = service.getXmlRuntimeConnection();

				if (conn != null) {
					// When the session ID differs (ignoring case) from the connection's, the pool
					// switches context; the descriptor values are applied with true only while a
					// connection exists.
					if (!sessionID.equalsIgnoreCase(conn.getSessionID())) {
						convID = props.getProperty("exx-conv"); //$NON-NLS-1$
						reliableMessage = props.getProperty("exx-reliable"); //$NON-NLS-1$
						conn.connectionPool.switchContext(service, sessionID, convID, reliableMessage);
					}
					localEsd.setValues(props, true);
				}
			}
		}
	}

	/**
	 * Sets conversation ID
	 */
	private void setConversationID(String convID) throws XMLException {
		// Only "OPEN", ignoring case, is accepted, and it is stored in lowercase.
		if ("OPEN".equalsIgnoreCase(convID)) { //$NON-NLS-1$
			contextInfo.setConversationID("open"); //$NON-NLS-1$
		} else {
			XMLException xmlexception = new XMLException(7);

			xmlexception.addInformation("Reason", "Conversation must starting with OPEN."); //$NON-NLS-1$ //$NON-NLS-2$
			xmlexception.addInformation("exx-conv", convID); //$NON-NLS-1$
			throw xmlexception;
		}
	}

	/**
	 * Set reliable rpc
	 */
	private void setReliableRpc(String reliableMessage) throws XMLException {
		// The mapping is AUTO_COMMIT to 1, CLIENT_COMMIT to 2 and OFF to 0, ignoring case; any
		// other value fails.
		if ("AUTO_COMMIT".equalsIgnoreCase(reliableMessage)) { //$NON-NLS-1$
			contextInfo.setReliableRpc(1);
		} else if ("CLIENT_COMMIT".equalsIgnoreCase(reliableMessage)) { //$NON-NLS-1$
			contextInfo.setReliableRpc(2);
		} else if ("OFF".equalsIgnoreCase(reliableMessage)) { //$NON-NLS-1$
			contextInfo.setReliableRpc(0);
		} else {
			XMLException xmlexception = new XMLException(7);

			xmlexception.addInformation("Reason", "Invalid value for reliable rpc."); //$NON-NLS-1$ //$NON-NLS-2$
			xmlexception.addInformation("exx-reliable", reliableMessage); //$NON-NLS-1$
			throw xmlexception;
		}
	}

}
