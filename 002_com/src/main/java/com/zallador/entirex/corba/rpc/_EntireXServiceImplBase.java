package com.zallador.entirex.corba.rpc;

/**
 * Server-side skeleton: the ORB hands every incoming call to invoke(), which dispatches by
 * operation name to the abstract methods below.
 */
public abstract class _EntireXServiceImplBase extends org.omg.CORBA.DynamicImplementation implements EntireXService {
    // Constructor
    //
    public _EntireXServiceImplBase() {
	super();
    }//_EntireXServiceImplBase

    // Type strings for this class and its superclases
    //
    private static final String _type_ids[] = {
	"IDL:com/zallador/entirex/corba/rpc/EntireXService:1.0"
    };

    public String[] _ids() {
	// A copy is returned so callers cannot alter the shared repository id list.
	return (String[]) _type_ids.clone();
    }//_ids

    ////// Methods to handle CORBA special operations

    public abstract void destroy();

    ////// Methods for IDL operations

    public abstract String Library();

    public abstract String Broker();

    public abstract String Service();

    public abstract String User();

    public abstract boolean Compression();

    public abstract void Compression(boolean value);

    // Mapping between the strings naming the operations and the corresponding number.
    //
    private static java.util.Dictionary _methods = new java.util.Hashtable();
    static {
	//
	// Methods for IDL operations
	//

	_methods.put("_get_Library", new java.lang.Integer(0));
	// Attribute reads and writes arrive as "_get_<name>" and "_set_<name>"; these strings must
	// match what the stub sends, and each number must match a case in invoke().
	_methods.put("_get_Broker", new java.lang.Integer(1));
	_methods.put("_get_Service", new java.lang.Integer(2));
	_methods.put("_get_User", new java.lang.Integer(3));
	_methods.put("_get_Compression", new java.lang.Integer(4));
	_methods.put("_set_Compression", new java.lang.Integer(5));
	//
	// Methods for CORBA special operations
	//

	_methods.put("destroy", new java.lang.Integer(6));
    }//static

    public void invoke(org.omg.CORBA.ServerRequest request) {
	// An operation name missing from the table gives null here.
	java.lang.Integer _opIndex = (java.lang.Integer) _methods.get(request.op_name());
	// Unknown operation names are reported as BAD_OPERATION
	if (_opIndex == null) {
	    throw new org.omg.CORBA.BAD_OPERATION(0,org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	}
	switch (_opIndex.intValue()) {
	    //
	    // Methods for IDL operations
	    //

	    case 0:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		String $result = Library();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.insert_string($result);
		request.result(_result);
	    }
	    break;

	    case 1:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		String $result = Broker();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.insert_string($result);
		request.result(_result);
	    }
	    break;

	    case 2:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		String $result = Service();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.insert_string($result);
		request.result(_result);
	    }
	    break;

	    case 3:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		String $result = User();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.insert_string($result);
		request.result(_result);
	    }
	    break;

	    case 4:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		boolean $result = Compression();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.insert_boolean($result);
		request.result(_result);
	    }
	    break;

	    case 5:
	    {
		// Read arguments
		//
		org.omg.CORBA.NVList _args = _orb().create_list(0);
		org.omg.CORBA.Any var_value = _orb().create_any();
		// The Any must be typed as boolean before params() so the ORB can decode the incoming
		// argument into it; extract_boolean is only valid after params() has filled it.
		var_value.type(org.omg.CORBA.ORB.init().get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
		_args.add_value("arg",var_value,org.omg.CORBA.ARG_IN.value);
		request.params(_args);
		boolean value = var_value.extract_boolean();

		// Call Java method
		//
		Compression(value);

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		// Operations without a result still answer with a void-typed Any.
		_result.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
		request.result(_result);
	    }
	    break;

	    //
	    // Methods for CORBA special operations
	    //

	    case 6:
	    {
		// Read arguments
		//
		request.params(_orb().create_list(0));

		// Call Java method
		//
		destroy();

		// Write results
		//
		org.omg.CORBA.Any _result = _orb().create_any();
		_result.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_void));
		request.result(_result);
	    }
	    break;

	    // Reached only if the table holds an index with no case here.
	    default: throw new org.omg.CORBA.BAD_OPERATION(0,org.omg.CORBA.CompletionStatus.COMPLETED_MAYBE);
	}//switch
    }//invoke

}//_EntireXServiceImplBase
