package com.zallador.entirex.cis;

import java.io.PrintStream;

public class InfoRecordBroker extends InfoRecord
{
	String platformName;
	int runtime;
	int numberActiveWorkers;
	int numberDefinedLongBuffers;
	int numberActiveLongBuffers;
	int highestNumberLongBuffers;
	int numberDefinedShortBuffers;
	int numberActiveShortBuffers;
	int highestNumberShortBuffers;
	int sizeLongBuffer;
	int sizeShortBuffer;
	int numberDefinedServices;
	int numberActiveServices;
	int numberDefinedServers;
	int numberActiveServers;
	int highestNumberServers;
	int numberDefinedClients;
    int numberActiveClients;
	int highestNumberClients;
	int numberActiveConversations;
	int highestNumberConversations;
	short traceLevel;
	int maxNumberActiveUnitsOfWorks;
	int maxMessagesActiveUnitsOfWorks;
	int maxUnitsOfWorkLifetime;
	int maxSizeMessage;
	int numberUnitsOfWork;
	boolean storeUnitOfWorks;
	byte startUpPersistentStore;
	byte uowStatusLifetimeMultiplier;
	boolean defaultStatusUnitOfWork;
	String accounting;
	boolean authorizationDefault;
	int sslPort;
	boolean newUOWMessages;
	boolean snmpLicensed;
	String detailedPlatformName;
	String persistentStoreType;
	boolean publishAndSubscribe;
	byte highestApiVersion;
	byte highestCisVersion;
	boolean pstoreConnected;
	int numberDefinedTopics;
	int numberActiveTopics;
	int numberDefinedSubscribers;
	int numberActiveSubscribers;
	int highestNumberSubscribers;
	int numberDefinedPublishers;
	int numberActivePublishers;
	int highestNumberPublishers;
	int numberDefinedPublications;
	int highestNumberPublications;
	int numberActiveAttachServers;
	int additionalLifetime;
	String version;
	String licenseExpirationDate;
	byte securityType;
	boolean accountingEnabled;
	int freeConversationControlBlocks;
	int freeParticipantControlBlocks;
	int freeParticipantControlBlocksExtensions;
	int freeServiceControlBlocks;
	int freeServiceControlBlocksExtensions;
	int freeSubscriberControlBlocks;
	int freeTopicControlBlocks;
	int freeTopicControlBlocksExtensions;
	int freeTimeOutQueueEntries;
	int freeUnitOfWorksControlBlocks;
	int communicationBuffers;
	int communicationBufferSlots;
	int freeCommunicationBufferSlots;
	int commandlogFilter;
	int activeCommandlogFilter;
	boolean commandLogging;
	boolean commandLoggingEnabled;
	String attributeFileName;
	String logFileName;
	int logFileSize;
	String licenseFileName;
	int maxSizeCommandLogFile;
	String commandLogFileName;
	int sizeCommandLogFile;
	String closedCommandLogFileName;
	int sizeClosedCommandLogFile;
	String accountingFileName;
	int sizeAccountingFile;
	int controlInterval;
	int maxNumberTakeoverAttemps;
	String brokerRunMode;
	String partnerClusterAddress;
	int cmdlogSwitchesBySize;
	int cmdlogSwitchesByCIS;
    int clientTimeout;
    int numberWorkQueueEntries;
    int storageSize;
    int highestStorageSize;
    int maxStorageSize;
    String brokerIdentifier;
    String hostName;
    String sysplexName;
    boolean autoLogon;
    boolean dynamicMemoryManagement;
    boolean dynamicWorkerManagement;
    boolean serviceUpdates;
    boolean topicUpdates;
    boolean transportNet;
    boolean transportSsl;
    boolean transportTcp;
    int trapError;
	long cpuMicroseconds = -1;
	int cpuPercentage = -1;
	boolean applicationMonitoring;
	String collectorBrokerIdentifier;
	String processID;
	String threadID;

    /**
     * Method to access <code>accounting</code>
     * @return broker accounting attribute
     */
	public String getAccounting()
	{
		return accounting;
	}

    /**
     * Method to access <code>accountingFileName</code>
     * @return the file name of the accounting file
     */
	public String getAccountingFileName()
	{
		return accountingFileName;
	}

    /**
     * Method to access <code>activeCommandlogFilter</code>
     * @return command logging statistics
     */
	public int getActiveCommandlogFilter()
	{
		return activeCommandlogFilter;
	}

    /**
     * Method to access <code>additionalLifetime</code>
     * @return the lifetime of a "completed" conversation in seconds
     */
	public int getAdditionalLifetime()
	{
		return additionalLifetime;
	}

