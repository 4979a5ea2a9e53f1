/*
 * Adds RPC stub timing and call identity to the client measurement. The expected order is
 * clientStart, setClientStubLeaveTimeStamp before the broker call, setClientStubEnterTimeStamp
 * after it, setClientInfo, and then clientStop. clientStop calls appendMeasurementPoints to write
 * either success timings or error details, followed by the common pairs.
 */
package com.zallador.entirex.appmon;

import com.zallador.entirex.aci.EntireXVersion;

/** Collects application monitoring measurement points for an RPC client call. */

public class RPCClientAppMon extends AbstractClientAppMon
{
    /**
     * nanoTime stamps taken around the broker call; their difference gives the broker duration.
     */
    private long clientStubLeaveTimeStamp;
    private long clientStubEnterTimeStamp;
    private String programName;
    private String libraryName;
    /**
     * reset does not clear sequenceId, serverAddress or brokerId, so they stay in place until they
     * are set again.
     */
    private String sequenceId;
    private String serverAddress;
    private String brokerId;

    public RPCClientAppMon(boolean handleNormal, boolean handleError)
    {
        super(handleNormal, handleError);
    }

    public RPCClientAppMon()
    {
        super();
    }


    @Override
    protected void reset()
    {
        super.reset();
        clientStubLeaveTimeStamp = 0;
        clientStubEnterTimeStamp = 0;
        programName = null;
        // The name setters ignore null, so after this reset a name given as null stays null and
        // its pair is left out.
        libraryName = null;
    }

    @Override
    protected void appendMeasurementPoints()
    {
        long clientResponseTime = getClientResponseTime();

        // On error, the stub timings are replaced by the error code, the error text, the server
        // address and a different event map name.
        if (errorInfo != false)
        {
            appendMeasurementPointsToMeasurementBuffer(EXXCLIERRORCODES, errorCode);
            appendMeasurementPointsToMeasurementBuffer("EXXCLIERRORTEXTS", errorMessage);
            appendMeasurementPointsToMeasurementBuffer("EXXSTBSERVERADRS", serverAddress);
            appendMeasurementPointsToMeasurementBuffer("APPMONEVMAPNAMES", "AppMonRPCErr");
        }
        else
        {
            // For example, a stub leave of 2,000,000 ns and a stub enter of 5,000,000 ns give
            // 3,000 µs.
            appendMeasurementPointsToMeasurementBuffer("EXXSTBCLIENTDURM", getBrokerDurationTime());
            appendMeasurementPointsToMeasurementBuffer("EXXSTBCLIENTINCT", clientStubEnterTimeStamp);
            appendMeasurementPointsToMeasurementBuffer("EXXSTBCLIENTOUTT", clientStubLeaveTimeStamp);
            appendMeasurementPointsToMeasurementBuffer("APPMONEVMAPNAMES", "AppMonRPC");
        }
        // The long overloads always append, even when the value is 0 because no stamp was taken.
        appendMeasurementPointsToMeasurementBuffer("EXXCLIRESPONSETM", clientResponseTime); // Client Response Time per Interaction in microseconds
        appendMeasurementPointsToMeasurementBuffer("EXXCLIREPLTIMSTT", clientApplicationEnterTimeStamp); // Client Application Enter Timestamp (nanotime)
        appendMeasurementPointsToMeasurementBuffer("EXXCLICALLTIMSTT", clientApplicationLeaveTimeStamp); // Client Application Leave Timestamp (nanotime)
        appendMeasurementPointsToMeasurementBuffer("EXXSTBSEQUENCIDS", sequenceId );  // Client Application Call Sequence ID
        // The concatenation is never null, so this pair is always written; a null part appears as
        // the text "null", as in "null/srv".
        appendMeasurementPointsToMeasurementBuffer("EXXSTBRKSRVADDRS", brokerId + '/' + serverAddress);
        appendMeasurementPointsToMeasurementBuffer("EXXCLIPROGMNAMES", programName);
        appendMeasurementPointsToMeasurementBuffer("EXXCLILIBRANAMES", libraryName);
        appendMeasurementPointsToMeasurementBuffer("EXXCLICLIENTTYPS", EntireXVersion.getComponentName());
        appendMeasurementPointsToMeasurementBuffer("EXXCLICLIENTVERS", EntireXVersion.getProductVersion());
        appendMeasurementPointsToMeasurementBuffer("EXXSTBMESSAGEIDS", messageID);
        appendMeasurementPointsToMeasurementBuffer("EXXSTBCORRELAIDS", correlationID);
    }

    /**
     * Address and broker ID are overwritten even with null, while a null name keeps the previous
     * name.
     */
    public void setClientInfo(String programName, String libraryName, String serverAddress, String brokerId )
    {
        this.serverAddress = serverAddress;
        this.brokerId = brokerId;
        setRpcProgramName(programName);
        setRpcLibraryName(libraryName);
    }

    private long getBrokerDurationTime()
    {
        // Integer division turns nanoseconds into microseconds.
        return (clientStubEnterTimeStamp - clientStubLeaveTimeStamp) / 1000;
    }


    public void setClientStubEnterTimeStamp()
    {
        clientStubEnterTimeStamp = System.nanoTime();
    }


    public void setClientStubLeaveTimeStamp()
    {
        clientStubLeaveTimeStamp = System.nanoTime();
    }


    public void setRpcProgramName(String rpcProgramName)
    {
        if (rpcProgramName != null)
        {
            programName = rpcProgramName;
        }
    }


    public void setRpcLibraryName(String rpcLibraryName)
    {
        if (rpcLibraryName != null)
        {
            libraryName = rpcLibraryName;
        }
    }


    public void setSequid( String sequenceId )
    {
        this.sequenceId = sequenceId;
    }
}
