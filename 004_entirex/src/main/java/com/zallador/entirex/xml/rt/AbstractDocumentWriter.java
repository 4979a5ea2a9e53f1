package com.zallador.entirex.xml.rt;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.stream.XMLStreamWriter;

import org.apache.axiom.om.OMElement;

/**
 * Base for writers that fill a value tree from the type tree and serialize it to a stream writer,
 * an AXIOM element or an output stream.
 */
public abstract class AbstractDocumentWriter {
  protected DocumentHandler documentHandler;
  protected StringBuilder sbTraceMessage;
  /** The xmlNamespaceContainer is needed for binding objects. */
  protected XMLNamespaceContainer xmlNamespaceContainer = new XMLNamespaceContainer();

  /** Contains the encoding name for the used encoding. */
  protected String sJavaEncoding;
  /**
   * Indicates if the XML characters should be replaced by character references (true) or should be left like in the
   * value string.
   */
  protected boolean fCharRef = "yes".equalsIgnoreCase(UserSettings //$NON-NLS-1$
      .getUserProperty("entirex.sdk.xml.runtime.useCharacterReference")); //$NON-NLS-1$

  /** The XMLStreamWriter. */
  protected XMLStreamWriter xmlStreamWriter;
  /** The OutputStream. */
  protected OutputStream outputStream;
  /** The Writer. */
  protected Writer writer;
  /** The XMLValueElement. */
  protected XMLValueElement xmlValueElementRoot;
  /** The XMLTypeElement. */
  protected XMLTypeElement xmlTypeElementRoot;

  /** The XMLTypeElement. */
  protected XMLTypeElement xmlTypeElementCursor;
  /** The XMLValueElement. */
  protected XMLValueElement xmlValueElementCursor;

  /** The XMLRuntimeRepository. */
  protected XMLRuntimeRepository xmlRuntimeRepository;
  /** The ContextInfo. */
  protected ContextInfo contextInfo;
  /**
   * The schema namespace static information.
   */
  private String xmlSchemaNamespace;
  /**
   * The schema prefix static information.
   */
  private String xmlSchemaPrefix;

  /** The programContext */
  protected ProgramContext programContext;
  /**
   * Indicator for containing nillable elements within the element tree. Only if this flag is true the namespace for
   * xsi is declared.
   */
  protected boolean containingNillableElements;

  /** The indicator for the usage of the SOAP envelope and body. */
  private boolean withoutEnvelope;

  /** The result object value. */
  protected XMLValueElement resultValueRoot;

  /**
   * @param info The context information.
   */
  protected void setContextInfo(ContextInfo info) {
    contextInfo = info;
  }

  /**
   * @return Returns the withoutEnvelope.
   */
  boolean isWithoutEnvelope() {
    return withoutEnvelope;
  }

  /**
   * @param withoutEnvelope The withoutEnvelope to set.
   */
  void setWithoutEnvelope(boolean withoutEnvelope) {
    this.withoutEnvelope = withoutEnvelope;
  }

  /**
   * Setter method for the writer
   *
   *@param  newWriter  the new writer
   */
  protected void setWriter(Writer newWriter) {
    writer = newWriter;
  }

  /**
   * Setter method for the ouput stream
   *
   *@param  newOutputStream the new output stream
   */
  protected void setOutputStream(OutputStream newOutputStream) {
    outputStream = newOutputStream;
  }

  /**
   * Setter method for the document handler
   *
   *@param  dh  the new document handler
   */
  protected void setDocumentHandler(DocumentHandler dh) {
    documentHandler = dh;
    xmlRuntimeRepository = dh.getXmlRuntimeRepository();
    contextInfo = dh.getContextInfo();
    programContext = contextInfo.getProgramContext();
    // A fault document takes its type tree from the fault context and otherwise from the program's
    // to-XML tree; both cursors start at the root.
    if (contextInfo.isFaultDocument()) {
      xmlTypeElementRoot = contextInfo.getFaultContext().getXmlRoot();
      xmlValueElementRoot = xmlTypeElementRoot.createValueNode();
    } else {
      xmlTypeElementRoot = programContext.getXmlTreeToXml();
      xmlValueElementRoot = xmlTypeElementRoot.createValueNode();
    }
    xmlTypeElementCursor = xmlTypeElementRoot;
    xmlValueElementCursor = xmlValueElementRoot;
  }

