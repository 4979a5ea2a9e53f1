/*
 * Serves remote calls to a broker-service object by dispatching on the operation name, with no
 * static stubs involved. The ORB hands each incoming call to invoke as a ServerRequest. invoke
 * looks the operation name up in the shared static _methods table to get a case index. That case
 * decodes any in-arguments through a typed NVList, calls the matching abstract method that a
 * subclass supplies, and sends back either the encoded return value or a BrokerException. The
 * static tables are filled once when the class loads and are only read afterwards, so every
 * servant instance shares them.
 */
package com.zallador.entirex.corba.aci;

/**
 * Concrete servants extend this class and implement only the abstract operations. The CORBA
 * argument and result handling stays here, and DynamicImplementation routes every request through
 * invoke.
 */
public abstract class _BrokerServiceImplBase
	extends org.omg.CORBA.DynamicImplementation
	implements BrokerService
{
	// Type strings for this class and its superclases
	private static final String _type_ids[] = {
		"IDL:com/zallador/entirex/corba/aci/BrokerService:1.0",
		"IDL:com/zallador/entirex/corba/aci/CanBeNull:1.0"
	};

	/**
	 * The ORB reads these repository ids to learn which interfaces the servant supports. A clone
	 * is returned so that no caller can change the shared static array that every instance reads.
	 */
	public String[] _ids() { return (String[]) _type_ids.clone(); }

	/**
	 * Each abstract operation below is reached remotely only through invoke. To be callable, an
	 * operation needs both an entry in _methods and a case with the same number in the switch.
	 */
	public abstract String asString()
		throws BrokerException;

	public abstract void cancelallConversations()
		throws BrokerException;

	public abstract void deregister()
		throws BrokerException;

	public abstract void deregisterImmediate()
		throws BrokerException;

	public abstract void endallConversations()
		throws BrokerException;

	public abstract Broker getBroker()
		throws BrokerException;

	public abstract String getDefaultWaittime()
		throws BrokerException;

	public abstract String getEnvironment()
		throws BrokerException;

	public abstract int getMaxReceiveLen()
		throws BrokerException;

	public abstract String getServerClass()
		throws BrokerException;

	public abstract String getServerName()
		throws BrokerException;

	public abstract String getServiceName()
		throws BrokerException;

	public abstract boolean isGeneric()
		throws BrokerException;

	/**
	 * isNull is the only operation that does not declare BrokerException, so its case in invoke
	 * has no try/catch around the call.
	 */
	public abstract boolean isNull();

	/**
	 * receive and the other receive variants return a BrokerMessage; invoke encodes it with
	 * BrokerMessageHelper before handing it to the request.
	 */
	public abstract BrokerMessage receive()
		throws BrokerException;

	public abstract BrokerMessage receiveAny()
		throws BrokerException;

	public abstract BrokerAttachInfo receiveAttachInfo()
		throws BrokerException;

	/**
	 * The wait value arrives as an IDL string, not a number, and is passed on exactly as the
	 * client sent it.
	 */
	public abstract BrokerMessage receiveByWaittime(String wait)
		throws BrokerException;

	public abstract BrokerMessage receiveOld()
		throws BrokerException;

	public abstract void register()
		throws BrokerException;

	public abstract void registerAttach()
		throws BrokerException;

	public abstract void send(BrokerMessage message)
		throws BrokerException;

	public abstract BrokerMessage sendReceive(BrokerMessage message)
		throws BrokerException;

	/**
	 * The two in-arguments are decoded in the order message then wait. The ServerRequest NVList in
	 * case 23 must list them in that same order.
	 */
	public abstract BrokerMessage sendReceiveByWaittime(BrokerMessage message, String wait)
		throws BrokerException;

	public abstract void setAdjustReceiveLen(boolean flag)
		throws BrokerException;

	public abstract void setDefaultWaittime(String str)
		throws BrokerException;

	public abstract void setEnvironment(String str)
		throws BrokerException;

	public abstract void setMaxReceiveLen(int num)
		throws BrokerException;

	public abstract void useCodePage(boolean flag)
		throws BrokerException;

	/**
	 * Maps each IDL operation name to the case label that handles it in invoke. Lookups are by
	 * exact, case-sensitive name. The numbers follow the switch, not the declaration order above.
	 * For example, receiveByWaittime is 15 and receiveAny is 16. Giving two names the same number
	 * would route both to one case.
	 */
	private static java.util.Dictionary _methods = new java.util.Hashtable();
	/**
	 * Runs once at class load, before any request can reach invoke, so the table is complete by
	 * the time it is first read.
	 */
	static
	{
		// Example: a request whose op_name is "isNull" finds 0 here and runs case 0. A request for
		// "send" finds 21 and runs case 21.
		_methods.put("isNull", new java.lang.Integer(0));
		_methods.put("asString", new java.lang.Integer(1));
		_methods.put("cancelallConversations", new java.lang.Integer(2));
		_methods.put("deregister", new java.lang.Integer(3));
		_methods.put("deregisterImmediate", new java.lang.Integer(4));
		_methods.put("endallConversations", new java.lang.Integer(5));
		_methods.put("getBroker", new java.lang.Integer(6));
		_methods.put("getDefaultWaittime", new java.lang.Integer(7));
		_methods.put("getEnvironment", new java.lang.Integer(8));
		_methods.put("getMaxReceiveLen", new java.lang.Integer(9));
		_methods.put("getServerClass", new java.lang.Integer(10));
		_methods.put("getServerName", new java.lang.Integer(11));
		_methods.put("getServiceName", new java.lang.Integer(12));
		_methods.put("isGeneric", new java.lang.Integer(13));
		_methods.put("receive", new java.lang.Integer(14));
		_methods.put("receiveByWaittime", new java.lang.Integer(15));
		_methods.put("receiveAny", new java.lang.Integer(16));
		_methods.put("receiveAttachInfo", new java.lang.Integer(17));
		_methods.put("receiveOld", new java.lang.Integer(18));
		_methods.put("register", new java.lang.Integer(19));
		_methods.put("registerAttach", new java.lang.Integer(20));
		_methods.put("send", new java.lang.Integer(21));
		_methods.put("sendReceive", new java.lang.Integer(22));
		_methods.put("sendReceiveByWaittime", new java.lang.Integer(23));
		_methods.put("setAdjustReceiveLen", new java.lang.Integer(24));
		_methods.put("setDefaultWaittime", new java.lang.Integer(25));
		_methods.put("setEnvironment", new java.lang.Integer(26));
		_methods.put("setMaxReceiveLen", new java.lang.Integer(27));
		_methods.put("useCodePage", new java.lang.Integer(28));
	}

	public void invoke( org.omg.CORBA.ServerRequest request ) {
		// op_name is the operation name as the client sent it. Hashtable.get returns null for any
		// name not put in the static block.
		java.lang.Integer methodIndex = (java.lang.Integer) _methods.get(request.op_name());
		// unknown operations end up in the BAD_OPERATION default branch
		int methodNumber = methodIndex == null ? -1 : methodIndex.intValue();

		// Each case follows the same order: supply params, read the arguments, call the subclass
		// method, then set exactly one of result or except.
		switch (methodNumber)
		{
			case 0: // isNull
			{
				// The ServerRequest needs params before result or except can be set. Operations
				// with no arguments therefore still pass an empty list.
				request.params(_orb().create_list(0));
				boolean __result = isNull();
				org.omg.CORBA.Any __return = _orb().create_any();
				// An IDL boolean maps directly to a Java boolean, so no helper class is needed.
				__return.insert_boolean(__result);
				request.result(__return);
				break;
			}

			case 1: // asString
			{
				request.params(_orb().create_list(0));
				try
				{
					// If asString throws, no result is set; the catch below reports the exception
					// in its place.
					String __result = asString();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					// The helper packs the exception into an Any so that request.except delivers
					// it to the client as a declared user exception. It is not propagated as a
					// Java throw out of invoke.
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 2: // cancelallConversations
			{
				request.params(_orb().create_list(0));
				try
				{
					// A void operation still needs a result. The Any built next carries only the
					// tk_void typecode and no value.
					cancelallConversations();
					org.omg.CORBA.Any __return = _orb().create_any();
					// The typecode is taken from the servant's own ORB, so the reply carries no
					// data beyond the void marker.
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 3: // deregister
			{
				request.params(_orb().create_list(0));
				try
				{
					deregister();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 4: // deregisterImmediate
			{
				request.params(_orb().create_list(0));
				try
				{
					deregisterImmediate();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 5: // endallConversations
			{
				request.params(_orb().create_list(0));
				try
				{
					endallConversations();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 6: // getBroker
			{
				request.params(_orb().create_list(0));
				try
				{
					// Broker is not a primitive IDL type, so its value goes into the Any through
					// BrokerHelper.insert rather than an insert_ method on Any.
					Broker __result = getBroker();
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 7: // getDefaultWaittime
			{
				request.params(_orb().create_list(0));
				try
				{
					String __result = getDefaultWaittime();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 8: // getEnvironment
			{
				request.params(_orb().create_list(0));
				try
				{
					String __result = getEnvironment();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 9: // getMaxReceiveLen
			{
				request.params(_orb().create_list(0));
				try
				{
					int __result = getMaxReceiveLen();
					org.omg.CORBA.Any __return = _orb().create_any();
					// The IDL long type is 32 bits and corresponds to Java int. That is why the
					// int result goes in with insert_long.
					__return.insert_long(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 10: // getServerClass
			{
				request.params(_orb().create_list(0));
				try
				{
					String __result = getServerClass();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 11: // getServerName
			{
				request.params(_orb().create_list(0));
				try
				{
					String __result = getServerName();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 12: // getServiceName
			{
				request.params(_orb().create_list(0));
				try
				{
					String __result = getServiceName();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_string(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 13: // isGeneric
			{
				request.params(_orb().create_list(0));
				try
				{
					// Only the success path sets a result; a BrokerException skips these lines and
					// goes to the catch.
					boolean __result = isGeneric();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.insert_boolean(__result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 14: // receive
			{
				request.params(_orb().create_list(0));
				try
				{
					BrokerMessage __result = receive();
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 15: // receiveByWaittime
			{
				// Arguments are declared before they are read. Each Any gets a typecode so the ORB
				// knows how to decode that position of the request body.
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any waitArg = 	_orb().create_any();
				waitArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				// ARG_IN marks the value as client-to-server only, so nothing is written back into
				// this Any in the reply.
				list.add_value("_wait",	waitArg, org.omg.CORBA.ARG_IN.value);
				// The ORB fills waitArg with the decoded string during this call. The extraction
				// below must come after it, because before it the Any holds no value.
				request.params(list);
				String wait =	waitArg.extract_string();

				try
				{
					// The wait string is passed on unchanged; any interpretation of it is left to
					// the subclass.
					BrokerMessage __result = receiveByWaittime(wait);
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 16: // receiveAny
			{
				request.params(_orb().create_list(0));
				try
				{
					BrokerMessage __result = receiveAny();
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 17: // receiveAttachInfo
			{
				// receiveAttachInfo takes no arguments and returns a BrokerAttachInfo, which is
				// encoded by its own helper.
				request.params(_orb().create_list(0));
				try
				{
					BrokerAttachInfo __result = receiveAttachInfo();
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerAttachInfoHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 18: // receiveOld
			{
				request.params(_orb().create_list(0));
				try
				{
					BrokerMessage __result = receiveOld();
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 19: // register
			{
				request.params(_orb().create_list(0));
				try
				{
					// Register and deregister both report success as a void result, so the caller
					// can only tell failure apart by the BrokerException path.
					register();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 20: // registerAttach
			{
				request.params(_orb().create_list(0));
				try
				{
					registerAttach();
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 21: // send
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any messageArg = _orb().create_any();
				// The message parameter's typecode comes from BrokerMessageHelper. The incoming
				// value must be a BrokerMessage, or decoding fails inside params.
				messageArg.type(BrokerMessageHelper.type());
				list.add_value("message",	messageArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				// Extraction follows request.params for the same reason as in case 15: the value
				// exists only once params has decoded the request.
				BrokerMessage message = BrokerMessageHelper.extract(messageArg);

				try
				{
					send(message);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 22: // sendReceive
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any messageArg = _orb().create_any();
				messageArg.type(BrokerMessageHelper.type());
				list.add_value("message",	messageArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				// The decoded message is handed to sendReceive, and its BrokerMessage reply is
				// sent back as the result.
				BrokerMessage message = BrokerMessageHelper.extract(messageArg);

				try
				{
					BrokerMessage __result = sendReceive(message);
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 23: // sendReceiveByWaittime
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any messageArg = _orb().create_any();
				messageArg.type(BrokerMessageHelper.type());
				// Arguments are decoded by position. message must be added before _wait to match
				// the operation's parameter order; swapping the two add_value calls would decode
				// the request body against the wrong typecodes.
				list.add_value("message", messageArg, org.omg.CORBA.ARG_IN.value);
				org.omg.CORBA.Any waitArg = 	_orb().create_any();
				waitArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				list.add_value("_wait",	waitArg, org.omg.CORBA.ARG_IN.value);
				// One params call fills both Anys, so both extractions below must come after it.
				request.params(list);
				BrokerMessage message = BrokerMessageHelper.extract(messageArg);
				String wait =	waitArg.extract_string();

				try
				{
					// Example: a client calling sendReceiveByWaittime(msg, w) reaches this line
					// with message holding msg and wait holding w, both decoded by the single
					// params call.
					BrokerMessage __result = sendReceiveByWaittime(message, wait);
					org.omg.CORBA.Any __return = _orb().create_any();
					BrokerMessageHelper.insert(__return, __result);
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 24: // setAdjustReceiveLen
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any flagArg = _orb().create_any();
				// The flag travels as an IDL boolean. Its typecode must be tk_boolean so that
				// extract_boolean succeeds after params.
				flagArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
				list.add_value("flag",	flagArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				boolean flag =	flagArg.extract_boolean();
				try
				{
					setAdjustReceiveLen(flag);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 25: // setDefaultWaittime
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any strArg = _orb().create_any();
				// setDefaultWaittime and setEnvironment both take one string argument declared as
				// "str". Only the method they call differs.
				strArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				list.add_value("str",	strArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				String str =	strArg.extract_string();
				try
				{
					setDefaultWaittime(str);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			case 26: // setEnvironment
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any strArg = _orb().create_any();
				strArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_string));
				list.add_value("str",	strArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				String str =	strArg.extract_string();

				try
				{
					setEnvironment(str);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}
			case 27: // setMaxReceiveLen
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any numArg = _orb().create_any();
				// tk_long is the 32-bit IDL integer, which matches the int parameter of
				// setMaxReceiveLen and the extract_long call below.
				numArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_long));
				list.add_value("num", numArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				// extract_long returns a Java int, so the value passes to setMaxReceiveLen without
				// any conversion.
				int num = numArg.extract_long();

				try
				{
					setMaxReceiveLen(num);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}
			case 28: // useCodePage
			{
				org.omg.CORBA.NVList list = _orb().create_list(0);
				org.omg.CORBA.Any flagArg = _orb().create_any();
				// Same decoding as case 24, but the flag goes to useCodePage instead of
				// setAdjustReceiveLen.
				flagArg.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
				list.add_value("flag",	flagArg, org.omg.CORBA.ARG_IN.value);
				request.params(list);
				boolean flag = flagArg.extract_boolean();

				try
				{
					useCodePage(flag);
					org.omg.CORBA.Any __return = _orb().create_any();
					__return.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
					request.result(__return);
				}
				catch (BrokerException __ex)
				{
					org.omg.CORBA.Any __any = _orb().create_any();
					BrokerExceptionHelper.insert(__any, __ex);
					request.except(__any);
				}
				break;
			}

			default:
			{
				// Reached when methodNumber is -1, or for any index without a case. It is thrown
				// as a CORBA system exception with minor code 0. COMPLETED_MAYBE leaves the client
				// unsure whether any work happened, and neither result nor except is set on the
				// request.
				throw new org.omg.CORBA.BAD_OPERATION(0, org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
			}
		}
	}
}
