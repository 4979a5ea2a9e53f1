package com.zallador.entirex.ssl;

import java.util.Arrays;

/**
 * Selects the FIPS provider used to build the SSL context.
 */
public enum EnumFipsProvider {
	
	/**
	 * Default, no FIPS provider.
	 */
	DEFAULT_NO_FIPS ("no_fips"),
	
	/**
	 * BouncyCastle FIPS provider. 
	 */
	BOUNCYCASTLE ("BC"),
	
	/**
	 * IBM JSSE FIPS provider. 
	 */
	IBM ("IBM"),
	
	/**
	 * Chose automatically, if IBM JSSE FIPS available. 
	 * <p>
	 * If it is not available, it chooses BouncyCastle.
	 */
	YES ("yes");
	
	
	private String providerCode;
	
	/**
	 * Each code must be unique ignoring case, because get returns the first constant that matches.
	 */
	EnumFipsProvider(String providerCode) {
		this.providerCode = providerCode;
	}
	
	public String getProviderCode() {
		return providerCode;
	}
	
	/**
	 * Get instance of EnumFips for provider code string. If providerCode is not valid DEFAULT_NO_FIPS is returned
	 * @param providerCodeString Code of EnumFips entry, case insensitive
	 * @return instance of EnumFips
	 */
	public static EnumFipsProvider get(String providerCodeString) {
		return Arrays.stream(values()).filter(v -> v.providerCode.equalsIgnoreCase(providerCodeString)).findFirst().orElse(DEFAULT_NO_FIPS);
	}
}
