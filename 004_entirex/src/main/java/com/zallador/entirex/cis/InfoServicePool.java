/*
 * Reads the broker's storage-pool statistics out of an information reply into InfoRecordPool
 * objects. The two constructors differ only in where the CIS version comes from, and createRecord
 * and createRecords supply InfoRecordPool instances and arrays for the record list. parseInfoReply
 * lets the base class parse the reply first. It then walks the records from getCurrentRecord
 * through getNextRecord, filling each one from the shared stream in. Pool fields are read only
 * when the version is V7 or later; for older versions this class reads nothing further.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * With an instance of this class the user can query several information objects
 * of the storage pools allocated by the Broker. These are e.g. information
 * about the accounting, message buffers,connections etc.
 */

public class InfoServicePool extends InfoService {

	/**
	 * Takes the version from the broker behind the given service, narrowed to short, so the layout
	 * parsed later follows what that broker reports.
	 */
	public InfoServicePool(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = 25;
	}

	/**
	 * The caller's version decides, in parseInfoReply, whether the V7 pool block is read;
	 * objectType gets the same value as in the other constructor.
	 */
	public InfoServicePool(BrokerService cis, short version) {
		super(cis, version);
		objectType = 25;
	}

	protected InfoRecord createRecord() {
		return new InfoRecordPool();
	}

	/**
	 * The array is sized by getTotalNumberObjects and starts with all elements null; its runtime
	 * type is InfoRecordPool[], so storing another InfoRecord subtype in it throws
	 * ArrayStoreException.
	 */
	protected InfoRecord[] createRecords() {
		return new InfoRecordPool[getTotalNumberObjects()];
	}

