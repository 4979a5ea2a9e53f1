package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.base.EntireXStringUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * SOAP Support.
 * Represents an extended RPC message covering a range of RPC versions: 2020-2099.
 * Used to access the marshalling buffer and to operate on the XML encoding buffer.
 *
 */
abstract class EXXRPCMessage20xx extends EXXRPCMessage {

    /**
     * Fixed length of the RPC header.
     */
    private static final int HEADER_LEN_592 = 592;


    /**
     * Creates a message with the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcVersion the RPC version to invoke
     */
    EXXRPCMessage20xx(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, int rpcVersion) {
        super(xmlRuntime, contextInfo);
        // The marshal object must exist before any conversion method runs, because they all read
        // from or write to it.
        createMarshalObject(rpcVersion);
        RPCType rpcType = contextInfo.getProgramContext().getRpcTree();
        // Walks the cached type tree from library to program; a missing library or program name
        // makes getChild return something that fails on the next access.
        rpcType = (RPCType) rpcType.getChild(contextInfo.getLibraryName());
        rpcType = (RPCType) rpcType.getChild(contextInfo.getProgramName());
        formatBuffer = ((RPCTypeProgram) rpcType).getFormatBuffer();
        // Gets the receive length from the cache tree, otherwise computes it
        iMaxReceiveLength = ((RPCTypeProgram) rpcType).getReceiveLength();
        // Zero means no length is cached yet, so an estimate is built. Example: out 100 + inout 50
        // + format buffer 20 + header 592 gives 762.
        if (iMaxReceiveLength == 0) {
            iMaxReceiveLength = ((RPCTypeProgram) rpcType).getOutLength()
                    + ((RPCTypeProgram) rpcType).getInOutLength();
            // Add length for format buffer
            iMaxReceiveLength += formatBuffer.length;
            // Add length for header (592)
            iMaxReceiveLength += HEADER_LEN_592;
        }
        // Set only on this path; the copy constructor leaves the parameter count to the copied
        // message.
        lNumberOfParameters = ((RPCTypeProgram) rpcType).getParameterCount();
    }


    /**
     * Creates a message from the given parameters for the information in contextInfo.
     *
     * @param xmlRuntime the XML runtime
     * @param contextInfo the context info used for this request
     * @param rpcMessage the RPC message to copy
     * @param rpcVersion the RPC version to invoke
     */
    EXXRPCMessage20xx(XMLRuntimeRepository xmlRuntime, ContextInfo contextInfo, RPCMessage rpcMessage, int rpcVersion) {
        super(xmlRuntime, contextInfo, rpcMessage);
        // The copy constructor does not set formatBuffer or the receive length here.
        createMarshalObject(rpcVersion);
    }

    /**
     * Updates the receive length, if the given length is greater than the available one.
     *
     * @param iLastReceiveLength the last receive length
     */
    @Override
    void updateReceiveLength(int iLastReceiveLength) {
        // Set the Receive Length of the program if necessary
        if (iMaxReceiveLength < iLastReceiveLength) {
            // Only a larger length is stored, so the cached receive length never shrinks and later
            // messages size their buffer from the largest one seen.
            RPCType rpcType = contextInfo.getProgramContext().getRpcTree();
            rpcType = (RPCType) rpcType.getChild(contextInfo.getLibraryName());
            rpcType = (RPCType) rpcType.getChild(contextInfo.getProgramName());
            // Set internal length
            iMaxReceiveLength = iLastReceiveLength;
            // Set length in cache tree
            ((RPCTypeProgram) rpcType).setReceiveLength(iLastReceiveLength);
        }
    }

    /**
     * Performs the bidirectional mapping for non-unicode and unicode strings.
     */
    protected abstract RPCValueNode addStringToValueTree(RPCType currentTypeNode) throws BrokerException;

    /**
     * Converts the value buffer to the given value tree.
     *
     * @param typeCursor the type cursor
     * @param valueCursor the value cursor
     * @throws XMLException if an error occurred
     */
    @Override
    void convertValueBufferToValueTree(RPCType typeCursor, RPCValueNode valueCursor) throws XMLException {
        //
        // The non marshalled parameter (protocol defined) indicator
        // has to be adjusted.
        //
        if (bCaller) {
            // Normal caller mode - return parameters
            iNonMarshal = 2;
        } else {
            // Server mode - input parameters
            iNonMarshal = 1;
        }
        // The public entry always starts outside any variable array; nested calls pass the flag
        // on.
        convertValueBufferToValueTree(typeCursor, valueCursor, false);
    }

