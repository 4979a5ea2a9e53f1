/*
 * Converts request and reply data between an RPC value area and COBOL data areas, driven by format
 * buffer entries from a Formatter. In the RPC area, variable values and counts carry
 * comma-terminated decimal length indicators; the COBOL area holds zoned, packed, binary and
 * fixed-length fields. internToExtern dispatches on the interface type to build a plain COBOL
 * area, a CICS commarea or typed buffer, a CICS channel with containers, or per-parameter byte
 * arrays, and externToIntern runs the matching reverse paths. Both directions walk entries
 * recursively through rpcToCobol or cobolToRpc into per-element converters, reading from the
 * shared inputBuffer and appending to the shared outputBuffer. Array index values and MPO selector
 * values are kept in instance maps between entries and cleared when a conversion ends, so calls on
 * one instance must not overlap.
 */
package com.zallador.entirex.cobol;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.base.ExpandableByteBuffer;
import com.zallador.entirex.base.ExtendedSettings;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerException;
import com.zallador.entirex.rpcbridge.TransformerInterface;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Transformer that converts between the RPC value area and COBOL data areas.
 */
public class CobolTransformer implements TransformerInterface<RequestResponseData> {
	/**
	 * Create transformer for single format.
	 *
	 * @param codePage
	 *            Specify external character set in {@code codePage}
	 *            Use Java character set names, e.g. Cp1140
	 * @throws UnsupportedCharsetException
	 *             If the character set name is not supported
	 **/
	public CobolTransformer(String codePage) throws UnsupportedCharsetException {
		// Delegates with both flags off, so decimal parse errors are thrown and all-blank numeric
		// RPC values go to the numeric converters instead of being written as blanks.
		this(codePage, false, false);
	}

	/**
	 * Create transformer for single format.
	 *
	 * @param codePage
	 *            Specify external character set in {@code codePage}
	 *            Use Java character set names, e.g. Cp1140
	 * @param ignoreDecimalErrors
	 *            Ignore numeric format errors, always print zeros if parsing decimal numbers fails
	 * @param initValues
	 *            Write blanks for blank numeric RPC values
	 * @throws UnsupportedCharsetException
	 *             If the character set name is not supported
	 **/
	public CobolTransformer(String codePage, boolean ignoreDecimalErrors, boolean initValues) throws UnsupportedCharsetException {
		// Read only on the COBOL-to-RPC path for N and P fields, where a failed parse then writes
		// a signed zero instead of throwing.
		ignoreDecimalError = ignoreDecimalErrors;
		// Read only on the RPC-to-COBOL path for N, P, I1, I2 and I4 fields.
		initToBlankvalues = initValues;
		// A null or empty code page falls back to the no-argument ByteConstants instance; the
		// charset of whichever instance is chosen is used for every text conversion in both
		// directions.
		if (codePage != null && codePage.length() > 0) {
			externalByteConstants = ByteConstants.getInstance(codePage);
		} else {
			externalByteConstants = ByteConstants.getInstance();
		}
		externalCharset = externalByteConstants.getCharset();
	}

	@Override
	public RequestResponseData internToExtern(Formatter f, ByteBuffer b, int version) throws TransformerException {
		// Versions below RPC_VERSION are rejected before any buffer state is touched.
		if (version < RPC_VERSION) {
			throw new TransformerException("Invalid client RPC protocol version " + version + ", minimum is " + RPC_VERSION);
		}
		Dump.dumpBytes("RPC value area ", b, 2, externalCharset);
		// Every rpcToCobol step reads the RPC value area through inputBuffer; outputBuffer is
		// cleared so the COBOL area starts at position zero.
		inputBuffer = b;
		outputBuffer.clear();
		ByteBufferRequestResponseData data;

		try {

			// Types B, C, D and W return from inside the try, while M and V fall through to the
			// final return; in each case the finally block runs first.
			switch (f.getInterfaceType()) {
				case 'B':
					return intern2ExternProgram(f);

				case 'C':
					return intern2ExternChannelContainer(f);

				case 'D':
					return intern2ExternCics(f, true);

				case 'M':
				case 'V':
					data = intern2Extern(f);
					break;

				case 'W':
					return intern2ExternCics(f, false);

				default:
					throw new TransformerException("Invalid interface type " + f.getInterfaceType());

			}

		} catch (IllegalArgumentException e) {
			// The converters report bad data as IllegalArgumentException, which includes
			// NumberFormatException as its subclass; both reach the caller as
			// TransformerException.
			throw new TransformerException(e.getMessage(), e);

		} finally {
			// Clearing the index maps keeps positions recorded for one request from being found by
			// updateOdoEntry in the next.
			inputBuffer = null;
			odoRequestFormat.clear();
			odoRequestPosition.clear();
			odoRequestBuffer.clear();
		}
		return data;
	}

	/**
	 * Builds one COBOL byte array per parameter. Each in parameter is converted alone, taken out
	 * with getByteArray, and then outputBuffer is cleared so the next one starts at position zero.
	 * Out-only parameters keep a null slot in inValuesBytes, and every slot gets its COBOL length
	 * in outLengths.
	 */
	private ProgramRequestResponseData intern2ExternProgram(Formatter formatter) {
		FormatBufferEntries f = formatter.getCompleteFormat();
		int fbes = f.size();
		int[] outLengths = new int[fbes];
		byte[][] inValuesBytes = new byte[fbes][];

		for (int i = 0; i < fbes; i++) {
			FormatBufferEntry fb = f.getEntry(i);
			outLengths[i] = fb.getCobolLength();
			if (fb.isIn()) {
				rpcToCobol(fb);
				inValuesBytes[i] = outputBuffer.getByteArray();
				outputBuffer.clear();
			}
		}
		return new ProgramRequestResponseData(inValuesBytes, outLengths);
	}

	/**
	 * CICS format:
	 * For the communication area:
	 * [commarea length][output length][data length][data with trailing nulls stripped]
	 * <p>
	 * Otherwise:
	 * [buffer type][3 pad bytes][output length][data length][data]
	 */
	private ByteBufferRequestResponseData intern2ExternCics(Formatter f, boolean isCommArea) throws TransformerException {
		// With buffer type 'S', the complete format is written and its COBOL length is the output
		// length. Any other type writes the request format and takes the output length from the
		// reply format.
		boolean inSameAsOut = 'S' == f.getBufferType();
		int commareaLength = 0;
		FormatBufferEntries formatBufferEntries;
		int outputLength;
		if (inSameAsOut) {
			formatBufferEntries = f.getCompleteFormat();
			outputLength = formatBufferEntries.getCobolLength();
			if (isCommArea) {
				commareaLength = outputLength;
				// The commarea length keeps the complete format's length, while only the entries
				// returned by removeTrailingOuts are converted.
				formatBufferEntries = formatBufferEntries.removeTrailingOuts();
			}
		} else {
			formatBufferEntries = f.getRequestFormat();
			outputLength = f.getReplyFormat().getCobolLength();
			if (isCommArea) {
				commareaLength = outputLength;
			}
		}
		rpcToCobol(formatBufferEntries);
		if (isCommArea) {
			// The maximum is taken before stripping, so the commarea length covers the larger of
			// the format length and the bytes actually written. Example: a format length of 100
			// with 120 bytes written gives 120, even if stripping leaves fewer data bytes.
			commareaLength = Math.max(outputBuffer.getPosition(), commareaLength);
			outputBuffer.stripTrailingNulls();
		}

		// Measured after stripTrailingNulls for a commarea, so the length field matches the bytes
		// copied below.
		int dataLen = outputBuffer.getPosition();
		ByteBuffer returnBuffer;
		if (isCommArea) {
			// Both layouts have a 12-byte header: three 4-byte ints for a commarea, or one type
			// byte, three pad bytes and two ints otherwise. Example: 40 data bytes give a 52-byte
			// buffer.
			returnBuffer = ByteBuffer.allocate(12 + dataLen);
			returnBuffer.putInt(commareaLength);
		} else {
			returnBuffer = ByteBuffer.allocate(12 + dataLen);
			// The buffer type character is encoded in the external charset, and only its first
			// byte is kept.
			returnBuffer.put(new String(new char[]{f.getBufferType()}).getBytes(externalCharset)[0]);
			// Skips the 3 pad bytes, which stay zero as allocated.
			returnBuffer.position(returnBuffer.position() + 3);
		}
		returnBuffer.putInt(outputLength);
		returnBuffer.putInt(dataLen);
		returnBuffer.put(outputBuffer.toByteBuffer());
		// flip sets the limit to the bytes written and the position to zero, so the consumer reads
		// from the start.
		returnBuffer.flip();

		Dump.dumpBytes("COBOL value area ", returnBuffer, 2, externalCharset);
		Dump.log("CICS data area: request length=" + dataLen + ", output length=" + outputLength + ", commarea length=" + commareaLength + " inSameAsOut=" + inSameAsOut, 3);
		return new ByteBufferRequestResponseData(returnBuffer);
	}

