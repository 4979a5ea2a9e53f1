/*
 * Holds connection settings as a plain bean: the broker ID and server address start null, and
 * compression starts true, until a setter changes them; no getter checks or derives anything.
 */
package com.zallador.entirex.xml.rt;

public class XMLAdapterInfo
{
	private String  brokerID            = null;
	private String  serverAddress;
	private boolean compression         = true;

	/**
	 * Construct an XMLAdapterInfo
	 */
	public XMLAdapterInfo()
	{
		serverAddress = null;
	}

	public String getBrokerID()
	{
		return brokerID;
	}

	public boolean getCompression()
	{
		return compression;
	}

	public String getServerAddress()
	{
		return serverAddress;
	}

	public void setBrokerID(String brokerID)
	{
		this.brokerID = brokerID;
	}

	public void setCompression(boolean compression)
	{
		this.compression = compression;
	}

	public void setServerAddress(String serverAddress)
	{
		this.serverAddress = serverAddress;
	}
}
