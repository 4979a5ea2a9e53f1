package com.zallador.entirex.aci;

import java.nio.ByteBuffer;

/**
 * This class represents a list of Broker and Broker stub versions as provided by a Broker instance.
 */
public class BrokerVersion {
	/* Broker ID format */
	private short structureVersion;
	/* Broker Version */
	private short brokerMajorVersion;
	private short brokerMinorVersion;
	private short brokerPatchNumber;
	private short brokerHotfixNumber;
	private short brokerPstoreVersion;
	private short brokerAciVersion;
	private short cisVersion;
	private short cisAdministrationVersion;
	private short cisConfigurationVersion;
	private short cisManagementVersion;
	private short cisServiceVersion;
	private short authorizationRulesVersion;
	private short brokerAgentVersion;
	private short locationTransparencyVersion;
	/* Stub Version */
	private short stubMajorVersion;
	private short stubMinorVersion;
	private short stubPatchNumber;
	private short stubHotfixNumber;
	private short stubAciVersion;
	private short stubControlBlockVersion;
	private short stubMaximalExtensionControlBlockVersion;
	/* Broker GUID */
	private String brokerGUID = "";
	/* Broker Version */
	private String brokerVersion = "";

	/**
	 * Constructor of {@code BrokerVersion} with the content of a Broker Version call result.
	 */
	public BrokerVersion(byte[] buffer) {
		super();
		// A null buffer builds an object with all numbers 0 and empty strings instead of throwing.
		if (null == buffer) {
			return;
		}
		// The buffer must be exactly 156 bytes: 22 shorts take 44 bytes, the GUID 96 and the
		// version text 16, so 44 + 96 + 16 = 156. Any other length leaves every number at 0 and
		// both strings empty, and no error is raised.
		if (156 != buffer.length)
			return;
		// ByteBuffer.wrap reads big-endian by default, so each short is taken high byte first.
		// Bytes 0x00 0x01 read as 1, not 256.
		ByteBuffer bb = ByteBuffer.wrap(buffer);
		structureVersion = bb.getShort();
		// structureVersion is stored before this check. An unknown layout therefore still reports
		// its own number through getStructureVersion, while all later fields stay 0 and the
		// strings stay empty.
		if (structureVersion != 1)
			return;
		// Each read moves the buffer position by two bytes. The order of these reads is the field
		// order of the layout, so moving or adding a read shifts every field after it.
		brokerMajorVersion = bb.getShort();
		brokerMinorVersion = bb.getShort();
		brokerPatchNumber = bb.getShort();
		brokerHotfixNumber = bb.getShort();
		brokerPstoreVersion = bb.getShort();
		brokerAciVersion = bb.getShort();
		cisVersion = bb.getShort();
		cisAdministrationVersion = bb.getShort();
		cisConfigurationVersion = bb.getShort();
		cisManagementVersion = bb.getShort();
		cisServiceVersion = bb.getShort();
		authorizationRulesVersion = bb.getShort();
		brokerAgentVersion = bb.getShort();
		locationTransparencyVersion = bb.getShort();
		stubMajorVersion = bb.getShort();
		stubMinorVersion = bb.getShort();
		stubPatchNumber = bb.getShort();
		stubHotfixNumber = bb.getShort();
		stubAciVersion = bb.getShort();
		stubControlBlockVersion = bb.getShort();
		stubMaximalExtensionControlBlockVersion = bb.getShort();
		// After the 22 shorts the position is 44. The GUID occupies bytes 44 to 139, and the
		// version text follows at 140 to 155.
		byte[] guid = new byte[96];
		bb.get(guid);
		// The bytes are decoded with the platform default charset. trim drops leading and trailing
		// characters at or below space, which removes blank or NUL padding from the fixed-width
		// field.
		brokerGUID = new String(guid).trim();
		byte[] version = new byte[16];
		bb.get(version);
		brokerVersion = new String(version).trim();
	}

	/**
	 * Returns the Broker Authorization Rules Version number
	 *
	 * @return Authorization Rules Version
	 */
	public short getAuthorizationRulesVersion() {
		// This getter, like the other number getters, returns 0 when the constructor rejected the
		// buffer.
		return authorizationRulesVersion;
	}

	/**
	 * Returns the Broker ACI Version number
	 *
	 * @return Broker ACI Version
	 */
	public short getBrokerAciVersion() {
		return brokerAciVersion;
	}

	/**
	 * Returns the Broker Agent Version number
	 *
	 * @return Broker Agent Version
	 */
	public short getBrokerAgentVersion() {
		return brokerAgentVersion;
	}

	/**
	 * Returns the Broker GUID
	 *
	 * @return Broker GUID
	 */
	public String getBrokerGUID() {
		// Returns an empty string rather than null when the buffer was null, had the wrong size or
		// had an unknown structure version.
		return brokerGUID;
	}

	/**
	 * Returns the Broker hotfix number
	 *
	 * @return Broker hotfix number
	 */
	public short getBrokerHotfixNumber() {
		return brokerHotfixNumber;
	}

	/**
	 * Returns the Broker Major Broker Version number
	 *
	 * @return Broker Major Version number
	 */
	public short getBrokerMajorVersion() {
		return brokerMajorVersion;
	}

	/**
	 * Returns the Broker Minor version number
	 *
	 * @return Broker Minor version number
	 */
	public short getBrokerMinorVersion() {
		return brokerMinorVersion;
	}

