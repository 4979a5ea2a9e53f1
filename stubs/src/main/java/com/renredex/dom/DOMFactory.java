/*
 * Stand-in for the interface com.renredex.dom.DOMFactory of the outside SAX-based DOM toolkit,
 * which no registry serves: the node factory a DOM builds its documents with. Only the members
 * its callers in this tree use.
 */
package com.renredex.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public interface DOMFactory {

    Document createDocument(DOM dom, String qualifiedName);

    DocumentType createDocumentType(Document document);

    Element createElement(Document document, String tagName);

    DocumentFragment createDocumentFragment(Document document);

    Text createTextNode(Document document, String data);

    Comment createComment(Document document, String data);

    CDATASection createCDATASection(Document document, String data);

    ProcessingInstruction createProcessingInstruction(Document document, String target, String data);

    Attr createAttribute(Document document, String name);

    EntityReference createEntityReference(Document document, String name);

    Entity createEntity(Document document, String name, String publicId, String systemId, String uri);

    Notation createNotation(Document document, String name, String publicId, String systemId);
}
