/*
 * Serves one RPC library as a CORBA object through the dynamic skeleton interface. handle_request
 * first tries the fixed attribute and destroy operations listed in _methods. Any other name is
 * looked up as a library program: its arguments become typed Anys with matching RPC_Any
 * converters, inputs are written to the GenericRPCService stream, the call runs, and outputs and
 * the return value are read back. A static registry of live servants lets checkExpired find
 * servants whose lifetime has passed, and invoke pauses that lifetime while a request is handled.
 */
package com.zallador.entirex.corba.rpc;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.ServerRequest;
import org.omg.CORBA.SystemException;

public class GenericServiceServant extends DynamicImplementation implements
		EntireXService {
	AST_Library m_rpcLib;
	
	String m_BrokerId;
	
	String m_Service;
	
	String m_User;
	
	String m_UserPassword;
	
	org.omg.CORBA.ORB orb;
	
	long m_birthDate;
	
	long m_timeToLive;
	
	boolean m_Compression;
	
	/**
	 * Performs every library call for this servant through one shared stream.
	 */
	GenericRPCService m_rpc;
	
	/**
	 * Slot 0 is set by the constructor to the repository ID of the servant's library.
	 */
	private java.lang.String[] myIDs = {
		"",
				"IDL:com/zallador/entirex/corba/rpc/EntireXService:1.0"};
	
	/**
	 * Codes stored in _methods and dispatched by HandleCommonRequest.
	 */
	private final static int LIBRARY = 0, BROKER = 1, SERVICE = 2,
			USER = 3, COMPRESSION = 4, _COMPRESSION = 5, DESTROY = 6;
	
	/**
	 * Maps the attribute accessor names and "destroy" to those codes; shared by all servants.
	 */
	private static Dictionary _methods = new Hashtable();
	
	/**
	 * Registry of live servants: filled by the constructor, emptied by destroy, scanned by
	 * checkExpired, and always accessed under its own lock.
	 */
	private static Vector objects = new Vector();
	
	static {
		_methods.put("_get_Library", new Integer(LIBRARY));
		_methods.put("_get_Broker", new Integer(BROKER));
		_methods.put("_get_Service", new Integer(SERVICE));
		_methods.put("_get_User", new Integer(USER));
		_methods.put("_get_Compression", new Integer(COMPRESSION));
		_methods.put("_set_Compression", new Integer(_COMPRESSION));
		_methods.put("destroy", new Integer(DESTROY));
	}
	
	/**
	 * Logon runs before registration, so a failed logon throws EntireXException and the servant is
	 * never added to objects.
	 */
	GenericServiceServant(org.omg.CORBA.ORB orb, AST_Library m_rpcLib,
			String broker, String service, String user, String userInfo,
			int timeToLive) throws EntireXException {
		this.orb = orb;
		this.m_rpcLib = m_rpcLib;
		m_BrokerId = broker;
		m_Service = service;
		m_User = user;
		m_Compression = true;
		myIDs[0] = "IDL:" + m_rpcLib.corba_module() +
				"/" + m_rpcLib.corba_name() + ":1.0";
		m_birthDate = System.currentTimeMillis();
		m_timeToLive = timeToLive;
		m_rpc =
				new GenericRPCService(m_BrokerId, m_Service, m_User,
						m_rpcLib);
		m_rpc.logon(userInfo);
		synchronized (objects) {
			objects.addElement(this);
		}
	}
	
	public String Broker() {
		return m_BrokerId;
	}
	
	public boolean Compression() {
		return m_Compression;
	}
	
	public void Compression(boolean arg) {
		m_Compression = arg;
	}
	
	/**
	 * Returns false for any operation not in _methods, so handle_request treats that name as a
	 * library program.
	 */
	private boolean HandleCommonRequest(org.omg.CORBA.ServerRequest req) {
		Integer op = (Integer) _methods.get(req.op_name());
		if (op == null) {
			return false;
		}
		switch (op.intValue()) {
		case LIBRARY:
			_Library(req);
			break;
		case BROKER:
			_Broker(req);
			break;
		case SERVICE:
			_Service(req);
			break;
		case USER:
			_User(req);
			break;
		case COMPRESSION:
			_getCompression(req);
			break;
		case _COMPRESSION:
			_setCompression(req);
			break;
		case DESTROY:
			_destroy(req);
			break;
		default:
			return false;
		}
		return true;
	}
	
	public String Library() {
		return m_rpcLib.corba_name();
	}
	
	public String Service() {
		return m_Service;
	}
	
	public String User() {
		return m_User;
	}
	
	private void _Broker(org.omg.CORBA.ServerRequest req) {
		req.params(_orb().create_list(0));
		String _result;
		_result = this.Broker();
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.insert_string(_result);
		req.result(_register);
	}
	
	private void _Library(org.omg.CORBA.ServerRequest req) {
		req.params(_orb().create_list(0));
		String _result;
		_result = this.Library();
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.insert_string(_result);
		req.result(_register);
	}
	
	private void _Service(org.omg.CORBA.ServerRequest req) {
		req.params(_orb().create_list(0));
		String _result;
		_result = this.Service();
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.insert_string(_result);
		req.result(_register);
	}
	
	private void _User(org.omg.CORBA.ServerRequest req) {
		req.params(_orb().create_list(0));
		String _result;
		_result = this.User();
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.insert_string(_result);
		req.result(_register);
	}
	
	/**
	 * Disconnects and deregisters the servant, then answers with a void result.
	 */
	private void _destroy(org.omg.CORBA.ServerRequest req) {
		req.params(orb.create_list(0));
		destroy();
		org.omg.CORBA.Any _register = orb.create_any();
		_register.type(orb.get_primitive_tc(org.omg.CORBA.TCKind.
				tk_void));
		req.result(_register);
	}
	
	private void _getCompression(org.omg.CORBA.ServerRequest req) {
		req.params(_orb().create_list(0));
		boolean _result;
		_result = this.Compression();
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.insert_boolean(_result);
		req.result(_register);
	}
	
	/**
	 * Slot 0 is the library's interface ID and slot 1 the EntireXService one.
	 */
	public String[] _ids() {
		return myIDs;
	}
	
	/**
	 * req.params must receive the list with its boolean IN slot before extract_boolean, since the
	 * request fills that Any from the client's arguments.
	 */
	private void _setCompression(org.omg.CORBA.ServerRequest req) {
		org.omg.CORBA.NVList _list = _orb().create_list(0);
		org.omg.CORBA.Any arg = _orb().create_any();
		arg.type(org.omg.CORBA.ORB.init().
				get_primitive_tc(org.omg.CORBA.TCKind.tk_boolean));
		_list.add_value("arg", arg, org.omg.CORBA.ARG_IN.value);
		req.params(_list);
		this.Compression(arg.extract_boolean());
		org.omg.CORBA.Any _register = _orb().create_any();
		_register.type(_orb().get_primitive_tc(org.omg.CORBA.TCKind.
				tk_void));
		req.result(_register);
	}
	
	public long birthDate() {
		return m_birthDate;
	}
	
	/**
	 * Collects expired servants while holding the lock and only then hands each to
	 * InternalDestroyRequest.invoke, so the registry is not changed during its enumeration.
	 */
	public static void checkExpired() {
		int i;
		Vector expired = new Vector();
		synchronized (objects) {
			for (Enumeration e = objects.elements(); e.hasMoreElements();) {
				GenericServiceServant s = (GenericServiceServant) e.
						nextElement();
				if (s.hasExpired()) {
					expired.addElement(s);
				}
			}
		}
		for (i = 0; i < expired.size(); i++) {
			GenericServiceServant s = (GenericServiceServant) expired.
					elementAt(i);
			System.err.println("\tObject '" + s.toString() +
					"' has exipred, destroying it");
			InternalDestroyRequest.invoke(s);
		}
	}
	
	/**
	 * Logs off the broker, detaches from the ORB and leaves the registry.
	 */
	public void destroy() {
		m_rpc.logoff();
		orb.disconnect(this);
		synchronized (objects) {
			objects.removeElement(this);
		}
	}
	
	/**
	 * Two servants are equal when library name, broker id, service and user match; password,
	 * compression and lifetime are ignored.
	 */
	public boolean equals(Object o) {
		if (o instanceof GenericServiceServant) {
			GenericServiceServant a = (GenericServiceServant) o;
			return a.m_rpcLib.name().equals(m_rpcLib.name()) &&
					a.m_BrokerId.equals(m_BrokerId) &&
					a.m_Service.equals(m_Service) &&
					a.m_User.equals(m_User);
		}
		return false;
	}
	
	/**
	 * Synchronized, so only one request at a time uses the shared m_rpc stream.
	 */
	public synchronized void handle_request(ServerRequest req) {
		try {
			System.out.println("DSI: invoke called, op = " +
					req.op_name());
			if (HandleCommonRequest(req))
				return;
			AST_Program p;
			if ((p = m_rpcLib.find(req.op_name())) == null) {
				System.err.println("DSI: unable to find op '" +
						req.op_name() + "' in library '" +
						m_rpcLib.name() + "'");
				throw new org.omg.CORBA.BAD_OPERATION(0,
						org.omg.CORBA.CompletionStatus.COMPLETED_NO);
			}
			org.omg.CORBA.NVList _list = orb.create_list(0);
			Vector args = p.arguments();
			Vector any_helper = new Vector();
			int i;
			// Each argument gets an Any of its CORBA type and an RPC_Any converter at the same
			// index; a non-void return adds one more converter at the end. Direction 1 maps to IN,
			// 3 to INOUT and others to OUT.
			for (i = 0; i < args.size(); i++) {
				AST_Argument arg = (AST_Argument) args.elementAt(i);
				org.omg.CORBA.Any _tempAny_x = orb.create_any();
				_tempAny_x.type(arg.type().
						tc(orb));
				_list.add_value(arg.name(),
						_tempAny_x,
						arg.direction() == 1 ?
								org.omg.CORBA.ARG_IN.value :
								arg.direction() == 3 ?
										org.omg.CORBA.ARG_INOUT.value :
										org.omg.CORBA.ARG_OUT.value);
				any_helper.addElement(RPC_Any.create(orb, arg.type()));
			}
			if (!p.return_type().is_void()) {
				any_helper.addElement(RPC_Any.
						create(orb, p.return_type()));
			}
			// Fills the Anys in _list from the client's request; their values are read only after
			// this.
			req.params(_list);
			// varying programs are always sent compressed
			if (p.is_varying()) {
				m_rpc.setCompression(true);
			} else {
				m_rpc.setCompression(m_Compression);
			}
			m_rpc.start_operation(req.op_name());
			// With compression on, only arguments with bit 1 set (directions 1 and 3) are sent.
			// With it off, every argument takes a slot, and an output-only argument such as
			// direction 2 is sent as an empty placeholder.
			for (i = 0; i < args.size(); i++) {
				AST_Argument arg = (AST_Argument) args.elementAt(i);
				if ((arg.direction() & 1) != 0 ||
						!m_rpc.getCompression()) {
					if ((arg.direction() & 1) == 0) {
						m_rpc.put_void_data(arg);
					} else {
						Any any = _list.item(i).value();
						RPC_Any coverter = (RPC_Any) any_helper.
								elementAt(i);
						coverter.extract(any);
						coverter.write(m_rpc.getStream());
					}
				}
			}
			m_rpc.do_call();
			// Bit 2 (directions 2 and 3) marks arguments that are read back into their Any; with
			// compression off, input-only arguments are skipped in the reply by their rpc_len().
			for (i = 0; i < args.size(); i++) {
				AST_Argument arg = (AST_Argument) args.elementAt(i);
				if ((arg.direction() & 2) != 0 ||
						!m_rpc.getCompression()) {
					if ((arg.direction() & 2) == 0) {
						m_rpc.skip_data(arg);
					} else {
						Any any = _list.item(i).value();
						RPC_Any coverter = (RPC_Any) any_helper.
								elementAt(i);
						coverter.read(m_rpc.getStream());
						coverter.insert(any);
					}
				}
			}
			// The return value follows all arguments in the reply and uses the last converter.
			org.omg.CORBA.Any _result = orb.create_any();
			_result.type(p.return_type().tc(orb));
			if (!p.return_type().is_void()) {
				RPC_Any coverter = (RPC_Any) any_helper.
						elementAt(any_helper.size() - 1);
				coverter.read(m_rpc.getStream());
				coverter.insert(_result);
			}
			req.result(_result);
		} catch (EntireXException e) {
			Any _register = orb.create_any();
			_register.type(EntireXExceptionHelper.type());
			EntireXExceptionHelper.insert(_register, e);
			req.except(_register);
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("DSIExample: Exception thrown: " +
					e);
		}
	}
	
	/**
	 * Zero means no expiry; otherwise the lifetime runs in milliseconds from the birth date, e.g.
	 * birth 1000 with TTL 500 expires once the clock passes 1500.
	 */
	public boolean hasExpired() {
		if (m_timeToLive != 0) {
			return (m_birthDate + m_timeToLive) <
					System.currentTimeMillis();
		}
		return false;
	}
	
	/**
	 * ORs the hashes of the four strings that equals compares, so equal servants hash alike.
	 */
	public int hashCode() {
		return m_rpcLib.name().hashCode() |
				m_BrokerId.hashCode() |
				m_Service.hashCode() | m_User.hashCode();
	}
	
	/**
	 * Sets the lifetime to zero during the request so hasExpired reports false while it runs.
	 * Afterwards it restores the lifetime and restarts the birth date, so the lifetime counts from
	 * the end of the last request.
	 */
	public void invoke(ServerRequest req) {
		long tb = m_timeToLive;
		m_timeToLive = 0;
		try {
			handle_request(req);
		} finally {
			m_birthDate = System.currentTimeMillis();
			m_timeToLive = tb;
		}
	}
	
	public void resetBirthDate() {
		m_birthDate = System.currentTimeMillis();
	}
	
	public long timeToLive() {
		return m_timeToLive;
	}
	
	/**
	 * Gives "(user)broker.service.corbaName".
	 */
	public String toString() {
		return ("(" + m_User + ")" + m_BrokerId + "." + m_Service +
				"." + m_rpcLib.corba_name());
	}
}
