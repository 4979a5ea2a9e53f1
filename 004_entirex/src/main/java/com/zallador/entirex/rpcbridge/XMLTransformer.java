package com.zallador.entirex.rpcbridge;

import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.RPCMessage;
import com.zallador.entirex.xml.rt.XMLException;
import com.zallador.entirex.xml.rt.XMLProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * This class implements {@link com.zallador.entirex.rpcbridge.TransformerInterface} and is used for the transformation between the extern XML
 * data and the intern RPC data.
 */
public class XMLTransformer implements TransformerInterface<RequestResponseData> 
{
	private XMLProcessor xp;
	private String xmlEncoding;

	/**
	 * Constructor.
	 * 
	 * @param configuration
	 *            configuration of the target transporter
	 * @param xmm
	 *            the Extended XML-Map
	 * @throws XMLException
	 *             if the XMLProcessor initialization fails
	 */
	public XMLTransformer(Configuration configuration, String xmm) throws XMLException 
	{
		// The Extended XML-Map is parsed once here and reused for every message converted by this
		// instance.
		xp = new XMLProcessor(xmm);
		xmlEncoding = configuration.getXmlEncoding();
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TransformerInterface</code>.
	 */
	public ByteBufferRequestResponseData internToExtern(Formatter f, ByteBuffer b, int version)
			throws TransformerException 
	{
		RPCMessage rpc = f.getRPCMessage();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try 
		{
			// The request is written in the configured XML encoding. The buffer b and version are
			// not used, and the content comes only from the formatter's RPC message.
			xp.RPCToXMLRequest(rpc, xmlEncoding, baos);
			return new ByteBufferRequestResponseData(baos.toByteArray());
		} 
		catch (XMLException e) 
		{
			Dump.printStackTrace(e);
			throw new TransformerException(e.getMessage());
		}
	}

	/**
	 * Defined by <code>com.zallador.entirex.rpcbridge.TransformerInterface</code>.
	 */
	public ByteBuffer externToIntern(Formatter f, RequestResponseData brd) throws TransformerException 
	{
		try 
		{
			byte[] b = ((ByteBufferRequestResponseData) brd).getByteArray();
			// The XML reply is parsed against the same RPC message from the formatter, and its
			// value buffer is wrapped without copying.
			return ByteBuffer.wrap(xp.XMLToRPCResponse(f.getRPCMessage(), new ByteArrayInputStream(b)).getRPCValuebuffer());
		} 
		catch (Exception e) 
		{
			Dump.printStackTrace(e);
			throw new TransformerException(e.getMessage());
		}
	}
}
