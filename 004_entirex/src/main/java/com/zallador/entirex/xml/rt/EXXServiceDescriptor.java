package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * Settings of one service: broker, server address, credentials, compression, Natural and code
 * page options. They come from the mapping file, the client configuration and the exx-... headers
 * or properties of a request; a value that is not set is null.
 */
class EXXServiceDescriptor
{
	private String brokerID = null;
	private String serverAddress = null;
	private String userID = null;
	private String password = null;
	private String newPassword = null;
	private String rpcUserID = null;
	private String rpcPassword = null;
	private String passwordEncryption = null;
	private String encryptionLevel = null;
	private String compression = null;
	private String compressionLevel = null;
	private String naturalLibrary = null;
	private String naturalSecurity = null;
	private String useSecurity = null;
	private String useCodePage = null;
	private String characterEncoding = null;
	private String waitTime = null;

	EXXServiceDescriptor()
	{
	}

	/**
	 * Copy constructor.
	 */
	EXXServiceDescriptor(EXXServiceDescriptor other)
	{
		if (other != null)
		{
			brokerID = other.brokerID;
			serverAddress = other.serverAddress;
			userID = other.userID;
			password = other.password;
			newPassword = other.newPassword;
			rpcUserID = other.rpcUserID;
			rpcPassword = other.rpcPassword;
			passwordEncryption = other.passwordEncryption;
			encryptionLevel = other.encryptionLevel;
			compression = other.compression;
			compressionLevel = other.compressionLevel;
			naturalLibrary = other.naturalLibrary;
			naturalSecurity = other.naturalSecurity;
			useSecurity = other.useSecurity;
			useCodePage = other.useCodePage;
			characterEncoding = other.characterEncoding;
			waitTime = other.waitTime;
		}
	}

	/**
	 * A new descriptor with the values of this one, overwritten by the values that are set in
	 * other.
	 */
	EXXServiceDescriptor merge(EXXServiceDescriptor other)
	{
		EXXServiceDescriptor result = new EXXServiceDescriptor(this);
		if (other != null)
		{
			if (other.brokerID != null) result.brokerID = other.brokerID;
			if (other.serverAddress != null) result.serverAddress = other.serverAddress;
			if (other.userID != null) result.userID = other.userID;
			if (other.password != null) result.password = other.password;
			if (other.newPassword != null) result.newPassword = other.newPassword;
			if (other.rpcUserID != null) result.rpcUserID = other.rpcUserID;
			if (other.rpcPassword != null) result.rpcPassword = other.rpcPassword;
			if (other.passwordEncryption != null) result.passwordEncryption = other.passwordEncryption;
			if (other.encryptionLevel != null) result.encryptionLevel = other.encryptionLevel;
			if (other.compression != null) result.compression = other.compression;
			if (other.compressionLevel != null) result.compressionLevel = other.compressionLevel;
			if (other.naturalLibrary != null) result.naturalLibrary = other.naturalLibrary;
			if (other.naturalSecurity != null) result.naturalSecurity = other.naturalSecurity;
			if (other.useSecurity != null) result.useSecurity = other.useSecurity;
			if (other.useCodePage != null) result.useCodePage = other.useCodePage;
			if (other.characterEncoding != null) result.characterEncoding = other.characterEncoding;
			if (other.waitTime != null) result.waitTime = other.waitTime;
		}
		return result;
	}

	int setValues(Properties properties)
	{
		return setValues(properties, true);
	}

