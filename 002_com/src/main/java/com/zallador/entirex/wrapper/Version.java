package com.zallador.entirex.wrapper;

import com.zallador.entirex.aci.EntireXVersion;

/**
 * Extension of EntireXVersion for the Java Wizard
 */
 
public class Version extends EntireXVersion {

	/**
	 * Static, so it hides rather than overrides; callers must name Version explicitly.
	 */
	public static String getComponentName() {
		return "Java Wizard";
	}

}
