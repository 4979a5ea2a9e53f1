/*
 * Maps collector broker IDs found in measurement strings to BrokerService instances, creating and
 * caching one per ID on first use. When the ID equals the DirectRPC host and port, the broker is
 * built with this object as its factory, so it gets an in-process transport. cleanup disconnects
 * all cached brokers and empties the map.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerImpl;
import com.zallador.entirex.aci.BrokerImplFactory;
import com.zallador.entirex.aci.BrokerService;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.Roaming;
import com.zallador.entirex.directrpc.Configuration;
import com.zallador.entirex.directrpc.DirectBrokerImpl;
import com.zallador.entirex.directrpc.DirectRPC;
import com.zallador.entirex.directrpc.InternalTransportSession;

import java.util.HashMap;
import java.util.Map;

class DataCollectorCache implements BrokerImplFactory
{
    /**
     * Used to step past the key to the character that should be '='.
     */
    private static final int COLLECTOR_ID_LENGTH = AppMon.COLLECTOR_ID.length();
    private Map<String, BrokerService> dc = new HashMap<String, BrokerService>();
    private DirectRPC directRPC;

    void setDirectRPC(final DirectRPC directRPC)
    {
        this.directRPC = directRPC;
    }

    BrokerService getBroker(String senderData)
    {
        String brokerId = searchForBrokerID(senderData);
        // A null result tells the sender to drop the data.
        if (brokerId == null || brokerId.isEmpty())
        {
            return null;
        }
        return getBrokerService(brokerId);
    }

    private BrokerService getBrokerService(String brokerId)
    {
        BrokerService bs = dc.get(brokerId);
        if (bs == null)
        {
            boolean useInternalDC = false;
            if (directRPC != null)
            {
                Configuration config = directRPC.getConfiguration();
                // For example, with host "hostA" and port 1971, only the ID "hostA:1971" uses the
                // internal path.
                useInternalDC = brokerId.equals(config.getHostName() + ':' + config.getTCPPortNumber(1));
            }
            // The factory is passed only on the internal path; otherwise null is passed.
            Broker broker = Roaming.createB(brokerId, "AppMonDCClient", null, -1, useInternalDC ? this : null);
            bs = new BrokerService(broker, "SAG/APPLICATIONMONITORING/DATACOLLECTOR");
            dc.put(brokerId, bs);
            Dump.log("New " + (useInternalDC ? "internal" : "") + " broker instance " + bs.getBroker() + " cached", 3);
        }
        return bs;
    }

    private String searchForBrokerID(String buffer)
    {
        // Takes the first occurrence; for example, "A=1,EXXBRKCOLLECTORS=h:1971,B=2" yields
        // "h:1971". A key that is not followed by '=' yields null.
        int index = buffer.indexOf(AppMon.COLLECTOR_ID);
        if (index == -1)
        {
            return null;
        }
        index += COLLECTOR_ID_LENGTH;
        if (index < buffer.length() && buffer.charAt(index) == '=')
        {
            index++;
            int end = buffer.indexOf((int) ',', index);
            if (end == -1)
            {
                return buffer.substring(index);
            }
            return buffer.substring(index, end);
        }
        return null;
    }

    public BrokerImpl createBrokerImpl(Broker broker)
    {
        // Reached only through brokers created on the internal path, which requires directRPC to
        // be set.
        return new DirectBrokerImpl(new InternalTransportSession(directRPC.getState()), broker.getUserID(), "Data Collector Sender");
    }

    void cleanup()
    {
        for (BrokerService bs : dc.values())
        {
            bs.getBroker().disconnect();
        }
        // Emptying the map makes later lookups create fresh broker instances.
        dc.clear();
    }
}
