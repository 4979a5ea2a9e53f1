package com.zallador.entirex.cis;

/**
 * This class is used to transfer statistical data.
 */

public class InfoRecordStatistics extends InfoRecord {
	/**
	 * All counters are plain ints with no validation in the setters. The record does not enforce
	 * any relation between them, such as active counts staying at or below defined counts, or
	 * high-water marks staying at or above active counts.
	 */
	private int numberOfDefinedServices;
	private int numberOfActiveServices;
	private int numberOfDefinedClients;
	private int numberOfActiveClients;
	private int highestWaterMarkOfActiveClients;

	/**
	 * Defined, active and high-water values are kept as separate counters for each resource:
	 * servers, conversations, long buffers and short buffers.
	 */
	private int numberOfDefinedServers;
	private int numberOfActiveServers;
	private int highestWaterMarkOfActiveServers;

	/**
	 * The existing comments describe conversations as long plus short buffers. This class never
	 * computes that sum, so the three conversation counters are only whatever the setters last
	 * stored.
	 */
	private int numberOfDefinedConversations;
	private int numberOfActiveConversations;
	private int highestWaterMarkOfActiveConversations;

	private int numberOfDefinedLongBuffers;
	private int numberOfActiveLongBuffers;
	private int highestWaterMarkOfActiveLongBuffers;

	private int numberOfDefinedShortBuffers;
	private int numberOfActiveShortBuffers;
	private int highestWaterMarkOfActiveShortBuffers;

	/**
	 * Retrieve highest number of active client for informative purpose. Counted
	 * for the current session.
	 */
	public int getHighestWaterMarkOfActiveClients() {
		// High-water marks are stored values, not maxima tracked here. Setting an active count
		// never updates the matching high-water mark.
		return (this.highestWaterMarkOfActiveClients);
	}

	/**
	 * Retrieve highest number of active conversations for informative purpose.
	 * This is the number of active Short-Messages+Long-Messages-Buffers. Counted
	 * for the current session.
	 */
	public int getHighestWaterMarkOfActiveConversations() {
		return (this.highestWaterMarkOfActiveConversations);
	}

	/**
	 * Retrieve highest number of active Long-Message-Buffer for informative
	 * purpose. Counted for the current session.
	 */
	public int getHighestWaterMarkOfActiveLongBuffers() {
		return (this.highestWaterMarkOfActiveLongBuffers);
	}

	/**
	 * Retrieve highest number of active server for informative purpose. Counted
	 * for the current session.
	 */
	public int getHighestWaterMarkOfActiveServers() {
		return (this.highestWaterMarkOfActiveServers);
	}

	/**
	 * Retrieve highest number of active Short-Message-Buffer for informative
	 * purpose. Counted for the current session.
	 */
	public int getHighestWaterMarkOfActiveShortBuffers() {
		return (this.highestWaterMarkOfActiveShortBuffers);
	}

	/**
	 * Retrieve number of active client for informative purpose.
	 */
	public int getNumberOfActiveClients() {
		return (this.numberOfActiveClients);
	}

	/**
	 * Retrieve number of active conversations for informative purpose. This is
	 * the number of active Short-Messages+Long-Messages-Buffers.
	 */
	public int getNumberOfActiveConversations() {
		return (this.numberOfActiveConversations);
	}

	/**
	 * Retrieve number of active Long-Message-Buffer for informative purpose.
	 */
	public int getNumberOfActiveLongBuffers() {
		return (this.numberOfActiveLongBuffers);
	}

	/**
	 * Retrieve number of active server for informative purpose.
	 */
	public int getNumberOfActiveServers() {
		return (this.numberOfActiveServers);
	}

	/**
	 * Retrieve number of active service for informative purpose.
	 */
	public int getNumberOfActiveServices() {
		return (this.numberOfActiveServices);
	}

	/**
	 * Retrieve number of active Short-Message-Buffer for informative purpose.
	 */
	public int getNumberOfActiveShortBuffers() {
		return (this.numberOfActiveShortBuffers);
	}

	/**
	 * Retrieve number of defined client for informative purpose.
	 */
	public int getNumberOfDefinedClients() {
		return (this.numberOfDefinedClients);
	}

	/**
	 * Retrieve number of defined conversations for informative purpose. This is
	 * the number of Short-Messages+Long-Messages-Buffers.
	 */
	public int getNumberOfDefinedConversations() {
		return (this.numberOfDefinedConversations);
	}

	/**
	 * Retrieve number of defined Long-Message-Buffer for informative purpose.
	 */
	public int getNumberOfDefinedLongBuffers() {
		return (this.numberOfDefinedLongBuffers);
	}

	/**
	 * Retrieve number of defined server for informative purpose.
	 */
	public int getNumberOfDefinedServers() {
		return (this.numberOfDefinedServers);
	}

	/**
	 * Retrieve number of defined Service for informative purpose.
	 */
	public int getNumberOfDefinedServices() {
		return (this.numberOfDefinedServices);
	}

