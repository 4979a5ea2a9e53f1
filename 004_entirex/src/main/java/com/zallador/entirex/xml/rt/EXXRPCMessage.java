/*
 * Holds the RPC state of an XML message. It either wraps an RPCMessage, which then supplies the
 * parameter count and the format and value buffers, or it keeps its own buffers. A Marshal is
 * built over the value buffer by createMarshalObject or resetMarshalObject, and setValueBuffer
 * rebuilds it. completeRpcTree looks up the library and program type nodes named in the context
 * and adds value nodes so the value tree matches the type tree. It picks the variant that also
 * links next/previous pointers only when createMarshalObject has set oldMarshalling, so that call
 * must come first. getArrayInformation fills the dimension fields that the three array getters
 * read.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.aci.RPCMessage;

import java.util.ArrayList;

/**
 *  Base class for EntireX XML messages carrying RPC data.
 */
abstract class EXXRPCMessage extends EXXMessage {

  /**
   * Set only by the second constructor. When it is non-null, getFormatBuffer and getValueBuffer
   * read from it instead of the local fields.
   */
  private RPCMessage rpcMessage;
  protected int iNonMarshal = -1;
  /**
   * Read by getFormatBuffer only while rpcMessage is null.
   */
  protected byte[] formatBuffer;
  /**
   * Taken from the wrapped message by the second constructor; the first constructor leaves it at
   * 0.
   */
  protected long lNumberOfParameters;
  protected int iMaxReceiveLength;

  protected Marshal marshal;  // Broker stub marshalling methods.

  // array specific variables:
  private int iNumberOfDimension;
  /**
   * Sizes of up to three array dimensions, outermost first; an unused slot stays 0.
   */
  private int[] iIndexes = new int[3];
  private boolean bIsGroupArray;

  /**
   * Stays true unless the repository's xml:space value is "preserve", compared without regard to
   * case.
   */
  protected boolean bTrimmingDefaultSetting = true;

  // Indicates marshalling for rpc versions below 2000, which needs the
  // RPCValueNode "next"/"previous" pointers
  private boolean oldMarshalling;


  // ---------------------------------------------------------------------------
  EXXRPCMessage(XMLRuntimeRepository repository, ContextInfo contextinfo) {
    super(repository, contextinfo);
    // Calling equalsIgnoreCase on the literal means a null xml:space value gives false, so
    // trimming stays on.
    bTrimmingDefaultSetting = (!"preserve".equalsIgnoreCase(repository.getXmlSpaceValue()));
  }

  // ---------------------------------------------------------------------------
  EXXRPCMessage(XMLRuntimeRepository repository, ContextInfo contextinfo,
      RPCMessage rpcmessage) {
    super(repository, contextinfo);
    rpcMessage = rpcmessage;
    lNumberOfParameters = rpcmessage.getNumberParameter();
    bTrimmingDefaultSetting = (!"preserve".equalsIgnoreCase(repository.getXmlSpaceValue()));
  }

  // ---------------------------------------------------------------------------
  void updateReceiveLength(int iLastReceiveLength) {
  }

  // ---------------------------------------------------------------------------

  void createMarshalObject(int rpcversion) {

    // This is the only place oldMarshalling is set, for example 1999 gives true and 2000 gives
    // false. resetMarshalObject leaves it unchanged.
    oldMarshalling = (rpcversion < 2000);

    try {
      // A BrokerException from Marshal is rethrown unchecked, since this method declares no
      // exceptions.
      marshal = new Marshal(rpcversion, contextInfo.getExxEncoding());
      // getValueBuffer replaces a null buffer with an empty array, so the Marshal is never handed
      // null here.
      marshal.setBuffer(getValueBuffer(), 0);
    } catch (BrokerException be) {
      throw new IllegalStateException(be);
    }
  }

  // ---------------------------------------------------------------------------
  void resetMarshalObject(int rpcversion, byte[] vb) {
    try {
      marshal = new Marshal(rpcversion, contextInfo.getExxEncoding());
      // Only the local field is replaced. If an RPCMessage is wrapped, getValueBuffer still
      // returns that message's buffer rather than vb.
      valueBuffer = vb;
      marshal.setBuffer(valueBuffer, 0);
    } catch (BrokerException be) {
      throw new IllegalStateException(be);
    }
  }

