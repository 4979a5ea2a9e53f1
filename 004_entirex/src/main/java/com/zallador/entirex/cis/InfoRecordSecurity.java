package com.zallador.entirex.cis;

/**
 * This class contains the information about the security support of the broker.
 **/
public class InfoRecordSecurity extends InfoRecord {
	int numberSuccessfulAuthentications;
	int numberFailedAuthentications;
	int numberSuccessfulAuthorizations;
	int numberFailedAuthorizations;
	int maxProfileLength;
	short securityTraceLevel;
	short securityLevel;
	String authenticationType;
	String profileClass;
	String securityNode;
	boolean classIncluded;
	boolean nameIncluded;
	boolean serviceIncluded;
	boolean undefindProfileAllowed;
	boolean ipAddressChecked;
	boolean inWarningModeRunning;
	boolean stokenIgnored;
	boolean userTrusted;
	boolean idVerified;
	boolean passwordToUppercaseConverted;
}
