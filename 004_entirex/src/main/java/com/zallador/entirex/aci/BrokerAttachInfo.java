package com.zallador.entirex.aci;

/**
 * What the Broker reports to a server registered with ATTACH: the attach server learns how many
 * replicas run and how many conversations wait for a server.
 */
public class BrokerAttachInfo {
  public int replicates;
  public int activeConversations;
  public int pendingConversations;
  public int missingServers;
  public String serverAddress;

  public String toString() {
    return "BrokerAttachInfo " + serverAddress + ": replicates=" + replicates + ", activeConversations="
        + activeConversations + ", pendingConversations=" + pendingConversations + ", missingServers="
        + missingServers;
  }
}
