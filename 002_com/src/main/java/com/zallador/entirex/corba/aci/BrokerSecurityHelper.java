package com.zallador.entirex.corba.aci;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;

/**
 * The <code>BrokerSecurityHelper</code> Class contains needed methods for the IDL Interface
 * <code>BrokerSecurity</code>.
 * @see BrokerSecurity
 */
public class BrokerSecurityHelper {
	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private BrokerSecurityHelper() {
	}

	/**
	 * Extracts the Object <code>BrokerSecurity</code> from the Any
	 * <code>a</code> .
	 * @param a Any containing a BrokerSecurity Object
	 * @return BrokerSecurity Object stored in the Any
	 */
	public static BrokerSecurity extract(Any a) {
		// The Any's contents are read back through read(), so a null reference in the Any yields
		// null rather than an exception.
		InputStream in = a.create_input_stream();
		return read(in);
	}

	/**
	 * @return Repository ID of <code>BrokerSecurity</code>.
	 */
	public static String id() {
		return "IDL:com/zallador/entirex/corba/aci/BrokerSecurity:1.0";
	}

	/**
	 * Inserts Object <code>BrokerSecurity</code> of Object <code>that</code>
	 * into an Any
	 * <code>a</code>.
	 * @param a Any object.
	 * @param that BrokerSecurity Object.
	 */
	public static void insert(Any a, BrokerSecurity that) {
		// The value is written to a scratch stream and read back into the Any together with
		// type(), so the Any carries this interface's TypeCode as well as the reference.
		OutputStream out = a.create_output_stream();
		write(out, that);
		a.read_value(out.create_input_stream(), type());
	}

	/**
	 * Narrows the CORBA Object <code>obj</code> to a BrokerSecurity Object.
	 * @param obj CORBA Object.
	 * @return BrokerSecurity Object.
	 */
	public static BrokerSecurity narrow(org.omg.CORBA.Object obj) throws BAD_PARAM {
		// Narrowing order: null passes through, a local implementation is returned unchanged, and
		// anything else must report this repository ID or BAD_PARAM is thrown.
		if (obj == null)
			return null;
		if (obj instanceof BrokerSecurity)
			return (BrokerSecurity) obj;
		if (!obj._is_a(id()))
			throw new BAD_PARAM();
		// Assumes a remote reference is an ObjectImpl; the stub shares its delegate, so no new
		// connection is set up here.
		Delegate d = ((ObjectImpl) obj)._get_delegate();
		_BrokerSecurityStub stub = new _BrokerSecurityStub(d);
		return stub;
	}

	/**
	 * Reads Object <code>BrokerSecurity</code> from InputStream
	 * <code>stream</code> .
	 * @param stream Input Stream containing an BrokerSecurity Object
	 * @return BrokerSecurity Object from the Input Stream stream
	 */
	public static BrokerSecurity read(InputStream stream) {
		return narrow(stream.read_Object());
	}

	private static TypeCode _tc;

	/**
	 * @return TypeCode of the Object BrokerSecurity.
	 */
	synchronized public static TypeCode type() {
		// Built once, on first use; the synchronized method keeps concurrent callers from creating
		// two TypeCodes.
		if (_tc == null) {
			org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
			_tc = orb.create_interface_tc(id(), "BrokerSecurity");
		}
		return _tc;
	}

	/**
	 * Writes BrokerSecurity Object <code>value</code> into the OutputStream
	 * <code>stream</code>.
	 * @param stream Output Stream.
	 * @param value BrokerSecurity Object to be written to stream.
	 */
	public static void write(OutputStream stream, BrokerSecurity value) {
		stream.write_Object(value);
	}
}
