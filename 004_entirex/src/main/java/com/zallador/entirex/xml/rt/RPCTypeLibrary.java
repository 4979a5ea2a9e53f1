package com.zallador.entirex.xml.rt;

/**
 * This class is a subtype of RPCTypeStructure which represents the "library" subelement in the XML envelope.
 * It adds the original library name.
 */
public class RPCTypeLibrary extends RPCTypeStructure {
	
	/*
	 * Holds the original library name
	 */
	private String sOriginalName = null;
	
	/**
	 * Constructor for a new RPCTypeLibrary.
	 */
	public RPCTypeLibrary(String sName) {
		// The structure name has its special characters replaced. The unmodified name is kept
		// separately so getOriginalName can return it.
		super(XMLRuntimeConstants.replaceSpecialChars(sName),
					20, 
					3  
				 );		
		sOriginalName = sName;
	}
	
	/*
	 * Copy constructor.
	 */
	protected RPCTypeLibrary(RPCTypeLibrary typeLibrary)  {
		// This reuses the already-replaced name from the source, so replacement is not applied
		// twice. The original name is copied as a reference.
		super(typeLibrary.name,
					20, 
					3  
				 );
		sOriginalName = typeLibrary.sOriginalName;
	}
	
	/**
	 * Returns the original name of the library, before special characters were replaced.
	 * 
	 * @return String the original library name
	 */
	public String getOriginalName() {
		return sOriginalName;
	}

}
