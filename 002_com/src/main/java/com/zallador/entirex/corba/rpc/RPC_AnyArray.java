/*
 * Holds a fixed-length array value, creating one child of the base type per declared element at
 * construction, so nested types form a tree. CORBA stream reads and writes visit the children in
 * index order.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.Marshal;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class RPC_AnyArray extends RPC_Any {

	private RPC_Any[]	m_elements;

	public RPC_AnyArray(ORB orb, AST_Array type) {

		super(orb, type);

		m_elements = new RPC_Any[type.length()];

		for(int i = 0; i < m_elements.length; i++) {
			m_elements[i] = RPC_Any.create(orb, type.base_type());
		}
	}

	/**
	 * The Marshal overloads do nothing; RPC marshalling runs through the inherited read and write.
	 */
	public void _read(Marshal marshal) throws EntireXException {}

	public void _read(InputStream in) {

		for(int i = 0; i < m_elements.length; i++) {
			m_elements[i]._read(in);
		}
	}

	public void _write(Marshal marshal) throws EntireXException {}

	public void _write(OutputStream out) {

		for(int i = 0; i < m_elements.length; i++) {
			m_elements[i]._write(out);
		}
	}

	public RPC_Any[] elements() {

		return m_elements;
	}

	public Object value() {

		return m_elements;
	}
}
