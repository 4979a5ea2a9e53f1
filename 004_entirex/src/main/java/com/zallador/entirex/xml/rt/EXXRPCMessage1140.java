/*
 * Converts between a tree of typed RPC values and the marshalled byte buffer for RPC version 1140.
 * The first constructor finds the program's type node under the context's library and program
 * names, prepares its format buffer and sizes the receive buffer. The second constructor wraps an
 * existing message. Encoding walks the type tree in order and writes each field's value nodes
 * through marshal. Decoding reads marshal in the same order and builds new value nodes. Both
 * recurse into arrays and structures, and both need the matching prepare method to set
 * bNoCompression and iNonMarshal first.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.FormatBuffer;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.trace.Trace;

import java.math.BigDecimal;

class EXXRPCMessage1140 extends EXXRPCMessage11xx
{
	/**
	 * Passed both to createMarshalObject and to processFormat, so the marshaller and the format
	 * buffer agree on the protocol level.
	 */
	private static final int RPC_VERSION = 1140;

	EXXRPCMessage1140(XMLRuntimeRepository repository, ContextInfo contextInfo)
	{
		super(repository, contextInfo);
		createMarshalObject(RPC_VERSION);
		// Walks from the tree root to the library node and then to the program node; the program
		// node holds the format buffer and the parameter lengths.
		RPCType rpcType = (contextInfo.getProgramContext()).getRpcTree();
		rpcType = (RPCType)rpcType.getChild(contextInfo.getLibraryName());
		rpcType = (RPCType)rpcType.getChild(contextInfo.getProgramName());

		byte[] bFormatBuffer2000 = ((RPCTypeProgram)rpcType).getFormatBuffer();
		FormatBuffer oFormatBuffer = new FormatBuffer();

		oFormatBuffer.setFormat(bFormatBuffer2000, null);
		// The format is processed with the compression flag, so the resulting buffer depends on
		// whether compression is on.
		oFormatBuffer.processFormat(RPC_VERSION, contextInfo.getCompression() != 0, true);
		formatBuffer = oFormatBuffer.getFormat();

		iMaxReceiveLength = ((RPCTypeProgram)rpcType).getReceiveLength();
		// A stored length of zero means none is known yet, so an estimate is built: out 100,
		// in-out 50, in 30, format buffer 40 and compression off gives 100+50+30+40+692 = 912;
		// with compression on, the in length is left out, giving 882.
		if (iMaxReceiveLength == 0) {
			iMaxReceiveLength = ((RPCTypeProgram)rpcType).getOutLength() + ((RPCTypeProgram)rpcType).getInOutLength();
			if (contextInfo.getCompression() == 0) {
				iMaxReceiveLength += ((RPCTypeProgram)rpcType).getInLength();
			}
			// Size of format buffer
			iMaxReceiveLength += formatBuffer.length;
			// Fixed additional overhead
			iMaxReceiveLength += 692;
		}
		// The parameter count comes from the processed format, not from the type tree.
		lNumberOfParameters = oFormatBuffer.getParameterCount();
	}

	/**
	 * This constructor sets up no format buffer, receive length or parameter count; it only
	 * creates the marshaller around the given message.
	 */
	EXXRPCMessage1140(XMLRuntimeRepository repository, ContextInfo contextInfo, RPCMessage message)
	{
		super(repository, contextInfo, message);
		createMarshalObject(RPC_VERSION);
	}

	/**
	 * Only grows the limit. The new value is also stored on the program node, so a later message
	 * for the same program reads a nonzero receive length and skips the estimate.
	 */
	protected void updateReceiveLength(int iLastReceiveLength)
	{
		if (iMaxReceiveLength < iLastReceiveLength) {
			RPCType rpcType = (contextInfo.getProgramContext()).getRpcTree();
			rpcType = (RPCType)rpcType.getChild(contextInfo.getLibraryName());
			rpcType = (RPCType)rpcType.getChild(contextInfo.getProgramName());
			iMaxReceiveLength = iLastReceiveLength;
			((RPCTypeProgram)rpcType).setReceiveLength(iLastReceiveLength);
		}
	}

	/**
	 * Must run before convertValueTree2ValueBuffer. Caller and server use opposite direction
	 * codes, so each side skips the fields the other does not expect.
	 */
	final void prepareValueTree2ValueBuffer()
	{
		bNoCompression = (contextInfo.getCompression() == 0);
		if (bCaller) {
			iNonMarshal = 1;
		}
		else {
			iNonMarshal = 2;
		}
	}

	/**
	 * Writes each child of typeCursor in type order. The value is looked up by type name, and the
	 * loop then follows nextElement, so repeated occurrences are emitted one after another.
	 */
	void convertValueTree2ValueBuffer(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException
	{
		RPCType currentTypeNode = null;
		RPCValueNode currentValueNode = valueCursor;
		int index1 = 0, iMaxIndex = typeCursor.getChildCount();
		int iSize;

		for (index1 = 0; index1 < iMaxIndex; index1++) {
			currentTypeNode = (RPCType)typeCursor.getChild(index1);
			int typeId = currentTypeNode.getRpcTypeId();
			iSize = 1;
			if (typeCursor.getRpcTypeId() == 30) {
				iSize = typeCursor.getSize();
			}

			// Takes only the first value node with this name; later occurrences are reached
			// through nextElement in the loop below.
			currentValueNode = (RPCValueNode) valueCursor.getChild(currentTypeNode.getName(), 0);
			// With compression on, a field whose direction equals iNonMarshal is not written at
			// all.
			if (bNoCompression || currentTypeNode.getDirection() != iNonMarshal) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP2, 5, 41, 102, "PAR: " + currentTypeNode);
				}
				boolean bContainer = false;
				// Emits one entry per sibling value node. A container stops the loop after its
				// first node, because the recursive call walks that node's own children.
				do
				{
					bContainer = false;
					try {
						switch (typeId) {
						case 1:
							iSize = currentTypeNode.getSize();
							if (currentTypeNode.isVariableSized()) {
								if (iSize == -1) {
									marshal.addDataBV(RPCTypeBinary.fromString(currentValueNode.getValue()));
								}
								else {
									marshal.addDataBV(RPCTypeBinary.fromString(currentValueNode.getValue()), iSize);
								}
							}
							else {
								marshal.addDataB(RPCTypeBinary.fromString(currentValueNode.getValue()), iSize);
							}
							break;

						case 2:
							{
								String value = currentValueNode.getValue();
								// Null or "false" becomes a blank byte; any other text, for
								// example "true" or "0", becomes "X".
								if (value == null) {
									marshal.addDataA(" ", 1);
								}
								else {
									marshal.addDataA((value.equals("false") ? " " : "X"), 1);
								}
							}
							break;

						case 3:
							marshal.addDataD(currentValueNode.getValue(), 8);
							break;

						case 4:
							// A 4-byte float uses width 6 and any other size uses 15.
							if (currentTypeNode.getSize() == 4) {
								marshal.addDataF(currentValueNode.getValue(), 6);
							}
							else {
								marshal.addDataF(currentValueNode.getValue(), 15);
							}
							break;

						case 5 :
							// Sizes 1, 2 and 4 map to widths 4, 6 and 11. Any other size fails
							// with error 84.
							switch (currentTypeNode.getSize()) {
							case 1:
								marshal.addDataI(currentValueNode.getValue(), 4);
								break;
							case 2:
								marshal.addDataI(currentValueNode.getValue(), 6);
								break;
							case 4:
								marshal.addDataI(currentValueNode.getValue(), 11);
								break;
							default:
								throw new XMLException(84);
							}
							break;

						case 6:
							{
								String value1 = currentValueNode.getValue();
								// A null or all-blank string is passed as null instead of being
								// parsed. Other text that BigDecimal rejects ends in the
								// NumberFormatException handler.
								marshal.addDataN((value1 != null && !value1.trim().equals("")) ? new BigDecimal(value1) : null,
								((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
								((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint());
							}
							break;

						case 7:
							iSize = currentTypeNode.getSize();
							if (currentTypeNode.isVariableSized()) {
								if (iSize == -1) {
									marshal.addDataAV(currentValueNode.getValue());
								}
								else {
									marshal.addDataAV(currentValueNode.getValue(), iSize);
								}
							}
							else {
								marshal.addDataA(currentValueNode.getValue(), iSize);
							}
							break;

						case 8:
							marshal.addDataD(currentValueNode.getValue(), 15);
							break;

						// Arrays and structures produce no bytes of their own; their children are
						// written by the recursive call.
						case 30:
							bContainer = true;
							convertValueTree2ValueBuffer(currentTypeNode, currentValueNode);
							break;

						case 31:
						case 32:
							bContainer = true;
							convertValueTree2ValueBuffer(currentTypeNode, currentValueNode);
							break;

						default:
							throw new XMLException(84);
						}
					}
					catch (BrokerException be) {
						throw new XMLException(be);
					}
					catch (NumberFormatException nfe) {
						XMLException xmlE = new XMLException(88, nfe);
						xmlE.addInformation("Value", currentValueNode.getValue());
						xmlE.addInformation("Name", currentTypeNode.getName());
						xmlE.addInformation("DataType", "Numeric data type: N(U) or P(U)");
						throw xmlE;
					}
					catch (ArrayIndexOutOfBoundsException e) {
						XMLException xmlE = new XMLException(88, e);
						xmlE.addInformation("Value", currentValueNode.getValue());
						xmlE.addInformation("Name", currentTypeNode.getName());

						if (typeId == 5) {
							xmlE.addInformation("Datatype", "Integer");
						}
						else if (typeId == 4) {
							xmlE.addInformation("Datatype", "Floating Point");
						}
						else if (typeId == 30) {
							xmlE.addInformation("Datatype", "Array");
						}
						else {
							xmlE.addInformation("Datatype", Integer.toString(typeId));
						}
						throw xmlE;
					}
					// Moves to the next occurrence; the loop ends at null.
					currentValueNode = (RPCValueNode) currentValueNode.nextElement();

				} while (currentValueNode != null && !bContainer);
			}
		}
	}

	/**
	 * Uses the opposite direction codes from the encoding prepare step, because this side now
	 * reads what the other side wrote.
	 */
	final void prepareValueBuffer2ValueTree()
	{
		bNoCompression = (contextInfo.getCompression() == 0);
		if (bCaller) {
			iNonMarshal = 2;
		}
		else {
			iNonMarshal = 1;
		}
	}

	/**
	 * Reads marshal in the same type order used for writing and hangs new value nodes under each
	 * node in valueCursor's nextElement chain.
	 */
	void convertValueBuffer2ValueTree(RPCType typeCursor, RPCValueNode valueCursor)
	throws XMLException
	{
		RPCType currentTypeNode = null;
		RPCValueNode currentValueNode = valueCursor;
		int index1 = 0, index2 = 0, iMaxIndex = typeCursor.getChildCount();
		int iSize;

		RPCValueNode newRPCValueNode = null;
		RPCValueNode previousValueNode = null;

		for (index1 = 0; index1 < iMaxIndex; index1++) {
			currentTypeNode = (RPCType)typeCursor.getChild(index1);
			int typeId = currentTypeNode.getRpcTypeId();
			// Under an array parent each value node receives getSize() entries, for example 3 for
			// an array of three; otherwise it receives one.
			iSize = 1;
			if (typeCursor.getRpcTypeId() == 30) {
				iSize = typeCursor.getSize();
			}
			// Reset only per type child, so the nodes made for this field form one chain across
			// every parent in the do loop.
			previousValueNode = null;

			// Skip fields not transferred in this direction unless compression is off
			if (bNoCompression || currentTypeNode.getDirection() != iNonMarshal) {
				if (XMLRuntimeTrace.bTraceOn) {
					Trace.checkpoint(Trace.CP2, 5, 41, 101, "PAR: " + currentTypeNode);
				}
				// Each type child starts again at the first parent node.
				currentValueNode = valueCursor;
				do
				{
					for (index2 = 0; index2 < iSize; index2++) {
						newRPCValueNode = null;

						try {
							switch (typeId) {
							case 1:
								newRPCValueNode = ((RPCTypeBinary)currentTypeNode).createValueNode();
								if (currentTypeNode.isVariableSized()) {
									newRPCValueNode.setValue(RPCTypeBinary.toString(marshal.getDataBV()));
								}
								else {
									newRPCValueNode.setValue(RPCTypeBinary.toString(marshal.getDataB(currentTypeNode.getSize())));
								}
								break;

							case 2:
								newRPCValueNode = ((RPCTypeBoolean)currentTypeNode).createValueNode();
								newRPCValueNode.setValue(marshal.getDataL() ? "true" : "false");
								break;

							case 3:
								newRPCValueNode = ((RPCTypeDateTime)currentTypeNode).createValueNode();
								newRPCValueNode.setValue(marshal.getDataDString(8));
								break;

							case 4:
								newRPCValueNode = ((RPCTypeFloat)currentTypeNode).createValueNode();
								if (currentTypeNode.getSize() == 4) {
									newRPCValueNode.setValue(marshal.getDataF4String());
								}
								else {
									newRPCValueNode.setValue(marshal.getDataF8String());
								}
								break;

							case 5:
								newRPCValueNode = ((RPCTypeInt)currentTypeNode).createValueNode();
								switch (currentTypeNode.getSize()) {
								case 1:
									newRPCValueNode.setValue(marshal.getDataI1String());
									break;
								case 2:
									newRPCValueNode.setValue(marshal.getDataI2String());
									break;
								case 4:
									newRPCValueNode.setValue(marshal.getDataI4String());
									break;
								default:
									throw new XMLException(84);
								}
								break;

							case 6:
								newRPCValueNode = ((RPCTypeNumber)currentTypeNode).createValueNode();
								newRPCValueNode.setValue(marshal.getDataNString(((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
								                                                ((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint()));
								break;

							case 7:
								newRPCValueNode = ((RPCTypeString)currentTypeNode).createValueNode();
								if (currentTypeNode.isVariableSized()) {
									// With default trimming on, strings are set directly and
									// fixed-length strings are trimmed only when the type's
									// trimming flag is set; otherwise setMappedValue is used.
									if (bTrimmingDefaultSetting) {
										newRPCValueNode.setValue(marshal.getDataAV());
									}
									else {
										newRPCValueNode.setMappedValue(marshal.getDataAV());
									}
								}
								else {
									if (bTrimmingDefaultSetting) {
										if (((RPCTypeString)currentTypeNode).getTrimmingFlag()) {
											newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()).trim());
										}
										else {
											newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()));
										}
									}
									else {
										newRPCValueNode.setMappedValue(marshal.getDataA(currentTypeNode.getSize()));
									}
								}
								break;

							case 8:
								newRPCValueNode = ((RPCTypeDateTime)currentTypeNode).createValueNode();
								newRPCValueNode.setValue(marshal.getDataDString(15));
								break;

							// Array and structure nodes are created empty; the recursion below
							// fills their children.
							case 30:
								newRPCValueNode = ((RPCTypeArray)currentTypeNode).createValueNode();
								break;

							case 31:
							case 32:
								newRPCValueNode = ((RPCTypeStructure)currentTypeNode).createValueNode();
								break;

							default:
								throw new XMLException(84);
							}
						}
						catch (BrokerException e) {
							throw new XMLException(e);
						}
						// Links the new node to the one before it, so the recursive call can reach
						// every occurrence from the first through nextElement.
						if (previousValueNode != null) {
							previousValueNode.nextElement(newRPCValueNode);
							newRPCValueNode.previousNode(previousValueNode);
						}
						currentValueNode.addChild(newRPCValueNode);
						previousValueNode = newRPCValueNode;
					}
					currentValueNode = (RPCValueNode) currentValueNode.nextElement();

				} while (currentValueNode != null);


				// A name starting with '?' is matched by taking the first child instead of looking
				// it up by name. The node found starts the chain that the recursion walks.
				if (currentTypeNode.isContainer()) {
					RPCValueNode vn = null;
					String tname = currentTypeNode.getName();
					if (tname.charAt(0) == '?') {
						vn = (RPCValueNode)valueCursor.getChild(0);
					}
					else {
						vn = (RPCValueNode)valueCursor.getChild(tname, 0);
					}
					convertValueBuffer2ValueTree(currentTypeNode, vn);
				}
			}
		}
	}
}
