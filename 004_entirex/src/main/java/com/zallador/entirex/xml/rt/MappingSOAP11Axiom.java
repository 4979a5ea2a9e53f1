package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMContainer;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axiom.om.OMNode;
import org.apache.axiom.om.impl.llom.OMAttributeImpl;
import org.apache.axiom.om.impl.llom.OMElementImpl;
import org.apache.axiom.soap.SOAPBody;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.axiom.soap.impl.llom.SOAPEnvelopeImpl;

/**
 * Axiom implementation of the SOAP 1.1 mapping; apart from omFactory it works on state inherited
 * from MappingSOAP11, such as indexStack, idNodes, omValueRoot, rpcTypeRoot, rpcValueNode,
 * contextInfo, oldMarshalling and the current map rule.
 */
public class MappingSOAP11Axiom extends MappingSOAP11 {
  /**
   * Every namespace, element, attribute and SOAP part built in this class is created by, or
   * handed, this factory; it stays null until init runs.
   */
  private SOAPFactory omFactory = null;

  /**
   * Constructor Restricted to package.
   * 
   * @param rtRep
   *          the root repository of the object structures
   * @param ctxInf
   *          the context info object containing additional informations to the mapping
   */
  MappingSOAP11Axiom(final XMLRuntimeRepository rtRep, final ContextInfo ctxInf) {
    // init runs only after super(...) has returned, so omFactory is still null while the
    // superclass constructor executes.
    super(rtRep, ctxInf);
    setMappingType(3);
    init();
  }

  /**
   * Obtains the SOAP 1.1 factory from OMAbstractFactory only when none is set yet, so repeated
   * calls keep the first instance.
   */
  private void init() {
    if (this.omFactory == null) {
      this.omFactory = OMAbstractFactory.getSOAP11Factory();
    }
  }

  /**
   * Adds omValueRoot to the superclass root setup: the Axiom element from which setToIDS starts
   * its walk, built after super.initRoot from the local name, namespace URI and prefix of
   * xmlTypeRoot.
   */
  @Override
  void initRoot() {
    super.initRoot();
    this.omValueRoot = new OMElementImpl(this.xmlTypeRoot.getLocalname(),
        this.omFactory.createOMNamespace(this.xmlTypeRoot.getUri(), this.xmlTypeRoot
            .getPrefix()), this.omFactory);
  }

  /**
   * Entry point for one element of the incoming document: the element's own text goes to the map
   * nodes attached to mnSource, then the three-argument overload maps its children. The xml:space
   * flag starts from isXmlSpaceValuePreserve and is overridden by the element's own xml:space
   * attribute, where "preserve" gives true and any other value, for example "default", gives
   * false.
   */
  @Override
  final void mapChildsFromIDS(final MapNode mnSource, final OMElement sourceValue)
      throws XMLException {
    @SuppressWarnings("unchecked") final
    ArrayList<MapNode> vcAttached = mnSource.getAttached();
    // Is there a value (one shot document)?
    String sValue = sourceValue.getText();
    // Same rule as getXmlSpaceValue, except that the starting value is the mapping's configured
    // default instead of a parent element's flag.
    boolean elemXmlSpace = isXmlSpaceValuePreserve();
    String xmlSpaceValue = sourceValue.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
    if (xmlSpaceValue != null) {
      if (xmlSpaceValue.equals("preserve")) {
        elemXmlSpace = true;
      }
      else {
        elemXmlSpace = false;
      }
    }

    // The element text is only mapped when some map node is attached and getText returned a value;
    // the map rule of mnSource is installed before setFromIDS, the same order used for every
    // stored value in this class.
    if (vcAttached.size() > 0 && sValue != null) {
      sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
      super.setMapRule(mnSource.getMapRule());
      setFromIDS(vcAttached, sValue);
    }
    // Children are mapped whether or not the element had text, using the xml:space flag just
    // resolved.
    mapChildsFromIDS(mnSource, sourceValue, elemXmlSpace);
  }

