package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.base.EntireXStringUtil;
import com.zallador.entirex.base.XMLPasswordEncrypt;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * This class contains information about the <code>&lt;server&gt;</code>
 * elements.
 * <p>
 * Each <code>&lt;server&gt;</code> element must have a URL attribute.
 * <p>
 * The format of a HTTP URL is:
 * <br>
 * <code>http://<var>servername</var>:<var>port</var>/servlet/rpcrouter</code>
 * <br>
 * with the possible substitution of <code>http</code> by <code>https</code>
 * for HTTPS support.
 * <p>
 * The format of a EntireX URL is:
 * <br>
 * <code>entirex://<var>brokerurl</var>[?CLASS=<var>rpcserverclass</var>&amp;NAME=<var>rpcservername</var>&amp;SERVICE=<var>rpcservice</var>]</code>
 */
public class ServerDescriptor
{
	private static final String			URL_PARAMETER_WSDL = "?wsdl";

	static final String					URL				= "url";

	static final String					HTTP_BASIC_AUTH	= "basicauth";
	static final String					HTTP_USER		= "httpuser";
	static final String					HTTP_PASSWORD	= "httppassword";

	// HTTP Timeout support
	static final String					HTTP_TIMEOUT	= "httptimeout";

	static final int					DEFAULT_CONNECTION_TIMEOUT	= 0;
	static final int					DEFAULT_READ_TIMEOUT		= 0;

	private String						sName			= null;
	private String						sProtocol		= null;
	private String						sDefaultUser	= null;

	// default password following the setHTTPUser and setHTTPPassword
	private String						sDefaultPassword				= null;

	// is password encrypted? If yes with what algorithm
	private String						sDefaultPasswordEncryption		= null;

	private boolean						basicAuth						= false;
	private String						httpTransportUserExit			= null;

	private final HashMap<String, MappingFileInfo>	hmXmms						= new HashMap<String, MappingFileInfo>();

	private int httpConnectionTimeout;

	private String	comment;

	/**
	 * Create a ServerDescriptor object.
	 */
	public ServerDescriptor()
	{
		httpConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	}

	/**
	 * Create a ServerDescriptor object with a URL.
	 * @param name the URL.
	 */
	public ServerDescriptor(String name)
	{
		this();
		this.setURL(name);
	}

	/**
	 * Get the default password of this server.
	 * <p>
	 * If the returned value is going to be used for an authentication, then
	 * it must be checked whether the result is an encrypted password, and in
	 * this case must be decrypted. For this purpose
	 * {@link #getDefaultPasswordEncryption()} can be used to check whether and
	 * with what algorithm a return value is encrypted, and
	 * <code>XMLPasswordEncrypt.decryptPassword(encryptedvalue, algorithm)</code>
	 * to decrypt it.
	 *
	 * @return The default password.
	 * @see #getDefaultPasswordEncryption()
	 */
	public String getHTTPPassword()
	{
		return sDefaultPassword;
	}

	/**
	 * Set the default password used globally.
	 * <p>
	 * It sets encryption=encrypt flag for this password.
	 * @param defaultPassword the default password used for this deployment.
	 */
	public void setHTTPPassword( String defaultPassword )
	{
		// Every password set here is treated as needing "encrypt" handling, overriding any earlier
		// setHTTPPasswordEncryption call.
		sDefaultPasswordEncryption =  "encrypt";
		sDefaultPassword = defaultPassword;
	}

	/**
	 * Get the default username for this server.
	 * @return The username.
	 */
	public String getHTTPUser()
	{
		return sDefaultUser;
	}

	/**
	 * Set the default user name for this deployment.
	 * @param defaultUser the default user name used globaly.
	 */
	public void setHTTPUser( String defaultUser )
	{
		sDefaultUser = defaultUser;
	}

	/**
	 * Set the URL of the server.
	 * If "?wsdl" is contained it will be strip off
	 * @param name the URL of the server (e.g. "http:://&lt;host&gt;:&lt;port&gt;/servlet/rpcrouter").
	 */
	public final void setURL(String name)
	{
		sName = filterUrl(name);
		int iPos = sName.indexOf(':');
		if (iPos >= 0)
		{
			sProtocol = sName.substring(0, iPos);
		} else
		{
			sProtocol = sName;
		}
	}

