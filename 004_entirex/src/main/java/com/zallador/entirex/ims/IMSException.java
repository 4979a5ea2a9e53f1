package com.zallador.entirex.ims;

/**
 * IMS Exception
 *
 */
public class IMSException extends Exception {

    /**
     * Fixed serial version keeps the serialized form compatible across builds.
     */
    private static final long serialVersionUID = 5745886353174109235L;

    /**
     * Constructor for IMSException.
     *
     * @param string the description of the problem
     */
    public IMSException(String string) {
        super(string);
    }

}