	/**
	 * Returns the Broker patch number
	 *
	 * @return Broker patch number
	 */
	public short getBrokerPatchNumber() {
		return brokerPatchNumber;
	}

	/**
	 * Returns the Broker Administration Agent PStore Version number
	 *
	 * @return Broker PStore version
	 */
	public short getBrokerPstoreVersion() {
		return brokerPstoreVersion;
	}

	/**
	 * Returns the Cis Administration Version number
	 *
	 * @return Cis Administration Version number
	 */
	public short getCisAdministrationVersion() {
		return cisAdministrationVersion;
	}

	/**
	 * Returns the Cis Configuration Version number
	 *
	 * @return Cis Configuration Version number
	 */
	public short getCisConfigurationVersion() {
		return cisConfigurationVersion;
	}

	/**
	 * Returns the CIS Management Version number
	 *
	 * @return CIS Management Version number
	 */
	public short getCisManagementVersion() {
		return cisManagementVersion;
	}

	/**
	 * Returns the CIS Service Version number
	 *
	 * @return CIS Service Version number
	 */
	public short getCisServiceVersion() {
		return cisServiceVersion;
	}

	/**
	 * Returns the CIS Version number
	 *
	 * @return CIS Version number
	 */
	public short getCisVersion() {
		return cisVersion;
	}

	/**
	 * Returns the Broker Version
	 *
	 * @return Broker Version
	 */
	public String getBrokerVersion() {
		// Returns an empty string rather than null when parsing stopped early.
		return brokerVersion;
	}

	/**
	 * Returns the Location Transparency Version number
	 *
	 * @return Location Transparency Version number
	 */
	public short getLocationTransparencyVersion() {
		return locationTransparencyVersion;
	}

	/**
	 * Returns the Broker Version Layout Version number
	 *
	 * @return Broker Version Layout Version number
	 */
	public short getStructureVersion() {
		// This value is 1 after a full parse. It is 0 when the buffer was null or had the wrong
		// length, and it is the value read from the buffer when the layout was unknown.
		return structureVersion;
	}

	/**
	 * Returns the Stub ACI Version number
	 *
	 * @return Stub ACI Version number
	 */
	public short getStubAciVersion() {
		return stubAciVersion;
	}

	/**
	 * Returns the Stub Control Block Version number
	 *
	 * @return Stub Control Block Version number
	 */
	public short getStubControlBlockVersion() {
		return stubControlBlockVersion;
	}

	/**
	 * Returns the Stub hotfix number
	 *
	 * @return Stub hotfix number
	 */
	public short getStubHotfixNumber() {
		return stubHotfixNumber;
	}

	/**
	 * Returns the Stub Major version number
	 *
	 * @return Stub Major version number
	 */
	public short getStubMajorVersion() {
		return stubMajorVersion;
	}

	/**
	 * Returns the Stub Maximal Extension Control Block Version number
	 *
	 * @return Stub Maximal Extension Control Block Version number
	 */
	public short getStubMaximalExtensionControlBlockVersion() {
		return stubMaximalExtensionControlBlockVersion;
	}

	/**
	 * Returns the Stub Minor version number
	 *
	 * @return Stub Minor version number
	 */
	public short getStubMinorVersion() {
		return stubMinorVersion;
	}

	/**
	 * Returns the Stub patch number
	 *
	 * @return Stub patch number
	 */
	public short getStubPatchNumber() {
		return stubPatchNumber;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The output is framed by '>' and '<', with every value separated by '-'. The order is the
		// same as the buffer layout: structure version, broker numbers, stub numbers, GUID, then
		// version text. A GUID or version containing '-' makes the separators ambiguous when the
		// text is split.
		StringBuilder sb = new StringBuilder(256);
		sb.append('>');
		sb.append(this.structureVersion);
		sb.append('-');
		sb.append(this.brokerMajorVersion);
		sb.append('-');
		sb.append(this.brokerMinorVersion);
		sb.append('-');
		sb.append(this.brokerPatchNumber);
		sb.append('-');
		sb.append(this.brokerHotfixNumber);
		sb.append('-');
		sb.append(this.brokerPstoreVersion);
		sb.append('-');
		sb.append(this.brokerAciVersion);
		sb.append('-');
		sb.append(this.cisVersion);
		sb.append('-');
		sb.append(this.cisAdministrationVersion);
		sb.append('-');
		sb.append(this.cisConfigurationVersion);
		sb.append('-');
		sb.append(this.cisManagementVersion);
		sb.append('-');
		sb.append(this.cisServiceVersion);
		sb.append('-');
		sb.append(this.authorizationRulesVersion);
		sb.append('-');
		sb.append(this.brokerAgentVersion);
		sb.append('-');
		sb.append(this.locationTransparencyVersion);
		sb.append('-');
		sb.append(this.stubMajorVersion);
		sb.append('-');
		sb.append(this.stubMinorVersion);
		sb.append('-');
		sb.append(this.stubPatchNumber);
		sb.append('-');
		sb.append(this.stubHotfixNumber);
		sb.append('-');
		sb.append(this.stubAciVersion);
		sb.append('-');
		sb.append(this.stubControlBlockVersion);
		sb.append('-');
		sb.append(this.stubMaximalExtensionControlBlockVersion);
		sb.append('-');
		sb.append(this.brokerGUID);
		sb.append('-');
		sb.append(this.brokerVersion);
		sb.append('<');
		return sb.toString();
	}
}
