/*
 * Adds a fixed component name to the inherited version information.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.aci.EntireXVersion;

public class Version extends EntireXVersion {

	public static String getComponentName() {
		return "XML Mapping Editor";
	}

}
