package com.zallador.entirex.cis;

import java.io.PrintStream;

/**
 * This class contains all information about a subscriber.
 **/

public class InfoRecordSubscriber extends InfoRecord {

	/**
	 * The definition of the topic.
	 */
	String topic;

	/**
	 * Contains the security userid.
	 */
	String userId;

	/**
	 * Contains the physical TCP userid.
	 */
	String physicalUserId;

	/**
	 * Contains the physical TCP userid depending on the character set.
	 */
	String physicalUserIdChar;

	/**
	 * Contains the token.
	 */
	String token;

	/**
	 * The time of subscription (broker time).
	 */
	int subscriptionTime;

	/**
	 * Time stamp of last activity (broker time).
	 */
	int lastActivityTime;

	/**
	 * The expiration time (broker time).
	 */
	int expirationTime;

	/**
	 * Publication number of the last successful commit is showed as string.
	 */
	String lastCommited;

	/**
	 * Publication number of the last already received publication is showed as
	 * string.
	 */
	String lastReceived;

	/**
	 * Durable flag; 1 means the durable mode is enabled.
	 */
	byte durable;

	/**
	 * If the subscription data is swapped to disk the value is 1 ; otherwise 0.
	 */
	byte swappedOut;

	/**
	 * Reserved
	 */
	byte[] notUsed = new byte[2];

	/**
	 * CodePage
	 */
	short charSet;

	/**
	 * Conversation data endianess
	 */
	short endian;

	/**
	 * Subscriber status
	 */
	short status;

	/**
	 * Publication type on which the subscriber is ready to receive a publication
	 */
	String waitPublicationType;

	/**
	 * Number of active publications
	 */
	int activePublications;

	/**
	 * Time in seconds since the last activity of a subscriber
	 */
	int nonActivityTimeout;

	/**
	 * The subscriber is waiting for a new publication since the entry
	 */
	int waitNew;
	/**
	 * Number of active publications in the input queue of the subscriber
	 * (message sink)
	 */
	int numberWaitNew;

	/**
	 * The subscriber is waiting for an old publication since the entry
	 */
	int waitOld;

	/**
	 * Number of active publications in the input queue of the subscriber
	 * (message sink)
	 */
	int numberWaitOld;

	/**
	 * Client host's IP address (string).
	 */
	String IPAddress;

	/**
	 * Host name.
	 */
	String hostName;

	/**
	 * Application name.
	 */
	String applicationName;

	/**
	 * Application type.
	 */
	String applicationType;

	/**
	 * Number of successful authorizations.
	 */
	int successfulAuthorization;

	/**
	 * Number of failed authorizations.
	 */
	int failedAuthorization;

	/**
	 * Time of creation (broker time).
	 */
	int creationTime;

	/**
	 * Unique identification of the subscriber.
	 */
	int subscriberIdentifier;

	/**
	 * Application version.
	 */
	String applicationVersion;

	/**
	 * The value of the subscriber's IPV6 address.
	 */
	String ipv6Address;

	/**
	 * Returns true if the subscriber is not durable or not swapped out.
	 */

	public boolean getActive() {
		// False only when both bytes are nonzero, so a durable subscriber that is swapped out is
		// the only inactive case. The test is against 0 rather than 1, so a byte value of 2 counts
		// as not active here while getDurable() and getSwappedOut() still report false. For
		// example, durable=1 and swappedOut=0 gives true, and durable=1 and swappedOut=1 gives
		// false.
		return (durable == 0 || swappedOut == 0);
	}

	/**
	 * Returns number of active publications
	 */
	public int getActivePublications() {
		return (this.activePublications);
	}

	/**
	 * Returns the name of the application as reported by the client
	 */
	public String getApplicationName() {
		return (this.applicationName);
	}

	/**
	 * Returns the type of the application as reported by the client
	 */
	public String getApplicationType() {
		return (this.applicationType);
	}

	/**
	 * Returns the version of the application as reported by the client
	 */
	public String getApplicationVersion() {
		return (this.applicationVersion);
	}

	/**
	 * Returns the charSet value
	 */
	public short getCharSet() {
		return (charSet);
	}

	/**
	 * Returns the time when the record was created in the broker
	 */
	public int getCreationTime() {
		return (creationTime);
	}

	/**
	 * Returns the Subscriber's durable state.
	 */
	public boolean getDurable() {
		// Only the exact value 1 maps to true. Any other nonzero byte reads as not durable here,
		// yet getActive() still treats it as nonzero.
		return (this.durable == 1);
	}

	/**
	 * Returns the value of the data endian format
	 */
	public short getEndian() {
		return (endian);
	}

	/**
	 * Returns the time of expiration
	 */
	public int getExpirationTime() {
		return (this.expirationTime);
	}

	/**
	 * Returns the number of failed authorizations
	 */
	public int getFailedAuthorization() {
		return (this.failedAuthorization);
	}

	/**
	 * Returns the name of the host as provided by the client
	 */
	public String getHostName() {
		return (this.hostName);
	}

	/**
	 * Returns Subscriber's TCP-IP address.
	 */
	public String getIPAddress() {
		return (this.IPAddress);
	}

	/**
	 * Returns the IPV6 subscriber address
	 */
	public String getIpv6Address() {
		return (this.ipv6Address);
	}

	/**
	 * Returns the last activity time
	 */
	public int getLastActivityTime() {
		return (this.lastActivityTime);
	}

