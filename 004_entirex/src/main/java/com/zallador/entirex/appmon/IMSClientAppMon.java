package com.zallador.entirex.appmon;

/**
 * Collects statistic data of calls to IMS Connect (event maps AppMonIMSConnect and
 * AppMonIMSConnectErr) for the Application Monitoring Data Collector.
 */
public class IMSClientAppMon extends XAIClientAppMon {

	public IMSClientAppMon() {
		super("IMSConnect", "IMS");
	}
}
