package com.zallador.entirex.appmon;

/**
 * Collects statistic data of calls to CICS over ECI (event maps AppMonCICSECI and
 * AppMonCICSECIErr) for the Application Monitoring Data Collector.
 */
public class CICSClientAppMon extends XAIClientAppMon {

	public CICSClientAppMon() {
		super("CICSECI", "ECI");
	}
}