  /**
   * @return The result of the current document processing. It may be a root tree or more in the case of SOAP
   *         Envelopes.
   */
  protected XMLValueElement getResult() {
    return resultValueRoot;
  }

  /** Returns the configuration value of encoding. */
  protected String getEncoding() {
    String sEncoding;

    // A configured encoding that is null or blank falls back to "UTF-8".
    if (contextInfo.getUseEncodingOfIncomingDocument()) {
      sEncoding = contextInfo.getEncodingOfIncomingDocument();
    } else {
      sEncoding = contextInfo.getDefaultEncoding();
    }
    if (sEncoding == null || sEncoding.trim().isEmpty()) {
      sEncoding = "UTF-8"; //$NON-NLS-1$
    }
    return sEncoding;
  }

  /**
   * 
   * @return the local name of the current node.
   */
  protected String getLocalname() {
    return xmlValueElementCursor.getName();
  }

  /**
   * Changes the cursor to the parent.
   */
  protected void getParent() {
    // Cursor moves do not check for null: moving past the root or to a missing child leaves the
    // cursor null.
    xmlValueElementCursor = (XMLValueElement) xmlValueElementCursor.getParent();
  }

  /**
   * This method sets the cursor to the child node with the specified name.
   * 
   * @param name
   *          the name of the searched node
   */
  protected void getChild(String name) {
    xmlValueElementCursor = (XMLValueElement) xmlValueElementCursor.getChild(name);
  }

  /**
   * This method sets the cursor to the child node with the specified index.
   * 
   * @param index
   *          the index of the searched node
   */
  protected void getChild(int index) {
    xmlValueElementCursor = (XMLValueElement) xmlValueElementCursor.getChild(index);
  }

  /**
   * Sets a suppressable marker on the current node.
   * 
   * @param suppress
   *          true, if the node should be suppressed or false
   */
  protected void suppressable(boolean suppress) {
    xmlValueElementCursor.setNullValueSuppression(suppress);
  }

  /**
   * 
   * @return the count of children of the current node.
   */
  protected int getChildrenCount() {
    return xmlValueElementCursor.getChildCount();
  }

  /**
   * 
   * @return the count of children of the current node with the specified name.
   */
  protected int getChildrenCount(String name) {
    return xmlValueElementCursor.getChildCount(name);
  }

  /**
   * 
   * @return the value of the current node.
   */
  protected String getValue() {
    return xmlValueElementCursor.getValue();
  }

  /**
   * This method applies the whitespace handling of the parent and the xml:space attribute to the element.
   * 
   * @param xmlValueElement
   *          A XMLValueElement
   */
  protected void specialAttribute(XMLValueElement xmlValueElement) {
    AttributeValueContainer attVContainer = xmlValueElement.getAttributes();
    if (attVContainer != null) {
      XMLValueElement parent = (XMLValueElement) xmlValueElement.getParent();
      String sValue;

      // The parent's whitespace mode is copied first; an xml:space attribute then overrides it,
      // with "preserve" giving 2 and any other value giving 0. Elements without attributes are
      // left unchanged.
      if (parent != null) {
        xmlValueElement.acceptWhitespaces(parent.acceptWhitespaces());
      }
      sValue = attVContainer.getAttributeValue("{http://www.w3.org/XML/1998/namespace}space"); //$NON-NLS-1$
      if (sValue != null) {
        if ("preserve".equals(sValue)) { //$NON-NLS-1$
          xmlValueElement.acceptWhitespaces(2);
        } else {
          xmlValueElement.acceptWhitespaces(0);
        }
      }
    }
  }

