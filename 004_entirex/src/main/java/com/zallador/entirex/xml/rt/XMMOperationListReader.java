/*
 * Streams an XMM mapping document with StAX and collects the operation names it declares as QNames
 * in a request list and a response list. parse passes each element event to startElement and
 * endElement. These track nesting depth in iLevel, and iPartLevel2 records which section element
 * under description is open. Only inside the entirex-xml section (iPartLevel2 2) does
 * readXmlDescription look at direction, method, fault and xml node elements. Under each method,
 * the first xml node outside a fault that has a programNode attribute is taken as the operation,
 * except that a SOAPAction node outside document/literal style is skipped. A following namespace
 * definition whose prefix matches that node's namespacePrefix replaces the newly added entry with
 * one that carries the definition's URI. The list that receives an entry depends on the direction
 * element and on whether the reader was built for a server.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**     
 * With this class one can read the operations from the xml mapping document.
 */

public class XMMOperationListReader implements XMMReaderConstants {
    /**
     * Depth seen by startElement before it handles an element: 0 for the root, 1 for description,
     * 2 for a section element, 3 for the direction element, 4 for method, 5 for its children.
     * endElement sees one more than this for the element it closes.
     */
    private int                         iLevel                  = 0;  // Level of node, 0 = root
    /**
     * Set by the root element, so a second root-level start is rejected.
     */
    private boolean                     bEntireXDef             = false;
    private boolean                     bDescription            = false;
    private int                         iPartLevel2             = 0;
                                                                // For cases different from XMM_E_ENTIREXDEF
                                                                //   1=XMM_E_ENTIREXIDL 2=XMM_E_ENTIREXXML, 3=XMM_E_MAPPING 
                                                                //   4=XMM_E_BROKERINFO 5=XMM_E_DEFAULT
    private boolean                     bIsServer        		= false;
    /**
     * Collects the namespace definitions seen since the current method element began; it is
     * cleared at each method.
     */
    private XMLNamespaceContainer       xmlNamespaceContainer = new XMLNamespaceContainer();
    private boolean                     ignoreSingleElement   	= false;
    int                         		iXmlDirection			= 0; // 1 = toXML, 2 = fromXML
    /**
     * Internal name built from namespace URI and local name, compared against the XMM_E constants.
     */
    private String                      sNodeName     			= null; // Store the node name of current element 
	/**
	 * Root attribute, null when absent; only "document/literal" lets a SOAPAction node supply an
	 * operation.
	 */
	private String			    		mappingStyle     		= null;

    // List to store Operations from the xml mapping
    ArrayList<QName> operationListRequests   = new ArrayList<QName>();	
    /**
     * Each list holds at most one entry per method element, in document order.
     */
    ArrayList<QName> operationListResponse   = new ArrayList<QName>();	
    
    /**
     * isserver decides which list receives each operation, together with the direction element.
     */
    public XMMOperationListReader( boolean isserver)
    {
        if( XMLRuntimeTrace.bTraceOn ) {
        	Trace.checkpoint( Trace.CP3,5,31, 8 );
			Trace.showMemoryUsage( Trace.RM, 5 );
        }
        bIsServer = isserver;
    } 
        
