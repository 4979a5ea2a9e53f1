/*
 * Builds, for one RPC program and one direction, a default XMLTreePart tree shaped as a SOAP
 * envelope. buildXML renames the container passed to the constructor into the Envelope root, adds
 * an encodingStyle attribute, an optional Header and a Body holding one element named after the
 * program, plus an optional Fault for the output direction. It then walks the program's top-level
 * parameters, and buildXMLElement recurses through each parameter's fields to add one element per
 * parameter. Arrays also get an xsd-prefixed "type" attribute whose value is assembled from
 * getXSLType and the array dimensions. Unique element names come from the inherited
 * makeElementUnique.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

/**
 * Java wrapper for EntireX - Builder to construct  
 * an IDL/XML mapping for SOAP Body<p>
 */

public class XMLSoapBuildStrategy extends XMLElementPreferredBuildStrategy   {

    /**
     * Prefix and namespace URI put on the Envelope root and on every SOAP-level child built by
     * buildXML.
     */
    static final String SOAP_NAMESPACE_PREFIX       = "SOAP";
    static final String SOAP_NAMESPACE_URI          = "urn:schemas-xmlsoap-org:soap.v1";


    static final String SOAP_E_ENVELOPE             = "Envelope";
    static final String SOAP_A_ENV_ENCODINGSTYLE    = "encodingStyle";
    /**
     * Written as the fixed default of the encodingStyle attribute; its length becomes the
     * attribute length.
     */
    static final String SOAP_A_ENV_ENCODINGURL      = "urn:schemas-xmlsoap-org:soap.v1";
  
    static final String SOAP_E_HEADER               = "Header";

    static final String SOAP_E_BODY                 = "Body";
    static final String SOAP_E_FAULT                = "Fault";
    static final String SOAP_E_FAULT_CODE           = "faultcode";
    static final String SOAP_E_FAULT_STRING         = "faultstring";
    static final String SOAP_E_FAULT_RUNCODE        = "runcode";
    static final String SOAP_E_FAULT_DETAIL         = "detail";
  
    /**
     * Joined in front of an array element's unique name to name the wrapper element built for
     * arrays of groups.
     */
    static final String SOAP_E_ARRAYOF              = "ArrayOf";
    static final String SOAP_A_ARRAY_TYPE           = "type";
    static final String SOAP_A_ARRAY_TYPE_NS        = "xsd";

    
    // ---------------------------------------------------------------------------------------
    /**
     *    Constructor:
     */
    public XMLSoapBuildStrategy(RPCProgram pProgram, XMLTreePart pContainer, IDLXMLMappingParameter pParameter_usage )  {
    // ---------------------------------------------------------------------------------------
      super(pProgram,pContainer,pParameter_usage);
    } /* end of constructor */

