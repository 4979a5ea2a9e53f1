/*
 * Converts RPC parameter values between a tree of value nodes and the sequential marshal buffer
 * for version 1110 messages. The first constructor finds the program node in the context's RPC
 * type tree, reprocesses its format buffer for this version and sizes the receive buffer. The
 * second constructor wraps an existing RPCMessage. Both conversion methods walk the children of a
 * type node in order and dispatch on the numeric type id to one marshal call per value, recursing
 * into structures and arrays. The marshal calls take no offsets, so values are read back in the
 * same type-tree order in which they were written.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.FormatBuffer;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.trace.Trace;

import java.math.BigDecimal;

/**
 * RPC message of version 1110.
 */
class EXXRPCMessage1110 extends EXXRPCMessage11xx {

  /**
   * Version passed to both createMarshalObject and FormatBuffer.processFormat, so the marshal and
   * the format buffer are built for the 1110 layout.
   */
  private final static int RPC_VERSION = 1110;

  /**
   * First constructor
   */
  EXXRPCMessage1110(XMLRuntimeRepository xmlruntimerepository,
                    ContextInfo contextinfo) {
    super(xmlruntimerepository, contextinfo);
    createMarshalObject(RPC_VERSION);
    // Descends from the RPC tree root to the child named by the library and then to the child
    // named by the program; the casts below assume that node is an RPCTypeProgram.
    RPCType rpcType  =  contextinfo.getProgramContext().getRpcTree();
    rpcType = (RPCType)rpcType.getChild(contextInfo.getLibraryName());
    rpcType = (RPCType)rpcType.getChild(contextInfo.getProgramName());
    byte[] bFormatBuffer2000 =
      ((RPCTypeProgram)rpcType).getFormatBuffer();
    FormatBuffer   oFormatBuffer = new FormatBuffer();
    oFormatBuffer.setFormat(bFormatBuffer2000, null);
    // Reprocesses the stored format buffer for version 1110 with the second flag fixed to false,
    // whereas version 1120 ties that flag to the compression setting.
    oFormatBuffer.processFormat(RPC_VERSION, false, true);
    formatBuffer = oFormatBuffer.getFormat();
    // The receive limit sums the program's out, in-out and in lengths, then the processed format
    // buffer length and a fixed 192; for example out 100, in-out 20, in 30 and a 50-byte format
    // buffer give 100+20+30+50+192 = 392.
    iMaxReceiveLength = ((RPCTypeProgram)rpcType).getOutLength() +
      ((RPCTypeProgram)rpcType).getInOutLength() +
      ((RPCTypeProgram)rpcType).getInLength();
    iMaxReceiveLength = iMaxReceiveLength + formatBuffer.length;
    iMaxReceiveLength = iMaxReceiveLength + 192;
    // The parameter count is taken from the processed format buffer, not counted from the type
    // tree.
    lNumberOfParameters = oFormatBuffer.getParameterCount();
  } // constructor

  // ---------------------------------------------------------------------

  /**
   * Second constructor
   */
  EXXRPCMessage1110(XMLRuntimeRepository xmlruntimerepository,
            ContextInfo contextinfo,
            RPCMessage  rpcmessage) {
    // Wraps an existing RPCMessage; unlike the first constructor it sets no format buffer, receive
    // limit or parameter count here, only the version 1110 marshal object.
    super(xmlruntimerepository, contextinfo, rpcmessage);
    createMarshalObject(RPC_VERSION);
  } // RPCMessage constructor

  // ---------------------------------------------------------------------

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
    // Writes the values under valueCursor to the marshal in the order of typeCursor's children, so
    // the write order follows the type tree and not the value tree.
    RPCType      currentTypeNode  = null;
    RPCValueNode currentValueNode = valueCursor;