  // ---------------------------------------------------------------------------
  byte[] getFormatBuffer() {
    byte[] bFormatBuffer = null;
    if (rpcMessage == null) {
      bFormatBuffer = formatBuffer;
    }
    else {
      bFormatBuffer = rpcMessage.getRPCFormatbuffer();
    }

    // A missing buffer becomes an empty array, so callers can take its length without a null
    // check.
    if (bFormatBuffer == null) {
      bFormatBuffer = new byte[0];
    }

    return bFormatBuffer;
  }

  // ---------------------------------------------------------------------------
  void getFormatBuffer(byte[] formatbuffer) {
    // Despite the name, this stores the given array. getFormatBuffer returns it only when no
    // RPCMessage is wrapped.
    formatBuffer = formatbuffer;
  }

  // ---------------------------------------------------------------------------
  @Override
  byte[] getValueBuffer() {
    byte[] bValueBuffer = null;

    if (rpcMessage == null) {
      bValueBuffer = valueBuffer;
    }
    else {
      bValueBuffer = rpcMessage.getRPCValuebuffer();
    }

    if (bValueBuffer == null) {
      bValueBuffer = new byte[0];
    }

    return bValueBuffer;

  }

  // ---------------------------------------------------------------------------
  void setValueBuffer(byte[] valuebuffer, int iVersion) {
    valueBuffer = valuebuffer;
    // The call stores the buffer again and builds a new Marshal positioned at offset 0 of it.
    // Without it, the old Marshal would keep reading the previous buffer.
    resetMarshalObject(iVersion, valuebuffer);  //setBuffer for Marshal !!!
  }

  // ---------------------------------------------------------------------------
  long getNumberOfParameters() {
    return lNumberOfParameters;
  }

  // ---------------------------------------------------------------------------
  int getMaxReceiveLength() {
    return iMaxReceiveLength;
  }

  // ---------------------------------------------------------------------------
  void setMaxReceiveLength(int iLen) {
    iMaxReceiveLength = iLen;
  }

  // ---------------------------------------------------------------------------
  void getArrayInformation(RPCType rpcType) {
    // Resets all three results so values from a previous call do not remain, for example a stale
    // third dimension.
    iNumberOfDimension = 0;
    iIndexes = new int[3];
    bIsGroupArray = false;

    // The argument must be an array type node. Example: an array of size 5 whose child is an array
    // (id 30) of size 3 whose child has id 31 gives indexes {5,3,0}, two dimensions and
    // isGroupArray true. At most three levels are unwrapped.
    iIndexes[0] = rpcType.getSize();
    iNumberOfDimension = iNumberOfDimension + 1;
    rpcType = (RPCType) rpcType.getChild(0);
    // 30: array type
    if (rpcType.getRpcTypeId() == 30) {
      iIndexes[1] = rpcType.getSize();
      iNumberOfDimension = iNumberOfDimension + 1;
      rpcType = (RPCType) rpcType.getChild(0);
      if (rpcType.getRpcTypeId() == 30) {
        iIndexes[2] = rpcType.getSize();
        iNumberOfDimension = iNumberOfDimension + 1;
        rpcType = (RPCType) rpcType.getChild(0);
      }
    }

    // 31/32: group-like element types
    if (( (rpcType.getRpcTypeId() == 31))
        || ( (rpcType.getRpcTypeId() == 32))) {
      bIsGroupArray = true;
    }

  }

  // ---------------------------------------------------------------------------
  int getNumberOfDimension() { // Can be used for container arrays
    return iNumberOfDimension;
  }

  // ---------------------------------------------------------------------------
  int[] getIndexes() { // Can be used for container arrays
    // Returns the field itself, not a copy. The next getArrayInformation call installs a fresh
    // array, so a reference taken earlier keeps its old contents.
    return iIndexes;
  }

  // ---------------------------------------------------------------------------
  boolean isGroupArray() { // Can be used for container arrays
    return bIsGroupArray;
  }


