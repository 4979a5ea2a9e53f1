/*
 * Converts an RPC value tree to a broker buffer and back, using the 1130 marshalling rules. The
 * constructor resolves the library and program in the type tree, builds the processed format
 * buffer and sizes the receive buffer. Each prepare method sets bNoCompression and iNonMarshal.
 * The matching convert method then reads those two fields to skip parameters whose direction
 * equals iNonMarshal, unless compression is off. Both convert methods walk the type tree child by
 * child in the same order and recurse into arrays and structures, so sender and receiver stay
 * aligned field by field.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.FormatBuffer;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.trace.Trace;

import java.math.BigDecimal;

/******************************************************************************
 * This class is the 1130 implementation for RPC message class.
 ******************************************************************************/
class EXXRPCMessage1130 extends EXXRPCMessage11xx
{
	/**
	 * The same version is passed both to createMarshalObject and to processFormat, so the marshal
	 * object and the format buffer follow one protocol level.
	 */
	private static final int RPC_VERSION = 1130;

	/**
	 * Creates the message from the program's type tree.
	 * @param xmlruntimerep XMLRuntimeRepository
	 * @param ci ContextInfo
	 */
	EXXRPCMessage1130(XMLRuntimeRepository xmlruntimerep, ContextInfo ci)
	{
		super(xmlruntimerep, ci);

		createMarshalObject(RPC_VERSION);

		// Descends from the tree root to the library node and then to the program node. Only the
		// program node carries the format buffer and the parameter lengths used below.
		RPCType prfNode = ci.getProgramContext().getRpcTree();
		prfNode  = (RPCType) prfNode.getChild(contextInfo.getLibraryName());
		prfNode  = (RPCType) prfNode.getChild(contextInfo.getProgramName());

		byte[] bFormatBufferPrf   = ((RPCTypeProgram) prfNode).getFormatBuffer();

		// now create the format for the used compression
		// ----------------------------------------------

		FormatBuffer oFormatBuffer = new FormatBuffer();
		// processFormat receives true for any nonzero compression setting, so the format is built
		// for the compressed layout whenever compression is on.
		oFormatBuffer.setFormat(bFormatBufferPrf, null);
		oFormatBuffer.processFormat(
			RPC_VERSION,
			(contextInfo.getCompression() != 0),
			true);

		// Keeps the processed format rather than the raw one. Its length is counted into the
		// receive buffer size below.
		formatBuffer = oFormatBuffer.getFormat();

		// calculate maximum receive length
		// --------------------------------
		iMaxReceiveLength =
			((RPCTypeProgram) prfNode).getOutLength()+
			((RPCTypeProgram) prfNode).getInOutLength();

		// Without compression, IN-only data also comes back in the reply, so its length is added.
		// For example, out 10, inout 20, in 5 and a 30-byte format give 257 bytes uncompressed and
		// 252 compressed, each including the fixed 192.
		if (contextInfo.getCompression() == 0)
		{
			iMaxReceiveLength += ((RPCTypeProgram) prfNode).getInLength();
		}

		iMaxReceiveLength += formatBuffer.length;
		iMaxReceiveLength += 192;
		// The parameter count is taken from the processed format, not counted from the type tree.
		lNumberOfParameters = oFormatBuffer.getParameterCount();
	}
	/**
	 * Creates the message for an existing RPC message.
	 * @param xmlruntimerep XMLRuntimeRepository
	 * @param ci ContextInfo
	 * @param rpcMessage RPCMessage
	 */
	EXXRPCMessage1130(XMLRuntimeRepository xmlruntimerep, ContextInfo ci, RPCMessage rpcMessage)
	{
		// This constructor computes no format buffer and no receive length here. It only selects
		// the 1130 marshal object for an existing message.
		super(xmlruntimerep, ci, rpcMessage);
		createMarshalObject(RPC_VERSION);
	}

