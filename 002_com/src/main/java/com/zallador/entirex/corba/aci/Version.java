package com.zallador.entirex.corba.aci;

import com.zallador.entirex.aci.EntireXVersion;

/** Version information for the CORBA ACI component. */

public class Version extends EntireXVersion
{

	/**  Get the product name.
	      @return String "CORBA ACI"
	*/

	public static String getComponentName()
	{
		// Component name reported through EntireXVersion; the Javadoc above quotes this exact
		// value.
		return "CORBA ACI";
	}

}
