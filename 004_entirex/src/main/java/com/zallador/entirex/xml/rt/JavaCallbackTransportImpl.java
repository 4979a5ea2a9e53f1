package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileEncoding;
import com.zallador.entirex.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.axiom.om.OMElement;

/**
 * This class provide the capabilities to transport a XML/SOAP Exchange using  
 * the Java Callback approach.
 * 
 *
 */

public class JavaCallbackTransportImpl implements Transport {
	
	//Reference to a class implementing the XMLRPCServerInterface
	XMLRPCServerInterface callback = null;
   
	/**
	 * This method set the reference to a java class implementing the XMLRPCServerInterface.
	 */
	public void setCallback(XMLRPCServerInterface callback) {
		this.callback = callback;
	}

	public InputStream sendReceive(OutputStream outputStream, Properties properties) 
    throws XMLException {
    	// Trace codes are passed through unchanged to the trace facility.
    	if (XMLRuntimeTrace.bTraceOn) {
    	   Trace.enterMethod(Trace.M1, 5, 48, 100);
    	}
		InputStream inputStream = null;
		byte[] inputbyteArray = null;
		Properties serverproperties = new Properties();
		String encoding = null;
		// The "encoding" property is passed on under "charset", plus "java.charset" when a Java
		// name is found.
		encoding = properties.getProperty("encoding");
		if (encoding != null) {
		   serverproperties.put("charset", encoding);
		   /* 
		    * Additionally pass the Java name of the encoding, if known.
		    */
		   String javaEncoding = XMLFileEncoding.lookUpEncoding(encoding);
		   if(javaEncoding != null) serverproperties.put("java.charset", javaEncoding);
		}
  	   
		try {
		   // The stream must be a ByteArrayOutputStream; any other type fails the cast and is
		   // wrapped as XMLException 200.
		   byte[] request = ((ByteArrayOutputStream)outputStream).toByteArray();
    	   // The nested if/else binds to the inner test, so the null message is only logged when
    	   // tracing is on.
    	   if (XMLRuntimeTrace.bTraceOn)
    		  if (request != null)
    			Trace.checkpoint(Trace.CP2, 5, 48, 100, "Request:" +  new String(request));
    		  else
        	    Trace.checkpoint(Trace.CP2, 5, 48, 100, "Request = null");
		   //Invoke the callback method to handle the XML/SOAP exchange 
		   inputbyteArray = callback.invoke(request, serverproperties);
    	   // A null reply gives a null stream to the caller rather than an empty one.
    	   if (inputbyteArray != null) {
    	      if (XMLRuntimeTrace.bTraceOn)
    		     Trace.checkpoint(Trace.CP2, 5, 48, 100, "Response:" + new String(inputbyteArray));
    	      inputStream = new ByteArrayInputStream(inputbyteArray);
    	   }	
    	   else if (XMLRuntimeTrace.bTraceOn)
      	    	Trace.checkpoint(Trace.CP1, 5, 48, 100,"Response = null");
		}
		catch (Exception e){
			if (XMLRuntimeTrace.bTraceOn)
				Trace.checkpoint(Trace.CP1, 5, 48, 100, e.toString());
			// Re-throw this exception with details:
			throw new XMLException(200, e);
		}
		finally{
		   if (XMLRuntimeTrace.bTraceOn) 
			 Trace.leaveMethod(Trace.M1, 5, 48, 100);
		}
		return inputStream;
	}
	
	@Override
	public OMElement sendReceive(
			OMElement request, Properties properties)
			throws XMLException {
		       // The OMElement variant always throws.
		       throw new XMLException("method not implemented.");
	}
}
