/*
 * Serializes a value tree of XMLValueElement nodes, typed by a parallel XMLTypeElement tree, as an
 * XML document: either as bytes to an OutputStream or through a StAX XMLStreamWriter. The two
 * completeValueTree variants complete a value tree or an AXIOM element tree against the type tree:
 * they create occurrences required by the minimum count, fill in missing attributes from their
 * definitions, apply the null value suppression settings, and add xsi:nil to empty nillable
 * elements while setting containingNillableElements. The writers skip every value node flagged as
 * suppressed. Each recursion shares the inherited namespace container, which each element extends
 * and its parent restores from a snapshot after every child. With tracing on, the same document is
 * first rendered into a string for the trace.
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

/**
 *   Class that writes a XML value tree as a XML document
 *   to a stream or a XML stream writer
 */
public class DocumentXMLWriter extends AbstractDocumentWriter {
    /**
     * XML version for the declaration. Each write call sets it from the context's XML version, and
     * the trace rendering reads it too.
     */
    protected String        sXmlDeclVersion           = null;

    /**
     * Encoding name for the declaration, taken from getEncoding() on each write. The Java charset
     * actually used for the bytes is derived from it into sJavaEncoding.
     */
    protected String        sXmlDeclEncoding          = null;

    /**
     * One factory shared by all instances. The AXIOM completeValueTree uses it to create missing
     * child elements, attributes and namespaces.
     */
    private static OMFactory          omFactory         = OMAbstractFactory.getOMFactory();

    /**
     * Traces the XML file to be sent through a stream
     */
    private void traceWriteDocument() {
        // Log output
        Trace.enterMethod(Trace.M3,
                5,
                27,
                47);
        // A fresh builder for each trace, so text from an earlier write does not leak into this
        // one. traceWriteToDocument appends to this same field as it recurses.
        sbTraceMessage = new StringBuilder();
        sbTraceMessage.append("<?xml version=\"" + sXmlDeclVersion
                + "\" encoding=\"" + sXmlDeclEncoding + "\" ?> ");
        // DOCTYPE lines come from the children of the root type's parent. Child 0 is skipped, and
        // each child from index 1 on adds one DOCTYPE whose body is that node's default value. For
        // example, a parent with three children yields two DOCTYPE lines.
        XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
        if (doctypeRoot != null) {
            doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
            if (doctypeRoot != null) {
                int iMax = doctypeRoot.getChildCount();
                if (iMax > 1) {
                    for (int i = 1; i < iMax; i++) {
                        XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot
                                .getChild(i);
                        sbTraceMessage.append("<!DOCTYPE "
                                + doctypeNode.getDefaultValue() + " >");
                    }
                }
            }
        }
        // The namespace container holds what is already declared in scope. Clearing it makes the
        // root declare all of its namespaces, just as the real output does.
        xmlNamespaceContainer.clear();
        traceWriteToDocument(xmlValueElementRoot);
        // The whole rendered document goes to the trace as one checkpoint, after the recursion has
        // finished.
        Trace.checkpoint(Trace.CP2,
                5,
                27,
                47,
                "XML-OutString: ",
                sbTraceMessage.toString());
        Trace.leaveMethod(Trace.M3,
                5,
                27,
                47);
    }

    /**
     * Traces the XML file to be sent through a stream
     *
     * @param xmlValueCursor    The cursor
     */
    private void traceWriteToDocument(XMLValueElement xmlValueCursor) {
        // Nodes flagged as suppressed, a flag completeValueTree sets, are skipped together with
        // their whole subtree. This mirrors writeDocumentWithOutputStream step for step. It
        // appends strings instead of bytes and uses formatValueToXml, without the character
        // reference setting or the target encoding.
        if (!xmlValueCursor.isNullValueSuppression()) {
            int index = 0;

            XMLTypeElement xmlTypeElement = xmlValueCursor.getType();
            // The prefixed name serves as both the start tag and the end tag.
            String sQName = xmlTypeElement.getPrefixName();
            sbTraceMessage.append("<" + sQName);

            AttributeValueContainer valueAttributeContainer =
                    xmlValueCursor.getAttributes();
            if (valueAttributeContainer != null) {
                AttributeValue  valueAttribute;
                int             iAttributes = valueAttributeContainer
                        .getAttributeCount();
                for (index = 0; index < iAttributes; index++) {
                    valueAttribute = valueAttributeContainer.getAttribute(index);
                    sbTraceMessage.append(" "
                            + valueAttribute.getType().getPrefixName() + "=\""
                            + XMLRuntimeMethods.formatValueToXml(valueAttribute)
                            + "\"");
                }
            }

            // The change list read after adding the type's namespaces is what gets declared on
            // this element. It is reset afterwards, so the next element starts with an empty list.
            XMLNamespaceContainer elementNamespaceContainer =
                    xmlTypeElement.getNamespaceContainer();
            xmlNamespaceContainer.add(elementNamespaceContainer);
            Vector<XMLNamespace> namespaces =
                                xmlNamespaceContainer.getChangeList();
            int iNamespaces = namespaces.size();
            for (index = 0; index < iNamespaces; index++) {
                XMLNamespace xmlnamespace = namespaces.get(index);
                sbTraceMessage.append(" xmlns");
                // An empty prefix yields a default namespace declaration, xmlns="uri", with no
                // colon.
                if (!xmlnamespace.getPrefix().equals("")) {
                    sbTraceMessage.append(":" + xmlnamespace.getPrefix());
                }
                sbTraceMessage.append("=\"" + xmlnamespace.getUri() + "\"");
            }
            xmlNamespaceContainer.resetChangeList();

            int iChildCount = xmlValueCursor.getChildCount();

            // An element with empty text and no children is closed as an empty tag, e.g. <a/>.
            // Otherwise its text is written before any child elements.
            if (xmlValueCursor.getValue().equals("")
                && iChildCount == 0) {
                sbTraceMessage.append("/>");
            } 
            else {
                sbTraceMessage.append(">");

                sbTraceMessage.append(XMLRuntimeMethods.formatValueToXml(
                                                        xmlValueCursor));

                if (iChildCount > 0) {
                    // Snapshot of the scope as it stands after this element's declarations. Each
                    // child adds its own namespaces to the shared container, so the container is
                    // restored after every child. Without that, a namespace first declared inside
                    // one child would count as in scope for its siblings and would not be declared
                    // on them.
                    XMLNamespaceContainer privatNamespaceContainer =
                            (XMLNamespaceContainer) xmlNamespaceContainer.clone();
                    for (index = 0; index < iChildCount; index++) {
                        traceWriteToDocument((XMLValueElement) xmlValueCursor
                                .getChild(index));
                        // A new clone is taken each time, so the snapshot itself never becomes the
                        // working container and stays valid for the next sibling.
                        xmlNamespaceContainer =
                                (XMLNamespaceContainer) privatNamespaceContainer
                                .clone();
                    }
                }
                sbTraceMessage.append("</" + sQName + ">");
            }
        }
    }