  // ---------------------------------------------------------------------------
  @Override
  void completeRpcTree(RPCValueNode rpcValueNode) throws XMLException {
    String sLibrary = contextInfo.getLibraryName();
    String sProgram = contextInfo.getProgramName();

    // The library and then the program are looked up by name under the context's RPC type tree. A
    // missing one raises XMLException 82 with a Reason naming which level is undefined.
    RPCType rpcTypeNode = contextInfo.getProgramContext().getRpcTree();

    rpcTypeNode = (RPCType) rpcTypeNode.getChild(sLibrary);
    if (rpcTypeNode == null) {
      XMLException xmlexception = new XMLException(82);
      xmlexception.addInformation("Reason", "Library is not defined.");
      throw xmlexception;
    }

    rpcValueNode = (RPCValueNode) rpcValueNode.getChild(sLibrary);
    if (rpcValueNode == null) {
      // When the value tree lacks this level, a new node is built from the type. It is not added
      // to the passed tree here.
      rpcValueNode = rpcTypeNode.createValueNode();
    }

    rpcTypeNode = (RPCType) rpcTypeNode.getChild(sProgram);
    if (rpcTypeNode == null) {
      XMLException xmlexception = new XMLException(82);
      xmlexception.addInformation("Reason", "Program is not defined.");
      throw xmlexception;
    }

    rpcValueNode = (RPCValueNode) rpcValueNode.getChild(sProgram);
    if (rpcValueNode == null) {
      rpcValueNode = rpcTypeNode.createValueNode();
    }

    // For version 2000 and above, this method does nothing beyond the lookups.
    if (oldMarshalling)
    {
      // Code setting up "next" pointers only for 1.1.xx marshalling -- 
      // not needed for 2.x.x marshalling
      completeRpcTreeMarshalling11xx(rpcTypeNode, rpcValueNode);
    }
  }

  // this method is used to complete the valuetree for fault mapping. 
  // ---------------------------------------------------------------------------
  public void completeRpcTreeForFaultMapping(RPCValueNode rpcValueNode) 
    throws XMLException 
  {
      // navigate through the generated rpcvaluetree to the fault node
      // because this node is mapped.
      
      rpcValueNode = (RPCValueNode)rpcValueNode.getChild(0).getChild(0);

      // get type node for the fault node
      RPCType rpcTypeNode = rpcValueNode.getType();

      // use the old completeRpcTree code for rpc versions below 2000
      if (oldMarshalling)
      {
          // code setting up "next" pointers only for 1.1.xx marshalling 
          // -- not needed for 2.x.x marshalling
          completeRpcTreeMarshalling11xx(rpcTypeNode, rpcValueNode);
      }
      else
      {
          // Rpc version 2000 and above needs no pointer linking, so only missing nodes are added.
          completeRpcTree(rpcTypeNode, rpcValueNode);
      }


  }
    
