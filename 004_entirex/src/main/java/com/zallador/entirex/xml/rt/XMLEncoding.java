/*
 * Passes the encoding names and XML version held by its XMLFileEncoding superclass into the
 * ContextInfo of the incoming document; without a ContextInfo, setContextInformation does nothing.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;

import java.util.Locale;

/**
 * This class is used to read encoding information for a specific XML document.
 */
class XMLEncoding extends XMLFileEncoding
{
    protected ContextInfo contextInfo = null;
    
    XMLEncoding()
    {
        contextInfo = null;
    }
    
    XMLEncoding(ContextInfo contextInfo)
    {    
        this.contextInfo = contextInfo;
    }

    protected void setContextInformation()
    {
        if (contextInfo != null)
        {
            contextInfo.setEncodingOfIncomingDocument (sEncoding);
            if (sJavaEncoding != null)
            {
                contextInfo.setJavaEncodingOfIncomingDocument (sJavaEncoding);
            }
            else
            {
                // Without a Java encoding name the XML name is upper-cased with Locale.US, e.g.
                // utf-8 becomes UTF-8, so the result does not depend on the default locale.
                contextInfo.setJavaEncodingOfIncomingDocument (sEncoding.toUpperCase (Locale.US));
            }
            // Only version 1.1 maps to 1; 1.0 and any other value map to 0.
            if (sXmlVersion.equals ("1.1"))
                contextInfo.setXmlVersion (1);
            else
                contextInfo.setXmlVersion (0);
        }
    }
}