    /**
     * Converts the value buffer to the given value tree.
     *
     * @param typeCursor the type cursor
     * @param valueCursor the value cursor
     * @param bVarArray marks if the current node is in a variable array.
     * @throws XMLException if an error occurred
     */
    void convertValueBufferToValueTree(RPCType typeCursor, RPCValueNode valueCursor, boolean bVarArray) throws XMLException {
        RPCType currentTypeNode = null;
        int numberOfChildren = 0;
        int index1 = 0;
        numberOfChildren = typeCursor.getChildCount();
        //
        // Walk through the child nodes and process their values if the
        // given direction parameter matches.
        //
        for (index1 = 0; index1 < numberOfChildren; index1++) {
            currentTypeNode = (RPCType) typeCursor.getChild(index1);
            // Parameters whose direction equals iNonMarshal are not in this buffer and must be
            // skipped, or the read position would drift.
            if (currentTypeNode.getDirection() != iNonMarshal) {

                int typeId = currentTypeNode.getRpcTypeId();
                RPCValueNode newRPCValueNode = null;
                try {
                    switch (typeId) {

                        case 1:
                            // Scalar types reset the flag so it does not carry over to later
                            // sibling arrays.
                            bVarArray = false;
                            newRPCValueNode = addBinaryToValueTree(currentTypeNode);
                            break;
                        case 2:
                            bVarArray = false;
                            newRPCValueNode = ((RPCTypeBoolean) currentTypeNode).createValueNode();
                            boolean currentValue = marshal.getDataL();
                            newRPCValueNode.setValue(currentValue ? "true" : "false");
                            break;
                        case 3:
                            bVarArray = false;
                            newRPCValueNode = ((RPCTypeDateTime) currentTypeNode).createValueNode();
                            // Type 3 is read as an 8-character date string and type 8 as a
                            // 15-character one.
                            newRPCValueNode.setValue(marshal.getDataDString(8));
                            break;
                        case 4:
                            bVarArray = false;
                            newRPCValueNode = addFloatToValueTree(currentTypeNode);
                            break;
                        case 5:
                            bVarArray = false;
                            newRPCValueNode = addIntegerToValueTree(currentTypeNode);
                            break;
                        case 6:
                            bVarArray = false;
                            newRPCValueNode = ((RPCTypeNumber) currentTypeNode).createValueNode();
                            newRPCValueNode.setValue(
                                    marshal.getDataNString(
                                            ((RPCTypeNumber) currentTypeNode).getDigitsBeforeDecimalPoint(),
                                            ((RPCTypeNumber) currentTypeNode).getDigitsAfterDecimalPoint()));
                            break;
                        case 7:
                            bVarArray = false;
                            newRPCValueNode = addStringToValueTree(currentTypeNode);
                            break;
                        case 8:
                            bVarArray = false;
                            newRPCValueNode = ((RPCTypeDateTime) currentTypeNode).createValueNode();
                            newRPCValueNode.setValue(marshal.getDataDString(15));
                            break;
                        case 30:
                            // The array helper adds its own value node to valueCursor;
                            // newRPCValueNode stays null here, and isContainer is expected to keep
                            // it from being added below.
                            bVarArray = addArrayToValueTree(typeCursor, valueCursor, bVarArray, currentTypeNode, index1);
                            break;
                        case 31:
                        case 32:
                            bVarArray = false;
                            newRPCValueNode = ((RPCTypeStructure) currentTypeNode).createValueNode();
                            // The structure node is attached before recursion so its children land
                            // under it.
                            valueCursor.addChild(newRPCValueNode);
                            convertValueBufferToValueTree(currentTypeNode, newRPCValueNode, bVarArray);
                            break;
                        default:
                            // Any unknown type id stops the conversion with error 84.
                            throw new XMLException(84);
                    }
                } catch (BrokerException e) {
                    // Be sure not to loose information
                    throw new XMLException(e);
                }
                //
                // Add only while the node is not marked as container.
                //
                if (!currentTypeNode.isContainer()) {
                    // Container nodes were already added by their case, so they are skipped here
                    // to avoid adding the same node twice.
                    valueCursor.addChild(newRPCValueNode);
                }

            } // end if
        } // end for
    }

