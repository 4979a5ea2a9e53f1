package com.zallador.entirex.ims.server;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.aci.RPCMessageException;
import com.zallador.entirex.base.ByteBufferUtil;
import com.zallador.entirex.base.ByteConstants;
import com.zallador.entirex.cobol.CobolTransformer;
import com.zallador.entirex.directrpc.Util;
import com.zallador.entirex.dynamicrpc.FormatBufferEntries;
import com.zallador.entirex.dynamicrpc.FormatBufferEntry;
import com.zallador.entirex.dynamicrpc.FormatBufferException;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.ims.IMSConfiguration;
import com.zallador.entirex.rpcbridge.ByteBufferRequestResponseData;
import com.zallador.entirex.rpcbridge.Formatter;
import com.zallador.entirex.rpcbridge.MappingData;
import com.zallador.entirex.rpcbridge.RequestResponseData;
import com.zallador.entirex.rpcbridge.StandardPropertiesImplementation;
import com.zallador.entirex.rpcbridge.TransformerException;
import com.zallador.entirex.rpcbridge.TransporterException;
import com.zallador.entirex.rpcbridge.TransporterProperties;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Properties;

/**
 * Handler class for responsing a received byte stream. 
 * <p>
 * This class receives the raw byte message from the IMS Connect, converts the data part via a CobolTransformer class
 * to the internal message structure and calls the JavaRPCServerTransporter with the new message data. The returned byte
 * message will be converted back to the extern IMS Connect message format and returned in the {@link #process(DataInputStream)}
 * method.
 *
 */
public class IMSServerHandler {

	/**
	 * Used only for the Formatter that turns the server reply back into the external record
	 * layout.
	 */
	private final IMSConfiguration cobolConfiguration = new IMSConfiguration();
	private final IDLMetadata metadata;
    private final JavaRPCServerTransporter javaServer;

	/**
	 * Creates a new instance for a Handler object for a given IDL file. The EntireX Java RPC Servers will be created
	 * and initialized. The IDL-file will be parsed immediately to get the programm and Buffer Format objects.
	 * 
	 * @param idlFile Path and filename of IDL-file
	 * @throws MetaDataException if the parsing of the IDL file fails
	 */
	public IMSServerHandler(String idlFile) throws MetaDataException {
    	cobolConfiguration.setBridgeProperties(new StandardPropertiesImplementation(new Properties()));
		// The IDL is parsed once here; every message handled by this instance reuses the metadata
		// and the one transporter with its class, method and stub caches.
		metadata = new IDLMetadata(idlFile,null);
		javaServer = new JavaRPCServerTransporter();
		javaServer.init(new JavaRPCServerConfiguration());
	}
	
