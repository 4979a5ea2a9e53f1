/*
 * Writes a DOM node and its subtree as indented XML, one tag per line, with each level of children
 * one tab deeper. write chooses the target from the output object and stores a PrettyWriter in the
 * out field, which writeNode and writeChildNodes rely on. out is cleared when write finishes.
 * Failures are not thrown; they go to dom.setException and write returns false. Node types other
 * than document, element, CDATA, text, processing instruction and comment print nothing.
 */
package com.zallador.entirex.corba.rpc;

import com.renredex.dom.DOM;
import com.renredex.dom.DOMWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrettyXmlWriter implements DOMWriter {

	PrettyWriter out;
	
/** Prints the specified node to output. */
public boolean
write( DOM dom, Node node, Object output){
	boolean rc=false;
	Writer fw = null;
	try {
		// A Writer or OutputStream is wrapped as given and only flushed. A File, or any other
		// object turned into a path by toString, gets a FileWriter that this method opens and
		// closes. A null output throws NullPointerException, which the catch reports like any
		// other failure.
		if (output instanceof Writer) out = new PrettyWriter ( (Writer) output);
			else if (output instanceof File) out = new PrettyWriter( fw = new FileWriter((File) output) );
		else if (output instanceof java.io.OutputStream) out = new PrettyWriter( (OutputStream) output);
		else if (output==null) throw new NullPointerException("output unknown");
		else out = new PrettyWriter( fw = new FileWriter(new File(output.toString())) );
		writeNode(node);
		out.flush();		
		if (fw != null) fw.close();
		// rc becomes true only if writing, flushing and closing all succeeded.
		rc = true;
	} catch (Exception e) {
		dom.setException(e);
	} finally {
		if (fw != null) {
			try {
				if (out != null) out.flush();
				fw.close();
			} catch (Exception e) {
			}
		}
		out = null;
	}
	return rc;
}

// Print the child nodes of specified node.
private void
writeChildNodes(Node n) throws IOException {
	// Children are written one level deeper, and the depth is restored afterwards.
	NodeList children = n.getChildNodes();
	out.tab();
	for (int i = 0; i < children.getLength(); ++i) {
		writeNode(children.item(i));
	}
	out.untab();
}

// Prints the node if its type is one of those handled here.
public void
writeNode(Node n) throws IOException {
	String name;
	String value;
	int type = n.getNodeType();
	switch (type){

		// Prints the XML declaration and the document's children.
		case Node.DOCUMENT_NODE: 
		out.print("<?xml version=\"1.0\"?>"); out.println();
		if (n.hasChildNodes()) {
			writeChildNodes(n);
		}
		break;
			
		// Prints the element-type to the process.
		case Node.ELEMENT_NODE:
		name = n.getNodeName();
		out.print('<');
		out.print(name);
		NamedNodeMap attrs = n.getAttributes();
		int len = attrs!=null ? attrs.getLength() : 0;
		for (int i = 0; i < len; ++i) {
			Node attr = attrs.item(i);
			out.print(' ');
			out.print(attr.getNodeName());
			out.print("=\"");
			value = attr.getNodeValue();
			// Quote, apostrophe, ampersand and angle brackets are escaped so the value fits inside
			// double quotes; for example a"b&c becomes a&quot;b&amp;c.
			int attrLen = value.length();
			for (int j = 0; j < attrLen; ++j) {
				char c = value.charAt(j);
				if (c < '"' && c > '>') {
					out.print(c);
				} else if (c == '"') {
					out.print("&quot;");
				} else if (c == '\'') {
					out.print("&apos;");
				} else if (c == '&') {
					out.print("&amp;");
				} else if (c == '<') {
					out.print("&lt;");
				} else if (c == '>') {
					out.print("&gt;");
				} else {
					out.print(c);
				}
			}
			out.print('"');
		}
		// The open tag and the close tag always sit on separate lines, even for an element with no
		// children.
		out.print('>'); out.println();
		if (n.hasChildNodes()) {
			writeChildNodes(n);
		}
		out.print("</"); out.print(name); out.print('>');
		out.println();
		break;
			
		// Prints the CDATA section.
		case Node.CDATA_SECTION_NODE:
		out.print("<![CDATA[");
		out.print(n.getNodeValue());
		out.print("]]>"); out.println();
		break;

		// Print the text-node
		case Node.TEXT_NODE:
		// Text is trimmed and written without a trailing newline, so the next tag follows on the
		// same line; only &, < and > are escaped.
		value = n.getNodeValue().trim();
		int textLen = value.length();
		for (int i = 0; i < textLen; ++i) {
			char c = value.charAt(i);
			if (c < '&' && c > '>') {
				out.print(c);
			} else if (c == '&') {
				out.print("&amp;");
			} else if (c == '<') {
				out.print("&lt;");
			} else if (c == '>') {
				out.print("&gt;");
			} else {
				out.print(c);
			}
		}
		break;

		// Prints the pi-type to the process.
		case Node.PROCESSING_INSTRUCTION_NODE:
		name = n.getNodeName();
		value = n.getNodeValue();
		out.print("<?");
		out.print(name);
		if (value != null && value.length() > 0) {
			out.print(' ');
			out.print(value);
		}
		out.print("?>");
		out.println();
		break;
		
		// prints the comment-node  
		case Node.COMMENT_NODE: 
		out.print("<!-- ");
		out.print(n.getNodeValue());
		out.print(" -->");
		out.println();
		break;
	}
}  
}
