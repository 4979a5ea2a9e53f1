/*
 * Builds and runs EntireX RPC calls described by an AST_Library. start_operation looks up a
 * program by name, turns its arguments and return type into a format string and byte totals, and
 * passes them to buildHeader. The caller then writes argument data into the Marshal from getStream
 * and calls do_call, then reads results back from the same stream. Every BrokerException is turned
 * into an EntireXException carrying the same error class, code and text.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.Broker;
import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.aci.RPCService;

import java.util.Vector;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;

public class GenericRPCService extends RPCService {
	public static final int DateLength = 8;
	
	public static final int TimeLength = 15;
	
	public static final int FloatLength = 13;
	
	public static final int DoubleLength = 22;
	
	public static final int FloatStringLength = 6;
	
	public static final int DoubleStringLength = 15;
	
	public static final int Integer1Length = 4;
	
	public static final int Integer2Length = 6;
	
	public static final int Integer4Length = 11;
	
	public static final int LogicalLength = 1;
	
	public static final int AV_SCALAR_ESTIMATE = 128;
	
	public static final int AV_ARRAY_ESTIMATE = 32;
	
	public static final int BV_SCALAR_ESTIMATE = 1000;
	
	public static final int BV_ARRAY_ESTIMATE = 128;
	
	/**
	 * Library searched by start_operation for the program matching an operation name; its name
	 * also goes to the superclass.
	 */
	protected AST_Library m_lib;
	
	protected String op_name;
	
	/**
	 * Count of basic fields across all arguments, plus one for a non-void return; reset each time
	 * a program's format is built.
	 */
	private int num_params;
	
	private int inLen = 0;
	
	/**
	 * Sum of rpc_len() for direction 3 arguments, rebuilt by each start_operation.
	 */
	private int inoutLen = 0;
	
	/**
	 * Sum of rpc_len() for arguments of any direction other than 1 or 3, plus the return type's
	 * length.
	 */
	private int outLen = 0;
	
	private String format;
	
	/**
	 * Compression starts on; the Broker is built from the broker id and user id, and the library
	 * name goes to RPCService.
	 */
	protected GenericRPCService(String brokerid,
			String service,
			String userid,
			AST_Library lib) {
		super(new Broker(brokerid, userid), service, lib.name());
		m_lib = lib;
		setCompression(true);
	}
	
	/**
	 * Appends one basic field's direction letter and type code. Most kinds add the length and
	 * ",0", while kinds 9 and 10 add the length and precision, e.g. an input packed field of
	 * length 7 and precision 2 gives "OP7,2". Unlisted kinds add only the direction letter.
	 */
	private static void build_format(int direction,
			AST_BasicType bt,
			StringBuffer s) {
		s.append(get_direction_text(direction));
		// basic type kinds: 2 alpha, 3 binary, 4 date, 5 time, 6 float,
		// 7 integer, 8 logical, 9 packed, 10 unpacked, 11 unicode
		switch (bt.kind()) {
		case 4:
			s.append("D6,0");
			break;
			
		case 5:
			s.append("T12,0");
			break;
			
		case 8:
			s.append("L1,0");
			break;
			
		case 2:
			s.append(bt.is_varying() ? "A(V)" : "A");
			s.append(bt.length());
			s.append(",0");
			break;
			
		case 3:
			s.append(bt.is_varying() ? "B(V)" : "B");
			s.append(bt.length());
			s.append(",0");
			break;
			
		case 7:
			s.append('I');
			s.append(bt.length());
			s.append(",0");
			break;
			
		case 6:
			s.append('F');
			s.append(bt.length());
			s.append(",0");
			break;
			
		case 9:
			s.append('P');
			s.append(bt.length());
			s.append(',');
			s.append(bt.precision());
			break;
			
		case 10:
			s.append('N');
			s.append(bt.length());
			s.append(',');
			s.append(bt.precision());
			break;
			
		case 11:
			s.append(bt.is_varying() ? "K(V)" : "K");
			s.append(bt.length());
			s.append(",0");
			
		default:
		}
	}
	
	/**
	 * Walks a type recursively and returns how many basic fields it emitted, one per leaf type,
	 * not per element. dims holds the enclosing array lengths, innermost last, and they are
	 * written in reverse after each field: an input array of 3 arrays of 4 I4 integers gives
	 * "OI4,0,4,3" and returns 1.
	 */
	private static int build_format(int direction,
			AST_Type type,
			StringBuffer s,
			Vector dims,
			int level) {
		int i;
		int idx = 0;
		int nParams = 0;
		Vector fields;
		// type kinds: 0 basic, 1 array, 2 group
		switch (type.what()) {
		// A group opens with "G<level>,1" plus any array dimensions and closes with "G<level>,0".
		// Its fields are written one level deeper with no inherited dimensions, and the group
		// itself adds nothing to the count.
		case 2:
			{
				s.append(get_direction_text(direction));
				s.append('G');
				s.append(level);
				s.append(",1");
				if (dims != null)
					for (i = dims.size() - 1; i >= 0; i--) {
						s.append(',');
						s.append(((Integer) dims.elementAt(i)).intValue());
					}
				fields = ((AST_Group) type).fields();
				idx = 0;
				for (i = 0; i < fields.size(); i++) {
					AST_Type t = ((AST_GroupField) fields.elementAt(i)).field_type();
					int dimIdx = 0;
					nParams += build_format(direction, t, s, null, level + 1);
				}
				s.append(get_direction_text(direction));
				s.append('G');
				s.append(level);
				s.append(",0");
				break;
			}
			
		case 1:
			if (dims == null)
				dims = new Vector();
			// Pushes this array's length for the nested call and pops it afterwards, so sibling
			// types do not inherit it.
			dims.addElement(new Integer(((AST_Array) type).length()));
			nParams += build_format(direction, ((AST_Array) type).base_type(),
					s, dims, level);
			dims.removeElementAt(dims.size() - 1);
			break;
			
		case 0:
			build_format(direction, (AST_BasicType) type, s);
			nParams++;
			if (dims != null)
				for (i = dims.size() - 1; i >= 0; i--) {
					s.append(',');
					s.append(((Integer) dims.elementAt(i)).intValue());
				}
			break;
		}
		return nParams;
	}
	
	/**
	 * Formats one argument starting at group level 1 and adds its field count to num_params.
	 */
	private String build_format(AST_Argument a) {
		StringBuffer s = new StringBuffer();
		Vector dims = new Vector();
		num_params += build_format(a.direction(), a.type(), s, dims, 1);
		return s.toString();
	}
	
	/**
	 * Concatenates all argument formats, then the return type with direction 2, and ends with ".";
	 * the return type's fields are not counted here, because start_operation adds one parameter
	 * for it.
	 */
	private String build_format(AST_Program p) {
		int i;
		String s = "";
		num_params = 0;
		for (i = 0; i < p.arguments().size(); i++) {
			s += build_format((AST_Argument) p.arguments().elementAt(i));
		}
		if (!p.return_type().is_void()) {
			StringBuffer tmp = new StringBuffer();
			Vector dims = new Vector();
			build_format(2, p.return_type(), tmp, dims, 1);
			s += tmp.toString();
		}
		s += ".";
		return s;
	}
	
	/**
	 * A BrokerException at any step is printed and rethrown, so the later steps, including logoff
	 * and disconnect, are skipped.
	 */
	public void do_call() throws EntireXException {
		try {
			broker.logon();
			callServer();
			broker.logoff();
			broker.disconnect();
		} catch (BrokerException e) {
			System.err.println("callServer exception : "
					+ e.toString());
			EntireXException ex = new EntireXException();
			ex.lErrorClass = e.getErrorClass();
			ex.lErrorCode = e.getErrorCode();
			ex.sErrorMessage = e.toString();
			throw ex;
		}
	}
	
	/**
	 * Stream the caller writes inputs into after start_operation and reads outputs from after
	 * do_call.
	 */
	public Marshal getStream() {
		return marshal;
	}
	
	/**
	 * Direction 1 gives 'O', 2 gives 'S', and every other value gives 'M'.
	 */
	private static char get_direction_text(int d) {
		switch (d) {
		case 1:
			return 'O';
		case 2:
			return 'S';
		default:
			return 'M';
		}
	}
	
	/**
	 * A failing broker logoff is ignored so that disconnect still runs.
	 */
	public void logoff() {
		
		try {
			broker.logoff();
		} catch (BrokerException e) {}
		broker.disconnect();
	}
	
	/**
	 * A null or empty userInfo uses the plain logon with no user data.
	 */
	public void logon(String userInfo) throws EntireXException {
		try {
			if (userInfo != null && !userInfo.equals(""))
				broker.logon(userInfo);
			else
				broker.logon();
		} catch (BrokerException e) {
			System.err.println("logon exception : "
					+ e.toString());
			EntireXException ex = new EntireXException();
			ex.lErrorClass = e.getErrorClass();
			ex.lErrorCode = e.getErrorCode();
			ex.sErrorMessage = e.toString();
			throw ex;
		}
	}
	
	/**
	 * Writes an empty alpha value of the argument's rpc_len(), so the argument still takes its
	 * slot in the request.
	 */
	public void put_void_data(AST_Argument arg) throws
			EntireXException {
		try {
			marshal.addDataA("", arg.rpc_len());
		} catch (BrokerException e) {
			EntireXException ex = new EntireXException();
			ex.lErrorClass = e.getErrorClass();
			ex.lErrorCode = e.getErrorCode();
			ex.sErrorMessage = e.toString();
			throw ex;
		}
	}
	
	/**
	 * Moves past the argument's rpc_len() bytes in the reply without reading them.
	 */
	public void skip_data(AST_Argument arg) {
		marshal.skipData(arg.rpc_len());
	}
	
	/**
	 * Must run before any data for this call is written to the stream; an unknown operation name
	 * raises BAD_OPERATION before anything is built.
	 */
	public void start_operation(String m_op) throws EntireXException {
		boolean fDynamic = true;
		this.op_name = m_op;
		AST_Program p = m_lib.find(m_op);
		if (p == null) {
			System.err.println("Unable to find operation " + m_op +
					"in library " + m_lib.name());
			throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_NO);
		}
		format = build_format(p);
		inLen = 0;
		inoutLen = 0;
		outLen = 0;
		int i;
		for (i = 0; i < p.arguments().size(); i++) {
			AST_Argument arg = (AST_Argument) p.arguments().elementAt(i);
			if (arg.direction() == 1) {
				inLen += arg.rpc_len();
			} else {
				if (arg.direction() == 3) {
					inoutLen += arg.rpc_len();
				} else {
					outLen += arg.rpc_len();
				}
			}
		}
		// The return type counts as one extra parameter and as output bytes.
		if (!p.return_type().is_void()) {
			num_params++;
			outLen += p.return_type().rpc_len();
		}
		System.out.println("=================================================");
		System.out.println("Building header for operation " + m_op);
		System.out.println("Format               : " + format);
		System.out.println("Number of parameters : " + num_params);
		System.out.println("InputOutput size     : " + inoutLen);
		System.out.println("Output size          : " + outLen);
		System.out.println("Requested version    : " +
				(p.is_varying() ? 1140 : 1110));
		System.out.println("Has groups           : " + p.has_group());
		System.out.println("Has varying          : " + p.is_varying());
		System.out.println("=================================================");
		// Varying programs request version 1140 and others 1110; the operation name is sent in
		// upper case with the dynamic flag set.
		try {
			buildHeader(format.getBytes(),
					Integer.toString(num_params),
					inoutLen,
					outLen,
					m_op.toUpperCase(),
					fDynamic,
					p.is_varying() ? 1140 : 1110,
					p.has_group(),
					p.is_varying());
		} catch (BrokerException e) {
			System.err.println("buildheader : " + e.toString());
			EntireXException ex = new EntireXException();
			ex.lErrorClass = e.getErrorClass();
			ex.lErrorCode = e.getErrorCode();
			ex.sErrorMessage = e.toString();
			throw ex;
		}
		
	}
	
}
