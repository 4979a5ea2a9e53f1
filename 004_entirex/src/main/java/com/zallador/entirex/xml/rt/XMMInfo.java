/*
 * Loads an XMM mapping document and keeps the broker and connection settings it describes. The
 * path constructors open the file through XMLFileLoader and parse it with XMMReader. The stream
 * constructor reads the encoding from the XML declaration, skips any byte order mark, and parses
 * with a SAX parser and XMMInfoHandler. In both cases an XMLRuntimeRepository collects the values
 * into an EXXServiceDescriptor, which are then copied into this object's fields. The public
 * constructors either fill the fields or throw IllegalArgumentException. The two password getters
 * decrypt on each call and return null when decryption fails.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.XMLFileLoader;
import com.zallador.entirex.base.XMLPasswordEncrypt;
import com.zallador.entirex.trace.Trace;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.GeneralSecurityException;

import javax.xml.parsers.SAXParser;

import org.xml.sax.InputSource;

/**
 * Extracts XMM data for the runtime.
 *
 */

public class XMMInfo {
	
	/**
	 * Protected so that subclasses can read or set them; both stay null until a file or stream has
	 * been read.
	 */
	protected String			brokerID 					= null;	
	protected String			serverAddress 				= null;	
    protected boolean           bTraceOn         			= false;
    
	private String  compressionLevel     		= null; 	/* compressionLevel tag description */
	private String  userID     					= null; 	/* userID tag description */
	private String  naturalLibrary     		 	= null; 	/* naturalLibrary tag description */
	private String  naturalLogon     			= null; 	/* naturalLogon string */
	private String  password     				= null; 	/* encrypted password string */
	/**
	 * This one setting decrypts both password and rpcPassword in the two password getters.
	 */
	private String  passwordEncryption     	= null; 	/* password encryption  */
	private String  rpcPassword     			= null; 	/* rpcPassword tag description */
	private String  rpcUserID     				= null; 	/* rpcUserID tag description */
	private String  useCodePage     			= null; 	/* useCodePage tag description */
	private String  useEntireXSecurity     	= null; 	/* useEntireXSecurity tag description */
	private String  waitTime     				= null; 	/* waitTime string */
	private String  encryptionLevel     		= null; 	/* encryptionLevel string */

    /**
     * Sets only the trace flag, leaving every setting null. The public constructors chain here
     * before reading, so a subclass calling this directly starts with no settings.
     */
    protected XMMInfo() {
        bTraceOn = Trace.on(5, this);
        brokerID = null;
        serverAddress = null;
    }
    
	public XMMInfo(String xmmFile) {
		this();
		readXmmFile(xmmFile);
	}

	/**
	 * Reads the XMM file from the directory pathName (the file name alone if pathName is null).
	 */
	public XMMInfo(String xmmFile, String pathName) {
		// For example, xmmFile "svc.xmm" with pathName "conf" becomes conf/svc.xmm, joined with
		// the platform separator, before the single-argument constructor reads it.
		this(pathName == null ? xmmFile : new java.io.File(pathName, xmmFile).getPath());
	}

    public XMMInfo(InputStream inputstream) {
        this();
        readXmmFile(inputstream);
    }
    
	private void readXmmFile( String xmmFile) {
		EXXServiceDescriptor	sd=new EXXServiceDescriptor();	
		try {
			XMLRuntimeRepository rr=new XMLRuntimeRepository();
			// The descriptor is registered before parsing so that the reader can fill it through
			// the repository.
			rr.setExxServiceDescriptor(sd);
			// Open xml file
			XMLFileLoader entirexFileLoader = new XMLFileLoader(xmmFile);
			BufferedInputStream inputStream = new BufferedInputStream(entirexFileLoader.getFileAsInputStream());
			XMMReader xmmreader;
			xmmreader = new XMMReader(xmmFile,rr,false);
			xmmreader.parse(inputStream, xmmFile);
			// Takes whatever descriptor the repository holds once parsing has finished.
			sd = rr.getExxServiceDescriptor();
		} catch( Exception e /* It is possible, that exceptions besides XMLExceptions occur */ ) {
			// Any failure, including file loading, becomes an IllegalArgumentException that keeps
			// only the text of the original exception. The constructor then ends without copying
			// any field.
			throw new IllegalArgumentException(e.toString()) ;
		} 
		// Copies each descriptor value into a field, so the getters no longer touch the
		// repository. naturalLogon comes from the NaturalSecurity value and useEntireXSecurity
		// from UseSecurity.
		brokerID = sd.getBrokerID();
		serverAddress = sd.getServerAddress();
		compressionLevel = sd.getCompressionLevel();
		userID  = sd.getUserID();
		naturalLibrary  = sd.getNaturalLibrary();
		naturalLogon  = sd.getNaturalSecurity();
		password  = sd.getPassword();
		passwordEncryption  = sd.getPasswordEncryption();
		rpcPassword  = sd.getRpcPassword();
		rpcUserID  = sd.getRpcUserID();
		useCodePage  = sd.getUseCodePage();
		useEntireXSecurity  = sd.getUseSecurity();
		waitTime  = sd.getWaitTime();
        encryptionLevel  = sd.getEncryptionLevel();
	}