    /* package */ void startElement(XMLStreamReader xsr) {
		try{
			String uri = xsr.getNamespaceURI();
	        sNodeName = XMLNamespaceName.makeInternalName(uri, xsr.getLocalName()); 
	
	        switch( iLevel ) {
	            case 0: // expected <entirex-map-def
	                if( !sNodeName.equals(XMM_E_ENTIREXMAPDEF)) {
	                    String arr[] = { sNodeName, XMM_E_ENTIREXMAPDEF };
	                    throw new XMLException( 100, arr );
	                }
				   	if( bEntireXDef )
						throw new XMLException( 78, "Multiple definition:" + XMM_E_DESCRIPTION );
				 	bEntireXDef = true;
	                // Read here because the SOAPAction rule in readXmlNodes depends on it.
	                mappingStyle = xsr.getAttributeValue(null, "mappingStyle");
	                iLevel++;
	                break;
	            case 1: // expected <description
	                if( !sNodeName.equals(XMM_E_DESCRIPTION))
						throw new XMLException( 78, "Missing tag: " + XMM_E_DESCRIPTION);
	                if( bDescription )
	                    throw new XMLException( 78, "Multiple definition:" + XMM_E_DESCRIPTION);
	                bDescription = true;
	                iLevel++;
	                break;
	            case 2: // expected <entirex-idl,<entirex-xml,<entirex-mapping,<entirex-brokerinfo or the default element
	                // Records the open section so that deeper elements are routed by section; the
	                // value is cleared again when that section closes.
	                if( sNodeName.equals(XMM_E_ENTIREXIDL))
	                    iPartLevel2 = 1;
	                else if( sNodeName.equals(XMM_E_ENTIREXXML))
	                    iPartLevel2 = 2;
	                else if( sNodeName.equals(XMM_E_MAPPING)) {
	                    iPartLevel2 = 3;
	                }
	                else if( sNodeName.equals(XMM_E_BROKERINFO))
	                    iPartLevel2 = 4;
	                else if( sNodeName.equals(XMM_E_DEFAULT))
	                	iPartLevel2 = 5;
	                else {
	                    String arr[] = { sNodeName, XMM_E_ENTIREXIDL+","+XMM_E_ENTIREXXML+","+XMM_E_MAPPING+","+XMM_E_BROKERINFO+" or "+XMM_E_IDLPROGRAM };
	                    throw new XMLException( 100, arr );
	                }
	                iLevel++;
	                break;
	            default:
	                if( iLevel <= 2 )
	                    throw new XMLException( 101);
	                // Only the entirex-xml section is examined further. Elements in the other
	                // sections are ignored but still counted in the depth.
	                switch( iPartLevel2 ) {
	                    case 1:
	                    	break;
	                    case 2: // xml mapping
	                    	readXmlDescription(xsr);
	                        break;
	                    case 3:
	                    	break;
	                    case 4:
	                    	break;
	                    case 5:
	                    	break;
	                    default:
	                        throw new XMLException( 101);
	                }
	                iLevel++;
	                break;
	        }
		}catch( Exception ex )
		{
			// Exceptions are not rethrown, only traced, so parsing continues with the next event.
			if( XMLRuntimeTrace.bTraceOn ) 
				Trace.checkpoint( Trace.M1,5,31, 44, ex.toString());	
		}
	} // startElement

    /* package */ void characters( char ch[], int start, int length) {
    } // characters
    
    /* package */ void endElement(XMLStreamReader xsr) {
    	if( XMLRuntimeTrace.bTraceOn ) 
			Trace.enterMethod( Trace.M3,5,31, 11 );	
    	
    	try{
    		if(ignoreSingleElement)
			{
    	 		ignoreSingleElement = false;
			}else
			{
		    	switch( iPartLevel2 ) {
		        default:
		            if( iLevel > 2 ) {
		                throw new XMLException( 101);
		            }
		            break;
	            case 1:
	            	// The section element itself closes when endElement sees depth 3, so the
	            	// section marker is cleared there.
	            	if(iLevel == 3)
	            		iPartLevel2 = 0;
	            	break;
	            case 2:
	               // iLevel reduced from 6 to 5 because of additional levels
                    //    <entirex-xml    - iLevel == 3
                    //    <description    - iLevel == 4
                    //    <fault          - iLevel == 5
	            	if(iLevel == 3)
	            		iPartLevel2 = 0;
                    // The count is checked before the decrement, so a fault opened at depth 5
                    // closes at 6. This clears isFault only when the enclosing method element,
                    // closing at 5, or a higher element ends.
                    if( isFault ) {
                        if( iLevel <= 5 ) {
                            isFault = false;}
                    }
	            	break;
	            case 3:
	            	if(iLevel == 3)
	            		iPartLevel2 = 0;
	            	break;
	            case 4:
	            	if(iLevel == 3)
	            		iPartLevel2 = 0;
	            	break;
	            case 5:
	            	if(iLevel == 3)
	            		iPartLevel2 = 0;
	            	break;
		    	}
			}
			// Every end event lowers the depth, including those in sections that are otherwise
			// ignored.
			iLevel--;
    	}catch( Exception ex )
		{
			// Errors are printed and swallowed rather than passed to parse.
			ex.printStackTrace();
		}finally{
				if( XMLRuntimeTrace.bTraceOn ) 
					Trace.leaveMethod( Trace.M3,5,31, 11 );	
		}
    } // endElement
    
