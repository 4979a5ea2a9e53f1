package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/*! \brief Receive and process ETB_STATISTICS object list.
 *
 * The completed command is a blocking call per default. Non-blocking:
 *
 * \arg 	\c infoService.setWaitFlag(false);   // non-blocking
 * \arg 	infoService.execute();   		// non-blocking. Does not wait the server's reply.
 * \arg 	while (!infoService.isExecuted()) 	// wait
 *
 */
public class InfoServiceStatistics extends InfoService
{
	/**
	 * Object type sent for the statistics list.
	 */
	private static final int ETB_STATISTICS = 27;   /**< Statistics header. */

	/** Object constructor.
	 *
	 * @param cis      The object InfoService messages are sent to.
	 */
	public InfoServiceStatistics  (BrokerService cis)
	{
		super(cis,(short) cis.getBroker().getCISVersion());
		// Must follow super() so it overrides whatever the superclass set.
		objectType = ETB_STATISTICS;
	}

	/** Object constructor.
	 * @param cis      The object InfoService messages are sent to.
	 * @param version  The protocol version.
	 */
	public InfoServiceStatistics  (BrokerService cis, short version)
	{
		super(cis,version);
		objectType = ETB_STATISTICS;
	}

	@Override
	protected InfoRecord	createRecord  ()
	{
		return new InfoRecordStatistics();
	}

	@Override
	protected InfoRecord[]	createRecords  ()
	{
		return new InfoRecordStatistics[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply  (byte[] reply) throws BrokerException
	{
		super.parseInfoReply(reply);

		InfoRecordStatistics  	currentRecord = (InfoRecordStatistics) getCurrentRecord();
		if (currentRecord != null) {
			int numberRecords = currentRecord.getCurrentNumberObjects();
			for (int i=0; i<numberRecords; i++) {
				try {
					// Before version 7 no bytes are consumed, so every record keeps its default
					// values.
					if (cisVersion >=7) {
						// Seventeen ints in fixed order; the setters must be called in this
						// sequence to match the stream.
						currentRecord.setNumberOfDefinedServices(in.readInt());
						currentRecord.setNumberOfActiveServices(in.readInt());
						currentRecord.setNumberOfDefinedClients(in.readInt());
						currentRecord.setNumberOfActiveClients(in.readInt());
						currentRecord.setHighestWaterMarkOfActiveClients(in.readInt());
						currentRecord.setNumberOfDefinedServers(in.readInt());
						currentRecord.setNumberOfActiveServers(in.readInt());
						currentRecord.setHighestWaterMarkOfActiveServers(in.readInt());
						currentRecord.setNumberOfDefinedConversations(in.readInt());
						currentRecord.setNumberOfActiveConversations(in.readInt());
						currentRecord.setHighestWaterMarkOfActiveConversations(	in.readInt());
						currentRecord.setNumberOfDefinedLongBuffers(in.readInt());
						currentRecord.setNumberOfActiveLongBuffers(	in.readInt());
						currentRecord.setHighestWaterMarkOfActiveLongBuffers(	in.readInt());
						currentRecord.setNumberOfDefinedShortBuffers(in.readInt());
						currentRecord.setNumberOfActiveShortBuffers(in.readInt());
						currentRecord.setHighestWaterMarkOfActiveShortBuffers(	in.readInt());
					}
				}
				catch (IOException ex) {
					String[] args = { ex.getMessage() };
					// A truncated reply surfaces as BrokerException 0616.
					BrokerExceptionFactory.throwJACIBrokerException("0616", args,  ex);
				}

				currentRecord = (InfoRecordStatistics)getNextRecord();
			}
		}
	}
}