	/**
	 * Takes the exx-... values (exx-brokerID, exx-service, exx-userID, exx-password, ...; names
	 * without case) of the properties.
	 * @param overwrite false keeps the values that are already set
	 * @return the number of exx-... values found
	 */
	int setValues(Properties properties, boolean overwrite)
	{
		int count = 0;
		for (String key : properties.stringPropertyNames())
		{
			String value = properties.getProperty(key);
			if (key.equalsIgnoreCase("exx-brokerID"))
			{
				if (overwrite || brokerID == null) brokerID = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-service"))
			{
				if (overwrite || serverAddress == null) serverAddress = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-userID"))
			{
				if (overwrite || userID == null) userID = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-password"))
			{
				if (overwrite || password == null) password = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-new-password"))
			{
				if (overwrite || newPassword == null) newPassword = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-rpc-userID"))
			{
				if (overwrite || rpcUserID == null) rpcUserID = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-rpc-password"))
			{
				if (overwrite || rpcPassword == null) rpcPassword = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-password-encryption"))
			{
				if (overwrite || passwordEncryption == null) passwordEncryption = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-encryption-level"))
			{
				if (overwrite || encryptionLevel == null) encryptionLevel = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-compression"))
			{
				if (overwrite || compression == null) compression = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-compresslevel"))
			{
				if (overwrite || compressionLevel == null) compressionLevel = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-natural-library"))
			{
				if (overwrite || naturalLibrary == null) naturalLibrary = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-natural-security"))
			{
				if (overwrite || naturalSecurity == null) naturalSecurity = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-use-security"))
			{
				if (overwrite || useSecurity == null) useSecurity = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-use-codepage"))
			{
				if (overwrite || useCodePage == null) useCodePage = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-character-encoding"))
			{
				if (overwrite || characterEncoding == null) characterEncoding = value;
				count++;
			}
			else if (key.equalsIgnoreCase("exx-wait-time"))
			{
				if (overwrite || waitTime == null) waitTime = value;
				count++;
			}
		}
		return count;
	}

	String getBrokerID()
	{
		return brokerID;
	}

	void setBrokerID(String value)
	{
		brokerID = value;
	}

	String getServerAddress()
	{
		return serverAddress;
	}

	void setServerAddress(String value)
	{
		serverAddress = value;
	}

	String getUserID()
	{
		return userID;
	}

	void setUserID(String value)
	{
		userID = value;
	}

	String getPassword()
	{
		return password;
	}

	void setPassword(String value)
	{
		password = value;
	}

	String getNewPassword()
	{
		return newPassword;
	}

	void setNewPassword(String value)
	{
		newPassword = value;
	}

	String getRpcUserID()
	{
		return rpcUserID;
	}

	void setRpcUserID(String value)
	{
		rpcUserID = value;
	}

	String getRpcPassword()
	{
		return rpcPassword;
	}

	void setRpcPassword(String value)
	{
		rpcPassword = value;
	}

	String getPasswordEncryption()
	{
		return passwordEncryption;
	}

	void setPasswordEncryption(String value)
	{
		passwordEncryption = value;
	}

	String getEncryptionLevel()
	{
		return encryptionLevel;
	}

	void setEncryptionLevel(String value)
	{
		encryptionLevel = value;
	}

	String getCompression()
	{
		return compression;
	}

	void setCompression(String value)
	{
		compression = value;
	}

	String getCompressionLevel()
	{
		return compressionLevel;
	}

	void setCompressionLevel(String value)
	{
		compressionLevel = value;
	}

	String getNaturalLibrary()
	{
		return naturalLibrary;
	}

	void setNaturalLibrary(String value)
	{
		naturalLibrary = value;
	}

	String getNaturalSecurity()
	{
		return naturalSecurity;
	}

	void setNaturalSecurity(String value)
	{
		naturalSecurity = value;
	}

	String getUseSecurity()
	{
		return useSecurity;
	}

	void setUseSecurity(String value)
	{
		useSecurity = value;
	}

	String getUseCodePage()
	{
		return useCodePage;
	}

	void setUseCodePage(String value)
	{
		useCodePage = value;
	}

	String getCharacterEncoding()
	{
		return characterEncoding;
	}

	void setCharacterEncoding(String value)
	{
		characterEncoding = value;
	}

	String getWaitTime()
	{
		return waitTime;
	}

	void setWaitTime(String value)
	{
		waitTime = value;
	}
}