	/**
	 * Processes one message.
	 * <p> 
	 * Reads the message from input stream following the IMS Connect token specification: first comes the
	 * length of complete message (4 bytes), then comes length of header length (2 bytes) followed by the
	 * header message. Then follows the length of the message data segment (2 bytes), 2 further bytes and the
	 * message data. At the end comes a 4 byte trailer.
	 * <p>
	 * First the header is examined for the encoding, the socket type and the transaction code. A ping request
	 * is answered directly. Otherwise the IDL metadata (class IDLMetadata) is called to get the transformation
	 * data for the message data. The byte message is converted to the internal message format and the Java server
	 * is called. On return of the call, the result message will be converted to extern message structure and
	 * returned as a complete message in the IMS Connect format.
	 * 
	 * @param dis the DataInputStream from the socket
	 * @return the complete result message
	 * @throws IOException if there is a problem reading stream
	 * @throws TransformerException if there is a problem parsing the input message 
	 * @throws FormatBufferException if there is a problem parsing the input message 
	 * @throws RPCMessageException if there is a problem parsing the input message 
	 * @throws TransporterException if there is a problem calling the server program
	 */
	public byte[] process(DataInputStream dis) throws IOException, TransformerException, FormatBufferException, TransporterException, RPCMessageException {
		byte[] msg;
		byte[] b;
		
		int len = dis.readInt();
		// The prefix length counts its own 2 bytes, so only prefix_len - 2 bytes remain to be read
		// below.
		int prefix_len = dis.readShort();
		Dump.loga("Total "+len+" prefix "+prefix_len);
		// The transaction code is read from offsets 30 to 37 of the remaining prefix, which needs
		// prefix_len - 2 >= 38, so anything below 40 is rejected before indexing.
		if (prefix_len < 40) {
			throw new IOException("Invalid IMS Connect prefix length " + prefix_len);
		}
		b = new byte[prefix_len - 2];
		dis.readFully(b);
		String encoding = "cp1252";
		// Any other byte at this offset leaves the default cp1252.
		if (b[14] == '@') {
			encoding = "cp037"; // EBCDIC blank in the header
		}
		Dump.dumpBytes("IMS Connect Prefix ", b, b.length, 0, encoding);
		
		// Values other than the two known socket types are logged as their signed decimal byte
		// value.
		String socketType = b[16] == 0x10 ? "persistent" : b[16] == 0x40 ? "transaction" : Byte.toString(b[16]);
		// The 8-byte, blank-padded transaction code is also the program name for the IDL lookup
		// and the server call.
		String tranCode = (new String(b,30,8,encoding)).trim();
		Dump.loga("Sockettype="+socketType+" msgtype="+(new String(b,29,1,encoding)+ " trancode="+tranCode));
		// The total length counts its own 4 bytes; e.g. total 120 with prefix 80 leaves 36 bytes
		// for data segment and trailer.
		len = len - prefix_len - 4;
		if (len > 0)  // if we have data
		{
			// The segment length includes its own 2 bytes and the 2 bytes read next, so the
			// payload is seglen - 4; e.g. 54 gives 50 bytes.
			int seglen = dis.readShort();
			int segtyp = dis.readShort();
			// Keeps the array size below from going negative.
			if (seglen < 4) {
				throw new IOException("Invalid IMS Connect segment length " + seglen);
			}
			b = new byte[seglen - 4];
			dis.readFully(b);
			// Consumes the 4-byte trailer so the stream is positioned at the next message.
			int rc = dis.readInt();
			Dump.dumpBytes("IMS Connect Data ", b, b.length, 0, encoding);
	
			String s = new String(b, encoding);
			// Checked before the IDL lookup, so a ping is answered even for a transaction code
			// unknown to the metadata.
			if (s.startsWith("PING IMS_CONNECT"))
			{
				Dump.loga("Ping request");
				ByteBuffer bb = ByteBuffer.allocate(100);
				// 29 is the 4-byte length/flags header plus the 25 characters of the response
				// text, which both code pages encode at one byte each.
				bb.putShort((short)29);
				bb.putShort((short)0);
				bb.put("HWSC0030I *PING RESPONSE*".getBytes(encoding));
				bb.flip();
				msg = Util.getByteArray(bb);
				Dump.dumpBytes("Returning ", msg, msg.length, 0, encoding);
				return msg;
			}
			CobolTransformer cobolTransformer = new CobolTransformer(encoding);
			FormatBufferEntries fbes = metadata.getFormatBufferEntriesFromSVM(tranCode);
			// Flips the entries in place; the same list is passed to the Formatter for the reply,
			// so both conversions see the switched directions.
			fbes = revertInOut(fbes);
			Dump.log(fbes.toString());
			ByteBufferRequestResponseData extern = new ByteBufferRequestResponseData(b);
			ByteBuffer intern = cobolTransformer.externToIntern(fbes, extern);
			b = ByteBufferUtil.getByteArray(intern);
			Dump.dumpBytes("After unmarshall ", b, b.length, 0, encoding);
		
			// The encoding is kept in the shared transporter and handed to the stub inside
			// sendReceive, so it must be set before that call.
			javaServer.setEncoding(encoding);
			// Blanks in the library name become underscores before the name is used to find the
			// stub class.
			RequestResponseData rrd = javaServer.sendReceive(new TransporterProperties(tranCode, metadata.getLibraryOfProgram(tranCode).replace(' ', '_'), "hugo", "password", null), new ByteBufferRequestResponseData(b));
			b = ((ByteBufferRequestResponseData)rrd).getByteArray();
			Dump.dumpBytes("After call server ", b, b.length, 0, encoding);
			RPCMessage rpcMessage;
		    try {
		        rpcMessage = new RPCMessage(b,ByteConstants.getInstance(encoding));
		    } catch (Exception e) {
		        // Any failure to parse the reply surfaces as a transporter error with the original
		        // exception as cause.
		        throw new TransporterException(1234, e);
		    }
	
			Formatter formatter = new Formatter(fbes, cobolConfiguration, rpcMessage, new MappingData(metadata.getSVM(tranCode)));
			extern = (ByteBufferRequestResponseData)cobolTransformer.internToExtern(formatter, ByteBuffer.wrap(rpcMessage.getRPCValuebuffer()), rpcMessage.getRPCVersion());
			b = extern.getByteArray();
			Dump.dumpBytes("After transformer ", b, b.length, 0, encoding);
			// The 100 spare bytes cover the 4-byte segment header and the 12-byte trailer; exactly
			// b.length + 16 bytes are written.
			ByteBuffer bb = ByteBuffer.allocate(b.length + 100);
			// The length includes the 4 header bytes; e.g. 50 bytes of data give 54.
			bb.putShort((short)(b.length+4));
			bb.putShort((short)0);
			bb.put(b);
			// 12 is the 4-byte header plus the 8 characters that follow.
			bb.putShort((short)12);
			bb.putShort((short)0);
			bb.put("*CSMOKY*".getBytes(encoding));
			bb.flip();
			msg = Util.getByteArray(bb);
			Dump.dumpBytes("Returning ", msg, msg.length, 0, encoding);
			return msg;
		}
		else {
			// A message consisting only of a prefix gets an empty reply.
			return new byte[0];
		}
	}

	/**
	 * Runs recursive through the FormatBufferEntries an changes the direction. This is used to switch direction
	 * from output to input before calling the transformer. 
	 * @param fbes Object Format Buffer list
	 * @return result Object Format Buffer list
	 */
	private FormatBufferEntries revertInOut(FormatBufferEntries fbes) {
		// Recurses into groups so nested fields are flipped too; an empty list is returned
		// unchanged.
		for (int i = 0; i < fbes.size(); i++) {
			FormatBufferEntry fbe = fbes.getEntry(i);
			fbe.switchDir();
			if (fbe.isGroup()) {
				revertInOut(fbe.getGroupElements());
			}
		}
		return fbes;
	}


	

}