    /**
     * Method to access <code>attributeFileName</code>
     * @return the attribute file name of the broker
     */
	public String getAttributeFileName()
	{
		return attributeFileName;
	}

    /**
     * Method to access <code>brokerIdentifier</code>
     * @return the UUID of the broker
     */
	public String getBrokerIdentifier()
	{
		return brokerIdentifier;
	}

    /**
     * Method to access <code>brokerRunMode</code>
     * @return the run mode of a broker "normal" or "takeover"
     */
	public String getBrokerRunMode()
	{
		return brokerRunMode;
	}

	/**
	 * Method to access <code>clientTimeout</code>
	 * @return the timeout in seconds for waiting for a client reply to a broker PING command.
	 */
	public int getClientTimeout()
	{
		return clientTimeout;
	}

    /**
     * Method to access <code>closedCommandLogFileName</code>
     * @return the name of a closed command log file (with full path)
     */
	public String getClosedCommandLogFileName()
	{
		return closedCommandLogFileName;
	}

	/**
	 * Method to access <code>cmdlogSwitchesByCIS</code>
	 * @return number of command log file switches requested by CIS
	 */
	public int getCmdlogSwitchesByCIS()
	{
		return cmdlogSwitchesByCIS;
	}

	/**
	 * Method to access <code>cmdlogSwitchesBySize</code>
	 * @return number of command log file switches caused by size
	 */
	public int getCmdlogSwitchesBySize()
	{
		return cmdlogSwitchesBySize;
	}

    /**
     * Method to access <code>commandLogFileName</code>
     * @return the name of an open command log file (with full path)
     */
	public String getCommandLogFileName()
	{
		return commandLogFileName;
	}

    /**
     * Method to access <code>commandlogFilter</code>
     * @return commandLogFilter setting
     */
	public int getCommandlogFilter()
	{
		return commandlogFilter;
	}

    /**
     * Method to access <code>communicationBuffers</code>
     * @return communication buffers
     */
	public int getCommunicationBuffers()
	{
		return communicationBuffers;
	}

    /**
     * Method to access <code>communicationBufferSlots</code>
     * @return communication buffer slots
     */
	public int getCommunicationBufferSlots()
	{
		return communicationBufferSlots;
	}

    /**
     * Method to access <code>controlInterval</code>
     * @return time interval for CONTROL commands
     */
	public int getControlInterval()
	{
		return controlInterval;
	}

    /**
     * Method to get the collector broker identifier.
     * @return the collector broker UUID
     */
    public String getCollectorBrokerIdentifier()
    {
        return collectorBrokerIdentifier;
    }

	/**
	 * Method to access <code>freeCommunicationBufferSlots</code>
	 * @return number of free communication buffer slots
	 */
	public int getFreeCommunicationBufferSlots()
	{
		return freeCommunicationBufferSlots;
	}

    /**
     * Method to access <code>freeConversationControlBlocks</code>
     * @return free conversation control blocks
     */
	public int getFreeConversationControlBlocks()
	{
		return freeConversationControlBlocks;
	}

	/**
	 * Method to access <code>freeParticipantControlBlocks</code>
	 * @return number of free participant control blocks
	 */
	public int getFreeParticipantControlBlocks()
	{
		return freeParticipantControlBlocks;
	}

	/**
	 * Method to access <code>freeParticipantControlBlocksExtensions</code>
	 * @return number of free participant control block extensions
	 */
	public int getFreeParticipantControlBlocksExtensions()
	{
		return freeParticipantControlBlocksExtensions;
	}

    /**
     * Method to access <code>freeServiceControlBlocks</code>
     * @return free service control blocks
     */
	public int getFreeServiceControlBlocks()
	{
		return freeServiceControlBlocks;
	}

	/**
	 * Method to access <code>freeServiceControlBlocksExtensions</code>
	 * @return number of free service control block extensions
	 */
	public int getFreeServiceControlBlocksExtensions()
	{
		return freeServiceControlBlocksExtensions;
	}

	/**
	 * Method to access <code>freeSubscriberControlBlocks</code>
	 * @return number of free subscriber control blocks
	 */
	public int getFreeSubscriberControlBlocks()
	{
		return freeSubscriberControlBlocks;
	}

    /**
     * Method to access <code>freeTimeOutQueueEntries</code>
     * @return free timeout queue entries
     */
	public int getFreeTimeOutQueueEntries()
	{
		return freeTimeOutQueueEntries;
	}

    /**
     * Method to access <code>freeTopicControlBlocks</code>
     * @return number of free topic control blocks
     */
	public int getFreeTopicControlBlocks()
	{
		return freeTopicControlBlocks;
	}