    /**
     * Helper method to add array values to the value tree.
     *
     * @param typeCursor The type cursor.
     * @param valueCursor The value cursor, where the nodes will be added to.
     * @param bVarArray Marks if a variable array is handled.
     * @param currentTypeNode The current array node.
     * @param index1 The index of the sub node.
     * @return The value of bVarArray flag.
     * @throws BrokerException If an error occur with ACI calls.
     * @throws XMLException If an error occur mapping the array.
     */
    private boolean addArrayToValueTree(RPCType typeCursor, RPCValueNode valueCursor, boolean bVarArray,
            RPCType currentTypeNode, int index1) throws BrokerException, XMLException {
        /*
         * When going from marshalling to xml encoding, we can not
         * know from the cache tree, if this is a "varying array" or not.
         * xml does not know the term "varying array".
         * xml can also not define a "null" value.
         *
         * An array in the marshalling buffer is shown like this:
         *
         *    A4 (len=5)
         * |4 byte| 1 | 1 | 1 | 1 | 1 |
         * |  5   |   |   |   |   |   |
         *
         * In SAX-Events it is shown like this:
         *
         * startElement("a4) {
         *   startElement("a4_1")
         *     characters("")
         *   endElement("a4_1")
         *   startElement("a4_1")
         *     characters("")
         *   endElement("a4_1")
         *   ...
         * endElement("a4")
         *
         * After mapping, we have
         *
         * <a4>
         *   <a4_1></a4_1>
         *   <a4_1></a4_1>
         *   ...
         * </a4>
         *
         * When switching back to marshalling, bVarArray is set to
         * false.
         */

        int numberOfArrayItems = 0;

        // Once a parent array is varying, every nested array is treated as varying, because its
        // count also comes from the buffer.
        if (bVarArray || isVariableArray(currentTypeNode)) {
            /*
             * This is "varying array":
             *
             * Case Array in Array:
             *  The Parent was found to be a varying array, so
             *  treat at varying anyway
             *
             * Case from Lowest Array:
             *  We have handled the Parent
             *
             * Case from LE (length) Node:
             *  We have handled the Parent
             */
            bVarArray = true;
            // A varying array in marshalling buffer starts with the
            // array index
            numberOfArrayItems = marshal.getArrayIndex();
            // do some error checking
            int maximumSize = currentTypeNode.getSize();
            // A variable array with a positive maximum may hold fewer items; a fixed one that is
            // read as varying must report exactly its size, otherwise error 64 is raised.
            if (currentTypeNode.isVariableSized()) {
                if (maximumSize > 0) {
                    if (numberOfArrayItems > maximumSize) {
                        throw new XMLException(64);
                    }
                }
            } else {
                if (numberOfArrayItems != maximumSize) {
                    throw new XMLException(64);
                }
            }
        } else {
            // "unvarying" array
            numberOfArrayItems = currentTypeNode.getSize();
        }

        /*
         * Generate a value node for this array
         * and set it as the valNode
         */
        RPCValueNode currentValueNode = currentTypeNode.createValueNode();
        // The array node is attached before its items so they are collected under it in order.
        valueCursor.addChild(currentValueNode);

        /*
         * Loop over array items, treating them as type children
         */
        for (int i = 0; i < numberOfArrayItems; i++) {
            // Each pass re-reads the same array type node; every item is converted against its
            // child layout.
            RPCType childTypeNode = (RPCType) typeCursor.getChild(index1);
            convertValueBufferToValueTree(childTypeNode, currentValueNode, bVarArray);
        }
        return bVarArray;
    }

    /**
     * Helper method to put a binary item to the value tree.
     * @param currentTypeNode The current binary type node.
     * @return The created binary value node.
     * @throws BrokerException if an error occurs.
     */
    private RPCValueNode addBinaryToValueTree(RPCType currentTypeNode) throws BrokerException {
        RPCValueNode newRPCValueNode = ((RPCTypeBinary) currentTypeNode).createValueNode();

        byte[] hexables;
        if (currentTypeNode.isVariableSized()) {
            hexables = marshal.getDataBV();
        } else {
            hexables = marshal.getDataB(currentTypeNode.getSize());
        }

        // The raw bytes are stored as their string form so the value tree holds text only.
        newRPCValueNode.setValue(RPCTypeBinary.toString(hexables));

        return newRPCValueNode;
    }

