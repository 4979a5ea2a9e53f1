/*
 * Wraps a value of a repository type as a CORBA Streamable, so it can be moved into and out of an
 * Any. It can also be marshalled leaf by leaf for an RPC call. create picks the basic, array or
 * group subclass from the type's what() code. read and write flatten the value once into a list of
 * basic leaves and hand the marshal to each leaf in order.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.Marshal;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public abstract class RPC_Any implements Streamable {

	protected AST_Type			m_type;
	protected ORB				m_orb;

	/**
	 * The cached leaf list stays valid because the subclasses never replace child objects after
	 * construction; only the values inside the leaves change.
	 */
	private Vector	m_rpcTree;

	protected RPC_Any(ORB orb, AST_Type type) {

		m_type = type;
		m_orb = orb;
		m_rpcTree = null;
	}

	public abstract void _read(org.omg.CORBA.portable.InputStream in);

	public TypeCode _type() {

		return m_type.tc(m_orb);
	}

	public abstract void _write(org.omg.CORBA.portable.OutputStream out);

	private Vector buildRPCTree() {

		Vector v = new Vector();
		buildRPCTree( v );

		return v;
	}

	// Flattens this value into the ordered list of basic leaf values.
	private void buildRPCTree(Vector v) {
		switch(m_type.what()) {
			case 0 : // basic
				v.addElement(this);
				break;
			case 1 : // array
				RPC_Any[] e1 = (RPC_Any[]) value();
				AST_Type t1 = ((AST_Array) m_type).base_type();
				// Nested arrays are flattened row by row. A 2-element array of 3-element arrays
				// gives 6 entries, with row i copied to offset 3*i.
				while(t1.what() == 1) {
					RPC_Any[] e2 =
						new RPC_Any[e1.length * ((AST_Array) t1).length()];

					for(int i = 0; i < e1.length; i++) {
						System.arraycopy(
							e1[i].value(),
							0,
							e2,
							((AST_Array) t1).length() * i,
							((AST_Array) t1).length());
					}
					t1 = ((AST_Array) t1).base_type();
					e1 = e2;
				}
				if(t1.what() == 0) {
					for(int i = 0; i < e1.length; i++) {
						v.addElement(e1[i]);
					}
				} else {
					Vector[] v1 = new Vector[e1.length];
					for(int i = 0; i < e1.length; i++) {
						v1[i] = new Vector();
						e1[i].buildRPCTree(v1[i]);
					}
					// Leaves of non-basic elements are interleaved. For 3 groups with fields a and
					// b the order is a0, a1, a2, b0, b1, b2. All elements share one type, so
					// v1[0].size() holds for every element.
					RPC_Any[] e2 = new RPC_Any[e1.length * v1[0].size()];
					int k = v1[0].size();
					for(int i = 0; i < k; i++) {
						for(int j = 0; j < e1.length; j++) {
							e2[i * e1.length + j] =
								(RPC_Any) v1[j].elementAt(i);
						}
					}
					for(int i = 0; i < e2.length; i++) {
						((RPC_Any) e2[i]).buildRPCTree(v);
					}
				}
				break;
			case 2 : // group
				RPC_Any[] e2 = (RPC_Any[]) value();
				for(int i = 0; i < e2.length; i++) {
					e2[i].buildRPCTree(v);
				}
				break;
		}
	}

	public static RPC_Any create(org.omg.CORBA.ORB orb, AST_Type type) {
		RPC_Any result = null;

		// Codes other than 0, 1 and 2 give null.
		switch(type.what()) {
			case 0 :
				result = new RPC_AnyBasic(orb, (AST_BasicType) type);
				break;
			case 1 :
				result = new RPC_AnyArray(orb, (AST_Array) type);
				break;
			case 2 :
				result = new RPC_AnyGroup(orb, (AST_Group) type);
				break;
		}
		return result;
	}

	public void extract(Any a) {

		InputStream i = a.create_input_stream();

		_read(i);
	}

	public void insert(Any a) {

		OutputStream o = a.create_output_stream();

		_write(o);

		// Reading back the stream just written loads this value, with its type code, into the Any.
		a.read_value(o.create_input_stream(), _type());
	}

	public void read(Marshal marshal) throws EntireXException {

		if(m_rpcTree == null) {
			m_rpcTree = buildRPCTree();
		}

		for(int i = 0; i < m_rpcTree.size(); i++) {
			((RPC_AnyBasic) m_rpcTree.elementAt(i)).rpc_read(marshal);
		}
	}

	public AST_Type type() {

		return m_type;
	}
	public abstract Object value();

	public void write(Marshal marshal) throws EntireXException {

		if(m_rpcTree == null) {
			m_rpcTree = buildRPCTree();
		}

		for(int i = 0; i < m_rpcTree.size(); i++) {
			((RPC_AnyBasic) m_rpcTree.elementAt(i)).rpc_write(marshal);
		}
	}
}
