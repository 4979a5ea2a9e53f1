/*
 * Converts RPC parameter values between a tree of value nodes and the sequential marshal buffer
 * for version 1120 messages, which can leave out one direction of parameters when compression is
 * on. The first constructor finds the program node in the RPC type tree, processes its format
 * buffer with the compression flag and sizes the receive buffer. Each prepare method sets
 * bNoCompression and iNonMarshal and must run before its matching convert method, which reads both
 * fields to decide which parameters to skip. Apart from that filter, both conversions walk the
 * type tree in order, dispatch on type id to one marshal call per value and recurse into
 * containers.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.FormatBuffer;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.trace.Trace;

import java.math.BigDecimal;

/**
 * RPC message of version 1120, with optional compression.
 */

class EXXRPCMessage1120 extends EXXRPCMessage11xx {
  /**
   * Version passed to the marshal object and to format buffer processing, selecting the 1120
   * layout.
   */
  private final static int RPC_VERSION = 1120;

  /**
   * First constructor
   */
  EXXRPCMessage1120(XMLRuntimeRepository xmlruntimerepository,
                    ContextInfo contextinfo) {
    super(xmlruntimerepository, contextinfo);
    createMarshalObject(RPC_VERSION);
    // Descends from the RPC tree root to the child named by the library and then to the child
    // named by the program; the casts assume an RPCTypeProgram.
    RPCType rpcType  =  contextinfo.getProgramContext().getRpcTree();
    rpcType = (RPCType)rpcType.getChild(contextInfo.getLibraryName());
    rpcType = (RPCType)rpcType.getChild(contextInfo.getProgramName());
    byte[] bFormatBuffer2000 =
      ((RPCTypeProgram)rpcType).getFormatBuffer();
    FormatBuffer   oFormatBuffer = new FormatBuffer();
    oFormatBuffer.setFormat(bFormatBuffer2000, null);
    // The second flag is true whenever the compression setting is nonzero, so the processed format
    // depends on compression.
    oFormatBuffer.processFormat(RPC_VERSION,
                                contextInfo.getCompression() == 0 ? false : true,
                                true);
    formatBuffer = oFormatBuffer.getFormat();
    // With compression 0 the limit is out + in-out + in + format buffer + 192; with any other
    // setting the in length is left out, e.g. out 100, in-out 20, in 30 and format 50 give 392
    // uncompressed and 362 compressed.
    iMaxReceiveLength = ((RPCTypeProgram)rpcType).getOutLength() +
      ((RPCTypeProgram)rpcType).getInOutLength();
    iMaxReceiveLength += contextInfo.getCompression() == 0 ?
        ((RPCTypeProgram)rpcType).getInLength() : 0 ;
    iMaxReceiveLength += formatBuffer.length;
    iMaxReceiveLength += 192;
    // The parameter count comes from the processed format buffer, not from the type tree.
    lNumberOfParameters = oFormatBuffer.getParameterCount();
  } // constructor

  // ---------------------------------------------------------------------

  /**
   * Second constructor
   */
  EXXRPCMessage1120(XMLRuntimeRepository xmlruntimerepository,
            ContextInfo contextinfo,
            RPCMessage  rpcmessage) {
    // Wraps an existing RPCMessage; only the version 1120 marshal object is set up here, with no
    // format buffer, receive limit or parameter count.
    super(xmlruntimerepository, contextinfo, rpcmessage);
    createMarshalObject(RPC_VERSION);
  } // RPCMessage constructor


  // ---------------------------------------------------------------------

  /**
   * Prepare the convertion of the value tree into the value buffer.
   * This method is used only in internal classes.
   */
  @Override
  final void prepareValueTree2ValueBuffer() {
    // Set before writing: with compression on, parameters whose direction equals iNonMarshal are
    // not written, code 1 on the caller side and 2 on the other side.
    bNoCompression = contextInfo.getCompression() == 0;
    if (bCaller) {
      iNonMarshal = 1;
    } else {
      iNonMarshal = 2;
    }
  }


