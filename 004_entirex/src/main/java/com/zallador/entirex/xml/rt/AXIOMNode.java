package com.zallador.entirex.xml.rt;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.impl.llom.OMElementImpl;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This class is used to store XML Information in a NodeTree
 *
*/

public class AXIOMNode extends XMLNode {
	private static OMFactory omFactory = OMAbstractFactory.getOMFactory();
	protected OMElement node;

	/**
	 * Creates a synthetic root node holding the given child.
	 *
	 *@param  child  the only child of the root
	 */
	private AXIOMNode(AXIOMNode child) {
		// The synthetic root exists only to give a top-level node a parent; it indexes its one
		// child the same way the main constructor indexes children, so lookups by name work from
		// the root too.
		super(null, null, "root"); //$NON-NLS-1$
		children = new ArrayList<XMLNode>();
		childrenIndex = new Hashtable<String, ArrayList<XMLNode>>();

		children.add(child);
		childrenCounter++;
		String name = child.xmlname.getInternalName();
		ArrayList<XMLNode> vChildren = childrenIndex.get(name);
		if (vChildren == null) {
			vChildren = new ArrayList<XMLNode>();
			childrenIndex.put(name, vChildren);
		}
		vChildren.add(child);
	}

	/**
	 * Constructor of a class AXIOMNode
	 *
	 *@param  omNode
	 *@param  parentNode
	 *@param  docHandler
	 */
	protected AXIOMNode(OMElement omNode, AXIOMNode parentNode, DocumentHandler docHandler) {
		// The iterator is taken before any other work, but children are only built after this
		// node's name, parent, attributes and whitespace mode are set, because each child inherits
		// the whitespace mode from its parent.
		Iterator<?> childElements = omNode.getChildElements();
		node = omNode;
		OMNamespace ns = omNode.getNamespace();
		String uri = null;
		String prefix = null;
		if (ns != null) {
			uri = ns.getNamespaceURI();
			prefix = ns.getPrefix();
			/*
			 * Map the SOAP 1.2 envelope namespace URI to the SOAP 1.1 one, so that
			 * both SOAP versions are handled the same way by the runtime.
			 */
			if ("http://www.w3.org/2003/05/soap-envelope".equals(uri)) { //$NON-NLS-1$
				uri = "http://schemas.xmlsoap.org/soap/envelope/"; //$NON-NLS-1$
			}
		}
		String localname = omNode.getLocalName();
		xmlname = new XMLNamespaceName(uri, prefix, localname);
		setNodeInformation(uri, localname, omNode);

		// A node without a parent gets a synthetic root as parent; when the repository's xml:space
		// setting is "preserve" the root is set to mode 2, which the children then inherit.
		if (parentNode == null) {
			this.parent = new AXIOMNode(this);
			if ("preserve".equalsIgnoreCase(docHandler.getXmlRuntimeRepository().getXmlSpaceValue())) { //$NON-NLS-1$
				this.parent.acceptWhitespaces(2);
			}
		} else {
			this.parent = parentNode;
		}
		// Attributes are converted after the parent is assigned, since the whitespace mode applied
		// there is copied from the parent.
		attributes = convertFromOMAttributes(this, docHandler);
		// Mode 2 keeps the element text exactly as read; any other mode trims leading and trailing
		// whitespace.
		if (acceptWhitespaces() == 2) {
			value = omNode.getText();
		} else {
			value = omNode.getText().trim();
		}
		while (childElements.hasNext()) {
			// Child collections are created lazily, so a leaf element keeps null children and a
			// null index.
			if (childrenIndex == null) {
				children = new ArrayList<XMLNode>();
				childrenIndex = new Hashtable<String, ArrayList<XMLNode>>();
			}
			AXIOMNode child = new AXIOMNode((OMElement) childElements.next(), this, docHandler);
			children.add(child);

			childrenCounter++;

			String name = child.xmlname.getInternalName();
			ArrayList<XMLNode> vChildren = childrenIndex.get(name);
			if (vChildren == null) {
				vChildren = new ArrayList<XMLNode>();
				childrenIndex.put(name, vChildren);
			}
			vChildren.add(child);
		}
	}

