/*
 * Builds an XML-RPC shaped tree of XMLTreePart objects under the inherited root part for one RPC
 * program: a methodCall when the direction is 'I', and a methodResponse for any other direction.
 * buildXML renames the root and adds the fixed envelope first. It then walks the program's
 * parameters and hands each matching one to the recursive buildXMLElement, always under the single
 * params part. buildXMLElement wraps each parameter in param/value or member/name/value. It turns
 * scalars into type elements chosen by getXMLRPCType, type 'G' into struct and dimensioned
 * parameters into array/data/value, then recurses into the fields with flags that say how the
 * children are wrapped.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.util.Vector;

public class XMLXMLRPCBuildStrategy extends XMLElementPreferredBuildStrategy {

   /**
    * Element names of the XML-RPC envelope; each generated tree part takes one of these as its
    * name.
    */
   static final String XMLRPC_E_METHODCALL       = "methodCall";
   static final String XMLRPC_E_METHODRESPONSE   = "methodResponse";
   static final String XMLRPC_E_METHODNAME       = "methodName";
   static final String XMLRPC_E_FAULT            = "fault";
   static final String XMLRPC_E_PARAMS           = "params";
   static final String XMLRPC_E_PARAM            = "param";
   static final String XMLRPC_E_VALUE            = "value";
   
   /**
    * Value type element names; getXMLRPCType chooses among i4, boolean, string, double,
    * dateTime.iso8601 and base64, while int is used only for the fault code.
    */
   static final String XMLRPC_E_INT              = "int";
   static final String XMLRPC_E_I4               = "i4";
   static final String XMLRPC_E_BOOLEAN          = "boolean";
   static final String XMLRPC_E_STRING           = "string";
   static final String XMLRPC_E_DOUBLE           = "double";
   static final String XMLRPC_E_DATETIME         = "dateTime.iso8601";
   static final String XMLRPC_E_BASE64           = "base64";
   static final String XMLRPC_E_STRUCT           = "struct";
   static final String XMLRPC_E_MEMBER           = "member";
   static final String XMLRPC_E_NAME             = "name";
   static final String XMLRPC_E_ARRAY            = "array";
   static final String XMLRPC_E_DATA             = "data";

   /**
    * Member names of the fixed fault struct; each becomes the default of a name element whose
    * length equals the name's length.
    */
   static final String XMLRPC_C_FAULTCODE        = "faultCode";
   static final String XMLRPC_C_FAULTSTRING      = "faultString";


   public XMLXMLRPCBuildStrategy(RPCProgram rpcProgram, XMLTreePart rootTreePart, IDLXMLMappingParameter xmlmapping) {
      super(rpcProgram, rootTreePart, xmlmapping);
   }
   
   /**
    * Builds the XML-RPC tree (methodCall or methodResponse) for the
    * parameters of the given direction.
    *
    * @param direction 'I' or 'O'
    */
   public void buildXML(char direction) {
      int i;
      String program    = pIDLProgram.getProgramName();
      String progName   = null;
      XMLTreePart tpMeth    = null;
      XMLTreePart tpPart    = null;
      XMLTreePart tpFault   = null;
      XMLTreePart tpStruct  = null;
      XMLTreePart par2Append  = null;
      XMLTreePart parMember  = null;
      XMLTreePart parMemName  = null;
      RPCParam rpcparam = null;

      // The one params part is made for both directions and may occur at most once; the parameter
      // loop below always appends under it through tpPart.
      tpPart = new XMLTreePart(XMLRPC_E_PARAMS, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
      tpPart.setMaxOccurrences(1);

      if (direction == 'I') {
         pXMLTreePart.setName(XMLRPC_E_METHODCALL);
         // methodName carries the program name as a string default whose length is the name's
         // length, so a program named CALC gives length 4.
         tpMeth = new XMLTreePart(XMLRPC_E_METHODNAME, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         tpMeth.setFormatString();
         progName = program;
         tpMeth.setLength(progName.length());
         tpMeth.setDefault(progName);
         pXMLTreePart.addPart(tpMeth);

         par2Append = tpPart;
         // In a call, params is required (minimum 1); in a response it has minimum 0, and a fault
         // element is offered next to it.
         par2Append.setMinOccurrences(1);
         pXMLTreePart.addPart(par2Append);
      } else {
         pXMLTreePart.setName(XMLRPC_E_METHODRESPONSE);
         par2Append = tpPart;
         par2Append.setMinOccurrences(0);
         pXMLTreePart.addPart(par2Append);

         // The fault subtree does not depend on the program's parameters: fault/value/struct with
         // a faultCode member holding an int of length 11 and a faultString member holding a
         // string of length 80.
         tpFault = new XMLTreePart(XMLRPC_E_FAULT, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         tpFault.setMinOccurrences(0);
         pXMLTreePart.addPart(tpFault);

         // par2Append is reused here as a cursor to the value part being filled; it no longer
         // points at params after this point.
         par2Append = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         tpFault.addPart(par2Append);

         tpStruct = new XMLTreePart(XMLRPC_E_STRUCT, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         par2Append.addPart(tpStruct);

         parMember = new XMLTreePart(XMLRPC_E_MEMBER, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         tpStruct.addPart(parMember);

         parMemName = new XMLTreePart(XMLRPC_E_NAME, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMemName.setFormatString();
         parMemName.setLength(XMLRPC_C_FAULTCODE.length());
         parMemName.setDefault(XMLRPC_C_FAULTCODE);
         parMember.addPart(parMemName);

         par2Append = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMember.addPart(par2Append);
         
         // In this branch parMemName also holds the type elements, not only name elements.
         parMemName = new XMLTreePart(XMLRPC_E_INT, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMemName.setFormat(XMLRPC_E_INT);
         parMemName.setLength(11);
         par2Append.addPart(parMemName);

         parMember = new XMLTreePart(XMLRPC_E_MEMBER, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         tpStruct.addPart(parMember);

         parMemName = new XMLTreePart(XMLRPC_E_NAME, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMemName.setFormatString();
         parMemName.setLength(XMLRPC_C_FAULTSTRING.length());
         parMemName.setDefault(XMLRPC_C_FAULTSTRING);
         parMember.addPart(parMemName);

         par2Append = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMember.addPart(par2Append);
         
         parMemName = new XMLTreePart(XMLRPC_E_STRING, XMLTreePart.P_ELEMENT, direction, pIDLProgram, null);
         parMemName.setFormatString();
         parMemName.setLength(80);
         par2Append.addPart(parMemName);
      }

      // Parameters are taken in program order; an 'M' parameter goes into both the call and the
      // response tree, any other only into the tree whose direction it matches.
      Vector vParam     = pIDLProgram.getParams();

      // Loop in parameters
      for (i = 0; i < vParam.size(); i++) {
         rpcparam = (RPCParam) vParam.elementAt(i);

         if (rpcparam.getDirection() == 'M' || rpcparam.getDirection() == direction) {
            // Top-level parameters start with member and skipvalue both false, so each one is
            // wrapped as param/value under params.
            buildXMLElement(direction, pIDLProgram, rpcparam, tpPart, false, false);
         }
      }
   }
   
   /**
    * Appends the tree for one parameter under currentPart, then recurses into its fields. With
    * member true it adds member/name/value, with both flags false it adds param/value, and with
    * skipvalue true (member false) the content goes straight into currentPart.
    */
   private void buildXMLElement(char direction, RPCProgram prog, RPCParam param, XMLTreePart currentPart, boolean member, boolean skipvalue) {
      Vector fields = null;
      XMLTreePart tpValue = null;
      XMLTreePart parMember = null;
      XMLTreePart parMemName = null;
      XMLTreePart par2Append = null;
      XMLTreePart tpIndex = null;
      XMLTreePart tpData = null;
      XMLTreePart tpa = null;
      // A dimension count above zero makes the parameter an array.
      int nrOfDim = param.getNumberOfDimensions();
      XMLTreePart par2Append2 = null;

      fields = param.fields;

      if (member) {
         tpa = new XMLTreePart(XMLRPC_E_MEMBER, XMLTreePart.P_ELEMENT, direction, prog, null);
         currentPart.addPart(tpa);

         parMember = tpa;

         parMemName = new XMLTreePart(XMLRPC_E_NAME, XMLTreePart.P_ELEMENT, direction, prog, null);
         parMemName.setFormatString();            
         // The member name defaults to the parameter's IDL name, and its length is that name's
         // length.
         parMemName.setDefault(param.getIdlName());
         parMemName.setLength(param.getIdlName().length());
         parMember.addPart(parMemName);
      } else {
         parMember = currentPart;
      }

      if (!skipvalue && !member) {
         tpa = new XMLTreePart(XMLRPC_E_PARAM, XMLTreePart.P_ELEMENT, direction, prog, null);
         parMember.addPart(tpa);
         parMember = tpa;
      } 

      // When skipvalue is set, currentPart is already the value element that the array branch of
      // the caller created, so no second value is added.
      if (!skipvalue) {
         tpa = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, prog, null);
         parMember.addPart(tpa);
         tpValue = tpa;
      } else {
         tpValue = parMember;
      }
      // par2Append is the part the fields are appended under; it starts at the value part, and the
      // branches below may move it.
      par2Append = tpValue;

      // Arrays with fields become array/data/value with the parameter on the value. With more than
      // one field a struct follows and each field becomes a member; with exactly one field, that
      // field's content goes straight into the value.
      if (nrOfDim > 0) {
         if (fields != null && fields.size() > 0) {
            tpa = new XMLTreePart(XMLRPC_E_ARRAY, XMLTreePart.P_ELEMENT, direction, prog, null);
            tpValue.addPart(tpa);
            tpIndex = tpa;

            tpa = new XMLTreePart(XMLRPC_E_DATA, XMLTreePart.P_ELEMENT, direction, prog, null);
            tpIndex.addPart(tpa);
            tpData = tpa;

            tpa = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, prog, param);
            tpData.addPart(tpa);
            par2Append = tpa;
            par2Append2 = par2Append;

            if (fields.size() > 1) {
               tpa = new XMLTreePart(XMLRPC_E_STRUCT, XMLTreePart.P_ELEMENT, direction, prog, null);
               par2Append2.addPart(tpa);
               par2Append = tpa;
               member = true;
               skipvalue = false;
            } else {
               par2Append = par2Append2;
               member = false;
               skipvalue = true;
            }
         } else {
            // Arrays without fields get a single value element that may repeat as often as the
            // product of all dimension sizes: dimensions 3 and 4 give 12. It holds one type
            // element that occurs once.
            tpa = new XMLTreePart(XMLRPC_E_ARRAY, XMLTreePart.P_ELEMENT, direction, prog, null);
            tpValue.addPart(tpa);
            tpIndex = tpa;

            tpa = new XMLTreePart(XMLRPC_E_DATA, XMLTreePart.P_ELEMENT, direction, prog, null);
            tpIndex.addPart(tpa);
            tpData = tpa;

            tpa = new XMLTreePart(XMLRPC_E_VALUE, XMLTreePart.P_ELEMENT, direction, prog, null);
            int maxocc = 1;
            // Dimensions are read 1-based, from getDim(1) to getDim(nrOfDim).
            for (int i = 1; i <= nrOfDim; i++) {
               maxocc = maxocc * param.getDim(i);
            }
            tpa.setMaxOccurrences(maxocc);
            
            XMLTreePart rpcFieldParam = new XMLTreePart(getXMLRPCType(param.getType()), XMLTreePart.P_ELEMENT, direction, prog, param);
            rpcFieldParam.setMaxOccurrences(1);
            tpa.addPart(rpcFieldParam);
            tpData.addPart(tpa);
         }
      } else {
         // Its fields are then built as member/name/value entries inside the new struct.
         if (param.getType() == 'G') { // STRUCT
            tpa = new XMLTreePart(XMLRPC_E_STRUCT, XMLTreePart.P_ELEMENT, direction, prog, null);
            tpValue.addPart(tpa);
            par2Append = tpa;
            member = true;
            skipvalue = false;
         } else {
            // A scalar becomes one element named after its XML-RPC type, and that element carries
            // the parameter.
            tpa = new XMLTreePart(getXMLRPCType(param.getType()), XMLTreePart.P_ELEMENT, direction, prog, param);
            tpValue.addPart(tpa);
            par2Append = tpa;
         }
      }
      
      // A parameter without fields ends the recursion here.
      if (fields == null || fields.size() <= 0) {
         return;
      }
      
      RPCParam rpcFieldParam = null;
      
      // Each field is built with the flags chosen above: a two-field struct passes member true, so
      // each field becomes a member named by its IDL name.
      for (int j = 0; j < fields.size(); j++) {
         rpcFieldParam = (RPCParam) fields.elementAt(j);
         buildXMLElement(direction, prog, rpcFieldParam, par2Append, member, skipvalue);
      }
   }

   /**
    * Maps a type letter, in upper or lower case, to an XML-RPC type element name; any letter not
    * listed falls back to i4.
    */
   private String getXMLRPCType(char type) {
      String xmlrpcType = XMLRPC_E_I4;

      switch (type) {
      case 'L':
      case 'l':
         xmlrpcType = XMLRPC_E_BOOLEAN;
         break;
      case 'A':
      case 'K':
      case 'a':
      case 'k':
         xmlrpcType = XMLRPC_E_STRING;
         break;
      case 'F':
      case 'N':
      case 'P':
      case 'f':
      case 'n':
      case 'p':
         xmlrpcType = XMLRPC_E_DOUBLE;
         break;
      case 'D':
      case 'T':
      case 'd':
      case 't':
         xmlrpcType = XMLRPC_E_DATETIME;
         break;
      case 'B':
      case 'b':
         xmlrpcType = XMLRPC_E_BASE64;
         break;
      default:
      }
      return xmlrpcType;
   }   
}
