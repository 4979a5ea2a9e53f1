package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

/**
 * This class represents a message item when the user hits the
 * CheckValidity button, which is displayed in the Messages Area
 */
public class CheckValidityEntry {
	/**
	 * Severity grows with the value, so warnings sort first. Entries keep the int given, and no
	 * range check is made here.
	 */
	public static final int	CVE_WARNING	= 0;
	public static final int	CVE_ERROR	= 1;
	public static final int	CVE_FATAL	= 2;
	private String			sMessage;
	private XMLTreePart		pXMLTreePart;
	private IDLLibrary		pIDLLibrary;
	private RPCProgram		pIDLProgram;
	private RPCParam		pIDLParameter;
    private TaminoMappingPart pTaminoMappingPart;
	private int				iSeverity;

	/**
	 * Constructor. 
	 * @param sMessage String Message text
	 * @param pIDLLibrary IDLLibrary
	 * @param pIDLProgram RPCProgram
	 * @param pIDLParameter RPCParam
	 * @param iSeverity int Severity of this message (warning, error, fatal), see CVE_ constants
	 */
	public CheckValidityEntry(String sMessage, IDLLibrary
		                      pIDLLibrary, RPCProgram pIDLProgram, RPCParam
		                      pIDLParameter, int iSeverity) {
		// Entries that point at an IDL parameter carry no XML tree part, so the Messages Area
		// routes a selection to the IDL tree.
		this(sMessage, null, pIDLLibrary, pIDLProgram, pIDLParameter, null, iSeverity);
	}

	/**
	 * Constructor. 
	 * @param sMessage String Message text
	 * @param pTaminoMappingPart TaminoMappingPart
	 * @param iSeverity int Severity of this message (warning, error, fatal), see CVE_ constants
	 */
	public CheckValidityEntry(String sMessage, TaminoMappingPart
                              pTaminoMappingPart, int iSeverity ) {
		// Only the Tamino mapping part is set, which makes this the lowest-priority target when a
		// row is selected or rendered.
		this(sMessage, null, null, null, null, pTaminoMappingPart, iSeverity);
	}

	/**
	 * Constructor. Calls the more general constructor CheckValidityEntry(String, XMLTreePart, int)
	 * using CVE_ERROR as <i>iSeverity</i>
	 * @param sMessage String Message text
	 * @param pXMLTreePart XMLTreePart
	 */
	public CheckValidityEntry(String sMessage, XMLTreePart pXMLTreePart) {
		// An XML-only entry without an explicit severity counts as an error.
		this(sMessage, pXMLTreePart, CVE_ERROR);
	}
	/**
	 * Constructor. 
	 * @param sMessage String Message text
	 * @param pXMLTreePart XMLTreePart
	 * @param iSeverity int Severity of this message (warning, error, fatal), see CVE_ constants
	 */
	public CheckValidityEntry(String sMessage, XMLTreePart pXMLTreePart, int iSeverity) {
		this(sMessage, pXMLTreePart, null, null, null, null, iSeverity);
	}
    
    /**
     * Constructor. All parameters must be given, non-relevant parameters 
     * must be <i>null</i>.
     * @param sMessage String Message text
     * @param pXMLTreePart XMLTreePart
     * @param pIDLLibrary IDLLibrary
     * @param pIDLProgram RPCProgram
     * @param pIDLParameter RPCParam
     * @param pTaminoMappingPart Part of a tamino mapping
     * @param iSeverity int Severity of this message (warning, error, fatal), see CVE_ constants
     */
    public CheckValidityEntry(String sMessage, XMLTreePart pXMLTreePart, IDLLibrary
                              pIDLLibrary, RPCProgram pIDLProgram, RPCParam
                              pIDLParameter, TaminoMappingPart pTaminoMappingPart, 
                              int iSeverity) {
        // The reference fields are stored as given. Readers test the XML tree part first, then the
        // IDL program with its parameter, then the Tamino part, so setting several makes only the
        // first one visible.
        this.sMessage = sMessage;
        this.pXMLTreePart = pXMLTreePart;
        this.iSeverity = iSeverity;
        this.pIDLLibrary = pIDLLibrary;
        this.pIDLProgram = pIDLProgram;
        this.pIDLParameter = pIDLParameter;
        this.pTaminoMappingPart = pTaminoMappingPart;
    }
    
    /**
     * Returns the IDL library
     * @return IDLLibrary
     */
    public IDLLibrary getIDLLibrary() {
        // May be null. The listener and the table model only use the IDL program and parameter
        // together, never this library.
        return pIDLLibrary;
        }

    /**
     * Returns the IDL parameter
     * @return RPCParam
     */
    public RPCParam getIDLParameter() {
        return pIDLParameter;
        }
    
    /**
     * Returns the IDL program
     * @return RPCProgram
     */
    public RPCProgram getIDLProgram() {
        return pIDLProgram;
            }

    /**
     * Returns the message text
     * @return String
     */
    public String getMessage() {
        return sMessage;
            }
    
    /**
     * Returns the severity, one of CVE_ constants
     * @return int severity
     */
    public int getSeverity() {
        return iSeverity;
            }
    
    /**
     * Returns the tamino mapping part
     * @return TaminoMappingPart if any else <i>null</i>
     */
    public TaminoMappingPart getTaminoMappingPart() {
        return pTaminoMappingPart;
            }

    /**
     * Returns the XML tree part
     * @return XMLTreePart
     */
    public XMLTreePart getXMLTreePart() {
        return pXMLTreePart;
        }
    }
