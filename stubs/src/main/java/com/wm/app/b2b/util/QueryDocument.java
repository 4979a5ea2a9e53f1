/*
 * Stand-in for the integration-server host's XML query binding (com.wm.app.b2b.util.QueryDocument).
 * The pipeline's "node" (XML text or a DOM node) is queried with the pipeline's "fields": each
 * query "doc.A[i].B.text" walks from the root element to the i-th child A, its first child B and
 * takes its text, put into the pipeline under the field's name.
 */
package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class QueryDocument {

    private final Element root;

    private QueryDocument(Element root) {
        this.root = root;
    }

    /** Null when the pipeline has no XML node. */
    public static QueryDocument create(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        Object node = IDataUtil.get(c, "node");
        c.destroy();
        try {
            if (node instanceof String) {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                node = f.newDocumentBuilder().parse(new InputSource(new StringReader((String) node)));
            }
            if (node instanceof Document) {
                return new QueryDocument(((Document) node).getDocumentElement());
            }
            return node instanceof Element ? new QueryDocument((Element) node) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void bindFieldsFromPipe(IData pipeline) {
        IDataCursor c = pipeline.getCursor();
        IData[] fields = IDataUtil.getIDataArray(c, "fields");
        if (fields != null) {
            for (IData field : fields) {
                IDataCursor fc = field.getCursor();
                String name = IDataUtil.getString(fc, "name");
                String value = query(IDataUtil.getString(fc, "query"));
                fc.destroy();
                if (value != null) {
                    IDataUtil.put(c, name, value);
                }
            }
        }
        c.destroy();
    }

    private String query(String query) {
        String[] steps = query.split("\\.");
        Element e = root;
        for (int s = 1; s < steps.length && e != null; s++) {
            String step = steps[s];
            if (step.equals("text")) {
                return e.getTextContent();
            }
            int index = 0;
            int b = step.indexOf('[');
            if (b > 0) {
                index = Integer.parseInt(step.substring(b + 1, step.indexOf(']')));
                step = step.substring(0, b);
            }
            Element found = null;
            for (Node n = e.getFirstChild(); n != null && found == null; n = n.getNextSibling()) {
                if (n instanceof Element && step.equals(n.getNodeName()) && index-- == 0) {
                    found = (Element) n;
                }
            }
            e = found;
        }
        return null;
    }
}