  /**
   * Recursive step: visits each child map node of mnSource once, finds the matching part of
   * sourceValue and either stores values, recurses deeper, or both. Element and array children
   * inherit xmlspace unless they carry their own xml:space attribute, while attribute values are
   * stored without xml:space processing. Context nodes are skipped, and an unknown map type raises
   * an XMLException with an "Illegal map type" reason.
   */
  final void mapChildsFromIDS(final MapNode mnSource, final OMElement sourceValue, 
      final boolean xmlspace)
      throws XMLException {
    if (XMLRuntimeTrace.bTraceOn) {
      Trace.enterMethod(Trace.M2, 5, 2, 29, "mapChildsFromIDS", "");
    }
    @SuppressWarnings("unchecked") final
    ArrayList<MapNode> vcMapChildren = (ArrayList<MapNode>) mnSource.getChildren();
    final int iMapChildren = vcMapChildren.size();
    for (int index = 0; index < iMapChildren; index++) {
      MapNode mnChild = vcMapChildren.get(index);
      switch (mnChild.getMapType()) {
        // Simple: Attach the ValueNode to the element and go one step ahead (recursively)
        case MapNode.MT_ELEMENT: {
          // Only use elements where value has actual something
          OMElement
          childValue = sourceValue.getFirstChildWithName(mnChild.getQName());
          if (childValue != null) {
            // SOAP 1.1 multi-reference encoding: an href such as "#r1" is resolved by dropping its
            // first character and looking up "r1" in idNodes, so the referenced Body-level element
            // replaces the placeholder; an unknown reference raises an XMLException.
            final String href = childValue.getAttributeValue(
                XMLRuntimeConstants.QN_SOAP_1_1_HREF);
            if (href != null) {
              childValue = (OMElement) idNodes.get(href.substring(1));
              if (childValue == null) {
                throw new XMLException(120);
              }
            }
          }
          if (childValue != null) {
            // The child's own xml:space attribute wins over the flag inherited from the parent.
            boolean elemXmlSpace = getXmlSpaceValue(xmlspace, childValue);

            final ArrayList<MapNode> vcAttached = 
              mnChild.getAttached();
            // sValue stays null when no map node is attached, which skips setFromIDS below but
            // still lets the recursion map grandchildren.
            String sValue = null;
            if (!vcAttached.isEmpty()) {
              // In a fault document whose last attached map node is the "detail" context node, the
              // serialized child markup is kept instead of its text: everything between the first
              // '>' and the last '<'. Example: "<detail><code>7</code></detail>" yields
              // "<code>7</code>"; an empty "<detail/>" gives start 9 and end 0, so the else branch
              // stores "".
              if (this.contextInfo.isFaultDocument()) {
                final MapNode lastInList = vcAttached.get(vcAttached.size() - 1);
                if (lastInList.getMapType() == MapNode.MT_CONTEXT
                  && lastInList.getInternalName().equals("detail")) {
                  sValue = childValue.toString();
                  final int valStart = sValue.indexOf('>') + 1;
                  final int valEnd = sValue.lastIndexOf('<');
                  if (valStart < valEnd) {
                    sValue = sValue.substring(valStart, valEnd);
                  }
                  else {
                    sValue = "";
                  }
                }
                else {
                  sValue = childValue.getText();
                }
              }
              else {
                sValue = childValue.getText();
              }
            }
            if (sValue != null) {
              sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
              setMapRule(mnChild.getMapRule());
              setFromIDS(vcAttached, sValue);
            }
            // Recursion continues into the resolved element, which for an href is the referenced
            // element rather than the placeholder.
            mapChildsFromIDS(mnChild, childValue, elemXmlSpace);
          }
        }
        break;
        // Repeated element: the occurrence at the map node's used index is picked through the
        // three-argument getItem, which appends empty elements to sourceValue when fewer
        // occurrences exist, so childValue is then a freshly added empty element rather than null;
        // null comes back only for a negative index.
        case MapNode.MT_ELEMENT_OCCURS: {
          OMElement
          childValue = getItem(sourceValue, mnChild.getQName(), mnChild.getUsedIndex());
          if (childValue != null) {
            final String href = childValue.getAttributeValue(
                XMLRuntimeConstants.QN_SOAP_1_1_HREF);
            if (href != null) {
              childValue = (OMElement) idNodes.get(href.substring(1));
              if (childValue == null) {
                throw new XMLException(120);
              }
            }
          }
          if (childValue != null) {
            boolean elemXmlSpace = getXmlSpaceValue(xmlspace, childValue);
            
            final ArrayList<MapNode> vcAttached =
              mnChild.getAttached();
          
            // Unlike the plain element case, the text is read even when nothing is attached; the
            // check below decides whether it is used.
            String sValue = childValue.getText();
  
            // Is there something to attach
            if (!vcAttached.isEmpty() && sValue != null) {
              sValue = XMLRuntimeMethods.transformValue(sValue, elemXmlSpace);
              setMapRule(mnChild.getMapRule());
              setFromIDS(vcAttached, sValue);
            }
            mapChildsFromIDS(mnChild, childValue, elemXmlSpace);
          }
        }
        break;
        // Arrays can be in fully flat structure with "holes"
        // as well as in deeply nested structures.
        case MapNode.MT_ARRAY: {
          // A name starting with '?' matches every child element of sourceValue regardless of
          // name; otherwise only children with the array's QName are taken, falling back to all
          // children when none match but sourceValue is an array head.
          String mnName = mnChild.getName();
          final boolean bFirstChar = (mnName.charAt(0) == '?');
          @SuppressWarnings("unchecked") 
          ArrayList<MapNode> vcAttached = 
            mnChild.getAttached();
          Iterator<?> vChildren;
          // ArrayInfo reads the arrayType and offset attributes of sourceValue, the container
          // holding the items, before any index is pushed, so the offset is known when the stack
          // entries are created.
          final ArrayInfo arrayInfo = new ArrayInfo(sourceValue);
          if (bFirstChar) {
            vChildren = sourceValue.getChildElements();
          }
          else {
            vChildren = sourceValue.getChildrenWithName(mnChild.getQName());
            // No child with the expected name below an array head:
            // take all child elements instead
            if (!vChildren.hasNext() && arrayInfo.isArrayHead()) {
              vChildren = sourceValue.getChildElements();
            }
          }
          
          if (vChildren.hasNext()) {
            // A multi-dimensional arrayType, such as "m:FX[3,2]" with two dimensions, needs the
            // map node of the innermost dimension: the loop follows the first child maxIndexSize -
            // 1 times, here once, and raises an XMLException if the map tree is shallower.
            // initIndex then pushes one stack entry per dimension; in the single-dimension case
            // one entry holding the offset is pushed instead.
            if (arrayInfo.mustUseArrayInfo()) {
              for (int c = 1; c < arrayInfo.maxIndexSize; c++) {
                mnChild = (MapNode) mnChild.getChild(0);
                if (mnChild == null) {
                  throw new XMLException(25);
                }
              }
              mnName = mnChild.getName();
              vcAttached = mnChild.getAttached();
              arrayInfo.initIndex(indexStack);
            }
            else {
              // Copy reference to stack
              indexStack.push(arrayInfo.getOffset());
            }
          }

          // Tested again so that the entries pushed above are only popped when they were pushed.
          // Each item is copied into a list with href references resolved through idNodes as for
          // single elements, and a null item keeps its place so list positions match item
          // positions.
          if (vChildren.hasNext()) {
            // Copy array to List. This is necessary as the iterator could be the underlying
            // getChildren of the parent
            final ArrayList<OMElement> omElementList = new ArrayList<OMElement>();
            while (vChildren.hasNext()) {
              OMElement current = (OMElement) vChildren.next();
              if (current != null) {
                final String href = current.getAttributeValue(
                    XMLRuntimeConstants.QN_SOAP_1_1_HREF);
                if (href != null) {
                  current = (OMElement) idNodes.get(href.substring(1));
                  if (current == null) {
                    throw new XMLException(120);
                  }
                }
              }
              omElementList.add(current);
            }
            
            final Iterator<?> vChildren1 = omElementList.iterator();
            // Values attached directly to the items: multi-dimensional arrays hand the whole list
            // to the iterator overload of setFromIDS, which advances the indices itself. In the
            // single-dimension case the top stack entry starts at its current value and is raised
            // after each item, so offset 2 with three items writes indices 2, 3 and 4 and leaves 5
            // on top.
            if (!vcAttached.isEmpty()) {
                setMapRule(mnChild.getMapRule());
              if (arrayInfo.mustUseArrayInfo()) {
                setFromIDS(vcAttached, vChildren1, arrayInfo, xmlspace);
              }
              else {
                int i = this.indexStack.getTopElement();
                for (final OMElement omElement : omElementList) {
                  setFromIDS(vcAttached, omElement, xmlspace);
                  this.indexStack.replaceTopElement(++i);
                }
              }
            }
  
            final int max = omElementList.size();
            final int offset1 = arrayInfo.getOffset();
            // Second pass maps the children of each item. resetIndex restores the start position
            // first, because the value pass above may have moved the indices. An item with a SOAP
            // position attribute has its indices written from that attribute; otherwise it is
            // mapped at the current indices and nextIndex advances them. setPositionIndex leaves
            // ArrayInfo's counter untouched, so unpositioned items keep counting from where the
            // counter stood.
            if (arrayInfo.mustUseArrayInfo()) {
              arrayInfo.resetIndex(indexStack);
              
              // Add all children below
              for (int ix = 0; ix < max; ix++) {
                final OMElement current = omElementList.get(ix);
                
                boolean elemXmlSpace = getXmlSpaceValue(xmlspace, current);

                final String position = current
                    .getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_POSITION);
                if (position != null) {
                  arrayInfo.setPositionIndex(indexStack, position);
                  mapChildsFromIDS(mnChild, current, elemXmlSpace);
                }
                else {
                  mapChildsFromIDS(mnChild, current, elemXmlSpace);
                  arrayInfo.nextIndex(indexStack);
                }
              }
              
              // Removes exactly the maxIndexSize entries that initIndex pushed.
              arrayInfo.clearIndex(indexStack);
            }
            else { // only 1 dim
              // Add all children below
              for (int ix = 0; ix < max; ix++) {
                final OMElement current = omElementList.get(ix);
                
                boolean elemXmlSpace = getXmlSpaceValue(xmlspace, current);

                final String position = current
                    .getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_POSITION);
                if (position != null) {
                  arrayInfo.setPositionIndex(indexStack, position);
                  mapChildsFromIDS(mnChild, current, elemXmlSpace);
                }
                else {
                  // An unpositioned item uses the offset plus its place in the list, so with
                  // offset 1 the items at list places 0, 1 and 2 get indices 1, 2 and 3;
                  // positioned items still occupy a list place.
                  indexStack.replaceTopElement(offset1 + ix);
                  mapChildsFromIDS(mnChild, current, elemXmlSpace);
                }
              }
              // Pops the single offset entry pushed before the items were processed.
              this.indexStack.pop();
            }
          }
          break;
        }
        case MapNode.MT_ATTRIBUTE: {
          // Attribute values are read from sourceValue itself, the element this map level
          // describes, and stored only when the attribute is present.
          final String valueString = sourceValue.getAttributeValue(mnChild.getQName());
          if (valueString != null) {
            super.setMapRule(mnChild.getMapRule());
            setFromIDS(mnChild.getAttached(), valueString);
          }
        }
        break;
        // Context map nodes carry no data in this direction.
        case MapNode.MT_CONTEXT:
          break;
        default: {
          final XMLException e = new XMLException(27);
          e.addInformation("Reason", "Illegal map type");
          throw e;
        }
      }
    }
    if (XMLRuntimeTrace.bTraceOn) {
      Trace.leaveMethod(Trace.M2, 5, 2, 96, "mapChildsFromIDS", "");
    }
  }
  
  /**
   * Returns the inherited flag unless childValue has an xml:space attribute, where "preserve"
   * gives true and any other value gives false; for example an inherited true with
   * xml:space="default" on the child gives false.
   */
  private boolean getXmlSpaceValue(final boolean xmlspace, final OMElement childValue) {
    boolean elemXmlSpace = xmlspace;
    String xmlSpaceValue = childValue.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
    if(xmlSpaceValue != null) {
      if(xmlSpaceValue.equals("preserve")) {
        elemXmlSpace = true;
      }
      else {
        elemXmlSpace = false;
      }
    }
    return elemXmlSpace;
  }

  /**
   * Stores one item's text into the RPC value tree. All map nodes except the last describe the
   * path from rpcTypeRoot and rpcValueNode: element levels reuse or create the named value child,
   * array levels take their index from indexStack, one entry per array level in order, and create
   * value nodes up to it. The last node names the target; its index comes from the next stack
   * entry if one exists or from the item's SOAP position attribute, and the text is cleaned by
   * xml:space, converted by the current map rule and stored with setMappedValue.
   */
  void setFromIDS(final ArrayList<MapNode> vcMapNodes, final OMElement omElement,
      final boolean xmlspace) throws XMLException {
    if (XMLRuntimeTrace.bTraceOn) {
      Trace.enterMethod(Trace.M2, 5, 2, 96);
    }
    // here we have internal names in case of arrays
    // indexStack contains the index
    RPCType typeTreeWalker = this.rpcTypeRoot;
    RPCValueNode valueTreeWalker = this.rpcValueNode;
    // dim counts the array levels passed so far and doubles as the index into indexStack; starting
    // at -1 makes the first array level read entry 0.
    int dim = -1;
    MapNode mn = null;
    int iChildren = 0;

    final int iArrayList = vcMapNodes.size();
    RPCValueNode valueTreeWalkerOld = null;
    // lastChild is only maintained when oldMarshalling is set; it is the node after which new
    // value nodes are chained with nextElement and previousNode.
    RPCValueNode lastChild = null;
    // All except target
    for (int j = 0, jmax = iArrayList; j < (jmax - 1); j++) {
      valueTreeWalkerOld = valueTreeWalker;
      mn = vcMapNodes.get(j);
      if (XMLRuntimeTrace.bTraceOn) {
        Trace.parameter(Trace.MP2, 5, 2, 95, "mapnode", mn.getInternalName());
      }

      String mapName = mn.getInternalName();
      // A '?' name selects the first child of the type and counts every value child; a real name
      // selects and counts by name. Names of the first two map nodes pass through
      // replaceSpecialChars before lookup.
      final boolean bFirstChar = (mapName.charAt(0) == '?');

      if (bFirstChar) {
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
        iChildren = valueTreeWalker.getChildCount();
      }
      else {
        if (j < 2) {
          mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
        }
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
        iChildren = valueTreeWalker.getChildCount(mapName);
      }
      // A path step that the RPC type tree does not know raises an XMLException.
      if (typeTreeWalker == null) {
        throw new XMLException(25);
      }
      switch (mn.getMapType()) {
        case MapNode.MT_ELEMENT: {
          RPCValueNode valueNode = (RPCValueNode) valueTreeWalker.getChild(mapName);
          // Element level: an existing child of that name is reused, otherwise one is created from
          // the type. With oldMarshalling the new node is also chained after the same-named child
          // of the node preceding the current parent, linking equal elements across sibling
          // parents.
          if (valueNode == null) {
            valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              final RPCValueNode previousParent = (RPCValueNode) valueTreeWalkerOld
                  .previousNode();
              if (previousParent != null) {
                final RPCValueNode previousValueNode = (RPCValueNode) previousParent
                    .getChild(mapName);
                if (previousValueNode != null) {
                  previousValueNode.nextElement(valueNode);
                  valueNode.previousNode(previousValueNode);
                }
              }
            }
            valueTreeWalker.addChild(valueNode);
          }
          valueTreeWalker = valueNode;
        }
        break;
        case MapNode.MT_ARRAY: {
          int ix = 0;
          dim++;
          try {
            // The index for this array level is entry dim of indexStack; a missing entry becomes
            // an XMLException, and the index is recorded on the map node.
            ix = this.indexStack.get(dim);
          }
          catch (final Exception e) {
            throw new XMLException(25);
          }
          mn.setIndex(ix);
          // Indices beyond the existing children are filled: with one existing child and index 3
          // the loop creates nodes 1, 2 and 3, so holes in a sparse array become empty value
          // nodes. With oldMarshalling each new node is chained after lastChild, which starts as
          // the last existing child or, if there is none, the last matching child of the parent's
          // previous node.
          if (ix >= iChildren) {
            if (this.oldMarshalling) {
              // update lastChild if we want to keep the "holes"
              if (iChildren > 0) {
                if (bFirstChar) {
                  lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren - 1);
                }
                else {
                  lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,
                      iChildren - 1);
                }
              }
              else {
                final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                    .previousNode();
                if (previousParent != null) {
                  @SuppressWarnings("unchecked")
                  ArrayList<RPCValueNode> v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                      .getChildren();
                  if (bFirstChar) {
                    v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren();
                  }
                  else {
                    v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren(mapName);
                  }
                  final int vSize = v.size();
                  if (vSize > 0) {
                    lastChild = v.get(vSize - 1);
                  }
                }
              }
            }
            // Add missing childs - it is necessary to fill "holes" in the array
            for (int i = iChildren; i < (ix + 1); i++) {
              final RPCValueNode valueNode = typeTreeWalker.createValueNode();
              if (this.oldMarshalling) {
                // add binary tree
                if (lastChild != null) {
                  lastChild.nextElement(valueNode);
                  valueNode.previousNode(lastChild);
                }
                lastChild = valueNode;
              }
              valueTreeWalker.addChild(valueNode);
            }
          }
          // Descends into the child at the index; '?' counts across all children, otherwise only
          // among children with the name.
          if (bFirstChar) {
            valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
          }
          else {
            valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName, ix);
          }
        }
        break;
        // Other map types on the path move only the type walker, not the value walker.
        default:
          break;
      }
    }
    // here valueTreeWalker contains the new values
    if (valueTreeWalker != null) {
      // The target name is taken with getName rather than getInternalName and is not passed
      // through replaceSpecialChars.
      final String mapName = vcMapNodes.get(iArrayList - 1).getName();
      final boolean bFirstChar = (mapName.charAt(0) == '?');

      if (bFirstChar) {
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
        iChildren = valueTreeWalker.getChildCount();
      }
      else {
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
        iChildren = valueTreeWalker.getChildCount(mapName);
      }
      if (typeTreeWalker == null) {
        throw new XMLException(25);
      }

      // Ok here there is a lastChild pointing to the former tail for all Items in a non-array
      // only if this is an array it can be missing.
      if (iChildren > 0) {
        if (this.oldMarshalling) {
          if (bFirstChar) {
            lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren - 1);
          }
          else {
            lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName, iChildren - 1);
          }
        }
      }

      int i = 0;
      // check top of indexstack - fill rest with missing items
      final int stackSize = this.indexStack.size();
      // i is the target index, 0 by default. If indexStack holds an entry beyond those consumed by
      // the path, that entry is used and value nodes are created up to i - 1; for example with no
      // array level on the path (dim -1) and a stack of [2], i is 2 and the loop fills indices
      // from iChildren up to 1.
      if (stackSize > (dim + 1)) {
        i = this.indexStack.get(1 + dim);

        // Add missing childs up to beyond top
        for (int ii = iChildren; ii < i; ii++) {
          final RPCValueNode valueNode = typeTreeWalker.createValueNode();
          if (this.oldMarshalling) {
            // Only if it is an array it this could be inconsistent
            if (i == 0) { // Was some root Parent
              final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                  .previousNode();
              if (previousParent != null) {
                ArrayList<RPCValueNode> previousVector = null;
                RPCValueNode previousValueNode = null;
                if (bFirstChar) {
                  previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                      .getChildren();
                }
                else {
                  previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                      .getChildren(mapName);
                }
                final int vSize = previousVector.size();
                if (vSize > 0) {
                  previousValueNode = previousVector.get(vSize - 1);
                  if (previousValueNode != null) {
                    previousValueNode.nextElement(valueNode);
                    valueNode.previousNode(previousValueNode);
                  }
                }
              }
              lastChild = valueNode;
            }
            else {
              lastChild.nextElement(valueNode);
              valueNode.previousNode(lastChild);
              lastChild = valueNode;
            }
          }
          valueTreeWalker.addChild(valueNode);
        }
        iChildren = i;
      }

      final OMElement currentOM = omElement;
      
      final String positionAttribute = currentOM
          .getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_POSITION);
      if (positionAttribute != null) {
        // A position attribute must be longer than two characters; its first and last characters
        // are dropped and the rest parsed as a single integer, so "[4]" gives 4, and value nodes
        // are created up to and including that index.
        if (positionAttribute.length() <= 2) {
          throw new XMLException(6);
        }
        i = Integer.parseInt(positionAttribute.substring(1, positionAttribute.length()-1));
        if (iChildren <= i) {
          for (int ii = iChildren; ii <= i; ii++) {
            final RPCValueNode valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              // Only if it is an array it this could be inconsistent - though we are in an array
              if (i == 0) { // Was some root Parent
                final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                    .previousNode();
                if (previousParent != null) {
                  ArrayList<RPCValueNode> previousVector = null;
                  RPCValueNode previousValueNode = null;
                  if (bFirstChar) {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren();
                  }
                  else {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren(mapName);
                  }
                  final int vSize = previousVector.size();
                  if (vSize > 0) {
                    previousValueNode = previousVector.get(vSize - 1);
                    if (previousValueNode != null) {
                      previousValueNode.nextElement(valueNode);
                      valueNode.previousNode(previousValueNode);
                    }
                  }
                }
                lastChild = valueNode;
              }
              else {
                lastChild.nextElement(valueNode);
                valueNode.previousNode(lastChild);
                lastChild = valueNode;
              }
            }
            valueTreeWalker.addChild(valueNode);
            iChildren++;
          }
        }
      }

      // Creates the target node when the index is still at or past the end; after the position
      // branch iChildren already exceeds i, so this only applies when no position created the
      // node.
      if (i >= iChildren) {
        // create the node for the current index
        final RPCValueNode valueNode = typeTreeWalker.createValueNode();
        if (this.oldMarshalling) {
          // Only if it is an array it this could be inconsistent - though we are in an array
          if (i == 0) { // Was some root Parent
            final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                .previousNode();
            if (previousParent != null) {
              ArrayList<RPCValueNode> previousVector = null;
              RPCValueNode previousValueNode = null;
              if (bFirstChar) {
                previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                    .getChildren();
              }
              else {
                previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                    .getChildren(mapName);
              }
              final int vSize = previousVector.size();
              if (vSize > 0) {
                previousValueNode = previousVector.get(vSize - 1);
                if (previousValueNode != null) {
                  previousValueNode.nextElement(valueNode);
                  valueNode.previousNode(previousValueNode);
                }
              }
            }
            lastChild = valueNode;
          }
          else {
            lastChild.nextElement(valueNode);
            valueNode.previousNode(lastChild);
            lastChild = valueNode;
          }
        }
        valueTreeWalker.addChild(valueNode);
      }

      // Value pipeline: element text, xml:space handling, map rule conversion if a rule is set,
      // then storage in child i of the current value node.
      String xmlValue = currentOM.getText();
      final boolean elemXmlSpace = getXmlSpaceValue(xmlspace, currentOM);
      xmlValue = XMLRuntimeMethods.transformValue(xmlValue,elemXmlSpace);
      if (super.getMapRule() != null) {
        xmlValue = super.getMapRule().convertXmlValue(xmlValue);
      }
      ((RPCValueNode) valueTreeWalker.getChild(i++)).setMappedValue(xmlValue);
      if (XMLRuntimeTrace.bTraceOn) {
        final String
        sTrace = valueTreeWalker.getName() + "=" + xmlValue;
        Trace.checkpoint(Trace.CP2, 5, 2, 96, sTrace);
      }
      return;
    }
    // Reached only when the path walk ended on a null value node.
    throw new XMLException(31);
  }

  /**
   * Multi-dimensional variant for flattened arrays whose arrayType lists several dimensions. The
   * path up to the array dimensions is walked once and remembered; then for each item from
   * vChildren the walk restarts there and descends through maxIndexSize - 1 dimension levels using
   * the indices ArrayInfo keeps on indexStack, before storing into the innermost level.
   * Unpositioned items are stored one after another into the same innermost node, advancing the
   * indices with nextIndex, until the innermost size from arrayType is reached; the outer loop
   * then descends again for the next row.
   */
  void setFromIDS(final ArrayList<MapNode> vcMapNodes, final Iterator<?> vChildren,
      final ArrayInfo arrayInfo, final boolean xmlspace)
      throws XMLException {
    if (XMLRuntimeTrace.bTraceOn) {
      Trace.enterMethod(Trace.M2, 5, 2, 96);
    }
    // here we have internal names in case of arrays
    // indexStack contains the index
    RPCType typeTreeWalker = this.rpcTypeRoot;
    RPCValueNode valueTreeWalker = this.rpcValueNode;
    int dim = -1;
    MapNode mn = null;
    int iChildren = 0;

    final int iArrayList = vcMapNodes.size();
    RPCValueNode valueTreeWalkerOld = null;
    RPCValueNode lastChild = null;
    // All except the array dimensions
    for (int j = 0, jmax = iArrayList - arrayInfo.maxIndexSize; j < jmax; j++) {
      valueTreeWalkerOld = valueTreeWalker;
      mn = vcMapNodes.get(j);
      if (XMLRuntimeTrace.bTraceOn) {
        Trace.parameter(Trace.MP2, 5, 2, 95, "mapnode", mn.getInternalName());
      }

      String mapName = mn.getInternalName();
      final boolean bFirstChar = (mapName.charAt(0) == '?');

      if (bFirstChar) {
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
        iChildren = valueTreeWalker.getChildCount();
      }
      else {
        if (j < 2) {
          mapName = XMLRuntimeConstants.replaceSpecialChars(mapName);
        }
        typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
        iChildren = valueTreeWalker.getChildCount(mapName);
      }
      if (typeTreeWalker == null) {
        throw new XMLException(25);
      }
      switch (mn.getMapType()) {
        case MapNode.MT_ELEMENT: {
          RPCValueNode valueNode = (RPCValueNode) valueTreeWalker.getChild(mapName);
          if (valueNode == null) {
            valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              final RPCValueNode previousParent = (RPCValueNode) valueTreeWalkerOld
                  .previousNode();
              if (previousParent != null) {
                final RPCValueNode previousValueNode = (RPCValueNode) previousParent
                    .getChild(mapName);
                if (previousValueNode != null) {
                  previousValueNode.nextElement(valueNode);
                  valueNode.previousNode(previousValueNode);
                }
              }
            }
            valueTreeWalker.addChild(valueNode);
          }
          valueTreeWalker = valueNode;
        }
        break;
        case MapNode.MT_ARRAY: {
          int ix = 0;
          dim++;
          try {
            ix = this.indexStack.get(dim);
          }
          catch (final Exception e) {
            throw new XMLException(25);
          }
          mn.setIndex(ix);
          if (ix >= iChildren) {
            if (this.oldMarshalling) {
              // update lastChild if we want to keep the "holes"
              if (iChildren > 0) {
                if (bFirstChar) {
                  lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren - 1);
                }
                else {
                  lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName,
                      iChildren - 1);
                }
              }
              else {
                final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                    .previousNode();
                if (previousParent != null) {
                  @SuppressWarnings("unchecked") 
                  ArrayList<RPCValueNode> v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                      .getChildren();
                  if (bFirstChar) {
                    v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent.getChildren();
                  }
                  else {
                    v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent.getChildren(mapName);
                  }
                  final int vSize = v.size();
                  if (vSize > 0) {
                    lastChild = v.get(vSize - 1);
                  }
                }
              }
            }
            // Add missing childs - it is necessary to fill "holes" in the array
            for (int i = iChildren; i < (ix + 1); i++) {
              final RPCValueNode valueNode = typeTreeWalker.createValueNode();
              if (this.oldMarshalling) {
                // add binary tree
                if (lastChild != null) {
                  lastChild.nextElement(valueNode);
                  valueNode.previousNode(lastChild);
                }
                lastChild = valueNode;
              }
              valueTreeWalker.addChild(valueNode);
            }
          }
          if (bFirstChar) {
            valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
          }
          else {
            valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName, ix);
          }
        }
        break;
        default:
          break;
      }
    }
    // here valueTreeWalker contains the new values
    // saveDim contains the dimension of the complex array that has childs
    final int saveDim = dim;
    final RPCValueNode valueTreeWalkerRoot = valueTreeWalker;
    final RPCType typeTreeWalkerRoot = typeTreeWalker;
    
    while (vChildren.hasNext()) { // Main loop - shared parent - foreach item in child with same name
      dim = saveDim;
      valueTreeWalker = valueTreeWalkerRoot;
      typeTreeWalker = typeTreeWalkerRoot;
      OMElement
      currentOM = (OMElement) vChildren.next();
      final String
      positionAttribute = currentOM.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_POSITION);
      
      boolean hasPosition = false;
      if (positionAttribute != null) { // Set seperate complex position array at a shared parent from same name
        hasPosition = true;

        // The position overwrites the dimension entries in the stack for this item only, and the
        // storing loop below then stores just this one item.
        arrayInfo.setPositionIndex(indexStack, positionAttribute);
      }
      // Move from same parent to all children to the target
      // Will not work if conflicts between same array names in flattened array occur
      for (int j = iArrayList - arrayInfo.maxIndexSize, jmax = iArrayList - 1; j < jmax; j++) {
        mn = vcMapNodes.get(j);
        if (XMLRuntimeTrace.bTraceOn) {
          Trace.parameter(Trace.MP2, 5, 2, 95, "mapnode", mn.getInternalName());
        }

        // Each of these map nodes is treated as an array level whatever its map type: its index is
        // the next stack entry, and missing value nodes are created up to it as in the path walk
        // above.
        String mapName = mn.getInternalName();
        final boolean bFirstChar = (mapName.charAt(0) == '?');
        if (bFirstChar) {
          typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
          iChildren = valueTreeWalker.getChildCount();
        }
        else {
          typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
          iChildren = valueTreeWalker.getChildCount(mapName);
        }
        if (typeTreeWalker == null) {
          throw new XMLException(25);
        }
        int ix = 0;
        dim++;
        try {
          ix = this.indexStack.get(dim);
        }
        catch (final Exception e) {
          throw new XMLException(25);
        }
        mn.setIndex(ix);
        if (ix >= iChildren) {
          if (this.oldMarshalling) {
            // update lastChild if we want to keep the "holes"
            if (iChildren > 0) {
              if (bFirstChar) {
                lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren - 1);
              }
              else {
                lastChild = (RPCValueNode) valueTreeWalker
                    .getChild(mapName, iChildren - 1);
              }
            }
            else {
              final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                  .previousNode();
              if (previousParent != null) {
                @SuppressWarnings("unchecked") 
                ArrayList<RPCValueNode> v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                    .getChildren();
                if (bFirstChar) {
                  v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent.getChildren();
                }
                else {
                  v = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent.getChildren(mapName);
                }
                final int vSize = v.size();
                if (vSize > 0) {
                  lastChild = v.get(vSize - 1);
                }
              }
            }
          }
          // Add missing childs - it is necessary to fill "holes" in the array
          for (int i = iChildren; i < (ix + 1); i++) {
            final RPCValueNode valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              // add binary tree
              if (lastChild != null) {
                lastChild.nextElement(valueNode);
                valueNode.previousNode(lastChild);
              }
              lastChild = valueNode;
            }
            valueTreeWalker.addChild(valueNode);
          }
        }

        if (bFirstChar) {
          valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(ix);
        }
        else {
          valueTreeWalker = (RPCValueNode) valueTreeWalker.getChild(mapName, ix);
        }
      }
      // Only one element handled - but with sibling elements of the same name
      if (valueTreeWalker != null) {
        final String mapName = vcMapNodes.get(iArrayList - 1).getName();
        final boolean bFirstChar = (mapName.charAt(0) == '?');

        if (bFirstChar) {
          typeTreeWalker = (RPCType) typeTreeWalker.getChild(0);
          iChildren = valueTreeWalker.getChildCount();
        }
        else {
          typeTreeWalker = (RPCType) typeTreeWalker.getChild(mapName);
          iChildren = valueTreeWalker.getChildCount(mapName);
        }
        if (typeTreeWalker == null) {
          throw new XMLException(25);
        }
        // Ok here there is a lastChild pointing to the former tail for all Items in a non-array
        // only if this is an array it can be missing.
        if (iChildren > 0) {
          if (this.oldMarshalling) {
            if (bFirstChar) {
              lastChild = (RPCValueNode) valueTreeWalker.getChild(iChildren - 1);
            }
            else {
              lastChild = (RPCValueNode) valueTreeWalker.getChild(mapName, iChildren - 1);
            }
          }
        }

        int i = 0;
        // check top of indexstack - fill rest with missing items
        final int stackSize = this.indexStack.size();
        // The innermost index comes from the stack entry after the dimension levels, the last
        // dimension's current index, and holes before it are filled.
        if (stackSize > (dim + 1)) {
          i = this.indexStack.get(1 + dim);

          // Add missing childs up to beyond top
          for (int ii = iChildren; ii < i; ii++) {
            final RPCValueNode valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              // Only if it is an array it this could be inconsistent
              if (i == 0) { // Was some root Parent
                final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                    .previousNode();
                if (previousParent != null) {
                  ArrayList<RPCValueNode> previousVector = null;
                  RPCValueNode previousValueNode = null;
                  if (bFirstChar) {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren();
                  }
                  else {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren(mapName);
                  }
                  final int vSize = previousVector.size();
                  if (vSize > 0) {
                    previousValueNode = previousVector.get(vSize - 1);
                    if (previousValueNode != null) {
                      previousValueNode.nextElement(valueNode);
                      valueNode.previousNode(previousValueNode);
                    }
                  }
                }
                lastChild = valueNode;
              }
              else {
                lastChild.nextElement(valueNode);
                valueNode.previousNode(lastChild);
                lastChild = valueNode;
              }
            }
            valueTreeWalker.addChild(valueNode);
          }
          iChildren = i;
        }

        int lastIndex = 0;
        // Stores consecutive items into the same innermost node: i advances with each item while
        // nextIndex moves the stack in step, so the next outer pass descends into the right row.
        // lastIndex counts the items stored in this pass.
        while (currentOM != null) {
          if (i >= iChildren) {
            final RPCValueNode valueNode = typeTreeWalker.createValueNode();
            if (this.oldMarshalling) {
              // Only if it is an array it this could be inconsistent
              if (i == 0) { // Was some root Parent
                final RPCValueNode previousParent = (RPCValueNode) valueTreeWalker
                    .previousNode();
                if (previousParent != null) {
                  ArrayList<RPCValueNode> previousVector = null;
                  RPCValueNode previousValueNode = null;
                  if (bFirstChar) {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren();
                  }
                  else {
                    previousVector = (ArrayList<RPCValueNode>) (ArrayList<?>) previousParent
                        .getChildren(mapName);
                  }
                  final int vSize = previousVector.size();
                  if (vSize > 0) {
                    previousValueNode = previousVector.get(vSize - 1);
                    if (previousValueNode != null) {
                      previousValueNode.nextElement(valueNode);
                      valueNode.previousNode(previousValueNode);
                    }
                  }
                }
                lastChild = valueNode;
              }
              else {
                lastChild.nextElement(valueNode);
                valueNode.previousNode(lastChild);
                lastChild = valueNode;
              }
            }
            valueTreeWalker.addChild(valueNode);
          }
          String xmlValue = currentOM.getText();
          final boolean elemXmlSpace = getXmlSpaceValue(xmlspace, currentOM);
          xmlValue = XMLRuntimeMethods.transformValue(xmlValue,elemXmlSpace);
          if (super.getMapRule() != null) {
            xmlValue = super.getMapRule().convertXmlValue(xmlValue);
          }
          ((RPCValueNode) valueTreeWalker.getChild(i++)).setMappedValue(xmlValue);
          if (XMLRuntimeTrace.bTraceOn) {
            final String
            sTrace = valueTreeWalker.getName() + "=" + xmlValue;
            Trace.checkpoint(Trace.CP2, 5, 2, 96, sTrace);
          }
          // A positioned item ends the pass after a single store.
          if (hasPosition) {
            break;
          }
          else { // use current item count to move to next index
            arrayInfo.nextIndex(indexStack);
            lastIndex++;
            // The pass ends after as many items as the last dimension's size: with arrayType
            // "[2,3]" three items fill a row, nextIndex has then wrapped the last index to 0 and
            // raised the first, and the outer loop descends into the next row. If that dimension
            // was written empty, maxIndex is -1 and each pass stores one item.
            if(lastIndex < arrayInfo.maxIndex[arrayInfo.maxIndexSize -1]) {
              if (vChildren.hasNext()) {
                currentOM = (OMElement) vChildren.next();
              }
              else {
                currentOM = null;
              }
            }
            else { // reached the array size given in the array definition
              currentOM = null;
            }
          }
        }
      }
      else {
        // Reached when the dimension walk ends on a null value node.
        throw new XMLException(31);
      }
    }
  }

  /**
   * Per-array helper built from the container element: it records whether the element is an array
   * head, the dimension sizes from arrayType, the offset and a current index per dimension, which
   * it mirrors into indexStack slots starting at stackSize.
   */
  final class ArrayInfo {
    /**
     * True when the element has an arrayType or offset attribute, a local name starting with
     * "arrayType", or the ARRAYOF QName; mapChildsFromIDS then takes all children when none carry
     * the array's name.
     */
    boolean isArrayHead = false;
    /**
     * Set when arrayType lists more than one dimension; it selects the multi-dimensional path.
     */
    boolean flattenArray = false;
    /**
     * offset is the start index of the last dimension; stackSize is where this array's entries
     * begin in indexStack; maxIndexSize is the number of dimensions, 0 when there is no arrayType.
     */
    int offset = 0, stackSize = 0, maxIndexSize = 0;
    /**
     * maxIndex holds the declared size per dimension, -1 where the brackets hold nothing;
     * currentIndex is the counter nextIndex advances. maxIndex stays null without arrayType and
     * currentIndex until initIndex runs.
     */
    int[] maxIndex, currentIndex; 

    ArrayInfo(final OMElement node) throws XMLException {
      analyse(node);
    }

    final void analyse(final OMElement node) throws XMLException {
      String arrayType = node.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_ARRAYTYPE);
      String sOffset = node.getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_OFFSET);
      if (arrayType == null) {
        if (node.getLocalName().startsWith("arrayType")) {
          this.isArrayHead = true;
        }
        else if (node.getQName().equals(XMLRuntimeConstants.QN_SOAP_1_1_ARRAYOF)) {
            this.isArrayHead = true;
        }
      }
      else {
        this.isArrayHead = true;
        // Types:
        // arrayType:
        // arrayType="m:FX[]" // can be ignored as basis for array-dimension
        // arrayType="m:FX[3]" // dim=3
        // arrayType="m:FX[3,2]" // two dimensions
        int iPos = arrayType.lastIndexOf('[');
        // Example: "m:FX[3,2]" keeps "3,2" between the last '[' and the final character, which is
        // dropped as the closing bracket; splitting at commas gives "3" and "2", so maxIndex is
        // {3, 2}, there are two dimensions and flattenArray is true. "m:FX[]" leaves one empty
        // entry, so maxIndex is {-1} with one dimension. Without any '[' an XMLException is
        // raised.
        final int len = arrayType.length();
        if(iPos < 0) {
          throw new XMLException(120);
        }
        arrayType = arrayType.substring(iPos +1, (len -1));
        final ArrayList<String> vIndex = new ArrayList<String>();
        iPos = arrayType.indexOf(',');
        while (iPos != -1) {
          final String number = arrayType.substring(0, iPos);
          vIndex.add(number);
          arrayType = arrayType.substring(iPos + 1);
          iPos = arrayType.indexOf(',');
        }
        vIndex.add(arrayType);

        this.maxIndexSize = vIndex.size();
        this.maxIndex = new int[this.maxIndexSize];

        for (int i = 0; i < this.maxIndexSize; i++) {
          // Entries are trimmed, so "3, 2" parses like "3,2"; a non-numeric entry makes parseInt
          // throw NumberFormatException.
          final String index = vIndex.get(i).trim();
          if (index.length() > 0) {
            this.maxIndex[i] = Integer.parseInt(index);
          }
          else {
            this.maxIndex[i] = -1;
          }
        }
        this.flattenArray = (maxIndexSize > 1);
      }
      // An offset attribute marks the element as an array head even without arrayType; its value
      // is parsed by DocumentSOAP11Reader.analyseOffset.
      if(sOffset != null) {
        this.isArrayHead = true;
        this.offset = DocumentSOAP11Reader.analyseOffset(sOffset);
      }
    }

    /**
     * Remembers the current stack size as the base of this array's slots and pushes maxIndexSize
     * entries: 0 for every dimension except the last, which starts at the offset. Example: two
     * dimensions, offset 0 and a stack of size 1 push slots 1 and 2, both 0. At least one
     * dimension is needed, since the last entry is written directly.
     */
    void initIndex(final IndexStack indexes) {
      this.stackSize = indexes.size();
      this.currentIndex = new int[this.maxIndexSize];
      for (int i = 0; i < this.maxIndexSize; i++) {
        this.currentIndex[i] = 0;
      }
      this.currentIndex[this.maxIndexSize - 1] = this.offset;
      for (int i = 0; i < this.maxIndexSize; i++) {
        indexes.push(this.currentIndex[i]);
      }
    }

    /**
     * Returns the counter and the stack slots to the start position initIndex wrote, using put on
     * the same slots instead of pushing again.
     */
    void resetIndex(final IndexStack indexes) {
      for (int i = 0; i < this.maxIndexSize; i++) {
        this.currentIndex[i] = 0;
      }
      this.currentIndex[this.maxIndexSize - 1] = this.offset;
      for (int i = 0; i < this.maxIndexSize; i++) {
        indexes.put(this.stackSize + i, this.currentIndex[i]);
      }
    }
    
    /**
     * Writes the indices parsed from a SOAP position attribute into this array's slots from
     * stackSize upwards; currentIndex is not changed, so nextIndex continues from its own count
     * afterwards.
     */
    void setPositionIndex(final IndexStack indexes, final String positionAttribute)
        throws XMLException {
      final IntegerArray intArray = DocumentSOAP11Reader.analysePositionAttribute(
          positionAttribute);
      
      for (int i = 0, ix = intArray.size(); i < ix; i++) {
        indexes.put(this.stackSize + i, intArray.get(i));
      }
    }

    // Note: here the maxIndex comes into play if not complex holes are there
    void nextIndex(final IndexStack indexes) {
      // Odometer step: the last dimension is incremented first; when it reaches its declared size
      // it wraps to 0 and the dimension to its left is incremented, stopping at the first level
      // that does not wrap. With maxIndex {2,3}, {0,2} becomes {1,0} and {1,2} becomes {0,0}. A
      // level with size -1 never wraps, and each changed level is written to its stack slot.
      for (int indexLevel = this.maxIndexSize - 1; indexLevel >= 0; indexLevel--) {
        this.currentIndex[indexLevel]++;
        indexes.put(this.stackSize + indexLevel, this.currentIndex[indexLevel]);
        if (this.currentIndex[indexLevel] == this.maxIndex[indexLevel]) {
          this.currentIndex[indexLevel] = 0;
          indexes.put(this.stackSize + indexLevel, this.currentIndex[indexLevel]);
        }
        else {
          break;
        }
      }
    }

    /**
     * Pops as many entries as initIndex pushed, so entries pushed by deeper levels must already be
     * gone.
     */
    void clearIndex(final IndexStack indexes) {
      for (int i = 0; i < this.maxIndexSize; i++) {
        indexes.pop();
      }
    }

    /**
     * Multi-dimensional handling is chosen exactly when arrayType declared more than one
     * dimension.
     */
    boolean mustUseArrayInfo() {
      return this.flattenArray;
    }

    boolean isFlattenArray() {
      return this.flattenArray;
    }

    boolean isArrayHead() {
      return this.isArrayHead;
    }

    int getOffset() {
      return this.offset;
    }

    void setArrayHead() {
      this.isArrayHead = true;
    }

    void setOffset(final int offset) {
      this.offset = offset;
    }
  }
  
  /**
   * Runs before reading; the node is cast to SOAPEnvelope, so anything else fails with
   * ClassCastException, and its Body children are indexed for href resolution.
   */
  @Override
  void prepareFromInternalDataStructure(final OMElement node) {
    seachIdNodes((SOAPEnvelope)node);
  }

  /**
   * Collects direct children of the SOAP Body that carry a SOAP 1.1 id attribute, keyed by the id
   * value, which href lookups match after dropping their first character. Deeper elements are not
   * indexed, a later duplicate id replaces the earlier entry, and the map is created once and not
   * cleared, so entries from earlier envelopes remain. A null envelope or body leaves the map as
   * it was.
   */
  void seachIdNodes(final SOAPEnvelope envelope) {

    if (this.idNodes == null) {
      this.idNodes = new HashMap<String, Object>();
    }
    if (envelope != null) {
      final SOAPBody body = envelope.getBody();
      if (body != null) {
        Iterator<OMElement> firstLevelElements = body.getChildElements();

        while (firstLevelElements.hasNext()) {
          final OMElement omNext = firstLevelElements.next();
          final String id = omNext
              .getAttributeValue(XMLRuntimeConstants.QN_SOAP_1_1_ID);
          if (id != null) {
            this.idNodes.put(id, omNext);
          }
        }
      }
    }
  }

  /**
   * Writes one value into the outgoing Axiom tree. The map nodes describe the path from
   * omValueRoot: non-attribute levels move down the XML type tree ('?' means its first child),
   * element levels reuse the first child matching the search QName or create one, repeated and
   * array levels select or create the occurrence at the used index or at the next indexStack
   * entry, and the final element receives the value formatted for its type. Attribute and context
   * nodes end the walk early.
   */
  @Override
  void setToIDS(final ArrayList<MapNode> vcMapNodes, String value)
      throws XMLException {
    if (XMLRuntimeTrace.bTraceOn) {
      Trace.checkpoint(Trace.CP2, 5, 2, 95, "value=" + value);
    }
    // in case of the list of nodes is not too large, we have
    // just been at that level and want to add attribute or value
    int dim = -1;
    MapNode mn = null;
    XMLTypeElement typeTreeWalker = this.xmlTypeRoot;
    Object valueTreeWalker = this.omValueRoot;
    final int iArrayList = vcMapNodes.size();
    for (int j = 0; j < iArrayList; j++) {
      mn = vcMapNodes.get(j);
      final String mapName = mn.getInternalName(); // can be ? and {} or element name
      final int iMapType = mn.getMapType();
      // attributes stay at the type of the enclosing element
      if (iMapType != MapNode.MT_ATTRIBUTE) {
        if (mapName.charAt(0) == '?') {
          typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(0);
        }
        else {
          typeTreeWalker = (XMLTypeElement) typeTreeWalker.getChild(mapName);
        }
        if (typeTreeWalker == null) {
          throw new XMLException(25);
        }
      }
      // qname, with its prefix, is used when creating nodes; searchQName is used when looking up
      // existing children.
      final QName qname = typeTreeWalker.getQNameWithPrefix();
      final QName searchQName = typeTreeWalker.getSearchQName();
      switch (mn.getMapType()) {
        case MapNode.MT_ELEMENT: {
          // check, if child is already created
          // to be corrected, only first of name is returned
          Object objectFound = ((OMElement) valueTreeWalker).getFirstChildWithName(searchQName);
          if (objectFound == null) {
            String localName = qname.getLocalPart();
            // Only the first two levels get SOAP-specific handling: an Envelope gets the SOAP 1.1
            // envelope namespace, with prefix "SOAP-ENV" when the type has none, and its Header
            // and Body are created at once; a Header or Body below an envelope comes from the
            // factory; a Fault in a fault document is created and added to the envelope. Anything
            // else becomes an ordinary element.
            if (j < 2) {
              if (localName.equals("Envelope")) {
                String prefix = qname.getPrefix();
                if (prefix == null || prefix.length() <= 0) {
                  prefix = "SOAP-ENV";
                }
                final OMNamespace ns = this.omFactory.createOMNamespace(
                    "http://schemas.xmlsoap.org/soap/envelope/", prefix);
                objectFound = new SOAPEnvelopeImpl(ns, this.omFactory);
                ((OMElement) valueTreeWalker).addChild((OMNode) objectFound);
                this.omFactory.createSOAPHeader((SOAPEnvelope) objectFound);
                this.omFactory.createSOAPBody((SOAPEnvelope) objectFound);
              }
              else if (localName.equals("Header") &&
                            valueTreeWalker instanceof SOAPEnvelope) {
                final SOAPEnvelope env = (SOAPEnvelope) valueTreeWalker;
                objectFound = this.omFactory.createSOAPHeader(env);
              }
              else if (localName.equals("Body") &&
                            valueTreeWalker instanceof SOAPEnvelope) {
                final SOAPEnvelope env = (SOAPEnvelope) valueTreeWalker;
                objectFound = this.omFactory.createSOAPBody(env);
              }
              else if (this.contextInfo.isFaultDocument() &&
                             localName.equals("Fault")) {
                final SOAPEnvelope env = (SOAPEnvelope) valueTreeWalker;
                objectFound = this.omFactory.createSOAPFault();
                env.addChild((OMNode) objectFound);
              }
              else {
                // A type in the global namespace gets a namespace with a null prefix; otherwise
                // the prefixed QName from the type is used.
                if (typeTreeWalker.isGlobalNamespace()) {
                  objectFound = this.omFactory.createOMElement(qname.getLocalPart(), 
                      this.omFactory.createOMNamespace(typeTreeWalker.getUri(), null), 
                      (OMContainer) valueTreeWalker);
                }
                else {
                  objectFound = this.omFactory.createOMElement(qname, (OMContainer) valueTreeWalker);
                }
                ((OMElement) valueTreeWalker).addChild((OMNode) objectFound);
              }
            }
            else {
              if (typeTreeWalker.isGlobalNamespace()) {
                objectFound = this.omFactory.createOMElement(qname.getLocalPart(), this.omFactory
                    .createOMNamespace(typeTreeWalker.getUri(), null), 
                    (OMContainer) valueTreeWalker);
              }
              else {
                objectFound = this.omFactory
                    .createOMElement(qname, (OMContainer) valueTreeWalker);
              }
              ((OMElement) valueTreeWalker).addChild((OMNode) objectFound);
            }
          }
          valueTreeWalker = objectFound;
        }
        break;
        // search the node, if not found, create (just at creation internal node value)
        // arrays and items must differ, items alway have "null" as seperate children
        // but arrays can have "holes" in it so there can be just one at the end or in the middle
        case MapNode.MT_ELEMENT_OCCURS: {
          // Repeated elements pick, or create, the occurrence at the map node's used index;
          // getItem adds empty siblings to reach it.
          final int usedIndex = mn.getUsedIndex();
          valueTreeWalker = getItem((OMElement) valueTreeWalker, searchQName, usedIndex,
              typeTreeWalker);
        }
        break;
        case MapNode.MT_ARRAY: {
          int ix = 0;
          try {
            // Array levels consume indexStack entries in order, entry 0 for the first array on the
            // path; a missing entry raises an XMLException, and the index is recorded on the map
            // node.
            ix = this.indexStack.get(++dim);
          }
          catch (final Exception e) {
            throw new XMLException(25);
          }
          mn.setIndex(ix);
          valueTreeWalker = getItem((OMElement) valueTreeWalker, searchQName, ix, typeTreeWalker);
        }
        break;
        // special for attributes (simple/list types)
        case MapNode.MT_ATTRIBUTE: {
          // Attributes are written on the element reached so far. The value is formatted with the
          // attribute type looked up by the map node's QName string; a new attribute takes its
          // namespace from the type found under the internal name, while an existing one only gets
          // its value replaced. If the type has no attribute container, nothing is written.
          final AttributeContainer attTypeContainer = typeTreeWalker.getAttributes();
          if (attTypeContainer != null) {
            OMAttribute attribute = ((OMElement) valueTreeWalker).getAttribute(qname);
            value = XMLRuntimeMethods.formatValueToXml(attTypeContainer
                .getAttribute(mn.getQName().toString()), value);
            if (attribute == null) {
              final Attribute
              type = attTypeContainer.getAttribute(mn.getInternalName());

              attribute = new OMAttributeImpl(mn
                  .getLocalName(), this.omFactory.createOMNamespace(type.getUri(), type
                  .getPrefix()), value, this.omFactory);
              ((OMElement) valueTreeWalker).addAttribute(attribute);
            }
            else {
              attribute.setAttributeValue(value);
            }
          }
        }
        // attribute values are just inserted as their mothers (elements) are just build
        // So we can leave just here
        return;
        case MapNode.MT_CONTEXT: {
          // Context map nodes pass the value to contextInfo under the map name instead of writing
          // it into the document.
          this.contextInfo.setInfo(mapName, value);
        }
        // Any elements are just inserted as their mothers (elements) are just build
        // So we can leave just here
        return;
        default: {
          final XMLException e = new XMLException(27);
          e.addInformation("Reason", "Serious problems in mapping");
          throw e;
        }
      }
    }

    // Reached only after a path of element, repeated or array levels; the value is formatted for
    // the final type before becoming the element's text.
    value = XMLRuntimeMethods.formatValueToXml(typeTreeWalker, value);

    if (valueTreeWalker != null) {
      ((OMElement) valueTreeWalker).setText(value);
      if (XMLRuntimeTrace.bTraceOn) {
        final String
        sTrace = ((OMElement) valueTreeWalker).getLocalName() + "=" + value;
        Trace.checkpoint(Trace.CP2, 5, 2, 96, sTrace);
      }
    }
    else {
      throw new XMLException(31);
    }
  }

  // Request the list of items with the given name in the given context
  // to see if the one with the expected counter exists.
  // The xsd entry node is needed if new children need to be created.
  // note: the parent containing self is OMElement always!
  private OMElement getItem(final OMElement parent, final QName searchqname, final int index,
      final XMLTypeElement xmlte) {
    // Returns the child named searchqname at position index, counting from 0 among same-named
    // children. If there are fewer, index - current new elements named from xmlte are appended and
    // the last one returned: with two existing children and index 4, current ends at 1 after both
    // are skipped, so three elements are added and the one at index 4 is returned. A negative
    // index returns null.
    final Iterator<?> iterator = parent.getChildrenWithName(searchqname);

    int current = -1;
    OMElement result = null;
    while (index > current) {
      if (iterator.hasNext()) {
        if (index == ++current) {
          result = (OMElement) iterator.next();
        }
        else {
          iterator.next();
        }
      }
      else { // Add child
        OMElement valueNode = null;
        for (int j = current; j < index; j++) {
          if (xmlte.isGlobalNamespace()) {
            valueNode = this.omFactory.createOMElement(xmlte.getLocalname(), this.omFactory
                .createOMNamespace(xmlte.getUri(), null), parent);
          }
          else {
            valueNode = this.omFactory.createOMElement(xmlte.getQNameWithPrefix(), parent);
          }
          parent.addChild(valueNode);
        }
        result = valueNode;
        break;
      }
    }
    return result;
  }

  // Only auxilluary method for generic arrays as well as explicit frame
  // array with prefix to discover where it is necessary to put the new
  // array element
  private OMElement getItem(final OMElement parent, final QName qname, final int index) {
    // Same search and padding as the other getItem, but new elements are built directly from qname
    // with OMElementImpl; mapChildsFromIDS uses it on the incoming document, so asking for a
    // higher occurrence than exists adds empty elements there.
    final Iterator<?> iterator = parent.getChildrenWithName(qname);

    int current = -1;
    OMElement result = null;
    while (index > current) {
      if (iterator.hasNext()) {
        if (index == ++current) {
          result = (OMElement) iterator.next();
        }
        else {
          iterator.next();
        }
      }
      else { // Add child
        OMElement valueNode = null;
        for (int j = current; j < index; j++) {
          valueNode = new OMElementImpl(qname, parent, this.omFactory);
          parent.addChild(valueNode);
        }
        result = valueNode;
        break;
      }
    }
    return result;
  }
}
