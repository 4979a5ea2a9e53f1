/*
 * Implements the SOAP 1.1 form of the XML mapping. It marks itself with mapping type 1 and
 * supplies both directions of value transfer. mapChildsFromIDS walks a map-node tree and an
 * incoming XML node tree side by side, follows href references through idNodes, and hands element,
 * array and attribute values to setFromIDS. setToIDS follows a path of map nodes to build or reuse
 * nodes of an outgoing value tree, taking array indices from indexStack. It then stores the value
 * at the leaf, in an attribute, or in the context info.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;

/**
 * Class representing XML mapping for SOAP version 1.1
 */
class MappingSOAP11 extends Mapping {

  /**
   * Constructor
   */

  MappingSOAP11(XMLRuntimeRepository xmlrtRep, ContextInfo contextInfo) {
     super(xmlrtRep,contextInfo);
     // Mapping type 1 is the value this SOAP 1.1 variant reports to the base class.
     setMappingType(1);
  }



 /**
  * Map children from xml to ids. Most functionality in overloaded method.
  *
  * @param mnSource Map node which childs will be mapped
  * @param sourceValue Value in XML Dom
  * @exception XMLException Exceptions will be thrown
  */
  @Override
  final void mapChildsFromIDS(MapNode mnSource, XMLNode sourceValue)
   throws XMLException {
    // Starts the recursion with the document-wide xml:space setting; deeper nodes may override it.
    mapChildsFromIDS(mnSource, sourceValue, isXmlSpaceValuePreserve());
  }
  /**
   * Map children from xml to ids. Most functionality here.
   *
   * @param mnSource Map node which childs will be mapped
   * @param sourceValue Value in XML Dom
   * @param xmlspace XML space handling logic
   * @exception XMLException Exceptions will be thrown
   */
  final void mapChildsFromIDS(MapNode mnSource, XMLNode sourceValue,
      boolean xmlspace)
      throws XMLException {
    if (XMLRuntimeTrace.bTraceOn)
    {
      Trace.enterMethod(Trace.M2, 5, 2, 30,
                        "mapChildsFromIDS", "");
    }
    MapNode mnChild;
    XMLNode childValue;
    ArrayList<? extends BaseNode> vcMapChildren = mnSource.getChildren();
    ArrayList<MapNode> arrayList;
    String mnName;
    String sValue;
    int index = 0;
    int iCounter = 0;
    int iPos;
    int iMapChildren = vcMapChildren.size();

    // Each map child is matched against sourceValue by its map type, and element and array
    // children recurse with the matching XML child as the new source.
    for (index = 0; index < iMapChildren; index++) {
      boolean elemXmlSpace;
      mnChild = (MapNode) vcMapChildren.get(index);

      switch (mnChild.getMapType()) {
        case MapNode.MT_ELEMENT: //ELEMENT
          childValue = sourceValue.getChild(mnChild.getName());

          // A child with an href holds no content of its own; the referenced node is looked up in
          // idNodes, and an unknown reference raises XMLException 120.
          if ((childValue != null) && (childValue.href != null)) {
            childValue = (XMLNode) idNodes.get(childValue.href);

            if (childValue == null) {
              throw new XMLException(120);
            }
          }

          if (childValue != null) {
            // The element's own xml:space attribute, if any, replaces the inherited flag for its
            // value and for everything below it.
            elemXmlSpace = getXMLSpaceValue(childValue, xmlspace);
            arrayList = mnChild.getAttached();
            sValue = childValue.getValue();

            // Only nodes with attached targets and a non-null text value are transferred; child
            // elements are still visited either way.
            if ((arrayList.size() > 0) && (sValue != null)) {
              sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
              mapRule = mnChild.getMapRule();
              setFromIDS(arrayList, sValue);
            }

            mapChildsFromIDS(mnChild, childValue, elemXmlSpace);
          }


          break;

        case MapNode.MT_ELEMENT_OCCURS: //ELEMENT_OCCURS
          // Selects the occurrence the map node names through getUsedIndex, not the first child of
          // that name.
          childValue = sourceValue.getChild(mnChild.getName(),
                                            mnChild.getUsedIndex());

          if ((childValue != null) && (childValue.href != null)) {
            childValue = (XMLNode) idNodes.get(childValue.href);

            if (childValue == null) {
              throw new XMLException(120);
            }
          }

          if (childValue != null) {
            elemXmlSpace = getXMLSpaceValue(childValue, xmlspace);
            arrayList = mnChild.getAttached();
            sValue = childValue.getValue();

            if ((arrayList.size() > 0) && (sValue != null)) {
              sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
              mapRule = mnChild.getMapRule();
              setFromIDS(arrayList, sValue);
            }

            mapChildsFromIDS(mnChild, childValue, elemXmlSpace);
          }

          break;

        case MapNode.MT_ARRAY: //ARRAY

          ArrayList<XMLNode> vChildren = null;
          ArrayList<XMLNode> vChildrenNew;
          int i = 0;
          boolean bFirstChar;
          mnName = mnChild.getName();
          XMLNode node;
          // A name starting with '?' matches every child regardless of name. Just after this, -1
          // is pushed as the index for this array level; it is replaced with each element's
          // position and popped at the end.
          bFirstChar = (mnName.charAt(0) == '?');

          //Push initial value for array index to index stack
          indexStack.push(-1);


          arrayList = mnChild.getAttached();

          if (bFirstChar)
          {
            iCounter = sourceValue.getChildCount();
            vChildren = sourceValue.getChildren();

          }
          else
          {
            iCounter = sourceValue.getChildCount(mnName);
            vChildren = sourceValue.getChildren(mnName);


            // If no child has the array's name but the source node is an array head, all of its
            // children are treated as the elements.
            if (iCounter == 0 && sourceValue.isArrayHead())
            {
              iCounter = sourceValue.getChildCount();
              vChildren = sourceValue.getChildren();
            }
          }


          if (iCounter > 0) {
            vChildrenNew = new ArrayList<XMLNode>();
            for (i = 0; i < iCounter; i++)
            {
              // References are resolved per element, so the list handed on contains the referenced
              // nodes; a dangling href raises XMLException 120.
              XMLNode xmlNodeChild = vChildren.get(i);
              if ((xmlNodeChild != null) && (xmlNodeChild.href != null)) {
                xmlNodeChild = (XMLNode) idNodes.get(xmlNodeChild.href);

                if (xmlNodeChild == null) {
                  throw new XMLException(120);
                }
              }
              vChildrenNew.add(xmlNodeChild);
            }
            // The whole resolved element list goes to setFromIDS once, with the parent's xml:space
            // flag, before the per-element recursion.
            if (arrayList.size() > 0) {
              mapRule = mnChild.getMapRule();
              setFromIDS(arrayList, vChildrenNew, xmlspace);
            }

            for (i = 0; i < iCounter; i++) {
              // Puts the current element's position on top of indexStack so the recursive mapping
              // of that element sees which index it is at.
              indexStack.replaceTopElement(i);
              node = vChildrenNew.get(i);
              elemXmlSpace = getXMLSpaceValue(node, xmlspace);

              mapChildsFromIDS(mnChild, node, elemXmlSpace);
            }
          }

          //pop the current array index from index stack
          indexStack.pop();

          // The push above is matched by a pop even when iCounter is 0, so the stack depth always
          // equals the current array nesting.
          break;

        case MapNode.MT_ATTRIBUTE: //ATTRIBUTE

          XMLAttributes sourceContainer = sourceValue.getAttributes();

          if (sourceContainer != null) {
            // A name with a quote is split as 'uri'local, so "'urn:x'id" gives uri "urn:x" and
            // localname "id"; a name without a quote has an empty uri.
            String name = mnChild.getInternalName();
            iPos = name.lastIndexOf('\'');

            String uri;
            String localname;

            if (iPos == -1) {
              uri = "";
              localname = name;
            } else {
              uri = name.substring(1, iPos);
              localname = name.substring(iPos + 1);
            }

            String valueString = sourceContainer.getValue(uri,localname);

            if (valueString != null) {
              mapRule = mnChild.getMapRule();
              setFromIDS(mnChild.getAttached(), valueString);
            }
          }

          break;

        // Context nodes carry nothing from the XML in this direction, so they are skipped without
        // error.
        case MapNode.MT_CONTEXT: //CONTEXT
          break;
        default:
          // Any other map type ends the mapping with XMLException 27 and a reason entry.
          XMLException exception = new XMLException(27);

          String textKey = "Reason"; //NOT NLS SAFE
          String internalString = "Illegal map type";
          exception.addInformation(textKey, internalString);
          throw exception;
      }
    }
    if (XMLRuntimeTrace.bTraceOn)
    {
      Trace.leaveMethod(Trace.M2,5,2,96,
                        "mapChildsFromIDS", "");
    }
  }



