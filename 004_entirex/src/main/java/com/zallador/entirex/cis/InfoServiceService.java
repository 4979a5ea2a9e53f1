/*
 * Decodes the service-list reply of the information service into InfoRecordService objects. The
 * constructors set objectType to 6 after fixing the protocol version, and the create hooks supply
 * the record type and a typed array sized by getTotalNumberObjects. parseInfoReply runs the
 * inherited parser, then fills one record per pass from in. Each pass reads a base block and then
 * the blocks gated by cisVersion, all in strict wire order.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/*! \brief Receive and process ETB_SERVICE object list.
 *
 * The completed command is a blocking call per default. Non-blocking:
 * \code 	infoService.setWaitFlag(false);   // non-blocking
 * 	...
 * 	infoService.execute();   		// non-blocking. Does not wait the server's reply.
 * 	...
 * 	<do other tasks>
 * 	...
 * 	while (!infoService.isExecuted()) { 	// wait
 * 		Thread.sleep(100);
 * 	}
 * \endcode
 *
 */
public class InfoServiceService extends InfoService
{
	/** Object constructor.
	 *
	 * @param cis      The object InfoService messages are sent to.
	 * @param version  The protocol version.
	 */
	public InfoServiceService (BrokerService cis, short version)
	{
		super(cis,version);
		objectType = 6;
	}

	/** Object constructor.
	 *
	 * @param cis      The object InfoService messages are sent to.
	 */
	public InfoServiceService  (BrokerService cis)
	{
		super(cis,(short) cis.getBroker().getCISVersion());
		objectType = 6;
	}

	@Override
	protected InfoRecord	createRecord  ()
	{
		return new InfoRecordService();
	}

	@Override
	protected InfoRecord[]	createRecords  ()
	{
		return new InfoRecordService[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply  (byte[] reply) throws BrokerException
	{
		super.parseInfoReply(reply);

		InfoRecordService  	currentRecord = (InfoRecordService) getCurrentRecord();
		if (currentRecord != null) {
			// The count is read once from the first record. Each pass consumes one service entry
			// and ends with getNextRecord.
			int numberRecords = currentRecord.getCurrentNumberObjects();
			for (int i=0; i<numberRecords; i++) {
				try {
					byte[] bytes255 = new byte[255];
					byte[] bytes32  = new byte[32];
					byte[] bytes8   = new byte[8];
					byte[] bytes5   = new byte[5];

					// The base block is three 32-byte names and one 8-byte name, followed by
					// thirteen ints. Every read must stay in this order, since a missing or extra
					// read shifts all later fields.
					in.read(bytes32);
					currentRecord.serverClass = new String(bytes32).trim();
					in.read(bytes32);
					currentRecord.serverName = new String(bytes32).trim();
					in.read(bytes32);
					currentRecord.service 		= new String(bytes32).trim();
					in.read(bytes8);
					currentRecord.translationName = 		 new String(bytes8).trim();
					currentRecord.conversationTimeout = in.readInt();
					currentRecord.activeServers =   	in.readInt();
					currentRecord.activeConversations =  in.readInt();
					currentRecord.highestNumberOfConversations =		in.readInt();
					currentRecord.activeLongBuffers =    				in.readInt();
					currentRecord.highestNumberOfLongBuffers = 			in.readInt();
					currentRecord.activeShortBuffers =   				in.readInt();
					currentRecord.highestNumberOfShortBuffers = 		in.readInt();
					currentRecord.waitServer =    						in.readInt();
					currentRecord.occupiedServer =   					in.readInt();
					currentRecord.activePendingConversations =   		in.readInt();
					currentRecord.highestNumberOfPendingConversations = in.readInt();
					currentRecord.requests =    						in.readInt();

					if (cisVersion >= CisConstants.CIS_VERSION_V2) {
						currentRecord.maxNumberOfActiveUOW =	 					in.readInt();
						currentRecord.maxNumberOfMessagesInOneUOW = 				in.readInt();
						currentRecord.maxLifetimeOfUOW =    						in.readInt();
						// The skipped int sits between maxLifetimeOfUOW and maxMessageSize and
						// must still be consumed to keep alignment.
						in.readInt(); // dummy
						currentRecord.maxMessageSize =  			  				in.readInt();
						currentRecord.activeUOW = 		in.readInt();
						// The two flags are true only for the byte 1. uowStatusLifetimeMultiplier
						// keeps the raw signed byte, so a byte above 127 reads as a negative
						// number.
						currentRecord.storeUOWToBroker 					= in.readByte() == 1;
						currentRecord.uowStatusLifetimeMultiplier 		= in.readByte();
						currentRecord.defaultStatusAttributeForAllUOW 	= in.readByte() == 1;
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V3) {
						currentRecord.encryptionLevel = in.readByte();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V4) {
						currentRecord.activeAttachServers = 		in.readInt();
						currentRecord.uowStatusAdditionalLifetime = in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						currentRecord.numberOfConversations = in.readInt();
						currentRecord.numberOfServers = 	in.readInt();
						currentRecord.numberOfLongMessageBuffers = 	in.readInt();
						currentRecord.numberOfShortMessageBuffers = in.readInt();
						in.read(bytes8);
						currentRecord.nameOfConversationRoutine = 		 	new String(bytes8).trim();
						// conversationParameters comes from a 255-byte field. The byte and the int
						// after it are consumed only to reach the next block.
						in.read(bytes255);
						currentRecord.conversationParameters = 	new String(bytes255).trim();
						in.readByte(); // unused
						in.readInt();  // unused
					}

					// Unlike the server layout, this block has three flags, no roaming flag and no
					// filler after the five-byte marker, and two ints follow the marker directly.
					if (cisVersion >= CisConstants.CIS_VERSION_V10) {
						currentRecord.adabasReplicatorFlag			= in.readByte() == 1;
						currentRecord.singleConversationMode 		= in.readByte() == 1;
						currentRecord.singleConversationModePrefetch= in.readByte() == 1;
						in.read(bytes5);
						currentRecord.rpcMarker 					= new String(bytes5).trim();
						currentRecord.maxPostponeAttempts		 	= in.readInt();
						currentRecord.secPostponeDelay 				= in.readInt();
					}

				}
				catch (IOException ex) {
					// The IOException message is the single argument for code "0616", and the
					// exception is passed along as the cause.
					String[] args = { ex.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", args,  ex);
				}

				currentRecord = (InfoRecordService)getNextRecord();
			}
		}
	}
}
