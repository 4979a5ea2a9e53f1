package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCProgram;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * The <code>DTDHandler</code> is responsible for creating arbitrary DTD files
 * that present an XML data stream. 
 */
public class DTDHandler {

    private DTDParser pDTDParser  = null;
    private DTDElement pDTDRoot   = null;
    private XMLTreePart pXMLRoot  = null;
    private TaminoMapping pTaminoMapping = null;
    private BufferedWriter bwWriter = null;

	private AnyDTDNodeFactory pFactory;
    private char cDirection;
    
    /**
    * Constructor for <code>DTDHandler</code>
    */
	public DTDHandler() {
		pFactory = new DTDNodeFactory();
	}
	
    /**
     * Convert a DTD content model to XML tree part objects
     * 
     * @param dTDContentModel DTD content model
     * @param rPCProgram the wrapped RPC program
     * @param direction direction between server and client
     * @param parent XML parent node
     * @return XMLTreePart XML child node
     */
    private XMLTreePart convertDTDContentModelToXML(DTDContentModel dTDContentModel,
                                                RPCProgram rPCProgram, char direction, 
                                                XMLTreePart parent) {
		XMLTreePart child = null;
		if (dTDContentModel != null) {
			if (!dTDContentModel.isTerm()) {
                // Mixed content holds text, so a parent with no format is given the string format
                // to keep that text.
                if (dTDContentModel.isMixed()) {
                    // If mixed element content
                    if (parent.isFormatVoid()) {
                        parent.setFormatString();
                    }
                }
				Vector vSubContentModel = dTDContentModel.getDTDSubCM();
				// Only the part made from the last sub-model is returned; the others are already
				// attached to the parent.
				for (int i=0;i < vSubContentModel.size(); i++) {
					child = convertDTDContentModelToXML((DTDContentModel)vSubContentModel.elementAt(i),
																rPCProgram, direction, parent);
				}
            } else {
			    child = convertDTDElementToXML(dTDContentModel.getElement(), rPCProgram, direction, parent);
                // A recursively referenced element yields no tree part
                if (child != null) {
                    // Occurrence limits belong to the content model's position, not to the
                    // element, so they are set on each part created for that reference.
                    child.setMinOccurrences(dTDContentModel.getMin());
                    child.setMaxOccurrences(dTDContentModel.getMax());
                }
            }
		}
		return child;	
    }
    
    /**
     * Convert an DTD element to XML tree part objects
     * @param dTDElement the DTD element
     * @param rPCProgram the wrapped RPC program
     * @param direction direction between server and client
     * @param parent the tree part parent
     * @return XMLTreePart the current tree part 
     */
    private XMLTreePart convertDTDElementToXML(DTDElement dTDElement,
                                                RPCProgram rPCProgram, char direction, 
                                                XMLTreePart parent) {
		XMLTreePart thisPart = null;

        // A visited element is one of its own ancestors in the current path; returning null here
        // leaves the recursive reference out of the tree.
        if (!dTDElement.isVisited()) {
		    thisPart = new XMLTreePart(dTDElement.getName(), XMLTreePart.P_ELEMENT, direction, rPCProgram, null);
            if (dTDElement.getContentModel() == null) {
		        thisPart.setFormatString();
		    } else {
                thisPart.setFormatVoid();   // Node with children
		    }
            thisPart.setLength(0);
            // With no parent this element becomes the tree root, and it also becomes its own
            // parent for the attribute and content steps below.
            if (parent == null) {
                pXMLRoot = thisPart;
                parent = thisPart;
            } else {
	        parent.addPart(thisPart);
            }							
			// Create attributes for the child
			Vector vec = dTDElement.getAttlist();
			for (int i = 0; i < vec.size(); i++) {
				DTDAttribute attribute = (DTDAttribute)vec.elementAt(i);
				XMLTreePart childPart = new XMLTreePart(attribute.getName(), XMLTreePart.P_ATTRIBUTE, direction, rPCProgram, null);	
				childPart.setFormatString();
				childPart.setLength(0);
                // A fixed attribute carries its value as the default, and its length is the length
                // of that value, so "ABC" gives a length of 3.
                if (attribute.isFixed()) {
                    childPart.setDefault(attribute.getFixedVal());
                    childPart.setLength(attribute.getFixedVal().length());
                } else if (!attribute.isRequired()) {
                    childPart.setMinOccurrences(0);
                }
                thisPart.addPart(childPart);
			}
			// Convert the content model
			DTDContentModel dTDContentModel = dTDElement.getContentModel();
			if (dTDContentModel != null) {
                // The element is marked only while its own content is converted, so a reference to
                // it from inside its content returns null and stops the recursion, while a later
                // sibling reference to the same element is still expanded.
                dTDElement.setVisited(true);
			    convertDTDContentModelToXML(dTDContentModel, rPCProgram, direction, thisPart);
                dTDElement.setVisited(false);
			}
		}
		return thisPart;
    }
    