    /* package */ void startDocument() {
		if( XMLRuntimeTrace.bTraceOn ) {
        	Trace.checkpoint( Trace.CP3,5,31, 43 );
			Trace.showMemoryUsage( Trace.RM, 5 );
		}
    } // startDocument
    
    /* package */ void endDocument() {          
    } // endDocument
    
    boolean findOperation = false;
    boolean operationNamespaceUpdate = false;
	String operationPrefix = null;
    private boolean isFault = false;
    
    private void readXmlDescription(XMLStreamReader xsr) throws XMLException {
        switch( iLevel ) {
            // The direction element fixes iXmlDirection for all methods that follow it.
            case 3:
                if( sNodeName.equals(XMM_E_TOXML))
                    iXmlDirection = 1;
                else if( sNodeName.equals(XMM_E_FROMXML))
                    iXmlDirection = 2;
                else
                {
                    String arr[] = { sNodeName, XMM_E_TOXML + " or " +XMM_E_FROMXML };
                    throw new XMLException( 100, arr );
                }
                break;
            case 4: // expect the method (for event main)
                if( !sNodeName.equals(XMM_E_METHOD)) {
                    String arr[] = { sNodeName, XMM_E_METHOD };
                    throw new XMLException( 100, arr );
                }
				// Resetting these flags and the namespace container lets each method contribute
				// its own operation and namespace.
				findOperation = false;
				operationNamespaceUpdate = false;
            	xmlNamespaceContainer.clear();
                break;
            case 5:
                // A fault marks its nodes as not being operations. Other names at this depth are
                // ignored unless they are xml nodes.
                if (sNodeName.equals(XMM_E_FAULT)) {  
                    isFault = true;
                } else if( sNodeName.equals(XMM_E_XMLNODE) ) {
                    readXmlNodes(xsr);
                }
                break;
            default:
                // Below depth 5, every element is checked as a possible xml node or namespace
                // definition.
                readXmlNodes(xsr);
        }
    }
	