	/**
	 * Retrieve number of defined Short-Message-Buffer for informative purpose.
	 */
	public int getNumberOfDefinedShortBuffers() {
		return (this.numberOfDefinedShortBuffers);
	}

	/**
	 * Set highest number of active client for informative purpose.
	 */
	public void setHighestWaterMarkOfActiveClients(int highestWaterMarkOfActiveClients) {
		// The value is stored as given, so a lower value replaces a higher earlier mark.
		this.highestWaterMarkOfActiveClients = highestWaterMarkOfActiveClients;
	}

	/**
	 * Set highest number of active conversations for informative purpose. This
	 * is the number of active Short-Messages+Long-Messages-Buffers.
	 */
	public void setHighestWaterMarkOfActiveConversations(int highestWaterMarkOfActiveConversations) {
		this.highestWaterMarkOfActiveConversations = highestWaterMarkOfActiveConversations;
	}

	/**
	 * Set highest number of active Long-Message-Buffer for informative purpose.
	 */
	public void setHighestWaterMarkOfActiveLongBuffers(int highestWaterMarkOfActiveLongBuffers) {
		this.highestWaterMarkOfActiveLongBuffers = highestWaterMarkOfActiveLongBuffers;
	}

	/**
	 * Set highest number of active server for informative purpose.
	 */
	public void setHighestWaterMarkOfActiveServers(int highestWaterMarkOfActiveServers) {
		this.highestWaterMarkOfActiveServers = highestWaterMarkOfActiveServers;
	}

	/**
	 * Set highest number of active Short-Message-Buffer for informative purpose.
	 */
	public void setHighestWaterMarkOfActiveShortBuffers(int highestWaterMarkOfActiveShortBuffers) {
		this.highestWaterMarkOfActiveShortBuffers = highestWaterMarkOfActiveShortBuffers;
	}

	/**
	 * Set number of active client for informative purpose.
	 */
	public void setNumberOfActiveClients(int numberOfActiveClients) {
		this.numberOfActiveClients = numberOfActiveClients;
	}

	/**
	 * Set number of active conversations for informative purpose. This is the
	 * number of active Short-Messages+Long-Messages-Buffers.
	 */
	public void setNumberOfActiveConversations(int numberOfActiveConversations) {
		// The value is not checked against the long and short buffer counts, even though it is
		// described as their sum.
		this.numberOfActiveConversations = numberOfActiveConversations;
	}

	/**
	 * Set number of active Long-Message-Buffer for informative purpose.
	 */
	public void setNumberOfActiveLongBuffers(int numberOfActiveLongBuffers) {
		this.numberOfActiveLongBuffers = numberOfActiveLongBuffers;
	}

	/**
	 * Set number of active server for informative purpose.
	 */
	public void setNumberOfActiveServers(int numberOfActiveServers) {
		this.numberOfActiveServers = numberOfActiveServers;
	}

	/**
	 * Set number of active service for informative purpose.
	 */
	public void setNumberOfActiveServices(int numberOfActiveServices) {
		this.numberOfActiveServices = numberOfActiveServices;
	}

	/**
	 * Set number of active Short-Message-Buffer for informative purpose.
	 */
	public void setNumberOfActiveShortBuffers(int numberOfActiveShortBuffers) {
		this.numberOfActiveShortBuffers = numberOfActiveShortBuffers;
	}

	/**
	 * Set number of defined client for informative purpose.
	 */
	public void setNumberOfDefinedClients(int numberOfDefinedClients) {
		this.numberOfDefinedClients = numberOfDefinedClients;
	}

	/**
	 * Set number of defined conversations for informative purpose. This is the
	 * number of Short-Messages+Long-Messages-Buffers.
	 */
	public void setNumberOfDefinedConversations(int numberOfDefinedConversations) {
		this.numberOfDefinedConversations = numberOfDefinedConversations;
	}

	/**
	 * Set number of defined Long-Message-Buffer for informative purpose.
	 */
	public void setNumberOfDefinedLongBuffers(int numberOfDefinedLongBuffers) {
		this.numberOfDefinedLongBuffers = numberOfDefinedLongBuffers;
	}

	/**
	 * Set number of defined server for informative purpose.
	 */
	public void setNumberOfDefinedServers(int numberOfDefinedServers) {
		this.numberOfDefinedServers = numberOfDefinedServers;
	}

	/**
	 * Set number of defined Service for informative purpose.
	 */
	public void setNumberOfDefinedServices(int numberOfDefinedServices) {
		this.numberOfDefinedServices = numberOfDefinedServices;
	}

	/**
	 * Set number of defined Short-Message-Buffer for informative purpose.
	 */
	public void setNumberOfDefinedShortBuffers(int numberOfDefinedShortBuffers) {
		this.numberOfDefinedShortBuffers = numberOfDefinedShortBuffers;
	}

} /* InfoRecordStatistics */
