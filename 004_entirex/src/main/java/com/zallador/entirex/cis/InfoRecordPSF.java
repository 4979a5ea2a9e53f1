package com.zallador.entirex.cis;

/**
 * App EETB PSF Info Record.<p>
*/
public class InfoRecordPSF extends InfoRecord
{
	/**
	 * These timestamp-like values (uowStatusLifetime, uowPseudoTimeCreate and the timeUow fields)
	 * are held as Strings, unlike uowLifeTime, which is an int. They are printed as is, with no
	 * date conversion.
	 */
	String uowId,
		convId,
		senderUserId,
		senderToken,
		senderClass,
		senderServer,
		senderService,
		receiverUserId,
		receiverToken,
		receiverClass,
		receiverServer,
		receiverService,
        userStatus,
		uowStatusLifetime,
		uowPseudoTimeCreate,
		timeUowBackToAccept,
		timeUowCommitted,
		timeUowCreate;

    /**
     * Status and flag codes are kept as single bytes and exposed unchanged. Their meaning is not
     * decoded in this class.
     */
    byte uowStatus,   // UowStatus
        persistenceFlag, // PersFlag
        uowPersistentStatus;    // PersStatus

	/**
	 * singleConversationMode is a field of this class alone. It has the same name as the field in
	 * InfoRecordClientServer but is not shared with it.
	 */
	boolean endOfConversationState, // Conv State
		belongsToAdabasEventReplication,
		singleConversationMode;

    /**
     * These counters and sizes are plain int values. The class itself applies no range or
     * consistency check, for example between remaining and maximum postpone attempts.
     */
    int endOfConversationReasonCode,
        attemptedDeliveryCount,
        numberOfMessages,
        totalMessageSize,
        uowLifeTime,
        maximumPostponeAttemps,
        remainingPostponeAttemps,
        postponeDelay;