	/**
	 * filters the given url:
	 * <li> removes leading and trailing spaces<br> 
	 * <li> removes a trailing "?wsdl" (case insensitive)<br>
	 *  
	 * @param url
	 * @returns the filtered url
	 */
	private String filterUrl(final String url) {
		String filteredUrl = url.trim();
		if(filteredUrl.toLowerCase(Locale.ENGLISH).endsWith(URL_PARAMETER_WSDL)) {
			filteredUrl = filteredUrl.substring(0, filteredUrl.length()-URL_PARAMETER_WSDL.length());
		}
		return filteredUrl;
	}

	/**
	 * Add a reference to the XMM file.
	 * @param name the name of the XMM document.
	 */
	protected void addXmmFile(String name)
	{
		// The XMM is recorded by name only; the null value is resolved later through a repository
		// in marshalAdd or getXMMs.
		hmXmms.put(name, null);
	}

	/**
	 * Get the protocol of this <code>&lt;server&gt;</code> element.
	 * @return the protocol (e.g. "http" or "https").
	 */
	protected String getProtocol()
	{
		return sProtocol;
	}

	/**
	 * Get the URL of this server.
	 * @return the URL (e.g. "http://hostname:port/servlet/rpcrouter").
	 */
	public String getURL()
	{
		return sName;
	}

	/**
	 * Get list of XMM files names.
	 * This list may be a list of file names or paths of XMM files,
	 * maybe absolute or relative, depends on how it was stored.
	 * Therefore it is not directly usable as a path.
	 * @return list of XMM files.
	 */
	protected Vector<String> getXmmList()
	{
		Vector<String>		xmmNames	= new Vector<String>();
		Iterator<String>	iter		= hmXmms.keySet().iterator();
		while (iter.hasNext())
		{
			xmmNames.add(iter.next());
		}
		return xmmNames;
	}

	/**
	 * Get the encryption algorithm of the default password for this deployment
	 * @return the encryption algorithm of the default password for this deployment
	 * @see #getHTTPPassword()
	 */
	protected String getDefaultPasswordEncryption()
	{
		return sDefaultPasswordEncryption;
	}

	/**
	 * Set the encryption algorithm of the default password for this deployment.
	 * @param defaultPasswordEncryption the encryption algorithm or "encrypt" for the default password 
	 */
	protected void setHTTPPasswordEncryption(String defaultPasswordEncryption)
	{
		sDefaultPasswordEncryption = defaultPasswordEncryption;
	}

	/**
	 * Get the HTTP connect timeout.
	 * 
	 * @return the timeout value
	 */
	int getHTTPConnectionTimeout()
	{
		return httpConnectionTimeout;
	}

	/**
	 * Set the HTTP connect timeout.
	 * 
	 * @param connectionTimeout the timeout value
	 */
	void setHTTPConnectionTimeout( int connectionTimeout )
	{
		httpConnectionTimeout = connectionTimeout;
	}

	/**
	 * Search for an XMM object with the specified file name.
	 * Only the file name is compared, paths are ignored.
	 * The first match is returned.
	 * @param name The XMM file name to be searched for.
	 * @param repo The XMLRuntimeRepository object belonging to itself.
	 * @return The XMM file instance if any exists with the name, otherwise null.
	 */
	MappingFileInfo searchXMM(String name, XMLRuntimeRepository repo)
	{
		MappingFileInfo		mfiResult	= null;
		// Matching is on the file name only, so "a/x.xmm" and "b/x.xmm" match the same search;
		// which one wins depends on HashMap iteration order.
		String				searchName	= ServerConfigurationManager.getFilenameOnly(name);

		Iterator<String>	iter		= hmXmms.keySet().iterator();
		while (iter.hasNext())
		{
			String itemName	= iter.next();
			String xmmName = ServerConfigurationManager.getFilenameOnly(itemName);
			if (searchName.equals(xmmName))
			{
				mfiResult = repo.getMappingFileInfo(itemName);
				break;
			}
		}
		return mfiResult;
	}