	/**
	 * The method gets child node of our current NodeTree
	 *
	 *@param  name  Name of a child to return
	 *@return       The requested child node
	 */
	@Override
	public XMLNode getChild2(String name) {
		// The name is expected in the "{uri}local" form of QName.valueOf; a plain name yields an
		// empty URI and matches only children with no namespace.
		QName qname = QName.valueOf(name);
		String lName = qname.getLocalPart();
		String uri = qname.getNamespaceURI();
		XMLNode result = null;

		// The loop runs over every child, so when several children match, the last one wins.
		for (int i = 0; i < childrenCounter; i++) {
			OMElement omElement = ((AXIOMNode) children.get(i)).node;
			String anUri;
			OMNamespace ns = omElement.getNamespace();
			if (ns != null) {
				anUri = ns.getNamespaceURI();
			} else {
				anUri = ""; //$NON-NLS-1$
			}

			if (lName.equals(omElement.getLocalName()) && uri.equals(anUri)) {
				result = children.get(i);
			}
		}
		return result;
	}

	/**
	 * The method sets attributes for our current class
	 *
	 *@param  newAttributes  New attributes
	 */
	@Override
	public void setAttributes(Attributes newAttributes) {
		super.setAttributes(newAttributes);
		// All existing attributes of the OM element are removed before the new ones are added, so
		// the element ends up holding exactly the given set.
		@SuppressWarnings("unchecked")
		Iterator<OMAttribute> attr = node.getAllAttributes();
		while (attr.hasNext()) {
			node.removeAttribute(attr.next());
		}
		int length = newAttributes.getLength();
		for (int i = 0; i < length; i++) {
			// Each attribute gets a namespace with an empty prefix built from its URI only; the
			// prefixes of the incoming attributes are not kept.
			OMNamespace ns = omFactory.createOMNamespace(newAttributes.getURI(i), ""); //$NON-NLS-1$
			node.addAttribute(newAttributes.getLocalName(i), newAttributes.getValue(i), ns);
		}
	}

	/**
	 * The method sets the new parent node of this node
	 *
	 *@param  newParent
	 *@exception  IllegalArgumentException in a case when our new parent is not an instance of our
	 *            class
	 */
	@Override
	public void setParent(XMLNode newParent) throws IllegalArgumentException {
		if (!(newParent instanceof AXIOMNode)) {
			throw new IllegalArgumentException("The new parent must be instanceof AXIOMNode.class"); //$NON-NLS-1$
		}
		// The OM element is re-parented first; this node's parent reference changes only if the OM
		// element's parent afterwards equals the new parent's element.
		AXIOMNode oldParentNode = (AXIOMNode) parent;
		OMElement omParent = oldParentNode == null ? null : oldParentNode.node;
		AXIOMNode newParentNode = (AXIOMNode) newParent;
		OMElement newOMParent = newParentNode.node;
		((OMElementImpl) node).setParent(newOMParent);
		if (newOMParent == node.getParent()) {
			this.parent = newParent;
		}
	}

	/**
	 * The method appends a value fragment and updates the text of the OM element
	 *
	 *@param  valueFragment  the text to append
	 */
	@Override
	protected void appendValue(String valueFragment) {
		// The OM element's text is overwritten with the whole accumulated value, not just the
		// fragment, so both views stay equal.
		super.appendValue(valueFragment);
		node.setText(this.value);
	}

	/**
	 * The method extracts information from OM attributes
	 *
	 *@param  an         Node of a tree
	 *@param  docHandler Object document handler
	 *@return       New attributes of node in the tree
	 */
	private static XMLAttributes convertFromOMAttributes(AXIOMNode an, DocumentHandler docHandler) {
		@SuppressWarnings("unchecked")
		Iterator<OMAttribute> attr = an.node.getAllAttributes();
		AttributesImpl sax = new AttributesImpl();
		while (attr.hasNext()) {
			OMAttribute attribute = attr.next();
			OMNamespace ns = attribute.getNamespace();
			String uri = ns == null ? null : ns.getNamespaceURI();

			// A missing attribute namespace becomes the empty string, so lookups with "" as the
			// URI find unqualified attributes.
			if (uri == null) {
				uri = ""; //$NON-NLS-1$
			}
			sax.addAttribute(uri, attribute.getLocalName(), convertQName(attribute.getQName()), "CDATA", //$NON-NLS-1$
					attribute.getAttributeValue());
		}
		specialAttributes(an, sax, docHandler);
		return new XMLAttributes(sax);
	}

