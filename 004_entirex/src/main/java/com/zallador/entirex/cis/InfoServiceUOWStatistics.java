/*
 * Decodes the UOW statistics reply into InfoRecordUOWStatistics objects, with objectType set to
 * ETB_UOW_STATISTICS after the protocol version is chosen. parseInfoReply runs the inherited
 * parser, then fills one record per pass from in and moves on with getNextRecord. Each pass reads
 * a CIS_VERSION_V9 block and then a CIS_VERSION_V11 block, each only when cisVersion reaches it.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 *
 * Receive and process ETB_UOW_STATISTICS object list.
 *
 */
public class InfoServiceUOWStatistics extends InfoService
{
	private static final int ETB_UOW_STATISTICS = 31;

	/**
	 * This buffer is shared by every text field and by every call on this instance, so one parse
	 * overwrites it many times. Each String is decoded from all 32 bytes.
	 */
	private final byte[]bytes32 = new byte[32];


	/**
	 * Object constructor.
	 *
	 * @param cis
	 *            The object InfoService messages are sent to.
	 */
	public InfoServiceUOWStatistics(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = ETB_UOW_STATISTICS;
	}

	/**
	 * Object constructor.
	 *
	 * @param cis
	 *            The object InfoService messages are sent to.
	 * @param version
	 *            The protocol version.
	 */
	public InfoServiceUOWStatistics(BrokerService cis, short version) {
		super(cis, version);
		objectType = ETB_UOW_STATISTICS;
	}

	@Override
	protected InfoRecord createRecord() {
		return new InfoRecordUOWStatistics();
	}

	@Override
	protected InfoRecord[] createRecords() {
		return new InfoRecordUOWStatistics[this.getTotalNumberObjects()];
	}

	@Override
	protected void parseInfoReply(byte[] reply) throws BrokerException {
		super.parseInfoReply(reply);

		InfoRecordUOWStatistics currentRecord = (InfoRecordUOWStatistics) getCurrentRecord();
		if (currentRecord != null) {
			int i;
			int numberRecords = currentRecord.getCurrentNumberObjects();

			for (i = 0; i < numberRecords; i++) {
				try {
					if (cisVersion >= CisConstants.CIS_VERSION_V9) {
						in.read(bytes32);
						currentRecord.serverClass = new String(bytes32).trim();
						in.read(bytes32);
						currentRecord.serverName = new String(bytes32).trim();
						in.read(bytes32);
						currentRecord.serviceName 							= new String(bytes32).trim();
						// The three totals are read as longs, while the two per-UOW maxima below
						// are ints. The widths must match the reply exactly, or every later field
						// shifts.
						currentRecord.currentNumberOfUows 					= in.readLong();
						currentRecord.currentNumberOfUowMessages			= in.readLong();
						currentRecord.currentNumberOfBytesInAllUowMessages	= in.readLong();
						currentRecord.maxValueOfMessagesInOneUow 			= in.readInt();
						currentRecord.maxValueOfNumberOfBytesInOneUow 		= in.readInt();
						in.read(bytes32);
						// The oldest and newest creation times arrive as 32-byte text and are
						// stored as trimmed strings, not parsed into time values.
						currentRecord.oldestTimeOfUowCreation 				= new String(bytes32).trim();
						in.read(bytes32);
						currentRecord.newestTimeOfUowCreation = new String(bytes32).trim();
					}
					if (cisVersion >= CisConstants.CIS_VERSION_V11) {
						currentRecord.numberUowsStatusReceived 		= in.readInt();
						currentRecord.numberUowsStatusAccepted 		= in.readInt();
						currentRecord.numberUowsStatusDelivered 	= in.readInt();
						currentRecord.numberUowsStatusBackedout 	= in.readInt();
						currentRecord.numberUowsStatusProcessed 	= in.readInt();
						currentRecord.numberUowsStatusCancelled 	= in.readInt();
						currentRecord.numberUowsStatusTimeout 		= in.readInt();
						currentRecord.numberUowsStatusDiscarded 	= in.readInt();
						currentRecord.numberUowsStatusPostponed 	= in.readInt();
						// The tenth int of this block is consumed but not stored, so the stream
						// stays aligned for what follows.
						in.readInt(); // skipped
					}

				} catch (IOException ex) {
					String[] args = { ex.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616",
							args, ex);
				}
				currentRecord = (InfoRecordUOWStatistics)getNextRecord();
			}  // for
		}
	}
}