  // ---------------------------------------------------------------------------
  private void completeRpcTree(RPCType rpcTypeNode, RPCValueNode rpcValueNode) throws XMLException {
    // Walks the type children in order, depth first, adding missing value nodes and recursing into
    // containers.
    int iIndex = 0;
    int iIndex2 = 0;
    RPCValueNode rpcValueNodeChild = null;

    int iTypeNodes = rpcTypeNode.getChildCount();

    // Any non-zero compression setting counts as on.
    boolean bCompression = (contextInfo.getCompression() != 0 ? true : false);

    for (iIndex = 0; iIndex < iTypeNodes; iIndex++) {
      RPCType rpcTypeNodeChild = (RPCType) rpcTypeNode.getChild(iIndex);

      // skip directions not transferred when compression is active
      if ( ( (bCaller == true) && (rpcTypeNodeChild.getDirection() != 1))
          || ( (bCaller == false) && (rpcTypeNodeChild.getDirection() != 2))
          || ! (bCompression)) {

        // For an array type (id 30), the value children are the repeated elements, all named after
        // the single element type.
        if (rpcTypeNode.getRpcTypeId() == 30) {
          int iTypeArraySize = rpcTypeNode.getSize();
          int iValueArraySize = rpcValueNode.getChildCount(rpcTypeNodeChild.getName());

          // fill all missing nodes, in case of array.
          if ((!rpcTypeNode.isVariableSized())
              && (iValueArraySize < iTypeArraySize)) {

            for (iIndex2 = iValueArraySize; iIndex2 < iTypeArraySize; iIndex2++) {
              RPCValueNode tempValueNode = rpcTypeNodeChild.createValueNode();
              rpcValueNode.addChild(tempValueNode);
            }
          } // end if

          if (rpcTypeNodeChild.isContainer()) {
            ArrayList<BaseValueNodeImpl> vChildren = rpcValueNode.getChildren(rpcTypeNodeChild.getName());
            // Counted again after padding, so the new elements are recursed into as well.
            iValueArraySize = rpcValueNode.getChildCount(rpcTypeNodeChild.getName());

            for (iIndex2 = 0; iIndex2 < iValueArraySize; iIndex2++) {
              rpcValueNodeChild = (RPCValueNode) vChildren.get(iIndex2);

              completeRpcTree(rpcTypeNodeChild, rpcValueNodeChild);
            }

          } // end if

        } // end if
        else { // type is not array
          String rpcTypeNodeChildName = rpcTypeNodeChild.getName();
          // A non-array child is created only when none with that name exists; an existing one is
          // kept as is.
          if ( rpcValueNode.getChildCount(rpcTypeNodeChildName) == 0 ) {
              rpcValueNodeChild = rpcTypeNodeChild.createValueNode();
              rpcValueNode.addChild(rpcValueNodeChild);                  
          }

          if (rpcTypeNodeChild.isContainer()) {
              rpcValueNodeChild = (RPCValueNode) rpcValueNode.getChild(rpcTypeNodeChild.getName());
              completeRpcTree(rpcTypeNodeChild, rpcValueNodeChild);
          }
        } // end else

      } // end if

    } // end for

  } // end completeRpcTree
  
