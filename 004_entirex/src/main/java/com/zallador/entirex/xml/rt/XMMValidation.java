package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 ************************************************************************************************
 * Validates an EntireX Mapping File.
 *
 ************************************************************************************************
 */
public class XMMValidation extends AbstractStreamParser implements XMMReaderConstants
{	
	/**
	 * Current element depth: 0 outside the root, 1 inside EntireXMapDef, 2 inside Description, 3
	 * or more inside a part.
	 */
	private int iLevel = 0;
	private boolean bEntireXDef = false;
	private boolean bDescription = false;
	
	/**
	 * Holds one of the TAG values for the part currently open; endElement resets it to TAG_NONE
	 * when the part element closes.
	 */
	private int iPartLevel2 = 0;

	// Variables to check errors across files
	private XMLRuntimeRepository xmlRuntimeRepository = null;
	
	// Filename of imported XMM for reporting
	private String sFilename = null;
	private String sCurrentOriginalLibrary = null;
	private String sCurrentOriginalMethod = null;
	private String sNodeName = null;
	
	// When set, the next end tag is skipped by the level handling
	private boolean ignoreSingleElement = false;
	
	// Variables for checking unique Method- or Program-Names
	HashMap<String, String> uniqueEXXNames = new HashMap<String, String>();
	
	// Variables where to set the validation error
	String validationError = null;
	
	/**
	 * standard constructor
	 */
	public XMMValidation(
			XMLRuntimeRepository xmlruntimerepository)
	{
		// Initialize some instances
		xmlRuntimeRepository			= xmlruntimerepository;
	}
	
	/**
	 * Sets a name of this xmm to refer to
	 */
	public void setXMMName(
			String xmmName)
	{
		// Used only in error arguments so that a duplicate program can be traced to this file.
		sFilename = xmmName;
	}
		
	/**
	 * Method implementation, which is invoked by the XMLStreamReader when a new start-tag was found.
	 * @param 	xsr	XMLStreamReader
	 * @throws 	XMLException Parsing of XMM or error in EntireX structure
	 */
    public void startElement(XMLStreamReader xsr)
    		throws XMLException
    {
		try
		{
			String uri = xsr.getNamespaceURI();
			sNodeName = XMLNamespaceName.makeInternalName(uri, xsr.getLocalName());

			switch (iLevel)
			{
			case 0 :
				// Only one root is accepted; a second EntireXMapDef after the first closes is
				// reported as a multiple definition.
				if (!sNodeName.equals(XMM_E_ENTIREXMAPDEF))
				{
					String[] args = {sNodeName, XMM_E_ENTIREXMAPDEF};
					throw new XMLException(100, args);
				}
				if (bEntireXDef)
				{
					XMLException xmlexception = new XMLException(78);
					xmlexception.addInformation("Reason", "Multiple definition");
					xmlexception.addInformation("Name", XMM_E_DESCRIPTION);
					throw xmlexception;
				}
				bEntireXDef = true;
				iLevel++;
				break;
			case 1 : // Description
				// Exactly one Description is allowed, and it must be the root's direct child.
				if (!sNodeName.equals(XMM_E_DESCRIPTION))
					throw new XMLException(78, "Missing tag: " + XMM_E_DESCRIPTION);
				if (bDescription)
					throw new XMLException(78, "Multiple definition:" + XMM_E_DESCRIPTION);
				bDescription = true;
				iLevel++;
				break;
			case 2 : // EntireXIDL, EntireXXML, Mapping, EntireXBrokerInfo or default
				if (sNodeName.equals(XMM_E_ENTIREXIDL))
					iPartLevel2 = TAG_ENTIREX_IDL;
				else if (sNodeName.equals(XMM_E_ENTIREXXML))
					iPartLevel2 = TAG_ENTIREX_XML;
				else if (sNodeName.equals(XMM_E_MAPPING))
					iPartLevel2 = TAG_ENTIREX_MAP;
				else if (sNodeName.equals(XMM_E_BROKERINFO))
					iPartLevel2 = TAG_ENTIREX_BI;
				else if (sNodeName.equals(XMM_E_DEFAULT))
					iPartLevel2 = TAG_ENTIREX_DEFAULT;
				else
				{
					// The listed expected names differ from the accepted ones: Default is accepted
					// but not listed, and IdlProgram is listed but not accepted here.
					String[] args = {	sNodeName, XMM_E_ENTIREXIDL + "," + XMM_E_ENTIREXXML + "," + XMM_E_MAPPING + "," + XMM_E_BROKERINFO + " " +
									 	"or " + XMM_E_IDLPROGRAM };
					throw new XMLException(100, args);
				}
				iLevel++;
				break;
			default : // >=3
				if (iLevel <= 2)
					throw new XMLException(101);
				switch(iPartLevel2)
				{
				case TAG_ENTIREX_IDL :
					// Elements inside an IdlStructure are not validated; only program definitions
					// are checked.
					if (!bInIDLStructure) {
						readRpcDescription(xsr);
					}
					break;
				case TAG_ENTIREX_XML : // Don't check tags of this part
				case TAG_ENTIREX_MAP : // Don't check tags of this part
				case TAG_ENTIREX_BI : // Don't check tags of this part
				case TAG_ENTIREX_DEFAULT : // Don't check tags of this part
					break;
				default: // (=TAG_NONE)
					throw new XMLException(101);
				}
				// Depth grows for every start tag, including unchecked sections, so end tags must
				// always decrement it to keep it balanced.
				iLevel++;
				break;
			}
		}
		catch (XMLException e)
		{
			if (XMLRuntimeTrace.bTraceOn)
				Trace.checkpoint(Trace.CP1, 5, 31 , 44, e.toString());
			throw e;
		}
		catch (Exception e)
		{
			if (XMLRuntimeTrace.bTraceOn)
				Trace.checkpoint(Trace.CP1, 5, 31 , 44, e.toString());
			// Any runtime error, such as a null attribute value, is wrapped as error 101 so that
			// callers see only XMLException.
			throw new XMLException(101, e.toString());
		}
	}
	