	/**
	 * Method to access <code>freeTopicControlBlocksExtensions</code>
	 * @return number of free topic control block extensions
	 */
	public int getFreeTopicControlBlocksExtensions()
	{
		return freeTopicControlBlocksExtensions;
	}

    /**
     * Method to access <code>freeUnitOfWorksControlBlocks</code>
     * @return free unit of work queue entries
     */
	public int getFreeUnitOfWorksControlBlocks()
	{
		return freeUnitOfWorksControlBlocks;
	}

    /**
     * Method to access <code>highestApiVersion</code>
     * @return number of broker's highest demonstrated API version
     */
	public byte getHighestApiVersion()
	{
		return highestApiVersion;
	}

    /**
     * Method to access <code>highestCisVersion</code>
     * @return the last successfully completed conversion from the specified
     * Cis version to the latest Cis version.
     */
	public byte getHighestCisVersion()
	{
		return highestCisVersion;
	}

    /**
     * Method to access <code>highestNumberClients</code>
     * @return highest number of the broker's active clients
     */
	public int getHighestNumberClients()
	{
		return highestNumberClients;
	}

    /**
     * Method to access <code>highestNumberConversations</code>
     * @return highest number of the broker's conversations
     */
	public int getHighestNumberConversations()
	{
		return highestNumberConversations;
	}

    /**
     * Method to access <code>highestNumberLongBuffers</code>
     * @return highest number of broker's long buffers
     */
	public int getHighestNumberLongBuffers()
	{
		return highestNumberLongBuffers;
	}

    /**
     * Method to access <code>highestNumberPublications</code>
     * @return number of the broker's highest number of publications
     */
	public int getHighestNumberPublications()
	{
		return highestNumberPublications;
	}

    /**
     * Method to access <code>highestNumberPublishers</code>
     * @return number of the broker's highest number of publish clients
     */
	public int getHighestNumberPublishers()
	{
		return highestNumberPublishers;
	}

    /**
     * Method to access <code>highestNumberServers</code>
     * @return highest number of the broker's active servers
     */
	public int getHighestNumberServers()
	{
		return highestNumberServers;
	}

    /**
     * Method to access <code>highestNumberShortBuffers</code>
     * @return highest number of broker's short buffers
     */
	public int getHighestNumberShortBuffers()
	{
		return highestNumberShortBuffers;
	}

    /**
     * Method to access <code>highestNumberSubscribers</code>
     * @return number of the broker's highest number of subscribers
     */
	public int getHighestNumberSubscribers()
	{
		return highestNumberSubscribers;
	}

    /**
     * Method to access <code>highestStorageSize</code>
     * @return highest amount of broker storage (in Byte)
     */
	public int getHighestStorageSize()
	{
		return highestStorageSize;
	}

    /**
     * Method to access <code>hostName</code>
     * @return hostname and ports of the broker
     */
	public String getHostName()
	{
		return hostName;
	}

    /**
     * Method to access <code>licenseExpirationDate</code>
     * @return the expiration date of license
     */
	public String getLicenseExpirationDate()
	{
		return licenseExpirationDate;
	}

    /**
     * Method to access <code>licenseFileName</code>
     * @return the name of the license file
     */
	public String getLicenseFileName()
	{
		return licenseFileName;
	}

    /**
     * Method to access <code>logFileName</code>
     * @return the name of the log file
     */
	public String getLogFileName()
	{
		return logFileName;
	}

    /**
     * Method to access <code>logFileSize</code>
     * @return the size of the log file
     */
	public int getLogFileSize()
	{
		return logFileSize;
	}

    /**
     * Method to access <code>maxMessagesActiveUnitsOfWorks</code>
     * @return the broker's limit for message in active units of work
     */
	public int getMaxMessagesActiveUnitsOfWorks()
	{
		return maxMessagesActiveUnitsOfWorks;
	}

    /**
     * Method to access <code>maxNumberActiveUnitsOfWorks</code>
     * @return the broker's limit for active units of work
     */
	public int getMaxNumberActiveUnitsOfWorks()
	{
		return maxNumberActiveUnitsOfWorks;
	}

    /**
     * Method to access <code>maxNumberTakeoverAttemps</code>
     * @return the max number of takeover attempts
     */
	public int getMaxNumberTakeoverAttemps()
	{
		return maxNumberTakeoverAttemps;
	}

    /**
     * Method to access <code>maxSizeCommandLogFile</code>
     * @return the max size of command log
     */
	public int getMaxSizeCommandLogFile()
	{
		return maxSizeCommandLogFile;
	}

    /**
     * Method to access <code>maxSizeMessage</code>
     * @return the broker's maximum size of a message
     */
	public int getMaxSizeMessage()
	{
		return maxSizeMessage;
	}

