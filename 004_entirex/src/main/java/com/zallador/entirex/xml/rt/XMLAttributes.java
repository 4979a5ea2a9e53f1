/*
 * Copies SAX attributes into a map keyed by XMLNamespaceName.makeInternalName(uri, localname), so
 * the values stay available after the SAX callback and are looked up by namespace and local name
 * together. getValue builds the same key and returns null for an absent attribute, getLength
 * reports the count SAX gave, and dump prints every entry to standard output.
 */
package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The class serves as a wrapper for the class Attributes in the Java SAX API.
 */
public class XMLAttributes 
{
    /**
     * When two attributes yield the same internal name, only the last value is kept, while max
     * still counts both.
     */
    HashMap <String,XMLAttribute> attributes;
    int max = 0;

    protected XMLAttributes(Attributes atts)
    {
        attributes = new HashMap <String, XMLAttribute>();
        // A null atts leaves max at 0, so the map stays empty and getLength returns 0.
        if (atts != null)
        {
            max = atts.getLength();
        }
        String localname = null;
        String uri = null;
        for (int i = 0; i < max; i++)
        {
            localname = atts.getLocalName(i);
            uri = atts.getURI(i);

            String internalName = XMLNamespaceName.makeInternalName(uri, localname);
            XMLAttribute att = new XMLAttribute(internalName, atts.getValue(i));
            attributes.put(internalName, att);
        }
    }

    protected String getValue(String uri, String localname)
    {
        String value = null;
        String internalName = XMLNamespaceName.makeInternalName(uri, localname);
        if (attributes != null)
        {
            XMLAttribute xmlattribute = attributes.get(internalName);
            if (xmlattribute != null)
                value = xmlattribute.value;
        }
        return value;
    }

    protected int getLength()
    {
        return max;
    }

    public class XMLAttribute
    {
        public String name;
        public String value;

        XMLAttribute(String name, String value)
        {
            this.name = name;
            this.value = value;
        }
    }

    void dump()
    {
        Iterator<Map.Entry<String, XMLAttribute>> iter = attributes.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<String, XMLAttribute> entry = iter.next();
            System.out.println("attribute name= " + entry.getValue().name + "  value= " + entry.getValue().value);
        }
    }

}