    /**
     * Helper method to put a float item to the value tree.
     * @param currentTypeNode The current float type node.
     * @return The created float value node.
     * @throws BrokerException if an error occurs.
     */
    private RPCValueNode addFloatToValueTree(RPCType currentTypeNode) throws BrokerException {
        RPCValueNode newRPCValueNode = ((RPCTypeFloat) currentTypeNode).createValueNode();

        // Size 4 is read as single precision; any other size is read as double precision.
        if (currentTypeNode.getSize() == 4) {
            newRPCValueNode.setValue(marshal.getDataF4String());
        } else {
            newRPCValueNode.setValue(marshal.getDataF8String());
        }

        return newRPCValueNode;
    }

    /**
     * Helper method to put a integer item to the value tree.
     * @param currentTypeNode The current integer type node.
     * @return The created integer value node.
     * @throws BrokerException if an error occurs.
     * @throws XMLException if the integer size is not supported.
     */
    private RPCValueNode addIntegerToValueTree(RPCType currentTypeNode) throws BrokerException, XMLException {
        RPCValueNode newRPCValueNode = ((RPCTypeInt) currentTypeNode).createValueNode();

        // Only sizes 1, 2 and 4 are supported; any other size raises error 84.
        switch (currentTypeNode.getSize()) {
            case 1 :
                newRPCValueNode.setValue(marshal.getDataI1String());
                break;
            case 2 :
                newRPCValueNode.setValue(marshal.getDataI2String());
                break;
            case 4 :
                newRPCValueNode.setValue(marshal.getDataI4String());
                break;
            default :
                throw new XMLException(84);
        }

        return newRPCValueNode;
    }

    /**
     * Performs the bidirectional mapping for non-unicode and unicode strings.
     *
     * @param currentTypeNode An RPC type including the type information.
     * @param currentValue A String with the data that will be put into the marshalling buffer.
     * @throws BrokerException General exception to cover ACI runtime problems.
     */
    protected abstract void addStringToValueBuffer(RPCType currentTypeNode, String currentValue) throws BrokerException;

    /**
     * Converts the given value tree node to the marshalling buffer.
     *
     * @param typeCursor the cursor of the type definition
     * @param valueCursor the cursor for the data values
     * @return The value buffer as byte array.
     * @throws XMLException if an error occurred
     */
    @Override
    byte[] convertValueTreeToValueBuffer(RPCType typeCursor, RPCValueNode valueCursor) throws XMLException {
        //
        // The non marshalled parameter (protocol defined) indicator
        // has to be adjusted.
        //
        if (bCaller) {
            // Normal caller mode - input parameters
            iNonMarshal = 1;
        } else {
            // Server mode - return parameters
            iNonMarshal = 2;
        }
        // Runs the recursion first, then returns the buffer that was built.
        convertValueTreeToValueBuffer(typeCursor, valueCursor, false);
        return marshal.toByteArray();
    }

    /**
     * Converts the given RPCValue-Tree to a marshalling buffer.
     *
     * @param typeCursor the type cursor
     * @param valueCursor the value cursor
     * @param bVarArray if this is currently within a variable array
     * @throws XMLException if an error occurred
     */
    void convertValueTreeToValueBuffer(RPCType typeCursor, RPCValueNode valueCursor, boolean bVarArray) throws XMLException {
        convertValueTreeToValueBuffer(typeCursor, valueCursor, bVarArray, 1);
    }

