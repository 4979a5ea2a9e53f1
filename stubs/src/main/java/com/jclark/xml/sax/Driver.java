/*
 * Stand-in for com.jclark.xml.sax.Driver, the outside SAX1 XML parser loaded by name
 * (xml.me XMLMappingLoader), which no registry serves: the JDK's SAX parser behind the JDK's
 * SAX2-to-SAX1 adapter.
 */
package com.jclark.xml.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class Driver extends XMLReaderAdapter {

    public Driver() throws SAXException, ParserConfigurationException {
        super(SAXParserFactory.newInstance().newSAXParser().getXMLReader());
    }
}
