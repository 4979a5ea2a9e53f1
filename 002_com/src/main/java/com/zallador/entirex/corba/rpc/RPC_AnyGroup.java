/*
 * Holds a group value as one child per declared field, created in field order at construction.
 * CORBA stream reads and writes visit the children in that order. value returns the child array
 * that RPC_Any flattens for marshalling.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.Marshal;

import java.util.Vector;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class RPC_AnyGroup extends RPC_Any {

	private RPC_Any[]	m_elements;

	public RPC_AnyGroup(ORB orb, AST_Group type) {

		super(orb, type);

		Vector fields = type.fields();

		m_elements = new RPC_Any[fields.size()];

		for(int i = 0; i < m_elements.length; i++) {
			m_elements[i] =
				RPC_Any.create(
					orb,
					((AST_GroupField) fields.elementAt(i)).field_type());
		}
	}

	/**
	 * Empty; RPC marshalling uses the inherited read and write instead of these overloads.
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

	public Object value() {

		return m_elements;
	}
}
