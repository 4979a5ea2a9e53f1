/*
 * Chooses a Mapping implementation from the SOAP version held in ContextInfo. Values 1 and 2
 * select SOAP mappings, and any other value falls back to a plain XML mapping. Each call
 * constructs a new object from the repository and context passed in.
 */
package com.zallador.entirex.xml.rt;

import java.util.LinkedList;

/**
 * The factory class is used to create a specific Mapping instance.
 * 
 */
final class MappingFactory
{
	static LinkedList<Mapping> mappingPool[] = new LinkedList[5];
	
    static Mapping getInstance(XMLRuntimeRepository xrr, ContextInfo contextinfo)
    {
        Mapping result = null;
        // The default label is listed first but still matches only values other than 1 and 2,
        // because the order of switch labels does not affect matching.
        switch (contextinfo.getSoapVersion()) {
        default:
            result = new MappingXML(xrr, contextinfo);
            break;
        case 1:
            result = new MappingSOAP11(xrr, contextinfo);
            break;
        case 2:
            result = new MappingSOAP11(xrr, contextinfo);
            break;
        }
        return result;
    }

    /**
     * The Axiom variant maps 1 to MappingSOAP11Axiom, 2 to MappingSOAP12Axiom and anything else to
     * MappingXMLAxiom.
     */
    static Mapping getAxiomInstance(XMLRuntimeRepository xrr, ContextInfo contextinfo)
    {
        Mapping result = null;
        switch (contextinfo.getSoapVersion()) {
        default:
            result = new MappingXMLAxiom(xrr, contextinfo);
            break;
        case 1:
            result = new MappingSOAP11Axiom(xrr, contextinfo);
            break;
        case 2:
            result = new MappingSOAP12Axiom(xrr, contextinfo);
            break;
        }
        return result;
        
    }
    static void releaseInstance(Mapping mapping)
    {
    	
    }
}
