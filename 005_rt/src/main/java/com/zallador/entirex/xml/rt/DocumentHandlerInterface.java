package com.zallador.entirex.xml.rt;

import org.w3c.dom.Document;

/**
 * Interface for reading and writing an XML tree.
 */
public interface DocumentHandlerInterface {
	/** Read the XMLTree from the given Document into this Tree. */
	public void read(Document document) throws com.zallador.entirex.xml.rt.XMLException;

	/** Write the XMLTree to the given OutputStream. */
	public void write(java.io.OutputStream os);

	/** Write the XMLTree to the given Writer. */
	public void write(java.io.Writer writer);

	/** Return the default fault tree. */
	public XMLTypeElement getDefaultFaultTree();
}
