/*
 * Server-side dynamic skeleton for EntireXControl. The ORB hands each incoming request to invoke,
 * which maps the operation name to an index through a static table and unpacks five string
 * arguments. It then calls the abstract create that a subclass implements, and stores either the
 * returned service or an EntireXException in the request as the reply.
 */
package com.zallador.entirex.corba.rpc;

/**
 * _EntireXControlImplBase.
 */
public abstract class _EntireXControlImplBase extends org.omg.CORBA.DynamicImplementation implements
		com.zallador.entirex.corba.rpc.EntireXControl
{
	// Constructor
	public _EntireXControlImplBase()
	{
		super();
	}

	// Type strings for this class and its superclases
	private static final java.lang.String _type_ids[] =
	{ "IDL:com/zallador/entirex/corba/rpc/EntireXControl:1.0" };

	public java.lang.String[] _ids()
	{
		try
		{
			// Returns a copy of the array, so callers cannot change the shared repository id
			// array.
			return (java.lang.String[]) _type_ids.clone();
		}
		catch (java.lang.Throwable t)
		{
			throw _EntireXControlImplBase.<java.lang.RuntimeException> rethrow(t);
		}
	}

	public abstract com.zallador.entirex.corba.rpc.EntireXService create(java.lang.String sLibrary,
			java.lang.String sBroker, java.lang.String sService, java.lang.String sUser, java.lang.String sPassword)

	throws com.zallador.entirex.corba.rpc.EntireXException;

	// Hashtable of the methods for invoke
	private static java.util.Dictionary _methods = new java.util.Hashtable();
	static
	{
		// create is the only registered operation; its index 0 selects the matching case in
		// invoke's switch.
		_methods.put("create", new java.lang.Integer(0));
	}

	// Dispatch CORBA pseudo-object methods
	public void invoke(org.omg.CORBA.ServerRequest request)
	{
		switch (((java.lang.Integer) _methods.get(request.op_name())).intValue())
		{
			// Code for method "create"
			case 0:
			{
				// Build the list of the method's string arguments
				org.omg.CORBA.NVList nvlist = _orb().create_list(0);
				org.omg.CORBA.Any nvaluenvaluesLibrary = _orb().create_any();
				// Each Any must carry the string TypeCode before request.params fills it, and flag
				// 1 marks the argument as input-only.
				nvaluenvaluesLibrary.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				nvlist.add_value("sLibrary", nvaluenvaluesLibrary, 1);
				org.omg.CORBA.Any nvaluenvaluesBroker = _orb().create_any();
				nvaluenvaluesBroker.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				nvlist.add_value("sBroker", nvaluenvaluesBroker, 1);
				org.omg.CORBA.Any nvaluenvaluesService = _orb().create_any();
				nvaluenvaluesService.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				nvlist.add_value("sService", nvaluenvaluesService, 1);
				org.omg.CORBA.Any nvaluenvaluesUser = _orb().create_any();
				nvaluenvaluesUser.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				nvlist.add_value("sUser", nvaluenvaluesUser, 1);
				org.omg.CORBA.Any nvaluenvaluesPassword = _orb().create_any();
				nvaluenvaluesPassword.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				nvlist.add_value("sPassword", nvaluenvaluesPassword, 1);
				// params copies the request's argument values into the list, so the extract_string
				// calls below must come after it; the list order fixes which incoming argument
				// lands in which variable.
				request.params(nvlist);

				// Read the arguments from the CORBA request object
				java.lang.String sLibrary = nvaluenvaluesLibrary.extract_string();
				java.lang.String sBroker = nvaluenvaluesBroker.extract_string();
				java.lang.String sService = nvaluenvaluesService.extract_string();
				java.lang.String sUser = nvaluenvaluesUser.extract_string();
				java.lang.String sPassword = nvaluenvaluesPassword.extract_string();

				// Upcall to the servant
				EntireXService _result;
				try
				{
					_result = create(sLibrary, sBroker, sService, sUser, sPassword);
				}
				catch (EntireXException _ex)
				{
					// Store the exception in the CORBA request object
					org.omg.CORBA.Any any = _orb().create_any();
					EntireXExceptionHelper.insert(any, _ex);
					request.except(any);
					// On a declared exception only the exception is stored, and break leaves the
					// switch before any result is set.
					break;
				}

				// Store the result in the CORBA request object
				org.omg.CORBA.Any result = _orb().create_any();
				EntireXServiceHelper.insert(result, _result);
				// The service returned by the subclass is wrapped into an Any by
				// EntireXServiceHelper and becomes the reply value.
				request.result(result);
				break;
				
			}

			default:
				throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
		}
	}

	private static <T extends java.lang.Throwable> java.lang.RuntimeException rethrow(java.lang.Throwable throwable)
			throws T
	{
		// T is inferred as RuntimeException at the call site, so the compiler accepts throwing any
		// Throwable here; the cast is unchecked, and the original throwable propagates unchanged.
		throw (T) throwable;
	}
}
