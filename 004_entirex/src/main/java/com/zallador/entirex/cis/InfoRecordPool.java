/*
 * Holds one record of pool counts and pool sizes as plain int fields and writes them out as
 * labelled text lines. The class declares no setters and its fields have package access, so values
 * are assigned directly by code in this package. The getters only read those values back. print
 * lets InfoRecord write its own part to the same stream first. It then adds a separator and one
 * line per field in declaration order. A field that was never assigned keeps Java's default of 0
 * and is printed as 0.
 */
package com.zallador.entirex.cis;

import java.io.PrintStream;

/**
 * Extends InfoRecord and overrides its print. The override calls the inherited print before
 * appending the pool lines, so output from both levels goes to one stream in a fixed order.
 */
public class InfoRecordPool extends InfoRecord {
	/**
	 * allocatedPools and sizeAllocatedStorage are the only two ungrouped values. Every field after
	 * them belongs to a group of three for one pool kind: a pool count, a size for all pools of
	 * that kind, and a size for one pool.
	 */
	int allocatedPools;
	int sizeAllocatedStorage;
	int accountingPools;
	int sizeOfAllAccountingPools;
	int sizeOfOneAccountingPool;
	/**
	 * Each group keeps the same order: count, then all-pools size, then one-pool size. print emits
	 * lines in this same sequence, so adding a new kind in this pattern keeps the output grouped
	 * by kind.
	 */
	int blackListPools;
	int sizeOfAllBlacklistPools;
	int sizeOfOneBlacklistPool;
	int brokerToBrokerPools;
	int sizeOfAllBrokerToBrokerPools;
	int sizeOfOneBrokerToBrokerPool;
	int communicationBufferPools;
	int sizeOfAllCommunicationBufferPools;
	int sizeOfOneCommunicationPool;
	int commandLogPools;
	int sizeOfAllCommandLogPools;
	int sizeOfOneCommandLogPool;
	int connectionPools;
	/**
	 * The field, its getter and its print label all use this exact spelling, so renaming the field
	 * means changing the getter name and the label text along with it.
	 */
	int sizeOfAllCconnectionPools;
	int sizeOfOneconnectionPool;
	int conversationPools;
	int sizeOfAllConversationPools;
	int sizeOfOneConversationPool;
	int pstoreSubscriberPools;
	int sizeOfAllPstoreSubscriberPools;
	int sizeOfOnePstoreSubscriberPool;
	int pstoreTopicPools;
	int sizeOfAllPstoreTopicPools;
	int sizeOfOnePstoreTopicPool;
	int heapPools;
	int sizeOfAllHeapPools;
	int sizeOfOneHeapPool;
	int longMessageBufferPools;
	int sizeOfAllLongMessageBufferPools;
	int sizeOfOneLongMessageBufferPool;
	int shortMessageBufferPools;
	int sizeOfAllShortMessageBufferPools;
	int sizeOfOneShortMessageBufferPool;
	int participantPools;
	int sizeOfAllParticipantPools;
	/**
	 * As with the connection fields, this spelling is repeated in getSizeOfOnePparticipantPool and
	 * in the print label. A rename has to touch all three places.
	 */
	int sizeOfOnePparticipantPool;
	int participantExtensionPools;
	int sizeOfAllParticipantExtensionPools;
	int sizeOfOneParticipantExtensionPool;
	int proxyQueuePools;
	int sizeOfAllProxyQueuePools;
	int sizeOfOneProxyQueuePool;
	int serviceAttributePools;
	int sizeOfAllServiceAttributePools;
	int sizeOfOneServiceAttributePool;
	int servicePools;
	int sizeOfAllServicePools;
	int sizeOfOneServicePool;
	int serviceExtensionPools;
	int sizeOfAllServiceExtensionPools;
	int sizeOfOneServiceExtensionPool;
	int subscriptionPools;
	/**
	 * Unlike the other groups, these two names start with "subscription". Their getters and print
	 * labels follow the same order of words, so a search for "sizeOfAll" does not find them.
	 */
	int subscriptionSizeOfAllPools;
	int subscriptionSizeOfOnePool;
	int timeoutQueuePools;
	int sizeOfAllTimeoutQueuePools;
	int sizeOfOneTimeoutQueuePool;
	int topicAttributePools;
	/**
	 * The lower-case t in "topic" is carried into the getter names and print labels for this
	 * group. Matching by exact name is therefore case sensitive here.
	 */
	int sizeOfAlltopicAttributePools;
	int sizeOfOnetopicAttributePool;
	int topicPools;
	int sizeOfAllTopicPools;
	int sizeOfOneTopicPool;
	int topicExtensionPools;
	int sizeOfAllTopicExtensionPools;
	int sizeOfOneTopicExtensionPool;
	int translationEntryPools;
	int sizeOfAllTranslationEntryPools;
	int sizeOfOneTranslationEntryPool;
	int unitOfWorkPools;
	int sizeOfAllUnitOfWorkPools;
	int sizeOfOneUnitOfWorkPool;
	int workQueueEntryPools;
	int sizeOfAllWorkQueueEntryPools;
	int sizeOfOneWorkQueueEntryPool;

