package com.zallador.entirex.cis;

/**
 * Network EETB Info Record.<p>
*/
public class InfoRecordNET extends InfoRecord
{
    /**
     * cloneIndex and status are int here, while dbId and svcNumber are short.
     */
    int cloneIndex,
        status;

    short dbId,
        svcNumber;

    int maxBufferLength,
        mpm12Timeout,
        numberOfAttachedBuffers,
        nCQEs;

    boolean force,
        localNode;

    /** getter for clone index */
    public int getCloneIndex() {
        return cloneIndex;
    }
    /** getter for status */
    public int getStatus() {
        return status;
    }
    /** getter for dbId */
    public short getDbId() {
        return dbId;
    }
    /** getter for svcNumber */
    public short getSvcNumber() {
        return svcNumber;
    }
    /** getter for maxBufferLength */
    public int getMaxBufferLength() {
        return maxBufferLength;
    }
    /** getter for mpm12Timeout */
    public int getMpm12Timeout() {
        return mpm12Timeout;
    }
    /** getter for numberOfAttachedBuffers */
    public int getNumberOfAttachedBuffers() {
        return numberOfAttachedBuffers;
    }
    /** getter for nCQEs */
    public int getnCQEs() {
        return nCQEs;
    }
    /** getter for force */
    public boolean isForce() {
        return force;
    }
    /** getter for local node */
    public boolean isLocalNode() {
        return localNode;
    }
    /** Dumps the object. */
    public void print(java.io.PrintStream out)
    {
        // Base fields are printed first, then the network fields without a separator line.
        super.print(out);

        out.println("cloneIndex: >" + cloneIndex + "<");
        out.println("status: >" + status + "<");
        out.println("dbId: >" + dbId + "<");
        out.println("svcNumber: >" + svcNumber + "<");
        // The labels are short names and differ from the field names. nIubl prints
        // maxBufferLength, time prints mpm12Timeout, and nABs prints numberOfAttachedBuffers.
        out.println("nIubl: >" + maxBufferLength + "<");
        out.println("time: >" + mpm12Timeout + "<");
        out.println("nABs: >" + numberOfAttachedBuffers + "<");
        out.println("nCQEs: >" + nCQEs + "<");
        out.println("force: >" + force + "<");
        out.println("local: >" + localNode + "<");
    }
}
