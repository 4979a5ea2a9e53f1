/*
 * Base class for factories that build EntireXBridgeConnection objects; subclasses supply the
 * license check, the bridge properties, the descriptor fields, the type and the concrete
 * connection. createManagedConnectionObject checks the license first, collects properties into a
 * new set, and delegates to createBridgeConnection. Every failure there is reported as adapter
 * error 250. startupCallBack builds one connection straight away and hands it to a
 * ConnectionMonitor, which shutdownCallBack later removes.
 */
package com.zallador.entirex.wmadapter;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.dynamicrpc.MetaDataException;
import com.zallador.entirex.xml.rt.XMLException;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmDescriptor;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionRequestInfo;
import javax.security.auth.Subject;

public abstract class EntireXBridgeConnectionFactory extends EntireXAbstractServiceConnectionfactory
										  implements EntireXAdapterConstants
{
	private final static long serialVersionUID = 2L;

	/**
	 *	Properties file
	 */
	private String propertyFile;

	/**
	 * Kept only as a bean property; nothing in this class reads it.
	 */
	private String metadataInformation;

	/**
	 * Connection monitor created on startup
	 */
	private ConnectionMonitor monitor;

	/**
	 * Taken from the adapter singleton captured in the field below, which is initialised before
	 * this constructor body runs.
	 */
	private ARTLogger logger;

	private EntireXAdapter instance = EntireXAdapter.getInstance();

	public EntireXBridgeConnectionFactory()
	{
		logger = instance.getLogger();
	}

	/**
	 * @return Returns the property file.
	 */
	public String getPropertyFile() {
		return propertyFile;
	}

	protected abstract String getHostName();
	protected abstract String getServerName();

	public String getMetadataInformation() {
		return metadataInformation;
	}

	/**
	 * @param metadataInformation The metadataInformation to set.
	 */
	public void setMetadataInformation(String metadataInformation) {
		try {
			this.metadataInformation = metadataInformation;
		} catch (BridgeConnectionFactoryGuardException e) {
			// ignored
		}
	}

	/**
	 * @param propertyFile The propertyFile to set.
	 */
	public void setPropertyFile(String propertyFile) {
		try {
			this.propertyFile = propertyFile;
		} catch (BridgeConnectionFactoryGuardException e) {
			// ignored
		}
	}

	/**
	 * Create RPC client: Implementation
	 */
	public WmManagedConnection createManagedConnectionObject(Subject subject,
															 ConnectionRequestInfo cri)
																	throws AdapterException
	{
		try {
			// License check:
			String licenseError = hasLicense(EntireXAdapter.getInstance().doLicenseCheck());
			if (licenseError != null) {
				throw instance.createAdapterConnectionException(250, new String[] { licenseError });
			}
			// A fresh Properties object per connection, so values added by addProperties for one
			// connection never leak into the next.
			Properties props = new Properties();
			addProperties(props);
			return createBridgeConnection(props);

		} catch (RuntimeException e) {
			throw EntireXException.createAdapterException(250, e);
		} catch (EntireXException e) {
			throw EntireXException.createAdapterException(250, e);
		} catch (MetaDataException e) {
			throw EntireXException.createAdapterException(250, e);
		} catch (UnsupportedEncodingException e) {
			throw EntireXException.createAdapterException(250, e);
		} catch (XMLException e) {
			throw EntireXException.createAdapterException(250, e);
		} catch (BrokerException e) {
			throw EntireXException.createAdapterException(250, e);
		}
	}

	protected abstract EntireXBridgeConnection createBridgeConnection(Properties props) throws EntireXException,
					MetaDataException, UnsupportedEncodingException, XMLException, BrokerException;

	protected abstract String hasLicense(LicenseCheck licenseCheck);

	/**
	 * Called on startup. Creates connection -> Fail fast
	 */
	public void startupCallBack() throws ResourceException
	{
		try {
			// No subject or request info is needed. An AdapterException from creation passes out
			// of startup, since it must be a ResourceException to compile here, so a bad
			// configuration stops startup immediately.
			EntireXBridgeConnection connection = (EntireXBridgeConnection)createManagedConnectionObject(null, null);
			// The monitor keeps the startup connection; getType comes from the subclass.
			monitor = new ConnectionMonitor(this, connection, getType());
		} catch (BridgeConnectionFactoryGuardException e) {
			// ignored
		}
	}

	protected abstract String getType();

	/**
	 * Called on shutdown
	 */
	public void shutdownCallBack() throws ResourceException
	{
		// monitor is null if startup never ran or failed. It is reset afterwards, so a second
		// shutdown skips remove and only logs message 251.
		if (monitor != null) {
			monitor.remove();
		}
	    monitor = null;
		logger.logDebugPlus(5, 251);
	}


	public int queryTransactionSupportLevel()
	{
		return 2;
	}

	/**
	 * We set up descriptions and the showConnectionName flag.
	 */
	public void fillWmDescriptor(WmDescriptor descriptor,
			Locale locale) throws AdapterException
	{
		try {
			// The subclass fills its own fields first; the shared descriptions and the hidden
			// connection name are applied after.
			fillConnectionDescriptor(descriptor, locale);
			descriptor.setDescriptions(instance.getAdapterResourceBundleManager(), locale);
			descriptor.setShowConnectionName(false);
		} catch (BridgeConnectionFactoryGuardException e) {
			// ignored
		}
	}

	/**
	 * Fill connection descriptor with client specific
	 * ConnectionFactory properties
	 */
	protected abstract void fillConnectionDescriptor(WmDescriptor descriptor, Locale locale) throws AdapterException;

	protected abstract void addProperties(Properties props);

	/**
	 * Verbose is not stored: the getter always returns null and the setter below discards its
	 * value.
	 */
	public String getVerbose() {
		return null;
	}

	public void setVerbose(String verbose) {
	}

}