    public void comment(XMLStreamReader parser)
    {
    }

	/**
	 * Method implementation, which is invoked by the XMLStreamReader when a new end-tag was found.
     * @param  	xsr	XMLStreamReader
     */
	public void endElement(XMLStreamReader xsr)
	{
		try
		{
			// Skip the level handling for this end tag
			if (ignoreSingleElement)
			{
				// This path undoes the depth without touching iPartLevel2.
				ignoreSingleElement = false;
				iLevel--;
				return;
			}
			
			switch(iPartLevel2)
			{
			case TAG_ENTIREX_IDL :
				if (bInIDLStructure) {
					// An IdlStructure opens at depth 4, so its end tag arrives while iLevel is 5,
					// before the decrement.
					if (iLevel==5)
						bInIDLStructure=false;
				} else {
					// The part element opened at depth 2 and incremented iLevel to 3, so its end
					// tag sees 3 and closes the part.
					if (iLevel==3)
						iPartLevel2 = 0;
				}
				break;
			case TAG_ENTIREX_XML : // We are not checking parts of this section
			case TAG_ENTIREX_MAP : // We are not checking parts of this section
			case TAG_ENTIREX_BI : // We are not checking parts of this section
			case TAG_ENTIREX_DEFAULT : // We are not checking parts of this section
				if (iLevel==3)
					iPartLevel2 = 0;
				break;
			default: // (=TAG_NONE)
				if (iLevel>2)
					throw new XMLException(101);
			}
			iLevel--;
		}
		catch (Exception e)
		{
		}
    }

	// Is set true when inside an IDL-Structure
	boolean bInIDLStructure = false;

