/*
 * Stand-in for com.renredex.dom.DOM of the outside SAX-based DOM toolkit, which no registry
 * serves: creates, reads and writes org.w3c.dom documents. Reading hands on to the JDK's JAXP
 * parser (so the SAX driver named in the property "sax.driver" is not needed), writing to the
 * DOMWriter set, by default util.XMLWriter. Only the members its callers in this tree use.
 */
package com.renredex.dom;

import com.renredex.dom.util.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOM {

    /** Creates the nodes through the JDK's DOM implementation. */
    public static DOMFactory DEFAULT_FACTORY = new DOMFactory() {

        public Document createDocument(DOM dom, String qualifiedName) {
            return newBuilder().getDOMImplementation().createDocument(null, qualifiedName, null);
        }

        public DocumentType createDocumentType(Document document) {
            Element root = document.getDocumentElement();
            return document.getImplementation()
                .createDocumentType(root == null ? "" : root.getTagName(), null, null);
        }

        public Element createElement(Document document, String tagName) {
            return document.createElement(tagName);
        }

        public DocumentFragment createDocumentFragment(Document document) {
            return document.createDocumentFragment();
        }

        public Text createTextNode(Document document, String data) {
            return document.createTextNode(data);
        }

        public Comment createComment(Document document, String data) {
            return document.createComment(data);
        }

        public CDATASection createCDATASection(Document document, String data) {
            return document.createCDATASection(data);
        }

        public ProcessingInstruction createProcessingInstruction(Document document, String target,
                                                                 String data) {
            return document.createProcessingInstruction(target, data);
        }

        public Attr createAttribute(Document document, String name) {
            return document.createAttribute(name);
        }

        public EntityReference createEntityReference(Document document, String name) {
            return document.createEntityReference(name);
        }

        public Entity createEntity(Document document, String name, String publicId,
                                   String systemId, String uri) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "entities are not created");
        }

        public Notation createNotation(Document document, String name, String publicId,
                                       String systemId) {
            throw new DOMException(DOMException.NOT_SUPPORTED_ERR, "notations are not created");
        }
    };

    private DOMWriter writer = new XMLWriter();
    private Exception exception;

    public DOM() {
    }

    private static DocumentBuilder newBuilder() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new document whose document element has the given name. */
    public Document createDocument(String rootName) {
        return DEFAULT_FACTORY.createDocument(this, rootName);
    }

    public Document readDocument(Reader reader) throws IOException, SAXException {
        return newBuilder().parse(new InputSource(reader));
    }

    public Document readDocument(URL url) throws IOException, SAXException {
        try (InputStream in = url.openStream()) {
            InputSource source = new InputSource(in);
            source.setSystemId(url.toString());
            return newBuilder().parse(source);
        }
    }

    /** The JAXP parser needs none of the toolkit's properties (e.g. the SAX driver "sax.driver"). */
    public void setProperty(String name, String value) {
    }

    public void setWriter(DOMWriter writer) {
        this.writer = writer;
    }

    /** Writes to the named file. */
    public boolean writeDocument(Document document, String file) {
        return write(document, file);
    }

    public boolean writeDocument(Document document, PrintStream out) {
        return write(document, out);
    }

    private boolean write(Document document, Object output) {
        exception = null;
        boolean ok = writer.write(this, document, output);
        if (!ok && exception != null) {
            System.err.println("DOM: document not written: " + exception);
        }
        return ok;
    }

    /** Called by a DOMWriter that failed. */
    public void setException(Exception e) {
        exception = e;
    }
}