    /**
     * Method to access <code>maxStorageSize</code>
     * @return maximum amount of broker storage
     */
	public int getMaxStorageSize()
	{
		return maxStorageSize;
	}

    /**
     * Method to access <code>maxUnitsOfWorkLifetime</code>
     * @return the broker's limit in seconds for persistence of a persistent unit of work
     */
	public int getMaxUnitsOfWorkLifetime()
	{
		return maxUnitsOfWorkLifetime;
	}

    /**
     * Method to access <code>numberActiveAttachServers</code>
     * @return number of the broker's active attach servers
     */
	public int getNumberActiveAttachServers()
	{
		return numberActiveAttachServers;
	}

    /**
     * Method to access <code>numberActiveClients</code>
     * @return number of the broker's active clients
     */
	public int getNumberActiveClients()
	{
		return numberActiveClients;
	}

    /**
     * Method to access <code>numberActiveConversations</code>
     * @return number of the broker's conversations
     */
	public int getNumberActiveConversations()
	{
		return numberActiveConversations;
	}

    /**
     * Method to access <code>numberActiveLongBuffers</code>
     * @return number of broker's active long buffers
     */
	public int getNumberActiveLongBuffers()
	{
		return numberActiveLongBuffers;
	}

    /**
     * Method to access <code>numberActivePublishers</code>
     * @return number of active publish clients
     */
	public int getNumberActivePublishers()
	{
		return numberActivePublishers;
	}

    /**
     * Method to access <code>numberActiveServers</code>
     * @return number of active servers
     */
	public int getNumberActiveServers()
	{
		return numberActiveServers;
	}

    /**
     * Method to access <code>numberActiveServices</code>
     * @return number of broker's active services
     */
	public int getNumberActiveServices()
	{
		return numberActiveServices;
	}

    /**
     * Method to access <code>numberActiveShortBuffers</code>
     * @return number of broker's active short buffers
     */
	public int getNumberActiveShortBuffers()
	{
		return numberActiveShortBuffers;
	}

    /**
     * Method to access <code>numberActiveSubscribers</code>
     * @return number of active subscribers
     */
	public int getNumberActiveSubscribers()
	{
		return numberActiveSubscribers;
	}

    /**
     * Method to access <code>numberActiveTopics</code>
     * @return the number of active topics of the broker
     */
	public int getNumberActiveTopics()
	{
		return numberActiveTopics;
	}

	/**
	 * Method to access <code>numberActiveWorkers</code>
	 * @return number of active worker threads.
	 */
	public int getNumberActiveWorkers()
	{
		return numberActiveWorkers;
	}

    /**
     * Method to access <code>numberDefinedClients</code>
     * @return the maximum number of clients of the broker
     */
	public int getNumberDefinedClients()
	{
		return numberDefinedClients;
	}

    /**
     * Method to access <code>numberDefinedLongBuffers</code>
     * @return number of broker's defined long buffers
     */
	public int getNumberDefinedLongBuffers()
	{
		return numberDefinedLongBuffers;
	}

    /**
     * Method to access <code>numberDefinedPublications</code>
     * @return the broker's maximum number of publications
     */
	public int getNumberDefinedPublications()
	{
		return numberDefinedPublications;
	}

    /**
     * Method to access <code>numberDefinedPublishers</code>
     * @return the broker's maximum number of publish clients
     */
	public int getNumberDefinedPublishers()
	{
		return numberDefinedPublishers;
	}

    /**
     * Method to access <code>numberDefinedServers</code>
     * @return the maximum number of servers of the broker
     */
	public int getNumberDefinedServers()
	{
		return numberDefinedServers;
	}

    /**
     * Method to access <code>numberDefinedServices</code>
     * @return maximum number of broker's services
     */
	public int getNumberDefinedServices()
	{
		return numberDefinedServices;
	}

    /**
     * Method to access <code>numberDefinedShortBuffers</code>
     * @return number of broker's defined short buffers
     */
	public int getNumberDefinedShortBuffers()
	{
		return numberDefinedShortBuffers;
	}

    /**
     * Method to access <code>numberDefinedSubscribers</code>
     * @return the broker's maximum number of subscribers
     */
	public int getNumberDefinedSubscribers()
	{
		return numberDefinedSubscribers;
	}

    /**
     * Method to access <code>numberDefinedTopics</code>
     * @return number of topics of the broker
     */
	public int getNumberDefinedTopics()
	{
		return numberDefinedTopics;
	}

    /**
     * Method to access <code>numberUnitsOfWork</code>
     * @return the broker's maximum number of units of work
     */
	public int getNumberUnitsOfWork()
	{
		return numberUnitsOfWork;
	}