    int i=0;
    int iMaxIndex = typeCursor.getChildCount();
    for (i=0; i < iMaxIndex; i++) {
      currentTypeNode = (RPCType)typeCursor.getChild(i);
      int typeId = currentTypeNode.getRpcTypeId();

      if (XMLRuntimeTrace.bTraceOn)
        Trace.checkpoint(Trace.CP2, 5, 38,
                       102, "PAR: " + currentTypeNode);

      // Get the 'value' node corresponding to the current 'type' node
      currentValueNode = (RPCValueNode)valueCursor.getChild(
                         currentTypeNode.getName(), 0);
      // The do-while writes every value in the nextElement chain that starts at the first value
      // node of this name, e.g. three linked siblings give three writes; for a container,
      // bContainer stops the loop after one recursive call on that first node.
      boolean bContainer= false;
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
              marshal.addDataA(currentValueNode.getValue(), 
                               currentTypeNode.getSize());
              break;

          case 6 : // number
              // Null or blank input reaches addDataN as null; any other text must parse as a
              // BigDecimal, e.g. "12.50", or the NumberFormatException is turned into error 88
              // below.
              String stringInput = currentValueNode.getValue();

              marshal.addDataN(
                          stringInput != null &&
                          !stringInput.trim().equals("")
                          ? new BigDecimal(stringInput) : null, 
                          ((RPCTypeNumber)currentTypeNode).
                          getDigitsBeforeDecimalPoint(),
                          ((RPCTypeNumber)currentTypeNode).
                          getDigitsAfterDecimalPoint());
              break;

          case 1 : // binary
              // The textual binary value is converted with RPCTypeBinary.fromString before the
              // fixed-size write.
              marshal.addDataB(
                RPCTypeBinary.fromString(currentValueNode.getValue()),
                currentTypeNode.getSize());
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
            // written by recursing with the container as the new type cursor and its first value
            // node as the value cursor.
            bContainer = true;
            convertValueTree2ValueBuffer(currentTypeNode, currentValueNode);
            break;

          case 5 : // integer
              // The integer width argument depends on the byte size: 4 gives 11, 2 gives 6 and 1
              // gives 4; any other size raises error 84, as an unknown type id does.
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
              // A null value or exactly "false" is written as a blank, and anything else, e.g.
              // "true" or "no", is written as "X", always one byte.
              String value = currentValueNode.getValue();
              if (value == null)
                marshal.addDataA(" ", 1);
              else
                marshal.addDataA(value.equals("false") ? " " : "X" , 1);
              break;

          default:
            throw new XMLException(84);
          } // switch type id
          
        } catch (BrokerException e) {
          // Broker failures from the marshal are rethrown wrapped in XMLException.
          throw new XMLException(e);

        } catch (NumberFormatException nfe) {
          // The offending value and parameter name are attached so the failing field can be found
          // from the exception alone.
          XMLException xmlE = new XMLException(
                                           88, 
                                           nfe);
          xmlE.addInformation("Value", currentValueNode.getValue());
          xmlE.addInformation("Name", currentTypeNode.getName());
          xmlE.addInformation("DataType", 
                              "Numeric data type: N(U) or P(U)");
          throw xmlE;
        } catch (ArrayIndexOutOfBoundsException e) {
          // An index overflow in the marshal is also reported as error 88, labelled by type id: 5
          // Integer, 4 Floating Point, 30 Array, otherwise the raw id.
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
        // Advances along the sibling chain; for a leaf this repeats the write for each further
        // element.
        currentValueNode = (RPCValueNode)currentValueNode.nextElement();
      } while (currentValueNode != null && !bContainer);
    }
  } // convertValueTree2ValueBuffer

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
    // Reads values from the marshal in type-tree order, attaches new value nodes under valueCursor
    // and each of its nextElement siblings, then recurses into containers.
    RPCType      currentTypeNode  = null;
    RPCValueNode currentValueNode = valueCursor;

    int i=0;
    int j=0;
    int iMaxIndex = typeCursor.getChildCount();
 
    // The bound is exclusive, ending at the last child index.
    for (i=0; i < iMaxIndex; i++) { 
      currentTypeNode = (RPCType)typeCursor.getChild(i);
      int    typeId;
      int     iSize     = 1; // Size used for loop (only for parameter)
      // Children of an array type are read typeCursor.getSize() times per value node, and all
      // others once; e.g. an array of size 3 whose value chain has 2 nodes gives 6 reads for each
      // child type.
      if (typeCursor.getRpcTypeId() == 30) {
        iSize = typeCursor.getSize();
      }
      typeId   = currentTypeNode.getRpcTypeId();
      if (XMLRuntimeTrace.bTraceOn)
        Trace.checkpoint(Trace.CP2, 5, 38,
                       101, "PAR: " + currentTypeNode);

      // previousValueNode is not reset between value nodes, so all nodes created for this child
      // type form one nextElement/previousNode list in read order; the recursive call below walks
      // that list to reach every container node.
      RPCValueNode previousValueNode = null;
      currentValueNode = valueCursor;

      do /* while (currentValueNode != null) */ {
        for (j=0; j < iSize; j++) { // Process array of size iSize
          RPCValueNode newRPCValueNode = null;
          try {
            switch (typeId) {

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
              // Strings are trimmed only when both the default setting and the type's trimming
              // flag are on, and String.trim also drops leading whitespace; with the default off,
              // the padded value is stored through setMappedValue.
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

            case 3 : // date, length 8
                  newRPCValueNode = ((RPCTypeDateTime)currentTypeNode).
                                    createValueNode();
                newRPCValueNode.setValue(marshal.getDataDString(8));
              break;

            case 8 : // date/time, length 15
                  newRPCValueNode = ((RPCTypeDateTime)currentTypeNode).
                                    createValueNode();
                newRPCValueNode.setValue(marshal.getDataDString(15));
              break;

            // Array and structure nodes are created empty here; their contents are read by the
            // recursive call after the whole chain is done.
            case 30 : // array
              newRPCValueNode = ((RPCTypeArray)currentTypeNode).
                                createValueNode();
              break;

            case 31 : // structures
            case 32 :
                  // Create a structure node
                  newRPCValueNode = ((RPCTypeStructure)currentTypeNode).
                                   createValueNode();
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
              // A logical byte becomes the text "true" or "false", the same words the write side
              // tests for.
              newRPCValueNode.
                setValue(marshal.getDataL() ? "true" : "false");
              break;

            default:
              throw new XMLException(84);
            } // switch(typeId)
          } catch (BrokerException e) {
            throw new XMLException(e);
          }
 
        if (previousValueNode != null) {
             previousValueNode.nextElement(newRPCValueNode);
              newRPCValueNode.previousNode(previousValueNode);
            }
         // Each new node also becomes a child of the current value node, so with several value
         // nodes in the chain, the created nodes are spread across them in chain order.
         currentValueNode.addChild(newRPCValueNode);
         previousValueNode = newRPCValueNode;
        }

        currentValueNode = (RPCValueNode)currentValueNode.nextElement();
      } while (currentValueNode != null);

    // Each type child is checked for recursion right after it is read; its contents are
    // then read into the first value node of that name.
    if (currentTypeNode.isContainer()) { // Recursive structure/array
      RPCValueNode vn = null;
      String tname = currentTypeNode.getName();

      // Type names starting with '?' are unnamed, so the value is found by child index 0 instead
      // of by name.
      if (tname.charAt(0) == '?') {
        // Unnamed structure/array has index 0
      vn = (RPCValueNode)valueCursor.getChild(0);
      } else {
        vn = (RPCValueNode)valueCursor.getChild(tname, 0);
      }
      convertValueBuffer2ValueTree(currentTypeNode, vn);
    }
    }
   } // convertValueBuffer2ValueTree

   /* Nothing to prepare for this version */
  @Override
  final void prepareValueBuffer2ValueTree() { }
  
  @Override
  final void prepareValueTree2ValueBuffer() { }
  
  
} // EXXRPCMessage1110