	/**
	 * Getters are sorted alphabetically, not in field order. Each one returns the stored int
	 * unchanged, with no computation or check, so an unassigned value reads as 0.
	 */
	public int getAccountingPools() {
		return accountingPools;
	}

	public int getAllocatedPools() {
		return allocatedPools;
	}

	public int getBlackListPools() {
		return blackListPools;
	}

	public int getBrokerToBrokerPools() {
		return brokerToBrokerPools;
	}

	public int getCommandLogPools() {
		return commandLogPools;
	}

	public int getCommunicationBufferPools() {
		return communicationBufferPools;
	}

	public int getConnectionPools() {
		return connectionPools;
	}

	public int getConversationPools() {
		return conversationPools;
	}

	public int getHeapPools() {
		return heapPools;
	}

	public int getLongMessageBufferPools() {
		return longMessageBufferPools;
	}

	public int getParticipantExtensionPools() {
		return participantExtensionPools;
	}

	public int getParticipantPools() {
		return participantPools;
	}

	public int getProxyQueuePools() {
		return proxyQueuePools;
	}

	public int getPstoreSubscriberPools() {
		return pstoreSubscriberPools;
	}

	public int getPstoreTopicPools() {
		return pstoreTopicPools;
	}

	public int getServiceAttributePools() {
		return serviceAttributePools;
	}

	public int getServiceExtensionPools() {
		return serviceExtensionPools;
	}

	public int getServicePools() {
		return servicePools;
	}

	public int getShortMessageBufferPools() {
		return shortMessageBufferPools;
	}

	/**
	 * Returns the ungrouped storage figure exactly as assigned. Nothing in this class ties it to
	 * the per-kind sizes or checks it against them.
	 */
	public int getSizeAllocatedStorage() {
		return sizeAllocatedStorage;
	}

	/**
	 * The getSizeOfAll getters return each kind's all-pools figure on its own. None is derived
	 * from the count and the one-pool size, so the three values of a kind agree only if the code
	 * that assigns them keeps them consistent.
	 */
	public int getSizeOfAllAccountingPools() {
		return sizeOfAllAccountingPools;
	}

	public int getSizeOfAllBlacklistPools() {
		return sizeOfAllBlacklistPools;
	}

	public int getSizeOfAllBrokerToBrokerPools() {
		return sizeOfAllBrokerToBrokerPools;
	}

	public int getSizeOfAllCconnectionPools() {
		return sizeOfAllCconnectionPools;
	}

	public int getSizeOfAllCommandLogPools() {
		return sizeOfAllCommandLogPools;
	}

	public int getSizeOfAllCommunicationBufferPools() {
		return sizeOfAllCommunicationBufferPools;
	}

	public int getSizeOfAllConversationPools() {
		return sizeOfAllConversationPools;
	}