  // ---------------------------------------------------------------------------
  // Variant of completeRpcTree for rpc versions below 2000. It also maintains
  // the nextElement/previousNode pointers needed by 1.1.xx marshalling
  private void completeRpcTreeMarshalling11xx(RPCType rpcTypeNode, 
          RPCValueNode rpcValueNode) throws XMLException {
    // Adds the same nodes as completeRpcTree and also threads every new node into the
    // nextElement/previousNode chain, which links same-level nodes across different parents.
    int iIndex = 0;
    int iIndex2 = 0;
    RPCValueNode rpcValueNodeChild = null;

    int iTypeNodes = rpcTypeNode.getChildCount();

    boolean bCompression = (contextInfo.getCompression() != 0 ? true : false);

    for (iIndex = 0; iIndex < iTypeNodes; iIndex++) {

      
      RPCType rpcTypeNodeChild = (RPCType) rpcTypeNode.getChild(iIndex);

      // skip directions not transferred when compression is active
      if ( ( (bCaller == true) && (rpcTypeNodeChild.getDirection() != 1))
          || ( (bCaller == false) && (rpcTypeNodeChild.getDirection() != 2))
          || ! (bCompression)) {

        if (rpcTypeNode.getRpcTypeId() == 30) {
          int iTypeArraySize = rpcTypeNode.getSize();
          int iValueArraySize = rpcValueNode.getChildCount(rpcTypeNodeChild.getName());

          // fill all missing nodes, in case of array.
          if ((!rpcTypeNode.isVariableSized())
              && (iValueArraySize < iTypeArraySize)) {
              RPCValueNode previousNode = null;
              RPCValueNode nextNode = null;

              // With elements present, new ones follow the last existing element. Their eventual
              // successor is the first child of the parent's next element.
              if (iValueArraySize > 0) {
                  // fill new entries into after existing ones
                  RPCValueNode nextParent = (RPCValueNode) rpcValueNode.nextElement();
                  previousNode = (RPCValueNode) rpcValueNode.getChild(iValueArraySize - 1);
                  if (nextParent != null) {
                      nextNode = (RPCValueNode) nextParent.getChild(0);
                  }
              }
              else 
              {
                  // fill in new entries somewhere between adjacent arrays, 
                  // or even as the first (only) entry in a new array
                  RPCValueNode previousParent = (RPCValueNode) rpcValueNode.previousNode();
                  RPCValueNode nextParent = (RPCValueNode) rpcValueNode.nextElement();
                  if (previousParent != null )
                  {
                      ArrayList<BaseValueNodeImpl> v = previousParent.getChildren();
                      int vSize = v.size();
                      if ( vSize > 0)
                      {
                          previousNode = (RPCValueNode) v.get(vSize - 1);
                      }
                  }
                  if (nextParent != null)
                  {
                      nextNode = (RPCValueNode) nextParent.getChild(0);
                  }
              }

              for (iIndex2 = iValueArraySize; iIndex2 < iTypeArraySize; iIndex2++) 
              {
                  RPCValueNode tempValueNode = rpcTypeNodeChild.createValueNode();
                  // Inserts the new node T after P. Example: with P.next = N this sets T.next = N,
                  // T.prev = P, P.next = T and then N.prev = T. If P had no successor, T takes
                  // nextNode instead.
                  if (previousNode != null){
                      tempValueNode.nextElement(previousNode.nextElement());  
                      tempValueNode.previousNode(previousNode);
                      previousNode.nextElement(tempValueNode);
                      if (tempValueNode.nextElement() == null && nextNode != null)
                      {
                          tempValueNode.nextElement(nextNode);
                      }
                      RPCValueNode tempNextValueNode = (RPCValueNode) tempValueNode.nextElement();
                      if (tempNextValueNode != null)
                      {
                          tempNextValueNode.previousNode(tempValueNode);
                      }
                  }
                  else if (nextNode != null)
                  {
                      tempValueNode.nextElement(nextNode);
                      nextNode.previousNode(tempValueNode);
                  }

                  // The new node becomes the predecessor for the next iteration, so the padded
                  // elements are chained in index order.
                  previousNode = tempValueNode;
                  rpcValueNode.addChild(tempValueNode);
              }
          } // end if

          
          // Unlike the 2.x variant, this recurses into every element, not only containers, so each
          // element of every array, container or not, is visited too.
          ArrayList<BaseValueNodeImpl> vChildren = rpcValueNode.getChildren(rpcTypeNodeChild.getName());
          iValueArraySize = rpcValueNode.getChildCount(rpcTypeNodeChild.getName());

          for (iIndex2 = 0; iIndex2 < iValueArraySize; iIndex2++) {
            rpcValueNodeChild = (RPCValueNode) vChildren.get(iIndex2);

            completeRpcTreeMarshalling11xx(rpcTypeNodeChild, rpcValueNodeChild);
          }

        } // end if
        else { // type is not array
          String rpcTypeNodeChildName = rpcTypeNodeChild.getName();
          if ( rpcValueNode.getChildCount(rpcTypeNodeChildName) == 0 ) {
              rpcValueNodeChild = rpcTypeNodeChild.createValueNode();
              rpcValueNode.addChild(rpcValueNodeChild);

                  // The new child is linked between the same-named children of the parent's
                  // previous and next nodes, continuing the chain across sibling parents.
                  RPCValueNode previousParent = (RPCValueNode) rpcValueNode.previousNode();
                  if (previousParent != null )
                  {
                      RPCValueNode previousChild = (RPCValueNode) previousParent.getChild(rpcTypeNodeChildName);
                      if(previousChild != null)
                      {
                          rpcValueNodeChild.previousNode(previousChild);
                          previousChild.nextElement(rpcValueNodeChild);
                      }
                  }
                  RPCValueNode nextParent = (RPCValueNode) rpcValueNode.nextElement();
                  if (nextParent != null)
                  {
                      RPCValueNode nextChild = (RPCValueNode) nextParent.getChild(rpcTypeNodeChildName);
                      if(nextChild != null)
                      {
                          nextChild.previousNode(rpcValueNodeChild);
                          rpcValueNodeChild.nextElement(nextChild);
                      }
                  }
          }

          // The child is looked up again by name, so the recursion also covers a child that
          // already existed.
          if (rpcTypeNodeChild.isContainer()) {
              rpcValueNodeChild = (RPCValueNode) rpcValueNode.getChild(rpcTypeNodeChild.getName());
              completeRpcTreeMarshalling11xx(rpcTypeNodeChild, rpcValueNodeChild);
          }
        } // end else

      } // end if

    } // end for

  } // end completeRpcTreeMarshalling11xx
}
