/*
 * Carries an error class, an error code and a message as a CORBA user exception.
 * EntireXExceptionHelper marshals the fields in the order they are declared here.
 */
package com.zallador.entirex.corba.rpc;

import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.IDLEntity;

public final class EntireXException
	extends UserException
	implements IDLEntity
{
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public int lErrorClass;
	public int lErrorCode;
	public String sErrorMessage;

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

	public EntireXException()
	{
		// Leaves both codes at 0 and the message null. EntireXExceptionHelper.read uses this
		// constructor and then assigns each field.
		super();
	}
//______________________________________________________________________________

	public EntireXException(int lErrorClass,
		                     int lErrorCode,
		                     String sErrorMessage
		                    )
	{
		super();
		this.lErrorClass = lErrorClass;
		this.lErrorCode = lErrorCode;
		this.sErrorMessage = sErrorMessage;
	}
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
}
