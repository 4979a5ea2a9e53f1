package com.zallador.entirex.xml.rt;

/**
 * This class is for internal use by the Java Binding. The class is needed to keep track of the
 * positions within the dimensions of SOAP arrays.
 */
public class SOAPArrayInfo {
    protected int maximum = -1;
    protected int current = -1;
    protected SOAPArrayInfo partner = null;
    protected int offset = -1;
    protected boolean flatten = false;
    protected boolean usePosition = false;
    protected boolean status = false;

    /**
     * Constructor for a SOAPArrayInfo object.
     */
    public SOAPArrayInfo() {
    }

    /**
     * Constructor for a SOAPArrayInfo object.
     *
     * @param p a SOAPArrayInfo object
     */
    public SOAPArrayInfo(SOAPArrayInfo p) {
        this();
        partner = p;
    }

    /**
     * The increment() method increments current.
     *
     * @return true if current has reached maximum and was reset to zero
     */
    protected boolean increment() {
        boolean result = false;

        // A maximum of -1 means the size is not set, so increment then does nothing and leaves
        // status unchanged.
        if (maximum != -1) {
            current++;
            status = false;
            // Rolls over like an odometer digit: with maximum 3, current goes -1, 0, 1, 2 and then
            // back to 0, with status set to true.
            if (maximum == current) {
                status = true;
                result = true;
                current = 0;
            }
        }
        return result;
    }

    /**
     * Creates an array of SOAPArrayInfo objects with the same size and dimensions as those in the source IntegerArray.
     *
     * @param dims the IntegerArray representing the dimensions of the original array of Java objects
     * @return an array of SOAPArrayInfo object with the same size and dimensions as the source IntegerArray
     */
    public static SOAPArrayInfo[] create(IntegerArray dims) {
        int iDim = dims.size();
        SOAPArrayInfo[] arrayInfo = new SOAPArrayInfo[iDim];

        for (int ix = 0; ix < iDim; ix++) {
            arrayInfo[ix] = new SOAPArrayInfo();
            arrayInfo[ix].maximum = dims.get(ix);
            arrayInfo[ix].current = -1;
        }
        // Each dimension after the first points to the one before it, so for dims {2,3} the second
        // info gets the first as partner and the first has none.
        if (iDim > 1) {
            for (int ix = 1; ix < iDim; ix++) {
                arrayInfo[ix].partner = arrayInfo[ix - 1];
            }
        }
        return arrayInfo;
    }

    /**
     * The status() method returns true if the last update to "current" caused current to roll over to zero.
     *
     * @return true if current was incremented to zero
     */
    public boolean status() {
        return status;
    }

    protected int getOffset() {
        return offset;
    }

    protected void setOffset(int offset1) {
        this.offset = offset1;
    }
}
