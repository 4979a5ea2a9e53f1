package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * 
 * This interface class must be implemented by a class in the user space in
 * order to provide a HTTP user exit.
 *
 */

public interface IHttpTransportUserExit {

	/**
	 * Add HTTP request header(s) to requestProperties and optionally add HTTP response header(s) to responseProperties.
	 * 
	 * @param requestProperties HTTP request headers, can be extended by the implementation
	 * @param responseProperties HTTP response headers, can be extended by the implementation
	 */
	void addHttpHeaders(Properties requestProperties,
			Properties responseProperties);

	/**
	 * Returns whether a call that failed with an authentication error is
	 * re-tried.
	 * 
	 * @return boolean
	 */
	boolean retryOnAuthenticationError();
}