	/**
	 * Sets the compression and direction flags for marshalling.
	 */
	@Override
	final void prepareValueTree2ValueBuffer()
	{
		// Only compression 0 counts as uncompressed. With it set, the direction filter in
		// convertValueTree2ValueBuffer is bypassed and every parameter is written.
		bNoCompression = (contextInfo.getCompression() == 0);
		if (bCaller)
		{
			iNonMarshal = 1;
		}
		else
		{
			iNonMarshal = 2;
		}
	}
	/**
	 * Writes the values under p_valueCursor in the order of p_typeCursor's children. For each
	 * child type it finds the first value node with the same name and then writes that node and
	 * every sibling reached through nextElement. Containers recurse instead of writing, so the
	 * call must start at a type node paired with its own value node.
	 */
	@Override
	void convertValueTree2ValueBuffer(
		RPCType p_typeCursor,
		RPCValueNode p_valueCursor) throws XMLException
	{
		RPCType currentTypeNode = null;
		RPCValueNode
			currentValueNode     = p_valueCursor;

		int i = 0,
			imax = 0;

		imax = p_typeCursor.getChildCount();
		boolean bContainer = false;

		for (i=0; i < imax; i++)
		{
			currentTypeNode = (RPCType) p_typeCursor.getChild(i);
			int typeid = currentTypeNode.getRpcTypeId();
			int size   = 1;

			// if value is an array
			if (p_typeCursor.getRpcTypeId() == 30)
				size = p_typeCursor.getSize();

			// adapt valueCursor to type cursor
			currentValueNode = (RPCValueNode) p_valueCursor.getChild(currentTypeNode.getName(), 0);

			// A parameter is written when compression is off or its direction differs from
			// iNonMarshal. A caller therefore skips direction 1 and a server skips direction 2.
			if (bNoCompression || currentTypeNode.getDirection() != iNonMarshal)
			{
				if (XMLRuntimeTrace.bTraceOn)
					Trace.checkpoint(Trace.CP2, 5, 40, 102,
						"PAR: " + currentTypeNode);

				// For a leaf, each pass writes one occurrence and the loop follows the sibling
				// chain, so repeated occurrences go out back to back. Containers stop after one
				// pass because the recursive call has already handled their contents.
				do
				{
					bContainer = false;
					try
					{
						switch (typeid)
						{
							case 1 :    // binary
								size = currentTypeNode.getSize();
								marshal.addDataB(RPCTypeBinary.fromString(currentValueNode.getValue()), size);
								break;
							case 2 :    // boolean
								String s = currentValueNode.getValue();
								// A missing value and the exact text "false" are both written as a
								// blank. Any other text, such as "true" or "yes", becomes "X".
								if (s == null)
									marshal.addDataA(" ", 1);
								else
									marshal.addDataA(s.equals("false") ? " ":"X", 1);
								break;
							case 3 :    // date
								marshal.addDataD(currentValueNode.getValue(), 8);
								break;
							case 4 :    // float
								// A 4-byte float is passed with 6, and any other size with 15.
								if (currentTypeNode.getSize() == 4)
									marshal.addDataF(currentValueNode.getValue(), 6);
								else
									marshal.addDataF(currentValueNode.getValue(), 15);
								break;
							case 5 :    // integer
								// Only integer sizes 1, 2 and 4 are accepted. Any other size fails
								// with error 84, as on the reading side.
								switch (currentTypeNode.getSize())
								{
									case 1 :
										marshal.addDataI(currentValueNode.getValue(), 4);
										break;
									case 2 :
										marshal.addDataI(currentValueNode.getValue(), 6);
										break;
									case 4 :
										marshal.addDataI(currentValueNode.getValue(), 11);
										break;
									default :
										throw new XMLException(84);
								}
								break;
							case 6 :    // number
								String a = currentValueNode.getValue();
								// Null or whitespace-only text is passed as null, so "  " reaches
								// addDataN as a missing number. Text such as "1a" throws
								// NumberFormatException and is reported below as error 88.
								marshal.addDataN(
									(a != null && !a.trim().equals("")) ? new BigDecimal(a) : null,
									((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
									((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint()
									);
								break;
							case 7 :    // string
								size = currentTypeNode.getSize();
								marshal.addDataA(currentValueNode.getValue(), size);
								break;
	
							case 8 :    // date and time
								marshal.addDataD(currentValueNode.getValue(), 15);
								break;
	
							case 30 :   // array
								bContainer = true;
								// Passes the array's own value node, so its elements are looked up
								// by name beneath it.
								convertValueTree2ValueBuffer(currentTypeNode,currentValueNode);
								break;
							case 31 :   // structure
							case 32 :
								bContainer = true;
								convertValueTree2ValueBuffer(currentTypeNode,currentValueNode);
								break;
							default :
								throw new XMLException(84);
						}
					}
					catch (BrokerException be)
					{
						// Broker failures during marshalling surface as XMLException, the only
						// checked exception this method declares.
						throw new XMLException(be);
					}
					catch (NumberFormatException asne)
					{
						// Only the number branch parses text here, so a parse failure is labelled
						// as a numeric type along with the offending value and parameter name.
						XMLException xmlE = new XMLException(88, asne);
						xmlE.addInformation("Value"   , currentValueNode.getValue());
						xmlE.addInformation("Name"   , currentTypeNode.getName());
						xmlE.addInformation("DataType", "Numeric data type: N(U) or P(U)");
						throw xmlE;
					}
					catch (ArrayIndexOutOfBoundsException aioobe)
					{
						// Error 88 is reused for index overflows raised while marshalling. The
						// type label is chosen from typeid so the message names the failing kind.
						XMLException xmlE = new XMLException(88, aioobe);
						xmlE.addInformation("Value", currentValueNode.getValue());
						xmlE.addInformation("Name", currentTypeNode.getName());
						if (typeid == 5)
							xmlE.addInformation("Datatype", "Integer");
						else if (typeid == 4)
							xmlE.addInformation("Datatype", "Floating Point");
						else if (typeid == 30)
							xmlE.addInformation("Datatype", "Array");
						else
							xmlE.addInformation("Datatype", Integer.toString(typeid));
						throw xmlE;
					}
					// Moves to the next occurrence. A null ends the loop after the last one.
					currentValueNode = (RPCValueNode) currentValueNode.nextElement();
			   } while (currentValueNode != null && !bContainer);
			}
		}
	}



	/**
	 * Sets the compression and direction flags for unmarshalling.
	 */
	@Override
	final void prepareValueBuffer2ValueTree()
	{
		// The flags are the reverse of the writing side, so each end skips on receipt the
		// direction its peer left out when sending.
		bNoCompression = (contextInfo.getCompression() == 0);
		if (bCaller)
			iNonMarshal = 2;
		else
			iNonMarshal = 1;
	}



	/**
	 * Rebuilds value nodes from the buffer in the same child order used for writing. For every
	 * node in p_valueCursor's sibling chain it creates size new nodes per child type, where size
	 * is the parent array's size or 1. Each batch is linked as siblings and added under its
	 * parent. Containers are then filled by recursing into their first value node.
	 */
	@Override
	void convertValueBuffer2ValueTree(
		RPCType p_typeCursor,
		RPCValueNode p_valueCursor) throws XMLException
	{
		RPCType currentTypeNode = null;
		RPCValueNode
			currentValueNode           = p_valueCursor;
		RPCValueNode newRPCValueNode   = null;
		RPCValueNode previousValueNode = null;

		int i = 0,
			j = 0,
			imax = 0;

		imax = p_typeCursor.getChildCount();

		for (i=0; i < imax; i++)
		{
			currentTypeNode = (RPCType) p_typeCursor.getChild(i);
			int typeid = currentTypeNode.getRpcTypeId();
			int size   = 1;

			// if value is an array
			if (p_typeCursor.getRpcTypeId() == 30)
				size = p_typeCursor.getSize();

			// Reset for each child type so sibling links never join nodes of different types.
			// Within one type, the chain continues across all parent occurrences.
			previousValueNode = null;

			// adapt valueCursor to type cursor
			if (bNoCompression || currentTypeNode.getDirection() != iNonMarshal)
			{
				if (XMLRuntimeTrace.bTraceOn)
					Trace.checkpoint(Trace.CP2, 5, 40, 101,
						"PAR: " + currentTypeNode);

				// Restarts at the first parent occurrence for each child type, because
				// p_valueCursor is the head of the chain that the do loop walks.
				currentValueNode = p_valueCursor;
				do
				{
					for (j = 0; j < size; j++)
					{
						try
						{
							newRPCValueNode = null;
							switch (typeid)
							{
								case 1 :    // binary
									newRPCValueNode = ((RPCTypeBinary) currentTypeNode).createValueNode();
									newRPCValueNode.setValue(
										RPCTypeBinary.toString(marshal.getDataB(currentTypeNode.getSize())));
									break;
								case 2 :    // boolean
									newRPCValueNode = ((RPCTypeBoolean) currentTypeNode).createValueNode();
									newRPCValueNode.setValue(marshal.getDataL() ? "true":"false");
									break;
								case 3 :    // date
									newRPCValueNode = ((RPCTypeDateTime) currentTypeNode).createValueNode();
									newRPCValueNode.setValue(marshal.getDataDString(8));
									break;
								case 4 :    // float
									newRPCValueNode = ((RPCTypeFloat) currentTypeNode).createValueNode();
									if (currentTypeNode.getSize() == 4)
									{
										newRPCValueNode.setValue(marshal.getDataF4String());
									}
									else
									{
										newRPCValueNode.setValue(marshal.getDataF8String());
									}
									break;
								case 5 :    // integer
									newRPCValueNode = ((RPCTypeInt) currentTypeNode).createValueNode();
									switch (currentTypeNode.getSize())
									{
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
									break;
								case 6 :    // number
									newRPCValueNode = ((RPCTypeNumber) currentTypeNode).createValueNode();
									newRPCValueNode.setValue(marshal.getDataNString(
										((RPCTypeNumber)currentTypeNode).getDigitsBeforeDecimalPoint(),
										((RPCTypeNumber)currentTypeNode).getDigitsAfterDecimalPoint()
									));
									break;
								case 7 :    // string
									newRPCValueNode = ((RPCTypeString) currentTypeNode).createValueNode();
									// With trimming on by default, the type's own flag decides
									// whether surrounding blanks are removed. Otherwise the raw
									// text goes through setMappedValue.
									if (bTrimmingDefaultSetting)
									{
										if (((RPCTypeString) currentTypeNode).getTrimmingFlag())
											newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()).trim());
										else
											newRPCValueNode.setValue(marshal.getDataA(currentTypeNode.getSize()));
									}
									else
										newRPCValueNode.setMappedValue(marshal.getDataA(currentTypeNode.getSize()));
									break;
								case 8 :    // date and time
									newRPCValueNode = ((RPCTypeDateTime) currentTypeNode).createValueNode();
									newRPCValueNode.setValue(marshal.getDataDString(15));
									break;
								case 30 :   // array, children are filled in below
									newRPCValueNode = ((RPCTypeArray) currentTypeNode).createValueNode();
									break;
								case 31 :   // structure, children are filled in below
								case 32 :
									newRPCValueNode=((RPCTypeStructure)currentTypeNode).createValueNode();
									break;
								default :
									throw new XMLException(84);
							}
						}
						catch (BrokerException be)
						{
							throw new XMLException(be);
						}

						// The two-way link built here is what the next recursion and the writing
						// side follow through nextElement.
						if (previousValueNode != null)
						{                  // is not the first one
							previousValueNode.nextElement(newRPCValueNode);
							newRPCValueNode.previousNode(previousValueNode);
						}
						currentValueNode.addChild(newRPCValueNode);
						previousValueNode = newRPCValueNode;
					}           // for j
					currentValueNode = (RPCValueNode) currentValueNode.nextElement();
				} while (currentValueNode != null);

				// insert value nodes if it is a container
				if (currentTypeNode.isContainer())
				{
					// Because the new nodes are linked, passing only the first child lets the
					// recursive call reach every occurrence through its own do loop.
					RPCValueNode vn=null;
					String tname = currentTypeNode.getName();

					// Names starting with '?' are matched by position, taking the first child,
					// instead of by name.
					if (tname.charAt(0) == '?')
					{
						vn=(RPCValueNode)p_valueCursor.getChild(0);
					}
					else
					{
						vn=(RPCValueNode)p_valueCursor.getChild(tname, 0);
					}

					convertValueBuffer2ValueTree(currentTypeNode,vn);
				}
			}
		}
	}
}