	public int getSizeOfAllHeapPools() {
		return sizeOfAllHeapPools;
	}

	public int getSizeOfAllLongMessageBufferPools() {
		return sizeOfAllLongMessageBufferPools;
	}

	public int getSizeOfAllParticipantExtensionPools() {
		return sizeOfAllParticipantExtensionPools;
	}

	public int getSizeOfAllParticipantPools() {
		return sizeOfAllParticipantPools;
	}

	public int getSizeOfAllProxyQueuePools() {
		return sizeOfAllProxyQueuePools;
	}

	public int getSizeOfAllPstoreSubscriberPools() {
		return sizeOfAllPstoreSubscriberPools;
	}

	public int getSizeOfAllPstoreTopicPools() {
		return sizeOfAllPstoreTopicPools;
	}

	public int getSizeOfAllServiceAttributePools() {
		return sizeOfAllServiceAttributePools;
	}

	public int getSizeOfAllServiceExtensionPools() {
		return sizeOfAllServiceExtensionPools;
	}

	public int getSizeOfAllServicePools() {
		return sizeOfAllServicePools;
	}

	public int getSizeOfAllShortMessageBufferPools() {
		return sizeOfAllShortMessageBufferPools;
	}

	public int getSizeOfAllTimeoutQueuePools() {
		return sizeOfAllTimeoutQueuePools;
	}

	public int getSizeOfAlltopicAttributePools() {
		return sizeOfAlltopicAttributePools;
	}

	public int getSizeOfAllTopicExtensionPools() {
		return sizeOfAllTopicExtensionPools;
	}

	public int getSizeOfAllTopicPools() {
		return sizeOfAllTopicPools;
	}

	public int getSizeOfAllTranslationEntryPools() {
		return sizeOfAllTranslationEntryPools;
	}

	public int getSizeOfAllUnitOfWorkPools() {
		return sizeOfAllUnitOfWorkPools;
	}

	public int getSizeOfAllWorkQueueEntryPools() {
		return sizeOfAllWorkQueueEntryPools;
	}

	/**
	 * The getSizeOfOne getters likewise return the per-pool figure as stored. For example, a kind
	 * with 3 pools and an all-pools size of 300 reports whatever one-pool size was assigned, not
	 * 100 worked out from the other two.
	 */
	public int getSizeOfOneAccountingPool() {
		return sizeOfOneAccountingPool;
	}

	public int getSizeOfOneBlacklistPool() {
		return sizeOfOneBlacklistPool;
	}

	public int getSizeOfOneBrokerToBrokerPool() {
		return sizeOfOneBrokerToBrokerPool;
	}

	public int getSizeOfOneCommandLogPool() {
		return sizeOfOneCommandLogPool;
	}

	public int getSizeOfOneCommunicationPool() {
		return sizeOfOneCommunicationPool;
	}

	public int getSizeOfOneconnectionPool() {
		return sizeOfOneconnectionPool;
	}

	public int getSizeOfOneConversationPool() {
		return sizeOfOneConversationPool;
	}

	public int getSizeOfOneHeapPool() {
		return sizeOfOneHeapPool;
	}

	public int getSizeOfOneLongMessageBufferPool() {
		return sizeOfOneLongMessageBufferPool;
	}

	public int getSizeOfOneParticipantExtensionPool() {
		return sizeOfOneParticipantExtensionPool;
	}

	public int getSizeOfOnePparticipantPool() {
		return sizeOfOnePparticipantPool;
	}

	public int getSizeOfOneProxyQueuePool() {
		return sizeOfOneProxyQueuePool;
	}

	public int getSizeOfOnePstoreSubscriberPool() {
		return sizeOfOnePstoreSubscriberPool;
	}

	public int getSizeOfOnePstoreTopicPool() {
		return sizeOfOnePstoreTopicPool;
	}

	public int getSizeOfOneServiceAttributePool() {
		return sizeOfOneServiceAttributePool;
	}

	public int getSizeOfOneServiceExtensionPool() {
		return sizeOfOneServiceExtensionPool;
	}