	void addComment(String newComment)
	{   
		if (comment == null) {
			comment = newComment;
		}
		else {
			// Comments are appended with no separator between them.
			comment += newComment;
		}
	}

	/**
	 * Check whether two servers have the same URL, user, user exit,
	 * timeout and (decrypted) password.
	 * @param sd the second server description
	 * @return true, if the server description has the same settings
	 * 		   false, if the server description has different settings for some values.
	 */
	boolean isSame(ServerDescriptor sd)
	{
		// URL is compared case-insensitively here but case-sensitively in compare(); the two
		// equality checks are not interchangeable.
		boolean isSame=	( sName.equalsIgnoreCase(sd.sName) &&
      		  			  compareStringIgnoreCase( sDefaultUser, sd.sDefaultUser ) &&
      		  			  compareString( httpTransportUserExit, sd.httpTransportUserExit ) 	   
						);
		try {
			// Passwords are compared after decryption, so the same password stored encrypted and
			// as plain text counts as equal. A decryption failure on either side makes the servers
			// count as different rather than throwing.
			if(	isSame && 
				httpConnectionTimeout == sd.httpConnectionTimeout &&
				compareString(	 
								XMLPasswordEncrypt.decryptPassword(sDefaultPassword,	sDefaultPasswordEncryption),
								XMLPasswordEncrypt.decryptPassword(sd.sDefaultPassword, sd.sDefaultPasswordEncryption)
							 )
			  ) {
				isSame = true;
			}
			else
			{
				isSame = false;
			}
		} catch (GeneralSecurityException gse) {
			isSame = false;
		}
          		  
		return isSame;
	}

	/**
	 * Return the comment of the HTTP or EntireX element. Return null if
	 * the element is not followed by a XML comment.
	 * @return the comment following the HTTP or EntireX element.
	 */
	String getComment()
	{
		return comment;
	}

	/**
	 * Add a server deployment to a Marshal object.
	 * @param marshal To the Marshal object the server deployment information will be added.
	 * @throws BrokerException If the deployment information can't be added to the Marshal object.
	 * @throws DeploymentException If no XMM object exists.
	 */
	public void marshalAdd(
			Marshal	marshal
			) throws BrokerException, DeploymentException
	{
		marshalAdd(marshal, null);
	}