 /**
  * Moves data from ID into structure of XML value tree.
  *
  * Create all required intermediate nodes and set value to
  * atomic value.
  *
  * @param arrayList of MapNodes which contain name of nodes to make leaf
  * @param value string representation of value
  * @exception XMLException Exceptions will be thrown
  */
  @Override
  void setToIDS(ArrayList<MapNode> arrayList, String value)
   throws XMLException {
    // Each map node in arrayList is one step down the type tree and the value tree. Element,
    // occurs and array steps descend, while a context or attribute step stores the value and
    // returns at once; otherwise the value lands on the node reached last.
    if (XMLRuntimeTrace.bTraceOn)
    {
      String sParam =  "value=" + value; //NOT NLS SAFE
      Trace.checkpoint(Trace.CP2, 5, 2, 95, sParam);
    }

   MapNode mn;
    XMLTypeElement typeTreeWalker = null;
    XMLValueElement valueTreeWalker;
    XMLValueElement valueNode=null;

    int i;
    int j;
    int k;
    String mapName;
    int iMapType;
    int iChildren = 0;
    int iArrayList;
    int ix = 0;
    int usedIndex;
    int dim=-1;



     // Fault documents are built from the fault context's type tree and all others from the
     // program's to-XML tree.
     if (contextInfo.isFaultDocument())
     {
       typeTreeWalker = contextInfo.getFaultContext().getXmlRoot();
     }
     else
     {
       typeTreeWalker = contextInfo.getProgramContext().getXmlTreeToXml();
     }
     // The value tree root is created only once and then reused, so successive calls fill the same
     // outgoing tree.
     if (xmlValueNode == null) {
     xmlValueNode = typeTreeWalker.createValueNode();
     }
     valueTreeWalker = xmlValueNode;

    iArrayList = arrayList.size();

    boolean bFirstChar;

    for (j = 0; j < iArrayList; j++) {
      mn = arrayList.get(j);

      if (XMLRuntimeTrace.bTraceOn)
      {
        Trace.parameter(Trace.MP2, 5,2,95,"mapnode", //NOT NLS SAFE
                        mn.getInternalName());
      }

      mapName = mn.getInternalName();
      iMapType = mn.getMapType();

      // Attributes stay on the current type node; all other map types descend
      if (iMapType != MapNode.MT_ATTRIBUTE)
      {
              // For a '?' name the type step is always the first type child, and the existing
              // value children are counted regardless of name.
              if (mapName.charAt(0) == '?')
              {
                  //Set first child of type tree only for this special case
                  typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(0);
                  iChildren = valueTreeWalker.getChildCount();
              }
              else
              {
                  typeTreeWalker =
                          (XMLTypeElement) typeTreeWalker.getChild(mapName);

                  // The count is taken on the parent before descending and is used by the array
                  // case to decide how many nodes to add.
                  iChildren = valueTreeWalker.getChildCount(mapName);
              }

              // A path step with no matching type node raises XMLException 25.
              if (typeTreeWalker == null) {
                throw new XMLException(25);
              }
      }
      switch (mn.getMapType()) {
        case MapNode.MT_ELEMENT: //ELEMENT

            // An existing child of that name is reused, so several leaves under one element share
            // a single parent node.
            valueNode = (XMLValueElement) valueTreeWalker.getChild(mapName);

            if (valueNode == null) {
            	valueNode = typeTreeWalker.createValueNode();
                valueTreeWalker.addChild(valueNode);
            }
            valueTreeWalker = valueNode;

            break;

        case MapNode.MT_ELEMENT_OCCURS: //ELEMENT_OCCURS
            // Missing occurrences are padded up to usedIndex. With count 1 and usedIndex 3, k runs
            // 1 to 3 and adds three nodes, and the walker moves to the last one, index 3.
            int count  = valueTreeWalker.getChildCount(mapName);
            usedIndex = mn.getUsedIndex();

            if (count > usedIndex)
            {
                valueTreeWalker = (XMLValueElement) valueTreeWalker.
                        getChild(mapName, usedIndex);
            }
            else
            {
                //Create all intermediate nodes
                valueNode = null;
                if (count == usedIndex)
                {
                    //The usual case
                    valueNode = typeTreeWalker.createValueNode();
                    valueTreeWalker.addChild(valueNode);
                }
                else
                {
                    for (k = count; k <= usedIndex; k++)
                    {
                        valueNode = typeTreeWalker.createValueNode();
                        valueTreeWalker.addChild(valueNode);
                    }
                }
                valueTreeWalker = valueNode;
            }

            break;

        case MapNode.MT_ARRAY: //ARRAY
            //read the array index of the next dimension from index stack
            try
            {
                 // Each array step in the path takes the next stack entry: the first array uses
                 // position 0, the second position 1. A missing entry raises XMLException 25.
                 ix = indexStack.get(++dim);
            }
            catch (Exception e)
            {
                throw new XMLException(25);
            }
            bFirstChar = (mapName.charAt(0) == '?');

            mn.setIndex(ix);


            //Create all intermediate nodes
            if (ix >= iChildren)
            {
                // Pads until index ix exists. With iChildren 2 and ix 4, nodes are added for i =
                // 2, 3 and 4, and getChild then selects index 4.
                for (i = iChildren; i < (ix+1); i++)
                {
                    valueNode = typeTreeWalker.createValueNode();
                    valueTreeWalker.addChild(valueNode);
                }
            }
            if (bFirstChar)
            {
                valueTreeWalker = (XMLValueElement) valueTreeWalker.getChild(ix);
            }
            else
            {
                valueTreeWalker = (XMLValueElement) valueTreeWalker.getChild(mapName, ix);
            }


            break;

        // Context values go to contextInfo under the map name instead of into the tree, and the
        // leaf step below is skipped.
        case MapNode.MT_CONTEXT: //CONTEXT
            contextInfo.setInfo(mapName,value);
            return;
        case MapNode.MT_ATTRIBUTE: //ATTRIBUTE
            // The attribute value is built from the type tree's attribute of that name and
            // attached to the current value node, then the method returns without setting a leaf
            // value.
            String attr_name = mn.getInternalName();
            AttributeContainer attTypeContainer = typeTreeWalker.getAttributes();
            if (attTypeContainer != null)
            {
                AttributeValueContainer attValueContainer = valueTreeWalker.getAttributes();
                Attribute existingAttribute = attTypeContainer.getAttribute(attr_name);
                AttributeValue newAttribute = null;

                if (existingAttribute != null)
                {
                    newAttribute = existingAttribute.createValueNode(value);
                }

                // The value container is created on first use so later attributes on the same node
                // share it.
                if (attValueContainer == null)
                {
                  attValueContainer = new AttributeValueContainer();
                  valueTreeWalker.setAttributes(attValueContainer);
                }
                attValueContainer.addAttribute(newAttribute);
            }

            return;
        default:
          XMLException exception = new XMLException(27);

          String textKey = "Reason"; //NOT NLS SAFE
          String internalString = "Serious problems in mapping";
          exception.addInformation(textKey, internalString);
          throw exception;
      }
    }

    //Set value for leaf node
    if (value == null)
    {
      // A null value is stored as an empty string, so the leaf always receives a mapped value.
      value = "";
    }
    if (valueTreeWalker != null) {
      valueTreeWalker.setMappedValue(value);
      if (XMLRuntimeTrace.bTraceOn)
      {
        String sTrace = valueTreeWalker.getName() + "=" + value; //NOT NLS SAFE
        Trace.checkpoint(Trace.CP2, 5, 2, 96, sTrace);
      }
    }
    else
    {
        // Reaching the end with no current value node raises XMLException 31.
        throw new XMLException(31);
    }
  }
}
