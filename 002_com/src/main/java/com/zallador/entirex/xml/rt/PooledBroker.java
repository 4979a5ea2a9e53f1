/*
 * Wraps one Broker connection for pooling. The constructor creates the Broker from the broker and
 * user id, keeps the password for later logon and derives a key from the broker id, the user id
 * and a password digest. onPrepare logs on with that password and onSweep logs off, each turning a
 * BrokerException into a PooledException.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;

import java.math.BigInteger;
import java.security.MessageDigest;

//
// Class PooledBroker
//

class PooledBroker extends Pooled {

    private Broker broker;
    private String poolKey;
    private String password;

    // Pooled brokers log on in onPrepare and log off in onSweep.
    private static final boolean DO_LOGON = true;

    PooledBroker(String brokerId, String userId) {
        this(brokerId, userId, null);
    }

    /**
     * An IllegalArgumentException from the Broker constructor is printed through XMLServlet.out
     * and then rethrown, so construction fails before any key is set.
     */
    PooledBroker(String brokerId, String userId, String password) {
        synchronized(this) {
            try {
                broker = new Broker(brokerId, userId);
            } catch (IllegalArgumentException e) {
                XMLServlet.out(e.toString());
                throw e;
            }
            this.password = password;
            // The key carries only a SHA-256 digest of the password, so two pooled brokers with different
            // passwords get different keys, e.g. "ETB/USER/12345" against "ETB/USER".
            poolKey = getKey(brokerId, userId, password);
        }
    }

    public Broker getBroker() {
        return broker;
    }

    /**
     * Without a password the key ends with the slash after the user id, and a null user id adds
     * nothing; for example, broker "ETB" with no user and no password gives "ETB/".
     */
    static String getKey(String brokerId, String userId, String password) {
        StringBuffer b;
        b = new StringBuffer();
        b.append(brokerId);
        b.append('/');
        if (userId!=null)
            b.append(userId);
        if (password!=null) {
            b.append('/');
            b.append(digest(password));
        }
        return b.toString();
    }

    /**
     * BigInteger with signum 1 reads the 32 bytes as a positive number, so the hex has no sign but
     * also no leading zeros and can be shorter than 64 digits; a checked failure from getInstance
     * or getBytes becomes an IllegalStateException.
     */
    private static String digest(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
            return new BigInteger(1, d).toString(16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPoolKey() {
        return poolKey;
    }

    /**
     * The password comes from construction and is null when the two-argument constructor was used.
     */
    protected void onPrepare() throws PooledException {
        try {
            broker.logon(password);
        } catch (BrokerException e) {
            throw new PooledException(e);
        }
    }

    protected void onSweep() throws PooledException {
        try {
            broker.logoff();
        } catch (BrokerException e) {
            throw new PooledException(e);
        }
    }
}
