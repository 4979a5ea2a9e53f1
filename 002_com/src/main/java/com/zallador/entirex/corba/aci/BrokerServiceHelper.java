package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * The <code>BrokerServiceHelper</code> Class contains needed methods for the IDL Interface
 * <code>BrokerService</code>.
 * @see BrokerService
 */
public class BrokerServiceHelper {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private BrokerServiceHelper() {
	}

	/**
	 * Extracts the Object <code>BrokerService</code> from the Any
	 * <code>a</code> .
	 * @param a Any containing a BrokerService Object
	 * @return BrokerService Object stored in the Any
	 */
	public static BrokerService extract(Any a) {
		// Goes through read(), so a null reference stored in the Any comes back as null.
		InputStream in = a.create_input_stream();
		return read(in);
	}

	/**
	 * @return Repository ID of <code>BrokerService</code>.
	 */
	public static String id() {
		return "IDL:com/zallador/entirex/corba/aci/BrokerService:1.0";
	}

	/**
	 * Inserts Object <code>BrokerService</code> of Object <code>that</code>
	 * into an Any
	 * <code>a</code>.
	 * @param a Any object.
	 * @param that BrokerService Object.
	 */
	public static void insert(Any a, BrokerService that) {
		// The value is written to a scratch stream and read back into the Any with type(), so the
		// Any records this interface's TypeCode.
		OutputStream out = a.create_output_stream();
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	/**
	 * Narrows the CORBA Object <code>obj</code> to a BrokerService Object.
	 * @param obj CORBA Object.
	 * @return BrokerService Object.
	 */
	public static BrokerService narrow(org.omg.CORBA.Object obj) throws BAD_PARAM {
		// Narrowing order: null passes through, a local BrokerService is returned as is, and
		// otherwise the repository ID must match or BAD_PARAM is thrown.
		if (obj == null)
			return null;
		if (obj instanceof BrokerService)
			return (BrokerService) obj;
		if (!obj._is_a(id()))
			throw new BAD_PARAM();
		// Assumes the reference is an ObjectImpl; the new stub reuses its delegate.
		Delegate d = ((ObjectImpl) obj)._get_delegate();
		_BrokerServiceStub stub = new _BrokerServiceStub(d);
		return stub;
	}

	/**
	 * Reads Object <code>BrokerService</code> from InputStream
	 * <code>stream</code> .
	 * @param stream Input Stream containing an BrokerService Object
	 * @return BrokerService Object from the Input Stream stream
	 */
	public static BrokerService read(InputStream stream) {
		return narrow(stream.read_Object());
	}

	private static TypeCode _tc;

	/**
	 * @return TypeCode of the Object BrokerService.
	 */
	synchronized public static TypeCode type() {
		// Built once, lazily; synchronized so that concurrent first calls cannot create two
		// TypeCodes.
		if (_tc == null) {
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_tc = orb.create_interface_tc(id(), "BrokerService");
		}
		return _tc;
	}

	/**
	 * Writes BrokerService Object <code>value</code> into the OutputStream
	 * <code>stream</code>.
	 * @param stream Output Stream.
	 * @param value BrokerService Object to be written to stream.
	 */
	public static void write(OutputStream stream, BrokerService value) {
		stream.write_Object(value);
	}
}
