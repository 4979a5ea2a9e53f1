/*
 * Serializes a value tree of XMLValueElement nodes, typed by XMLTypeElement nodes, as a SOAP 1.2
 * document, either as encoded bytes on an OutputStream or through a StAX XMLStreamWriter, and
 * rewrites SOAP 1.1 arrayType attributes as SOAP 1.2 itemType and arraySize attributes. The two
 * completeValueTree overloads, one for the internal value tree and one for an Axiom OMElement
 * tree, add the children and attributes the type tree requires and apply the null value
 * suppression settings, each telling its caller whether the node may be dropped. The recursive
 * writers share xmlNamespaceContainer: each element adds its namespaces and writes the change list
 * as xmlns declarations, and a clone taken before the children is restored after each child. The
 * outputStream and xmlStreamWriter fields hold a target only during one write call. When the
 * repository is not a server and the context's service has a nonzero reliable setting, only an
 * empty envelope with an empty Body is written.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.trace.Trace;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;

public class DocumentSOAP12Writer extends AbstractDocumentWriter {

	static final int NT_NORMAL = 0;
	static final int NT_ARRAY_HEAD = 1;
	static final int NT_ARRAY_ITEM = 2;

	static final String C_SOAP_XMLSPACE = "xml:space";
	static final String C_SOAP_SPACE = "space";
	static final String C_SOAP_ID = "id";
	static final String C_SOAP_REF = "href";

	static final String C_XML_PRESERVE = "preserve";

	/**
	 * Version text placed in the XML declaration by both write overloads.
	 */
	protected String sXmlDeclVersion = "1.0";
	/**
	 * Set from getEncoding() at the start of every write call; it is the name written into the
	 * declaration, while sJavaEncoding, derived from it, is the charset used to turn text into
	 * bytes.
	 */
	protected String sXmlDeclEncoding = null;
	
	/**
	 * One SOAP 1.2 Axiom factory shared by all instances; it creates the elements, namespaces and
	 * attributes that the OMElement variant of completeValueTree adds to the tree.
	 */
	private static OMFactory omFactory = OMAbstractFactory.getSOAP12Factory();
	
	/**
	 * Builds a text rendering of the whole document in sbTraceMessage and hands it to the trace
	 * checkpoint. It adds to xmlNamespaceContainer while walking, so both callers clear the
	 * container afterwards; otherwise the real output would find every namespace already declared
	 * and emit no xmlns attributes.
	 */
	private void traceWriteDocument() throws IOException, UnsupportedEncodingException {
		Trace.enterMethod(Trace.M3, 5, 27, 47);
		sbTraceMessage = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(sXmlDeclEncoding)
				.append("\" ?> ");
		// The DOCTYPE entries sit under the parent of the root's type: child 0 is skipped and each
		// child from index 1 on adds one declaration built from its default value, so a parent
		// with three children yields two DOCTYPE lines.
		XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
		if (doctypeRoot != null) {
			doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
			if (doctypeRoot != null) {
				int iMax = doctypeRoot.getChildCount();
				if (iMax > 1) {
					// case if DOCTYPE present
					for (int i = 1; i < iMax; i++) {
						XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot.getChild(i);
						sbTraceMessage.append("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >");
					}
				}
			}
		}
		// Starting empty makes every namespace of the root show up in the first change list, so
		// the rendering declares them on the root element.
		xmlNamespaceContainer.clear();
		traceWriteToDocument(xmlValueElementRoot);
		Trace.checkpoint(Trace.CP2, 5, 27, 47, "XML-OutString: ", sbTraceMessage.toString());
		Trace.leaveMethod(Trace.M3, 5, 27, 47);
	}

	/**
	 * Appends one element and its subtree to sbTraceMessage. Unlike writeDocumentWithOutputStream
	 * it does not check isNullValueSuppression, so suppressed nodes also appear in the trace text.
	 */
	private void traceWriteToDocument(XMLValueElement xmlValueCursor)
			throws IOException, UnsupportedEncodingException {
		int index = 0;
		XMLTypeElement xmlTypeElement = xmlValueCursor.getType();
		String sQName = xmlTypeElement.getPrefixName();
		sbTraceMessage.append("<");
		sbTraceMessage.append(sQName);
		AttributeValueContainer attributeValueContainer = xmlValueCursor.getAttributes();
		if (attributeValueContainer != null) {
			int iAttributes = attributeValueContainer.getAttributeCount();
			for (index = 0; index < iAttributes; index++) {
				AttributeValue valueAttribute = attributeValueContainer.getAttribute(index);
				sbTraceMessage.append(" ");
				sbTraceMessage.append(valueAttribute.getType().getPrefixName());
				sbTraceMessage.append("=\"");
				String attTypeName = valueAttribute.getType().getPrefixName();				
				// A SOAP 1.1 arrayType such as "xsd:int[5]" is split into itemType "xsd:int" and
				// arraySize "5". A value without '[' makes substring throw. These pieces go to
				// the trace buffer.
				if (valueAttribute.getType().getInternalName()
						.equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE)) {
					String sAttValue = valueAttribute.getValue();
					int iAttPos = sAttValue.indexOf('[');
					String sType = sAttValue.substring(0, iAttPos);
					String sValue = sAttValue.substring(iAttPos+1, sAttValue.length()-1);
					sbTraceMessage.append("http://www.w3.org/2003/05/soap-encoding:itemType=\""+sType+"\"");
					// A size starting with "V" becomes "*", so "xsd:int[V5]" gives arraySize="*".
					if (sValue.startsWith("V")) {
						sValue="*";
					}
					sbTraceMessage.append("http://www.w3.org/2003/05/soap-encoding:arraySize=\""+sValue+"\"");
				}
				else
				sbTraceMessage.append(attTypeName +"=\""+XMLRuntimeMethods.convertValueToXml(valueAttribute)+"\"");
				sbTraceMessage.append(XMLRuntimeMethods.formatValueToXml(valueAttribute));				
				sbTraceMessage.append("\"");
			}
		}
		// The element's namespaces are merged into the shared container; every entry of the
		// resulting change list is rendered as an xmlns attribute and the list is reset, so the
		// next element starts with an empty change list.
		xmlNamespaceContainer.add(xmlTypeElement.getNamespaceContainer());
		Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList();
		int iNamespaces = namespaces.size();
		for (index = 0; index < iNamespaces; index++) {
			XMLNamespace xmlnamespace = namespaces.get(index);
			sbTraceMessage.append(" xmlns");
			// An empty prefix gives a default namespace declaration of the form xmlns="uri" with
			// no colon part.
			if (!xmlnamespace.getPrefix().equals("")) {
				sbTraceMessage.append(":");
				sbTraceMessage.append(xmlnamespace.getPrefix());
			}
			sbTraceMessage.append("=\"");
			sbTraceMessage.append(xmlnamespace.getUri());
			sbTraceMessage.append("\"");
		}
		xmlNamespaceContainer.resetChangeList();

		int iChildCount = xmlValueCursor.getChildCount();
		// A node with an empty value and no children is closed in its start tag; a node with a
		// value "7" and no children renders as start tag, 7 and end tag.
		if (xmlValueCursor.getValue().equals("") && iChildCount == 0) {
			sbTraceMessage.append("/>");
		} else {
			sbTraceMessage.append(">");
			sbTraceMessage.append(XMLRuntimeMethods.formatValueToXml(xmlValueCursor));

			if (iChildCount > 0) {
				// The scope before any child is kept; after each child it is cloned back into the
				// field, so a namespace one child declared is not treated as in scope for its
				// siblings, which declare it again if they need it.
				XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) xmlNamespaceContainer.clone();
				for (index = 0; index < iChildCount; index++) {
					traceWriteToDocument((XMLValueElement) xmlValueCursor.getChild(index));
					xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
				}
			}
			sbTraceMessage.append("</");
			sbTraceMessage.append(sQName);
			sbTraceMessage.append(">");
		}
	}

	/**
	 * Writes the document as bytes on the given stream. The encoding name from getEncoding() is
	 * mapped to a Java charset name through XMLFileEncoding, falling back to the name itself when
	 * no mapping exists, and is recorded as the context's default encoding. Encoding and I/O
	 * failures are both rethrown as XMLException with code 80, and the finally block drops the
	 * stream reference so the writer does not hold it after the call.
	 */
	@Override
	public void write(OutputStream os) throws XMLException {
		outputStream = os;

		// check for encoding
		sXmlDeclEncoding = getEncoding();
		sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
		if (sJavaEncoding == null) {
			sJavaEncoding = sXmlDeclEncoding;
		}
		documentHandler.getContextInfo().setDefaultEncoding(sXmlDeclEncoding);

		try {
			// The full document is written when running as a server, when the context has no
			// service, or when the service's reliable setting is 0; any other case falls through
			// to the fixed empty envelope below.
			if (xmlRuntimeRepository.isServer() || contextInfo.getService() == null
					|| contextInfo.getService().getReliable() == 0) {
				xmlNamespaceContainer.clear();
				// The trace rendering runs on the same namespace container, so it is cleared again
				// before the real output starts.
				if (XMLRuntimeTrace.bTraceOn) {
					traceWriteDocument();
					xmlNamespaceContainer.clear();
				}
				// Without envelope, only the first child of the Body, looked up under the SOAP 1.1
				// envelope namespace key, is written; no XML declaration, DOCTYPE or SOAPAction
				// handling happens in this branch.
				if (isWithoutEnvelope()) {
					// drop the envelope and the body tags if set
					XMLValueElement dummy = (XMLValueElement) xmlValueElementRoot
							.getChild("{http://schemas.xmlsoap.org/soap/envelope/}Body").getChild(0);
					writeDocumentWithOutputStream(dummy);
				} else {
					// The declaration is written in three pieces, each encoded with sJavaEncoding;
					// with version "1.0" and encoding "UTF-8" the bytes read <?xml version="1.0"
					// encoding="UTF-8" ?>.
					outputStream.write(("<?xml version=\"" + sXmlDeclVersion + "\" encoding=\"").getBytes(sJavaEncoding)); 
					outputStream.write(sXmlDeclEncoding.getBytes(sJavaEncoding));
					outputStream.write("\" ?>".getBytes(sJavaEncoding));
					XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
					if (doctypeRoot != null) {
						doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
						if (doctypeRoot != null) {
							int iMax = doctypeRoot.getChildCount();
							if (iMax > 1) {
								// case if DOCTYPE present
								for (int i = 1; i < iMax; i++) {
									XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot.getChild(i);
									outputStream.write(("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >").getBytes(sJavaEncoding)); 
								}
							}
						}
					}
					// Runs before the tree is written: it sets the SOAPAction feature on the
					// context and can flag the matching header entry through suppressable(true)
					// before serialization reaches it.
					checkSOAPHeaderForTransportInformation();
					writeDocumentWithOutputStream(xmlValueElementRoot);
				}
			} else {
				// Reliable client path: the value tree is ignored and a SOAP 1.2 envelope holding
				// only an empty Body is written.
				outputStream.write(("<?xml version=\"" + sXmlDeclVersion + "\" encoding=\"").getBytes(sJavaEncoding)); 
				outputStream.write(sXmlDeclEncoding.getBytes(sJavaEncoding));
				outputStream.write("\" ?>".getBytes(sJavaEncoding)); 
				outputStream.write("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://www.w3.org/2003/05/soap-envelope\">".getBytes(sJavaEncoding));
				outputStream.write("<SOAP-ENV:Body /></SOAP-ENV:Envelope>".getBytes(sJavaEncoding));
			}
		} catch (UnsupportedEncodingException e) {
			XMLException ee = new XMLException(80, e);
			throw ee;
		} catch (IOException e) {
			XMLException ee = new XMLException(80, e);
			throw ee;
		} finally {
			outputStream = null;
		}
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M2, 5, 32, 104);
		}
	}

	/**
	 * Writes one element and its subtree as bytes. Markup and text are encoded with sJavaEncoding,
	 * and the text content is escaped based on it.
	 */
	private void writeDocumentWithOutputStream(XMLValueElement xmlValueCursor)
			throws IOException, UnsupportedEncodingException {
		// A node flagged for null value suppression produces no bytes at all, and neither does any
		// node beneath it.
		if (!xmlValueCursor.isNullValueSuppression()) {
			XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
			int index = 0;
			String sQName = xmlTypeCursor.getPrefixName();
			outputStream.write("<".getBytes(sJavaEncoding)); 
			outputStream.write(sQName.getBytes(sJavaEncoding)); 

			AttributeValueContainer attributeValueContainer = xmlValueCursor.getAttributes();
			if (attributeValueContainer != null) {
				int iAttributes = attributeValueContainer.getAttributeCount();
				for (index = 0; index < iAttributes; index++) {
					AttributeValue valueAttribute = attributeValueContainer.getAttribute(index);
					outputStream.write(" ".getBytes(sJavaEncoding)); 
					// Example of the arrayType rewrite: a value "xsd:string[3]" gives sType
					// "xsd:string" from the text before '[' and sValue "3" from the text between
					// '[' and the last character.
					String attTypeName = valueAttribute.getType().getPrefixName();
					if (valueAttribute.getType().getInternalName()
							.equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE)) {
						String sAttValue = valueAttribute.getValue();
						int iAttPos = sAttValue.indexOf('[');
						String sType = sAttValue.substring(0, iAttPos);
						String sValue = sAttValue.substring(iAttPos + 1, sAttValue.length() - 1);
						outputStream
								.write(("http://www.w3.org/2003/05/soap-encoding:itemType=\"" + sType + "\"").getBytes(sJavaEncoding)); 
						if (sValue.startsWith("V")) {
							sValue = "*";
						}
						outputStream
								.write(("http://www.w3.org/2003/05/soap-encoding:arraySize=\"" + sValue + "\"").getBytes(sJavaEncoding)); 
					} else
					outputStream.write((attTypeName + "=\"" + XMLRuntimeMethods.convertValueToXml(valueAttribute) + "\"").getBytes(
							sJavaEncoding)); 

				}
			}

			// Same namespace scoping as in the trace rendering: merge, write the change list as
			// xmlns attributes, then reset it.
			XMLNamespaceContainer elementNamespaceContainer = xmlValueCursor.getType().getNamespaceContainer();
			xmlNamespaceContainer.add(elementNamespaceContainer);
			Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList();
			int iNamespaces = namespaces.size();
			for (index = 0; index < iNamespaces; index++) {
				XMLNamespace xmlnamespace = namespaces.get(index);
				outputStream.write((" xmlns").getBytes(sJavaEncoding)); 
				if (!xmlnamespace.getPrefix().equals("")) {
					outputStream.write(":".getBytes(sJavaEncoding)); 
					outputStream.write(xmlnamespace.getPrefix().getBytes(sJavaEncoding)); 
				}
				outputStream.write("=\"".getBytes(sJavaEncoding)); 
				outputStream.write(xmlnamespace.getUri().getBytes(sJavaEncoding)); 
				outputStream.write("\"".getBytes(sJavaEncoding)); 
			}
			xmlNamespaceContainer.resetChangeList();

			int iChildCount = xmlValueCursor.getChildCount();
			// Empty value and no children gives a self-closing tag; anything else gets a start
			// tag, content and end tag.
			if (xmlValueCursor.getValue().equals("") && iChildCount == 0) {
				outputStream.write("/>".getBytes(sJavaEncoding)); 
			} else {
				outputStream.write(">".getBytes(sJavaEncoding)); 
				// specialAttribute runs after the start tag is closed and before the text content,
				// so anything it writes lands between the two.
				specialAttribute(xmlValueCursor);
				// The node's own text is written before any child element, so mixed text always
				// precedes the children.
				outputStream.write(XMLRuntimeMethods.convertValueToXml(xmlValueCursor, fCharRef, sJavaEncoding)
						.getBytes(sJavaEncoding));
				if (iChildCount > 0) {
					// Child exist
					XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) xmlNamespaceContainer
							.clone();
					for (index = 0; index < iChildCount; index++) {
						writeDocumentWithOutputStream((XMLValueElement) xmlValueCursor.getChild(index));
						xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
					}
				}
				outputStream.write("</".getBytes(sJavaEncoding)); 
				outputStream.write(sQName.getBytes(sJavaEncoding)); 
				outputStream.write(">".getBytes(sJavaEncoding)); 
			}
		}
	}

	/**
	 * Derives the SOAPAction transport feature from the SOAP header. It moves the inherited
	 * navigation cursor with getChild and getParent; every step down is matched by a getParent, so
	 * the cursor ends where it started. The feature defaults to "" (two quote characters) when no
	 * header entry named SOAPAction exists.
	 */
	protected void checkSOAPHeaderForTransportInformation() {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M3, 5, 33, 105);
		}
		// default SOAPAction header 
		contextInfo.setFeature("SOAPAction", "\"\"");
		// The Header is looked up under the SOAP 1.1 envelope namespace key; with no Header
		// children the default feature stays in place.
		if (getChildrenCount("{http://schemas.xmlsoap.org/soap/envelope/}Header") > 0) {
			getChild("{http://schemas.xmlsoap.org/soap/envelope/}Header");
			int iHeaderEntries = getChildrenCount();
			for (int index = 0; index < iHeaderEntries; index++) {
				getChild(index);
				// Every entry whose local name is SOAPAction overwrites the feature, so with
				// several such entries the last one wins.
				if (getLocalname().equals("SOAPAction")) {
					// take the header entry as SOAPAction and suppress it in the output
					String sValue = this.getValue();
					if (sValue.length() > 0) {
						// The value is wrapped in quotes only if neither its first nor its last
						// character is a quote: urn:op becomes "urn:op", while "urn:op is left as
						// it is.
						if ((sValue.charAt(0) != '"') && (sValue.charAt(sValue.length() - 1) != '"')) {
							sValue = '"' + sValue + '"';
						}
					} else {
						sValue = "\"\"";
					}
					contextInfo.setFeature("SOAPAction", sValue);
					// The entry has been turned into the transport feature and is flagged so it is
					// not written as a header element.
					this.suppressable(true);
				}
				getParent();
			}
			getParent();
		}
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M3, 5, 33, 105);
		}
	}

	/**
	 * Completes the value tree below valueTreeNode against its type and applies null value
	 * suppression. Missing value nodes are created for required children, each child is completed
	 * recursively and its flags set, type attributes are added or removed, and finally the node
	 * itself may be flagged or given nil and type attributes. The return value tells the parent
	 * that this node and everything below it may be suppressed; it is true only when the node's
	 * NVS setting is nonzero and the node and all its children count as null.
	 */
	@Override
	protected boolean completeValueTree(XMLTypeElement typeTreeNode, XMLValueElement valueTreeNode) {

		int index = 0;
		int index2 = 0;
		int iTypeTreeNodeType = typeTreeNode.getNodeType();
		// Null-ness is checked only when the type has a nonzero NVS setting; with setting 0 the
		// node is never treated as null here.
		boolean bElementHasNullValue = typeTreeNode.getNullValueSuppression() != 0;
		if (bElementHasNullValue)
			bElementHasNullValue = bElementHasNullValue && (XMLRuntimeMethods.isNullValue2(valueTreeNode));
		int valueNodeCount = 0;

		// Starts true and is ANDed with each child's result, so a node without children keeps it
		// true until the element's own check below.
		boolean bChildrenNVS = true; // indicates whether all children exists as
										// NVS value nodes
		boolean bNVSCorrection = true;
		
		// for group solving
		int groupElementCheck = -1;
		boolean isGroupNVS = false;
		
		// check if all children exist in ValueTree
		int iElementCount = typeTreeNode.getChildCount();
		// Only a type node of node type 3 reads a group setting; values 5 and 7 choose the two
		// group branches and start with the group treated as suppressible, every other value takes
		// the general branch.
		if (iTypeTreeNodeType == 3) {
			groupElementCheck = typeTreeNode.getNVSForGroupElements();
			if ((groupElementCheck == 5) || (groupElementCheck == 7))
				isGroupNVS = true;
		}
		// all element for group NVS should be deleted 
		// keeps information if any children are needed
		if (groupElementCheck == 5) {

			// ok, read all elements of the type tree and search it in the value
			// tree
			for (index = 0; index < iElementCount; index++) {
				XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
				String sInternalName = typeTreeNodeChild.getInternalName();
				int iValueElementCount = valueTreeNode.getChildCount(sInternalName);

				// Minoccour always 1 for Group Elements NVS
				int iMinOcc = typeTreeNodeChild.getMinOccur();
				if (iMinOcc == 0)
					iMinOcc = 1;

				// The new nodes are inserted right after the existing nodes of this type child.
				// Example: earlier type children own 2 value nodes, this child needs 3 and has 1;
				// valueNodeCount goes 2 to 3, nodes are inserted at 3 and 4, and it ends at 5.
				// This relies on value children already being ordered like the type children.
				if (iValueElementCount < iMinOcc) {
					// user has not assigned the right number of values in the
					// value tree
					// -> create additional value element(s)
					valueNodeCount += iValueElementCount;
					for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
						// New nodes are inserted at valueNodeCount, so they follow the existing
						// nodes of this type child, keeping type order.
						valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
						valueNodeCount++;
					}
					iValueElementCount = iMinOcc;
				} else {
					valueNodeCount += iValueElementCount;
				}

				// now complete the value tree of all child nodes - if any
				ArrayList<? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalName);
				boolean bNVSOfChild = true;
				bNVSCorrection = true;

				// check each node
				for (index2 = --iValueElementCount; index2 >= 0; index2--) {
					XMLValueElement valueChild = (XMLValueElement) vChildren.get(index2);
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;
					// if end of group is reached and something has to remain
					// reset global Group NVS to correct delete each group
					// element
					if (isGroupNVS) {
						// bChildrenNVS accumulates over every child seen so far, so once one child
						// must stay the group stops being suppressible and every child visited
						// later is flagged not suppressed.
						if (!bChildrenNVS) {
							isGroupNVS = false;
							valueChild.setNullValueSuppression(false);
						} else {
							// future group suppression needed
							valueChild.setNullValueSuppression(true);
						}
					} else {
						// make sure that falsly NVS values are reset to false
						valueChild.setNullValueSuppression(false);
					}
				}
			} // for index

			// Group is not NVS and therefore all valueElements of the group
			// are not NVS too!
			if (!isGroupNVS) {
				ArrayList<? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren();
				int max = valueTreeNode.getChildCount();
				for (int index3 = 0; index3 < max; index3++) {
					XMLValueElement item = (XMLValueElement) vChildren.get(index3);
					item.setNullValueSuppression(false);
				}
				bElementHasNullValue = false;
			}

		} else if (groupElementCheck == 7) {

			for (index = 0; index < iElementCount; index++) {
				XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
				String sInternalName = typeTreeNodeChild.getInternalName();
				int iValueElementCount = valueTreeNode.getChildCount(sInternalName);

				// Minoccour always 1 for Group Elements NVS
				int iMinOcc = typeTreeNodeChild.getMinOccur();
				if (iMinOcc == 0)
					iMinOcc = 1;

				if (iValueElementCount < iMinOcc) {
					// user has not assigned the right number of values in the
					// value tree
					// -> create additional value element(s)
					valueNodeCount += iValueElementCount;
					for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
						valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
						valueNodeCount++;
					}
					iValueElementCount = iMinOcc;
				} else {
					valueNodeCount += iValueElementCount;
				}

				// now complete the value tree of all child nodes - if any
				ArrayList<? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalName);
				boolean bNVSOfChild = true;
				bNVSCorrection = true;

				// check each node
				for (index2 = --iValueElementCount; index2 >= 0; index2--) {
					XMLValueElement valueChild = (XMLValueElement) vChildren.get(index2);
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;

					// In this branch only children whose own NVS setting is 5 take part in the
					// group decision; every other child simply takes its own recursive result as
					// its flag.
					int iGroupElementNVS = typeTreeNodeChild.getNullValueSuppression();
					if (iGroupElementNVS == 5) {
						if (isGroupNVS) {
							if (!bNVSOfChild) {
								isGroupNVS = false;
								valueChild.setNullValueSuppression(false);
							} else {
								valueChild.setNullValueSuppression(true);
							}
						} else {
							valueChild.setNullValueSuppression(false);
						}
					} else {
						valueChild.setNullValueSuppression(bNVSOfChild);
					}
				}

			} // end of for (index = 0; index<iElementCount; index++)

			// Group is not NVS and therefore all valueElements of the group
			// are not NVS too!
			if (!isGroupNVS) {
				ArrayList<? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren();
				int max = valueTreeNode.getChildCount();
				for (int index3 = 0; index3 < max; index3++) {
					XMLValueElement item = (XMLValueElement) vChildren.get(index3);
					if (item.getType().getNullValueSuppression() == 5) {
						item.setNullValueSuppression(false);
					}
				}
				bElementHasNullValue = false;
			}

		} else {

			// ok, read all elements of the type tree and search it in the value
			// tree
			for (index = 0; index < iElementCount; index++) {
				XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
				String sInternalName = typeTreeNodeChild.getInternalName();
				int iValueElementCount = valueTreeNode.getChildCount(sInternalName);

				// force one child for optional single elements with children or a default value
				int iMinOcc = typeTreeNodeChild.getMinOccur();
				if (iMinOcc == 0
						&& (typeTreeNodeChild.getChildCount() > 0 || typeTreeNodeChild.getDefaultValue() != null)) {
					int iMaxOcc = typeTreeNodeChild.getMaxOccur();
					if (iMaxOcc == 1)
						iMinOcc = 1;
				}
				if (iValueElementCount < iMinOcc) {
					// user has not assigned the right number of values in the
					// value tree
					// -> create additional value element(s)
					valueNodeCount += iValueElementCount;
					for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
						valueTreeNode.addChild(typeTreeNodeChild.createValueNode(), valueNodeCount);
						valueNodeCount++;
					}
					iValueElementCount = iMinOcc;
				} else {
					valueNodeCount += iValueElementCount;
				}

				// now complete the value tree of all child nodes - if any
				ArrayList<? extends BaseValueNodeImpl> vChildren = valueTreeNode.getChildren(sInternalName);
				boolean bNVSOfChild = true;
				boolean bLastNVSOfChild = true;
				int iChangedNVSOfChild = 0;
				bNVSCorrection = true;

				// check each node
				for (index2 = --iValueElementCount; index2 >= 0; index2--) {
					XMLValueElement valueChild = (XMLValueElement) vChildren.get(index2);
					bNVSOfChild = completeValueTree(typeTreeNodeChild, valueChild);
					bChildrenNVS = bNVSOfChild && bChildrenNVS;
					int itypeTreeNodeChildNVS = typeTreeNodeChild.getNullValueSuppression();

					// Setting 3 keeps suppression only for a trailing run of null siblings.
					// Walking backwards over results true, false, true (indices 2, 1, 0): index 2
					// stays flagged, index 1 turns the correction false and is unflagged, and
					// index 0 is unflagged too although it was null.
					if (itypeTreeNodeChildNVS == 3) {
						// OK, leave the current node
						bNVSCorrection &= bNVSOfChild;
						if (!bNVSCorrection) {
							valueChild.setNullValueSuppression(false);
						}
					} else if (itypeTreeNodeChildNVS == 2) {
						if (bNVSOfChild != bLastNVSOfChild) {
							iChangedNVSOfChild++;
							bLastNVSOfChild = bNVSOfChild;
						}
					}
				}
				// if the suppression state changed between siblings, give every
				// non-suppressed sibling an attribute container
				if (((typeTreeNodeChild.getNullValueSuppression()) == 2)
						&& (iChangedNVSOfChild > 0)) {
					// Bounded by <= because iValueElementCount was decremented for the backward
					// loop and now holds the last index.
					for (index2 = 0; index2 <= iValueElementCount; index2++) {
						XMLValueElement xve = (XMLValueElement) vChildren.get(index2);
						if (!xve.isNullValueSuppression()) {
							AttributeValueContainer avc = xve.getAttributes();
							if (avc == null) {
								avc = new AttributeValueContainer();
								xve.setAttributes(avc);
							}
						}
					}
				}
			} // end of for (index = 0; index<iElementCount; index++)

		} // end of else

		// --------- handle attributes

		// check attributes
		AttributeContainer typeAttributes = typeTreeNode.getAttributes();
		// Whenever the type declares attributes the value node gets an attribute container,
		// created empty if missing.
		if (typeAttributes != null) {
			// OK, let's read all attributes
			AttributeValueContainer valueAttributes = valueTreeNode.getAttributes();
			if (valueAttributes == null) {
				valueAttributes = new AttributeValueContainer();
				valueTreeNode.setAttributes(valueAttributes);
			}

			int iTypeAttributeCount = typeAttributes.getAttributeCount();
			for (index = 0; index < iTypeAttributeCount; index++) {
				Attribute typeAtt = typeAttributes.getAttribute(index);
				String sAttributeName = typeAtt.getInternalName();
				int iAttNvs = typeAtt.getNullValueSuppression();
				AttributeValue valueAttribute = valueAttributes.getAttribute(sAttributeName);
				// A missing attribute is created from its type unless all of these hold: its NVS
				// setting is nonzero, the element is null, its default value is empty, and all
				// children may be suppressed.
				if (valueAttribute == null) {
					// ok, check if suppression is not required
					if (iAttNvs == 0 || bElementHasNullValue == false || (typeAtt.getDefaultValue().length() > 0)
							|| (bChildrenNVS == false)) {
						AttributeValue newAttribute = typeAtt.createValueNode();
						valueAttributes.addAttribute(newAttribute);
					}
				} else {
					// OK, here we are: trouble - take a look at the
					// suppression
					if (iAttNvs == 1 && XMLRuntimeMethods.isNullValue(valueAttribute)) {
						// value == default value
						valueAttributes.deleteAttribute(sAttributeName);
					} else if (iAttNvs == 4 && bElementHasNullValue) {
						if (typeTreeNode.getNullValueSuppression() != 5)
							valueAttributes.deleteAttribute(sAttributeName);
						else
							valueAttributes.incrementSuppressCount();
					}
				}
			}
		}

		// ---- Here we handle the ElementNullValueSuppression
		int iNvs = typeTreeNode.getNullValueSuppression();
		// From here the result means the element is null and all children are suppressible, since
		// bChildrenNVS is ANDed with the element's own null state.
		if (iNvs != 0) {
			// children and the node has to be suppressed!!!
			bChildrenNVS &= bElementHasNullValue;
			// Set variable to bChildrenNVS to indicate if suppression is needed
			// by the parent
			if (iNvs == 3) {
				// -> Suppression of the element possibly needed
				if (bChildrenNVS) {
					// check for empty AttributeContainer as well
					AttributeValueContainer localAtts = valueTreeNode.getAttributes();
					// Setting 3: any attribute left on the node blocks suppression and makes the
					// result false for the parent.
					if ((localAtts != null) && (localAtts.getAttributeCount() != 0)) {
						// attributes are not suppressed, therefore children
						// can not be suppressed as well!
						bChildrenNVS = false;
					} else
						valueTreeNode.setNullValueSuppression(true);// suppress
																	// the
																	// current
																	// value
				} else
					bChildrenNVS = false;
			} else if ((iNvs == 1) || (iNvs == 2)) { // and attributes
				// Settings 1 and 2 act only when the node carries no attributes; what happens then
				// depends on the node type, and the result passed to the parent stays true in
				// every case.
				if (bChildrenNVS
						&& ((valueTreeNode.getAttributes() == null) || valueTreeNode.getAttributes().getAttributeCount() == 0)) {
					int iNodeType = typeTreeNode.getNodeType(); // needed to
																// handle arrays
																// and elements
					// in dependent to their parent elements
					if (iNodeType == 4)
					{
						XMLTypeElement parent = (XMLTypeElement) typeTreeNode.getParent();
						AttributeValueContainer avc = valueTreeNode.getAttributes();
						if (avc == null) {
							avc = new AttributeValueContainer();
							valueTreeNode.setAttributes(avc);
						}
						// An array whose parent is not of node type 3 is kept as an empty element
						// marked with an xsi:type and xsi:nil; otherwise it is suppressed.
						if ((parent != null) && (parent.getNodeType() != 3)) {
							// mark the empty array with its type and as nil
							AttributeContainer typeAttCon = typeTreeNode.getAttributes();
							if (typeAttCon != null) {
								Attribute typeAtt = typeAttCon.getAttribute("arrayType");
								Attribute typeAtt2 = typeAttCon.getAttribute("{http://www.w3.org/2001/XMLSchema-instance}type");
								if (typeAtt != null) {
									String value = typeAtt.getDefaultValue();
									if (value != null) {
										// get type of it to build type format
										int vlen = value.length();
	 									// Example: an arrayType default "xsd:int[5]" has ':' at 3
	 									// and '[' at 7, so sPos is 4, the substring is "int" and
	 									// the value becomes "xmm:arrayOfint". Without ':' sPos is
	 									// 0, and without '[' the text runs to the end.
	 									int sPos = value.indexOf(':')+1;
	 									int ePos = value.indexOf('[');
	 									if (ePos == -1) {
	 										ePos = vlen;
	 									}
	 									// create namespace type format
	 									value = "xmm:arrayOf"+value.substring(sPos, ePos);
	
	 									// use the existing xsi:type attribute or create one
	 									if(typeAtt2 != null)
	 									{
	 										avc.addAttribute(new AttributeValue(typeAtt2, value));
	 									}
	 									else
	 									{
	 										Attribute xsitypeAttribute = new Attribute("xsi","http://www.w3.org/2001/XMLSchema-instance","type",null,0);
	 										avc.addAttribute(new AttributeValue(xsitypeAttribute, value));
	 									}
	 									// put the namespace attribute
	 									Attribute xmmAttribute = new Attribute("xmlns","","xmm",null,0);
	 									avc.addAttribute(new AttributeValue(xmmAttribute,"http://namespace.zallador.com/entirex/xml/mapping"));
								}
							}
							}
							// The nil attribute is added only when the container already holds
							// attributes, such as the type and namespace ones added above; an
							// empty container leads to suppression instead.
							if (avc.getAttributeCount() > 0) {
								Attribute nilAttribute = new Attribute("xsi",
										"http://www.w3.org/2001/XMLSchema-instance", "nil", "true",0);
								avc.addAttribute(new AttributeValue(nilAttribute, "true"));
							} else {
								// suppress the current value
								valueTreeNode.setNullValueSuppression(true);
							}
						} else {
							// suppress the current value
							valueTreeNode.setNullValueSuppression(true);
						}

						// arrayType is removed on every path of the array branch, so a SOAP 1.1
						// arrayType is never written for an array handled here.
						avc.deleteAttribute("arrayType");
					} else if (iNodeType == 3) {
						// A node of type 3 with setting 1 and a minimum above 0 must appear, so it
						// is kept with a type attribute and xsi:nil="true"; any other combination
						// is suppressed.
						if ((iNvs == 1) && (typeTreeNode.getMinOccur()>0)) {
							AttributeValueContainer avc = valueTreeNode.getAttributes();
							if (avc == null) {
								avc = new AttributeValueContainer();
								valueTreeNode.setAttributes(avc);
							}
							Attribute typeAtt = typeAttributes == null ? null : typeAttributes.getAttribute(
									"{http://www.w3.org/2001/XMLSchema-instance}type");
							if(typeAtt == null)
							{
								// Without an xsi:type attribute on the type, an attribute in the
								// xmm namespace named by the type's local name is used, and the
								// xmm namespace is declared with it.
								typeAtt = new Attribute("xmm","http://namespace.zallador.com/entirex/xml/mapping",typeTreeNode.getLocalname(),null,0);
								// put the namespace attribute
								Attribute xmmAttribute = new Attribute("xmlns","","xmm",null,0);
								avc.addAttribute(new AttributeValue(xmmAttribute,"http://namespace.zallador.com/entirex/xml/mapping"));	
							}
							avc.addAttribute(new AttributeValue(typeAtt));
							Attribute nilAttribute = new Attribute("xsi",
									"http://www.w3.org/2001/XMLSchema-instance", "nil", "true",0);
							avc.addAttribute(new AttributeValue(nilAttribute, "true"));
						} else {
							valueTreeNode.setNullValueSuppression(true);
						}
					} else{
						// suppress the current value
						valueTreeNode.setNullValueSuppression(true);
					}
				} else {
					bChildrenNVS = false;
				}
			} // in order to correct child suppression indicator!
		} else {// end of if element has to be suppressed
			// With setting 0 a nillable element that has no value and no children, or only
			// suppressible ones, gets xsi:nil="true". containingNillableElements is not reset in
			// this class and is read later by the OMElement variant, where it keeps existing
			// attributes.
			if (valueTreeNode.getValue().length() == 0 && (valueTreeNode.getChildCount() == 0 || bChildrenNVS)
					&& (typeTreeNode.isNillable())) {
				// nil- attribute inserting
				AttributeValueContainer avc = valueTreeNode.getAttributes();
				if (avc == null) {
					avc = new AttributeValueContainer();
					valueTreeNode.setAttributes(avc);
				}
				Attribute nilAttribute = new Attribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil",
						"true",0);
				avc.addAttribute(new AttributeValue(nilAttribute, "true"));
				containingNillableElements = true;
			}
			// An element with setting 0 is never suppressed, so the parent always gets false from
			// it.
			bChildrenNVS = false; // because element is not suppressed
		}// end of else (not element has to be suppressed)

		return bChildrenNVS;
	}

	/**
	 * Streams the document through a StAX writer. Unlike the byte variant,
	 * checkSOAPHeaderForTransportInformation runs on every full-document path and before the trace
	 * rendering, and no XML declaration is written when the repository runs as a web service. The
	 * writer reference is dropped in the finally block, and all stream, encoding and I/O failures
	 * are rethrown as XMLException with code 80.
	 */
	@Override
	protected void write(XMLStreamWriter xmlStreamWriter1) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 32, 104);
		}

		xmlStreamWriter = xmlStreamWriter1;

		// check for encoding
		sXmlDeclEncoding = getEncoding();
		sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
		if (sJavaEncoding == null) {
			sJavaEncoding = sXmlDeclEncoding;
		}
		documentHandler.getContextInfo().setDefaultEncoding(sXmlDeclEncoding);

		try {
			if (xmlRuntimeRepository.isServer() || contextInfo.getService() == null
					|| contextInfo.getService().getReliable() == 0) {
				xmlNamespaceContainer.clear();
				checkSOAPHeaderForTransportInformation();
				if (XMLRuntimeTrace.bTraceOn) {
					traceWriteDocument();
					xmlNamespaceContainer.clear();
				}
		
				// write the XML declaration unless running as web service
				if(!xmlRuntimeRepository.isWebService())
				{
					xmlStreamWriter1.writeStartDocument(sXmlDeclEncoding, sXmlDeclVersion);
				}
	
				XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
				if (doctypeRoot != null) {
					doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
					if (doctypeRoot != null) {
						int iMax = doctypeRoot.getChildCount();
						if (iMax > 1) {
							// case if DOCTYPE present
							for (int i = 1; i < iMax; i++) {
								// DOCTYPE entries follow the same layout as in the byte writer:
								// children of the root type's parent from index 1 on, passed whole
								// to writeDTD.
								XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot.getChild(i);
								xmlStreamWriter1.writeDTD("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >");
							}
						}
					}
				}
	
				// Level 0 marks the envelope, which the recursive writer uses to map the two outer
				// levels onto the SOAP 1.2 envelope namespace.
				writeDocumentWithXMLStreamWriter(xmlValueElementRoot, 0);
				// Flushing inside the try means a failure here is also reported as XMLException.
				xmlStreamWriter.flush();
			} else {
				xmlStreamWriter.writeStartDocument(sXmlDeclEncoding, sXmlDeclVersion);
				xmlStreamWriter.writeStartElement("SOAP-ENV", "Envelope", "http://www.w3.org/2003/05/soap-envelope");
				xmlStreamWriter.writeNamespace("SOAP-ENV", "http://www.w3.org/2003/05/soap-envelope");
				xmlStreamWriter.writeStartElement("SOAP-ENV", "Body", "http://www.w3.org/2003/05/soap-envelope/");
				xmlStreamWriter.writeEndElement();
				xmlStreamWriter.writeEndElement();
				xmlStreamWriter.flush();
			}
		} catch (XMLStreamException e) {
			XMLException ee = new XMLException(80, e);
			throw ee;
		} catch (UnsupportedEncodingException e) {
			XMLException ee = new XMLException(80, e);
			throw ee;
		} catch (IOException e) {
			XMLException ee = new XMLException(80, e);
			throw ee;
		} finally {			
			xmlStreamWriter = null;
			if (XMLRuntimeTrace.bTraceOn) {
				Trace.leaveMethod(Trace.M2, 5, 32, 104);
			}
		}
	}

	/**
	 * Writes one element and its subtree through the StAX writer; level counts the depth from the
	 * root. Suppressed nodes are skipped with their subtree, and every written element is closed
	 * with writeEndElement, even when it has no content.
	 */
	private void writeDocumentWithXMLStreamWriter(XMLValueElement xmlValueCursor, int level)
			throws IOException, UnsupportedEncodingException, XMLStreamException {
		if (!xmlValueCursor.isNullValueSuppression()) {
			XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
			int index = 0;

			// Levels 0 and 1, the envelope and its direct children such as Header and Body, are
			// always written as soapenv elements in the SOAP 1.2 envelope namespace, whatever
			// namespace their type carries.
			if (level < 2) {
				xmlStreamWriter.writeStartElement("soapenv", xmlTypeCursor.getLocalname(),
						"http://www.w3.org/2003/05/soap-envelope");
			} else {
				xmlStreamWriter.writeStartElement(xmlTypeCursor.getPrefix(), xmlTypeCursor.getLocalname(),
						xmlTypeCursor.getUri());
			}

			XMLNamespaceContainer elementNamespaceContainer = xmlValueCursor.getType().getNamespaceContainer();
			xmlNamespaceContainer.add(elementNamespaceContainer);

			// write the NameSpace
			Vector<XMLNamespace> namespaces = xmlNamespaceContainer.getChangeList();
			int iNamespaces = namespaces.size();
			for (index = 0; index < iNamespaces; index++) {
				XMLNamespace xmlnamespace = namespaces.get(index);
				// At the two outer levels only a SOAP 1.1 envelope entry produces a declaration,
				// rewritten as the SOAP 1.2 namespace under soapenv; other entries are reset with
				// the list without being written.
				if (level < 2) {
					if (xmlnamespace.getUri().equals("http://schemas.xmlsoap.org/soap/envelope/")) {
						xmlStreamWriter.writeNamespace("soapenv", "http://www.w3.org/2003/05/soap-envelope");
					}
				} else {
					xmlStreamWriter.writeNamespace(xmlnamespace.getPrefix(), xmlnamespace.getUri());
				}
			}
			xmlNamespaceContainer.resetChangeList();

			// write the attributes
			AttributeValueContainer attributeValueContainer = xmlValueCursor.getAttributes();
			// Namespaces and attributes are all written straight after writeStartElement, because
			// a StAX writer accepts them only before any content of the element.
			if (attributeValueContainer != null) {
				int iAttributes = attributeValueContainer.getAttributeCount();
				for (index = 0; index < iAttributes; index++) {
					AttributeValue valueAttribute = attributeValueContainer.getAttribute(index);
					if (valueAttribute.getType().getInternalName()
							.equals(XMLRuntimeConstants.SOAP_1_1_ENC_ARRAYTYPE)) {
						// Same split as in the byte writer, but the two parts go out as real
						// attributes in the SOAP 1.2 encoding namespace; a size starting with V is
						// written as "*".
						String sAttValue = valueAttribute.getValue();
						int iAttPos = sAttValue.indexOf('[');
						String sType = sAttValue.substring(0, iAttPos);
						String sValue = sAttValue.substring(iAttPos + 1, sAttValue.length() - 1);
						if (sValue.startsWith("V")) {
							sValue = "*";
						}
						try {
							xmlStreamWriter.writeAttribute("http://www.w3.org/2003/05/soap-encoding", "itemType", sType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							xmlStreamWriter.writeAttribute("http://www.w3.org/2003/05/soap-encoding", "arraySize", sValue);
						} catch (Exception e) {
						}
					} else {
						try {
							xmlStreamWriter.writeAttribute(valueAttribute.getType().getUri(), valueAttribute.getType()
									.getLocalname(), XMLRuntimeMethods.formatValueToXml(valueAttribute));
						} catch (Exception e) {
						}
					}
				}
			}

			// A null formatted value writes no text; otherwise the StAX writer escapes the text
			// itself, so no charset-based escaping is needed here.
			String value = XMLRuntimeMethods.formatValueToXml(xmlValueCursor);
			if (value != null) {
				xmlStreamWriter.writeCharacters(value);
			}

			ArrayList<? extends BaseValueNodeImpl> vChildren = xmlValueCursor.getChildren();
			int iChildCount = vChildren.size();

			// Children are written only when there is at least one; the whole condition reduces to
			// iChildCount <= 0.
			if ((xmlValueCursor.getValue().equals("") && iChildCount == 0) || (iChildCount <= 0)) {
				// it's empty!	
			} else {
				// Namespace scope is restored after each child, as in the byte writer, so each
				// child and its subtree start from the parent's scope.
				XMLNamespaceContainer privatNamespaceContainer = (XMLNamespaceContainer) xmlNamespaceContainer.clone();
				for (index = 0; index < iChildCount; index++) {
					writeDocumentWithXMLStreamWriter((XMLValueElement) vChildren.get(index), level + 1);
					xmlNamespaceContainer = (XMLNamespaceContainer) privatNamespaceContainer.clone();
				}
			}
			xmlStreamWriter.writeEndElement();
		}
	}
	
	@Override
	protected void writeAXIOM() throws XMLException {
	}

	/**
	 * Axiom counterpart of the value-tree completion. Type children are processed from last to
	 * first so that missing elements can be inserted before the elements of the following type
	 * child, which omRemindFirstElement keeps as the anchor. Names in the SOAP 1.1 envelope
	 * namespace are looked up and created in the SOAP 1.2 one. Suppressible elements are detached
	 * by the parent loop, not by the call that judges them, and the boolean result has the same
	 * meaning as in the value-tree variant.
	 */
	@Override
	protected boolean completeValueTree(XMLTypeElement typeTreeNode, OMElement omElement) {
		
		boolean bChildrenNVS = true; // indicates whether all children exists as
		// NVS value nodes
		boolean bNVSCorrection = true;

		// for group solving
		int groupElementCheck = -1;
		boolean isGroupNVS = false;
		List<OMElement> groupElementsToRemove = null;
		int index = 0;
		int index2 = 0;

		int iTypeTreeNodeType = typeTreeNode.getNodeType();
		int iTypeTreeNodeChildCount = typeTreeNode.getChildCount();
		boolean bElementHasNullValue = typeTreeNode.getNullValueSuppression() != 0;
		if (bElementHasNullValue) {
			// isNullValue3 judges null-ness from the type node and the Axiom element together;
			// with NVS setting 0 the element never counts as null.
			bElementHasNullValue = bElementHasNullValue && (XMLRuntimeMethods.isNullValue3(typeTreeNode, omElement));
		}

		if (iTypeTreeNodeType == 3) {
			groupElementCheck = typeTreeNode.getNVSForGroupElements();
			if ((groupElementCheck == 5) || (groupElementCheck == 7)) {
				isGroupNVS = true;
				groupElementsToRemove = new ArrayList<OMElement>();
			}
		}

		// list holds the elements of the type child being processed, existing ones first;
		// lastVisit is how many of them the recursion visits and nonAddedNodes is only tested for
		// being above zero.
		OMElement omRemindFirstElement = null;
		ArrayList<OMElement> list = new ArrayList<OMElement>();
		int lastVisit = 0;
		int nonAddedNodes = 0;
		for (index = iTypeTreeNodeChildCount - 1; index >= 0; index--) {

			// ok, read all elements of the type tree and search it in the value
			// tree
			XMLTypeElement typeTreeNodeChild = (XMLTypeElement) typeTreeNode.getChild(index);
			// Raised to 1 for lookup and filling, so every type child gets at least one element;
			// the general branch below reads the real minimum again.
			int iMinOcc = typeTreeNodeChild.getMinOccur();
			if (iMinOcc == 0)
				iMinOcc = 1;

			int iExistingElements = 0;

			QName qname = typeTreeNodeChild.getQNameWithPrefix();
			QName searchQName = typeTreeNodeChild.getSearchQName();
			
			if(qname.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/envelope/"))
			{
				// A SOAP 1.1 envelope child such as Header is mapped to the SOAP 1.2 envelope
				// namespace with the soapenv prefix, both for searching and for creating it.
				qname = new QName("http://www.w3.org/2003/05/soap-envelope", qname.getLocalPart(), "soapenv");
				searchQName = new QName("http://www.w3.org/2003/05/soap-envelope", qname.getLocalPart());
			}
			
			OMElement omElementChild = omElement.getFirstChildWithName(searchQName);
			if (omElementChild == null) {

				// No element exists, so the minimum count is created with the type's non-null
				// default value as text; for a minimum of 2 nonAddedNodes grows by 2 per pass and
				// ends at 4, which matters only as a nonzero flag.
				for (int fillIndex = 0; fillIndex < iMinOcc; fillIndex++) {
					OMElement elem;
					// For a global namespace the element is created with the namespace URI and a
					// null prefix rather than the prefix from the QName.
					if (typeTreeNodeChild.isGlobalNamespace()) {
						elem = omFactory.createOMElement(qname.getLocalPart(),
								omFactory.createOMNamespace(qname.getNamespaceURI(), null));
					}
					else{
						elem = omFactory.createOMElement(qname);
					}
					elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
					list.add(0, elem);
					nonAddedNodes += iMinOcc;
					lastVisit = iMinOcc;
				}
			} else {
				omElementChild = null;
				// Existing elements are collected in document order, then created ones fill up to
				// the minimum; lastVisit becomes the larger of the existing count and the minimum.
				Iterator<OMElement> iterator = omElement.getChildrenWithName(searchQName);
				while (iterator.hasNext()) {
					OMElement omNext = iterator.next();
					list.add(iExistingElements, omNext);
					iExistingElements++;
				}

				int fillIndex;
				for (fillIndex = iExistingElements; fillIndex < iMinOcc; fillIndex++) {
					OMElement elem;
					if (typeTreeNodeChild.isGlobalNamespace()) {
						elem = omFactory.createOMElement(qname.getLocalPart(),
								omFactory.createOMNamespace(qname.getNamespaceURI(), null));
					}
					else{
						elem = omFactory.createOMElement(qname);
					}
					elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
					list.add(iExistingElements, elem);

				}
				lastVisit = fillIndex;
				nonAddedNodes += (fillIndex - iExistingElements);

			}

			// Members are available to complete recursively the value Tree
			boolean bNVSOfChild = true;

			// for group solving
			if (groupElementCheck == 5) {
				for (index2 = lastVisit - 1; index2 >= 0; index2--) {
					bNVSOfChild = completeValueTree(typeTreeNodeChild, list.get(index2));

					bChildrenNVS = bChildrenNVS && bNVSOfChild;
					// if end of group is reached and something has to remain
					// reset global Group NVS to correct delete each group
					// element
					if (isGroupNVS) {
						if (!bChildrenNVS) {
							isGroupNVS = false;
						} else {
							// future group suppression needed
							groupElementsToRemove.add(list.get(index2));
						}
					}
				}
			} else if (groupElementCheck == 7) {
				for (index2 = lastVisit - 1; index2 >= 0; index2--) {
					bNVSOfChild = completeValueTree(typeTreeNodeChild, list.get(index2));

					bChildrenNVS = bChildrenNVS && bNVSOfChild;
					// Group setting 7: only children with setting 5 decide the group; children
					// with setting 1 that come back null are queued no matter how the group ends.
					if (isGroupNVS && typeTreeNodeChild.getNullValueSuppression() == 5) {
						if (!bNVSOfChild) {
							isGroupNVS = false;
						} else {
							// future group suppression needed
							groupElementsToRemove.add(list.get(index2));
						}
					}
					if (bNVSOfChild && typeTreeNodeChild.getNullValueSuppression() == 1) {
						groupElementsToRemove.add(list.get(index2));
					}
				}
			} else {

				bNVSCorrection = true;
				int nvsType = typeTreeNodeChild.getNullValueSuppression();
				// The real minimum is used here, so with a minimum of 0 every trailing null
				// element under setting 3 can be removed.
				iMinOcc = typeTreeNodeChild.getMinOccur();

				for (index2 = lastVisit - 1; index2 >= 0; index2--) {
					OMElement omCurrent = list.get(index2);
					bNVSOfChild = completeValueTree(typeTreeNodeChild, omCurrent);

					bChildrenNVS = bChildrenNVS && bNVSOfChild;
					// Setting 3 removes a trailing run of null elements but never goes below the
					// minimum. Example: minimum 1 and three existing null elements; indices 2 and
					// 1 are removed and detached, index 0 stays because 0 < 1.
					if (nvsType == 3) {
						bNVSCorrection &= bNVSOfChild;
						if (bNVSCorrection && (index2 < iMinOcc)) {
							bNVSCorrection = false;
						}
						if (bNVSCorrection) {
							OMElement omRemove = list.remove(index2);
							// Only elements that were in the tree need detaching; created ones are
							// merely dropped from the list, and iExistingElements shrinks so it
							// still marks where the created elements begin.
							if(index2 < iExistingElements)
							{
								omRemove.detach();
								iExistingElements--;
							}
						}
					} else if (nvsType == 2) {
						// Setting 2 and any other nonzero setting remove each null element on its
						// own, regardless of its neighbours.
						if (bNVSOfChild) {
							OMElement omRemove = list.remove(index2);
							if(index2 < iExistingElements)
							{
								omRemove.detach();
								iExistingElements--;
							}
						}
					} else if (nvsType == 0) {
						// the current element is not nill-able see below
					} else {
						if (bNVSOfChild) {
							OMElement omRemove = list.remove(index2);
							if(index2 < iExistingElements)
							{
								omRemove.detach();
								iExistingElements--;
							}
						}
					}
				}
			}
			// Store node if needed
			if (nonAddedNodes == 0) {
				int listsize = list.size();
				if (listsize > 0) {
					omRemindFirstElement = list.get(0);	
				}
				
				list.clear();
			}

			if (nonAddedNodes > 0) {
				int listSize = list.size();

				// With existing elements present, the created ones are chained in after the last
				// existing element, and the first element becomes the new anchor.
				if (iExistingElements > 0) {
					if (listSize > 0) {
						omRemindFirstElement = list.get(iExistingElements - 1);
						for (int addIndex = iExistingElements; addIndex < listSize; addIndex++) {
							OMElement elem = list.get(addIndex);
							omRemindFirstElement.insertSiblingAfter(elem);
							omRemindFirstElement = elem;
						}
						omRemindFirstElement = list.get(0);
					}
					list.clear();
					lastVisit = 0;
					nonAddedNodes = 0;
				} else {
					// With no existing elements, created ones are inserted before the anchor from
					// last to first, which keeps their order; without an anchor, no later type
					// child has elements, so they are appended to the parent.
					if (omRemindFirstElement != null) {
						for (int addIndex = listSize - 1; addIndex >= 0; addIndex--) {
							OMElement elem = list.get(addIndex);
							omRemindFirstElement.insertSiblingBefore(elem);
							omRemindFirstElement = elem;
						}

					} else {
						if (listSize > 0) {
							for(OMElement elem:list)
							{
								omElement.addChild(elem);
							}
							omRemindFirstElement = list.get(0);
						}
					}
					list.clear();
					lastVisit = 0;
					nonAddedNodes = 0;
				}
			}

		}

		// The queued group elements are detached only if the whole group stayed suppressible; the
		// parent check skips elements that are already detached.
		if (groupElementCheck == 5) {
			// remove the collected group elements if the whole group is suppressed
			if (isGroupNVS && groupElementsToRemove != null)
			{
				if (!groupElementsToRemove.isEmpty()) {
					// get last element
					int initial = groupElementsToRemove.size() - 1;
					for (index2 = initial; index2 >= 0; index2--) {
						OMElement omRemove = groupElementsToRemove.get(index2);
						if (omRemove.getParent() != null) {
							omRemove.detach();
						}
					}
					groupElementsToRemove.clear();
				}
			}
		} else if (groupElementCheck == 7) {
			if (groupElementsToRemove != null) {
				if (!groupElementsToRemove.isEmpty()) {
					// get last element
					int initial = groupElementsToRemove.size() - 1;
					for (index2 = initial; index2 >= 0; index2--) {
						OMElement omRemove = groupElementsToRemove.get(index2);
						// The type child is looked up by QName.toString(), which gives the
						// {namespace}local form; setting 1 elements are always detached, setting 5
						// ones only if the group stayed suppressible.
						XMLTypeElement child = (XMLTypeElement) typeTreeNode.getChild(omRemove.getQName().toString());
						int nvsChild = child.getNullValueSuppression();
						if (nvsChild == 1
								|| (isGroupNVS && (nvsChild == 5))) {
							if (omRemove.getParent() != null) {
								omRemove.detach();
							}
						}
					}
					groupElementsToRemove.clear();
				}
			}
		}
		if (nonAddedNodes > 0) {
			int listsize = list.size();
			if (listsize > 0) {
				omRemindFirstElement = list.get(0);
				omElement.addChild(omRemindFirstElement);
			}
			for (int ii = 1; ii < listsize; ii++) {
				OMElement omNext = list.get(ii);
				omRemindFirstElement.insertSiblingAfter(omNext);
				omRemindFirstElement = omNext;
			}
		}

		// check attributes
		AttributeContainer typeAttributes = typeTreeNode.getAttributes();
		int mustExistAttributes = 0;
		if (typeAttributes != null) {
			int iTypeAttributeCount = typeAttributes.getAttributeCount();
			for (index = 0; index < iTypeAttributeCount; index++) {
				Attribute typeAtt = typeAttributes.getAttribute(index);
				int iAttNvs = typeAtt.getNullValueSuppression();
				// A missing attribute is added under the same conditions as in the value-tree
				// variant, with its default value, and counted in mustExistAttributes, which later
				// blocks suppression of the element.
				OMAttribute valueAttribute = omElement.getAttribute(typeAtt.getQName());
				if (valueAttribute == null) {
					// ok, check if suppression is not required
					if (iAttNvs == 0 || bElementHasNullValue == false || (typeAtt.getDefaultValue().length() > 0)
							|| (bChildrenNVS == false)) {
						omElement.addAttribute(omFactory.createOMAttribute(
								typeAtt.getLocalname(),
								omFactory.createOMNamespace(typeAtt.getUri(), typeAtt.getPrefix()),
								typeAtt.getDefaultValue()));
						mustExistAttributes++;

						if (typeAtt.getDefaultValueNamespace() != null) {
							String defaultValue = typeAtt.getDefaultValue();
							// For a QName-valued default such as "tns:Code", the prefix before ':'
							// is declared on the element with the default value's namespace,
							// unless both prefix and namespace match the writer's XML Schema
							// prefix and namespace.
							String prefixDefaultValue = defaultValue.substring(0, defaultValue.indexOf(':'));
							if (!typeAtt.getDefaultValueNamespace().equals(getXmlSchemaNamespace())
									|| !prefixDefaultValue.equals(getXmlSchemaPrefix())) {
								OMNamespace defValNamespace  = omFactory.createOMNamespace(typeAtt.getDefaultValueNamespace(), prefixDefaultValue);
								omElement.declareNamespace(defValNamespace);
							}
						}
					}

				} else {
					// OK, here we are: trouble - take a look at the suppression
					if (containingNillableElements)
						mustExistAttributes++;
					else {
						boolean isNullAttribute = XMLRuntimeMethods.isNullValue3(typeAtt, valueAttribute);
						if (iAttNvs == 1 && isNullAttribute) {
							// value == default value
							omElement.removeAttribute(valueAttribute);
						} else if (iAttNvs == 4 && bElementHasNullValue) {
							if (typeTreeNode.getNullValueSuppression() != 5) {
								omElement.removeAttribute(valueAttribute);
							}
						} else {
							bChildrenNVS = false;
						}
					}
				}
			}
		}

		// ---- Here we handle the ElementNullValueSuppression
		int iNvs = typeTreeNode.getNullValueSuppression();
		if (iNvs != 0) {
			// the node is suppressed only if it and all children are null
			// and no attribute has to remain
			if (bElementHasNullValue && bChildrenNVS) {
				if ((mustExistAttributes > 0))
					bChildrenNVS = false;
			} else
				bChildrenNVS = false;
		} else {// end of if element has to be suppressed
			// With setting 0, a nillable element with no text and no child elements, or only
			// suppressible ones, gets xsi:nil="true", and the shared containingNillableElements
			// flag is set.
			if (omElement.getText().length() == 0 && (omElement.getFirstElement() == null || bChildrenNVS)
					&& (typeTreeNode.isNillable())) {
				OMAttribute nilAttribute = omFactory.createOMAttribute("nil",
						omFactory.createOMNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi"), "true");
				omElement.addAttribute(nilAttribute);
				containingNillableElements = true;
			}
			bChildrenNVS = false; // because element is not suppressed
		}// end of else (not element has to be suppressed)

		return bChildrenNVS;
	}
}