    /** getter for UOW ID */
    public String getUowId() {
        return uowId;
    }
    /** getter for conv ID */
    public String getConvId() {
        return convId;
    }
    /** getter for sender user id */
    public String getSenderUserId() {
        return senderUserId;
    }
    /** getter for sender token */
    public String getSenderToken() {
        return senderToken;
    }
    /** getter for sender class */
    public String getSenderClass() {
        return senderClass;
    }
    /** getter for sender server*/
    public String getSenderServer() {
        return senderServer;
    }
    /** getter for sender service */
    public String getSenderService() {
        return senderService;
    }
    /** getter for receiver user id */
    public String getReceiverUserId() {
        return receiverUserId;
    }
    /** getter for receiver token */
    public String getReceiverToken() {
        return receiverToken;
    }
    /** getter for receiver class */
    public String getReceiverClass() {
        return receiverClass;
    }
    /** getter for receiver server */
    public String getReceiverServer() {
        return receiverServer;
    }
    /** getter for receiver service */
    public String getReceiverService() {
        return receiverService;
    }
    /** getter for userStatus */
    public String getUserStatus() {
        return userStatus;
    }
    /** getter for uow status */
    public byte getUowStatus() {
        return uowStatus;
    }
    /** getter for end of conversation state */
    public boolean isEndOfConversationState() {
        return endOfConversationState;
    }
    /** getter for persistence flag */
    public byte getPersistenceFlag() {
        return persistenceFlag;
    }
    /** getter for uow persistent status */
    public byte getUowPersistentStatus() {
        return uowPersistentStatus;
    }
    /** getter for end of conversation reason code */
    public int getEndOfConversationReasonCode() {
        return endOfConversationReasonCode;
    }
    /** getter for attempted delivery count */
    public int getAttemptedDeliveryCount() {
        return attemptedDeliveryCount;
    }
    /** getter for number of messages */
    public int getNumberOfMessages() {
        return numberOfMessages;
    }
    /** getter for total message size */
    public int getTotalMessageSize() {
        return totalMessageSize;
    }
    /** getter for uow status lifetime */
    public String getUowStatusLifetime() {
        return uowStatusLifetime;
    }
    /** getter for uow pseudo time create */
    public String getUowPseudoTimeCreate() {
        return uowPseudoTimeCreate;
    }
    /** getter for uow lifetime */
    public int getUowLifeTime() {
        return uowLifeTime;
    }
    /** getter for belongs to adabas event replication flag */
    public boolean isBelongsToAdabasEventReplication() {
        return belongsToAdabasEventReplication;
    }
    /** getter for single conversation mode flag */
    public boolean isSingleConversationMode() {
        return singleConversationMode;
    }
    /** getter for maximum postpone attempts */
    public int getMaximumPostponeAttemps() {
        return maximumPostponeAttemps;
    }
    /** getter for remaining postpone attempts */
    public int getRemainingPostponeAttemps() {
        return remainingPostponeAttemps;
    }
    /** getter for postpone delay */
    public int getPostponeDelay() {
        return postponeDelay;
    }
    /** getter for time uow back to accept */
    public String getTimeUowBackToAccept() {
        return timeUowBackToAccept;
    }
    /** getter for time uow commited */
    public String getTimeUowCommitted() {
        return timeUowCommitted;
    }
    /** getter for time uow create */
    public String getTimeUowCreate() {
        return timeUowCreate;
    }
    /** Dumps the object. */
    public void print(java.io.PrintStream out)
    {
        // Base fields are printed first, then the PSF fields without a separator line.
        super.print(out);

        // Each value is wrapped in > and < so that blanks and empty strings are visible. Null
        // Strings print as null.
        out.println("UOW ID: >" + uowId + "<");
        out.println("Conv ID: >" + convId + "<");
        out.println("Sender User ID: >" + senderUserId + "<");
        out.println("Sender Token ID: >" + senderToken + "<");
        out.println("Sender Class ID: >" + senderClass + "<");
        out.println("Sender Server ID: >" + senderServer + "<");
        out.println("Sender Service ID: >" + senderService + "<");
        out.println("Receiver User ID: >" + receiverUserId + "<");
        out.println("Receiver Token ID: >" + receiverToken + "<");
        out.println("Receiver Class ID: >" + receiverClass + "<");
        out.println("Receiver Server ID: >" + receiverServer + "<");
        out.println("Receiver Service ID: >" + receiverService + "<");
        // The print order differs from the field declaration order. userStatus and uowStatus have
        // getters but are not part of this dump.
        out.println("End of Conversation State: >" + endOfConversationState + "<");
        out.println("Persistence Flag: >" + persistenceFlag + "<");
        out.println("UOW Persistence Status: >" + uowPersistentStatus + "<");
        out.println("End of Conversation Reason Code: >" + endOfConversationReasonCode + "<");
        out.println("Attempted Delivery Count: >" + attemptedDeliveryCount + "<");
        out.println("Number of Messages: >" + numberOfMessages + "<");
        out.println("Total Message Size: >" + totalMessageSize + "<");
        // The string timestamp fields are printed verbatim, with no conversion.
        out.println("UOW Status Lifetime: >" + uowStatusLifetime + "<");
        out.println("UOW Pseudo Time Create: >" + uowPseudoTimeCreate + "<");
        out.println("UOW Lifetime: >" + uowLifeTime + "<");
        out.println("Belongs to Adabas Event Replication: >" + belongsToAdabasEventReplication + "<");
        out.println("Single Conversation Mode: >" + singleConversationMode + "<");
        out.println("Maximum Postpone Attemps: >" + maximumPostponeAttemps + "<");
        out.println("Remaining Postpone Attemps: >" + remainingPostponeAttemps + "<");
        out.println("Postpone Deplay: >" + postponeDelay + "<");
        out.println("Time UOW Back To Accept: >" + timeUowBackToAccept + "<");
        out.println("Time UOW Committed: >" + timeUowCommitted + "<");
        out.println("Time UOW Create: >" + timeUowCreate + "<");
   }
}
