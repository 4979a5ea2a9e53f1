package com.zallador.entirex.wrapper;

import java.util.Enumeration;
import java.util.Properties;

/**
 * Generator properties in addition to those delivered by the system
 */
class WizardProperties extends Properties {

	/**
	 * Its key set defines which properties count as wizard properties.
	 */
	private Properties wd = new WizardDefaults();

	/**
	 * Creates or updates Wizard properties.
	 * Properties precedence order is:
	 * &lt;P&gt;
	 *	 - local wizard properties file<BR>
	 *	 - system property<BR>
	 *	 - wizard defaults<BR>
	 */
	public WizardProperties(Properties pCustom) {
		// initialize with system properties
		super(System.getProperties());
		// iterate over all known wizard properties
		for (Enumeration e = wd.propertyNames(); e.hasMoreElements();)
		{
			// Keys come only from the defaults, so a custom-file key absent from WizardDefaults is
			// ignored.
			String sKey = e.nextElement().toString();
			// first priority is the local wizard properties file
			if (pCustom.getProperty(sKey) != null)
				put(sKey, pCustom.getProperty(sKey));
			// second priority is the system property
			else if (getProperty(sKey) != null)
				put(sKey, getProperty(sKey));
			// third priority are the compiled-in wizard defaults
			else
				put(sKey, wd.getProperty(sKey));
		}
	}

	/**
	 * Prints all the properties to trace file
	 */ 
	public void showProperties() {
		GenerateCorba.trace.enter("showProperties()");
		// iterate over all  wizard properties
		for (Enumeration e = propertyNames(); e.hasMoreElements(); )
		{
			// propertyNames() includes inherited system properties as well as wizard ones.
			String sKey = e.nextElement().toString();
			String sVal = getProperty(sKey);
			GenerateCorba.trace.systemProperties(
				sKey + "=" + sVal);
		}
		GenerateCorba.trace.leave("showProperties()");
	}

	/**
	 * Prints the wizard properties to trace file
	 */ 
	public void showWizardProperties() {
		// Unlike showProperties, this lists only keys known from WizardDefaults.
		GenerateCorba.trace.enter("showWizardProperties()");
		// iterate over all known wizard properties
		for (Enumeration e = wd.propertyNames(); e.hasMoreElements(); )
		{
			String sKey = e.nextElement().toString();
			String sVal = getProperty(sKey);
			GenerateCorba.trace.wizardProperties(
				sKey + "=" + sVal);
		}
		GenerateCorba.trace.leave("showWizardProperties()");
	}

	/**
	 * Defaults for Wizard properties
	 */
	private static class WizardDefaults extends Properties {
		WizardDefaults() {
			// Every key listed here is guaranteed a non-null value after construction.
			put("entirex.wrapper.home", ".");
			put("entirex.wrapper.broker", "ibm1:3900");
			put("entirex.wrapper.server", "RPC/NRPC2201/CALLNAT");
			put("entirex.wrapper.rpc.compression", "true");
			put("entirex.wrapper.tracelevel", "0");
			put("entirex.wrapper.tracefile", "wizard.trace");
			put("entirex.wrapper.java.compiler", "javac");
			put("entirex.wrapper.idltojava.compiler", "idltojava");
		}
	};
}