	/**
	 * The method performes some internal conversions of qualified names
	 *
	 *@param  qn  Parameters which need to be converted
	 *@return     Qualified name with prefix of a node tree object
	 */
	private static String convertQName(QName qn) {
		if (qn == null) {
			return ""; //$NON-NLS-1$
		}
		String prefix = qn.getPrefix();
		// When the prefix is not null or empty the name is written as "prefix:local", e.g. "xsi:type";
		// otherwise only the local part is used.
		return prefix != null && prefix.length() > 0 ? prefix + ":" + qn.getLocalPart() : qn.getLocalPart(); //$NON-NLS-1$
	}

	/**
	 * The method initializes specific for our current object attributes
	 *
	 *@param  an         Some node in a tree
	 *@param  atts       Attributes of a node
	 *@param  docHandler Object document handler
	 */
	private static void specialAttributes(AXIOMNode an, Attributes atts, DocumentHandler docHandler) {
		String href;

		// "ref" takes priority over "href"; the first character is removed, so "#id5" becomes
		// reference "id5".
		if ((href = atts.getValue("", "ref")) != null && href.length() > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			an.setReference(href.substring(1));
		} else if ((href = atts.getValue("", "href")) != null && href.length() > 0) { //$NON-NLS-1$ //$NON-NLS-2$
			an.setReference(href.substring(1));
		}

		// Every element with an id attribute is registered on the handler, and the ID map is
		// created on first use; a repeated id replaces the earlier node.
		String id = atts.getValue("", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		if (id != null) {
			if (docHandler.getIDNodes() == null) {
				docHandler.initIDNodes();
			}
			docHandler.getIDNodes().put(id, an);
		}

		XMLNode parent = an.parent;
		if (parent != null) {
			// The parent's whitespace mode is inherited first, so an xml:space attribute on this
			// element can then override it.
			an.acceptWhitespaces(parent.acceptWhitespaces());
		}
		String xmlspace = atts.getValue("xml:space"); //$NON-NLS-1$
		if (xmlspace == null) {
			xmlspace = atts.getValue("http://www.w3.org/XML/1998/namespace", "space"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (xmlspace != null) {
			if ("preserve".equals(xmlspace)) { //$NON-NLS-1$
				an.acceptWhitespaces(2);
			} else {
				an.acceptWhitespaces(0);
			}
		} else {
			// A node with no parent and no xml:space attribute defaults to mode 0.
			if (parent == null) {
				an.acceptWhitespaces(0);
			}
		}
	}

	/**
	 * The method sets the necessary information for a node tree
	 *
	 *@param  uri        URI which will be set in the tree
	 *@param  localname  Node name which will be set in the tree
	 *@param  omElement  Node Element to be set in a tree
	 */
	private void setNodeInformation(String uri, String localname, OMElement omElement) {
		// An element counts as an array head when it carries the SOAP 1.1 arrayType attribute,
		// when its local name starts with "arrayType", or when it is "ArrayOf" in the SOAP
		// encoding namespace.
		String sArrayType = omElement.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_ARRAYTYPE);

		if (sArrayType != null) {
			setArrayHead(true);
		}
		if (!isArrayHead()) {
			if (localname.startsWith("arrayType")) { //$NON-NLS-1$
				setArrayHead(true);
			} else if (localname.equals("ArrayOf") && uri.equals("http://schemas.xmlsoap.org/soap/encoding/")) { //$NON-NLS-1$ //$NON-NLS-2$
				setArrayHead(true);
			}
		}
	}
}