    /**
     * Writes the XML file to be sent through a stream
     *
     * @param os    The stream to send the XML file through
     * @throws XMLException XMLException
     */
    @Override
    public void write(OutputStream os) throws XMLException {
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.enterMethod(Trace.M2,
                    5,
                    32,
                    104);
        }
        // The stream is kept in a field so the recursive writer can reach it. The finally block
        // drops it again, so every call must pass its stream, and the stream is not closed here.
        outputStream = os;
        sXmlDeclEncoding = getEncoding();

        // maps the target encoding
        sJavaEncoding =
            XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
        // lookUpEncoding maps the declared XML encoding name to a Java charset name. Without a
        // mapping the declared name itself is used for getBytes; if Java does not know that name
        // either, the resulting UnsupportedEncodingException becomes an XMLException with code 80.
        if (sJavaEncoding == null) {
            sJavaEncoding = sXmlDeclEncoding;
        }
        contextInfo.setDefaultEncoding(sXmlDeclEncoding);

        // An XML version of 1 in the context selects a 1.1 declaration. Any other value, 0
        // included, gives 1.0.
        if (contextInfo.getXmlVersion() == 1) {
            sXmlDeclVersion = "1.1";
        } 
        else {
            sXmlDeclVersion = "1.0";
        }

        try {
            // Output happens only on a server repository, when no service is set, or when the
            // service's reliable setting is 0. In every other case the call writes nothing and
            // returns normally.
            if (xmlRuntimeRepository.isServer()
                || contextInfo.getService() == null
                || contextInfo.getService().getReliable() == 0) {
                // The xsi namespace for xsi:nil attributes is declared on the root type by
                // completeValueTree, so the root writes it with its own namespaces.
                xmlNamespaceContainer.clear();
                if (XMLRuntimeTrace.bTraceOn){
                    // Tracing walks the same namespace container and leaves it changed, so it is
                    // cleared before the real output.
                    traceWriteDocument();
                    xmlNamespaceContainer.clear();
                }
                // The declaration is itself encoded with the target charset, e.g. <?xml
                // version="1.0" encoding="UTF-8" ?> written as UTF-8 bytes.
                outputStream.write(("<?xml version=\""
                                        + sXmlDeclVersion
                                        + "\" encoding=\""
                                        + sXmlDeclEncoding
                                        + "\" ?>").getBytes(sJavaEncoding));
                // DOCTYPE lines go between the declaration and the root element. They use the same
                // selection as traceWriteDocument: children of the root type's parent from index 1
                // on.
                XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
                if (doctypeRoot != null) {
                    doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
                    if (doctypeRoot != null) {
                        int iMax = doctypeRoot.getChildCount();
                        if (iMax > 1) {
                            for (int i = 1; i < iMax; i++) {
                                XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot
                                        .getChild(i);
                                outputStream.write(("<!DOCTYPE "
                                                    + doctypeNode.getDefaultValue()
                                                    + " >")
                                                    .getBytes(sJavaEncoding));
                            }
                        }
                    }
                }
                // Recursion starts at the root value element, and every piece of markup and text
                // is encoded with sJavaEncoding.
                writeDocumentWithOutputStream(xmlValueElementRoot);
            }
        } 
        catch (UnsupportedEncodingException e) {
            // Both encoding failures and I/O failures surface as XMLException code 80, with the
            // original exception as the cause.
            XMLException ee = new XMLException(80,
                                               e);
            throw ee;
        } 
        catch (IOException e) {
            XMLException ee = new XMLException(80,
                                               e);
            throw ee;
        } 
        finally {
            // Runs on every exit path, including when an exception is thrown.
            outputStream = null;
        }
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.leaveMethod(Trace.M2,
                    5,
                    32,
                    104);
        }
    }

    /**
     * Sends the XML File to the stream
     *
     * @param xmlValueCursor        The cursor
     * @throws IOException
     * @throws UnsupportedEncodingException
     */
    private void writeDocumentWithOutputStream(XMLValueElement xmlValueCursor)
                                                throws IOException,
                                                UnsupportedEncodingException {
        // Suppressed nodes and their subtrees are omitted. The start tag, attributes, namespace
        // declarations, text and end tag are written in that order, each as a separate chunk of
        // bytes.
        if (!xmlValueCursor.isNullValueSuppression()) {
            int index = 0;

            XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
            String sQName = xmlTypeCursor.getPrefixName();
            outputStream.write(("<" + sQName).getBytes(sJavaEncoding));

            AttributeValueContainer attributeValueContainer =
                                    xmlValueCursor.getAttributes();
            if (attributeValueContainer != null) {
                int iAttributes = attributeValueContainer.getAttributeCount();
                for (index = 0; index < iAttributes; index++) {
                    AttributeValue valueAttribute =
                            attributeValueContainer.getAttribute(index);
                    // Attribute values go through convertValueToXml, which receives the character
                    // reference setting fCharRef and the target encoding, unlike the trace
                    // rendering.
                    outputStream.write((" "
                            + valueAttribute.getType().getPrefixName()
                            + "=\""
                            + XMLRuntimeMethods.convertValueToXml(valueAttribute,
                                                                  fCharRef,
                                                                  sJavaEncoding)
                            + "\"").getBytes(sJavaEncoding));
                }
            }

            // Namespace declarations follow the attributes, as in the trace rendering. Only the
            // container's change list after adding this type's namespaces is declared on this
            // element.
            xmlNamespaceContainer.add(xmlTypeCursor.getNamespaceContainer());
            Vector<XMLNamespace> namespaces =
                                xmlNamespaceContainer.getChangeList();
            int iNamespaces = namespaces.size();
            for (index = 0; index < iNamespaces; index++) {
                XMLNamespace xmlnamespace = namespaces.get(index);
                outputStream.write(" xmlns".getBytes(sJavaEncoding));
                if (!xmlnamespace.getPrefix().equals("")) {
                    outputStream.write((":" + xmlnamespace.getPrefix())
                            .getBytes(sJavaEncoding));
                }
                outputStream.write(("=\"" + xmlnamespace.getUri() + "\"")
                        .getBytes(sJavaEncoding));
            }
            xmlNamespaceContainer.resetChangeList();

            int iChildCount = xmlValueCursor.getChildCount();

            // Empty text and no children give a self-closing tag. Example: a value of "" with zero
            // children is written as <ns:a .../>.
            if (xmlValueCursor.getValue().equals("")
                && iChildCount == 0) {
                // An xsi:nil attribute, if any, was already written with the other attributes.
                outputStream.write("/>".getBytes(sJavaEncoding));
            } 
            else {
                outputStream.write(">".getBytes(sJavaEncoding));

                // specialAttribute runs only for elements that get a separate end tag. It runs
                // after the start tag is closed and before the text is written.
                specialAttribute(xmlValueCursor);
                outputStream.write(XMLRuntimeMethods.convertValueToXml(
                                                        xmlValueCursor,
                                                        fCharRef,
                                                        sJavaEncoding)
                                                        .getBytes(sJavaEncoding));
                if (iChildCount > 0) {
                    // Same scope snapshot as in the trace rendering. Restoring it after each child
                    // keeps a child's declarations from hiding them on its siblings.
                    XMLNamespaceContainer privatNamespaceContainer =
                            (XMLNamespaceContainer) xmlNamespaceContainer.clone();
                    for (index = 0; index < iChildCount; index++) {
                        writeDocumentWithOutputStream(
                                                (XMLValueElement) xmlValueCursor
                                                .getChild(index));
                        xmlNamespaceContainer =
                                (XMLNamespaceContainer) privatNamespaceContainer
                                .clone();
                    }
                }
                outputStream.write(("</" + sQName + ">")
                        .getBytes(sJavaEncoding));
            }
        }
    }

    /**
     * Completes the value tree against the type tree and applies
     * null value suppression.
     *
     * @param typeTreeNode      The corresponding TypeNode
     * @param valueTreeNode     The corresponding ValueNode
     * @return                  Indicates if this ValueNode and its
     *                          sub-nodes are suppressed as null values.
     */
    @Override
    protected boolean completeValueTree(XMLTypeElement typeTreeNode,
                                        XMLValueElement valueTreeNode) {
        // Walks the type tree and the value tree together, depth first. For each type child it
        // makes sure the value node has enough occurrences, recurses into them from last to first,
        // and lets each result decide whether that occurrence stays visible. The return is true
        // only when this type's setting is nonzero, the value counts as null, the relevant
        // children are all suppressed and no counted attribute remains. In that case the node
        // itself has been flagged as suppressed.
        int                     index               = 0;
        int                     index2              = 0;
        XMLTypeElement          typeTreeNodeChild   = null;
        XMLValueElement         valueTreeNodeChild  = null;
        ArrayList<? extends BaseValueNodeImpl>       vChildren           = null;
        boolean                 bChildNVS           = true;
        boolean                 bChildrenNVS        = true;
        boolean                 bNVSCorrection      = true;
        int                     iTypeTreeNodeType   = 0;
        int                     iMinOcc             = 0;
        boolean                 bElementHasNullValue;

        // check if node is completely new and therefore has to be deleted
        // (inclusive subnodes) or some of its subnodes are also new to value tree
        bElementHasNullValue = typeTreeNode.getNullValueSuppression()
                                != 0
                                ? true : false;

        // Only a type with a nonzero suppression setting is tested for a null value. For setting 0
        // the flag stays false, so such an element can never be suppressed, only marked nil.
        if (bElementHasNullValue) {
            bElementHasNullValue = bElementHasNullValue
                        && XMLRuntimeMethods.isNullValue2
                                             (valueTreeNode);
        }

        int groupElementCheck = -1;
        int iElementCount = typeTreeNode.getChildCount();
        int valueNodeCount = 0;
        boolean isGroupNVS = false;

        // Group handling applies only to nodes of type 3. A group setting of 5 or 7 starts with
        // the group assumed suppressible and selects its own branch. Any other setting, or any
        // other node type, takes the default branch.
        iTypeTreeNodeType = typeTreeNode.getNodeType();
        if (iTypeTreeNodeType == 3) {
            groupElementCheck = typeTreeNode.getNVSForGroupElements();
            if (groupElementCheck == 5
                || groupElementCheck == 7) {
                isGroupNVS = true;
            } 
        }

        // Setting 5: the group as a whole is suppressed only if every occurrence of every member
        // is suppressed. One visible member makes all members visible.
        if (groupElementCheck == 5) {
            for (index = 0; index < iElementCount; index++) {
                typeTreeNodeChild = (XMLTypeElement) typeTreeNode
                        .getChild(index);
                String sInternalName = typeTreeNodeChild.getInternalName();

                int iValueElementCount = valueTreeNode
                                             .getChildCount(sInternalName);
                // A minOccur of 0 is raised to 1 here, so every group member has at least one
                // value node to test.
                iMinOcc = typeTreeNodeChild.getMinOccur();
                if (iMinOcc == 0) {
                    iMinOcc = 1;
                }
                // valueNodeCount is the running position in the value node's child list, summed
                // over the type children handled so far, so created nodes land right after this
                // child's existing occurrences. Example, with value children already in type
                // order: type children A (minOccur 2) and B (minOccur 1), one existing A. A
                // inserts a new A at 1 and reaches 2; B inserts at 2 and reaches 3, giving A, A,
                // B.
                if (iValueElementCount < iMinOcc) {
                    valueNodeCount += iValueElementCount;
                    for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
                        valueTreeNode.addChild(
                                typeTreeNodeChild.createValueNode(),
                                valueNodeCount);
                        valueNodeCount += 1;
                    }
                    iValueElementCount = iMinOcc;
                } 
                else {
                    valueNodeCount += iValueElementCount;
                }
                // Re-read after the insertions so the list includes the created nodes. The loop
                // below indexes it from iValueElementCount - 1 down to 0.
                vChildren = valueTreeNode.getChildren(sInternalName);
                
                // In this branch bChildrenNVS restarts for each type child.
                bChildrenNVS = true;
                // Occurrences are completed from last to first. The first occurrence whose subtree
                // is not fully suppressed ends group suppression and is made visible here. The
                // loop after the type children then clears every other child.
                for (index2 = iValueElementCount - 1; index2 >= 0; index2--) {
                    valueTreeNodeChild = (XMLValueElement) vChildren.get(index2);
                    bChildNVS = completeValueTree(typeTreeNodeChild,
                            valueTreeNodeChild);
                    bChildrenNVS = bChildNVS && bChildrenNVS;
                    if (isGroupNVS) {
                        if (!bChildrenNVS) {
                            isGroupNVS = false;
                            valueTreeNodeChild.setNullValueSuppression(false);
                        } else {
                            valueTreeNodeChild
                                    .setNullValueSuppression(bChildNVS);
                        }
                    } 
                    else {
                        valueTreeNodeChild.setNullValueSuppression(false);
                    }
                }
            }
            // Once any member is visible, every direct value child, created ones included, is made
            // visible. The element also stops counting as null, so its missing attributes are
            // filled in and it is never suppressed.
            if (!isGroupNVS) {
                vChildren = valueTreeNode.getChildren();
                int max = valueTreeNode.getChildCount();
                for (int index3 = 0; index3 < max; index3++) {
                    valueTreeNodeChild = (XMLValueElement) vChildren
                            .get(index3);
                    valueTreeNodeChild.setNullValueSuppression(false);
                }
                bElementHasNullValue = false;
            }
        } 
        else if (groupElementCheck == 7) {
            // Setting 7 inserts occurrences the same way as setting 5. Only type children whose
            // own setting is 5 decide the group; the others keep their own recursion result as
            // their flag.
            for (index = 0; index < iElementCount; index++) {
                typeTreeNodeChild = (XMLTypeElement) typeTreeNode
                        .getChild(index);
                String sInternalName = typeTreeNodeChild.getInternalName();

                int iValueElementCount = valueTreeNode
                                             .getChildCount(sInternalName);
                iMinOcc = typeTreeNodeChild.getMinOccur();
                if (iMinOcc == 0) {
                    iMinOcc = 1;
                }
                if (iValueElementCount < iMinOcc) {
                    // As in the other two branches, valueNodeCount is advanced by the existing
                    // count first, so created nodes land right after the existing occurrences.
                    valueNodeCount += iValueElementCount;
                    for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
                        valueTreeNode.addChild(
                                typeTreeNodeChild.createValueNode(),
                                valueNodeCount);
                        valueNodeCount += 1;
                    }
                    iValueElementCount = iMinOcc;
                } 
                else {
                    valueNodeCount += iValueElementCount;
                }
                vChildren = valueTreeNode.getChildren(sInternalName);
                
                boolean bNVSOfChild = true;
                bNVSCorrection = true;
                for (index2 = iValueElementCount - 1; index2 >= 0; index2--) {
                    valueTreeNodeChild = (XMLValueElement) vChildren.get(index2);
                    bNVSOfChild = completeValueTree(typeTreeNodeChild,
                            valueTreeNodeChild);
                    bChildrenNVS = bNVSOfChild && bChildrenNVS;
                    // Only children with setting 5 take part in the group. bNVSCorrection is reset
                    // here but not read in this branch.
                    if (typeTreeNodeChild.getNullValueSuppression()
                            == 5) {
                        if (isGroupNVS) {
                            if (!bNVSOfChild) {
                                isGroupNVS = false;
                                valueTreeNodeChild
                                        .setNullValueSuppression(false);
                            } else {
                                valueTreeNodeChild
                                        .setNullValueSuppression(bNVSOfChild);
                            }
                        } else {
                            valueTreeNodeChild.setNullValueSuppression(false);
                        }
                    } else {
                        valueTreeNodeChild.setNullValueSuppression(bNVSOfChild);
                    }
                }
            }
            // When the group fails, only children whose type has setting 5 are forced visible.
            // Other children keep the flags they were given above.
            if (!isGroupNVS) {
                vChildren = valueTreeNode.getChildren();
                int max = valueTreeNode.getChildCount();
                for (int index3 = 0; index3 < max; index3++) {
                    valueTreeNodeChild = (XMLValueElement) vChildren
                            .get(index3);
                    if (valueTreeNodeChild.getType()
                            .getNullValueSuppression()
                        == 5) {
                        valueTreeNodeChild.setNullValueSuppression(false);
                    }
                }
                bElementHasNullValue = false;
            }
        }
        else {
            for (index = 0; index < iElementCount; index++) {
                typeTreeNodeChild = (XMLTypeElement) typeTreeNode
                        .getChild(index);
                String sInternalName = typeTreeNodeChild.getInternalName();

                int iValueElementCount = valueTreeNode
                                             .getChildCount(sInternalName);
                iMinOcc = typeTreeNodeChild.getMinOccur();
                // An optional child (minOccur 0) is still created once if it has children of its
                // own or a default value and may occur at most once. Example: minOccur 0, maxOccur
                // 1 and a default value give one created node. Optional repeating children, and
                // optional plain children without a default, are not created.
                if (iMinOcc == 0
                    && (typeTreeNodeChild.getChildCount() > 0
                        || typeTreeNodeChild.getDefaultValue() != null)) {
                    int iMaxOcc = typeTreeNodeChild.getMaxOccur();
                    if (iMaxOcc == 1) {
                        iMinOcc = 1;
                    }
                }

                if (iValueElementCount < iMinOcc) {
                    valueNodeCount += iValueElementCount;
                    for (index2 = iValueElementCount; index2 < iMinOcc; index2++) {
                        valueTreeNode.addChild(
                                typeTreeNodeChild.createValueNode(),
                                valueNodeCount);
                        valueNodeCount += 1;
                    }
                    iValueElementCount = iMinOcc;
                } 
                else {
                    valueNodeCount += iValueElementCount;
                }
                vChildren = valueTreeNode.getChildren(sInternalName);
                boolean bChildrenNVSOfSequence = true;
                // minOccur is read again without the raise above, so the check below uses the
                // schema minimum. With minOccur 0, no occurrence is protected.
                iMinOcc = typeTreeNodeChild.getMinOccur();
                // For setting 3, only a trailing run of suppressed occurrences beyond the minimum
                // stays suppressed. Example: minOccur 1 and three suppressed occurrences: indices
                // 2 and 1 keep their flags, and index 0 is forced visible. If index 1 were
                // visible, indices 1 and 0 would both be forced visible. bNVSCorrection is set
                // once per call and not reset between type children here, so once false it stays
                // false for later type children with setting 3.
                for (index2 = iValueElementCount - 1; index2 >= 0; index2--) {
                    valueTreeNodeChild = (XMLValueElement) vChildren.get(index2);
                    bChildrenNVSOfSequence =
                            completeValueTree(typeTreeNodeChild,
                            valueTreeNodeChild)
                            && bChildrenNVSOfSequence;
                    if (typeTreeNodeChild.getNullValueSuppression()
                        == 3) {
                        bNVSCorrection &= bChildrenNVSOfSequence;
                        if (bNVSCorrection && (index2 < iMinOcc)) {
                            bNVSCorrection = false;
                        }
                        if (!bNVSCorrection) {
                            valueTreeNodeChild.setNullValueSuppression(false);
                        }
                    }
                }
                // The children count as suppressed only if every occurrence of every type child
                // returned true.
                bChildrenNVS &= bChildrenNVSOfSequence;
            }
        }

        // check attributes for null
        Attribute attDefinition = null;
        // A container is created when the value node has none. That way missing attributes can be
        // added and the final check can count them.
        AttributeContainer typeAttributes = typeTreeNode.getAttributes();
        if (typeAttributes != null) {
            String sAttributeName = null;
            AttributeValueContainer valueAttributes =
                    valueTreeNode.getAttributes();
            AttributeValue valueAttribute = null;
            if (valueAttributes == null) {
                valueAttributes = new AttributeValueContainer();
                valueTreeNode.setAttributes(valueAttributes);
            }
            int iTypeAttributeCount = typeAttributes.getAttributeCount();
            for (index = 0; index < iTypeAttributeCount; index++) {
                attDefinition = typeAttributes.getAttribute(index);

                // get the name of the (possible) xml attribute
                sAttributeName = attDefinition.getInternalName();
                int iAttNvs = attDefinition.getNullValueSuppression();
                valueAttribute = valueAttributes.getAttribute(sAttributeName);

                // A missing attribute is created from its definition, which supplies the default
                // value. It is left out only if its setting is nonzero, the element is null, the
                // default is empty and all children are suppressed.
                if (valueAttribute == null) {
                    if (iAttNvs == 0
                        || bElementHasNullValue == false
                        || attDefinition.getDefaultValue().length() > 0
                        || bChildrenNVS == false) {
                        AttributeValue newAttribute = 
                            attDefinition.createValueNode();
                        valueAttributes.addAttribute(newAttribute);
                    }
                } 
                else { // check for null value
                    // An existing attribute with setting 1 is deleted when its value is null. One
                    // with setting 4 is deleted when the element itself is null, unless the
                    // element's setting is 5.
                    boolean isNullAttribute = XMLRuntimeMethods.isNullValue(valueAttribute);
                    if (iAttNvs == 1
                        && isNullAttribute) {
                        valueAttributes.deleteAttribute(sAttributeName);
                    } 
                    else if (iAttNvs == 4
                             && bElementHasNullValue) {
                        if (typeTreeNode.getNullValueSuppression() !=
                                5) {
                            valueAttributes.deleteAttribute(sAttributeName);
                        } 
                        else {
                            // Under element setting 5 the attribute is kept but counted as
                            // suppressed, so it does not stop the element from being suppressed
                            // below.
                            valueAttributes.incrementSuppressCount();
                        }
                    }
                }
            }
        }
        // With a nonzero setting, the node is flagged as suppressed only if it is null, its
        // children are suppressed and every remaining attribute is counted as suppressed.
        // Otherwise it returns false.
        int iNvs = typeTreeNode.getNullValueSuppression();
        if (iNvs != 0) {
            if (bElementHasNullValue == true && bChildrenNVS == true) {
                AttributeValueContainer localAtts =
                        valueTreeNode.getAttributes();
                // Example: three attributes with one counted as suppressed leave two, so the
                // element stays visible and the call returns false.
                if ((localAtts != null)
                    && ((localAtts.getAttributeCount() -
                            localAtts.getSuppressCount()) != 0)) {
                    bChildrenNVS = false;
                } 
                else {
                    valueTreeNode.setNullValueSuppression(true);
                }
            } 
            else {
                bChildrenNVS = false;
            }
        } 
        else {
            // For setting 0, an empty, nillable element whose children are absent or all
            // suppressed gets xsi:nil="true" among its attributes. containingNillableElements
            // records this for write(XMLStreamWriter). This branch always returns false, so such
            // an element is never suppressed.
            if (valueTreeNode.getValue().length() == 0
                && (valueTreeNode.getChildCount() == 0 || bChildrenNVS)
                && typeTreeNode.isNillable()) {
                AttributeValueContainer avc = valueTreeNode.getAttributes();
                if (avc == null) {
                    avc = new AttributeValueContainer();
                    valueTreeNode.setAttributes(avc);
                }
                Attribute nilAttribute = new Attribute("xsi",
                                                       "http://www.w3.org/2001/XMLSchema-instance",
                                                       "nil",
                                                       "true",
                                                       0);
                avc.addAttribute(new AttributeValue(nilAttribute, "true"));
                containingNillableElements = true;
            }
            bChildrenNVS = false;
        }
        return bChildrenNVS;
    }
    /**
     * StAX variant of write. It uses the same encoding and version setup, the same output
     * condition and the same DOCTYPE selection as the stream variant. It can also wrap the
     * document in a SOAP envelope and body, omits the XML declaration for web service
     * repositories, flushes the writer at the end, and logs the trace exit in its finally block.
     */
    @Override
    protected void write(XMLStreamWriter writer) throws XMLException {
        if (XMLRuntimeTrace.bTraceOn) {
            Trace.enterMethod(Trace.M2,
                    5,
                    32,
                    104);
        }
        xmlStreamWriter = writer;
        sXmlDeclEncoding = getEncoding();

        // maps the target encoding
        sJavaEncoding = XMLFileEncoding.lookUpEncoding(sXmlDeclEncoding);
        if (sJavaEncoding == null) {
            sJavaEncoding = sXmlDeclEncoding;
        }
        documentHandler.getContextInfo().setDefaultEncoding(sXmlDeclEncoding);

        if (contextInfo.getXmlVersion() == 1) {
            sXmlDeclVersion = "1.1";
        } 
        else {
            sXmlDeclVersion = "1.0";
        }

        // Only documents in which completeValueTree added an xsi:nil attribute get the xsi
        // namespace, added to the root type's namespace definitions so the root declares it.
        if (containingNillableElements) {
            xmlTypeElementRoot.addNameSpaceDefinition("xsi",
                    "http://www.w3.org/2001/XMLSchema-instance");
        }
        try {
            if (xmlRuntimeRepository.isServer()
                || contextInfo.getService() == null
                || contextInfo.getService().getReliable() == 0) {
                xmlNamespaceContainer.clear();
                if (XMLRuntimeTrace.bTraceOn) {
                    traceWriteDocument();
                    xmlNamespaceContainer.clear();
                }
                if (!xmlRuntimeRepository.isWebService()) {
                    writer.writeStartDocument(sXmlDeclEncoding, sXmlDeclVersion);
                }
                // When wrapped, the content sits inside SOAP-ENV:Envelope and SOAP-ENV:Body. The
                // prefix is bound on the envelope by writeNamespace. The two writeEndElement calls
                // after the content close the body and then the envelope.
                if (contextInfo.isWrappedXml()) {
                    xmlStreamWriter.writeStartElement("SOAP-ENV", 
                            "Envelope", 
                            "http://schemas.xmlsoap.org/soap/envelope/");
                    xmlStreamWriter.writeNamespace("SOAP-ENV",
                            "http://schemas.xmlsoap.org/soap/envelope/");
                    xmlStreamWriter.writeStartElement("SOAP-ENV", 
                            "Body", 
                            "http://schemas.xmlsoap.org/soap/envelope/");
                }
                XMLTypeElement doctypeRoot = xmlValueElementRoot.getType();
                if (doctypeRoot != null) {
                    doctypeRoot = (XMLTypeElement) doctypeRoot.getParent();
                    if (doctypeRoot != null) {
                        int iMax = doctypeRoot.getChildCount();
                        if (iMax > 1) {
                            for (int i = 1; i < iMax; i++) {
                                XMLTypeElement doctypeNode = (XMLTypeElement) doctypeRoot
                                        .getChild(i);
                                // writeDTD takes the complete DOCTYPE text, built the same way as
                                // in the byte variant. When wrapped, it follows the SOAP start
                                // elements.
                                writer.writeDTD("<!DOCTYPE " + doctypeNode.getDefaultValue() + " >");
                            }
                        }
                    }
                }
                writeDocumentWithXMLStreamWriter(xmlValueElementRoot);
                if (contextInfo.isWrappedXml()) {
                    xmlStreamWriter.writeEndElement();
                    xmlStreamWriter.writeEndElement();
                }
                // Pushes buffered output to the underlying target. The writer is neither closed
                // nor kept.
                xmlStreamWriter.flush();
            }
        } 
        catch (XMLStreamException e) {
            XMLException ee = new XMLException(80,
                    e);
            throw ee;
        } 
        catch (UnsupportedEncodingException e) {
            XMLException ee = new XMLException(80,
                    e);
            throw ee;
        } 
        catch (IOException e) {
            XMLException ee = new XMLException(80,
                    e);
            throw ee;
        } finally {
            // The writer reference is cleared on every exit, and the trace exit is logged even
            // when an exception propagates.
            xmlStreamWriter = null;
            if (XMLRuntimeTrace.bTraceOn) {
                Trace.leaveMethod(Trace.M2,
                        5,
                        32,
                        104);
            }
        }
    }
    /**
     * Recursive StAX counterpart of writeDocumentWithOutputStream. StAX needs namespace and
     * attribute events right after writeStartElement, before any text or child. So the order here
     * is start element, namespace declarations, attributes, text, children, end element, with
     * namespaces before attributes, unlike the byte variant. Each visible element gets its own
     * writeEndElement.
     */
    private void writeDocumentWithXMLStreamWriter(XMLValueElement xmlValueCursor)
                                                throws IOException,
                                                UnsupportedEncodingException,
                                                XMLStreamException {
        if (!xmlValueCursor.isNullValueSuppression()) {
            int index = 0;

            XMLTypeElement xmlTypeCursor = xmlValueCursor.getType();
            
            // Prefix, local name and URI come from the type. With a writer that does not repair
            // namespaces, this does not declare the prefix; the change-list declarations below do
            // that.
            xmlStreamWriter.writeStartElement(
                    xmlTypeCursor.getPrefix(),
                    xmlTypeCursor.getLocalname(), 
                    xmlTypeCursor.getUri());

            XMLNamespaceContainer elementNamespaceContainer =
                    xmlValueCursor.getType().getNamespaceContainer();
            
            xmlNamespaceContainer.add(elementNamespaceContainer);
            Vector<XMLNamespace> namespaces =
                                xmlNamespaceContainer.getChangeList();
            int iNamespaces = namespaces.size();
            for (index = 0; index < iNamespaces; index++) {
                XMLNamespace xmlnamespace = namespaces.get(index);
                xmlStreamWriter.writeNamespace(
                        xmlnamespace.getPrefix(),
                        xmlnamespace.getUri());
            }
            xmlNamespaceContainer.resetChangeList();

            AttributeValueContainer attributeValueContainer =
                                    xmlValueCursor.getAttributes();
            if (attributeValueContainer != null) {
                int iAttributes = attributeValueContainer.getAttributeCount();
                for (index = 0; index < iAttributes; index++) {
                    AttributeValue valueAttribute =
                            attributeValueContainer.getAttribute(index);
                    try {
                        Attribute localTypeAtt = valueAttribute.getType();
                        String localUri = localTypeAtt.getUri();
                        // An attribute with a namespace URI is written in the URI form, so the
                        // writer supplies the prefix bound to that URI. An attribute without a URI
                        // is written unqualified. A failing attribute is printed and skipped, and
                        // the remaining attributes and the element are still written.
                        if (localUri != null && localUri.length() > 0) {
                            xmlStreamWriter.writeAttribute(localUri, 
                                    localTypeAtt.getLocalname(), 
                                    XMLRuntimeMethods.formatValueToXml(valueAttribute));
                        }
                        else {
                            xmlStreamWriter.writeAttribute( 
                                    localTypeAtt.getLocalname(), 
                                    XMLRuntimeMethods.formatValueToXml(valueAttribute));
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Text is written before the children, and a null result writes no text.
            String value = XMLRuntimeMethods.formatValueToXml(xmlValueCursor);
            if (value != null) {
                xmlStreamWriter.writeCharacters(value);
            }
            
            ArrayList<? extends BaseValueNodeImpl> vChildren =
                    xmlValueCursor.getChildren();
            
            int iChildCount = vChildren.size();
            
            if (!xmlValueCursor.getValue().equals("")
                || iChildCount != 0) {
                if (iChildCount > 0) {
                    // Same per-child restore of the namespace scope as in the byte variant.
                    XMLNamespaceContainer privatNamespaceContainer =
                            (XMLNamespaceContainer) xmlNamespaceContainer.clone();
                    for (index = 0; index < iChildCount; index++) {
                        writeDocumentWithXMLStreamWriter(
                                (XMLValueElement) vChildren.get(index));
                        xmlNamespaceContainer =
                                (XMLNamespaceContainer) privatNamespaceContainer
                                .clone();
                    }
                }
            }
            xmlStreamWriter.writeEndElement();
        }
    }
    @Override
    protected void writeAXIOM() throws XMLException {
    }
    /**
     * AXIOM counterpart of the value-tree completeValueTree. It works on an OMElement directly: it
     * creates missing child elements with the factory, detaches suppressed ones and adds
     * attributes, instead of setting flags. It never detaches the element it was called on. When
     * that element returns true, the recursive caller drops it through its group list (settings 5
     * and 7) or through its removal step (default branch). Type children are visited from last to
     * first, so the first element kept for a later type child can anchor insertions before it.
     */
    @Override
    protected boolean completeValueTree(XMLTypeElement typeTreeNode,
                                        OMElement omElement) {
        boolean                 bChildrenNVS        = true;
        boolean                 bNVSCorrection      = true;
        int                     groupElementCheck   = -1;

        List<OMElement>         groupElementsToRemove = null;
        boolean                 isGroupNVS          = false;
        Iterator<OMElement>     iterator            = null;
        int                     index               = 0;
        int                     index2              = 0;
        int                     iExistingElements   = 0;
        int                     iTypeTreeNodeType   = typeTreeNode
                                                                .getNodeType();

        int                     iTypeTreeNodeChildCount = typeTreeNode
                                                                .getChildCount();
        XMLTypeElement          typeTreeNodeChild   = null;
        QName                   searchQName         = null;
        QName                   qname               = null;
        OMElement               omElementChild      = null;
        int                     iMinOcc             = 0;
        OMElement               omNext              = null;
        OMElement               omRemove            = null;
        int                     nvsType             = 0;
        int                     nvsChild            = 0;
        int                     initial, iii;
        int                     listSize            = 0;
        AttributeContainer      typeAttributes      = null;
        OMAttribute             valueAttribute      = null;
        int                     iAttNvs             = 0;
        int                     mustExistAttributes = 0;
        Attribute               typeAtt             = null;
        int                     iTypeAttributeCount = 0;
        int                     iNvs                = 0;
        boolean                 bElementHasNullValue;
        boolean                 isNullAttribute     = false;

        bElementHasNullValue = typeTreeNode.getNullValueSuppression()
                                != 0
                                ? true : false;

        // As in the value-tree variant, only a nonzero setting lets the element count as null.
        // isNullValue3 receives the type as well as the element.
        if (bElementHasNullValue) {
            bElementHasNullValue = bElementHasNullValue
                        && XMLRuntimeMethods.isNullValue3
                                             (typeTreeNode, omElement);
        }

        // The removal list exists only for group settings 5 and 7, and elements are detached from
        // it after all type children are done.
        if (iTypeTreeNodeType == 3) {
            groupElementCheck = typeTreeNode.getNVSForGroupElements();
            if (groupElementCheck == 5
                || groupElementCheck == 7) {
                isGroupNVS = true;
                groupElementsToRemove = new ArrayList<OMElement>();
            }
        }
        // omRemindFirstElement is the anchor: the first element kept by the nearest later type
        // child that kept any. list holds the current type child's elements, existing ones first
        // and created ones after them, and is emptied at the end of every iteration.
        OMElement omRemindFirstElement = null;
        List<OMElement> list = new ArrayList<OMElement>();
        int lastVisit = 0;
        int nonAddedNodes = 0;

        // following loop from last to first
        for (index = iTypeTreeNodeChildCount - 1; index >= 0; index--) {
            typeTreeNodeChild = (XMLTypeElement) typeTreeNode
                    .getChild(index);
            // As in the group branches of the value-tree variant, a minOccur of 0 is raised to 1
            // for the creation below.
            iMinOcc = typeTreeNodeChild.getMinOccur();
            if (iMinOcc == 0) {
                iMinOcc = 1;
            }
            iExistingElements = 0;

            searchQName = typeTreeNodeChild.getSearchQName();
            qname = typeTreeNodeChild.getQNameWithPrefix();
            // getFirstChildWithName only tests whether any occurrence exists. If none does,
            // iMinOcc new elements are created with the child's non-null default as text and put
            // in the list. nonAddedNodes then becomes positive, marking that this iteration must
            // insert elements.
            omElementChild = omElement.getFirstChildWithName(searchQName);
            if (omElementChild == null) {
                int fillIndex;
                OMElement elem;
                for (fillIndex = 0; fillIndex < iMinOcc; fillIndex++) {
                    if (typeTreeNodeChild.isGlobalNamespace()) {
                        elem = omFactory.createOMElement(qname.getLocalPart(), 
                            omFactory.createOMNamespace(
                                    qname.getNamespaceURI(), null));
                    }
                    else {
                        elem = omFactory.createOMElement(qname);
                    }
                    elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
                    list.add(0, elem);
                    lastVisit = iMinOcc;
                    nonAddedNodes += iMinOcc;
                }
            }
            else {
                int fillIndex;
                OMElement elem;
                omElementChild = null;
                // Existing occurrences fill the list from position 0 in document order, and
                // created elements are inserted after them at iExistingElements. Example: two
                // existing and minOccur 3 give the two existing elements plus one created one;
                // lastVisit is 3 and nonAddedNodes grows by 1. lastVisit ends as the larger of the
                // existing count and the minimum.
                iterator = omElement.getChildrenWithName(searchQName);
                while (iterator.hasNext()) {
                    omNext = iterator.next();
                    list.add(iExistingElements, omNext);
                    iExistingElements++;
                }
                for (fillIndex = iExistingElements; fillIndex < iMinOcc; fillIndex++) {
                    if (typeTreeNodeChild.isGlobalNamespace()) {
                        elem = omFactory.createOMElement(qname.getLocalPart(), 
                            omFactory.createOMNamespace(
                                    qname.getNamespaceURI(), null));
                    } else {
                        elem = omFactory.createOMElement(qname);
                    }
                    elem.setText(typeTreeNodeChild.getNonNullDefaultValue());
                    list.add(iExistingElements, elem);
                }
                lastVisit = fillIndex;
                nonAddedNodes += fillIndex - iExistingElements;
            }
            boolean bNVSOfChild = true;
            // Occurrences are collected for removal while every result so far was true. The first
            // false result ends group suppression, after which nothing is removed for this group.
            // Detaching waits until all type children are done, because the decision depends on
            // every member.
            if (groupElementCheck == 5) {
                for (index2 = lastVisit - 1; index2 >= 0; index2--) {
                    bNVSOfChild = completeValueTree(
                                                typeTreeNodeChild,
                                                list.get(index2));
                    bChildrenNVS = bChildrenNVS && bNVSOfChild;
                    if (isGroupNVS) {
                        if (!bChildrenNVS) {
                            isGroupNVS = false;
                        } else {
                            groupElementsToRemove.add(list.get(index2));
                        }
                    }
                }

            }
            else if (groupElementCheck == 7) {
                // Occurrences of setting-5 children are collected while the group holds.
                // Occurrences of setting-1 children that returned true are collected regardless
                // and are removed even if the group fails.
                for (index2 = lastVisit - 1; index2 >= 0; index2--) {
                    bNVSOfChild = completeValueTree(
                                                    typeTreeNodeChild,
                                                    list.get(index2));
                    bChildrenNVS = bChildrenNVS && bNVSOfChild;
                    if (isGroupNVS) {
                        if (typeTreeNodeChild.getNullValueSuppression()
                                == 5) {
                            if (!bNVSOfChild) {
                                isGroupNVS = false;
                            } else {
                                groupElementsToRemove.add(list.get(index2));
                            }
                        }
                    }
                    if (bNVSOfChild &&
                        typeTreeNodeChild.getNullValueSuppression()
                        == 1) {
                        groupElementsToRemove.add(list.get(index2));
                    }
                }
            }
            else {
                // Setting 3 keeps the trailing-run rule of the value-tree variant, using the
                // schema minimum re-read here; bNVSCorrection restarts for each type child. Any
                // other nonzero setting drops each occurrence that returned true. Dropped
                // occurrences leave the list; existing ones (index below iExistingElements) are
                // also detached, while created ones were never attached. Example: minOccur 1 and
                // three suppressed occurrences under setting 3 remove indices 2 and 1 only.
                bNVSCorrection = true;
                nvsType = typeTreeNodeChild.getNullValueSuppression();
                iMinOcc = typeTreeNodeChild.getMinOccur();
                for (index2 = lastVisit - 1; index2 >= 0; index2--) {
                    bNVSOfChild = completeValueTree(
                                                    typeTreeNodeChild,
                                                    list.get(index2));
                    bChildrenNVS = bChildrenNVS && bNVSOfChild;
                    if (nvsType == 3) {
                        bNVSCorrection &= bNVSOfChild;
                        if (bNVSCorrection && index2 < iMinOcc) {
                            bNVSCorrection = false;
                        }
                        if (bNVSCorrection) {
                            omRemove = list.remove(index2);
                            if (index2 < iExistingElements) {
                                omRemove.detach();
                                iExistingElements--;
                            }
                        } 
                    }
                    else if (nvsType != 0
                                && bNVSOfChild) {
                        omRemove = list.remove(index2);
                        if (index2 < iExistingElements) {
                            omRemove.detach();
                            iExistingElements--;
                        }
                    }
                }
            }
            // With no created elements nothing needs inserting. The first kept element, if any,
            // becomes the anchor for the next, earlier type child.
            if (nonAddedNodes == 0) {
                listSize = list.size();
                if (listSize > 0) {
                    omRemindFirstElement = list.get(0);
                }
                list.clear();
            }
            if (nonAddedNodes > 0) {
                listSize = list.size();
                // If existing elements remain, the created ones are chained after the last
                // existing one in list order. Example: existing E1, E2 and created N: N is
                // inserted after E2, and E1 becomes the anchor.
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
                    // Without existing elements, created ones go before the anchor. They are
                    // inserted from last to first, so the repeated insertSiblingBefore leaves them
                    // in list order. Without an anchor, no later type child kept an element, so
                    // they are appended at the end of the element's children.
                    if (omRemindFirstElement != null) {
                        for (int addIndex = listSize - 1; addIndex >= 0; addIndex--) {
                            OMElement elem = list.get(addIndex);
                            omRemindFirstElement.insertSiblingBefore(elem);
                            omRemindFirstElement = elem;
                        }
                    }
                    else if (listSize > 0) {
                        for (OMElement elem : list) {
                            omElement.addChild(elem);
                        }
                        omRemindFirstElement = list.get(0);
                    }
                    list.clear();
                    lastVisit = 0;
                    nonAddedNodes = 0;
                }
            }
        }
        // Group removals happen only now, after every member has been completed. The parent check
        // skips any element that is not attached.
        if (groupElementCheck == 5) {
            if (isGroupNVS && groupElementsToRemove != null
                    && !groupElementsToRemove.isEmpty()) {
                initial = groupElementsToRemove.size() - 1;
                for (iii = initial; iii >= 0; iii--) {
                    omRemove = groupElementsToRemove.get(iii);
                    if (omRemove.getParent() != null) {
                        omRemove.detach();
                    }
                }
                groupElementsToRemove.clear();
            }
        } 
        else if (groupElementCheck == 7) {
            if (groupElementsToRemove != null
                    && !groupElementsToRemove.isEmpty()) {
                initial = groupElementsToRemove.size() - 1;
                for (iii = initial; iii >= 0; iii--) {
                    omRemove = groupElementsToRemove.get(iii);
                    // The type child is looked up by the element's QName string to read its own
                    // setting. Setting-1 elements are always detached; setting-5 elements only if
                    // the whole group stayed suppressible.
                    XMLTypeElement child = (XMLTypeElement) typeTreeNode
                            .getChild(omRemove.getQName().toString());
                    nvsChild = child.getNullValueSuppression();
                    if ((nvsChild == 1
                         || (isGroupNVS 
                             && nvsChild == 5))) {
                        if (omRemove.getParent() != null) {
                            omRemove.detach();
                        }
                    }
                }
                groupElementsToRemove.clear();
            }
        }
        if (nonAddedNodes > 0) {
            listSize = list.size();
            if (listSize > 0) {
                omRemindFirstElement = list.get(0);
                omElement.addChild(omRemindFirstElement);
            }
            for (int ii = 1; ii < listSize; ii++) {
                omNext = list.get(ii);
                omRemindFirstElement.insertSiblingAfter(omNext);
                omRemindFirstElement = omNext;
            }
        }
        // A missing attribute is added with its default value under the same condition as in the
        // value-tree variant. Each added attribute counts as one that must exist, which later
        // stops the element from being suppressed.
        typeAttributes = typeTreeNode.getAttributes();
        if (typeAttributes != null) {
            iTypeAttributeCount = typeAttributes.getAttributeCount();
            for (index = 0; index < iTypeAttributeCount; index++) {
                typeAtt = typeAttributes.getAttribute(index);
                // get the (possible) xml attribute
                iAttNvs = typeAtt.getNullValueSuppression();
                valueAttribute = omElement.getAttribute(typeAtt.getQName());
                if (valueAttribute == null) {
                    if (iAttNvs == 0
                        || bElementHasNullValue == false
                        || typeAtt.getDefaultValue().length() > 0
                        || bChildrenNVS == false) {
                        omElement.addAttribute(omFactory.createOMAttribute(
                                typeAtt.getLocalname(),
                                omFactory.createOMNamespace(
                                        typeAtt.getUri(), 
                                        typeAtt.getPrefix()), 
                                typeAtt.getDefaultValue()));
                        mustExistAttributes++;
                    }
                } 
                else { // check for null value
                    // Once any xsi:nil has been added by this writer, existing attributes are no
                    // longer checked for null, and each counts as one that must exist.
                    if (containingNillableElements) {
                        mustExistAttributes++;
                    } 
                    else {
                        isNullAttribute =
                                XMLRuntimeMethods.isNullValue3(typeAtt, valueAttribute);
                        if (iAttNvs == 1
                            && isNullAttribute) {
                            omElement.removeAttribute(valueAttribute);
                        } 
                        else if (iAttNvs == 4
                                 && bElementHasNullValue) {
                            // Under element setting 5 a setting-4 attribute is kept but not
                            // counted, mirroring the suppress count of the value-tree variant.
                            if (typeTreeNode.getNullValueSuppression()
                                    != 
                                    5) {
                                omElement.removeAttribute(valueAttribute);
                            }
                        } 
                        else {
                            // Any other existing attribute makes the element visible. Examples are
                            // a non-null one with setting 1, one with setting 0, or one with
                            // setting 4 on a non-null element.
                            bChildrenNVS = false;
                        }
                    }
                }
            }
        }
        // Only a null element with all children suppressed and no attribute that must exist
        // returns true. Nothing is flagged here; the caller acts on the result.
        iNvs = typeTreeNode.getNullValueSuppression();
        if (iNvs != 0) {
            if (bElementHasNullValue == true && bChildrenNVS == true) {

                if (mustExistAttributes > 0 ) {
                    bChildrenNVS = false;
                } 
            } 
            else {
                bChildrenNVS = false;
            }
        } 
        else {
            // For setting 0, a nillable element with no text and with no child elements, or only
            // suppressed ones, gets xsi:nil="true" in the xsi namespace, and
            // containingNillableElements is set. The result is always false.
            if (omElement.getText().length() == 0
                && (omElement.getFirstElement() == null || bChildrenNVS)
                && typeTreeNode.isNillable()) {
                OMAttribute nilAttribute = omFactory.createOMAttribute("nil",
                     omFactory.createOMNamespace(
                             "http://www.w3.org/2001/XMLSchema-instance",
                             "xsi"),  
                     "true");
                omElement.addAttribute(nilAttribute);
                containingNillableElements = true;
            }
            bChildrenNVS = false;
        }
        return bChildrenNVS;
    }
}