    /**
     * Create the xmlRuntimeRepository from the inputstream.
     * This method uses a different approach to create the internal object from the XMM file
     * compared to the file based approach: the encoding is taken from the XML declaration.
     * @param inputstream InputStream with XMM contents.
     *    
     */
    private void readXmmFile(InputStream inputstream) {
        
        // The declaration probe, the BOM skip and the parser all read this one buffered stream, in
        // that order.
        BufferedInputStream bis = new BufferedInputStream(inputstream);
        EXXServiceDescriptor            sd=new EXXServiceDescriptor();  
        try {
            XMLRuntimeRepository rr=new XMLRuntimeRepository();
            rr.setExxServiceDescriptor(sd);
            
            SAXParser saxParser = SAXParserLoader.getSAXParser();
            XMLEncoding xmlEncoding = new XMLEncoding();
            
            // Get the encoding of the XML file
            xmlEncoding.getXMLDeclaration(bis);
            String sJavaEncoding = xmlEncoding.getJavaEncoding();
            // The bytes counted as a byte order mark are read and dropped so that the decoding
            // reader starts after them. For example, a three-byte mark needs three bytes read; a
            // shorter read throws, and the catch below rewraps it.
            int iBOM = xmlEncoding.getBOMCount();
            if( iBOM > 0 ) {
                byte ba[] = new byte[iBOM];
                int readBytes = bis.read(ba, 0, iBOM);
                if( readBytes!=iBOM ) {
                    throw new IllegalArgumentException("Reading of BOM bytes fails."); 
                }
            }
            // Decodes with the Java charset name taken from the declaration, not the platform
            // default.
            InputStreamReader reader = new InputStreamReader(bis, sJavaEncoding);
            XMMInfoHandler  ih = new XMMInfoHandler(rr);
            // The handler writes into rr, and the descriptor is read back from it after parse
            // returns.
            saxParser.parse(new InputSource( new LineNumberReader(reader)), ih); 
            sd = rr.getExxServiceDescriptor();
        } catch( Exception e )  {
            // As in the file-based path, every failure, including the BOM check above, is reported
            // as IllegalArgumentException carrying only the original message.
            throw new IllegalArgumentException(e.toString()) ;
        }
        // This copy runs only after a successful parse, with the same field mapping as the
        // file-based path.
        brokerID = sd.getBrokerID();
        serverAddress = sd.getServerAddress();
        compressionLevel = sd.getCompressionLevel();
        userID  = sd.getUserID();
        naturalLibrary  = sd.getNaturalLibrary();
        naturalLogon  = sd.getNaturalSecurity();
        password  = sd.getPassword();
        passwordEncryption  = sd.getPasswordEncryption();
        rpcPassword  = sd.getRpcPassword();
        rpcUserID  = sd.getRpcUserID();
        useCodePage  = sd.getUseCodePage();
        useEntireXSecurity  = sd.getUseSecurity();
        waitTime  = sd.getWaitTime();
        encryptionLevel  = sd.getEncryptionLevel();
    }
    
	public String getBrokerID() {
		return brokerID;
	}

	public String getServerAddress() {
		return serverAddress;
	}

    public String  getCompressionLevel()   {return compressionLevel;}
    public String  getUserID()             {return userID;}
    public String  getNaturalLibrary()     {return naturalLibrary;}
    public String  getNaturalLogon()       {return naturalLogon;}
    /**
     * Decrypts on every call with the stored passwordEncryption setting; no getter returns the
     * stored encrypted form.
     */
    public String getPassword()         {
        String res = null;
        try {
            res = XMLPasswordEncrypt.decryptPassword(password, passwordEncryption);
        } catch (GeneralSecurityException e) {
            // decryption failure yields null
        }
        return res;
    }
    /**
     * Uses the same passwordEncryption setting as getPassword.
     */
    public String  getRpcPassword()        { // RPC server user password 
        String res = null;
        try {
            res = XMLPasswordEncrypt.decryptPassword(rpcPassword, passwordEncryption);
        } catch (GeneralSecurityException e) {
            // decryption failure yields null
        }
        return res;
    }
    public String  getRpcUserID()          {return rpcUserID;}
    public String  getUseCodePage()        {return useCodePage;}
    public String  getUseEntireXSecurity() {return useEntireXSecurity;}
    public String  getWaitTime()           {return waitTime;}
    public String  getEncryptionLevel()    {return encryptionLevel;}
}
