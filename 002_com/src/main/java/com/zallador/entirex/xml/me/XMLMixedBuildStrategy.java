package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

/**
 * Java wrapper for EntireX - Builder to construct  
 * an IDL/XML mapping xml definition, unfurnished<p>
 * 
 * The type of the generated child nodes is 
 * <ul>
 * <li> Elements if the index &lt; 2</li>
 * <li> Attributes otherwise</li>
 * </ul>     
 */

public class XMLMixedBuildStrategy 
                    extends XMLBuildStrategy   {


    // ---------------------------------------------------------------------------------------
    /**
     *    Constructor:
     */
    public XMLMixedBuildStrategy(RPCProgram pProgram, XMLTreePart pContainer, IDLXMLMappingParameter pParameter_usage )  {
    // ---------------------------------------------------------------------------------------
      super(pProgram,pContainer,pParameter_usage);
    } /* end of constructor */

    /* (non-Javadoc)
     * @see com.zallador.entirex.xml.me.XMLBuildStrategy#getDesiredPartTypeToBuild(RPCParam, int)
     */
    protected int getDesiredPartTypeToBuild(RPCParam pParentIDLElement,
                                            int      iIndexOfElement) {
        // Indices 0 and 1 become elements and every higher index an attribute, so indices 0, 1, 2
        // give element, element, attribute. The parent parameter is not consulted.
        int iPartType = XMLTreePart.P_ATTRIBUTE;
        if ( iIndexOfElement < 2)  // skip outer structure tag...
            iPartType = XMLTreePart.P_ELEMENT;
        return iPartType;
    } /* end of getDesiredPartTypeToBuild */
} /* end of XMLMixedBuildStrategy */