	/**
	 * Method to access <code>numberWorkQueueEntries</code>
	 * @return number of work queue entries
	 */
	public int getNumberWorkQueueEntries()
	{
		return numberWorkQueueEntries;
	}

    /**
     * Method to access <code>partnerClusterAddress</code>
     * @return the address of the partner cluster
     */
	public String getPartnerClusterAddress()
	{
		return partnerClusterAddress;
	}

    /**
     * Method to access <code>persistentStoreType</code>
     * @return persistentStoreType
     */
	public String getPersistentStoreType()
	{
		return persistentStoreType;
	}

    /**
     * Method to access <code>platformName</code>
     * @return the platform name of the broker
     */
    public String getPlatformName()
    {
        return platformName;
    }

    /**
     * Method to access <code>processID</code>
     * @return the broker's process id
     */
    public String  getProcessID()
    {
        return processID;
    }

    /**
     * Method to access <code>threadID</code>
     * @return the infoReply's broker platform thread id
     */
    public String  getThreadID()
    {
        return threadID;
    }

  /**
     * Method to access <code>detailedPlatformName</code>
     * @return the detailed platform name of the broker
     */
	public String getDetailedPlatformName()
	{
		return detailedPlatformName;
	}

    /**
     * Method to access <code>runtime</code>
     * @return the runtime of the broker
     */
	public int getRuntime()
	{
		return runtime;
	}

    /**
     * Method to access <code>securityType</code>
     * @return the security type
     * <ul>
     * <li><code>0</code>: there is no security interface installed and broker security is disabled.</li>
     * <li><code>1</code>: broker security is supported and enabled</li>
     * <li><code>2</code>: broker security is supported but not enabled</li>
     * <li><code>3</code>: broker security is supported but not licensed</li>
     * </ul>
     */
	public byte getSecurityType()
	{
		return securityType;
	}

    /**
     * Method to access <code>sizeAccountingFile</code>
     * @return the size of accounting file
     */
	public int getSizeAccountingFile()
	{
		return sizeAccountingFile;
	}

    /**
     * Method to access <code>sizeClosedCommandLogFile</code>
     * @return the size of the closed command log file
     */
	public int getSizeClosedCommandLogFile()
	{
		return sizeClosedCommandLogFile;
	}

    /**
     * Method to access <code>sizeCommandLogFile</code>
     * @return  size of open command log
     */
	public int getSizeCommandLogFile()
	{
		return sizeCommandLogFile;
	}

    /**
     * Method to access <code>sizeLongBuffer</code>
     * @return size of broker's long buffers
     */
	public int getSizeLongBuffer()
	{
		return sizeLongBuffer;
	}

    /**
     * Method to access <code>sizeShortBuffer</code>
     * @return size of broker's short buffers
     */
	public int getSizeShortBuffer()
	{
		return sizeShortBuffer;
	}

    /**
     * Method to access <code>sslPort</code>
     * @return the SSL port of the broker
     */
	public int getSslPort()
	{
		return sslPort;
	}

    /**
     * Method to access <code>startUpPersistentStore</code>
     * @return 0: no persistent storage
     * <br>1: internal persistent store
     * <br>2: external persistent store
     */
	public byte getStartUpPersistentStore()
	{
		return startUpPersistentStore;
	}

    /**
     * Method to access <code>storageSize</code>
     * @return used amount of broker storage (in Byte)
     */
	public int getStorageSize()
	{
		return storageSize;
	}

    /**
     * Method to access <code>sysplexName</code>
     * @return name of the sysplex this broker is a member of
     */
	public String getSysplexName() {
        return sysplexName;
    }

    /**
     * Method to access <code>autoLogon</code>
     * @return indicates whether connect procedures for this node addresses are generated
     */
    public boolean isAutoLogon() {
        return autoLogon;
    }

    /**
     * Method to access <code>dynamicMemoryManagement</code>
     * @return indicates whether the broker allocates memory on-demand or in advance
     */
    public boolean isDynamicMemoryManagement() {
        return dynamicMemoryManagement;
    }

    /**
     * Method to access <code>dynamicWorkerManagement</code>
     * @return indicates whether the broker is configured to adjust the number of worker threads dynamically upon demand
     */
    public boolean isDynamicWorkerManagement() {
        return dynamicWorkerManagement;
    }

    /**
     * Method to access <code>accountingEnabled</code>
     * @return indicates whether the broker accounting enabled
     */
    public boolean isAccountingEnabled()
    {
        return accountingEnabled;
    }

    /**
     * Method to access <code>authorizationDefault</code>
     * @return the broker's default authorization setting
     */
	public boolean isAuthorizationDefault()
	{
		return authorizationDefault;
	}

