package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;
import com.zallador.entirex.aci.BrokerService;

import java.io.IOException;

/**
 * With an instance of this class the user can query several information objects
 * of the allocated resources of the Broker. These are number of
 * pools,allocated, used and free objects on these pools.
 */

public class InfoServiceResource extends InfoService {

	/**
	 * Object type 26 selects resource information; the version decides whether anything is parsed.
	 */
	public InfoServiceResource(BrokerService cis, short version) {
		super(cis, version);
		objectType = 26;
	}

	public InfoServiceResource(BrokerService cis) {
		super(cis, (short) cis.getBroker().getCISVersion());
		objectType = 26;
	}

	protected InfoRecord createRecord() {
		return new InfoRecordResource();
	}

	/**
	 * Sized from the total object count that the base class reports.
	 */
	protected InfoRecord[] createRecords() {
		return new InfoRecordResource[getTotalNumberObjects()];
	}

	/**
	 * For CIS version 7 and up each record is a flat run of int triples, allocated, free and used,
	 * after a leading storage triple.
	 */
	protected void parseInfoReply(byte[] reply) throws BrokerException {
		// Must run first so the stream points at the first record's data.
		super.parseInfoReply(reply);
		InfoRecordResource temp_recObj = (InfoRecordResource) getCurrentRecord();
		// No current record means an empty reply, and the loop is skipped.
		if (temp_recObj != null) {
			int temp_counter = temp_recObj.getCurrentNumberObjects();
			for (int i = 0; i < temp_counter; i++) {
				try {
					if (cisVersion >= CisConstants.CIS_VERSION_V7) {
						// Total Storage Allocated
						// Total Storage Allocated High Part
						// Total Storage Limit
						temp_recObj.totalStorageAllocated = in.readInt();
						temp_recObj.totalStorageAllocatedHigh = in.readInt();
						// The storage limit closes the leading triple; the allocated, free, used
						// triples begin after it.
						temp_recObj.totalStorageLimit = in.readInt();
						// Accounting Buffers alloc.
						// Accounting Buffers free
						// Accounting Buffers used
						temp_recObj.accountingBuffersAllocated = in.readInt();
						temp_recObj.accountingBuffersFree = in.readInt();
						temp_recObj.accountingBuffersUsed = in.readInt();

						// Blacklist Entries alloc.
						// BlacklistEntries free
						// BlacklistEntries used
						temp_recObj.blackListEntriesAllocated = in.readInt();
						temp_recObj.blackListEntriesFree = in.readInt();
						temp_recObj.blackListEntriesUsed = in.readInt();

						// Broker-to-Broker Entries alloc.
						// Broker-to-Broker Entries free
						// Broker-to-Broker Entries used
						temp_recObj.brokerToBrokerEntriesAllocated = in
								.readInt();
						temp_recObj.brokerToBrokerEntriesFree = in.readInt();
						temp_recObj.brokerToBrokerEntriesUsed = in.readInt();

						// Communication Buffers alloc.
						// Communication Buffers free
						// Communication Buffers used
						temp_recObj.comBufAllocated = in.readInt();
						temp_recObj.comBufFree = in.readInt();
						temp_recObj.comBufUsed = in.readInt();
						// CommandLog Filter Entries alloc.
						// CommandLog Filter Entries free
						// CommandLog Filter Entries used
						temp_recObj.commandLogFilterEntriesAllocated = in
								.readInt();
						temp_recObj.commandLogFilterEntriesFree = in.readInt();
						temp_recObj.commandLogFilterEntriesUsed = in.readInt();
						// Connection Entries alloc.
						// Connection Entries free
						// Connection Entries used
						temp_recObj.connectionEntriesAllocated = in.readInt();
						temp_recObj.connectionEntriesFree = in.readInt();
						temp_recObj.connectionEntriesUsed = in.readInt();
						// Conversation Entries alloc.
						// Conversation Entries free
						// Conversation Entries used
						temp_recObj.conversationEntriesAllocated = in.readInt();
						temp_recObj.conversationEntriesFree = in.readInt();
						temp_recObj.conversationEntriesUsed = in.readInt();
						// Extensible Subscriber Entries alloc.
						// Extensible Subscriber Entries free
						// Extensible Subscriber Entries used
						temp_recObj.extensibleSubscriberEntriesAllocated = in
								.readInt();
						temp_recObj.extensibleSubscriberEntriesFree = in
								.readInt();
						temp_recObj.extensibleSubscriberEntriesUsed = in
								.readInt();

						// Extensible Topic Entries alloc.
						// Extensible Topic Entries free
						// Extensible Topic Entries used
						temp_recObj.extensibleTopicEntriesAllocated = in
								.readInt();
						temp_recObj.extensibleTopicEntriesFree = in.readInt();
						temp_recObj.extensibleTopicEntriesUsed = in.readInt();
						// Heap Bytes alloc.
						// Heap Bytes free
						// Heap Bytes used
						temp_recObj.heapBytesAllocated = in.readInt();
						temp_recObj.heapBytesFree = in.readInt();
						temp_recObj.heapBytesUsed = in.readInt();
						// Msg Buffer [ Long ] alloc.
						// Msg Buffer [ Long ] free
						// Msg Buffer [ Long ] used
						temp_recObj.msgBufferLongAllocated = in.readInt();
						temp_recObj.msgBufferLongFree = in.readInt();
						temp_recObj.msgBufferLongUsed = in.readInt();
						// Msg Buffer [ Short ] alloc.
						// Msg Buffer [ Short ] free
						// Msg Buffer [ Short ] used
						temp_recObj.msgBufferShortAllocated = in.readInt();
						temp_recObj.msgBufferShortFree = in.readInt();
						temp_recObj.msgBufferShortUsed = in.readInt();
						// Participant Entries alloc.
						// Participant Entries free
						// Participant Entries used
						temp_recObj.participantEntriesAllocated = in.readInt();
						temp_recObj.participantEntriesFree = in.readInt();
						temp_recObj.participantEntriesUsed = in.readInt();
						// Participant Extension Entries
						// alloc.
						// Participant Extension Entries free
						// Participant Extension Entries
						// used
						temp_recObj.participantExtensionEntriesAllocated = in
								.readInt();
						temp_recObj.participantExtensionEntriesFree = in
								.readInt();
						temp_recObj.participantExtensionEntriesUsed = in
								.readInt();
						// ProxyQueue Entries alloc.
						// ProxyQueue Entries free
						// ProxyQueue Entries used
						temp_recObj.proxyQueueEntriesAllocated = in.readInt();
						temp_recObj.proxyQueueEntriesFree = in.readInt();
						temp_recObj.proxyQueueEntriesUsed = in.readInt();
						// Service Attribute Entries alloc.
						// Service Attribute Entries free
						// Service Attribute Entries used
						temp_recObj.serviceAttributeEntriesAllocated = in
								.readInt();
						temp_recObj.serviceAttributeEntriesFree = in.readInt();
						temp_recObj.serviceAttributeEntriesUsed = in.readInt();
						// Service Entries alloc.
						// Service Entries free
						// Service Entries used
						temp_recObj.serviceEntriesAllocated = in.readInt();
						temp_recObj.serviceEntriesFree = in.readInt();
						temp_recObj.serviceEntriesUsed = in.readInt();
						// Service Extension Entries alloc.
						// Service Extension Entries free
						// Service Extension Entries used
						temp_recObj.serviceExtensionEntriesAllocated = in
								.readInt();
						temp_recObj.serviceExtensionEntriesFree = in.readInt();
						temp_recObj.serviceExtensionEntriesUsed = in.readInt();
						// Subscription Entries alloc.
						// Subscription Entries free
						// Subscription Entries used
						temp_recObj.subscriptionEntriesAllocated = in.readInt();
						temp_recObj.subscriptionEntriesFree = in.readInt();
						temp_recObj.subscriptionEntriesUsed = in.readInt();
						// Timeout Queue Entries alloc.
						// Timeout Queue Entries free
						// Timeout Queue Entries used
						temp_recObj.timeoutQueueEntriesAllocated = in.readInt();
						temp_recObj.timeoutQueueEntriesFree = in.readInt();
						temp_recObj.timeoutQueueEntriesUsed = in.readInt();
						// Topic Attribute Entries alloc.
						// Topic Attribute Entries free
						// Topic Attribute Entries used
						temp_recObj.topicAttributeEntriesAllocated = in
								.readInt();
						temp_recObj.topicAttributeEntriesFree = in.readInt();
						temp_recObj.topicAttributeEntriesUsed = in.readInt();
						// Topic Entries alloc.
						// Topic Entries free
						// Topic Entries used
						temp_recObj.topicEntriesAllocated = in.readInt();
						temp_recObj.topicEntriesFree = in.readInt();
						temp_recObj.topicEntriesUsed = in.readInt();
						// Topic Extension Entries alloc.
						// Topic Extension Entries free
						// Topic Extension Entries used
						temp_recObj.topicExtensionEntriesAllocated = in
								.readInt();
						temp_recObj.topicExtensionEntriesFree = in.readInt();
						temp_recObj.topicExtensionEntriesUsed = in.readInt();
						// Translation Entries alloc.
						// Translation Entries free
						// Translation Entries used
						temp_recObj.translationEntriesAllocated = in.readInt();
						temp_recObj.translationEntriesFree = in.readInt();
						temp_recObj.translationEntriesUsed = in.readInt();
						// UoWs alloc.
						// UoWs free
						// UoWs used
						temp_recObj.uowsAllocated = in.readInt();
						temp_recObj.uowsFree = in.readInt();
						temp_recObj.uowsUsed = in.readInt();
						// Work Queue Entries alloc.
						// Work Queue Entries free
						// Work Queue Entries used
						temp_recObj.workQueueEntriesAllocated = in.readInt();
						temp_recObj.workQueueEntriesFree = in.readInt();
						temp_recObj.workQueueEntriesUsed = in.readInt();
					}

				} catch (IOException exc) {
					// A short or broken reply surfaces as broker error 0616 with the IO message.
					String pa[] = { exc.getMessage() };
					BrokerExceptionFactory.throwJACIBrokerException("0616", pa,
							exc);
				}
				// Advancing unconditionally keeps the record count and loop count in step for
				// older versions too.
				temp_recObj = (InfoRecordResource) getNextRecord();
			}
		}
	}

}
