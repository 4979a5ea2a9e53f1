package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerService;

/**
 * With an instance of this class the user can query several information objects
 * of the SSL.
 */

public class InfoServiceSSL extends InfoServiceTCPSSL {

	/**
	 * False selects the SSL variant of the shared TCP/SSL parser.
	 */
	public InfoServiceSSL(BrokerService cis) {
		super(cis, false);
	}

	/**
	 * Same as above but with a caller-chosen CIS version.
	 */
	public InfoServiceSSL(BrokerService cis, short version) {
		super(cis, version, false);
	}

}// InfoServiceSSL
