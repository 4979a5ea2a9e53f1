/*
 * Client-side proxy for EntireXControl. The ORB delegate set in the constructor carries each call.
 * create sends a dynamic request with five string inputs, then either rethrows a declared
 * EntireXException returned by the server or unpacks the returned EntireXService.
 */
package com.zallador.entirex.corba.rpc;

/**
 * _EntireXControlStub.
 */
public class _EntireXControlStub extends org.omg.CORBA.portable.ObjectImpl implements
		com.zallador.entirex.corba.rpc.EntireXControl
{

	//----------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------

	/**
	 * Constructor. Sets the delegate.
	 */
	public _EntireXControlStub(org.omg.CORBA.portable.Delegate delegate)
	{
		super();
		_set_delegate(delegate);
	}

	// Type strings for this class and its superclases
	private static final java.lang.String _type_ids[] =
	{ "IDL:com/zallador/entirex/corba/rpc/EntireXControl:1.0" };

	
	//----------------------------------------------------------------
	// Meathods
	//----------------------------------------------------------------
	
	public java.lang.String[] _ids()
	{
		try
		{
			return (java.lang.String[]) _type_ids.clone();
		}
		catch (java.lang.Throwable t)
		{
			// Uses the same unchecked generic throw as rethrow below, letting any Throwable pass
			// up unchanged.
			throw _EntireXControlStub.<java.lang.RuntimeException> rethrow(t);
		}
	}

	public com.zallador.entirex.corba.rpc.EntireXService create(java.lang.String sLibrary, java.lang.String sBroker,
			java.lang.String sService, java.lang.String sUser, java.lang.String sPassword)
			throws com.zallador.entirex.corba.rpc.EntireXException
	{
		org.omg.CORBA.Request request = this._request("create");
		request.set_return_type(EntireXServiceHelper.type());
		// Arguments are added in the same order as the skeleton's NVList, library first and
		// password last, because they are matched by position.
		request.add_in_arg().insert_string(sLibrary);
		request.add_in_arg().insert_string(sBroker);
		request.add_in_arg().insert_string(sService);
		request.add_in_arg().insert_string(sUser);
		request.add_in_arg().insert_string(sPassword);
		// Registering this TypeCode lets the reply carry an EntireXException. The exception
		// arrives wrapped in UnknownUserException and is matched by type below before it is
		// unwrapped and thrown.
		request.exceptions().add(EntireXExceptionHelper.type());
		request.invoke();
		java.lang.Exception ex = request.env().exception();
		if (ex instanceof org.omg.CORBA.UnknownUserException)
		{
			org.omg.CORBA.UnknownUserException uex = (org.omg.CORBA.UnknownUserException) ex;
			if (uex.except.type().equals(EntireXExceptionHelper.type()))
				throw EntireXExceptionHelper.extract(uex.except);
		}

		return EntireXServiceHelper.extract(request.return_value());
	}

	private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable)
			throws T
	{
		throw (T) throwable;
	}
}