	protected void parseInfoReply(byte[] reply) throws BrokerException {

		// The base parse runs before any field read, because the reads below continue on the
		// shared stream in and rely on the record list it leaves behind.
		super.parseInfoReply(reply);
		InfoRecordPool temp_recObj = (InfoRecordPool) getCurrentRecord();

		// A null current record means there is nothing to fill, so the method returns after the
		// base parse.
		if (temp_recObj != null) {
			// The loop count is taken from the first record; each pass fills the current record
			// and then moves on at the end of the body.
			int temp_counter = temp_recObj.getCurrentNumberObjects();
			for (int i = 0; i < temp_counter; i++) {
				try {
					// For a V7 or later reply each record costs 80 readInt calls: two totals, then
					// 26 triples of pool count, size of all such pools and size of one pool. The
					// order must match the reply exactly, because a single misplaced read shifts
					// every later value. Below V7 nothing is read and the records keep whatever
					// values they already had.
					if (cisVersion >= CisConstants.CIS_VERSION_V7) {
						temp_recObj.allocatedPools = in.readInt();
						temp_recObj.sizeAllocatedStorage = in.readInt();

						temp_recObj.accountingPools = in.readInt();
						temp_recObj.sizeOfAllAccountingPools = in.readInt();
						temp_recObj.sizeOfOneAccountingPool = in.readInt();

						temp_recObj.blackListPools = in.readInt();
						temp_recObj.sizeOfAllBlacklistPools = in.readInt();
						temp_recObj.sizeOfOneBlacklistPool = in.readInt();

						temp_recObj.brokerToBrokerPools = in.readInt();
						temp_recObj.sizeOfAllBrokerToBrokerPools = in.readInt();
						temp_recObj.sizeOfOneBrokerToBrokerPool = in.readInt();

						temp_recObj.communicationBufferPools = in.readInt();
						temp_recObj.sizeOfAllCommunicationBufferPools = in
								.readInt();
						temp_recObj.sizeOfOneCommunicationPool = in.readInt();

						temp_recObj.commandLogPools = in.readInt();
						temp_recObj.sizeOfAllCommandLogPools = in.readInt();
						temp_recObj.sizeOfOneCommandLogPool = in.readInt();

						temp_recObj.connectionPools = in.readInt();
						temp_recObj.sizeOfAllCconnectionPools = in.readInt();
						temp_recObj.sizeOfOneconnectionPool = in.readInt();

						temp_recObj.conversationPools = in.readInt();
						temp_recObj.sizeOfAllConversationPools = in.readInt();
						temp_recObj.sizeOfOneConversationPool = in.readInt();

						temp_recObj.pstoreSubscriberPools = in.readInt();
						temp_recObj.sizeOfAllPstoreSubscriberPools = in
								.readInt();
						temp_recObj.sizeOfOnePstoreSubscriberPool = in.readInt();

						temp_recObj.pstoreTopicPools = in.readInt();
						temp_recObj.sizeOfAllPstoreTopicPools = in.readInt();
						temp_recObj.sizeOfOnePstoreTopicPool = in.readInt();

						temp_recObj.heapPools = in.readInt();
						temp_recObj.sizeOfAllHeapPools = in.readInt();
						temp_recObj.sizeOfOneHeapPool = in.readInt();

						temp_recObj.longMessageBufferPools = in.readInt();
						temp_recObj.sizeOfAllLongMessageBufferPools = in
								.readInt();
						temp_recObj.sizeOfOneLongMessageBufferPool = in.readInt();

						temp_recObj.shortMessageBufferPools = in.readInt();
						temp_recObj.sizeOfAllShortMessageBufferPools = in
								.readInt();
						temp_recObj.sizeOfOneShortMessageBufferPool = in.readInt();

						temp_recObj.participantPools = in.readInt();
						temp_recObj.sizeOfAllParticipantPools = in.readInt();
						temp_recObj.sizeOfOnePparticipantPool = in.readInt();

						temp_recObj.participantExtensionPools = in.readInt();
						temp_recObj.sizeOfAllParticipantExtensionPools = in
								.readInt();
						temp_recObj.sizeOfOneParticipantExtensionPool = in.readInt();

						temp_recObj.proxyQueuePools = in.readInt();
						temp_recObj.sizeOfAllProxyQueuePools = in.readInt();

						// This is still the third value of the proxy-queue triple; the blank line
						// above is not a group boundary, since only the call order counts.
						temp_recObj.sizeOfOneProxyQueuePool = in.readInt();
						temp_recObj.serviceAttributePools = in.readInt();
						temp_recObj.sizeOfAllServiceAttributePools = in.readInt();
						temp_recObj.sizeOfOneServiceAttributePool = in.readInt();

						temp_recObj.servicePools = in.readInt();
						temp_recObj.sizeOfAllServicePools = in.readInt();
						temp_recObj.sizeOfOneServicePool = in.readInt();

						temp_recObj.serviceExtensionPools = in.readInt();
						temp_recObj.sizeOfAllServiceExtensionPools = in.readInt();
						temp_recObj.sizeOfOneServiceExtensionPool = in.readInt();

						temp_recObj.subscriptionPools = in.readInt();
						temp_recObj.subscriptionSizeOfAllPools = in.readInt();
						temp_recObj.subscriptionSizeOfOnePool = in.readInt();

						temp_recObj.timeoutQueuePools = in.readInt();
						temp_recObj.sizeOfAllTimeoutQueuePools = in.readInt();
						temp_recObj.sizeOfOneTimeoutQueuePool = in.readInt();

						temp_recObj.topicAttributePools = in.readInt();
						temp_recObj.sizeOfAlltopicAttributePools = in.readInt();
						temp_recObj.sizeOfOnetopicAttributePool = in.readInt();

						temp_recObj.topicPools = in.readInt();
						temp_recObj.sizeOfAllTopicPools = in.readInt();
						temp_recObj.sizeOfOneTopicPool = in.readInt();

						temp_recObj.topicExtensionPools = in.readInt();
						temp_recObj.sizeOfAllTopicExtensionPools = in.readInt();
						temp_recObj.sizeOfOneTopicExtensionPool = in.readInt();

						temp_recObj.translationEntryPools = in.readInt();
						temp_recObj.sizeOfAllTranslationEntryPools = in.readInt();
						temp_recObj.sizeOfOneTranslationEntryPool = in.readInt();

						temp_recObj.unitOfWorkPools = in.readInt();
						temp_recObj.sizeOfAllUnitOfWorkPools = in.readInt();
						temp_recObj.sizeOfOneUnitOfWorkPool = in.readInt();

						temp_recObj.workQueueEntryPools = in.readInt();
						temp_recObj.sizeOfAllWorkQueueEntryPools = in.readInt();
						temp_recObj.sizeOfOneWorkQueueEntryPool = in.readInt();
					}

				} catch (IOException exc) {
					// A read failure, such as a reply shorter than the 80 integers per record, is
					// passed to the exception factory with code "0616" and the IOException message
					// as its only parameter.
					String pa[] = { exc.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", pa,
							exc);
				}
				// Advances after every record, whether or not the V7 block was read, so the cursor
				// stays in step with the loop counter.
				temp_recObj = (InfoRecordPool) getNextRecord();
			}
		}
	}
}
