/*
 * Inactivity-timed participant that holds a security token and, when its timeout fires, removes
 * itself from the ParticipantFactory under its key.
 */
package com.zallador.entirex.directrpc;

import com.zallador.entirex.logger.Logger;

class Participant extends ActivityTimeout {
    private final ParticipantFactory participantFactory;
    private final String key;
    private final Logger logger;
    private byte[] securityToken;

    public Participant(State state, String key) {
        // Seconds become milliseconds in long arithmetic: 300 gives 300000 without int overflow.
        super(state, state.getConfig().getParticipantNonactSeconds() * 1000L);

        participantFactory = state.getParticipantFactory();
        this.key = key;
        logger = state.getLogger();

        logger.logDebug("Creating security token for participant " + key);
        securityToken = Security.createSecurityToken();
    }

    byte[] getSecurityToken() {
        return securityToken;
    }

    public void timeout() {
        participantFactory.removeParticipant(key);
    }

    /**
     * Replaces the token; later getSecurityToken calls return only the new one.
     */
    void updateSecurityToken() {
        logger.logDebug("Updating security token for participant " + key);
        securityToken = Security.createSecurityToken();
    }
}