	/*
	 * Parse further elements for IDL definitions.
	 */
	private void readRpcDescription(XMLStreamReader xsr)
			throws XMLException
	{
		switch (iLevel)
		{
			case 3 :	// Library
				if (sNodeName.equals(XMM_E_IDLLIBRARY))
				{
					sCurrentOriginalLibrary = xsr.getAttributeValue(null, XMM_A_NAME);
				}
				else
				{
					String[] args = { sNodeName, XMM_E_IDLLIBRARY };
					throw new XMLException(100, args);
				}
				break;
			case 4 :	// Method or Structure
				if (sNodeName.equals(XMM_E_IDLSTRUCTURE))
				{
					bInIDLStructure=true;
				}
				else if (sNodeName.equals(XMM_E_IDLPROGRAM))
				{
					sCurrentOriginalMethod = xsr.getAttributeValue(null, XMM_A_NAME);
					
					// Check if this IDL program with library name is defined across files
		            String unifiedName = XMLRuntimeMethods.unifiedName(sCurrentOriginalLibrary, sCurrentOriginalMethod);
		            // A name is rejected when another loaded file already has it, or when this
		            // file defined it earlier.
		            Object programContext = xmlRuntimeRepository.getProgramContext(unifiedName, false);				
					if (programContext!=null || uniqueEXXNames.containsKey(unifiedName))
					{
						String args[]={sFilename, sCurrentOriginalLibrary, sCurrentOriginalMethod};
						throw new XMLException(new DeploymentException(10, args));
					}
					else
					{
						// The map is used as a set; the value is irrelevant.
						uniqueEXXNames.put(unifiedName, null);
					}
					// Check existence of the unsupported metadata attribute
					String metaData = xsr.getAttributeValue(null, XMM_A_SVM_METADATA);
					if (metaData!=null)
					{
						String args[]={sFilename, sCurrentOriginalLibrary, sCurrentOriginalMethod};
						throw new XMLException(104, args);
					}
				}
				else
				{
					String[] args = { sNodeName, XMM_E_IDLSTRUCTURE + " or " + XMM_E_IDLPROGRAM };
					throw new XMLException(100, args);
				}
				break;
			default:
				// Parameters may sit at any depth of 5 or more; other element names there pass
				// unchecked.
				if (sNodeName.equals(XMM_E_IDLPARAMETER))
				{
					// Check direction and type of tag IdlParameter
					isValidDirectionValue(xsr.getAttributeValue(XMM_PREFIX, XMM_A_DIRECTION));
					isValidIdlDatatype(xsr.getAttributeValue(XMM_PREFIX, XMM_A_TYPE));					
				}
		}
	}

	/*
     * Check if the idl type of the current parameter is valid.
     */
    private void isValidIdlDatatype(String idlType)
    		throws XMLException
    {
    	// Accept 'A', 'AV', 'U', 'UV', 'B', 'BV', 'D', 'F', 'G', 'I', 'K', 'KV', 'L', 'N', 'NU', 
    	// 'P', 'PU', 'T' and any type starting with 'S'
    	
    	if (!idlType.equals("A") && !idlType.equals("AV")
    		&& !idlType.equals("U") && !idlType.equals("UV")
    		&& !idlType.equals("B") && !idlType.equals("BV")
    		&& !idlType.equals("D") && !idlType.equals("F")
    		&& !idlType.equals("G") && !idlType.equals("I")
			&& !idlType.equals("K") && !idlType.equals("KV")
			&& !idlType.equals("L") && !idlType.equals("N")
			&& !idlType.equals("NU") && !idlType.equals("P")
			&& !idlType.equals("PU") && idlType.charAt(0)!='S'
			&& !idlType.equals("T"))
    	{
    		// Only the first character is tested for S types, so any string starting with S
    		// passes, for example "S10".
    		throw new XMLException(78, "(Unknown RPC type)");
    	}
    }

	/*
     * Check if the direction is valid for the current parameter.
     */
    private void isValidDirectionValue(
            String direction)
            		throws XMLException
    {
		// Comparison is case-sensitive, so "in" is rejected.
		if (!direction.equals("INOUT") && !direction.equals("OUT") && !direction.equals("IN"))
		{
			XMLException xmlexception = new XMLException(78);
			xmlexception.addInformation("Reason", "Illegal value of direction attribute");
			xmlexception.addInformation("Value", direction);
			throw xmlexception;
		}
	}
    
    /*
     * Check the validation of the XMM and other related data
     */
    boolean validate(InputStream is, String name)
    {
    	boolean isValid=true;
    	try
    	{
    		// The same instance keeps its depth and name set, so reusing it for a second stream
    		// sees stale state.
    		parse(is,name);
    	}
    	catch (XMLStreamException xmlstreamexception)
    	{
    		setValidationError(xmlstreamexception);
    		isValid = false;
    	}
    	catch (XMLException xmlexception)
    	{
    		if (xmlexception.getException()!=null)
    		{
    			// A wrapped cause, such as the DeploymentException for duplicates, is reported in
    			// place of the wrapper.
    			setValidationError(xmlexception.getException());
    		}
    		else
    		{
    			setValidationError(xmlexception);
    		}
    		isValid = false;
    	}
    	return isValid;
    }
    
    /*
     * Return the result of the last validation action
     */
    String getValidationError()
    {
    	return validationError;
    }

	void setValidationError(Exception exception)
	{
		if (exception!=null)
			validationError = exception.toString();
	}
    
    public void documentStart()
    {}
    
    public void documentEnd()
    {}

	public void character(XMLStreamReader parser) throws XMLException {	}
}