    /**
     * Create the XML tree parts and add them to the XML structure
     * 
     * @param libName the library name
     * @param program the wrapped RPC program
     * @param direction direction between server and client
     */
    private void convertDTDtoXML(String libName, RPCProgram program, char direction) {
		// The root is cleared first because the element conversion sets it only for the first
		// element made; a root left from an earlier read would otherwise be passed on when nothing
		// is converted.
		pXMLRoot = null;
		// Visited flags are cleared on the whole tree so that flags left from an earlier
		// conversion do not suppress elements in this one.
		pDTDRoot.setUnvisited();
		convertDTDElementToXML(pDTDRoot, program, direction, null);
		if (pXMLRoot != null) {
			XMLStructure.addStructure(libName, program, direction, pXMLRoot);
		}
    }
              
   /**
    * Convert Tamino mapping attributes to DTD
     */
    protected void convertTaminoPartToDTD() {
                
        if (pTaminoMapping.isValid()) {
            
            Vector vec = pTaminoMapping.getTaminoMappingParts(cDirection);
            for (int i = 0; i < vec.size(); i++) {
                TaminoMappingPart taminoPart = (TaminoMappingPart)vec.elementAt(i);
                DTDAttribute attribute = pFactory.newDTDAttribute(taminoPart.getName(), DTDAttribute.DTDAT_CDATA, true);
                pDTDRoot.addAttribute(attribute);
            }
        }
    }
    
    /**
     * Convert the attributes of an XML element to DTD
     * @param part the XML part being converted
     * @param element tne DTD element for the attributes
     */
    protected void convertXMLAttributesToDTD(XMLTreePart part, DTDElement element) {
        
        for (int i=0; i < part.getNumberOfParts(); i++) {
            XMLTreePart attribute = (XMLTreePart)part.getPart(i);
            if (attribute.isAttribute()) {
                int type = DTDAttribute.DTDAT_CDATA;
                boolean required = attribute.getMinOccurrences() > 0;
                element.addAttribute(pFactory.newDTDAttribute(attribute.getName(), 
                                                                            type, required));
            }
        }
    }

    /**
     * Convert the child elements to a content model into the DTD element
     * @param part the XML part being converted
     * @param element tne DTD element for the child elements
 */
    protected void convertXMLElementDescendantsToDTD(XMLTreePart part, DTDElement element) {

        Vector vec = part.getParts();
        DTDContentModel contentModel = null;
        if (vec.size() >= 1) {
            // Check if any children follow:

            for (int i=0; i < vec.size(); i++) {
                XMLTreePart child = (XMLTreePart)part.getPart(i);
                if (child.isElement()) {
                    
                    // If the element has children, place them within content model
                    if (contentModel == null) {
                        // Content model type 3 is written as a sequence with ", " separators, and
                        // type 1 holds a single element.
                        contentModel = pFactory.newDTDContentModel(DTDContentModel.DTDCM_SEQUENCE);
                        element.setContentModel(contentModel); // Tell parent that it has children
                    }

                    // Elements are shared by name through the root, so a name used at several
                    // places yields one element declaration.
                    DTDElement childElement = pDTDRoot.getOrCreateDTDElement(child.getPrefixedName(), pFactory);
                    DTDContentModel childContentModel = pFactory.newDTDContentModel(DTDContentModel.DTDCM_TERM);
                    childContentModel.setElement(childElement);
                    childContentModel.setMin(child.getMinOccurrences());
                    childContentModel.setMax(child.getMaxOccurrences());
                    contentModel.addContentModel(childContentModel);

                    // Call recursively
                    convertXMLPartToDTD(child);
                }
            }
            // Only attributes follow, so a non-void element keeps its text content
            if (contentModel == null && !part.isFormatVoid()) {
                contentModel = pFactory.newDTDContentModel(DTDContentModel.DTDCM_MIXED);
                element.setContentModel(contentModel);
            }
        } else {
            // "size() == 0"
            if (!part.isFormatVoid()) {
                // no children
                contentModel = pFactory.newDTDContentModel(DTDContentModel.DTDCM_MIXED); 
                element.setContentModel(contentModel);	
            }
        }
    }

