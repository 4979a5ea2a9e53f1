/*
 * Holds one client or server entry as package-visible fields, which code in the same package fills
 * in, because the class itself offers getters and no setters. Each getter returns its field
 * exactly as stored. print writes the inherited part through super.print, then a dashed separator,
 * then most fields of this record as labeled lines. Until the fields are filled in, numbers read
 * 0, flags read false and strings read null.
 */
package com.zallador.entirex.cis;

/**
 * Client/Server Info Record.
 */
public class InfoRecordClientServer extends InfoRecord
{

    /** String fields */
	String
		userId,
		token,
		physicalUserIdChar,
		waitConversationType,
		waitServerClass,
		waitServerName,
		waitService,
		ipAddress,
		hostName,
		applicationName,
		applicationType,
		applicationVersion,
		ipv6Address,
		rpcMarker,
		rpcLibraryName,
		rpcProgramName,
		processID,
		threadID;

	/**
	 * The array is sized at 28 bytes when the object is built, so it is never null unless code in
	 * the package replaces it.
	 */
	byte[] physicalUserId = new byte[28];


	/** Short fields */
	short
		charSet,
		endian,
		status;

	/** Byte fields */
	byte
		receiveOption,
		attachManager;

	/** Integer fields */
	int
		activeConversations,
		activeServers,
		lastActivityTime,
		nonActivityTimeout,
		waitNew,
		numberWaitNew,
		waitOld,
		numberWaitOld,
		totalNumberConversations,
		totalNumberUnitsOfWork,
		authorizationSuccess,
		authorizationFail,
		createTime,
		sequenceNumber;

	/** Byte arrays */
	byte[]
		notUsed = new byte[2],
		reservedEetbinfoV73_1 = new byte[32],
		reservedEetbinfoV73_3 = new byte[32];

	/** Booleans */
	boolean
		adabasReplicatorFlag,
		singleConversationMode,
		singleConversationModePrefetch,
		roaming;

