/*
 * Decodes the server-list reply of the information service into InfoRecordClientServer objects,
 * one per listed server. Each constructor fixes the protocol version, either from the broker
 * reached through cis or as passed in, and then sets objectType to 1. The create hooks supply the
 * record type and a typed array sized by getTotalNumberObjects, which matches the casts in
 * parseInfoReply. parseInfoReply runs the inherited parser, then fills each record from in, in
 * strict wire order, and moves on with getNextRecord.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/*! \brief Receive and process ETB_SERVER object list.
 *
 *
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
public class InfoServiceServer extends InfoService
{
	/* inherits parameter from InfoService, no additional getter/setter required */

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 */
	public InfoServiceServer  (BrokerService cis)
	{
		super(cis,(short) cis.getBroker().getCISVersion());
		objectType = 1;
	}

	/** Object constructor.
	 *
	 * @param cis	The object InfoService messages are sent to.
	 * @param version	The protocol version.
	 */
	public InfoServiceServer  (BrokerService cis, short version)
	{
		super(cis,version);
		objectType = 1;
	}

	@Override
	protected InfoRecord	createRecord  ()
	{
		return new InfoRecordClientServer();
	}

	@Override
	protected InfoRecord[]	createRecords  ()
	{
		return new InfoRecordClientServer[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply  (byte[] reply) throws BrokerException
	{
		super.parseInfoReply(reply);

		// A null current record skips parsing entirely. Otherwise the count is read once from this
		// first record and bounds the loop.
		InfoRecordClientServer  	currentRecord = (InfoRecordClientServer) getCurrentRecord();
		if (currentRecord != null) {
			int numberRecords = currentRecord.getCurrentNumberObjects();
			for (int i=0; i<numberRecords; i++) {
				try {
					// Each record gets fresh buffers. Each String is decoded from the whole buffer
					// with the platform default charset, and trim drops the padding, NUL bytes
					// included.
					byte[] bytes256 = new byte[256];
					byte[] bytes128 = new byte[128];
					byte[] bytes64  = new byte[64];
					byte[] bytes46  = new byte[46];
					byte[] bytes32  = new byte[32];
					byte[] bytes28  = new byte[28];
					byte[] bytes16  = new byte[16];
					byte[] bytes8   = new byte[8];
					byte[] bytes5   = new byte[5];
					byte[] bytes3   = new byte[3];
					byte[] bytes2   = new byte[2];

					// The base part spans 240 bytes of text fields, then four shorts and nine
					// ints. Dropping or reordering any read shifts every later field and every
					// later record.
					in.read(bytes32);
					currentRecord.userId = new String(bytes32).trim();
					in.read(bytes28);
					// The raw bytes go into the record's existing physicalUserId array, which must
					// hold at least 28 bytes. The character form read next is left untrimmed.
					System.arraycopy(bytes28, 0, currentRecord.physicalUserId, 0, 28);
					in.read(bytes28);
					currentRecord.physicalUserIdChar = new String(bytes28);
					in.read(bytes32);
					currentRecord.token = new String(bytes32).trim();
					currentRecord.charSet = in.readShort();
					currentRecord.endian = in.readShort();
					currentRecord.status = in.readShort();
					// This short is read and discarded only to stay aligned with the next field.
					in.readShort();
					in.read(bytes16);
					currentRecord.waitConversationType = new String(bytes16).trim();
					in.read(bytes32);
					currentRecord.waitServerClass = new String(bytes32).trim();
					in.read(bytes32);
					currentRecord.waitServerName = new String(bytes32).trim();
					in.read(bytes32);
					currentRecord.waitService = new String(bytes32).trim();
					currentRecord.activeConversations = in.readInt();
					currentRecord.activeServers = in.readInt();
					currentRecord.lastActivityTime = in.readInt();
					currentRecord.nonActivityTimeout = in.readInt();
					currentRecord.waitNew = in.readInt();
					currentRecord.numberWaitNew = in.readInt();
					currentRecord.waitOld = in.readInt();
					currentRecord.numberWaitOld = in.readInt();
					currentRecord.totalNumberConversations = in.readInt();

					// Each versioned block follows the previous one and is read only when
					// cisVersion reaches its threshold, so an older reply simply ends each record
					// earlier.
					if (cisVersion >= CisConstants.CIS_VERSION_V2) {
						currentRecord.totalNumberUnitsOfWork = in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V4) {
						in.read(bytes16);
						currentRecord.ipAddress = new String(bytes16).trim();
						in.read(bytes256);
						currentRecord.hostName = new String(bytes256).trim();
						// notUsed is skipped by reading into the record's own array, so its length
						// sets how many bytes are consumed. The same holds for the two reserved
						// arrays in the next block.
						currentRecord.receiveOption = in.readByte();
						currentRecord.attachManager = in.readByte();
						in.read(currentRecord.notUsed);
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V5) {
						in.read(currentRecord.reservedEetbinfoV73_1);
						in.read(bytes64);
						currentRecord.applicationName = new String(bytes64).trim();
						in.read(bytes8);
						currentRecord.applicationType = new String(bytes8).trim();
						in.read(currentRecord.reservedEetbinfoV73_3);
						currentRecord.authorizationSuccess 		= in.readInt();
						currentRecord.authorizationFail    		= in.readInt();
						currentRecord.createTime           		= in.readInt();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V6) {
						in.read(bytes128);
						currentRecord.rpcLibraryName = new String(bytes128).trim();
						in.read(bytes128);
						currentRecord.rpcProgramName = new String(bytes128).trim();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V7) {
						currentRecord.sequenceNumber = in.readInt();
						in.read(bytes16);
						currentRecord.applicationVersion 	= new String(bytes16).trim();
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V8) {
						in.read(bytes46);
						currentRecord.ipv6Address = new String(bytes46).trim();
						in.read(bytes2);
					}

					if (cisVersion >= CisConstants.CIS_VERSION_V10) {
						// Each flag is true only for the byte value 1, and any other value, 0
						// included, gives false.
						currentRecord.adabasReplicatorFlag			= in.readByte() == 1;
						currentRecord.singleConversationMode 		= in.readByte() == 1;
						currentRecord.singleConversationModePrefetch= in.readByte() == 1;
						currentRecord.roaming 						= in.readByte() == 1;
						in.read(bytes5);
						currentRecord.rpcMarker 					= new String(bytes5).trim();
						// These three bytes follow the five-byte marker and are consumed but not
						// stored.
						in.read(bytes3);
					}

					if (cisVersion >= 12) {
						in.read(bytes16);
						currentRecord.processID 					= new String(bytes16).trim();
						in.read(bytes16);
						currentRecord.threadID 						= new String(bytes16).trim();
					}
				}
				catch (IOException ex) {
					// The IOException message becomes the single argument for code "0616", and the
					// exception itself goes along as the cause.
					String[] args = { ex.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", args,  ex);
				}

				currentRecord = (InfoRecordClientServer)getNextRecord();
			}
		}
	}
}