  /**
   * Writes the result value tree.
   * 
   * @param xmlValueTree
   *          the xml value tree
   */
  public void write(XMLValueElement xmlValueTree) throws XMLException {
    XMLTypeElement prefixedTypeElement = null;

    // if we are not in the reliable client, we create the xmlValueElements
    if (xmlRuntimeRepository.isServer() || contextInfo.getService() == null
        || contextInfo.getService().getReliable() == 0) {
      if (contextInfo.isFaultDocument()) {
        prefixedTypeElement = contextInfo.getFaultContext().getXmlRoot();
      } else {
        prefixedTypeElement = programContext.getXmlTreeToXml();
      }
      // skip the prefix element with index 0
      prefixedTypeElement = (XMLTypeElement) prefixedTypeElement.getChild(0);
      xmlValueElementRoot = (XMLValueElement) xmlValueTree.getChild(0);
      xmlValueElementCursor = xmlValueElementRoot;
      // When the value tree has no child, an empty value tree is created from the type tree so
      // output is still produced.
      if (xmlValueElementCursor == null) {
        xmlValueElementRoot = prefixedTypeElement.createValueNode();
        xmlValueElementCursor = xmlValueElementRoot;
        xmlTypeElementRoot = prefixedTypeElement;
        xmlTypeElementCursor = prefixedTypeElement;
      } else {
        xmlTypeElementRoot = xmlValueElementRoot.getType();
        xmlTypeElementCursor = xmlTypeElementRoot;
      }
      // Set types for all value elements, ensure that the value tree is filled
      // completely with correct informations
      completeValueTree(xmlTypeElementCursor, xmlValueElementCursor);
      // The xsi namespace is declared only after completion has found nillable elements, so it is
      // missing unless completeValueTree set the flag.
      if (containingNillableElements) {
        xmlTypeElementRoot.addNameSpaceDefinition("xsi", //$NON-NLS-1$
            "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$
      }
    }

    // Output target order: a set stream writer first, then AXIOM when the output mode is 2 or an
    // OM request is present, then the output stream; with none of these nothing is written.
    if (xmlStreamWriter != null) {
      write(xmlStreamWriter);
    } else {
      if (documentHandler.getOutputMode() == 2 || documentHandler.omReq != null) {
        writeAXIOM();
      } else {
        if (outputStream != null) {
          write(outputStream);
        }
      }
    }

  }

  /**
   * Hook method for writing the value tree to an output stream.
   */
  protected abstract void write(OutputStream outputstream) throws XMLException;

  /**
   * Hook method for writing the value tree to an xml stream writer.
   */
  protected abstract void write(XMLStreamWriter xmlstreamwriter) throws XMLException;

  /** Hook method for writing an axiom element. */
  protected abstract void writeAXIOM() throws XMLException;

  /**
   * Hook method for completing the value tree with map
   */
  protected abstract boolean completeValueTree(XMLTypeElement xmltypeelement, XMLValueElement xmlvalueelement);

  /**
   * Hook method for completing the value tree with values.
   */
  protected abstract boolean completeValueTree(XMLTypeElement xmltypeelement, OMElement omElement);

  /**
   * @return Returns the xmlStreamWriter.
   */
  protected XMLStreamWriter getXmlStreamWriter() {
    return xmlStreamWriter;
  }

  /**
   * @param xmlstreamwriter The xmlStreamWriter to set.
   */
  protected void setXmlStreamWriter(XMLStreamWriter xmlstreamwriter) {
    xmlStreamWriter = xmlstreamwriter;
  }

  /**
   * @return Returns the containingNillableElements.
   */
  protected boolean isContainingNillableElements() {
    return containingNillableElements;
  }

  /**
   * @param containingnillableelements The containingNillableElements to set.
   */
  protected void setContainingNillableElements(boolean containingnillableelements) {
    containingNillableElements = containingnillableelements;
  }

  /**
   * @return Returns the xmlSchemaNamespace.
   */
  protected String getXmlSchemaNamespace() {
    return xmlSchemaNamespace;
  }

  /**
   * @param schemaNamespace The xmlSchemaNamespace to set.
   */
  protected void setXmlSchemaNamespace(String schemaNamespace) {
    xmlSchemaNamespace = schemaNamespace;
  }

  /**
   * @return Returns the xmlSchemaPrefix.
   */
  protected String getXmlSchemaPrefix() {
    return xmlSchemaPrefix;
  }

  /**
   * @param schemaPrefix The xmlSchemaPrefix to set.
   */
  protected void setXmlSchemaPrefix(String schemaPrefix) {
    xmlSchemaPrefix = schemaPrefix;
  }

}
