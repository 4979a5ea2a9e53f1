package com.zallador.entirex.xml.rt;

/**
 * The class AbstractFaultDocument represents the default structure of a documents in fault scenarios.
 */

public abstract class AbstractFaultDocument {

  /**
   * Gets the default document's XMLTypeElement And returns it.
   *
   *@return                  the Root element of the XML-Tree
   *@exception  XMLException Fault structure is invalid
   */
  public abstract XMLTypeElement getDefaultFaultTree() throws XMLException;

  /**
   * Gets the default document's fault mapping model And returns it.
   *
   *@return                  the fault mapping
   */
  public abstract String[][] getDefaultFaultMapping();

}