	/**
	 * Add a server deployment to a Marshal object together
	 * with all missing XMM objects which are read from the XMM file.
	 * @param marshal To the Marshal object the server deployment information will be added.
	 * @param repository Used to load the XMM objects if they don't exists in the server descriptor.
	 * @throws BrokerException If the deployment information can't be added to the Marshal object.
	 * @throws DeploymentException If no XMM object exists.
	 */
	public void marshalAdd(
			Marshal					marshal,
			XMLRuntimeRepository	repository
			) throws BrokerException, DeploymentException
	{
		Properties properties = new Properties();
		if ( sName != null )
		{
			properties.put( URL, sName );
		}
		// Basic auth is always sent, as the derived 0/1/2 type from getBasicAuth(), not the raw
		// flag.
		properties.put( HTTP_BASIC_AUTH, Integer.toString(getBasicAuth()) );

		if ( sDefaultUser != null )
		{
			properties.put( HTTP_USER, sDefaultUser );
		}
		if ( sDefaultPassword != null )
		{
			try {
				// The password goes out encrypted; if encryption fails the key is left out
				// entirely, so the receiver keeps no password instead of getting plain text.
				String encryptedPassword = XMLPasswordEncrypt.encryptPassword(sDefaultPassword, sDefaultPasswordEncryption);
				properties.put( HTTP_PASSWORD, encryptedPassword);
			} catch (GeneralSecurityException gse) {
				// do not add this password to properties
			}
		}

		// The timeout is only sent when a URL is set, so a descriptor without URL marshals no
		// timeout and the receiver keeps its own.
		if ( sName != null )
		{
			int timeout = 0;
			timeout = httpConnectionTimeout;
			properties.put( HTTP_TIMEOUT,
								Integer.toString(timeout)
							);
		}

		// The count must be taken after every put above, because marshalGet reads exactly this
		// many key/value pairs before the XMM count.
		int numberOfKeys = properties.size();
		marshal.addArrayIndex	(numberOfKeys);

		Enumeration<Object>	keys	= properties.keys();
		while ( keys.hasMoreElements() )
		{
			String key 		= (String)keys.nextElement();
			String value	= properties.getProperty(key);
			marshal.addDataAV( key );
			marshal.addDataAV( value );
		}

		// Add XMMs, loading missing ones from the repository
		int xmmSize = hmXmms.size();
		// The XMM count is written before the loop, so any entry that cannot be resolved must
		// throw; skipping it would leave the stream shorter than announced.
		marshal.addArrayIndex	(xmmSize);
		Iterator<Map.Entry<String,MappingFileInfo>>	iter = hmXmms.entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry<String, MappingFileInfo> myEntry = iter.next();
			MappingFileInfo mfi = myEntry.getValue();
			if ( mfi == null && repository != null )
			{
				mfi = repository.getMappingFileInfo(myEntry.getKey());
			}
			if ( mfi == null )
			{
				// Thrown when the entry has no loaded object and no repository (or the repository
				// has none); earlier XMMs may already be written to the marshal.
				throw new DeploymentException	(
						9,
						"No object for " + myEntry.getKey()
											);
			}
			mfi.marshalAdd(marshal);
		}
	}

	/**
	 * Get all XMM files and their parameters from a marshal object.
	 * @param marshal From the Marshal object the server deployment will be read.
	 * @throws BrokerException Will be thrown if the attributes can't be retrieved from the Marshal object.
	 */
	public void marshalGet( Marshal marshal ) throws BrokerException
	{
		Properties properties = new Properties();

		// Order must mirror marshalAdd: property pairs first, then the XMM count and XMMs.
		int max = marshal.getArrayIndex ();
		for ( int i=0 ; i < max; i++ )
		{
			String key 		= marshal.getDataAV();
			String value	= marshal.getDataAV();
			properties.setProperty( key, value );
		}

		// Read XMMs
		int max2 = marshal.getArrayIndex ();
		for ( int i=0 ; i < max2; i++ )
		{
			MappingFileInfo xmm = new MappingFileInfo();
			xmm.marshalGet( marshal );
			// Read XMMs are keyed by their path, replacing any existing entry with the same key.
			hmXmms.put(xmm.getXmmPath(), xmm);
		}

		String value = properties.getProperty( URL );
		if ( value != null )
			sName = value;

		value = properties.getProperty( HTTP_BASIC_AUTH );
		if ( value != null )
		{
			// The marshalled value is the 0/1/2 type; any non-zero value sets the flag, so type 1
			// and 2 both read back as true. A non-numeric value throws NumberFormatException here,
			// unlike the timeout.
			setBasicAuth(Integer.parseInt(value));
		}

		value = properties.getProperty( HTTP_USER );
		if ( value != null )
		{
			sDefaultUser = value;
			// A user forces basic auth on, matching getBasicAuth() which reports type 1 whenever a
			// user is set.
			basicAuth = true;
		}

		value = properties.getProperty( HTTP_PASSWORD );
		if ( value != null )
		{
			sDefaultPassword = value;
			// The received password is the encrypted form written by marshalAdd, so it is marked
			// "encrypt" for later decryption.
			sDefaultPasswordEncryption =  "encrypt";
		}

		value = properties.getProperty( HTTP_TIMEOUT );
		if ( value != null )
		{
			try {
				httpConnectionTimeout = Integer.parseInt(value);
			}
			catch ( NumberFormatException ex )
			{
				// illegal format, keep the current timeout
			}
		}
	}

	/**
	 * Get the HTTP connect timeout as a string.
	 * @return the timeout value
	 */
	public String getHTTPTimeout()
	{
		return Integer.toString(httpConnectionTimeout);
	}

	/**
	 * Set the HTTP connect timeout from a string.
	 * Null or non-numeric values are ignored.
	 * @param timeout the timeout value
	 */
	public void setHTTPTimeout(String timeout)
	{
		if ( timeout != null )
		{
			try {
				httpConnectionTimeout = Integer.parseInt(timeout);
			}
			catch ( NumberFormatException ex )
			{
				// illegal format, keep the current timeout
			}
		}
	}

	/**
	 * Add an XMM object, keyed by its path.
	 * @param xmm the XMM object
	 */
	public void addXMM(MappingFileInfo xmm)
	{
		hmXmms.put(xmm.getXmmPath(), xmm);
	}

	/**
	 * Remove the first XMM whose file name matches the file name of the given XMM.
	 * @param xmm the XMM object to remove
	 */
	public void removeXMM(MappingFileInfo xmm)
	{
		String				searchName	= ServerConfigurationManager.getFilenameOnly(xmm.getXmmName());
		Iterator<String>	iter		= hmXmms.keySet().iterator();
		while (iter.hasNext())
		{
			String compareName = iter.next();
			if (searchName.equals(ServerConfigurationManager.getFilenameOnly(compareName)))
			{
				// Removing through the map while iterating is only sound because the loop breaks
				// right after.
				hmXmms.remove(compareName);
				break;
			}
		}
	}

	/**
	 * Get the XMM object with the specified file name (paths are ignored).
	 * If several match, the last one found is returned.
	 * @param name the XMM file name
	 * @return the XMM object or null
	 */
	public MappingFileInfo getXMM(String name)
	{
		MappingFileInfo		result		= null;
		String				searchName	= ServerConfigurationManager.getFilenameOnly(name);
		Iterator<String>	iter		= hmXmms.keySet().iterator();
		while (iter.hasNext())
		{
			String compareName = iter.next();
			if (searchName.equals(ServerConfigurationManager.getFilenameOnly(compareName)))
			{
				// No break, so with several matching file names the last one in HashMap order is
				// returned, unlike searchXMM and removeXMM which take the first.
				result = hmXmms.get(compareName);
			}
		}
		return result;
	}

	/**
	 * Get all XMM objects stored in this server descriptor.
	 * @return list of XMM objects (entries may be null)
	 */
	public ArrayList<MappingFileInfo> getXMMs()
	{
		return getXMMs(null);
	}

	/**
	 * Get all XMM objects, loading missing ones from the repository if given.
	 * @param repository used to load missing XMM objects, may be null
	 * @return list of XMM objects
	 */
	public ArrayList<MappingFileInfo> getXMMs(XMLRuntimeRepository repository)
	{
		ArrayList<MappingFileInfo> result = new ArrayList<MappingFileInfo>();
		if ( repository == null )
		{
			Iterator<MappingFileInfo> iterator = hmXmms.values().iterator();
			while ( iterator.hasNext() )
			{
				result.add(iterator.next());
			}
		}
		else
		{
			Iterator<Map.Entry<String,MappingFileInfo>>	iter = hmXmms.entrySet().iterator();
			while ( iter.hasNext() )
			{
				Map.Entry<String, MappingFileInfo> myEntry = iter.next();
				MappingFileInfo mfi = myEntry.getValue();
				if ( mfi == null )
				{
					mfi = repository.getMappingFileInfo(myEntry.getKey());
				}
				result.add(mfi);
			}
		}
		return result;
	}

	/**
	 * Get the number of XMM entries.
	 * @return the number of XMM entries
	 */
	public int getNumberOfXMM()
	{
		return hmXmms.size();
	}

	/**
	 * Compare two strings; null is treated as equal to a blank string.
	 */
	static boolean compareString(String s1, String s2)
	{
		// Null counts as equal to null, empty or blank; two non-null strings must match exactly,
		// so "" and " " differ.
		boolean result = true;
		if ( s1 != null && s2 != null )
		{
			if ( !s1.equals(s2) )
			{
				result = false;
			}
		}
		else if ( s1 == null && EntireXStringUtil.isNonBlankString(s2)
				|| EntireXStringUtil.isNonBlankString(s1) && s2 == null )
		{
			result = false;
		}
		return result;
	}

	/**
	 * Compare two strings ignoring case; null is treated as equal to a blank string.
	 */
	static boolean compareStringIgnoreCase(String s1, String s2)
	{
		boolean result = true;
		if ( s1 != null && s2 != null )
		{
			if ( !s1.equalsIgnoreCase(s2) )
			{
				result = false;
			}
		}
		else if ( s1 == null && EntireXStringUtil.isNonBlankString(s2)
				|| EntireXStringUtil.isNonBlankString(s1) && s2 == null )
		{
			result = false;
		}
		return result;
	}

	/**
	 * Find the first server descriptor in the list that compares equal to this one.
	 * @param webservices list of server descriptors, may be null
	 * @return the matching server descriptor or null
	 * @see #compare(ServerDescriptor)
	 */
	public ServerDescriptor findServerDescriptor(List<ServerDescriptor> webservices)
	{
		ServerDescriptor target = null;
		if ( webservices != null && !webservices.isEmpty() )
		{
			// Iterates over a copy of the list, so the caller's list is not touched while
			// comparing.
			for ( ServerDescriptor item : webservices.toArray(new ServerDescriptor[webservices.size()]) )
			{
				if ( compare(item) )
				{
					target = item;
					return target;
				}
			}
			return target;
		}
		return target;
	}

	/**
	 * Determines whether the current server deployment entry is the same
	 * as the entry passed as the parameter even though it is not the same object.
	 * <p>
	 * The following values are compared:
	 * <ul>
	 * <li>URL
	 * <li>defaultuser
	 * <li>defaultpassword (decrypted)
	 * <li>timeout
	 * <li>basicauth
	 * </ul>
	 * @param other The other server deployment entry
	 * @return true, if the current server deployment entry is the same as the
	 * 		   server deployment entry passed as the parameter,
	 * 		   otherwise false.
	 */
	public boolean compare(ServerDescriptor other) {
		boolean isSame = true;
		
		isSame &= compareString(this.getURL(), other.getURL());
		
		isSame &= compareString(this.getHTTPUser(), other.getHTTPUser());
		try {
			// Each side is decrypted with its own stored algorithm.
			isSame &= compareString(XMLPasswordEncrypt.decryptPassword(this.getHTTPPassword(), this.getDefaultPasswordEncryption()), XMLPasswordEncrypt.decryptPassword(other.getHTTPPassword(), other.getDefaultPasswordEncryption()));
		} catch (GeneralSecurityException gse) {
			// Wrong password encryption
			isSame = false;
		}
		
		isSame &= this.getHTTPConnectionTimeout() == other.getHTTPConnectionTimeout();
		
		isSame &= this.getBasicAuth() == other.getBasicAuth();
		return isSame;
	}

	/**
	 * Set the basic authentication flag.
	 * @param value "true", "yes" (case insensitive) or "1" set the flag;
	 * anything else, including null, clears it.
	 */
	public void setBasicAuth(String value)
	{
		basicAuth =	value != null && (
						"true".equalsIgnoreCase(value) ||
						"yes".equalsIgnoreCase(value) ||
						"1".equals(value)
									);
	}

	/**
	 * Set the basic authentication flag.
	 * @param value 0 for false, any other value for true
	 */
	public void setBasicAuth(int value)
	{
		basicAuth = value != 0;
	}

	/**
	 * Return the basic authentication type of this server deployment entry.
	 * @return one of
	 * <ul>
	 * 		<li> 0 if basic authentication is off and no user is set</li>
	 * 		<li> 1 if a user is set</li>
	 * 		<li> 2 if basic authentication is on but no user is set</li>
	 * </ul>
	 */
	public int getBasicAuth() {
		// A set user gives type 1 whatever the flag; type 2 means the flag is on with no user.
		int baType = 0;
		if (basicAuth)
		{
			if (sDefaultUser == null) {
				baType = 2;
			} else {
				baType = 1;
			}
		}
		else {
			if (sDefaultUser != null) {
				baType = 1;
			}
		}
		return baType;
	}
	
	/**
	 * Return the HTTP(s) user exit name of this server deployment entry.
	 * The returned value may be null.
	 * @return the user exit name or null
	 */
	public String getHttpTransportUserExit() {
		return httpTransportUserExit;
	}

	/**
	 * Set the HTTP(s) user exit name of this server deployment entry.
	 * May be null to indicate that not user exit is defined.
	 * @param userExit name of the user exit
	 */
	public void setHttpTransportUserExit(String userExit) {
		this.httpTransportUserExit = userExit;
	}
	
}