  /**
   * This method converts the value tree into the value buffer.
   * This method is used only in internal classes.
   * 
   * @param typeCursor Cursor to the data type tree.
   * @param valueCursor Cursor to the value tree.
   * 
   * @throws XMLException Throw through
   */
  @Override
  void convertValueTree2ValueBuffer(RPCType typeCursor, 
                                    RPCValueNode valueCursor)
  throws XMLException {
    // Writes the values under valueCursor to the marshal in the order of typeCursor's children,
    // skipping the parameters filtered out by compression and direction.
    RPCType      currentTypeNode  = null;
    RPCValueNode currentValueNode = valueCursor;

    int i=0;
    int iMaxIndex = typeCursor.getChildCount();

    for (i=0; i < iMaxIndex; i++) {
      currentTypeNode = (RPCType)typeCursor.getChild(i);
      int    typeId;
      int     iSize     = 1; // Size used for loop (only for parameter)
      if (typeCursor.getRpcTypeId() == 30) {
        iSize = typeCursor.getSize();
     }
     typeId   = currentTypeNode.getRpcTypeId();

      // Get the 'value' node corresponding to the current 'type' node
      currentValueNode = (RPCValueNode)valueCursor.getChild(
                           currentTypeNode.getName(), 0);

      // Without compression every parameter is written; with it, a parameter whose direction
      // equals iNonMarshal is neither traced nor written. The reading side skips the same code,
      // because prepareValueBuffer2ValueTree swaps 1 and 2 between caller and non-caller, which
      // keeps both ends aligned.
      if ((bNoCompression) || 
          (currentTypeNode.getDirection() != iNonMarshal)) {

        if (XMLRuntimeTrace.bTraceOn)
          Trace.checkpoint(Trace.CP2, 5, 39,
                  102, "PAR: " + currentTypeNode);
      
        boolean bContainer= false;
        // Writes each value in the nextElement chain from the first value node of this name; for a
        // container, bContainer ends the loop after one recursive call on that first node.
        do {
         bContainer = false;
        try {
          // Dispatch depending on the datatype
          switch (typeId) {
          case 4 : // float
              // A 4-byte float is written with 6 and any other size with 15 as the second
              // argument.
              if (currentTypeNode.getSize() == 4) {
                marshal.addDataF(currentValueNode.getValue(), 6);
              } else {
                marshal.addDataF(currentValueNode.getValue(), 15);
              }
              break;

          case 7 : // string
              iSize = currentTypeNode.getSize();
              marshal.addDataA(currentValueNode.getValue(), 
                               iSize);
              break;

          case 6 : // number
              // Null or blank input is passed on as null; any other text must parse as a
              // BigDecimal, e.g. "3.14", or error 88 is raised below.
              String stringInput = currentValueNode.getValue();

              marshal.addDataN(
                stringInput != null &&
                !stringInput.trim().equals("")
                ? new BigDecimal(stringInput) : null, 
                ((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
                ((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint());
              break;

          case 1 : // binary
              iSize = currentTypeNode.getSize();
              marshal.addDataB(
                RPCTypeBinary.fromString(currentValueNode.getValue()), iSize);
              break;

          case 3 : // date, length 8
                marshal.addDataD(currentValueNode.getValue(), 8);
              break;

          case 8 : // date/time, length 15
                marshal.addDataD(currentValueNode.getValue(), 15);
              break;

          case 31 : // structures
          case 32 :
          case 30 : // array
            // Structures (31, 32) and arrays (30) write nothing themselves; their children are
            // written by recursing with the container as the type cursor.
            bContainer = true;
            convertValueTree2ValueBuffer(currentTypeNode, currentValueNode);
            break;

          case 5 : // integer
              // Integer width argument by byte size: 4 gives 11, 2 gives 6 and 1 gives 4; other
              // sizes raise error 84.
              switch (currentTypeNode.getSize()) {
                case 4:
                marshal.addDataI(currentValueNode.getValue(), 11);
                break;
                case 2:
                marshal.addDataI(currentValueNode.getValue(), 6);
                break;
                case 1:
                marshal.addDataI(currentValueNode.getValue(), 4);
                break;
              default:
                throw new XMLException(84);
              }
              break;

          case 2 : // logical
              // Null or exactly "false" is written as a blank, and anything else, e.g. "TRUE", as
              // "X", one byte.
              String value = currentValueNode.getValue();
              if (value == null)
                marshal.addDataA(" ", 1);
              else
                marshal.addDataA(value.equals("false") ? " " : "X" , 1);
              break;

          default:
            throw new XMLException(84);
          } // switch type id
          
        } catch (BrokerException be) {
          // Broker failures are rethrown wrapped in XMLException.
          throw new XMLException(be);

        } catch (NumberFormatException nfe) {
          // The value and parameter name are attached so the failing field can be identified.
          XMLException xmlE = new XMLException(
                                           88, 
                                           nfe);
          xmlE.addInformation("Value", currentValueNode.getValue());
          xmlE.addInformation("Name", currentTypeNode.getName());
          xmlE.addInformation("DataType", "Numeric data type: N(U) or P(U)");
          throw xmlE;
        } catch (ArrayIndexOutOfBoundsException e) {
          // An index overflow is reported as error 88, labelled by type id: 5 Integer, 4 Floating
          // Point, 30 Array, otherwise the raw id.
          XMLException xmlE = new XMLException(
                                           88,
                                           e);
          xmlE.addInformation("Value", currentValueNode.getValue());
          xmlE.addInformation("Name", currentTypeNode.getName());
          if (typeId == 5) {
            xmlE.addInformation("Datatype", "Integer");
          } else if (typeId == 4) {
            xmlE.addInformation("Datatype", "Floating Point");
          } else if (typeId == 30) {
             xmlE.addInformation("Datatype", "Array");
           } else {
             xmlE.addInformation("Datatype", Integer.toString(typeId));
          }
          throw xmlE;
        }
        // Advances along the sibling chain so a leaf is written once per element.
        currentValueNode = (RPCValueNode)currentValueNode.nextElement();
      } while (currentValueNode != null && !bContainer);
     } // Compression and direction
    } // for all parameter
  }

  /**
   * Prepares the values for the convesion of the value buffer into the value
   * tree. This method is used only in internal classes.
   */
  @Override
  final void prepareValueBuffer2ValueTree() {
    // Mirrors prepareValueTree2ValueBuffer with the codes swapped: when reading, the caller skips
    // direction 2 and the other side skips 1, matching what the sender left out.
    bNoCompression = contextInfo.getCompression() == 0;
    if (bCaller) {
      iNonMarshal = 2;
    } else {
      iNonMarshal = 1;
    }
  }
  
  /*
   * This method converts the value buffer into the value tree. 
   * This method is used only in internal classes.
   * 
   * @param typeCursor Cursor to the data type tree.
   * @param valueCursor Cursor to the value tree.
   * 
   * @throws XMLException Throw through
   */
  @Override
  void convertValueBuffer2ValueTree(RPCType typeCursor, 
                                    RPCValueNode valueCursor)
  throws XMLException {
   // Reads values from the marshal in type-tree order, attaches new nodes under valueCursor and
   // each of its nextElement siblings, then recurses into containers; filtered parameters get no
   // nodes.
   RPCType      currentTypeNode  = null;
   RPCValueNode currentValueNode = valueCursor;

   int i=0;
   int j=0;
   int iMaxIndex = typeCursor.getChildCount();
 
    for (i=0; i < iMaxIndex; i++) { 
      currentTypeNode = (RPCType)typeCursor.getChild(i);
      int     typeId;
      int     iSize     = 1; // Size used for loop (only for parameter)
      // Children of an array type are read typeCursor.getSize() times per value node, and all
      // others once; e.g. an array of size 4 with a one-node chain gives 4 reads per child type.
      if (typeCursor.getRpcTypeId() == 30) {
        iSize = typeCursor.getSize();
      }
      typeId   = currentTypeNode.getRpcTypeId();

      // Declared per child type but kept across the whole chain, so all nodes created for this
      // child type are linked into one nextElement/previousNode list in read order.
      RPCValueNode previousValueNode = null;

     // A skipped parameter reads nothing, creates no nodes and is not recursed into, since the
     // container check below sits inside this block.
     if ((bNoCompression) ||
          (currentTypeNode.getDirection() != iNonMarshal)) {

        if (XMLRuntimeTrace.bTraceOn)
          Trace.checkpoint(Trace.CP2, 5, 39,
                         101, "PAR: " + currentTypeNode);
        // Each child type starts again from valueCursor, so every value node in the chain receives
        // nodes for every type child.
        currentValueNode = valueCursor;

        do /* while (currentValueNode != null) */ {
            for (j=0; j < iSize; j++) { // Process array of size iSize
              RPCValueNode newRPCValueNode = null;
              try {
               switch (typeId) {
                // Container nodes are created empty; their contents are read by the recursive call
                // after the chain is done.
                case 31 : // structures
                case 32 :
                  // Create a structure node
                  newRPCValueNode = ((RPCTypeStructure)currentTypeNode).
                                     createValueNode();
                  break;

                case 3 : // date, length 8
                   newRPCValueNode =
                      ((RPCTypeDateTime)currentTypeNode).createValueNode();
                   newRPCValueNode.setValue(marshal.getDataDString(8));
                   break;

                case 8 : // date/time, length 15
                   newRPCValueNode =
                      ((RPCTypeDateTime)currentTypeNode).createValueNode();
                   newRPCValueNode.setValue(marshal.getDataDString(15));
                   break;

                case 4 : // float
                  newRPCValueNode =
                    ((RPCTypeFloat)currentTypeNode).createValueNode();
                  if (currentTypeNode.getSize() == 4) {
                    newRPCValueNode.setValue(marshal.getDataF4String());
                  } else {
                    newRPCValueNode.setValue(marshal.getDataF8String());
                  }
                  break;

                case 7 : // string
                  newRPCValueNode = ((RPCTypeString)currentTypeNode).
                                    createValueNode();
                   // Strings are trimmed only when the default setting and the type's trimming
                   // flag are both on, and String.trim also drops leading whitespace; otherwise
                   // setMappedValue keeps the padding.
                   if (bTrimmingDefaultSetting == true) {
                      if (((RPCTypeString)currentTypeNode).getTrimmingFlag() == true) {
                        newRPCValueNode.setValue(
                          marshal.getDataA(currentTypeNode.getSize()).trim());
                         } else {
                            newRPCValueNode.setValue(
                              marshal.getDataA(currentTypeNode.getSize()));
                         }
                   } else { // Keep trailing padbytes
                      newRPCValueNode.setMappedValue(
                      marshal.getDataA(currentTypeNode.getSize()));
                   }
                  break;

                case 6 : // number
                  newRPCValueNode =
                    ((RPCTypeNumber)currentTypeNode).createValueNode();
                  String              s =
                    marshal.getDataNString(
                    ((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
                    ((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint());
                  newRPCValueNode.setValue(s);
                  break;

                case 1 : // binary
                  newRPCValueNode = ((RPCTypeBinary)currentTypeNode).
                                    createValueNode();
                  newRPCValueNode.
                    setValue(
                     RPCTypeBinary.
                            toString(marshal.getDataB(currentTypeNode.getSize())));
                  break;

                case 5 : // integer
                  switch (currentTypeNode.getSize()) {
                    case 4:
                      newRPCValueNode = ((RPCTypeInt)currentTypeNode).
                                        createValueNode();
                      newRPCValueNode.setValue(marshal.getDataI4String());
                    break;

                    case 2:
                      newRPCValueNode = ((RPCTypeInt)currentTypeNode).
                                        createValueNode();
                      newRPCValueNode.setValue(marshal.getDataI2String());
                      break;

                    case 1:
                      newRPCValueNode = ((RPCTypeInt)currentTypeNode).
                                        createValueNode();
                      newRPCValueNode.setValue(marshal.getDataI1String());
                      break;

                   default:
                      throw new XMLException(84);
                  }
                 break;

                case 2 : // logical
                  newRPCValueNode =
                    ((RPCTypeBoolean)currentTypeNode).createValueNode();
                  // A logical byte becomes the text "true" or "false", the words the write side
                  // tests for.
                  newRPCValueNode.
                    setValue(marshal.getDataL() ? "true" : "false");
                  break;

                case 30 : // array
                  newRPCValueNode = ((RPCTypeArray)currentTypeNode).
                                    createValueNode();
                  break;

                default:
                    throw new XMLException(84);
                }
               } catch (BrokerException e) {
                  throw new XMLException(e);
                  }
        
              if (previousValueNode != null) {
                      previousValueNode.nextElement(newRPCValueNode);
                       newRPCValueNode.previousNode(previousValueNode);
                     }
              // Each new node becomes a child of the current value node as well as the next link
              // in the list.
              currentValueNode.addChild(newRPCValueNode);
              previousValueNode = newRPCValueNode;
             } // for iSize
          // Next value, if structure or array
          currentValueNode = (RPCValueNode)currentValueNode.nextElement();
        } while (currentValueNode != null);

      // The recursion starts at the first child of that name, and the recursive call's do-while
      // follows the linked list to reach each container node created above.
      if (currentTypeNode.isContainer()) { // Recursive structure/array
         RPCValueNode vn = null;
         String tname = currentTypeNode.getName();

         // Names beginning with '?' are unnamed, so the value is taken by child index 0 instead of
         // by name.
         if (tname.charAt(0) == '?') {
            // Unnamed structure/array has index 0
           vn = (RPCValueNode)valueCursor.getChild(0);
         } else {
           vn = (RPCValueNode)valueCursor.getChild(tname, 0);
        }
       convertValueBuffer2ValueTree(currentTypeNode, vn);
      }
    }
   } // for all parameter
  } 
}
