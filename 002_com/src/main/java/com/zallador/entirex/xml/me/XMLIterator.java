package com.zallador.entirex.xml.me;

public class XMLIterator {

	/** The callback class to be used during iterations. */
	protected XMLVisitor pXMLVisitor;

	/**
	 * Holds the visitor that is called back for each node during iteration.
	 */
	public XMLIterator(XMLVisitor pXMLVisitor) {
		this.pXMLVisitor = pXMLVisitor;
	}
}