	/**
	 * For interface types M and V, the converted area is returned with no header; the reply length
	 * is only logged.
	 */
	private ByteBufferRequestResponseData intern2Extern(Formatter f) {
		rpcToCobol('S' == f.getBufferType() ? f.getCompleteFormat() : f.getRequestFormat());
		ByteBuffer returnBuffer = outputBuffer.toByteBuffer();

		Dump.dumpBytes("COBOL value area ", returnBuffer, 2, externalCharset);
		if (Dump.getTrace() >= 3) {
			Dump.log("COBOL Message Area: request length=" + returnBuffer.limit() + ", reply length=" + f.getReplyFormat().getCobolLength(), 3);
		}
		return new ByteBufferRequestResponseData(returnBuffer);
	}


	/*
	 * CICS channel format:
	 * [16 byte channel name]
	 * [count of input containers][count of output containers]
	 * [16 byte output container names, '*' prefixed for container arrays]
	 * for each input container:
	 * [16 byte container name]
	 * [data length]
	 * [data]
	 */
	private ByteBufferRequestResponseData intern2ExternChannelContainer(Formatter f) throws TransformerException {
		// The channel layout is assembled in its own resultBuffer, because outputBuffer is reused
		// as scratch space for each input container's data.
		FormatBufferEntries formatBufferEntriesInput = f.getRequestFormat();
		FormatBufferEntries formatBufferEntriesOutput = f.getReplyFormat();
		ExpandableByteBuffer resultBuffer = new ExpandableByteBuffer();

		try {
			String channelName = f.getChannelName();
			// A missing channel name is passed to putString as an empty string instead of failing.
			if (channelName == null) {
				channelName = "";
			}
			resultBuffer.putString(channelName, 16, externalCharset);
			int fbesInput = formatBufferEntriesInput.size();
			int fbesOutput = formatBufferEntriesOutput.size();
			// Both counts come before the names, so the receiver knows how many 16-byte output
			// names follow and how many input containers come after them.
			resultBuffer.putInt(fbesInput);
			resultBuffer.putInt(fbesOutput);

			for (int i = 0; i < fbesOutput; i++) {
				FormatBufferEntry fbe = formatBufferEntriesOutput.getEntry(i);
				// The structure name of each output entry is the container name; an empty one
				// aborts the whole conversion.
				String containerName = fbe.getStructureName();
				if (containerName.isEmpty()) {
					throw new TransformerException("CICS Container name missing for " + formatBufferEntriesOutput
							.getEntry(i));
				}
				// Unbounded array entries are announced as '*' followed by the name inside the
				// 16-byte field.
				if (fbe.isUnboundedArray()) {
					// Add asterisk for container arrays
					resultBuffer.putString("*" + containerName, 16, externalCharset);
				} else {
					resultBuffer.putString(containerName, 16, externalCharset);
				}
			}

			for (int i = 0; i < fbesInput; i++) {
				FormatBufferEntry fbe = formatBufferEntriesInput.getEntry(i);
				String containerName = fbe.getStructureName();
				if (containerName.isEmpty()) {
					throw new TransformerException("CICS Container name missing for " + fbe);
				}
				resultBuffer.putString(containerName, 16, externalCharset);
				// Each input container is converted alone into the cleared outputBuffer, and its
				// byte count is written before its data.
				rpcToCobol(fbe);
				ByteBuffer data = outputBuffer.toByteBuffer();
				resultBuffer.putInt(data.remaining());
				resultBuffer.put(data);
				outputBuffer.clear();

				// Index state is kept per container
				odoRequestFormat.clear();
				odoRequestPosition.clear();
				odoRequestBuffer.clear();
			}

			ByteBuffer buffer2 = resultBuffer.toByteBuffer();
			Dump.dumpBytes("Channel Container area ", buffer2, 2, externalCharset);
			return new ByteBufferRequestResponseData(buffer2);
		} catch (BufferUnderflowException e) {
			// An underflow while building the channel is reported as TransformerException carrying
			// the original exception.
			throw new TransformerException("Error: " + e.toString(), e);
		}
	}

	/**
	 * Convert from external format to internal format.
	 *
	 * @param ff
	 *            The format data for metadata conversion
	 * @param data
	 *            The external format container
	 * @return The converted buffer in internal format
	 */
	@Override
	public ByteBuffer externToIntern(Formatter ff, RequestResponseData data) throws TransformerException {
		// Only ByteBufferRequestResponseData sets inputBuffer here. For interface B, the
		// ProgramRequestResponseData is passed on and each parameter array is wrapped later.
		if (data instanceof ByteBufferRequestResponseData) {
			inputBuffer = ((ByteBufferRequestResponseData) data).getByteBuffer();
			// An empty reply is returned at once without conversion, unless the request type is 3,
			// in which case it is an error.
			if (inputBuffer.limit() == 0) {
				if (ff.getRequestType() == 3) {
					throw new TransformerException("Received buffer incomplete, length is 0");
				}
				return inputBuffer;
			}
			if (Dump.getTrace() >= 2) {
				Dump.dumpBytes("COBOL value area ", inputBuffer, 2, externalCharset);
			}
		}
		outputBuffer.clear();

		ByteBuffer buffer;
		try {
			// Each branch sets externalFormatForMPOs first, because processMpo computes selector
			// and group offsets against that format. V, D and W use the complete format for buffer
			// type 'S'; M and C always use the reply format.
			switch (ff.getInterfaceType()) {
				case 'B':
					externalFormatForMPOs = ff.getCompleteFormat();
					buffer = extern2InternProgram(externalFormatForMPOs, (ProgramRequestResponseData) data);
					break;

				case 'M':
					externalFormatForMPOs = ff.getReplyFormat();
					return extern2Intern(externalFormatForMPOs);

				case 'V':
				case 'D':
				case 'W':
					externalFormatForMPOs = 'S' == ff.getBufferType() ? ff.getCompleteFormat() : ff.getReplyFormat();
					return extern2Intern(externalFormatForMPOs);

				case 'C':
					externalFormatForMPOs = ff.getReplyFormat();
					return extern2InternChannelContainer(externalFormatForMPOs);

				default:
					throw new TransformerException("Invalid interface type " + ff.getInterfaceType());

			}

		} catch (BufferUnderflowException e) {
			// An underflow passes through unwrapped, while every other exception is logged and
			// wrapped.
			throw e;
		} catch (Exception e) {
			Dump.printStackTrace(e);
			throw new TransformerException(e.getMessage(), e);
		} finally {
			// Resetting selector values, index values and the special-array flag keeps one reply's
			// state from affecting the next.
			mpoSelectionValue.clear();
			odoReplyValue.clear();
			inputBuffer = null;
			hasSpecialUnboundedArray = false;
		}
		return buffer;
	}

	/**
	 * Each out parameter's bytes become a fresh inputBuffer, indexed by format position, so params
	 * must be as long as the format. Hidden parameters are still converted, so any index values
	 * they hold are recorded, but their RPC text is dropped.
	 */
	private ByteBuffer extern2InternProgram(FormatBufferEntries fbes, ProgramRequestResponseData data) {
		byte[][] params = data.getParameterValues();
		ExpandableByteBuffer buffer = new ExpandableByteBuffer();

		for (int i = 0; i < fbes.size(); i++) {
			FormatBufferEntry fb = fbes.getEntry(i);
			if (fb.isOut()) {
				inputBuffer = ByteBuffer.wrap(params[i]);
				cobolToRpc(fb);
				if (!fb.isHidden()) {
					buffer.put(outputBuffer.toByteBuffer());
				}
				outputBuffer.clear();
			}
		}
		return buffer.toByteBuffer();
	}

	/**
	 * Convert from external format to internal format.
	 *
	 * @param fbes
	 *            Format entries
	 * @param brd
	 *            Request response data
	 * @return The converted buffer in internal format
	 * @throws TransformerException
	 *             is thrown in case of an error
	 */
	public ByteBuffer externToIntern(FormatBufferEntries fbes, RequestResponseData brd) throws TransformerException {
		// Takes the entries directly and expects ByteBufferRequestResponseData; any other type
		// fails on the cast. It resets the same per-reply state as the Formatter overload.
		outputBuffer.clear();
		inputBuffer = ((ByteBufferRequestResponseData) brd).getByteBuffer();
		try {
			return extern2Intern(fbes);
		} finally {
			mpoSelectionValue.clear();
			odoReplyValue.clear();
			inputBuffer = null;
			hasSpecialUnboundedArray = false;
		}
	}

	/**
	 * Appends all converted entries to outputBuffer and returns its contents as a ByteBuffer.
	 */
	private ByteBuffer extern2Intern(FormatBufferEntries fbes) {
		cobolToRpc(fbes);
		ByteBuffer returnBuffer = outputBuffer.toByteBuffer();
		Dump.dumpBytes("RPC value area ", returnBuffer, 2, externalCharset);
		return returnBuffer;
	}