	public int getSizeOfOneServicePool() {
		return sizeOfOneServicePool;
	}

	public int getSizeOfOneShortMessageBufferPool() {
		return sizeOfOneShortMessageBufferPool;
	}

	public int getSizeOfOneTimeoutQueuePool() {
		return sizeOfOneTimeoutQueuePool;
	}

	public int getSizeOfOnetopicAttributePool() {
		return sizeOfOnetopicAttributePool;
	}

	public int getSizeOfOneTopicExtensionPool() {
		return sizeOfOneTopicExtensionPool;
	}

	public int getSizeOfOneTopicPool() {
		return sizeOfOneTopicPool;
	}

	public int getSizeOfOneTranslationEntryPool() {
		return sizeOfOneTranslationEntryPool;
	}

	public int getSizeOfOneUnitOfWorkPool() {
		return sizeOfOneUnitOfWorkPool;
	}

	public int getSizeOfOneWorkQueueEntryPool() {
		return sizeOfOneWorkQueueEntryPool;
	}

	/**
	 * The subscription getters sort under S because of their field names, apart from the other
	 * groups' getters.
	 */
	public int getSubscriptionPools() {
		return subscriptionPools;
	}

	public int getSubscriptionSizeOfAllPools() {
		return subscriptionSizeOfAllPools;
	}

	public int getSubscriptionSizeOfOnePool() {
		return subscriptionSizeOfOnePool;
	}

	public int getTimeoutQueuePools() {
		return timeoutQueuePools;
	}

	public int getTopicAttributePools() {
		return topicAttributePools;
	}

	public int getTopicExtensionPools() {
		return topicExtensionPools;
	}

	public int getTopicPools() {
		return topicPools;
	}

	public int getTranslationEntryPools() {
		return translationEntryPools;
	}

	public int getUnitOfWorkPools() {
		return unitOfWorkPools;
	}

	public int getWorkQueueEntryPools() {
		return workQueueEntryPools;
	}

