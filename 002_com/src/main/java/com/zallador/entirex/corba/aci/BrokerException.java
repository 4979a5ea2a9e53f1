package com.zallador.entirex.corba.aci;

/**
 * <p>The BrokerException class defines the error returned by the system functions.</p>
 *
 */
public final class BrokerException extends org.omg.CORBA.UserException
	 implements org.omg.CORBA.portable.IDLEntity
{
    /**
     * The fields are public so the helper can fill them one by one when unmarshalling.
     */
    public int lErrorClass;
    public int lErrorCode;
    public String sErrorMessage;


    /**
     * The empty constructor is used by BrokerExceptionHelper.read before the fields are set.
     */
    public BrokerException() {}
    public BrokerException(int lErrorClass,int lErrorCode,String sErrorMessage) {
        this.lErrorClass = lErrorClass;
        this.lErrorCode = lErrorCode;
        this.sErrorMessage = sErrorMessage;
    }
}