    /**
     * Converts the given RPCValue-Tree to a marshalling buffer.
     *
     * @param typeCursor the type cursor
     * @param valueCursor the value cursor
     * @param bVarArray if this is currently within a variable array
     * @param numberOfDefinedItems the number of defined items to handle
     * @throws XMLException if an error occurred
     */
    void convertValueTreeToValueBuffer(RPCType typeCursor, RPCValueNode valueCursor, boolean bVarArray, int numberOfDefinedItems)
            throws XMLException {

        RPCType currentTypeNode = null;
        RPCValueNode currentValueNode = null;
        int numberOfChildren = 0;
        int index1 = 0;
        int index3 = 0;
        numberOfChildren = typeCursor.getChildCount();

        //
        // Walk through the child nodes and process their values if the
        // given direction parameter matches.
        //
        for (index1 = 0; index1 < numberOfChildren; index1++) {
            currentTypeNode = (RPCType) typeCursor.getChild(index1);
            if (currentTypeNode.getDirection() != iNonMarshal) {

                int iValueCount;
                List<BaseValueNodeImpl> vChildren;
                // A null value cursor, as for absent optional parts, yields zero values, so
                // defaults are written.
                if (valueCursor == null) {
                    iValueCount = 0;
                    vChildren = null;
                } else {
                    vChildren = valueCursor.getChildren(currentTypeNode.getName());
                    iValueCount = vChildren.size();
                }

                // For fixed layouts exactly the defined count is written even when fewer values
                // exist; missing ones are padded with null.
                int maximum = getMaximumToWrite(bVarArray, numberOfDefinedItems, iValueCount);
                int typeId = currentTypeNode.getRpcTypeId();

                for (index3 = 0; index3 < maximum; index3++) {
                    String currentValue;
                    if ((vChildren == null) || (index3 >= iValueCount)) {
                        currentValue = null;
                        // Containers get an empty node so recursion can still write their default
                        // layout; scalar types keep the previous node and write only a null value.
                        currentValueNode = generateValueNodeForArrayOrContainerType(currentTypeNode, currentValueNode, typeId);
                    } else {
                        currentValueNode = (RPCValueNode) vChildren.get(index3);
                        currentValue = currentValueNode.getValue();
                    }
                    // The returned flag carries over to the next item and the next sibling, so a
                    // scalar resets it for the rest of the loop.
                    bVarArray = addDataTypeToValueBuffer(bVarArray, currentTypeNode, currentValueNode, typeId, currentValue);
                } // for
            }
        } // for
    }

    /**
     * Helper method to generate empty value nodes for arrays or containers.
     * @param currentTypeNode The type node.
     * @param currentValueNode Stores the generated value node.
     * @param typeId The type id of the node.
     * @return The generated value node or the old one.
     */
    private RPCValueNode generateValueNodeForArrayOrContainerType(RPCType currentTypeNode, RPCValueNode currentValueNode,
            int typeId) {
        // Only arrays (30) and the structure types (31, 32) need a node to recurse into.
        if ((typeId == 30) || (typeId == 32) || (typeId == 31)) {
            currentValueNode = currentTypeNode.createValueNode();
        }
        return currentValueNode;
    }

    /**
     * Helper method to determine the maximum number of items to be put into the marshalling buffer.
     * @param bVarArray Flag, to determine if a variable array is used.
     * @param numberOfDefinedItems Number of defined items.
     * @param iValueCount Number of value items, existing in the value tree.
     * @return The maximum value.
     */
    private int getMaximumToWrite(boolean bVarArray, int numberOfDefinedItems, int iValueCount) {
        int maximum;
        if (bVarArray) {
            // Example: a varying array with 3 defined and 5 present values writes 3; with 0
            // defined, meaning unbounded, it writes all 5.
            if ((numberOfDefinedItems > 0) && (iValueCount > numberOfDefinedItems)) {
                maximum = numberOfDefinedItems;
            } else {
                maximum = iValueCount;
            }
        } else {
            maximum = numberOfDefinedItems;
        }
        return maximum;
    }

