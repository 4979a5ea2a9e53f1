package com.zallador.entirex.cis;

/**
 * This class contains the resources of the broker: the total storage and, per pool, the
 * allocated, free and used objects.
 **/
public class InfoRecordResource extends InfoRecord {
	int totalStorageAllocated;
	int totalStorageAllocatedHigh;
	int totalStorageLimit;
	int accountingBuffersAllocated, accountingBuffersFree, accountingBuffersUsed;
	int blackListEntriesAllocated, blackListEntriesFree, blackListEntriesUsed;
	int brokerToBrokerEntriesAllocated, brokerToBrokerEntriesFree, brokerToBrokerEntriesUsed;
	int comBufAllocated, comBufFree, comBufUsed;
	int commandLogFilterEntriesAllocated, commandLogFilterEntriesFree, commandLogFilterEntriesUsed;
	int connectionEntriesAllocated, connectionEntriesFree, connectionEntriesUsed;
	int conversationEntriesAllocated, conversationEntriesFree, conversationEntriesUsed;
	int extensibleSubscriberEntriesAllocated, extensibleSubscriberEntriesFree, extensibleSubscriberEntriesUsed;
	int extensibleTopicEntriesAllocated, extensibleTopicEntriesFree, extensibleTopicEntriesUsed;
	int heapBytesAllocated, heapBytesFree, heapBytesUsed;
	int msgBufferLongAllocated, msgBufferLongFree, msgBufferLongUsed;
	int msgBufferShortAllocated, msgBufferShortFree, msgBufferShortUsed;
	int participantEntriesAllocated, participantEntriesFree, participantEntriesUsed;
	int participantExtensionEntriesAllocated, participantExtensionEntriesFree, participantExtensionEntriesUsed;
	int proxyQueueEntriesAllocated, proxyQueueEntriesFree, proxyQueueEntriesUsed;
	int serviceAttributeEntriesAllocated, serviceAttributeEntriesFree, serviceAttributeEntriesUsed;
	int serviceEntriesAllocated, serviceEntriesFree, serviceEntriesUsed;
	int serviceExtensionEntriesAllocated, serviceExtensionEntriesFree, serviceExtensionEntriesUsed;
	int subscriptionEntriesAllocated, subscriptionEntriesFree, subscriptionEntriesUsed;
	int timeoutQueueEntriesAllocated, timeoutQueueEntriesFree, timeoutQueueEntriesUsed;
	int topicAttributeEntriesAllocated, topicAttributeEntriesFree, topicAttributeEntriesUsed;
	int topicEntriesAllocated, topicEntriesFree, topicEntriesUsed;
	int topicExtensionEntriesAllocated, topicExtensionEntriesFree, topicExtensionEntriesUsed;
	int translationEntriesAllocated, translationEntriesFree, translationEntriesUsed;
	int uowsAllocated, uowsFree, uowsUsed;
	int workQueueEntriesAllocated, workQueueEntriesFree, workQueueEntriesUsed;
}