    /**
     * Convert the XML element to a DTD element
     * @param part the XML tree part being converted
     * @return the new DTDElement
 */
    protected DTDElement convertXMLElementToDTD(XMLTreePart part) {

        DTDElement dTDElement  = null;
        if(part.isElement() || part.isSpecial()) {
            if (pDTDRoot == null) {
                dTDElement  = pFactory.newDTDElement(part.getPrefixedName());
            } else {
                dTDElement  = pDTDRoot.getOrCreateDTDElement(part.getPrefixedName(), pFactory);
            }
        }
        return dTDElement;
    }
    
    /**
     * Convert part of the XML tree to a DTD
     * @param part the XML tree part being converted
     */
    protected void convertXMLPartToDTD(XMLTreePart part) {

        DTDElement element = convertXMLElementToDTD(part);
        // The first element converted becomes the DTD root, and the Tamino attributes are added to
        // that element only.
        if (pDTDRoot == null) {
            pDTDRoot = element;
            // This must run after the root is set because it adds the attributes to the root.
            convertTaminoPartToDTD();
        }
        convertXMLAttributesToDTD(part, element);
        convertXMLElementDescendantsToDTD(part, element);
    }

    /**
     * Convert the XML tree to a DTD
     * @return true if there is a root element to the DTD 
     */
    protected boolean convertXMLtoDTD() {
        // The root is cleared so that the first converted element becomes the root of this DTD.
        pDTDRoot = null;
        convertXMLPartToDTD(pXMLRoot);
        return (pDTDRoot != null);
    }

    /**
     * Read in a DTD file and convert it to an XML structure
 */
    public void readDTD(File file, IDLLibrary idlLibrary, RPCProgram program, char direction) {
		try {

            // Specify the scanner and dispatch it to the parser
			pDTDParser = new DTDParser(new DTDScanner(file, System.out));
            pDTDRoot = pDTDParser.parse(System.out);
            if (pDTDRoot == null) {
                // Otherwise report no such element
                JOptionPane.showMessageDialog(null, "Could not find an element in the DTD!", 
                        "Open DTD", JOptionPane.ERROR_MESSAGE);
            } else {
                convertDTDtoXML(idlLibrary.getLibName(), program, direction);
            }
		} catch (IOException e) {
            // Report IO exception
			JOptionPane.showMessageDialog(null, "IO exception: "+e.getMessage(), 
                    "Open DTD", JOptionPane.ERROR_MESSAGE);
		} catch (DTDParseException e) {
            // Report DTD parser exception(s)
			JOptionPane.showMessageDialog(null, "DTD parser exception: "+e.getMessage(),
                                        "Open DTD", JOptionPane.ERROR_MESSAGE);
		}
    }
    
   
	/**
	 * Write a DTD for the specified RPC module.
 	 */
	public boolean writeDTD(File file, IDLLibrary idlLibrary, RPCProgram program, char cDirection) {
        boolean b = false;
		try {
	        // Get the XML structure
            int index = XMLStructure.getStructureIndex(idlLibrary.getLibName(), program);
            if (index >= 0) {
                XMLStructure declare = XMLStructure.getStructure(index);
                
                // Assemble a running XML tree part structure
                pXMLRoot = declare.getRoot(cDirection);
				// Get the Tamino mapping
                pTaminoMapping = declare.getTaminoMapping();
                this.cDirection = cDirection;
                if (pXMLRoot != null) {
                    b = convertXMLtoDTD();
                    // This is called only when an XML root exists; the returned flag reports
                    // whether a DTD root was produced.
                    writeDTD(file, pDTDRoot);
                }
            }

		} catch (IOException e) {
			JOptionPane.showMessageDialog(null, "IO exception: "+e.getMessage(), 
                                        "Open DTD", JOptionPane.ERROR_MESSAGE);
		}
        return b;
	}

	/**
	 * Write a DTD from the DTD element
     *
     * @param file the file to write the DTD to
	 * @param root the root of the DTD to write out
 	 */
	public void writeDTD(File file, DTDElement root) throws IOException {

        // The writer is kept in a field so that the helper methods below can use it; it is closed
        // once the whole tree is written.
        bwWriter = new BufferedWriter(new FileWriter(file));
        writeDTDElement(root, new Vector());
        bwWriter.flush();
        bwWriter.close();
	}