    /** getter for physicalUserId */
    public byte[] getPhysicalUserId() {
        // Returns the record's own array rather than a copy, so a caller that writes into it
        // changes what this record holds.
        return physicalUserId;
    }
    /**
     * The getters below add no checks or conversions; a field that was never set returns Java's
     * default of 0, false or null.
     */
    public int getActiveConversations() {
        return activeConversations;
    }
    public int getActiveServers() {
        return activeServers;
    }
    public String getApplicationName() {
        return applicationName;
    }
    public String getApplicationType() {
        return applicationType;
    }
    public String getApplicationVersion() {
        return applicationVersion;
    }
    public byte getAttachManager() {
        return attachManager;
    }
    public int getAuthorizationFail() {
        return authorizationFail;
    }
    public int getAuthorizationSuccess() {
        return authorizationSuccess;
    }
    /**
     * charSet, endian and status are returned as raw numeric codes; nothing in this class maps
     * them to names or meanings.
     */
    public short getCharSet() {
        return charSet;
    }
    public int getCreateTime() {
        return createTime;
    }
    public short getEndian() {
        return endian;
    }
    public String getHostName() {
        return hostName;
    }
    public String getIpAddress() {
        return ipAddress;
    }
    public String getIpv6Address() {
        return ipv6Address;
    }
    public int getLastActivityTime() {
        return lastActivityTime;
    }
    public int getNonActivityTimeout() {
        return nonActivityTimeout;
    }
    public int getNumberWaitNew() {
        return numberWaitNew;
    }
    public int getNumberWaitOld() {
        return numberWaitOld;
    }
    public String getPhysicalUserIdChar() {
        return physicalUserIdChar;
    }
    public String getProcessID() {
        return processID;
    }
    public byte getReceiveOption() {
        return receiveOption;
    }
    public String getRpcLibraryName() {
        return rpcLibraryName;
    }
    public String getRpcProgramName() {
        return rpcProgramName;
    }
    public short getStatus() {
        return status;
    }
    public String getThreadID() {
        return threadID;
    }
    public String getToken() {
        return token;
    }
    public int getTotalNumberConversations() {
        return totalNumberConversations;
    }
    public int getTotalNumberUnitsOfWork() {
        return totalNumberUnitsOfWork;
    }
    public String getUserId() {
        return userId;
    }
    public String getWaitConversationType() {
        return waitConversationType;
    }
    public int getWaitNew() {
        return waitNew;
    }
    public int getWaitOld() {
        return waitOld;
    }
    public String getWaitServerClass() {
        return waitServerClass;
    }
    public String getWaitServerName() {
        return waitServerName;
    }
    public String getWaitService() {
        return waitService;
    }
    /**
     * The four boolean flags have no separate raw code kept alongside them, so their getters are
     * the only source for these values.
     */
    public boolean isAdabasReplicatorFlag() {
        return adabasReplicatorFlag;
    }
    public boolean isSingleConversationMode() {
        return singleConversationMode;
    }
    public boolean isSingleConversationModePrefetch() {
        return singleConversationModePrefetch;
    }
    public boolean isRoaming() {
        return roaming;
    }
    public String getRpcMarker() {
        return rpcMarker;
    }
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /** Dumps the object. */
    public void print(java.io.PrintStream out)
    {
        // The base class prints first, so its lines always come before the separator and this
        // record's own fields.
        super.print(out);

        out.println("-------------------------------------------------------------------------------------------");

		// Framing each value with > and < makes empty strings and leading or trailing blanks
		// visible; a null string prints as "null" between the markers.
		out.println("User ID: >" + userId + "<");
		out.println("Token: >" + token + "<");

        out.println("Physical User Id: >" + physicalUserId + "<");
        out.println("Physical User Id Char: >" + physicalUserIdChar + "<");

        out.println("Character set: >" + charSet + "<");
        out.println("Endian: >" + endian + "<");
        out.println("Status: >" + status + "<");

        out.println("Wait for conversation type: >" + waitConversationType + "<");
        // The three wait fields are joined with slashes on one line, so a missing part shows up as
        // "null" in its slot, as in >null/name/svc<.
        out.println("Service: >" + waitServerClass + "/" + waitServerName + "/" + waitService + "<");
        out.println("Active conversations: >" + activeConversations + "<");
        out.println("Active servers: >" + activeServers + "<");
        out.println("Last activity: >" + lastActivityTime + "<");
        out.println("Non activity: >" + nonActivityTimeout + "<");
        out.println("Wait for new conversations: >" + waitNew + "<");
        out.println("Number new: >" + numberWaitNew + "<");
        out.println("Wait for old conversations: >" + waitOld + "<");
        out.println("Number old: >" + numberWaitOld + "<");
        out.println("Total number conversations: >" + totalNumberConversations + "<");
        out.println("Total number units of work: >" + totalNumberUnitsOfWork + "<");
        out.println("IP address: >" + ipAddress + "<");
        out.println("Host name: >" + hostName + "<");
        out.println("Receive option: >" + receiveOption + "<");
        out.println("Attach manager: >" + attachManager + "<");
        out.println("Application Name: >" + applicationName + "<");
        out.println("Application Type: >" + applicationType + "<");
        out.println("Authorization Success Counter: >" + authorizationSuccess + "<");
        out.println("Authorization Fail Counter: >" + authorizationFail + "<");

        // createTime is seconds since 1970-01-01
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Month index 0 is January, and the calendar comes from getInstance, so this start point
        // is midnight in the default time zone; the six-argument set leaves the millisecond field
        // as it was.
        cal.set(1970,0,1,0,0,0);
        // Adding seconds carries over into minutes, hours and days: createTime 86400 moves the
        // calendar forward exactly one day, and 90 moves it to 00:01:30. A negative value moves it
        // back before the start point.
        cal.add(java.util.Calendar.SECOND, createTime);
        // Both the raw seconds and the converted date are printed, so the stored number can still
        // be checked when the converted date looks off.
        out.println("Creation Time: >" + createTime + "<, >" + cal.getTime() + "<");

        out.println("RPC Library Name: >" + rpcLibraryName + "<");
        out.println("RPC Program Name: >" + rpcProgramName + "<");
        out.println("Sequence Number: >" + sequenceNumber + "<");
        out.println("Application Version: >" + applicationVersion + "<");
        out.println("IPV6 Address: >" + ipv6Address + "<");
        // The boolean flags print as true or false with no translation into labels.
        out.println("adabasReplicatorFlag: >" + adabasReplicatorFlag + "<");
        out.println("singleConversationMode: >" + singleConversationMode + "<");
        out.println("singleConversationModePrefetch: >" + singleConversationModePrefetch + "<");
        out.println("roaming: >" + roaming + "<");
        out.println("rpcMarker: >" + rpcMarker + "<");
        out.println("processID: >" + processID + "<");
        // The dump ends with threadID and no closing separator, so the next output follows right
        // after it.
        out.println("threadID: >" + threadID + "<");

    }
}