	/**
	 * Convert received CICS containers. The input buffer has this format:
	 * [count of containers]
	 * for each container:
	 * [16 byte container name]
	 * [value length]
	 * [value]
	 */
	private ByteBuffer extern2InternChannelContainer(FormatBufferEntries fbes) {
		// The count is read before any name, so the check below can bound it by the bytes that
		// follow.
		int numContainers = inputBuffer.getInt();
		Dump.log("Received " + numContainers + " CICS containers", 2);
		// Each container needs at least a 16 byte name and a 4 byte length
		if (numContainers < 0 || numContainers > inputBuffer.remaining() / 20) {
			// Example: 45 remaining bytes allow at most 2 containers, since 45 / 20 = 2.
			throw new IllegalArgumentException("Invalid number of CICS containers " + numContainers + " for remaining buffer length " + inputBuffer.remaining());
		}
		String[] containerNames = new String[numContainers];
		int[] containerPositions = new int[numContainers];
		int[] containerLengths = new int[numContainers];
		for (int i = 0; i < numContainers; i++) {
			String containerName = getString(inputBuffer, 16);
			// Names are trimmed, so the prefix matching below ignores padding.
			containerNames[i] = containerName.trim();
			containerLengths[i] = inputBuffer.getInt();
			// Only the position and length of each value are remembered; the reader then skips
			// past the value to the next name. A length running past the limit makes position()
			// throw IllegalArgumentException, which externToIntern wraps.
			containerPositions[i] = inputBuffer.position();
			inputBuffer.position(containerPositions[i] + containerLengths[i]);
		}

		// Find number of container array elements
		int[] containerArrayElements = new int[fbes.size()];
		int index = 0;
		for (int i = 0; i < fbes.size(); i++) {
			FormatBufferEntry fbe = fbes.getEntry(i);
			// Example: with prefix ITEM and received names ITEM1, ITEM2, TOTAL, the array entry
			// takes 2, and the next entry starts at TOTAL.
			if (fbe.isUnboundedArray()) {
				containerArrayElements[i] = 0;
				String prefix = fbe.getStructureName().trim();
				// Array elements are consecutive containers whose names start with the structure
				// name. The first non-matching name is not consumed, so the next entry sees that
				// container.
				while (index < numContainers && containerNames[index].startsWith(prefix)) {
					containerArrayElements[i]++;
					index++;
				}
			} else {
				containerArrayElements[i] = 1;
				// A plain entry consumes one container by position, without comparing names.
				index++;
			}
		}

		// The second pass consumes containers in the same order as the counting pass, so
		// containerIndex advances the way index did.
		int containerIndex = 0;
		ByteBuffer originalInputBuffer = inputBuffer;
		for (int i = 0; i < fbes.size(); i++) {
			FormatBufferEntry fbe = fbes.getEntry(i);
			// Loop over all container array elements
			int arrayElements = containerArrayElements[i];
			// An unbounded array gets its element count written to the RPC area before its
			// elements.
			if (fbe.isUnboundedArray()) {
				// Write number of array elements to output
				writeLength(arrayElements);
			}
			Dump.log("Processing " + arrayElements + " CICS container(s) " + fbe.getStructureName());
			for (int j = 0; j < arrayElements; j++) {
				String containerName = containerNames[containerIndex];
				int containerLength = containerLengths[containerIndex];
				Dump.log("Processing CICS container " + containerName + ",length=" + containerLength, 2);
				int containerPosition = containerPositions[containerIndex];
				containerIndex++;
				// The buffer is positioned at the value and sliced, so positions inside cobolToRpc
				// start at zero and the limit is the container length. This lets +MSGLEN arrays
				// and BV values read exactly to the container's end.
				originalInputBuffer.position(containerPosition);
				inputBuffer = originalInputBuffer.slice();
				inputBuffer.limit(containerLength);
				cobolToRpc(fbe);
				// Selector values, index values and the special-array flag are reset after every
				// container, so each one converts independently.
				mpoSelectionValue.clear();
				odoReplyValue.clear();
				hasSpecialUnboundedArray = false;
			}
		}
		ByteBuffer returnBuffer = outputBuffer.toByteBuffer();
		Dump.dumpBytes("RPC value area ", returnBuffer, 2, externalCharset);
		return returnBuffer;
	}

	/**
	 * Converts entries in order, appending their COBOL bytes contiguously to outputBuffer.
	 */
	private void rpcToCobol(FormatBufferEntries f) {
		int fbes = f.size();
		for (int i = 0; i < fbes; i++) {
			rpcToCobol(f.getEntry(i));
		}
	}

	/**
	 * Converts one entry with all its repetitions. For an unbounded in-array, the count comes from
	 * the RPC length indicator, is checked against dim1 and is written back into the index field
	 * through updateOdoEntry. Out-only unbounded arrays get count 0, so they produce no COBOL
	 * bytes.
	 */
	private void rpcToCobol(FormatBufferEntry f) {

		// Start positions are captured only for the trace log.
		int oldRPCIndex = inputBuffer.position();
		int oldCobolIndex = outputBuffer.getPosition();

		int count = f.getNumberElements();
		if (f.isUnboundedArray()) {
			if (f.isIn()) {
				int dim1 = f.getDim1();
				String indexName = f.getIndexName1();
				// A hidden array gets count 0, so no indicator is read from the RPC area for it.
				count = f.isHidden() ? 0 : getLength();
				Dump.log("Processing unbounded array " + f + " index variable=" + indexName + " value=" + count + " maximum=" + dim1, 3);
				// Example: with dim1 10, an indicator of 12 aborts with the index variable's name.
				if (count > dim1) {
					throw new IllegalArgumentException("Index variable " + indexName + " has value " + count + ", maximal expected: " + dim1);
				}

				Dump.log("indexName " + indexName + " odoPosition " + odoRequestPosition);
				// Example: with an element length of 10, count 3 and output position 20, +BUFLEN
				// stores 50 (the array's end offset), +TABLEN stores 30 (the table size) and a
				// named index stores 3. +MSGLEN writes nothing back.
				if ("+BUFLEN".equals(indexName)) {
					updateOdoEntry(indexName, outputBuffer.getPosition() + count * f.getCobolLengthSingle());

				} else if ("+TABLEN".equals(indexName)) {
					updateOdoEntry(indexName, count * f.getCobolLengthSingle());

				} else if (!"+MSGLEN".equals(indexName)) {
					updateOdoEntry(indexName, count);
				}

			} else {
				count = 0;
			}
		}

		// Groups are logged before their elements and other entries after, so log lines follow the
		// nesting order.
		if (f.isGroup()) {
			logFormatBufferEntry(f, oldRPCIndex, oldCobolIndex, "RPC to COBOL", false);
		}

		for (int i = 0; i < count; i++) {
			rpcToCobolElement(f);
		}

		if (!f.isGroup()) {
			logFormatBufferEntry(f, oldRPCIndex, oldCobolIndex, "RPC to COBOL", false);
		}
	}

	/**
	 * Overwrites the placeholder that rpcOrIndexToCobol wrote for the index field, encoding the
	 * count with that field's own type and lengths. The index field must be converted before its
	 * array; otherwise the maps have no entry and the request fails as inconsistent metadata.
	 */
	private void updateOdoEntry(String indexName, int value) {
		String stringValue = Integer.toString(value);

		FormatBufferEntry odof = odoRequestFormat.get(indexName);
		Integer offsetInt = odoRequestPosition.get(indexName);
		ExpandableByteBuffer odoBuffer = odoRequestBuffer.get(indexName);
		// rpcOrIndexToCobol fills all three maps together, so a gap in any of them means the index
		// field was not written.
		if (odof != null && offsetInt != null && odoBuffer != null) {
			int offset = offsetInt;
			switch (odof.getType()) {
				// Overwrite the index value already written to the buffer
				case 6:
					try {
						// stringToZone is given the field's total digit count along with its sign
						// setting.
						odoBuffer.update(NumericalConverter.stringToZone(stringValue, externalCharset, odof.getCobSign(), odof.getLengthBefore() + odof.getLengthAfter()), offset);
					} catch (IllegalArgumentException e1) {
						throw new IllegalArgumentException("Data type 'N' error on index " + indexName + ":" + e1.toString(), e1);
					}
					break;

				case 7:
					try {
						odoBuffer.update(NumericalConverter.getPacked(stringValue, odof.getLengthBefore(), odof.getLengthAfter()), offset);
					} catch (IllegalArgumentException e1) {
						throw new IllegalArgumentException("Data type 'P' error on index " + indexName + ":" + e1.toString(), e1);
					}
					break;

				case 8:
					try {
						// Byte.parseByte rejects counts outside -128..127, so an oversized count
						// becomes an I1 error.
						byte b = Byte.parseByte(stringValue);
						odoBuffer.update(b, offset);
					} catch (NumberFormatException e1) {
						throw new IllegalArgumentException("Data type 'I1' error on index " + indexName + ":" + e1.toString(), e1);
					}
					break;

				case 9:
					try {
						// Short.parseShort rejects counts outside -32768..32767 in the same way.
						int i = Short.parseShort(stringValue);
						// High byte first. Example: 300 writes 0x01 at offset and 0x2C at offset +
						// 1.
						odoBuffer.update((byte) (i >> 8), offset);
						odoBuffer.update((byte) i, offset + 1);
					} catch (NumberFormatException e1) {
						throw new IllegalArgumentException("Data type 'I2' error on index " + indexName + ":" + e1.toString(), e1);
					}
					break;

				case 10:
					try {
						int i = Integer.parseInt(stringValue);
						// Most significant byte first, at four consecutive offsets.
						odoBuffer.update((byte) (i >> 24), offset);
						odoBuffer.update((byte) (i >> 16), offset + 1);
						odoBuffer.update((byte) (i >> 8), offset + 2);
						odoBuffer.update((byte) i, offset + 3);
					} catch (NumberFormatException e1) {
						throw new IllegalArgumentException("Data type 'I4' error on index " + indexName + ":" + e1.toString(), e1);
					}
					break;

				default:
					throw new IllegalArgumentException("Illegal index type " + odof.getType() + " on index " + indexName);
			}

		} else {
			throw new IllegalArgumentException("Index variable '" + indexName + "' not found. Inconsistent meta data.");
		}
	}

