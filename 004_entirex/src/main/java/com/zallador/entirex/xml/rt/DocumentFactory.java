package com.zallador.entirex.xml.rt;

public final class DocumentFactory {

	

	// Document type, e.g.
	// according to a grammar for SOAP/1.1 or SOAP/1.2 respectively.

	static final int DOC_XML10      = 0;
	static final int DOC_XML11      = 1;
	/**
	 * SOAP versions use 11 and 12, keeping them apart from the XML version values 0 and 1.
	 */
	static final int DOC_SOAP11     = 11;
	static final int DOC_SOAP12     = 12;

	

	private DocumentFactory() {}

}
