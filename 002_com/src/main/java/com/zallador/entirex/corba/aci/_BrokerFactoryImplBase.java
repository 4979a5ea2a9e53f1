/*
 * Serves BrokerFactory calls that arrive through the CORBA Dynamic Skeleton Interface. The ORB
 * hands each request to invoke, which looks up the operation name in a static table and runs the
 * matching case. Each case builds an NVList of typed Any holders in parameter order and has the
 * request unmarshal the arguments into it. It then extracts Java values and calls one of the
 * abstract operations that a concrete subclass implements. The returned value is wrapped in an Any
 * by the generated helper and sent with result; a BrokerException is wrapped the same way and sent
 * with except instead.
 */
package com.zallador.entirex.corba.aci;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.ServerRequest;

/**
 * Abstract server base: subclasses supply the behaviour by implementing the abstract BrokerFactory
 * operations and inherit all request decoding and reply encoding from invoke.
 */
public abstract class _BrokerFactoryImplBase
		extends DynamicImplementation
		implements BrokerFactory {

	/**
	 * Repository id reported through _ids; the ORB uses it to tell which IDL interface this
	 * servant implements.
	 */
	private static final String[] _type_ids = {
		"IDL:com/zallador/entirex/corba/aci/BrokerFactory:1.0"
	};

	@Override
	public String[] _ids() {
		// Returns a copy, so a caller that changes the returned array cannot alter the id reported
		// to later callers.
		return _type_ids.clone();
	}

	/**
	 * Each abstract operation below is reached from exactly one case in invoke. A BrokerException
	 * thrown from any of them reaches the client as a user exception carried by except, not as a
	 * system exception.
	 */
	@Override
	public abstract Broker createBroker( String serverAddress,
					     String userID )
		throws BrokerException;

	@Override
	public abstract Broker createBrokerByToken( String serverAddress,
						    String userID,
						    String token )
		throws BrokerException;

	@Override
	public abstract int brokerGetTrace()
		throws BrokerException;

	@Override
	public abstract String brokerGetVersion()
		throws BrokerException;

	@Override
	public abstract BrokerService createBrokerServiceByServerAddress( Broker broker,
									  String serverAddress )
		throws BrokerException;

	@Override
	public abstract BrokerService createBrokerService( Broker broker,
							   String serverClass,
							   String serverName,
							   String serviceName )
		throws BrokerException;

	/**
	 * Declares no BrokerException, so its case in invoke calls it without a try block, and
	 * anything it throws leaves invoke unconverted.
	 */
	@Override
	public abstract String DEFAULT_WAITTIME();

	@Override
	public abstract BrokerMessage createBrokerMessage()
		throws BrokerException;

	@Override
	public abstract BrokerMessage createBrokerMessageByString( String message )
		throws BrokerException;

	@Override
	public abstract BrokerMessage createBrokerMessageByBinary( byte[] buffer )
		throws BrokerException;

	@Override
	public abstract Conversation createConversation( BrokerService brokerService )
		throws BrokerException;

	@Override
	public abstract UnitofWork createUnitofWork( BrokerService brokerService )
		throws BrokerException;

	@Override
	public abstract void unitofWorkDelete( String uow,
					       Broker broker )
		throws BrokerException;

	@Override
	public abstract UnitofWork unitofWorkQuery( String uow,
						    BrokerService brokerService )
		throws BrokerException;

	@Override
	public abstract UnitofWork unitofWorkQueryLast( BrokerService brokerService )
		throws BrokerException;

	@Override
	public abstract EntireXSecurity createEntireXSecurity()
		throws BrokerException;

	/**
	 * Maps each IDL operation name to the case number used by invoke's switch. The static block
	 * fills it once, and afterwards it is only read.
	 */
	private static java.util.Dictionary _methods = new java.util.Hashtable();
	static {
		// The numbers must match the case labels exactly. Renumbering an entry without changing
		// its case would route requests to the wrong operation, and a name left out here ends in
		// BAD_OPERATION.
		_methods.put( "createBroker", new java.lang.Integer( 0 ) );
		_methods.put( "createBrokerByToken", new java.lang.Integer( 1 ) );
		_methods.put( "brokerGetTrace", new java.lang.Integer( 2) );
		_methods.put( "brokerGetVersion", new java.lang.Integer( 3 ) );
		_methods.put( "createBrokerServiceByServerAddress", new java.lang.Integer( 4 ) );
		_methods.put( "createBrokerService", new java.lang.Integer( 5 ) );
		// A read of the DEFAULT_WAITTIME attribute arrives under the name _get_DEFAULT_WAITTIME,
		// as the IDL-to-Java mapping names attribute getters, so the key differs from the Java
		// method name.
		_methods.put( "_get_DEFAULT_WAITTIME", new java.lang.Integer( 6 ) );
		_methods.put( "createBrokerMessage", new java.lang.Integer( 7 ) );
		_methods.put( "createBrokerMessageByString", new java.lang.Integer( 8 ) );
		_methods.put( "createBrokerMessageByBinary", new java.lang.Integer( 9 ) );
		_methods.put( "createConversation", new java.lang.Integer( 10 ) );
		_methods.put( "createUnitofWork", new java.lang.Integer( 11 ) );
		_methods.put( "unitofWorkDelete", new java.lang.Integer( 12 ) );
		_methods.put( "unitofWorkQuery", new java.lang.Integer( 13 ) );
		_methods.put( "unitofWorkQueryLast", new java.lang.Integer( 14 ) );
		_methods.put( "createEntireXSecurity", new java.lang.Integer( 15 ) );
	}

	/**
	 * Called by the ORB once per incoming request. Each handled path ends in one call to r.result
	 * or r.except. For example, op name "createBrokerMessageByString" maps to 8, one string
	 * argument is read, and the returned BrokerMessage becomes the reply.
	 */
	@Override
	public void invoke( final ServerRequest r ) {


		// The operation name from the request selects the case through _methods; an unknown name
		// goes to the default branch.
		final java.lang.Integer __method = ( java.lang.Integer ) _methods.get( r.op_name() );
		// A null lookup is turned into -1 before unboxing, so an unknown name reaches default
		// instead of throwing NullPointerException from intValue.
		switch ( __method == null ? -1 : __method.intValue() ) {

		case 0: { // createBroker
			// Holders are added in the operation's parameter order because the ORB fills the list
			// by position when params is called; swapping two add_value calls would swap the
			// arguments.
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any brokerId = _orb().create_any();
			// The Any must carry the string TypeCode before params is called, so that the ORB
			// knows how to unmarshal this argument.
			brokerId.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "brokerId", brokerId, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any userID = _orb().create_any();
			userID.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "userId", userID, org.omg.CORBA.ARG_IN.value );

			// Unmarshals the request arguments into the Any holders. It must run before any
			// extract call, because the holders hold no value until then.
			r.params( _list );

			// Reads through the holder object itself; the names given to add_value are labels only
			// and play no part in extraction.
			final java.lang.String tmpbrokerId = brokerId.extract_string();


			final java.lang.String tmpuserID = userID.extract_string();

			// Remains null only if createBroker throws, and in that case the method returns before
			// any result is built.
			com.zallador.entirex.corba.aci.Broker __result = null;

			try {
				__result = this.createBroker( tmpbrokerId,
							      tmpuserID );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				// The BrokerException is converted into an Any through its helper and reported
				// with except. The method then returns, so result is never also set for this
				// request.
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			// BrokerHelper.insert places the returned object reference into the Any that becomes
			// the reply value.
			com.zallador.entirex.corba.aci.BrokerHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 1: { // createBrokerByToken
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any brokerId = _orb().create_any();
			brokerId.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "brokerId", brokerId, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any userID = _orb().create_any();
			userID.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "userId", userID, org.omg.CORBA.ARG_IN.value );


			// The third holder takes the token, so the sequence brokerId, userId, token matches
			// the order in which createBrokerByToken receives its arguments.
			final org.omg.CORBA.Any token = _orb().create_any();
			token.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "token", token, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final java.lang.String tmpbrokerId = brokerId.extract_string();


			final java.lang.String tmpuserID = userID.extract_string();


			final java.lang.String tmptoken = token.extract_string();
			com.zallador.entirex.corba.aci.Broker __result = null;

			try {
				__result = this.createBrokerByToken( tmpbrokerId,
								     tmpuserID,
								     tmptoken );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 2: { // brokerGetTrace
			// The operation has no parameters, but params is still called with an empty list,
			// because the request's arguments must be processed before its result can be set.
			r.params( _orb().create_list( 0 ) );

			int __result = 0;

			try {
				__result = this.brokerGetTrace();
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			// The IDL long type maps to Java int, so the trace value is inserted with insert_long.
			__return.insert_long( __result );

			r.result( __return );

		}
		break;

		case 3: { // brokerGetVersion
			r.params( _orb().create_list( 0 ) );

			java.lang.String __result = null;

			try {
				__result = this.brokerGetVersion();
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			__return.insert_string( __result );

			r.result( __return );

		}
		break;

		case 4: { // createBrokerServiceByServerAddress
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any broker = _orb().create_any();
			// An object-reference parameter takes its TypeCode from the generated helper rather
			// than from a primitive TypeCode.
			broker.type( com.zallador.entirex.corba.aci.BrokerHelper.type() );
			_list.add_value( "broker", broker, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any address = _orb().create_any();
			address.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "address", address, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			// BrokerHelper.extract turns the unmarshalled Any back into a Broker reference for the
			// subclass call.
			final com.zallador.entirex.corba.aci.Broker tmpbroker = com.zallador.entirex.corba.aci.BrokerHelper.extract( broker );


			final java.lang.String tmpaddress = address.extract_string();
			com.zallador.entirex.corba.aci.BrokerService __result = null;

			try {
				__result = this.createBrokerServiceByServerAddress( tmpbroker,
										    tmpaddress );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerServiceHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 5: { // createBrokerService
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any broker = _orb().create_any();
			broker.type( com.zallador.entirex.corba.aci.BrokerHelper.type() );
			_list.add_value( "broker", broker, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any serverClass = _orb().create_any();
			serverClass.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "serverClass", serverClass, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any serverName = _orb().create_any();
			serverName.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "serverName", serverName, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any serviceName = _orb().create_any();
			serviceName.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "serviceName", serviceName, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final com.zallador.entirex.corba.aci.Broker tmpbroker = com.zallador.entirex.corba.aci.BrokerHelper.extract( broker );


			final java.lang.String tmpserverClass = serverClass.extract_string();


			final java.lang.String tmpserverName = serverName.extract_string();


			final java.lang.String tmpserviceName = serviceName.extract_string();
			com.zallador.entirex.corba.aci.BrokerService __result = null;

			try {
				// The four strings are passed in the same order in which their holders were added
				// to the list.
				__result = this.createBrokerService( tmpbroker,
								     tmpserverClass,
								     tmpserverName,
								     tmpserviceName );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerServiceHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 6: { // DEFAULT_WAITTIME getter
			r.params( _orb().create_list( 0 ) );

			java.lang.String __result = null;

			__result = this.DEFAULT_WAITTIME();

			org.omg.CORBA.Any __return = _orb().create_any();
			// The attribute value goes back as a plain string Any, so no helper is involved.
			__return.insert_string( __result );

			r.result( __return );

		}
		break;

		case 7: { // createBrokerMessage
			r.params( _orb().create_list( 0 ) );

			com.zallador.entirex.corba.aci.BrokerMessage __result = null;

			try {
				__result = this.createBrokerMessage();
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerMessageHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 8: { // createBrokerMessageByString
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any message = _orb().create_any();
			message.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "message", message, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final java.lang.String tmpmessage = message.extract_string();
			com.zallador.entirex.corba.aci.BrokerMessage __result = null;

			try {
				__result = this.createBrokerMessageByString( tmpmessage );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerMessageHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 9: { // createBrokerMessageByBinary
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any buffer = _orb().create_any();
			// The byte buffer takes its TypeCode from BinaryHelper, so the argument is
			// unmarshalled as that type rather than as a primitive.
			buffer.type( com.zallador.entirex.corba.aci.BinaryHelper.type() );
			_list.add_value( "buffer", buffer, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			// BinaryHelper.extract yields the unmarshalled buffer as a Java byte array for
			// createBrokerMessageByBinary.
			final byte[] tmpbuffer = com.zallador.entirex.corba.aci.BinaryHelper.extract( buffer );
			com.zallador.entirex.corba.aci.BrokerMessage __result = null;

			try {
				__result = this.createBrokerMessageByBinary( tmpbuffer );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.BrokerMessageHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 10: { // createConversation
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any service = _orb().create_any();
			// A BrokerService argument uses BrokerServiceHelper's TypeCode; the unit-of-work cases
			// below repeat the same holder pattern.
			service.type( com.zallador.entirex.corba.aci.BrokerServiceHelper.type() );
			_list.add_value( "service", service, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final com.zallador.entirex.corba.aci.BrokerService tmpservice = com.zallador.entirex.corba.aci.BrokerServiceHelper.extract( service );
			com.zallador.entirex.corba.aci.Conversation __result = null;

			try {
				__result = this.createConversation( tmpservice );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.ConversationHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 11: { // createUnitofWork
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any service = _orb().create_any();
			service.type( com.zallador.entirex.corba.aci.BrokerServiceHelper.type() );
			_list.add_value( "service", service, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final com.zallador.entirex.corba.aci.BrokerService tmpservice = com.zallador.entirex.corba.aci.BrokerServiceHelper.extract( service );
			com.zallador.entirex.corba.aci.UnitofWork __result = null;

			try {
				__result = this.createUnitofWork( tmpservice );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.UnitofWorkHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 12: { // unitofWorkDelete
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			// The string comes first and the broker second, matching the order in which
			// unitofWorkDelete takes its arguments.
			final org.omg.CORBA.Any str = _orb().create_any();
			str.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "str", str, org.omg.CORBA.ARG_IN.value );


			final org.omg.CORBA.Any broker = _orb().create_any();
			broker.type( com.zallador.entirex.corba.aci.BrokerHelper.type() );
			_list.add_value( "broker", broker, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final java.lang.String tmpstr = str.extract_string();


			final com.zallador.entirex.corba.aci.Broker tmpbroker = com.zallador.entirex.corba.aci.BrokerHelper.extract( broker );

			try {
				this.unitofWorkDelete( tmpstr,
						       tmpbroker );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			// The operation returns nothing, so the reply is an Any set to the void TypeCode.
			// result is still called, so that the client gets a normal reply.
			__return.type( _orb().get_primitive_tc( org.omg.CORBA.TCKind.tk_void ) );
			r.result( __return );

		}
		break;

		case 13: { // unitofWorkQuery
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any str = _orb().create_any();
			str.type( org.omg.CORBA.ORB.init().get_primitive_tc( org.omg.CORBA.TCKind.tk_string ) );
			_list.add_value( "str", str, org.omg.CORBA.ARG_IN.value );


			// For unitofWorkQuery the string holder precedes the service holder, again following
			// the method's parameter order.
			final org.omg.CORBA.Any service = _orb().create_any();
			service.type( com.zallador.entirex.corba.aci.BrokerServiceHelper.type() );
			_list.add_value( "service", service, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final java.lang.String tmpstr = str.extract_string();


			final com.zallador.entirex.corba.aci.BrokerService tmpservice = com.zallador.entirex.corba.aci.BrokerServiceHelper.extract( service );
			com.zallador.entirex.corba.aci.UnitofWork __result = null;

			try {
				__result = this.unitofWorkQuery( tmpstr,
								 tmpservice );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			com.zallador.entirex.corba.aci.UnitofWorkHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 14: { // unitofWorkQueryLast
			final org.omg.CORBA.NVList _list = _orb().create_list( 0 );


			final org.omg.CORBA.Any service = _orb().create_any();
			service.type( com.zallador.entirex.corba.aci.BrokerServiceHelper.type() );
			_list.add_value( "service", service, org.omg.CORBA.ARG_IN.value );

			r.params( _list );

			final com.zallador.entirex.corba.aci.BrokerService tmpservice = com.zallador.entirex.corba.aci.BrokerServiceHelper.extract( service );
			com.zallador.entirex.corba.aci.UnitofWork __result = null;

			try {
				__result = this.unitofWorkQueryLast( tmpservice );
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			// The UnitofWork reference found by the query is returned through UnitofWorkHelper, as
			// it is for createUnitofWork.
			com.zallador.entirex.corba.aci.UnitofWorkHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		case 15: { // createEntireXSecurity
			r.params( _orb().create_list( 0 ) );

			com.zallador.entirex.corba.aci.EntireXSecurity __result = null;

			try {
				__result = this.createEntireXSecurity();
			}
			catch ( final com.zallador.entirex.corba.aci.BrokerException __ex ) {
				final org.omg.CORBA.Any __any = _orb().create_any();
				com.zallador.entirex.corba.aci.BrokerExceptionHelper.insert( __any, __ex );
				r.except( __any );
				return;
			}

			org.omg.CORBA.Any __return = _orb().create_any();
			// The security object reference is marshalled through EntireXSecurityHelper. Like the
			// other no-argument cases, this one passed an empty list to params first.
			com.zallador.entirex.corba.aci.EntireXSecurityHelper.insert( __return, __result );

			r.result( __return );

		}
		break;

		// Reached for an unknown operation. BAD_OPERATION is a system exception.
		// COMPLETED_MAYBE leaves open whether any work was done.
		default:
			// Minor code 0 gives no further detail. The exception leaves invoke directly and is
			// not passed to r.except.
			throw new BAD_OPERATION( 0, CompletionStatus.COMPLETED_MAYBE );
		}

	}


}
