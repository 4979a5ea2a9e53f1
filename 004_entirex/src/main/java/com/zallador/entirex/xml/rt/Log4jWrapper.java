package com.zallador.entirex.xml.rt;

/**
 *
 * Holds whether Log4j is used.
 *
 */

class Log4jWrapper {

	/**
	 * Starts false, so Log4j is off until set.
	 */
	private boolean useLog4Jj = false;

	/**
	 * @return whether Log4j is used
	 */
	boolean isUseLog4Jj() {
		return useLog4Jj;
	}

	/**
	 * @param useLog4Jj1 whether Log4j is used
	 */
   void setUseLog4Jj(boolean useLog4Jj1) {
		this.useLog4Jj = useLog4Jj1;
	}

}
