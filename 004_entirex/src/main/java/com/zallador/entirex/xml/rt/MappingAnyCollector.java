package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;

/**
 * The MappingAnyCollector is a utility class that is used to transform
 * a subtree into a string.
 * 
 */
final class MappingAnyCollector
{
    StringBuilder              buffer       = new StringBuilder(500);

    HashMap<String, Object> idNodes;
    QName                      referenceName;
    boolean                    checkForRefs = false;

    MappingAnyCollector()
    {
    }

    MappingAnyCollector(HashMap<String, Object> nodes, QName qNameRef)
    {
        idNodes = nodes;
        // Reference checking is switched on only for a non-empty id map plus a reference name; the
        // name itself is not stored.
        if (idNodes != null && idNodes.size() > 0 && qNameRef != null) {
            checkForRefs = true;
        }

    }

    String getValue()
    {
        return buffer.toString();
    }

    /**
     * Appends the head element's own text (trimmed unless xml:space="preserve"), then serialises
     * each child as a tag together with its descendants.
     */
    void getAnySection(OMElement head)
    {
        boolean isSpacePreserving = false;
        String value;
        value = head.getText();
        String xmlspace = head.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
        if (xmlspace != null && xmlspace.equals("preserve")) {
            isSpacePreserving = true;
        }
        // A preserve setting found on the head carries down to every descendant.
        if (isSpacePreserving == true) {
            buffer.append(escapeText(value));
        } else {
            buffer.append(escapeText(value.trim()));
        }
        Iterator<OMElement> iterChildren = head.getChildElements();
        while (iterChildren.hasNext() == true) {
            processTag(iterChildren.next(), isSpacePreserving);
        }
    }

    /**
     * Recursively walks the children of the element, writing each one as a tag with its text; the
     * space setting passes from parent to child.
     */
    private void getSubElement(OMElement element, boolean isSpacePreserving)
    {
        Iterator<OMElement> iterChildren = element.getChildElements();
        while (iterChildren.hasNext() == true) {
            OMElement omChild = iterChildren.next();
            if (checkForRefs) {
                // #### check if this elment is referenced
            }
            processTag(omChild, isSpacePreserving);
        }
    }

    /**
     * Writes one element as <prefix:name attrs>text children</prefix:name> with the text escaped,
     * and returns the space setting in force for its children.
     */
    private boolean processTag(OMElement element, boolean isSpacePreserving)
    {
        buffer.append('<');
        QName qname = element.getQName();
        String prefix = qname.getPrefix();
        String localname = qname.getLocalPart();
        // An unprefixed QName gives an empty prefix, not null, so both cases are checked before
        // the name.
        if (prefix != null && prefix.length() > 0) {
            buffer.append(prefix).append(':');
        }
        buffer.append(localname);
        Iterator<Attribute> attributes = element.getAllAttributes();
        while (attributes.hasNext() == true) {
            Attribute attribute = attributes.next();
            buffer.append(' ');
            buffer.append(attribute.toString());
        }
        buffer.append('>');

        String value = element.getText();
        String xmlspace = element.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
        // Preserve can be switched on by an element but never switched off again further down the
        // tree.
        if (xmlspace != null && xmlspace.equals("preserve")) {
            isSpacePreserving = true;
        }
        if (isSpacePreserving == true) {
            buffer.append(escapeText(value));
        } else {
            buffer.append(escapeText(value.trim()));
        }
        getSubElement(element, isSpacePreserving);

        buffer.append("</");
        if (prefix != null && prefix.length() > 0) {
            buffer.append(prefix).append(':');
        }
        buffer.append(localname).append('>');
        return isSpacePreserving;
    }

    private static String escapeText(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
