package com.zallador.entirex.xml.rt;

/**
 * XML adapter.  This class acts as the "library" (top-level) element
 * in the RPC object tree.
 *
 */
public interface XMLAdapter
{
  public XMLAdapterInfo getAdapterInfo(); // May return null

  /**
   * Mappings used when building the request from XML.
   */
  public MapEntries     getInMappings();
  /**
   * Mappings used when producing the response XML.
   */
  public MapEntries     getOutMappings();

  /**
   * Get request root.  May return null.
   * @return a TypeNode that is the root for the request document
   */
  public BaseNode       getRPCTypeRoot();

  /**
   * Get response root.  May return null.
   * @return a TypeNode that is the root for the response document
   */
  public BaseNode       getXMLTypeRoot();

}
