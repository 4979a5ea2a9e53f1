package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/*! \brief Receive and process ETB_TCP_NODAEMON and ETB_SSL_NODAEMON object list.
 *
 *
 *
 * The completed command is a blocking call per default. Non-blocking:
 * \code  infoService.setWaitFlag(false);   // non-blocking
 *	   infoService.execute();   		// non-blocking. Does not wait the	 server's reply.
 *	   while (!infoService.isExecuted()) { 	// wait
 *											  Thread.sleep(100);
 *									  }
 * \endcode
 *
 */
public class InfoServiceTCPSSL extends InfoService
{
	/* inherits parameter from InfoService, no additional getter/setter required */

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 * @param tcp  indicates is a TCP/IP or a SSL/TLS header is processed
	 */
	public InfoServiceTCPSSL  (BrokerService cis, boolean tcp)
	{
		// Delegates with the broker's CIS version narrowed to short.
		this(cis,(short) cis.getBroker().getCISVersion(),tcp);
	}

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 * @param version	The protocol version.
	 * @param tcp indicates is a TCP/IP or a SSL/TLS header is processed
	 */
	public InfoServiceTCPSSL  (BrokerService cis, short version, boolean tcp)
	{
		super(cis,version);
		// true selects the TCP listener list (type 19); false selects the SSL list (type 22).
		if (tcp) {
			objectType = 19;
		}
		else {
			objectType = 22;
		}
	}

	@Override
	protected InfoRecord	createRecord  ()
	{
		return new InfoRecordTCPSSL();
	}

	@Override
	protected InfoRecord[]	createRecords  ()
	{
		return new InfoRecordTCPSSL[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply  (byte[] reply) throws BrokerException
	{
		super.parseInfoReply(reply);

		InfoRecordTCPSSL	currentRecord = (InfoRecordTCPSSL) getCurrentRecord();
		if (currentRecord != null) {
			// Buffers are reused per record; each read overwrites the whole buffer before
			// conversion.
			byte[] bytes256 = new byte[256];
			byte[] bytes16  = new byte[16];
			byte[] bytes46  = new byte[46];
			int numberRecords = currentRecord.getCurrentNumberObjects();

			for (int i=0; i<numberRecords; i++) {
				try {
					// Below version 5 nothing is read, so records keep their defaults.
					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						currentRecord.cloneIndex = in.readInt();
						currentRecord.status = in.readInt();
						currentRecord.openConnections = in.readInt();
						currentRecord.maxConnections = in.readInt();
						currentRecord.portNumber = in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V6) {
						in.read(bytes16);
						currentRecord.ipAddress = new String(bytes16).trim();
						in.read(bytes256);
						currentRecord.hostName  = new String(bytes256).trim();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V8) {
						// Only a byte value of exactly 1 counts as running.
						currentRecord.transportTaskRunning = in.readByte() == 1;
						in.read(bytes46);
						currentRecord.ipv6Address = new String(bytes46).trim();
					}

				}
				catch (IOException ex) {
					String [] args = {ex.getMessage()};
					// IO errors are rethrown as BrokerException 0616.
					BrokerExceptionFactory.throwJACIBrokerException("0616", args,  ex);
				}
				currentRecord = (InfoRecordTCPSSL)getNextRecord();
			}  // for
		}
	}
}