	/**
	 * Writes the inherited InfoRecord lines first and then this record's lines to the same stream.
	 * Nothing here flushes or closes ps, so the caller keeps ownership of the stream and decides
	 * when its output becomes visible.
	 */
	@Override
	public void print(PrintStream ps) {
		super.print(ps);

		// The dashed line marks where the inherited part ends and the pool part begins. Without
		// it, the base record's lines would run straight into AllocatedPools.
		ps.println("-------------------------------------------------------------------------------------------");
		// Each line is a label, a colon, then the value between > and <, so the value's boundaries
		// are plain to see. For example, allocatedPools set to 12 prints as "AllocatedPools:
		// >12<". An int joined to a String prints in signed decimal, so a negative value shows its
		// minus sign.
		ps.println("AllocatedPools: >" + this.allocatedPools + "<");
		ps.println("SizeAllocatedStorage: >" + this.sizeAllocatedStorage + "<");
		// From here on the lines come in threes per pool kind, in field declaration order. Each
		// kind therefore reads as count, then all-pools size, then one-pool size.
		ps.println("AccountingPools: >" + this.accountingPools + "<");
		ps.println("SizeOfAllAccountingPools: >" + this.sizeOfAllAccountingPools + "<");
		ps.println("SizeOfOneAccountingPool: >" + this.sizeOfOneAccountingPool + "<");
		ps.println("BlackListPools: >" + this.blackListPools + "<");
		ps.println("SizeOfAllBlacklistPools: >" + this.sizeOfAllBlacklistPools + "<");
		ps.println("SizeOfOneBlacklistPool: >" + this.sizeOfOneBlacklistPool + "<");
		ps.println("BrokerToBrokerPools: >" + this.brokerToBrokerPools + "<");
		ps.println("SizeOfAllbrokerToBrokerPools: >" + this.sizeOfAllBrokerToBrokerPools + "<");
		ps.println("SizeOfOnebrokerToBrokerPool: >" + this.sizeOfOneBrokerToBrokerPool + "<");
		// Labels are written out literally and do not always match the field or getter name, as in
		// this line and the two broker-to-broker lines above. Anything that matches this output by
		// label has to use these exact strings.
		ps.println("ommunicationBufferPools: >" + this.communicationBufferPools + "<");
		ps.println("SizeOfAllCommunicationBufferPools: >" + this.sizeOfAllCommunicationBufferPools + "<");
		ps.println("SizeOfOneCommunicationPool: >" + this.sizeOfOneCommunicationPool + "<");
		ps.println("CommandLogPools: >" + this.commandLogPools + "<");
		ps.println("SizeOfAllCommandLogPools: >" + this.sizeOfAllCommandLogPools + "<");
		ps.println("SizeOfOneCommandLogPool: >" + this.sizeOfOneCommandLogPool + "<");
		ps.println("ConnectionPools: >" + this.connectionPools + "<");
		// The label repeats the field's own spelling, so the output can be traced back to the
		// field by plain text search.
		ps.println("SizeOfAllCconnectionPools: >" + this.sizeOfAllCconnectionPools + "<");
		ps.println("SizeOfOneconnectionPool: >" + this.sizeOfOneconnectionPool + "<");
		ps.println("ConversationPools: >" + this.conversationPools + "<");
		ps.println("SizeOfAllConversationPools: >" + this.sizeOfAllConversationPools + "<");
		ps.println("SizeOfOneConversationPool: >" + this.sizeOfOneConversationPool + "<");
		ps.println("PstoreSubscriberPools: >" + this.pstoreSubscriberPools + "<");
		ps.println("SizeOfAllPstoreSubscriberPools: >" + this.sizeOfAllPstoreSubscriberPools + "<");
		ps.println("SizeOfOnePstoreSubscriberPool: >" + this.sizeOfOnePstoreSubscriberPool + "<");
		ps.println("PstoreTopicPools: >" + this.pstoreTopicPools + "<");
		ps.println("SizeOfAllPstoreTopicPools: >" + this.sizeOfAllPstoreTopicPools + "<");
		ps.println("SizeOfOnePstoreTopicPool: >" + this.sizeOfOnePstoreTopicPool + "<");
		ps.println("HeapPools: >" + this.heapPools + "<");
		ps.println("SizeOfAllHeapPools: >" + this.sizeOfAllHeapPools + "<");
		ps.println("SizeOfOneHeapPool: >" + this.sizeOfOneHeapPool + "<");
		ps.println("LongMessageBufferPools: >" + this.longMessageBufferPools + "<");
		ps.println("SizeOfAllLongMessageBufferPools: >" + this.sizeOfAllLongMessageBufferPools + "<");
		ps.println("SizeOfOneLongMessageBufferPool: >" + this.sizeOfOneLongMessageBufferPool + "<");
		ps.println("ShortMessageBufferPools: >" + this.shortMessageBufferPools + "<");
		ps.println("SizeOfAllShortMessageBufferPools: >" + this.sizeOfAllShortMessageBufferPools + "<");
		ps.println("SizeOfOneShortMessageBufferPool: >" + this.sizeOfOneShortMessageBufferPool + "<");
		ps.println("ParticipantPools: >" + this.participantPools + "<");
		ps.println("SizeOfAllParticipantPools: >" + this.sizeOfAllParticipantPools + "<");
		// Same as the connection line: the label carries the field's spelling unchanged.
		ps.println("SizeOfOnePparticipantPool: >" + this.sizeOfOnePparticipantPool + "<");
		ps.println("ParticipantExtensionPools: >" + this.participantExtensionPools + "<");
		ps.println("SizeOfAllParticipantExtensionPools: >" + this.sizeOfAllParticipantExtensionPools + "<");
		ps.println("SizeOfOneParticipantExtensionPool: >" + this.sizeOfOneParticipantExtensionPool + "<");
		ps.println("ProxyQueuePools: >" + this.proxyQueuePools + "<");
		ps.println("SizeOfAllProxyQueuePools: >" + this.sizeOfAllProxyQueuePools + "<");
		ps.println("SizeOfOneProxyQueuePool: >" + this.sizeOfOneProxyQueuePool + "<");
		ps.println("ServiceAttributePools: >" + this.serviceAttributePools + "<");
		ps.println("SizeOfAllServiceAttributePools: >" + this.sizeOfAllServiceAttributePools + "<");
		ps.println("SizeOfOneServiceAttributePool: >" + this.sizeOfOneServiceAttributePool + "<");
		ps.println("ServicePools: >" + this.servicePools + "<");
		ps.println("SizeOfAllServicePools: >" + this.sizeOfAllServicePools + "<");
		ps.println("SizeOfOneServicePool: >" + this.sizeOfOneServicePool + "<");
		ps.println("ServiceExtensionPools: >" + this.serviceExtensionPools + "<");
		ps.println("SizeOfAllServiceExtensionPools: >" + this.sizeOfAllServiceExtensionPools + "<");
		ps.println("SizeOfOneServiceExtensionPool: >" + this.sizeOfOneServiceExtensionPool + "<");
		// The subscription labels follow their field names, so in the output these three lines
		// also start with "Subscription".
		ps.println("SubscriptionPools: >" + this.subscriptionPools + "<");
		ps.println("SubscriptionSizeOfAllPools: >" + this.subscriptionSizeOfAllPools + "<");
		ps.println("SubscriptionSizeOfOnePool: >" + this.subscriptionSizeOfOnePool + "<");
		ps.println("TimeoutQueuePools: >" + this.timeoutQueuePools + "<");
		ps.println("SizeOfAllTimeoutQueuePools: >" + this.sizeOfAllTimeoutQueuePools + "<");
		ps.println("SizeOfOneTimeoutQueuePool: >" + this.sizeOfOneTimeoutQueuePool + "<");
		ps.println("TopicAttributePools: >" + this.topicAttributePools + "<");
		// The lower-case t from the field name also appears in these two labels.
		ps.println("SizeOfAlltopicAttributePools: >" + this.sizeOfAlltopicAttributePools + "<");
		ps.println("SizeOfOnetopicAttributePool: >" + this.sizeOfOnetopicAttributePool + "<");
		ps.println("TopicPools: >" + this.topicPools + "<");
		ps.println("SizeOfAllTopicPools: >" + this.sizeOfAllTopicPools + "<");
		ps.println("SizeOfOneTopicPool: >" + this.sizeOfOneTopicPool + "<");
		ps.println("TopicExtensionPools: >" + this.topicExtensionPools + "<");
		ps.println("SizeOfAllTopicExtensionPools: >" + this.sizeOfAllTopicExtensionPools + "<");
		ps.println("SizeOfOneTopicExtensionPool: >" + this.sizeOfOneTopicExtensionPool + "<");
		ps.println("TranslationEntryPools: >" + this.translationEntryPools + "<");
		ps.println("SizeOfAllTranslationEntryPools: >" + this.sizeOfAllTranslationEntryPools + "<");
		ps.println("SizeOfOneTranslationEntryPool: >" + this.sizeOfOneTranslationEntryPool + "<");
		ps.println("UnitOfWorkPools: >" + this.unitOfWorkPools + "<");
		ps.println("SizeOfAllUnitOfWorkPools: >" + this.sizeOfAllUnitOfWorkPools + "<");
		ps.println("SizeOfOneUnitOfWorkPool: >" + this.sizeOfOneUnitOfWorkPool + "<");
		// Last group in the output. A field added to the class appears in the output only if a
		// matching println is added here, in the position that keeps its group together.
		ps.println("WorkQueueEntryPools: >" + this.workQueueEntryPools + "<");
		ps.println("SizeOfAllWorkQueueEntryPools: >" + this.sizeOfAllWorkQueueEntryPools + "<");
		ps.println("SizeOfOneWorkQueueEntryPool: >" + this.sizeOfOneWorkQueueEntryPool + "<");
	}

}