    /**
     * Method to access <code>commandLogging</code>
     * @return if command logging is in one of its running states
     */
	public boolean isCommandLogging()
	{
		return commandLogging;
	}

	/**
	 * Method to access <code>commandLoggingEnabled</code>
	 * @return if command logging is enabled
	 */
	public boolean isCommandLoggingEnabled()
	{
		return commandLoggingEnabled;
	}

    /**
     * Method to access <code>defaultStatusUnitOfWork</code>
     * @return true if Default status is enabled
     */
	public boolean isDefaultStatusUnitOfWork()
	{
		return defaultStatusUnitOfWork;
	}

    /**
     * Method to access <code>newUOWMessages</code>
     * @return indicated whether it recognizes messages written to a UOW but not yet stored
     */
	public boolean isNewUOWMessages()
	{
		return newUOWMessages;
	}

    /**
     * Method to access <code>pstoreConnected</code>.
     * @return true if broker is connected to its external persistent
     * store and is able to process requests involving the persistent store.
     */
	public boolean isPstoreConnected()
	{
		return pstoreConnected;
	}

    /**
     * Method to access <code>publishAndSubscribe</code>.
     * @return publishAndSubscribe
     */
	public boolean isPublishAndSubscribe()
	{
		return publishAndSubscribe;
	}

    /**
     * Method to access <code>serviceUpdates</code>
     * @return indicates if service updates to clients are forwarded via the network
     */
    public boolean isServiceUpdates() {
        return serviceUpdates;
    }

    /**
     * Method to access <code>snmpLicensed</code>
     * @return true if a SNMP interface can be used
     */
	public boolean isSnmpLicensed()
	{
		return snmpLicensed;
	}

    /**
     * Method to access <code>storeUnitOfWorks</code>
     * @return storeUnitOfWorks
     */
	public boolean isStoreUnitOfWorks()
	{
		return storeUnitOfWorks;
	}

    /**
     * Method to access <code>topicUpdates</code>
     * @return indicates if topic updates to clients are forwarded via the network
     */
    public boolean isTopicUpdates() {
        return topicUpdates;
    }

    /**
     * Method to access <code>transportNet</code>
     * @return <code>true</code> if the <code>acinet</code> transport protocol is available
     */
    public boolean isTransportNet() {
        return transportNet;
    }

    /**
     * Method to access <code>transportSsl</code>
     * @return <code>true</code> if the <code>ssl</code> transport protocol is available
     */
    public boolean isTransportSsl() {
        return transportSsl;
    }

    /**
     * Method to access <code>transportTcp</code>
     * @return <code>true</code> if the <code>tcp</code> transport protocol is available
     */
    public boolean isTransportTcp() {
        return transportTcp;
    }

	/**
	 * Method to access <code>version</code>
	 * @return the version number
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Method to access <code>trapError</code>
	 * @return the broker's options concerning SNMP error trapping
	 */
	public int getTrapError()
	{
		return trapError;
	}

	/**
	 * Method to access <code>cpuMicroseconds</code>
	 * @return indicates the cpu consumption in µs, or -1 if not supported
	 */
	public long getCpuMicroseconds()
	{
		return cpuMicroseconds;
	}

	/**
	 * Method to access <code>cpuPercentage</code>
	 * @return indicates the cpu consumption in %, or -1 if not supported
	 */
	public int getCpuPercentage()
	{
		return cpuPercentage;
	}

    /**
     * Method to access <code>applicationMonitoring</code>
     * @return indicates that application monitoring is turned on or off
     */
    public boolean isApplicationMonitoring()
    {
        return applicationMonitoring;
    }

