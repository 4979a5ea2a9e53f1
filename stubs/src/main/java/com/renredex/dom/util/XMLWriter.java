/*
 * Stand-in for com.renredex.dom.util.XMLWriter of the outside SAX-based DOM toolkit, which no
 * registry serves: the default DOMWriter, writing a node as XML through the JDK's JAXP
 * transformer. A document gets an XML declaration, any other node none.
 */
package com.renredex.dom.util;

import com.renredex.dom.DOM;
import com.renredex.dom.DOMWriter;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XMLWriter implements DOMWriter {

    public XMLWriter() {
    }

    /**
     * @param output a Writer, an OutputStream, a File, or else the name of a file
     */
    public boolean write(DOM dom, Node node, Object output) {
        try {
            StreamResult result;
            if (output instanceof Writer) {
                result = new StreamResult((Writer) output);
            } else if (output instanceof OutputStream) {
                result = new StreamResult((OutputStream) output);
            } else if (output instanceof File) {
                result = new StreamResult((File) output);
            } else {
                result = new StreamResult(new File(String.valueOf(output)));
            }
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,
                                node.getNodeType() == Node.DOCUMENT_NODE ? "no" : "yes");
            t.transform(new DOMSource(node), result);
            if (output instanceof Writer) {
                ((Writer) output).flush();
            } else if (output instanceof OutputStream) {
                ((OutputStream) output).flush();
            }
            return true;
        } catch (Exception e) {
            dom.setException(e);
            return false;
        }
    }
}