	/**
	 * Write a DTD attribute
	 */
	protected void writeDTDAttribute(DTDAttribute attribute) throws IOException {

		bwWriter.write(attribute.getName()+" ");
        switch (attribute.getType()) {
        	case DTDAttribute.DTDAT_CDATA: 
				bwWriter.write("CDATA");
        	    break;
        	// Only type 1 maps to a DTD type, so any other type is written out as a placeholder.
        	default: bwWriter.write("???");
        }
        bwWriter.write(" ");
  		// A fixed attribute is written as #FIXED only when it is also required; a fixed attribute
  		// that is not required is written as #IMPLIED.
  		if (attribute.isRequired()) {
  			if (attribute.isFixed()) {
				bwWriter.write("#FIXED \""+attribute.getFixedVal()+"\" ");
  			} else {
  				bwWriter.write("#REQUIRED ");
  			}
  		} else {
			bwWriter.write("#IMPLIED ");
  		}
	}

	/**
	 * Write a DTD content model
	 */
	protected void writeDTDContentModel(DTDContentModel contentModel) throws IOException {

		if (contentModel != null) {
			Vector vec = contentModel.getDTDSubCM();
			int type = contentModel.getType();
			// Type 1 is a single element reference and is written as its bare name, with no
			// parentheses.
			if (type != DTDContentModel.DTDCM_TERM) {
				bwWriter.write("(");
				for (int j = 0; j < vec.size(); j++)  {
					writeDTDContentModel((DTDContentModel)vec.elementAt(j));
					if (j < (vec.size()-1)) {
						switch (type) {
							case DTDContentModel.DTDCM_SEQUENCE: bwWriter.write(", ");	break;
							case DTDContentModel.DTDCM_CHOICE: bwWriter.write(" | "); break;
							default: bwWriter.write(" | "); break;
						}
					}
				}
				// Type 4 is mixed content, so "#PCDATA" follows any element alternatives and is
				// joined to them by " | ".
				if (type == DTDContentModel.DTDCM_MIXED){
					if (vec.size() > 0) {
						bwWriter.write(" | ");	
					}
					bwWriter.write("#PCDATA");
				}
				bwWriter.write(")");
			} else {
				bwWriter.write(contentModel.getElement().getName());
			}
			// A minimum below 1 with a maximum of 1 gives "?", and any other maximum gives "*". A
			// minimum of 1 or more gives "+" unless the maximum is exactly 1.
			if (contentModel.getMin() < 1) {
				if (contentModel.getMax() == 1) {
					bwWriter.write("?");
				} else {
					bwWriter.write("*");
				}
			} else {
				if (contentModel.getMax() != 1) {
					bwWriter.write("+");
				}
			}
		} else {
			bwWriter.write("EMPTY");
		}
	}
	
   /**
    * Write a DTD element and its descending elements
     */
	protected void writeDTDElement(DTDElement dTDElement, Vector writtenElements) throws IOException {
        
        // Do not write an element more than once.
        if (writtenElements.contains(dTDElement)) return;

        // Prevent infinite recursion in elements
        writtenElements.addElement(dTDElement);		
		// Write the element
        bwWriter.write("<!ELEMENT "+dTDElement.getName()+"\t\t");
		// The element declaration is written before its attribute list, and the declarations of
		// its descendants follow after both.
		writeDTDContentModel(dTDElement.getContentModel());
		bwWriter.write(">");
		bwWriter.newLine();
				
		// Write the attributes	
		Vector vec = dTDElement.getAttlist();
		if (vec.size() > 0) {
			bwWriter.write("<!ATTLIST "+dTDElement.getName()+"\t\t");	
			for (int i = 0; i < vec.size(); i++) {
				DTDAttribute dTDAttribute = (DTDAttribute)vec.elementAt(i);
				writeDTDAttribute(dTDAttribute);
				if (i < (vec.size()-1)) {
					bwWriter.newLine();
					bwWriter.write("\t\t\t\t");	
				}
			}
			bwWriter.write(">");
			bwWriter.newLine();
			bwWriter.newLine();
		}
				
		// Write the descendant elements
 		writeElementsInContentModel(dTDElement.getContentModel(), writtenElements);
	}

	/**
	 * Traverse the content models and write all elements thereby encountered
     *
     * @param writtenElements elements already written
	 */
	protected void writeElementsInContentModel(DTDContentModel contentModel, Vector writtenElements) throws IOException {

		if (contentModel != null) {
			if (contentModel.getType() != DTDContentModel.DTDCM_TERM) {
				Vector vec = contentModel.getDTDSubCM();
				for (int j = 0; j < vec.size(); j++) {
					DTDContentModel contentModel1 = (DTDContentModel)vec.elementAt(j);
					writeElementsInContentModel(contentModel1, writtenElements);
				}
			} else {
				// The shared list of written elements makes an element reached by several paths,
				// or through a cycle, appear only once.
				writeDTDElement(contentModel.getElement(), writtenElements);
			}
		}
	}
}
