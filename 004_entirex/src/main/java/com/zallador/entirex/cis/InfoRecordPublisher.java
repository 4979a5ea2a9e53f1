/*
 * Holds the details of one publisher as plain fields and writes them to a stream as labelled
 * lines. The class declares no setters and its fields have package access, so values are assigned
 * directly by code in this package. The getters return those values unchanged. print writes the
 * inherited InfoRecord part first, then one line per field in declaration order.
 */
package com.zallador.entirex.cis;

import java.io.PrintStream;

public class InfoRecordPublisher extends InfoRecord {

	/**
	 * The String fields stay null until assigned. getUserId and the other String getters then
	 * return null, and print shows them as >null<.
	 */
	String userId;
	String physicalUserId;
	String physicalUserIdChar;
	String token;
	/**
	 * charSet, endian and status are shorts that print as signed decimal numbers. This class does
	 * not interpret their values.
	 */
	short charSet;
	short endian;
	short status;
	String waitPublicationType;
	String topic;
	int activePublications;
	int activeTopics;
	int lastActivityTime;
	int nonActivityTimeout;
	int waitNew;
	int numberWaitNew;
	int waitOld;
	int numberWaitOld;
	int totalNumberPublications;
	String IPAddress;
	String hostName;
	String applicationName;
	String applicationType;
	int successfulAuthorization;
	int failedAuthorization;
	int creationTime;
	int publisherIdentifier;
	String applicationVersion;
	String ipv6Address;

	/**
	 * Getters are sorted alphabetically, not in field order, and each one returns its field as
	 * stored, with no copy or check.
	 */
	public int getActivePublications() {
		return activePublications;
	}

	public int getActiveTopics() {
		return activeTopics;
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

	public short getCharSet() {
		return charSet;
	}

	public int getCreationTime() {
		return creationTime;
	}

	public short getEndian() {
		return endian;
	}

	public int getFailedAuthorization() {
		return failedAuthorization;
	}

	public String getHostName() {
		return hostName;
	}

	public String getIPAddress() {
		return IPAddress;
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

	public String getPhysicalUserId() {
		return physicalUserId;
	}

	public String getPhysicalUserIdChar() {
		return physicalUserIdChar;
	}

	public int getPublisherIdentifier() {
		return publisherIdentifier;
	}

	public short getStatus() {
		return status;
	}

	public int getSuccessfulAuthorization() {
		return successfulAuthorization;
	}

	public String getToken() {
		return token;
	}

	public String getTopic() {
		return topic;
	}

	public int getTotalNumberPublications() {
		return totalNumberPublications;
	}

	public String getUserId() {
		return userId;
	}

	public int getWaitNew() {
		return waitNew;
	}

	public int getWaitOld() {
		return waitOld;
	}

	public String getWaitPublicationType() {
		return waitPublicationType;
	}

	/**
	 * Unlike the pool record, this print adds no separator line, so the publisher lines follow the
	 * inherited lines directly. Nothing here flushes or closes ps.
	 */
	@Override
	public void print(PrintStream ps) {
		super.print(ps);
		// The > and < markers show an empty String as "userId: ><" and an unset one as "userId:
		// >null<", so the two cases stay distinguishable in the output.
		ps.println("userId: >" + this.userId + "<");
		ps.println("physicalUserId: >" + this.physicalUserId + "<");
		ps.println("physicalUserIdChar: >" + this.physicalUserIdChar + "<");
		ps.println("token: >" + this.token + "<");
		ps.println("charSet: >" + this.charSet + "<");
		ps.println("endian: >" + this.endian + "<");
		ps.println("status: >" + this.status + "<");
		ps.println("waitPublicationType: >" + this.waitPublicationType + "<");
		ps.println("topic: >" + this.topic + "<");
		ps.println("activePublications: >" + this.activePublications + "<");
		ps.println("activeTopics: >" + this.activeTopics + "<");
		ps.println("lastActivityTime: >" + this.lastActivityTime + "<");
		ps.println("nonActivityTimeout: >" + this.nonActivityTimeout + "<");
		ps.println("waitNew: >" + this.waitNew + "<");
		ps.println("numberWaitNew: >" + this.numberWaitNew + "<");
		ps.println("waitOld: >" + this.waitOld + "<");
		ps.println("numberWaitOld: >" + this.numberWaitOld + "<");
		ps.println("totalNumberPublications: >" + this.totalNumberPublications + "<");
		ps.println("IPAddress: >" + this.IPAddress + "<");
		ps.println("hostName: >" + this.hostName + "<");
		ps.println("applicationName: >" + this.applicationName + "<");
		ps.println("applicationType: >" + this.applicationType + "<");
		ps.println("successfulAuthorization: >" + this.successfulAuthorization + "<");
		ps.println("failedAuthorization: >" + this.failedAuthorization + "<");
		ps.println("creationTime: >" + this.creationTime + "<");
		ps.println("publisherIdentifier: >" + this.publisherIdentifier + "<");
		ps.println("applicationVersion: >" + this.applicationVersion + "<");
		ps.println("ipv6Address: >" + this.ipv6Address + "<");
	}

}