	/**
	 * In fields go through index, constant or hidden handling; any other field gets a default
	 * placeholder. Index fields and normal values share rpcOrIndexToCobol, which branches on
	 * isIndex.
	 */
	private void rpcToCobolElement(FormatBufferEntry f) {
		if (f.isIn()) {
			if (f.isIndex()) {
				rpcOrIndexToCobol(f);

			} else if (f.isConstant()) {
				constantsToCobol(f);

			} else if (f.isHidden()) {
				rpcDefaultToCobol(f);

			} else {
				rpcOrIndexToCobol(f);
			}
		} else {
			rpcDefaultToCobol(f);
		}
	}

	/**
	 * Writes a placeholder of the field's COBOL size. For plain groups it recurses through
	 * rpcToCobol, where nested entries follow their own in and out flags.
	 */
	private void rpcDefaultToCobol(FormatBufferEntry f) {
		// write default values (blanks, nulls or zeros) to the COBOL buffer, depending on data type
		switch (f.getType()) {
			// write blanks
			case 0:
			case 2:
				writeBlanks(f.getLength());
				break;

			// write blanks
			case 1:
			case 3:
				writeBlanks(f.getLength());
				break;

			// write nulls
			case 4:
				writeNulls(f.getLength());
				break;

			// write zoned zero
			case 6:
				// getNumericZero gives '+' followed by one zero per digit, which stringToZone
				// encodes. Example: 5 digits before and 2 after give "+0000000".
				outputBuffer.put(NumericalConverter.stringToZone(getNumericZero(f.getLengthBefore() + f.getLengthAfter()), externalCharset, f
								.getCobSign()));
				break;

			// write packed zero
			case 7:
				// Example: 7 digits give 3 null bytes followed by the final byte, 4 bytes in all.
				writeNulls((f.getLengthBefore() + f.getLengthAfter()) / 2);
				outputBuffer.put((byte) 12);
				break;

			// write nulls
			case 8:
				writeNulls(1);
				break;

			case 9:
				writeNulls(2);
				break;

			case 10:
				writeNulls(4);
				break;

			// write zero digits
			case 13:
				// Types 13 and 14 get digit0 characters of the external charset, not zero bytes.
				writeZeroes(8);
				break;

			case 14:
				writeZeroes(15);
				break;

			case 15:
				writeNulls(1);
				break;

			// write nulls or default values for group
			case 16: {
				// An optional MPO group writes nothing; a non-optional one reserves its maximum
				// length with nulls.
				if (f.isMpoGroup()) {
					if (!f.isOptional()) {
						writeNulls(f.getGroupElements().getMaximumCobolLength(outputBuffer.getPosition()));
					}

				} else if (f.isRedefineGroup()) {
					// Only the first entry marked isRedefineYes gets defaults, and nulls fill the
					// rest of the maximum length. Example: with a maximum of 20 and a selected
					// entry of 12, that is 12 default bytes plus 8 nulls; with none selected, 20
					// nulls.
					FormatBufferEntries redefines = f.getGroupElements();
					int fbes = redefines.size();
					int maxLength = redefines.getMaximumCobolLength(outputBuffer.getPosition());
					int numberNulls = maxLength;
					for (int i = 0; i < fbes; i++) {
						FormatBufferEntry red = redefines.getEntry(i);
						if (red.isRedefineYes()) {
							rpcDefaultToCobol(red);
							numberNulls -= red.getCobolLength();
							break;
						}
					}
					writeNulls(numberNulls);

				} else {
					rpcToCobol(f.getGroupElements());
				}
			}
			break;

			default:
				throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported.");
		}
	}

	/**
	 * Reads one value from the RPC area and writes its COBOL form. For index fields of types 6 to
	 * 10, nothing is read. Instead a zero placeholder is written, and its offset, entry and buffer
	 * are recorded under the index name for updateOdoEntry.
	 */
	private void rpcOrIndexToCobol(FormatBufferEntry f) throws NumberFormatException {

		switch (f.getType()) {
			// copy fixed length data from RPC buffer to COBOL buffer
			case 0:
			case 2: {
				int l = f.getLength();
				// Copies exactly getLength() bytes, with no padding or trimming.
				outputBuffer.put(inputBuffer, l);
				break;
			}

			// copy data with length indicator from RPC buffer and pad with blanks
			case 1:
			case 3: {
				int l = f.getLength();
				// Example: a length of 8 with RPC text "3,ABC" writes ABC followed by 5 blanks.
				int aLen = getLength();
				outputBuffer.put(inputBuffer, aLen);
				outputBuffer.put(externalByteConstants.blank, l - aLen);
				break;
			}

			// binary value with length indicator, fixed length in COBOL buffer
			case 4: {
				try {
					// Reads len raw bytes after the indicator; Marshal.getDataB is given both the
					// COBOL length and len.
					int len = getLength();
					Marshal marshal = new Marshal(RPC_VERSION, externalByteConstants);
					byte[] buffer = new byte[len];
					inputBuffer.get(buffer);
					marshal.setBuffer(buffer, 0);
					outputBuffer.put(marshal.getDataB(f.getLength(), len));
				} catch (BrokerException e2) {
					throw new IllegalArgumentException("Data type 'B' error: " + e2.toString(), e2);
				}
			}
			break;

			// variable length binary value with length indicator
			case 5: {
				try {
					int len = getLength();
					Marshal marshal = new Marshal(RPC_VERSION, externalByteConstants);
					byte[] buffer = new byte[len];
					inputBuffer.get(buffer);
					marshal.setBuffer(buffer, 0);
					outputBuffer.put(marshal.getDataBV(len));
				} catch (BrokerException e2) {
					throw new IllegalArgumentException("Data type 'BV' error: " + e2.toString(), e2);
				}
			}
			break;

			// Zoned decimal. An index variable gets 0 and its position is remembered
			// so the count can be written later
			case 6: {
				if (f.isIndex()) {
					odoRequestPosition.put(f.getIndexName(), outputBuffer.getPosition());
					odoRequestFormat.put(f.getIndexName(), f);
					odoRequestBuffer.put(f.getIndexName(), outputBuffer);
					outputBuffer.put(NumericalConverter.stringToZone("0", externalCharset, f.getCobSign(), f.getLengthBefore() + f.getLengthAfter()));

				} else {
					// The RPC text is one character longer than the digit count, matching the
					// leading sign that getNumericZero writes. Example: 5 digits before and 2
					// after read 8 characters.
					int rpcLength = f.getLengthBefore() + f.getLengthAfter() + 1;
					String elementN = getString(inputBuffer, rpcLength);
					// With initToBlankvalues set, an all-blank value becomes blanks of the COBOL
					// length instead of being parsed.
					if (initToBlankvalues && isBlankValue(elementN)) {
						writeBlanks(f.getCobolLengthSingle());
					} else {
						outputBuffer.put(NumericalConverter.stringToZone(elementN, externalCharset, f.getCobSign()));
					}
				}
			}
			break;

			// Packed decimal. An index variable gets packed zero and its position is remembered
			// so the count can be written later
			case 7: {
				// Packed values use the same text width as zoned ones: digits before plus digits
				// after plus one.
				int lengthP1 = f.getLengthBefore();
				int lengthP2 = f.getLengthAfter();
				if (f.isIndex()) {
					byte[] nBuf = NumericalConverter.getPacked("0", lengthP1, lengthP2);
					odoRequestPosition.put(f.getIndexName(), outputBuffer.getPosition());
					odoRequestFormat.put(f.getIndexName(), f);
					odoRequestBuffer.put(f.getIndexName(), outputBuffer);
					outputBuffer.put(nBuf);

				} else {
					int rpcLength = lengthP1 + lengthP2 + 1;
					String elementP = getString(inputBuffer, rpcLength);
					if (initToBlankvalues && isBlankValue(elementP)) {
						writeBlanks(f.getCobolLengthSingle());
					} else {
						byte[] buf = NumericalConverter.getPacked(elementP, lengthP1, lengthP2);
						outputBuffer.put(buf);
					}
				}
				break;
			}

			// 8 bit integer
			case 8: {
				if (f.isIndex()) {
					odoRequestPosition.put(f.getIndexName(), outputBuffer.getPosition());
					odoRequestFormat.put(f.getIndexName(), f);
					odoRequestBuffer.put(f.getIndexName(), outputBuffer);
					writeNulls(1);

				} else {
					// I1 text is 4 characters, I2 6 and I4 11, each one more than its digit count.
					// Example: "+042" becomes the byte 42.
					String elementI1 = getString(inputBuffer, 4);
					if (initToBlankvalues && isBlankValue(elementI1)) {
						writeBlanks(1);
					} else {
						if (elementI1.charAt(0) == '+') {
							elementI1 = elementI1.substring(1);
						}
						// The cast keeps only the low 8 bits of the parsed int.
						outputBuffer.put((byte) Integer.parseInt(elementI1));
					}
				}
				break;
			}

			// 16 bit integer
			case 9: {
				if (f.isIndex()) {
					odoRequestPosition.put(f.getIndexName(), outputBuffer.getPosition());
					odoRequestFormat.put(f.getIndexName(), f);
					odoRequestBuffer.put(f.getIndexName(), outputBuffer);
					writeNulls(2);

				} else {
					String elementI2 = getString(inputBuffer, 6);
					if (initToBlankvalues && isBlankValue(elementI2)) {
						writeBlanks(2);
					} else {
						if (elementI2.charAt(0) == '+') {
							elementI2 = elementI2.substring(1);
						}
						int i2 = Integer.parseInt(elementI2);
						// High byte first, then low byte.
						outputBuffer.put((byte) (i2 >> 8));
						outputBuffer.put((byte) i2);
					}
				}
				break;
			}

			// 32 bit integer
			case 10: {
				if (f.isIndex()) {
					odoRequestPosition.put(f.getIndexName(), outputBuffer.getPosition());
					odoRequestFormat.put(f.getIndexName(), f);
					odoRequestBuffer.put(f.getIndexName(), outputBuffer);
					writeNulls(4);

				} else {
					String elementI4 = getString(inputBuffer, 11);
					if (initToBlankvalues && isBlankValue(elementI4)) {
						writeBlanks(4);
					} else {
						if (elementI4.charAt(0) == '+') {
							elementI4 = elementI4.substring(1);
						}
						// Written as four bytes, most significant first.
						int i4 = Integer.parseInt(elementI4);
						outputBuffer.put((byte) (i4 >> 24));
						outputBuffer.put((byte) (i4 >> 16));
						outputBuffer.put((byte) (i4 >> 8));
						outputBuffer.put((byte) i4);
					}
				}
				break;
			}

			// 8 digit value converted to zoned decimal
			case 13: {
				// Types 13 and 14 read exactly 8 or 15 characters and convert them to zoned form.
				outputBuffer.put(NumericalConverter.stringToZone(getString(inputBuffer, 8), externalCharset, f.getCobSign()));
				break;
			}

			// 15 digit value converted to zoned decimal
			case 14: {
				outputBuffer.put(NumericalConverter.stringToZone(getString(inputBuffer, 15), externalCharset, f.getCobSign()));
				break;
			}

			// Boolean
			case 15: {
				// Only a byte equal to externalByteConstants.x counts as true; any other byte
				// becomes 0.
				if (inputBuffer.get() == externalByteConstants.x) {
					outputBuffer.put((byte) 1);    // converts to 1
				} else {
					outputBuffer.put((byte) 0);    // converts to 0
				}
				break;
			}

			// process a group, MPO group or redefine group
			case 16: {
				if (f.isMpoGroup()) {

					// After the loop, padding fills up to the group's maximum length. If no
					// alternative matched, len stays 0 and the full maximum is written as nulls.
					FormatBufferEntries mpoAlternatives = f.getGroupElements();
					int fbes = mpoAlternatives.size();
					int len = 0;

					for (int i = 0; i < fbes; i++) {
						// getLength() is evaluated first on each pass, so one indicator per
						// alternative is consumed even after a match. The first alternative whose
						// indicator is 1 is converted, and its COBOL length is kept.
						if (getLength() == 1 && len == 0) {
							rpcToCobol(mpoAlternatives.getEntry(i));
							len = mpoAlternatives.getEntry(i).getCobolLength();
						}
					}

					// Fill up rest of maximum length with padding nulls
					writeNulls(mpoAlternatives.getMaximumCobolLength(outputBuffer.getPosition()) - len);

				} else if (f.isRedefineGroup()) {

					FormatBufferEntries redefines = f.getGroupElements();
					int fbes = redefines.size();
					// The maximum length is taken before the selected entry is written.
					int maxLength = redefines.getMaximumCobolLength(outputBuffer.getPosition());

					for (int i = 0; i < fbes; i++) {
						FormatBufferEntry red = redefines.getEntry(i);
						// Only the first entry marked isRedefineYes is converted, and nulls fill
						// the rest of the block. Example: with a maximum of 20 and a selected
						// length of 12, 8 nulls are added.
						if (red.isRedefineYes()) {
							rpcToCobol(red);
							// Fill up rest of REDEFINES block with padding nulls
							writeNulls(maxLength - red.getCobolLength());
							break;
						}
					}

				} else {
					rpcToCobol(f.getGroupElements());
				}
				break;
			}

			default:
				throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported.");
		}
	}