    // ---------------------------------------------------------------------------------------
    /*   
     * Builds a soap envelope:
     * <pre>
     * &lt;Envelope encodingStyle&gt;
     *   &lt;Header?&gt;
     *   &lt;Body&gt;
     *      &lt;idlProgram0&gt;
     *         &lt;top-level-parameter0*&gt;
     *         ...
     *      &lt;/idlProgram0&gt;
     *      &lt;Fault?&gt;
     *   &lt;/Body&gt;
     * &lt;/Envelope&gt;      
     * </pre>        
     */
    public void buildXML(char cDirection) {
    // ---------------------------------------------------------------------------------------
    XMLTreePart pTemp = null;         // dummy-use for children             
    // The program name becomes the element inside Body, under which all parameter elements are
    // built.
    String programName = this.pIDLProgram.getProgramName();

    this.pXMLTreePart.setName(SOAP_E_ENVELOPE);
    this.pXMLTreePart.setNamespacePrefix(SOAP_NAMESPACE_PREFIX);
    this.pXMLTreePart.setNamespaceURI(SOAP_NAMESPACE_URI);
    // The root stands for the envelope, not the program; the program-level mapping is set on the
    // Body child instead.
    this.pXMLTreePart.setIDLProgramMapping(false);
    
    // ---------------------------------------------------------------------------------------
    // Add encodingStyle attribute
    XMLTreePart pEncodingStyle = new XMLTreePart(SOAP_A_ENV_ENCODINGSTYLE,
                                             XMLTreePart.P_ATTRIBUTE,
                                             cDirection,
                                             this.pIDLProgram,
                                             null);
    pEncodingStyle.setFormatString();
    pEncodingStyle.setNamespacePrefix(SOAP_NAMESPACE_PREFIX);
    pEncodingStyle.setDefault(SOAP_A_ENV_ENCODINGURL);
    pEncodingStyle.setLength(SOAP_A_ENV_ENCODINGURL.length());

    this.pXMLTreePart.addPart(pEncodingStyle);


    // ---------------------------------------------------------------------------------------
    // Add soap(envelope)/Header - element
      XMLTreePart pEnvHeader = new XMLTreePart(SOAP_E_HEADER,
                                             XMLTreePart.P_ELEMENT,
                                             cDirection,
                                             this.pIDLProgram,
                                             null);
      // Header is allowed zero or one time; nothing is added under it.
      pEnvHeader.setMinOccurrences(0);
      pEnvHeader.setMaxOccurrences(1);
      pEnvHeader.setNamespacePrefix(SOAP_NAMESPACE_PREFIX); 

      this.pXMLTreePart.addPart(pEnvHeader);

    // ---------------------------------------------------------------------------------------
    // Add soap(envelope)/Body - element
      XMLTreePart pEnvBody = new XMLTreePart(SOAP_E_BODY,
                                             XMLTreePart.P_ELEMENT,
                                             cDirection,
                                             this.pIDLProgram,
                                             null);
      pEnvBody.setNamespacePrefix(SOAP_NAMESPACE_PREFIX); 
      
    
      this.pXMLTreePart.addPart(pEnvBody);

    // ---------------------------------------------------------------------------------------
    // Add soap(envelope)/Body/idl-program  - element
    
      XMLTreePart pProgram = new XMLTreePart( programName  ,
                                              XMLTreePart.P_ELEMENT ,
                                              cDirection,
                                              this.pIDLProgram,
                                              null);
      pEnvBody.addPart(pProgram);
      // Marks this element as the one mapped to the whole IDL program rather than to a single
      // parameter.
      pProgram.setIDLProgramMapping(true);
      
    // ---------------------------------------------------------------------------------------
    // Add soap(envelope)/Body/Fault  - element, only in the output direction
      if ( cDirection == 'O') {
         pProgram.setMinOccurrences(0);   
           
         XMLTreePart pEnvFault = new XMLTreePart( SOAP_E_FAULT  ,
                                              XMLTreePart.P_ELEMENT ,
                                              cDirection,
                                              this.pIDLProgram,
                                              null);
         pEnvFault.setMinOccurrences(0);
         pEnvFault.setMaxOccurrences(1);
         pEnvFault.setNamespacePrefix(SOAP_NAMESPACE_PREFIX);  
         pEnvBody.addPart(pEnvFault);
      
         // faultcode, faultstring and runcode are each required exactly once inside Fault, while
         // detail may be absent.
         pTemp = new XMLTreePart(SOAP_E_FAULT_CODE, XMLTreePart.P_ELEMENT,cDirection, this.pIDLProgram, null);
         pTemp.setMinOccurrences(1);
         pTemp.setMaxOccurrences(1);
         pEnvFault.addPart(pTemp);
      
         pTemp = new XMLTreePart(SOAP_E_FAULT_STRING, XMLTreePart.P_ELEMENT,cDirection, this.pIDLProgram, null);
         pTemp.setMinOccurrences(1);
         pTemp.setMaxOccurrences(1);
         pEnvFault.addPart(pTemp);

         pTemp = new XMLTreePart(SOAP_E_FAULT_RUNCODE, XMLTreePart.P_ELEMENT,cDirection, this.pIDLProgram, null);
         pTemp.setMinOccurrences(1);
         pTemp.setMaxOccurrences(1);
         pEnvFault.addPart(pTemp);
   
         pTemp = new XMLTreePart(SOAP_E_FAULT_DETAIL, XMLTreePart.P_ELEMENT,cDirection, this.pIDLProgram, null);
         pTemp.setMinOccurrences(0);
         pTemp.setMaxOccurrences(1);
         pEnvFault.addPart(pTemp);

      }   
      
    // ---------------------------------------------------------------------------------------
    // Add soap(envelope)/Body/idl-program  - sub-elements for parameters and more
      
      Vector vElements = this.pIDLProgram.getParams();
      for (int ix_param=0; ix_param < vElements.size() ; ix_param++ ) {

          RPCParam pParam = (RPCParam) vElements.elementAt(ix_param);
          // Parameters whose direction is 'M' are built for both directions; for 'I', parameters
          // marked 'O' are skipped, and for 'O', those marked 'I' are skipped.
          if ( pParam.getDirection() == 'M'  || pParam.getDirection() == cDirection) {
              this.buildXMLElement(cDirection,this.pIDLProgram,pParam,pProgram);
          }
      }
    } /* end of buildXML */


    
    // ---------------------------------------------------------------------------------------
    /**
     *  Recursive tree descendent
     *  Builds the element for a parameter; arrays of groups are
     *  wrapped in an ArrayOf element
     */
    private void buildXMLElement(char cDirection, RPCProgram pROOTProgram, RPCParam pParam, XMLTreePart pContainer) {
    // ---------------------------------------------------------------------------------------

        // Arrays get a "type" attribute (prefix xsd) describing the
        // element type and the dimensions, e.g. u:int[5, V]
        
        XMLTreePart pContent    = null;                // element
        XMLTreePart pXSDType    = null;                // array description
        int numberOfDimensions  = pParam.getNumberOfDimensions();
        Vector vFields = pParam.fields;
        String sUniqueName;           
         
        // Only parameters with at least one dimension get the xsd type attribute; the others
        // become plain elements.
        if (numberOfDimensions > 0 ){
            sUniqueName  = this.makeElementUnique(pParam.getIdlName(),1);
            pContent = new XMLTreePart( sUniqueName , XMLTreePart.P_ELEMENT,cDirection,pROOTProgram,pParam);

            pContent.setFormatVoid();
            
            // pOuter is what finally goes into the container: the content element itself, unless a
            // group array replaces it with a wrapper.
            XMLTreePart pOuter = pContent;
            pXSDType = new XMLTreePart(SOAP_A_ARRAY_TYPE, XMLTreePart.P_ATTRIBUTE, cDirection,pROOTProgram,null);
            pXSDType.setNamespacePrefix(SOAP_A_ARRAY_TYPE_NS);
            pXSDType.setFormatString();
      
            String sValue=null;  
            // An array of groups is wrapped as ArrayOf plus the unique name, holding the type
            // attribute and then the content element; the type value names the content element.
            if ( vFields != null && vFields.size() > 0 ) {
                //
                 sValue = "u:";
                 pOuter = new XMLTreePart( SOAP_E_ARRAYOF + sUniqueName , XMLTreePart.P_ELEMENT,cDirection,pROOTProgram,null);
                 pOuter.setFormatVoid();
                 pOuter.setMinOccurrences(1);
                 pOuter.setMaxOccurrences(1);
                 pOuter.addPart(pXSDType);
                 pOuter.addPart(pContent);
                 sValue = sValue + sUniqueName; 
            }
            else {
                // For an array of simple values the content element drops its parameter mapping;
                // the mapping moves to a single child named after the xsd type.
                pContent.setIDLMapping(null);
                pContent.setMinOccurrences(1);
                pContent.setMaxOccurrences(1);
                pOuter.addPart(pXSDType);
                XMLTreePart pSimpleContent = new XMLTreePart( this.getXSLType(pParam.getType()) , XMLTreePart.P_ELEMENT,cDirection,pROOTProgram,pParam);
                pContent.addPart(pSimpleContent);
                sValue = "u:" + this.getXSLType(pParam.getType()); 
            } 
            // -- complete xsd type for array
            int ixDim = 1;
            int ixNSChar = 0x5b;
            // The first dimension is preceded by the character code 0x5b; the loop update then
            // switches to 0x2c for every later dimension, and a variable dimension writes " V"
            // instead of its size.
            for ( ixDim =1; ixDim <= numberOfDimensions ; ixDim++, ixNSChar = 0x2c) {
                if ( pParam.isVDim(ixDim) ) {
                    sValue = sValue + ""+ ((char) ixNSChar) +" V";
                }
                else {
                    sValue = sValue + ""+ ((char) ixNSChar) + pParam.getDim(ixDim);    
                }
            }
            sValue += "]";
            pXSDType.setDefault(sValue);
            // The attribute length always equals the assembled string, so a longer type name or
            // more dimensions grows it.
            pXSDType.setLength(sValue.length());
            
            // Only the outer node is attached here; for group arrays the content sits inside the
            // wrapper.
            pContainer.addPart(pOuter);
        }
        else { // not an array
           sUniqueName = this.makeElementUnique(pParam.getIdlName(),1); 
           pContent = new XMLTreePart(sUniqueName , XMLTreePart.P_ELEMENT,cDirection,pROOTProgram,pParam);
           pContainer.addPart(pContent);
        } 
        // Fields are built under the content element, never the wrapper, recursing one level per
        // nested group; simple arrays have no fields and end here.
        if ( vFields != null && vFields.size() > 0 ) {
            for (int ix_field=0; ix_field < vFields.size() ; ix_field++ ) {
                this.buildXMLElement(cDirection,pROOTProgram,(RPCParam) vFields.elementAt(ix_field),pContent);
            }
        }
    } /* end of buildXMLElement */

    // ---------------------------------------------------------------------------------------
    /**
     *  Needed for array definitions.
     *  XSD PRIMITIVE TYPES allowed:
     *    string, float, int, date, time, logical
     *  <ul> 
     *  <li>see E.X type-index</li>
     *  <li>get xsd type for this index</li>
     *  </ul>
     */
    private String getXSLType(char cTypeIndex         ) {
    // ---------------------------------------------------------------------------------------
        String sType = "int";

        // Type letters are matched in either case. For example, 'N' and 'p' give "float", and any
        // letter not listed, including 'I', keeps the default "int".
        switch (cTypeIndex ) {
            case 'A': case 'K': case 'a': case 'k': sType = "string"; break;
            case 'D': case 'd': sType = "date";break;
            case 'F': case 'N': case 'P': case 'f': case 'n': case 'p': sType = "float";break;
            case 'L': case 'l'      : sType = "logical";break;            
            case 'T': case 't'    : sType = "time";break;            
            default: break;
        }
        return sType;
    } /* end of getXSLType */
} /* end of XMLSoapBuildStrategy */