    /**
     * Method to access <code>uowStatusLifetimeMultiplier</code>.
     * @return uowStatusLifetimeMultiplier
     */
	public byte getUowStatusLifetimeMultiplier()
	{
		return uowStatusLifetimeMultiplier;
	}
    /**
     * Prints out plain information to <code>PrintStream</code> in a readable format.
     * @param out use <code>System.out</code>.
     */
    @Override
    public void print(PrintStream out)
    {
		  super.print(out);
        out.println("-------------------------------------------------------------------------------------------");
        out.println("PlatformName: >" + this.platformName + "<");
        out.println("Runtime: >" + this.runtime + "<");
        out.println("NumberDefinedLongBuffers: >" + this.numberDefinedLongBuffers + "<");
        out.println("NumberLongBuffers: >" + this.numberActiveLongBuffers + "<");
        out.println("HighestNumberLongBuffers: >" + this.highestNumberLongBuffers + "<");
        out.println("NumberDefinedShortBuffers: >" + this.numberDefinedShortBuffers + "<");
        out.println("NumberActiveShortBuffers: >" + this.numberActiveShortBuffers + "<");
        out.println("HighestNumberShortBuffers: >" + this.highestNumberShortBuffers + "<");
        out.println("SizeLongBuffer: >" + this.sizeLongBuffer + "<");
        out.println("SizeShortBuffer: >" + this.sizeShortBuffer + "<");
        out.println("NumberDefinedServices: >" + this.numberDefinedServices + "<");
        out.println("NumberActiveServices: >" + this.numberActiveServices + "<");
        out.println("NumberDefinedServers: >" + this.numberDefinedServers + "<");
        out.println("NumberActiveServers: >" + this.numberActiveServers + "<");
        out.println("HighestNumberServers: >" + this.highestNumberServers + "<");
        out.println("NumberDefinedClients: >" + this.numberDefinedClients + "<");
        out.println("NumberActiveClients: >" + this.numberActiveClients + "<");
        out.println("HighestNumberClients: >" + this.highestNumberClients + "<");
        out.println("NumberActiveConversations: >" + this.numberActiveConversations + "<");
        out.println("HighestNumberConversations: >" + this.highestNumberConversations + "<");
        out.println("TraceLevel: >" + this.traceLevel + "<");
        out.println("MaxNumberActiveUnitsOfWorks: >" + this.maxNumberActiveUnitsOfWorks + "<");
        out.println("MaxMessagesActiveUnitsOfWorks: >" + this.maxMessagesActiveUnitsOfWorks + "<");
        out.println("MaxUnitsOfWorkLifetime: >" + this.maxUnitsOfWorkLifetime + "<");
        out.println("MaxSizeMessage: >" + this.maxSizeMessage + "<");
        out.println("NumberUnitsOfWork: >" + this.numberUnitsOfWork + "<");
        out.println("StoreUnitOfWorks: >" + this.storeUnitOfWorks + "<");
        out.println("StartUpPersistentStore: >" + this.startUpPersistentStore + "<");
        out.println("UOWStatusLifetimeMultiplier: >" + this.uowStatusLifetimeMultiplier + "<");
        out.println("DefaultStatusUnitOfWork: >" + this.defaultStatusUnitOfWork + "<");
        out.println("Accounting: >" + this.accounting + "<");
        out.println("AuthorizationDefault: >" + this.authorizationDefault + "<");
        out.println("SSLPort: >" + this.sslPort + "<");
        out.println("NewUOWMessages: >" + this.newUOWMessages + "<");
        out.println("SNMPLicensed: >" + this.snmpLicensed + "<");
        out.println("DetailedPlatformName: >" + this.detailedPlatformName + "<");
        out.println("PersistentStoreType: >" + this.persistentStoreType + "<");
        out.println("PublishAndSubscribe: >" + this.publishAndSubscribe + "<");
        out.println("HighestApiVersion: >" + this.highestApiVersion + "<");
        out.println("HighestCisVersion: >" + this.highestCisVersion + "<");
        out.println("PstoreConnected: >" + this.pstoreConnected + "<");
        out.println("NumberDefinedTopics: >" + this.numberDefinedTopics + "<");
        out.println("NumberActiveTopics: >" + this.numberActiveTopics + "<");
        out.println("NumberDefinedSubscribers: >" + this.numberDefinedSubscribers + "<");
        out.println("NumberActiveSubscribers: >" + this.numberActiveSubscribers + "<");
        out.println("HighestNumberSubscribers: >" + this.highestNumberSubscribers + "<");
        out.println("NumberDefinedPublishers: >" + this.numberDefinedPublishers + "<");
        out.println("NumberActivePublishers: >" + this.numberActivePublishers + "<");
        out.println("HighestNumberPublishers: >" + this.highestNumberPublishers + "<");
        out.println("NumberDefinedPublications: >" + this.numberDefinedPublications + "<");
        out.println("HighestNumberPublications: >" + this.highestNumberPublications + "<");
        out.println("NumberActiveAttachServers: >" + this.numberActiveAttachServers + "<");
        out.println("AdditionalLifetime: >" + this.additionalLifetime + "<");
        out.println("Version: >" + this.version + "<");
        out.println("LicenseExpirationDate: >" + this.licenseExpirationDate + "<");
        out.println("SecurityType: >" + this.securityType + "<");
        out.println("AccountingEnabled: >" + this.accountingEnabled + "<");
        out.println("FreeConversationControlBlocks: >" + this.freeConversationControlBlocks + "<");
        out.println("FreeParticipantControlBlocks: >" + this.freeParticipantControlBlocks + "<");
        out.println("FreeParticipantControlBlocksExtensions: >" + this.freeParticipantControlBlocksExtensions + "<");
        out.println("FreeServiceControlBlocks: >" + this.freeServiceControlBlocks + "<");
        out.println("FreeServiceControlBlocksExtensions: >" + this.freeServiceControlBlocksExtensions + "<");
        out.println("FreeSubscriberControlBlocks: >" + this.freeSubscriberControlBlocks + "<");
        out.println("FreeTopicControlBlocks: >" + this.freeTopicControlBlocks + "<");
        out.println("FreeTopicControlBlocksExtensions: >" + this.freeTopicControlBlocksExtensions + "<");
        out.println("FreeTimeOutQueueEntries: >" + this.freeTimeOutQueueEntries + "<");
        out.println("FreeUnitOfWorksControlBlocks: >" + this.freeUnitOfWorksControlBlocks + "<");
        out.println("CommunicationBuffers: >" + this.communicationBuffers + "<");
        out.println("CommunicationBufferSlots: >" + this.communicationBufferSlots + "<");
        out.println("FreeCommunicationBufferSlots: >" + this.freeCommunicationBufferSlots + "<");
        out.println("CommandlogFilter: >" + this.commandlogFilter + "<");
        out.println("ActiveCommandlogFilter: >" + this.activeCommandlogFilter + "<");
        out.println("CommandLogging: >" + this.commandLogging + "<");
        out.println("CommandLoggingEnabled: >" + this.commandLoggingEnabled + "<");
        out.println("AttributeFileName: >" + this.attributeFileName + "<");
        out.println("LogFileName: >" + this.logFileName + "<");
        out.println("LogFileSize: >" + this.logFileSize + "<");
        out.println("LicenseFileName: >" + this.licenseFileName + "<");
        out.println("MaxSizeCommandLogFile: >" + this.maxSizeCommandLogFile + "<");
        out.println("CommandLogFileName: >" + this.commandLogFileName + "<");
        out.println("SizeCommandLogFile: >" + this.sizeCommandLogFile + "<");
        out.println("ClosedCommandLogFileName: >" + this.closedCommandLogFileName + "<");
        out.println("SizeClosedCommandLogFile: >" + this.sizeClosedCommandLogFile + "<");
        out.println("AccountingFileName: >" + this.accountingFileName + "<");
        out.println("SizeAccountingFile: >" + this.sizeAccountingFile + "<");
        out.println("ControlInterval: >" + this.controlInterval + "<");
        out.println("MaxNumberTakeoverAttemps: >" + this.maxNumberTakeoverAttemps + "<");
        out.println("BrokerRunMode: >" + this.brokerRunMode + "<");
        out.println("PartnerClusterAddress: >" + this.partnerClusterAddress + "<");
        out.println("CmdlogSwitchesBySize: >" + this.cmdlogSwitchesBySize + "<");
        out.println("CmdlogSwitchesByCIS: >" + this.cmdlogSwitchesByCIS + "<");
        out.println("clientTimeout: >" + this.clientTimeout + "<");
        out.println("numberWorkQueueEntries: >" + this.numberWorkQueueEntries + "<");
        out.println("storageSize: >" + this.storageSize + "<");
        out.println("highestStorageSize: >" + this.highestStorageSize + "<");
        out.println("maxStorageSize: >" + this.maxStorageSize + "<");
        out.println("brokerIdentifier: >" + this.brokerIdentifier + "<");
        out.println("hostName: >" + this.hostName + "<");
        out.println("sysplexName: >" + this.sysplexName + "<");
        out.println("autoLogon: >" + this.autoLogon + "<");
        out.println("dynamicMemoryManagement: >" + this.dynamicMemoryManagement + "<");
        out.println("dynamicWorkerManagement: >" + this.dynamicWorkerManagement + "<");
        out.println("serviceUpdates: >" + this.serviceUpdates + "<");
        out.println("topicUpdates: >" + this.topicUpdates + "<");
        out.println("transportNet: >" + this.transportNet + "<");
        out.println("transportSsl: >" + this.transportSsl + "<");
        out.println("transportTcp: >" + this.transportTcp + "<");
        out.println("trapError: >" + this.trapError + "<");
        out.println("cpuMicroseconds: >" + this.cpuMicroseconds + "<");
        out.println("cpuPercentage: >" + this.cpuPercentage + "<");
        out.println("applicationMonitoring: >" + this.applicationMonitoring + "<");
        out.println("collectorBrokerID: >" + this.collectorBrokerIdentifier + "<");
        out.println("processID: >" +this.processID + "<");
        out.println("threadID: >" +this.threadID + "<");
    }
}