	/**
	 * Only the space character counts, and an empty string is blank.
	 */
	private static boolean isBlankValue(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	private byte[] stringToBytes(String string) {
		return string.getBytes(externalCharset);
	}

	private String newString(byte[] b, int offset, int len) {
		return new String(b, offset, len, externalCharset);
	}

	/**
	 * Reads exactly len bytes, advancing the buffer, and decodes them with the external charset.
	 * Fewer remaining bytes raise BufferUnderflowException.
	 */
	private String getString(ByteBuffer buffer, int len) {
		byte[] b = new byte[len];
		buffer.get(b);
		return new String(b, externalCharset);
	}

	/**
	 * Writes values fixed in the metadata; nothing is read from the RPC area.
	 */
	private void constantsToCobol(FormatBufferEntry f) {
		String value = f.getConstant();
		switch (f.getType()) {
			// Constant A
			case 0: {
				// The byte count is the constant's character count.
				outputBuffer.put(stringToBytes(value), value.length());
				break;
			}

			// Constant N
			case 6: {
				outputBuffer.put(NumericalConverter.stringToZone(value, externalCharset, f.getCobSign()));
				break;
			}

			// Constant P
			case 7: {
				outputBuffer.put(NumericalConverter.getPacked(value, f.getLengthBefore(), f.getLengthAfter()));
				break;
			}

			// Constant I1
			case 8: {
				// A leading '+' is removed before parsing; an empty value fails in charAt.
				if (value.charAt(0) == '+') {
					value = value.substring(1);
				}
				// The cast keeps only the low 8 bits.
				int i1 = Integer.parseInt(value);
				outputBuffer.put((byte) i1);
				break;
			}

			// Constant I2
			case 9: {
				if (value.charAt(0) == '+') {
					value = value.substring(1);
				}
				outputBuffer.putShort(Short.parseShort(value));
				break;
			}

			// Constant I4
			case 10: {
				if (value.charAt(0) == '+') {
					value = value.substring(1);
				}
				outputBuffer.putInt(Integer.parseInt(value));
				break;
			}

			default:
				throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported for constants.");
		}
	}

	/**
	 * Write the specified number of null bytes to the output buffer
	 *
	 * @param toWrite
	 *            Number of NULLS to write
	 **/
	private void writeNulls(int toWrite) {
		for (int i = 0; i < toWrite; i++) {
			outputBuffer.put((byte) 0);
		}
	}

	/**
	 * Write the specified number of blanks to the output buffer
	 *
	 * @param toWrite
	 *            Number of BLANKS to write
	 **/
	private void writeBlanks(int toWrite) {
		for (int i = 0; i < toWrite; i++) {
			outputBuffer.put(externalByteConstants.blank);
		}
	}

	private void writeZeroes(int toWrite) {
		for (int i = 0; i < toWrite; i++) {
			// Writes digit0 of the external charset, unlike writeNulls, which writes zero bytes.
			outputBuffer.put(externalByteConstants.digit0);
		}
	}

	/**
	 * Example: toWrite 3 gives "+000".
	 */
	private String getNumericZero(int toWrite) throws IllegalArgumentException {
		StringBuilder sb = new StringBuilder(toWrite + 1);
		sb.append('+');
		for (int i = 0; i < toWrite; i++) {
			sb.append('0');
		}
		return sb.toString();
	}

	private void cobolToRpc(FormatBufferEntries f) {
		int fbes = f.size();
		for (int i = 0; i < fbes; i++) {
			cobolToRpc(f.getEntry(i));
		}
	}

	/**
	 * Converts one entry from the COBOL area to the RPC area. It first fixes the repeat count: 1
	 * for container entries, and for unbounded arrays a value from a special rule or a previously
	 * read index, capped at getNumberElements. Each repetition then goes to cobolToRpcElement for
	 * visible out fields, or to cobolIndexOrHiddenToRpc otherwise.
	 */
	private void cobolToRpc(FormatBufferEntry f) {

		int oldRPCIndex = outputBuffer.getPosition();
		int oldCobolIndex = inputBuffer.position();

		int count = f.getNumberElements();

		// An entry with a structure name is converted once, even if it is an unbounded array,
		// because extern2InternChannelContainer calls this once per received container.
		if (!f.getStructureName().isEmpty()) {
			// A CICS container holds a single element
			count = 1;

		} else if (f.isUnboundedArray()) {
			// An unbounded array needs an upper bound, one dimension and an index name; otherwise
			// the reply is rejected.
			if (f.getDim1() == 0) {
				throw new IllegalArgumentException("Unbounded array " + f.getName() + " without an upper bound limit not supported");
			}
			if (f.getNumberDimensions() > 1) {
				throw new IllegalArgumentException("Unbounded array " + f.getName() + " with multiple dimensions not supported");
			}
			if (f.getIndexName1().isEmpty()) {
				throw new IllegalArgumentException("Unbounded array " + f.getName() + " without an index name not supported");
			}
			String indexName = f.getIndexName1();

			// Example: limit 100, position 40 and an element length of 20 give min(count, 3).
			if ("+MSGLEN".equals(indexName)) { // count derived from the remaining message length
				// The flag is shared by +MSGLEN, +BUFLEN and +TABLEN, so only one such array is
				// allowed until a conversion or container ends.
				if (hasSpecialUnboundedArray) {
					throw new IllegalArgumentException("Second unbounded array " + f.getName() + " found. Inconsistent meta data.");
				}
				hasSpecialUnboundedArray = true;
				count = Math.min(count, (inputBuffer.limit() - inputBuffer.position()) / f.getCobolLengthSingle());
				writeLength(count);

			} else if ("+BUFLEN".equals(indexName)) { // count derived from the buffer length index value
				if (hasSpecialUnboundedArray) {
					throw new IllegalArgumentException("Second unbounded array " + f.getName() + " found. Inconsistent meta data.");
				}
				hasSpecialUnboundedArray = true;
				// +BUFLEN holds an end offset in the COBOL area, so the bytes left up to it are
				// divided. Example: value 50, position 20 and element length 10 give 3.
				count = Math.min(count, (getOdoReplyValue(indexName) - inputBuffer.position()) / f.getCobolLengthSingle());
				writeLength(count);

			} else if ("+TABLEN".equals(indexName)) { // count derived from the table length index value
				if (hasSpecialUnboundedArray) {
					throw new IllegalArgumentException("Second unbounded array " + f.getName() + " found. Inconsistent meta data.");
				}
				hasSpecialUnboundedArray = true;
				// +TABLEN holds the table size in bytes. Example: 30 / 10 gives 3.
				count = Math.min(count, getOdoReplyValue(indexName) / f.getCobolLengthSingle());
				writeLength(count);

			} else {
				// A named index uses the value that cobolIndexOrHiddenToRpc recorded earlier, so
				// the index field must come before the array. The count is written only for
				// visible out arrays, matching the element branch below.
				count = Math.min(count, getOdoReplyValue(f.getIndexName1()));
				if (f.isOut() && !f.isHidden()) {
					writeLength(count);
				}
			}
			if (Dump.getTrace() >= 3) {
				Dump.log("Processing unbounded array " + f + " index variable=" + indexName + " value=" + count + " maximum=" + f.getNumberElements(), 3);
			}
		}

		if (f.isGroup()) {
			logFormatBufferEntry(f, oldRPCIndex, oldCobolIndex, "COBOL to RPC", true);
		}

		for (int i = 0; i < count; i++) {
			if (f.isOut() && !f.isHidden()) {
				cobolToRpcElement(f);
			} else {
				cobolIndexOrHiddenToRpc(f);
			}
		}

		if (!f.isGroup()) {
			logFormatBufferEntry(f, oldRPCIndex, oldCobolIndex, "COBOL to RPC", true);
		}
	}

	/**
	 * Index values are stored as strings and parsed here; a missing name means the index field was
	 * not read before its array.
	 */
	private int getOdoReplyValue(String name) {
		String element = odoReplyValue.get(name);
		if (element == null) {
			throw new IllegalArgumentException("Index variable '" + name + "' not found. Inconsistent meta data.");
		}
		return Integer.parseInt(element);
	}

	/**
	 * Handles fields that are not visible outputs. Index fields of types 6 to 10 are decoded and
	 * stored under their index name; everything else only advances the input by its COBOL length,
	 * writing no RPC text. Plain groups recurse, so nested index fields are still recorded.
	 */
	private void cobolIndexOrHiddenToRpc(FormatBufferEntry f) {
		try {
			switch (f.getType()) {
				case 6: {
					int length = f.getCobolLengthSingle();
					if (f.isIndex()) {
						byte[] tmpBufN = new byte[length];
						inputBuffer.get(tmpBufN);
						String elementN = NumericalConverter.numericToString(tmpBufN, externalCharset, f.getCobSign());
						// The leading '+' is dropped before storing, and Integer.parseInt in
						// getOdoReplyValue reads the rest.
						if (elementN.charAt(0) == '+') {
							elementN = elementN.substring(1);
						}
						odoReplyValue.put(f.getIndexName(), elementN);
						break;
					} else {
						inputBuffer.position(inputBuffer.position() + length);
						break;
					}
				}

				case 7: {
					int length = f.getCobolLengthSingle();
					if (f.isIndex()) {
						byte[] tmpBufP = new byte[length];
						inputBuffer.get(tmpBufP);
						String pElement = NumericalConverter.packToString(tmpBufP);
						// Example: with 3 digits the limit is 4 characters, so a 5-character
						// result keeps its first character and drops the second.
						if (pElement.length() > (f.getLengthBefore() + f.getLengthAfter() + 1)) {
							// Remove the character after the sign
							pElement = pElement.substring(0, 1) + pElement.substring(2);
						}
						odoReplyValue.put(f.getIndexName(), pElement);
						break;
					} else {
						inputBuffer.position(inputBuffer.position() + length);
						break;
					}
				}

				case 8: {
					if (f.isIndex()) {
						// get() returns a signed byte, so stored values lie in -128..127.
						odoReplyValue.put(f.getIndexName(), Integer.toString(inputBuffer.get()));
						break;
					} else {
						inputBuffer.position(inputBuffer.position() + 1);
						break;
					}
				}

				case 9: {
					if (f.isIndex()) {
						odoReplyValue.put(f.getIndexName(), Integer.toString(inputBuffer.getShort()));
						break;
					} else {
						inputBuffer.position(inputBuffer.position() + 2);
						break;
					}
				}

				case 10: {
					if (f.isIndex()) {
						odoReplyValue.put(f.getIndexName(), Integer.toString(inputBuffer.getInt()));
						break;
					} else {
						inputBuffer.position(inputBuffer.position() + 4);
						break;
					}
				}

				case 13: {
					inputBuffer.position(inputBuffer.position() + 8);
					break;
				}

				case 14: {
					inputBuffer.position(inputBuffer.position() + 15);
					break;
				}

				case 15: {
					inputBuffer.position(inputBuffer.position() + 1);
					break;
				}

				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					// Types 0 to 4 skip getLength bytes, while types 13, 14 and 15 skip 8, 15 and
					// 1 bytes.
					inputBuffer.position(inputBuffer.position() + f.getLength());
					break;

				case 16:

					if (f.isRedefineGroup() || f.isMpoGroup()) {
						int pos = inputBuffer.position();
						// Redefine and MPO groups are skipped whole by their maximum length.
						inputBuffer.position(pos + f.getGroupElements().getMaximumCobolLength(pos));

					} else {
						cobolToRpc(f.getGroupElements());
					}
					break;

				default:
					throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported.");

			}
		} catch (IllegalArgumentException ignore) {
		}
	}

	/**
	 * Reads one out value from the COBOL area and appends its RPC text. When the field is an MPO
	 * selector, its text is also stored under the index name for processMpo.
	 */
	private void cobolToRpcElement(FormatBufferEntry f) {
		switch (f.getType()) {
			// copy fixed length value from COBOL buffer to RPC buffer, pad with blanks
			case 0:
			case 2: {
				int l = f.getLength();
				// Example: a length of 10 with 4 bytes left copies 4 bytes plus 6 blanks; with
				// nothing left it writes 10 blanks.
				int remaining = inputBuffer.remaining();
				if (remaining >= l) {
					outputBuffer.put(inputBuffer, l);
				} else {
					if (remaining > 0) {
						outputBuffer.put(inputBuffer, remaining);
					}
					outputBuffer.put(externalByteConstants.blank, l - remaining);
				}
				if (f.isMpoSelector()) {
					// The selector text is read back from the last l bytes just written to
					// outputBuffer.
					mpoSelectionValue.put(f.getIndexName(), outputBuffer.getAsSubString(outputBuffer.getPosition() - l, externalCharset));
				}
			}
			break;

			// copy value with length indicator to RPC buffer, trailing blanks stripped
			case 1:
			case 3: {
				int l = f.getLength();
				int remaining = inputBuffer.remaining();
				// Exhausted input gives the empty value "0," instead of an error.
				if (remaining == 0) {
					writeLength(0);
					break;
				}

				byte[] b;
				// Length 0 takes all remaining bytes unchanged; otherwise at most l bytes are
				// taken and trailing blanks are dropped.
				if (l == 0) {
					b = new byte[remaining];
				} else {
					b = new byte[Math.min(remaining, l)];
				}
				inputBuffer.get(b);
				if (l == 0) {
					writeLength(b.length);
					outputBuffer.put(b);

				} else {
					// Example: a length of 5 with "AB   " writes "2,AB"; an all-blank value writes
					// "0,".
					int numNonBlanks = b.length;
					for (int i = b.length - 1; i >= 0 && b[i] == externalByteConstants.blank; i--) {
						numNonBlanks--;
					}
					writeLength(numNonBlanks);
					if (numNonBlanks > 0) {
						outputBuffer.put(b, numNonBlanks);
					}
				}
			}
			break;

			// copy fixed length binary value from COBOL buffer to RPC buffer
			case 4: {
				// Reads exactly the field length and lets Marshal.addDataB build the RPC form.
				int length = f.getLength();
				byte[] tmpbufB = new byte[length];
				inputBuffer.get(tmpbufB);
				Marshal marshalOut = new Marshal(RPC_VERSION, externalByteConstants);
				try {
					marshalOut.addDataB(tmpbufB, length);
					outputBuffer.put(marshalOut.toByteBuffer());
				} catch (BrokerException e3) {
					throw new IllegalArgumentException("Error in data type 'B' " + e3.toString(), e3);
				}
			}
			break;

			// copy the remaining COBOL buffer as variable length binary value to RPC buffer
			case 5: {
				// BV takes every byte left in inputBuffer, so it consumes the rest of the area or
				// container.
				byte[] bufBV = new byte[inputBuffer.remaining()];
				inputBuffer.get(bufBV);
				Marshal marshalOutBV = new Marshal(RPC_VERSION, externalByteConstants);
				try {
					marshalOutBV.addDataBV(bufBV);
					outputBuffer.put(marshalOutBV.toByteBuffer());
				} catch (BrokerException e3) {
					throw new IllegalArgumentException("Error in data type 'BV' " + e3.toString(), e3);
				}
			}
			break;

			// Cobol zoned decimal N type
			// Read data from COBOL buffer and write string version of the number to
			// RPC buffer
			case 6: {
				int lengthN3 = f.getCobolLengthSingle();
				byte[] tmpBufN = new byte[lengthN3];
				inputBuffer.get(tmpBufN);
				try {
					// On a parse failure with ignoreDecimalError set, '+' is written followed by
					// as many zeros as the field's COBOL length; otherwise the exception
					// propagates.
					String elementN = NumericalConverter.numericToString(tmpBufN, externalCharset, f.getCobSign());
					if (f.isMpoSelector()) {
						mpoSelectionValue.put(f.getIndexName(), elementN);
					}
					outputBuffer.put(stringToBytes(elementN));
				} catch (IllegalArgumentException e1) {
					if (ignoreDecimalError) {
						// Always print zero
						StringBuilder sb = new StringBuilder();
						sb.append('+');
						for (int i = 0; i < lengthN3; i++) {
							sb.append('0');
						}
						outputBuffer.put(stringToBytes(sb.toString()));
					} else {
						throw e1;
					}
				}
				break;
			}

			// Packed numeric P type
			// Read data from COBOL buffer and write string version of the number to
			// RPC buffer
			case 7: {
				int lengthT1 = f.getLengthBefore();
				int lengthT2 = f.getLengthAfter();
				int lengthT3 = f.getCobolLengthSingle();
				byte[] tmpBuf = new byte[lengthT3];
				inputBuffer.get(tmpBuf);
				try {
					String pElement = NumericalConverter.packToString(tmpBuf);
					// Same trimming rule as for packed index values.
					if (pElement.length() > (lengthT1 + lengthT2 + 1)) {
						// Remove the character after the sign
						pElement = pElement.substring(0, 1) + pElement.substring(2);
					}
					if (f.isMpoSelector()) {
						mpoSelectionValue.put(f.getIndexName(), pElement);
					}
					outputBuffer.put(stringToBytes(pElement));
				} catch (IllegalArgumentException e1) {
					// Here the zero count is the digit count before and after the point, not the
					// COBOL length.
					if (ignoreDecimalError) {
						// Always print zero
						StringBuilder sb = new StringBuilder();
						sb.append('+');
						for (int i = 0; i < lengthT1 + lengthT2; i++) {
							sb.append('0');
						}
						outputBuffer.put(stringToBytes(sb.toString()));
					} else {
						throw e1;
					}
				}
				break;
			}

			// 8 bit integer
			case 8: {
				// The sign and zero padding give a 4-character text. Example: -5 becomes "-005"
				// and 42 becomes "+042".
				int i1 = inputBuffer.get();
				String elementI1 = Integer.toString(i1);
				String patternI1 = "000";
				if (i1 < 0) {
					patternI1 = "-" + patternI1;
					elementI1 = elementI1.substring(1);
				} else {
					patternI1 = "+" + patternI1;
				}
				patternI1 = patternI1.substring(0, 4 - elementI1.length()) + elementI1;
				if (f.isMpoSelector()) {
					mpoSelectionValue.put(f.getIndexName(), patternI1);
				}
				outputBuffer.put(stringToBytes(patternI1));
			}
			break;

			// 16 bit integer
			case 9: {
				// Same scheme at 6 characters. Example: 300 becomes "+00300".
				int i2 = inputBuffer.getShort();
				String elementI2 = Integer.toString(i2);
				String patternI2 = "00000";
				if (i2 < 0) {
					patternI2 = "-" + patternI2;
					elementI2 = elementI2.substring(1);
				} else {
					patternI2 = "+" + patternI2;
				}
				patternI2 = patternI2.substring(0, 6 - elementI2.length()) + elementI2;
				if (f.isMpoSelector()) {
					mpoSelectionValue.put(f.getIndexName(), patternI2);
				}
				outputBuffer.put(stringToBytes(patternI2));
			}
			break;

			// 32 bit integer
			case 10: {
				// Same scheme at 11 characters. Example: -7 becomes "-0000000007".
				int i4 = inputBuffer.getInt();
				String elementI4 = Integer.toString(i4);
				String pattern = "0000000000";
				if (i4 < 0) {
					pattern = "-" + pattern;
					elementI4 = elementI4.substring(1);
				} else {
					pattern = "+" + pattern;
				}
				pattern = pattern.substring(0, 11 - elementI4.length()) + elementI4;
				if (f.isMpoSelector()) {
					mpoSelectionValue.put(f.getIndexName(), pattern);
				}
				outputBuffer.put(stringToBytes(pattern));
			}
			break;

			// 8 bytes copied directly
			case 13:
				outputBuffer.put(inputBuffer, 8);
				break;

			// 15 bytes copied directly
			case 14:
				outputBuffer.put(inputBuffer, 15);
				break;

			// Boolean
			case 15: {
				// Masking with 255 compares the byte unsigned; only the value 1 becomes x.
				if ((inputBuffer.get() & 255) == 1) {
					outputBuffer.put(externalByteConstants.x);    // converts to X
				} else {
					outputBuffer.put(externalByteConstants.blank);    // converts to blank
				}
				break;
			}

			// process a group, MPO group or redefine group
			case 16: {
				if (f.isMpoGroup()) {
					processMpo(f);
				} else if (f.isRedefineGroup()) {
					// For a redefine group, find the selected form and write only this to the output buffer
					FormatBufferEntries redefines = f.getGroupElements();
					// The entry marked isRedefineYes is converted, and the remaining bytes up to
					// the block's maximum are skipped. Example: a maximum of 20 with a selected
					// length of 12 skips 8. With no entry marked, all 20 are skipped. A skip past
					// the limit is caught, and the position stays where it was.
					int maxLength = redefines.getMaximumCobolLength(inputBuffer.position());
					boolean allInActive = true;

					for (int i = 0; i < redefines.size(); i++) {
						FormatBufferEntry e = redefines.getEntry(i);
						if (e.isRedefineYes()) {
							cobolToRpc(e);
							int diff = maxLength - e.getCobolLength();
							if (diff > 0) {
								try {
									inputBuffer.position(inputBuffer.position() + diff);
								} catch (IllegalArgumentException ignore) {
								}
							}
							allInActive = false;
							break;
						}
					}
					if (allInActive) {
						try {
							inputBuffer.position(inputBuffer.position() + maxLength);
						} catch (IllegalArgumentException ignore) {
						}
					}

				} else {
					cobolToRpc(f.getGroupElements());
				}
				break;
			}

			default:
				throw new IllegalArgumentException("Data type " + f.getIDLType() + " not supported.");
		}
	}

	/**
	 * Finds the selector value of an MPO group, then writes a "1," or "0," indicator for each
	 * visible alternative and converts the alternatives whose constants contain that value. A
	 * selector before the group was captured while it was converted; for one after the group, the
	 * input jumps to it, converts it, takes the value and restores both positions.
	 */
	private void processMpo(FormatBufferEntry mpoGroup) {
		String selectorName = mpoGroup.getIndexName1();
		FormatBufferEntry selectionFormat = mpoGroup.getMpoSelector(selectorName, externalFormatForMPOs);
		if (selectionFormat == null) {
			throw new IllegalArgumentException("MPO selector '" + selectorName + "' not found. Inconsistent meta data.");
		}

		// Both offsets are resolved in externalFormatForMPOs, which externToIntern sets for each
		// interface type.
		int selectorOffset = selectionFormat.getOffset(externalFormatForMPOs);
		int groupOffset = mpoGroup.getOffset(externalFormatForMPOs);

		Dump.log("Processing MPO group " + mpoGroup.getName() + " selector=" + selectorName + " index=" + inputBuffer.position() + " selector offset=" + selectorOffset + " group offset=" + groupOffset);
		String selectionValue;
		if (selectorOffset < groupOffset) {    // selector is before MPO group element, value already read
			// remove() means each captured selector value is used once.
			selectionValue = mpoSelectionValue.remove(selectorName);
			Dump.log("Processing MPO group " + mpoGroup.getName() + " selector=" + selectorName + " selector value=" + selectionValue);

		} else {
			// Selector is after the MPO group element:
			// -> 1. move input position to the selector

			int oldPosition = outputBuffer.getPosition();
			int oldIndex = inputBuffer.position();

			// With this ExtendedSettings option, a selector that is the last element is read from
			// the end of the message. Example: limit 200 and selector length 4 give position 196.
			if (ExtendedSettings.USE_MPO_OFFSET_LAST_FROM_END && selectionFormat.isLastElement(externalFormatForMPOs)) {
				// last element: read selector from the end of the message
				inputBuffer.position(inputBuffer.limit() - selectionFormat.getCobolLength());
				Dump.log("Processing MPO group " + mpoGroup.getName() + " selector=" + selectorName + " using offset=" + selectionFormat
						.getCobolLength() + " from end of message");

			} else if (SELECTOR_OFFSET_FROM_END.equals(selectorName)) {
				// Example: a selector offset of 10 and a last element at offset 30 with length 5
				// give position limit - 25.
				FormatBufferEntry lastElement = FormatBufferEntry.getLastElement(selectionFormat, externalFormatForMPOs);
				inputBuffer.position(inputBuffer.limit() - (lastElement.getOffset(externalFormatForMPOs) - selectorOffset + lastElement
						.getCobolLength()));
				Dump.log("Processing MPO group " + mpoGroup.getName() + " from end of message selector=" + selectionFormat.getName() + " last=" + lastElement
						.getName() + " using offset=" + (inputBuffer.limit() - inputBuffer.position()) + " from end of message");
			} else {
				if (mpoGroup.isOptional()) {
					throw new IllegalArgumentException("MPO selector '" + selectorName + "' not found for optional MPO group.");
				}
				// The current position is taken as the group's start. Example: group offset 8,
				// selector offset 20 and position 8 move to 20.
				inputBuffer.position(inputBuffer.position() + selectorOffset - mpoGroup.getOffset(externalFormatForMPOs));
			}
			// -> 2. convert the selector element alone

			cobolToRpcElement(selectionFormat);

			// -> 3. retrieve its value
			selectionValue = mpoSelectionValue.remove(selectorName);
			Dump.log("Processing MPO group " + mpoGroup.getName() + " selector=" + selectorName + " selector value=" + selectionValue + " index=" + inputBuffer
					.position());
			// -> 4. reset input and output buffer
			inputBuffer.position(oldIndex);
			// Restoring both positions drops the selector's RPC text written here, so it appears
			// only where its own entry is converted.
			outputBuffer.setPosition(oldPosition);
		}

		if (selectionValue == null) {
			throw new IllegalArgumentException("MPO selector '" + selectorName + "' not found. Inconsistent meta data.");
		}

		boolean empty = true;
		List<String> selectors = new LinkedList<String>();

		FormatBufferEntries mpoAlternatives = mpoGroup.getGroupElements();
		// The maximum is computed from position 0.
		int maxLength = mpoAlternatives.getMaximumCobolLength(0);
		int alternatives = mpoAlternatives.size();

		for (int i = 0; i < alternatives; i++) {
			FormatBufferEntry alt = mpoAlternatives.getEntry(i);
			if (!alt.isHidden()) {
				selectors.clear();
				// getMpoConstanst lists the selector values that pick this alternative; only the
				// first getNumberConstants are compared.
				String[] constants = alt.getMpoConstanst();
				for (int j = 0; j < alt.getNumberConstants(); j++) {
					selectors.add(constants[j]);
				}
				// A visible alternative whose constants contain the selection value gets "1," and
				// its data; other visible ones get "0,". Hidden alternatives write nothing.
				if (selectors.contains(selectionValue)) {
					logFormatBufferEntry(alt, outputBuffer.getPosition(), inputBuffer.position(), "COBOL to RPC", true);
					writeLength(1);
					cobolToRpcElement(alt);
					empty = false;

					// skip the difference between the selected element and the maximum length
					// for non-optional MPO groups
					if (!mpoGroup.isOptional()) {
						// For non-optional groups, the input skips to the group's maximum length;
						// optional groups take only the selected alternative's bytes.
						int lengthOfSelected = alt.getCobolLength();
						if (maxLength > lengthOfSelected) {
							try {
								inputBuffer.position(inputBuffer.position() + maxLength - lengthOfSelected);
							} catch (IllegalArgumentException ignore) {
							}
						}
					}

				} else {
					writeLength(0);
				}
			}
		}

		// A non-optional group with no match skips its whole maximum length.
		if (empty && !mpoGroup.isOptional()) {
			try {
				inputBuffer.position(inputBuffer.position() + maxLength);
			} catch (IllegalArgumentException ignore) {
			}
		}
	}


	/**
	 * Works only at trace level 3 or above. It reads back the bytes consumed since the start index
	 * by rewinding and rereading exactly that many, which returns inputBuffer to the position it
	 * had.
	 */
	private void logFormatBufferEntry(FormatBufferEntry f, int oldRPCIndex, int oldCobolIndex, String header, boolean toRPC) {
		if (Dump.getTrace() >= 3) {
			StringBuilder tempString = new StringBuilder();
			tempString.append(header).append(": ").append(f.toString()).append(" RPC index=(").append(oldRPCIndex).append(',').append(toRPC ? outputBuffer
					.getPosition() : inputBuffer.position()).append(") Cobol index=(").append(oldCobolIndex).append(',').append(toRPC ? inputBuffer
					.position() : outputBuffer.getPosition());
			if (toRPC) {
				tempString.append(") COBOL buffer=\"");
				byte[] b = new byte[inputBuffer.position() - oldCobolIndex];
				inputBuffer.position(oldCobolIndex);
				inputBuffer.get(b);
				tempString.append(subString(b, 0, b.length)).append("\" RPC buffer=\"").append(outputBuffer
						.getAsSubString(oldRPCIndex, externalCharset)).append("\"");
			} else {
				tempString.append(") RPC buffer=\"");
				// In the RPC-to-COBOL direction, inputBuffer is the RPC area, so oldRPCIndex is
				// the rewind point.
				byte[] b = new byte[inputBuffer.position() - oldRPCIndex];
				inputBuffer.position(oldRPCIndex);
				inputBuffer.get(b);
				tempString.append(subString(b, 0, b.length)).append("\" COBOL buffer=\"").append(outputBuffer
						.getAsSubString(oldCobolIndex, externalCharset)).append("\"");
			}

			Dump.log(tempString.toString(), 3);
		}
	}

	/**
	 * An index error comes back as message text, so logging never throws for bad bounds.
	 */
	private String subString(byte[] b, int index1, int index2) {
		try {
			return newString(b, index1, index2 - index1);
		} catch (IndexOutOfBoundsException e) {
			return e.toString();
		}
	}

	/**
	 * Reads bytes up to the comma and adds each one's distance from digit0 as a decimal digit.
	 * Example: "12," gives 12. Bytes other than digits are not checked, and a buffer without a
	 * comma ends in BufferUnderflowException.
	 */
	private int getLength() {
		int theLength = 0;
		while (true) {
			byte b = inputBuffer.get();
			if (b == externalByteConstants.comma) {
				break;
			}
			theLength = theLength * 10 + (b - externalByteConstants.digit0);
		}
		return theLength;
	}

	/**
	 * Example: 3 is written as "3," in the external charset.
	 */
	private void writeLength(int len) {
		byte[] b = stringToBytes(Integer.toString(len));
		outputBuffer.put(b);
		outputBuffer.put(externalByteConstants.comma);
	}

	private static final String UNBOUNDED_ARRAY_WITH_MSGLEN = "+MSGLEN";
	private static final String UNBOUNDED_ARRAY_WITH_BUFLEN = "+BUFLEN";
	private static final String UNBOUNDED_ARRAY_WITH_TABLEN = "+TABLEN";
	private static final String SELECTOR_OFFSET_FROM_END = "+MPOSELEND";
	/**
	 * The minimum version accepted by internToExtern, and the version passed to every Marshal.
	 */
	private static final int RPC_VERSION = 2000;
	private final ByteConstants externalByteConstants;
	private final Charset externalCharset;
	// Holds the index values from DOs for reference within calculations
	private final Map<String, String> odoReplyValue = new HashMap<String, String>();
	// Holds the selector values for MPO group elements (String values)
	private final Map<String, String> mpoSelectionValue = new HashMap<String, String>();
	// Holds the index positions within the COBOL request buffer for writing calculated count lengths
	private final Map<String, Integer> odoRequestPosition = new HashMap<String, Integer>();
	/**
	 * Buffer that holds each index placeholder; rpcOrIndexToCobol stores outputBuffer here.
	 */
	private final Map<String, ExpandableByteBuffer> odoRequestBuffer = new HashMap<String, ExpandableByteBuffer>();
	/**
	 * The index entry whose type and lengths decide how updateOdoEntry encodes the count.
	 */
	private final Map<String, FormatBufferEntry> odoRequestFormat = new HashMap<String, FormatBufferEntry>();
	/**
	 * Set once a +MSGLEN, +BUFLEN or +TABLEN array has been read in the current conversion or
	 * container.
	 */
	private boolean hasSpecialUnboundedArray = false;
	private boolean ignoreDecimalError = false;
	private boolean initToBlankvalues = false;
	/**
	 * The format in which processMpo resolves selector and group offsets.
	 */
	private FormatBufferEntries externalFormatForMPOs;
	/**
	 * The current source: the RPC area when writing COBOL, or the COBOL area, one parameter or one
	 * container slice when reading it. The finally blocks reset it to null.
	 */
	private ByteBuffer inputBuffer;
	/**
	 * The target reused by every conversion; it is cleared at the start of each call and for each
	 * parameter or container.
	 */
	private final ExpandableByteBuffer outputBuffer = new ExpandableByteBuffer();
}