    /**
     * Helper method to add the data to the marshalling buffer.
     * @param bVarArray Marks if a variable array is written to the marshalling buffer.
     * @param currentTypeNode The type node, containing the type information.
     * @param currentValueNode The value node, containing the value.
     * @param typeId The type id identifies the data type.
     * @param currentValue Stores the value (as plain string).
     * @return The value of the flag bVarArray, because this may be changed when writing arrays.
     * @throws XMLException If an error occur converting the data.
     */
    private boolean addDataTypeToValueBuffer(boolean bVarArray, RPCType currentTypeNode, RPCValueNode currentValueNode,
            int typeId, String currentValue) throws XMLException {
        try {
            switch (typeId) {
                case 1:
                    bVarArray = false;
                    addBinaryToValueBuffer(currentTypeNode, currentValue);
                    break;
                case 2:
                    // Booleans and strings leave bVarArray unchanged, unlike the other scalar
                    // types.
                    addBooleanToValuebuffer(currentValue);
                    break;
                case 3:
                    bVarArray = false;
                    marshal.addDataD(currentValue, 8);
                    break;
                case 4:
                    bVarArray = false;
                    addFloatToValueBuffer(currentTypeNode, currentValue);
                    break;
                case 5:
                    bVarArray = false;
                    addIntegerToValueBuffer(currentTypeNode, currentValue);
                    break;
                case 6:
                    bVarArray = false;
                    // A blank or null value writes null rather than being parsed, which avoids a
                    // NumberFormatException for empty input.
                    marshal.addDataN(
                            EntireXStringUtil.isNonBlankString(currentValue) ? new BigDecimal(currentValue) : null,
                            ((RPCTypeNumber) currentTypeNode).getDigitsBeforeDecimalPoint(),
                            ((RPCTypeNumber) currentTypeNode).getDigitsAfterDecimalPoint());
                    break;
                case 7:
                    addStringToValueBuffer(currentTypeNode, currentValue);
                    break;
                case 8:
                    bVarArray = false;
                    marshal.addDataD(currentValue, 15);
                    break;
                case 30:
                    if (currentValueNode == null) {
                        // Generate a value node for this array with no data inside
                        currentValueNode = currentTypeNode.createValueNode();
                    }
                    // bVarArray is not reset here, so the flag from an outer varying array reaches
                    // the nested array.
                    addArrayToValueBuffer(bVarArray, currentTypeNode, currentValueNode);
                    break;
                case 31:
                case 32:
                    bVarArray = false;
                    if (currentValueNode == null) {
                        // Generate a value node for this structure with no data inside
                        currentValueNode = currentTypeNode.createValueNode();
                    }
                    convertValueTreeToValueBuffer(currentTypeNode, currentValueNode, bVarArray, 1);
                    break;
                default:
                    throw new XMLException(84);
            }
        } catch (BrokerException be) {
            // Be sure not to loose information
            throw new XMLException(be);
        } catch (NumberFormatException nfe) {
            // Parse failures are reported as error 88 with the value and field name attached.
            XMLException xmlE = new XMLException(88, nfe);
            xmlE.addInformation("Value", (currentValueNode == null ? "null" : currentValueNode.getValue()));
            xmlE.addInformation("Name", currentTypeNode.getName());
            xmlE.addInformation("DataType", "Numeric data type: N(U) or P(U)");
            throw xmlE;
        } catch (ArrayIndexOutOfBoundsException e) {
            // That helper always throws, so the return below is reached only on success.
            handleArrayIndexOutOfBoundException(currentTypeNode, currentValueNode, typeId, e);
        }
        return bVarArray;
    }