	/**
	 * Returns the publication number of the last commit.
	 */
	public String getLastCommited() {
		return (this.lastCommited);
	}

	/**
	 * Returns the publication number of the last received publication.
	 */
	public String getLastReceived() {
		return (this.lastReceived);
	}

	/**
	 * Returns the timeout in seconds which must elapse before the broker
	 * detects that a listener is in a non-activity state
	 */
	public int getNonActivityTimeout() {
		return (this.nonActivityTimeout);
	}

	/**
	 * Returns number of active publications in the queue.
	 */
	public int getNumberWaitNew() {
		return (this.numberWaitNew);
	}

	/**
	 * Returns number of active publications in the queue.
	 */
	public int getNumberWaitOld() {
		return (this.numberWaitOld);
	}

	/**
	 * Retrieves Subscriber's physical userId.
	 */
	public String getPhysicalUserId() {
		return (this.physicalUserId);
	}

	/**
	 * Retrieves Subscriber's physical userId depending on the character set.
	 */
	public String getPhysicalUserIdChar() {
		return (this.physicalUserIdChar);
	}

	/**
	 * Returns the status of the subscriber
	 */
	public short getStatus() {
		return (status);
	}

	/**
	 * Returns the unique ID of the subscriber
	 */
	public int getSubscriberIdentifier() {
		return (subscriberIdentifier);
	}

	/**
	 * Returns the time of subscription.
	 */
	public int getSubscriptionTime() {
		return (this.subscriptionTime);
	}

	/**
	 * Returns the number of successful authorizations
	 */
	public int getSuccessfulAuthorization() {
		return (this.successfulAuthorization);
	}

	/**
	 * Returns the Subscriber's swapped State.
	 */
	public boolean getSwappedOut() {
		// Only the exact value 1 maps to true, matching getDurable(). getActive() tests the raw
		// byte against 0 instead.
		return (this.swappedOut == 1);
	}

	/**
	 * Returns the token.
	 */
	public String getToken() {
		return (this.token);
	}

	/**
	 * Retrieves the topic string of the registered subscriber.
	 * 
	 * @return a String which identifies the topic.
	 */
	public String getTopic() {
		return (this.topic);
	}

	/**
	 * Retrieves Subscriber's userId.
	 */
	public String getUserId() {
		return (this.userId);
	}

	/**
	 * The subscriber is waiting for a new publication since the entry
	 */
	public int getWaitNew() {
		return (waitNew);
	}

	/**
	 * The subscriber is waiting for a old publication since the entry
	 */
	public int getWaitOld() {
		return (waitOld);
	}

	/**
	 * Returns publication type on which the subscriber is ready to receive a
	 * publication
	 */
	public String getWaitPublicationType() {
		return (waitPublicationType);
	}

	/**
	 * Utility to print all values to system print.
	 * 
	 * @param out
	 *            PrintStream object
	 */
	@Override
	public void print(PrintStream out) {
		// The inherited fields are printed first, followed by the subscriber fields in declaration
		// order. The notUsed bytes are never printed. Each value is wrapped in > and < so that
		// leading or trailing blanks in padded strings stay visible.
		super.print(out);
		out.println("topic: >" + topic + "<");
		out.println("userId: >" + userId + "<");
		out.println("physicalUserId: >" + physicalUserId + "<");
		out.println("physicalUserIdChar: >" + physicalUserIdChar + "<");
		out.println("token: >" + token + "<");
		out.println("subscriptionTime: >" + subscriptionTime + "<");
		out.println("lastActivityTime: >" + lastActivityTime + "<");
		out.println("expirationTime: >" + expirationTime + "<");
		out.println("lastCommited: >" + lastCommited + "<");
		out.println("lastReceived: >" + lastReceived + "<");
		// durable and swappedOut are printed as raw byte numbers, not as the booleans returned by
		// their getters.
		out.println("durable: >" + durable + "<");
		out.println("swappedOut: >" + swappedOut + "<");
		out.println("charSet: >" + charSet + "<");
		out.println("endian: >" + endian + "<");
		out.println("status: >" + status + "<");
		out.println("waitPublicationType: >" + waitPublicationType + "<");
		out.println("activePublications: >" + activePublications + "<");
		out.println("nonActivityTimeout: >" + nonActivityTimeout + "<");
		out.println("waitNew: >" + waitNew + "<");
		out.println("numberWaitNew: >" + numberWaitNew + "<");
		out.println("waitOld: >" + waitOld + "<");
		out.println("numberWaitOld: >" + numberWaitOld + "<");
		// A null String field prints as the text "null" between the markers, so it cannot be told
		// apart from a stored "null" string.
		out.println("IPAddress: >" + IPAddress + "<");
		out.println("hostName: >" + hostName + "<");
		out.println("applicationName: >" + applicationName + "<");
		out.println("applicationType: >" + applicationType + "<");
		out.println("successfulAuthorization: >" + successfulAuthorization + "<");
		out.println("failedAuthorization: >" + failedAuthorization + "<");
		out.println("creationTime: >" + creationTime + "<");
		out.println("subscriberIdentifier: >" + subscriberIdentifier + "<");
		out.println("applicationVersion: >" + applicationVersion + "<");
		out.println("ipv6Address: >" + ipv6Address + "<");
	}

} /* InfoRecordSubscriber */