	private void readXmlNodes(XMLStreamReader xsr) {
		String programNode;
		QName qName;
		programNode = xsr.getAttributeValue(null, "programNode");
		// Any new xml node closes the namespace-update window of the previous one, so later
		// definitions cannot rename an older entry.
		if( sNodeName.equals(XMM_E_XMLNODE) ) {
			/* <name> */
			operationNamespaceUpdate = false;
			String localname = xsr.getAttributeValue(null, "name");
			String namespaceprefix = xsr.getAttributeValue(null, "namespacePrefix");
			
			// findOperation stays true after an entry is added, so further xml nodes under the
			// same method add nothing.
			if (programNode != null && !isFault && !findOperation){
				findOperation = true;
				operationNamespaceUpdate = true;
			    operationPrefix = namespaceprefix;

			    String operationName = localname;
			    String operationNamespace = null;
			    
			    if(localname.equals("SOAPAction")){
			    	// In document/literal style the operation comes from the default attribute,
			    	// split at the last slash. For example, "ns/sub/Op" gives namespace "ns/sub/"
			    	// and name "Op"; a value without a slash keeps a null namespace.
			    	if ("document/literal".equals(mappingStyle)){
			    		operationName = xsr.getAttributeValue(null, "default");
			    		if (operationName != null && operationName.contains("/")){
			    			int lastIndexSlash = operationName.lastIndexOf('/');
			    			operationNamespace = operationName.substring(0, lastIndexSlash + 1); 
			    			operationName = operationName.substring(lastIndexSlash + 1);
			    		}
			    	} else {
			    		// Outside document/literal, a SOAPAction node is no operation, and the
			    		// reset lets a later node under the same method be taken instead.
			    		findOperation = false;
			    		operationNamespaceUpdate = false;
			    	}
			    };
			        /* <entirex-xml direction="toXML*|fromXML"> */
                if (findOperation) {
                    // Only 2 (fromXML) chooses the first branch. Any other value, including the
                    // initial 0, is handled like toXML.
                    if( iXmlDirection==2) {
	    				if(bIsServer) {
	    					operationListResponse.add( new QName(operationNamespace, operationName));
                        } else {
	    					operationListRequests.add( new QName(operationNamespace, operationName));
	    				}
	    			} else {
	    				// !bIsServer --> client app --> Response
	    				if(!bIsServer) {
	    					operationListResponse.add( new QName(operationNamespace, operationName));
	    				} else {
	    					operationListRequests.add( new QName(operationNamespace, operationName));
	    				}	    				
	    			} 
			    }
			}
		} else if( sNodeName.equals(XMM_E_NAMESPACEDEF)) {
			// -> In operationListRequest/Response Update namespace
			String _prefix = xsr.getAttributeValue(null, "prefix");
			String _uri = xsr.getAttributeValue(null, "uri");
			// A definition without a prefix is stored and matched under XMM_PREFIX.
			if (_prefix == null)
				_prefix = XMM_PREFIX;
			xmlNamespaceContainer.add(_prefix, _uri);
			if(operationNamespaceUpdate) {
				// operationPrefix may be null when the node had no namespacePrefix attribute, and
				// then no definition matches.
				if (_prefix.equals(operationPrefix)) {
					// The list is chosen by the same direction and server rules used when the
					// entry was added, so the entry updated is the one that operation produced.
					if( iXmlDirection==2) {
	    				if(bIsServer) {
	    					// Replaces the last entry, because QName is immutable. The flag is
	    					// then cleared so that only the first matching definition applies.
	    					qName = operationListResponse.get(operationListResponse.size() - 1);
		    				qName = new QName(_uri, qName.getLocalPart());
		    				operationListResponse.remove(operationListResponse.size() - 1);
		    				operationListResponse.add(qName);
		    				operationNamespaceUpdate = false;
	                    } else {
	                    	qName = operationListRequests.get(operationListRequests.size() - 1);
		    				qName = new QName(_uri, qName.getLocalPart());
		    				operationListRequests.remove(operationListRequests.size() - 1);
		    				operationListRequests.add(qName);
		    				operationNamespaceUpdate = false;
	    				}
					} else {
						// !bIsServer --> client app --> Response
						if(!bIsServer) {
							qName = operationListResponse.get(operationListResponse.size() - 1);
		    				qName = new QName(_uri, qName.getLocalPart());
		    				operationListResponse.remove(operationListResponse.size() - 1);
		    				operationListResponse.add(qName);
		    				operationNamespaceUpdate = false;
	    				} else {
	    					qName = operationListRequests.get(operationListRequests.size() - 1);
		    				qName = new QName(_uri, qName.getLocalPart());
		    				operationListRequests.remove(operationListRequests.size() - 1);
		    				operationListRequests.add(qName);
		    				operationNamespaceUpdate = false;
	    				}	    				
	    			}
				}
			}
			if (_uri == null)
			    _uri = "";
		}
	}
    
    /**
     * Parse inputstream and collect the operations of the xml mapping.
     *  Using STAX.
     * @param inputStream InputStream with XMM contents.
     */
    public void parse(InputStream  inputStream) throws XMLStreamException, FactoryConfigurationError {
        // Create a new stream reader
        XMLStreamReader parser = SAXParserLoader.getXMLInputFactory().createXMLStreamReader(inputStream);
                    
        // The reader starts positioned on START_DOCUMENT, so reading the event type before calling
        // next() still passes that event to startDocument. END_DOCUMENT ends the loop without
        // being handled.
        while(parser.hasNext())
        {
            switch(parser.getEventType()){
                case XMLStreamConstants.START_DOCUMENT:
                    startDocument();
                    break;
 
                case XMLStreamConstants.END_ELEMENT:
                    endElement(parser);
                    break;

                case XMLStreamConstants.START_ELEMENT:
                    startElement(parser);
                    break;
                    
                case XMLStreamConstants.CHARACTERS:
                	// Character data is passed on only inside the brokerinfo section.
                	if(!ignoreSingleElement)
                	{
                		if(iPartLevel2 == 4)
                		{
                			characters( parser.getTextCharacters(),parser.getTextStart(), parser.getTextLength());
                		}
                	}
                    break;
                case XMLStreamConstants.NAMESPACE:
                    break;
                case XMLStreamConstants.ATTRIBUTE:
                    break;
            }
            parser.next();
        }
        endDocument();
    }

	/**
	 * Returns the reader's own list, not a copy, so callers see later additions.
	 */
	public ArrayList<QName> getOperationListRequests() {
		return operationListRequests;
	}
	public ArrayList<QName> getOperationListResponse() {
		return operationListResponse;
	}
}
