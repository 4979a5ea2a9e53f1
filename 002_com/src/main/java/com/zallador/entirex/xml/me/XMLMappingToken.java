/*
 * Holds the string constants used to read and write IDL/XML mapping files. D_ names the
 * pseudo-attributes of the XML declaration, C_ the document type parts, E_ element tags, and A_
 * attributes together with their allowed values. Indentation and a shared name prefix group each
 * attribute and value under its element. The class has only static fields and a private
 * constructor.
 */
package com.zallador.entirex.xml.me;

/**
 * This class defines all symbolic names of methods, element tags, parameters, etc. used
 * for the generation and exchange of IDL/XML mapping files.
 */
public class XMLMappingToken {
  static final String D_VERSION  = "version";
  static final String D_ENCODING = "encoding";
  static final String C_DOCTYPE  = "DOCTYPE";

  /**
   * Holds the SYSTEM keyword followed by the quoted DTD file name, the system identifier that
   * follows the document type name.
   */
  static final String C_DOCTYPE_LOCATION = "SYSTEM \"xmlMapping531.dtd\"";



  /* IDL/XML mapping tokens */
  static final String E_EXX_MAP_DEF                        = "EntireXMapDef";
  /**
   * This has the same text as D_VERSION, but it is set on the EntireXMapDef element rather than in
   * the XML declaration.
   */
  static final String   A_EXX_MAP_DEF_VERSION                = "version";
  static final String   A_EXX_MAP_DEF_RELATED_IDL_FILE       = "relatedIDLfile";
  static final String E_METHOD                              = "method";
  static final String   A_METHOD_RELATED_LIBRARY             = "relatedLibrary";
  static final String   A_METHOD_RELATED_PROGRAM             = "relatedProgram";

  static final String     E_IN_MAPPING                     = "inMapping";

  static final String       E_OUT_MAPPING                    = "outMapping";

  static final String         E_MAPPING_INFO                   = "mappingInfo";

  static final String           A_MAPPING_INFO_TYPE              = "type";
  /**
   * This is a value of the type attribute, not a tag. The subtype constants below are likewise
   * values of the subtype attribute.
   */
  static final String             A_MAPPING_INFO_TYPE_TAMINO     = "TaminoSxs";
  static final String           A_MAPPING_INFO_SUBTYPE           = "subtype";
  static final String             A_MAPPING_INFO_SUBTYPE_MAPIN   = "MapIn";
  static final String             A_MAPPING_INFO_SUBTYPE_MAPOUT  = "MapOut";
  static final String             A_MAPPING_INFO_SUBTYPE_QUERY   = "Query";
  static final String             A_MAPPING_INFO_SUBTYPE_DELETE  = "Delete";
  static final String             A_MAPPING_INFO_SUBTYPE_EVENT   = "Event";
  static final String           A_MAPPING_INFO_NAME              = "name";
  static final String           A_MAPPING_INFO_PARAMETER         = "parameter";

  static final String     E_XML_NODE                       = "xmlNode";

  /**
   * Several elements reuse the same attribute text, such as name, format, length and default, and
   * each element keeps its own constant for it.
   */
  static final String       A_XML_NODE_NAME                  = "name";
  static final String       A_XML_NODE_FORMAT                = "format";
  static final String       A_XML_NODE_LENGTH                = "length";
  static final String       A_XML_NODE_MIN                   = "min";
  static final String       A_XML_NODE_MAX                   = "max";
  static final String       A_XML_NODE_DEFAULT               = "default";
  static final String       A_XML_NODE_NS_PREFIX             = "namespacePrefix";
  static final String       A_XML_NODE_NS_URI                = "namespaceURI";
  static final String       A_XML_NODE_ENCODING              = "encoding";

  static final String     E_XML_ATTRIBUTE                  = "xmlAttribute";

  static final String       A_XML_ATTRIBUTE_NAME             = "name";
  static final String       A_XML_ATTRIBUTE_TYPE             = "type";
  /**
   * This differs from A_MAPPING_INFO_TYPE_TAMINO, the matching type value for mappingInfo, so the
   * two constants are not interchangeable.
   */
  static final String         A_XML_ATTRIBUTE_TYPE_TAMINO    = "Tamino";
  static final String       A_XML_ATTRIBUTE_FORMAT           = "format";
  static final String       A_XML_ATTRIBUTE_LENGTH           = "length";
  static final String       A_XML_ATTRIBUTE_DEFAULT          = "default";
  static final String       A_XML_ATTRIBUTE_NS_PREFIX        = "namespacePrefix";

  static final String     E_XML_MAPPING                    = "mapping";

  static final String       E_XML_MAP_DEF                    = "mapDef";

  /**
   * The three mapDef attributes are a parameter path, its dimension and an XML object path.
   */
  static final String       A_XML_MAP_DEF_PARAMETER_PATH     = "parameterPath";
  static final String       A_XML_MAP_DEF_DIMENSION          = "dimension";
  static final String       A_XML_MAP_DEF_XML_OBJECT_PATH    = "xmlObjectPath";



  private XMLMappingToken() {
    /* Constructor is not public so class cannot be instantiated from outside */
  }
}
