package com.zallador.entirex.cobol;

import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.rpcbridge.ByteArrayRequestResponseData;
import com.zallador.entirex.rpcbridge.Configuration;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.TransformerException;
import com.zallador.entirex.rpcbridge.TransformerInterface;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Implement the transformation of messages encoded in CICS Channel/Containers.
 */
public class ChannelContainerTransformer implements TransformerInterface<RequestResponseData> {
	
	private CobolTransformer cobTrans;	
	private String encoding;

	/**
	 * Construct the transformer. Internally, constructs CobolTransformer to perform data representation conversion where required.
	 * @param configuration Bridge configuration
	 * @param encoding the character encoding to use
	 * @throws UnsupportedEncodingException if the encoding is not supported
	 */
	public ChannelContainerTransformer(Configuration configuration, String encoding) throws UnsupportedEncodingException {
		
	    this.encoding = encoding;
		cobTrans = new CobolTransformer(configuration, encoding);
	}
	
	@Override
	public RequestResponseData internToExtern(Formatter formatter, byte[] hostRecord, int version) throws TransformerException {
		FormatBufferEntries fbes = formatter.getRequestFormat();
		int nContainers = fbes.size();
		ArrayList<String> containerNames = new ArrayList<>();
		ArrayList<byte[]> containerData = new ArrayList<>();		
		// Each field is counted at its fixed width. For two containers of 10 and 30 bytes: 21 +
		// (10 + 20) + (30 + 20) = 91 bytes.
		int accuSize = 1 + 16 + 4; // type marker, channel name, container count

		try {
			for (int i = 0; i < nContainers; i++) {
				FormatBufferEntry fbe = fbes.getEntry(i);
				String cicsName = fbe.getStructureName();
				// The structure name becomes the 16-byte container name on the wire, so it cannot
				// be empty.
				if (cicsName.isEmpty()) {
					throw new IllegalArgumentException("CICS Container name missing for " + fbe);
				}
				containerNames.add(cicsName);
				Formatter containerFormatter = formatter.create(fbe);
				// Each container is converted with its own sub-formatter, all over the same
				// hostRecord.
				byte[] bytes = cobTrans.internToExtern(containerFormatter, hostRecord, version).getByteArray();
				containerData.add(bytes);
				// This size only holds while each name encodes to at most 16 bytes. putString
				// writes longer names in full.
				accuSize += bytes.length + (16 + 4); // (container name + length) once per container
			}
			String channelName = formatter.getChannelName();
			// The channel name is checked before any byte is written, so a missing name leaves no
			// partial buffer.
			if (channelName == null || channelName.isEmpty()) {
				throw new IllegalArgumentException("CICS Channel name missing");		
			}
			ByteBuffer buffer = ByteBuffer.allocate(accuSize);
			putString(buffer, "C", 1, encoding);
			putString(buffer, channelName, 16, encoding);
			// ByteBuffer writes ints big-endian by default, so the count and lengths go out high
			// byte first.
			buffer.putInt(nContainers);
			// Have all data for sent buffer. Write!
			for (int i = 0; i < nContainers; i++) {
				putString(buffer, containerNames.get(i), 16, encoding);
				byte[] data = containerData.get(i);
				buffer.putInt(data.length);
				buffer.put(data);
			}
			// Only the bytes written so far are copied. When every field fits its width, this
			// equals accuSize.
			byte[] cicsBytes = new byte[buffer.position()];
			buffer.flip();
			buffer.get(cicsBytes);
			return new ByteArrayRequestResponseData(cicsBytes);
		} catch (IndexOutOfBoundsException | UnsupportedEncodingException | FormatBufferException | RPCMessageException e) {
			throw new TransformerException("Error: " + e.toString(), e);
		}
	}

	@Override
	public byte[] externToIntern(Formatter formatter, RequestResponseData messageData)
			throws TransformerException {
		// The reply layout is an 8-byte error code, 256 bytes of error text and a 4-byte count,
		// then a 4-byte length and the data for each container. Unlike the request, containers
		// carry no names.
		byte[] bytes = ((ByteArrayRequestResponseData) messageData).getByteArray();
		int idx = 0;
		// Read error code and error text
		String errRpCode = newString(bytes, idx, 8).trim();
		idx += 8;
		String errRpText = newString(bytes, idx, 16 * 16).trim();
		idx += 16 * 16;
		// A code that is blank after trimming means success. Anything else is reported together
		// with its text.
		if (!errRpCode.isEmpty()) {
			throw new IllegalArgumentException("CICS returned error " + errRpCode + ": " + errRpText);
		}
		// Read container count
		ByteBuffer containerCountBuffer = ByteBuffer.allocate(4);
		containerCountBuffer.put(bytes, idx, 4).flip();
		int returnContainerCount = containerCountBuffer.getInt();
		idx += 4;
		FormatBufferEntries recvFormat = formatter.getReplyFormat();
		// Fail if expected and actual containers do not match
		if (returnContainerCount != recvFormat.size()) {
			throw new IllegalArgumentException("Inconsistent number of CICS containers, expected="
				+ recvFormat.size() + ", actual=" + returnContainerCount);
		}
		// 16000 is only the starting capacity, and the stream grows as needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(16000);
		try {
			for (int i = 0; i < returnContainerCount; i++) {
				// After getInt the buffer is full and at its limit. Without clear the next put
				// would overflow.
				containerCountBuffer.clear();
				// Get container length
				containerCountBuffer.put(bytes, idx, 4).flip();
				int returnContainerLength = containerCountBuffer.getInt();
				idx += 4;
				// Convert the container data with the CobolTransformer
				FormatBufferEntry recvEntry = recvFormat.getEntry(i);
				Formatter containerFormatter = formatter.create(recvEntry);
				byte[] data = new byte[returnContainerLength];
				System.arraycopy(bytes, idx, data, 0, returnContainerLength);
				byte[] procBytes =
						cobTrans.externToIntern(containerFormatter,
							new ByteArrayRequestResponseData(data));
				idx += returnContainerLength;
				// Converted containers are concatenated in reply-format order to form the result.
				baos.write(procBytes, 0, procBytes.length);
			}
		} catch (IndexOutOfBoundsException | FormatBufferException | RPCMessageException e) {
			throw new TransformerException("Error: " + e.toString(), e);
		}
		return baos.toByteArray();
	}

	/**
	 * Write a string in the given encoding, padded with blanks up to the given length.
	 * @param buffer the target buffer
	 * @param value the string to write
	 * @param length the minimum number of bytes to write
	 * @param encoding the character encoding to use
	 * @throws UnsupportedEncodingException if the encoding is not supported
	 */
	static void putString(ByteBuffer buffer, String value, int length, String encoding)
			throws UnsupportedEncodingException {
		// A value longer than length is written in full and never truncated. The length argument
		// only forces padding.
		byte[] b = value.getBytes(encoding);
		buffer.put(b);
		// The pad byte is the first byte of a blank in the target encoding.
		byte blank = " ".getBytes(encoding)[0];
		for (int i = b.length; i < length; i++) {
			buffer.put(blank);
		}
	}
	
	private String newString(byte[] b, int off, int len) {
		try {
			return new String(b, off, len, encoding);
		} catch (UnsupportedEncodingException e) {
			// should never happen, and even if: will run into error later
			return null;
		}
	}
}
