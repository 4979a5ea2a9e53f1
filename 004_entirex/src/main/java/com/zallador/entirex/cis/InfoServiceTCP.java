package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerService;

/*! \brief Receive and process ETB_TCP_NODAEMON object list.
 *
 * The completed command is a blocking call per default. Non-blocking:
 * 	\code infoService.setWaitFlag(false);   // non-blocking
 * 	      infoService.execute();   		// non-blocking. Does not wait the server's reply.
 *  	  while (!infoService.isExecuted()) {} 	// wait
 * \endcode
 *
 */
public class InfoServiceTCP extends InfoServiceTCPSSL
{
	/* inherits parameter from InfoServiceTCPSSL, no additional getter/setter required */

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 */
	public InfoServiceTCP  (BrokerService cis)
	{
		// true selects the TCP object type instead of SSL.
		super(cis,true);
	}

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 * @param version	The protocol version.
	 */
	public InfoServiceTCP  (BrokerService cis, short version)
	{
		// Same as above, with an explicit protocol version.
		super(cis,version,true);
	}
}