    /**
     * Helper method to handle array index out of bound exceptions.
     *
     * @param currentTypeNode The corresponding type node, where the exception occurred.
     * @param currentValueNode The corresponding value node, where the exception occurred.
     * @param typeId The id, identifying the data type of the node, where the exception occurred.
     * @param e The thrown exception.
     * @throws XMLException Always
     */
    private void handleArrayIndexOutOfBoundException(RPCType currentTypeNode, RPCValueNode currentValueNode, int typeId,
            ArrayIndexOutOfBoundsException e)
            throws XMLException {

        XMLException xmlE = new XMLException(88, e);
        xmlE.addInformation("Value", (currentValueNode == null ? "null" : currentValueNode.getValue()));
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

    /**
     * Checks if a given RPC type node is a variable array.
     *
     * @param rpcTypeNode the RPC type node to check
     * @return true if this is a variable array
     */
    boolean isVariableArray(RPCType rpcTypeNode) {
        boolean variableSized = false;
        // Follows the first child through nested arrays; the loop ends at the first variable array
        // or the first non-array node.
        while (!variableSized) {
            // Recursivly descend rpcTypeNode if isVariableSized() return false.
            if (rpcTypeNode.getRpcTypeId() == 30) {
                if (rpcTypeNode.isVariableSized()) {
                    // Return true if any variable sized array is found.
                    variableSized = true;
                } else {
                    // Descend to next child.
                    rpcTypeNode = (RPCType) rpcTypeNode.getChild(0);
                }
            } else {
                // Return false if isVariableSized() was false for all children.
                break;
            }
        }
        return variableSized;
    }

    /**
     * Helper method to add an array value to the marshalling buffer.
     * @param bVarArray A flag, indicating a variable array, this may be changed
     * by this method.
     * @param currentTypeNode The current RPC type node.
     * @param currentValueNode The appropriate value node.
     * @throws BrokerException If a problem occur dealing with the ACI runtime.
     * @throws XMLException If a problem occur mapping the given data object to the marshalling buffer.
     */
    private void addArrayToValueBuffer(boolean bVarArray, RPCType currentTypeNode, RPCValueNode currentValueNode)
            throws BrokerException, XMLException {

        int numberOfArrayItems = currentValueNode.getChildCount();
        int numberOfDefinedArrayItems = currentTypeNode.getSize();
        boolean bVarArray2 = false;

        // Writing has the same rule as reading: inside a varying parent, nested arrays are varying
        // too.
        if (bVarArray || isVariableArray(currentTypeNode)) {
            bVarArray2 = true;

            // Values beyond a positive defined maximum are dropped, and the written index matches
            // the items that follow.
            if ((numberOfDefinedArrayItems > 0) && (numberOfArrayItems > numberOfDefinedArrayItems)) {
                numberOfArrayItems = numberOfDefinedArrayItems;
            }

            // The index must come before the items because the reader gets the count first.
            marshal.addArrayIndex(numberOfArrayItems);
        }

        // An empty varying array writes only its index; fixed arrays always recurse so their full
        // defined size is padded.
        if (!bVarArray2 || (numberOfArrayItems != 0)) {
            convertValueTreeToValueBuffer(currentTypeNode, currentValueNode, bVarArray2, numberOfDefinedArrayItems);
        }
    }

    /**
     * Helper method to put a boolean item to the marshalling buffer.
     * @param currentValue The current boolean value as string.
     * @throws BrokerException If a problem occur dealing with the ACI runtime.
     */
    private void addBooleanToValuebuffer(String currentValue) throws BrokerException {
        if (currentValue == null) {
            marshal.addDataA(" ", 1);
        } else {
            // Any value other than exactly "false", including "False" or "0", is written as true
            // ("X"); null and "false" become a blank.
            marshal.addDataA(currentValue.equals("false") ? " " : "X", 1);
        }
    }

    /**
     * Helper method to put a binary item to the marshalling buffer.
     * @param currentTypeNode The binary type node.
     * @param currentValue The binary value as string.
     * @throws BrokerException If a problem occur dealing with ACI runtime.
     */
    private void addBinaryToValueBuffer(RPCType currentTypeNode, String currentValue) throws BrokerException {
        int iSize = currentTypeNode.getSize();

        byte[] currentBytes;
        if (currentValue == null) {
            currentBytes = null;
        } else {
            currentBytes = RPCTypeBinary.fromString(currentValue);
        }

        if (currentTypeNode.isVariableSized()) {
            // A size of -1 means an unbounded variable binary field.
            if (iSize == -1) {
                marshal.addDataBV(currentBytes);
            } else {
                marshal.addDataBV(currentBytes, iSize);
            }
        } else {
            marshal.addDataB(currentBytes, iSize);
        }
    }

    /**
     * Helper method to put a float item to the marshalling buffer.
     * @param currentTypeNode The float type node.
     * @param currentValue The float value as string.
     * @throws BrokerException If a problem occur dealing with the ACI runtime.
     */
    private void addFloatToValueBuffer(RPCType currentTypeNode, String currentValue) throws BrokerException {
        if (currentTypeNode.getSize() == 4) {
            // Size 4 passes 6 and any other size passes 15 to addDataF.
            marshal.addDataF(currentValue, 6);
        } else {
            marshal.addDataF(currentValue, 15);
        }
    }

    /**
     * Helper method to put an integer item to the marshalling buffer.
     * @param currentTypeNode The integer type node.
     * @param currentValue The integer value as string.
     * @throws XMLException If the integer size is not supported.
     */
    private void addIntegerToValueBuffer(RPCType currentTypeNode, String currentValue) throws XMLException, BrokerException {
        // Each supported byte size passes its own value to addDataI: 4 for size 1, 6 for size 2,
        // 11 for size 4.
        switch (currentTypeNode.getSize()) {
            case 1:
                marshal.addDataI(currentValue, 4);
                break;
            case 2:
                marshal.addDataI(currentValue, 6);
                break;
            case 4:
                marshal.addDataI(currentValue, 11);
                break;
            default:
                throw new XMLException(84);
        }
    }
}
