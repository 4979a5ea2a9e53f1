/*
 * Holds one basic value and converts it between a CORBA stream and a Java object, and between that
 * object and an EntireX marshal buffer. The type's kind() code picks the Java class and its
 * length() picks the width. RPC_Any calls rpc_read and rpc_write once for each leaf in flattened
 * order. Broker errors surface as EntireXException.
 */
package com.zallador.entirex.corba.rpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Marshal;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class RPC_AnyBasic extends RPC_Any {

	/**
	 * The class of this object must match the type's kind and length, because the write methods
	 * cast it without checking.
	 */
	private Object		m_element;

	public RPC_AnyBasic(ORB orb, AST_BasicType type) {

		super(orb, type);
	}

	public void _read(InputStream in) {
		
		AST_BasicType btype = (AST_BasicType) m_type;
		int len = 0;

		switch(btype.kind()) {

			case 8 : // boolean
				// A null stream gives defaults instead of a read: false, -128, 0, 0.0 or an empty
				// string.
				m_element = new Boolean((in == null) ? false : in.read_boolean());
				break;

			case 7 : // integer
				// Length 1 maps to an octet and 2 to a short. Any other length maps to a 32-bit
				// CORBA long.
				switch(btype.length()) {
					case 1 :
						m_element = new Byte((in == null) ? (byte) -128 : in.read_octet());
						break;
					case 2 :
						m_element = new Short((in == null) ? (short) 0 : in.read_short());
						break;
					default :
						m_element = new Integer((in == null) ? 0 : in.read_long());
						break;
				}
				break;

			case 6 : // float
				if(btype.length() <= 4) {
					m_element = new Float((in == null) ? (float) 0.0 : in.read_float());
				} else {
					m_element = new Double((in == null) ? (double) 0.0 : in.read_double());
				}
				break;

			case 3 : // binary
				len = in.read_long();
				// The length prefix is rejected when it is negative, or when it exceeds the
				// declared length of a type that has a length or is fixed. Only a varying type
				// with length 0 accepts any non-negative count. For example, a fixed length of 8
				// with a prefix of 9 raises MARSHAL with minor code 100.
				if(len < 0
					|| ((btype.length() > 0 || !btype.is_varying())
						&& len > btype.length())) {
					throw new org.omg.CORBA.MARSHAL(100, CompletionStatus.COMPLETED_MAYBE);
				}
				// Fixed types always get the declared size. With length 8 and a prefix of 5, 5
				// bytes are read and the loop below zeroes bytes 5 to 7.
				m_element = new byte[btype.is_varying() ? len :
									    btype.length()];
				if(in != null)
					in.read_octet_array((byte[]) m_element, 0, len);
				else
					len = 0;
				if (!btype.is_varying()) {
					for(int i = len; i < ((byte[]) m_element).length; i++) {
						((byte[]) m_element)[i] = (byte) 0;
					}
				}
				break;
			case 11 :
			case 2 : // string
				m_element = (in != null) ? in.read_string() : "";
				break;

			case 9 :
			case 10 : // numeric
				m_element = new BigDecimal((in != null) ? in.read_string() : "");
				break;

			case 4 : // date
				m_element = EntireXDateHelper.read(in);
				break;
			case 5 : // time
				m_element = EntireXTimeHelper.read(in);
				break;
		}
	}

	public void _write(OutputStream out) {

		AST_BasicType btype = (AST_BasicType) m_type;

		switch(btype.kind()) {

			case 8 : // boolean
				out.write_boolean(((Boolean) m_element).booleanValue());
				break;

			case 7 : // integer
				switch(btype.length()) {
					case 1 :
						out.write_octet(((Byte) m_element).byteValue());
						break;
					case 2 :
						out.write_short(((Short) m_element).shortValue());
						break;
					default :
						out.write_long(((Integer) m_element).intValue());
						break;
				}
				break;

			case 6 : // float
				if(btype.length() <= 4) {
					out.write_float(((Float) m_element).floatValue());
				} else {
					out.write_double(((Double) m_element).doubleValue());
				}
				break;

			case 3 : // binary
			    // Writes a length prefix and then the bytes. A fixed type sends exactly its
			    // declared length, which is the size _read allocates.
			    int length = btype.is_varying() ? ((byte[]) m_element).length : btype.length();
				out.write_long(length);
				out.write_octet_array((byte[]) m_element, 0, length);
				break;
			case 11 :
			case 2 : // string
				out.write_string((String) m_element);
				break;

			case 9 :
			case 10 : // numeric
				out.write_string(((BigDecimal) m_element).toString());
				break;

			case 4 : // date
				EntireXDateHelper.write(out, (EntireXDate) m_element);
				break;

			case 5 : // time
				EntireXTimeHelper.write(out, (EntireXTime) m_element);
				break;
		}
	}

	/**
	 * Calendar.MONTH is zero-based, so month holds 0 for January. put_date sets that field with
	 * the same value unchanged, so a date read here writes back the same.
	 */
	private EntireXDate get_date(Marshal marshal) throws BrokerException {

		Date d = marshal.getDataD(8);
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);

		EntireXDate result = new EntireXDate();

		result.year = (short) cal.get(Calendar.YEAR);
		result.month = (short) cal.get(Calendar.MONTH);
		result.day = (short) cal.get(Calendar.DATE);

		return result;
	}

	private EntireXTime get_time(Marshal marshal) throws BrokerException {

		// Same steps as get_date, plus the clock fields; the hour comes from the 24-hour field.
		Date d = marshal.getDataD(15);
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);

		EntireXTime result = new EntireXTime();

		result.year = (short) cal.get(Calendar.YEAR);
		result.month = (short) cal.get(Calendar.MONTH);
		result.day = (short) cal.get(Calendar.DATE);
		result.hour = (short) cal.get(Calendar.HOUR_OF_DAY);
		result.minute = (short) cal.get(Calendar.MINUTE);
		result.second = (short) cal.get(Calendar.SECOND);
		result.milli_second = (short) cal.get(Calendar.MILLISECOND);

		return result;
	}

	private void put_date(Marshal marshal, EntireXDate value) throws BrokerException {

		Calendar cal = Calendar.getInstance();
		// clear resets every field, so the current time taken by getInstance does not leak into
		// the date built below.
		cal.clear();
		// A null value writes year 1970, month field 1 and day 1.
		cal.set(Calendar.YEAR, (value != null) ? (int) value.year : (int) 1970);
		cal.set(
			Calendar.MONTH,
			(value != null) ? (int) value.month : (int) 1);
		cal.set(Calendar.DATE, (value != null) ? (int) value.day : (int) 1);

		marshal.addDataD(cal.getTime(), 8);
	}

	private void put_time(Marshal marshal, EntireXTime value) throws BrokerException {

		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, (value != null) ? (int) value.year : (int) 1970);
		cal.set(
			Calendar.MONTH,
			(value != null) ? (int) value.month : (int) 1);
		cal.set(Calendar.DATE, (value != null) ? (int) value.day : (int) 1);
		cal.set(Calendar.HOUR, (value != null) ? (int) value.hour : (int) 0);
		cal.set(
			Calendar.MINUTE,
			(value != null) ? (int) value.minute : (int) 0);
		cal.set(
			Calendar.SECOND,
			(value != null) ? (int) value.second : (int) 0);
		cal.set(
			Calendar.MILLISECOND,
			(value != null) ? (int) value.milli_second : (int) 0);

		marshal.addDataD(cal.getTime(), 15);
	}

	public void rpc_read(Marshal marshal) throws EntireXException {

		AST_BasicType btype = (AST_BasicType) m_type;

		try {
		switch(btype.kind()) {

			case 8 : // boolean

				// The boolean comes from getDataL; rpc_write sends it as a single character.
				m_element = new Boolean(marshal.getDataL());
				break;

			case 7 : // integer
				switch(btype.length()) {
					case 1 :
						m_element = new Byte(marshal.getDataI1());
						break;
					case 2 :
						m_element = new Short(marshal.getDataI2());
						break;
					default :
						m_element = new Integer(marshal.getDataI4());
						break;
				}
				break;

			case 6 : // float
				if(btype.length() <= 4) {
					m_element = new Float(marshal.getDataF4());
				} else {
					m_element = new Double(marshal.getDataF8());
				}
				break;

			// Varying binary and string read their own size with getDataBV and getDataAV. Fixed
			// ones read exactly the declared length.
			case 3 : // binary
				m_element =
					btype.is_varying() ? marshal.getDataBV() :
									     marshal.getDataB(btype.length());
				break;

			case 2 :
			case 11 : // string
				m_element =
					btype.is_varying() ? marshal.getDataAV() :
									     marshal.getDataA(btype.length());
				break;

			case 9 :
			case 10 : // numeric
				// Numeric kinds pass the type's length and precision for the decimal layout.
				m_element = (Object) marshal.getDataN(btype.length(), btype.precision());
				break;

			case 4 : // date
				m_element = (Object) get_date(marshal);
				break;
			case 5 : // time
				m_element = (Object) get_time(marshal);
				break;
		}
		} catch(BrokerException e) {
			// Every broker failure in the switch leaves as an EntireXException.
			throw wrap_exception(e);
		}
	}

	public void rpc_write(Marshal marshal) throws EntireXException {

		AST_BasicType btype = (AST_BasicType) m_type;

		switch(btype.kind()) {

			case 8 : // boolean
				try {
					// True is sent as "X". False and null are both sent as one blank.
					marshal.addDataA(
						(m_element == null)
							? " "
							: ((Boolean) m_element).booleanValue()
							? "X"
							: " ",
						1);
				} catch(BrokerException e) {
					System.err.println("addDataA exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			case 7 : // integer
				try {
					switch(btype.length()) {
						case 1 :
							// Integers are sent as decimal text. The widths 4, 6 and 11 are the
							// lengths of the longest values: -128, -32768 and -2147483648. A null
							// byte is sent as -128, the same default _read uses.
							marshal.addDataI(
								(m_element == null)
									? Byte
										.toString((byte) -128)
									: ((Byte) m_element).toString(),
								4);
							break;
						case 2 :
							marshal.addDataI(
								(m_element == null)
									? Short
										.toString((short) 0)
									: ((Short) m_element).toString(),
								6);
							break;
						default :
							marshal.addDataI(
								(m_element == null)
									? Integer
										.toString((int) 0)
									: ((Integer) m_element).toString(),
								11);
							break;
					}
				} catch(BrokerException e) {
					System.err.println("addDataI exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			case 6 : // float
				try {
					if(btype.length() <= 4) {
						marshal.addDataF(
							(m_element == null)
								? Float.toString((float) 0.0)
								: ((Float) m_element).toString(),
							6);
					} else {
						marshal.addDataF(
							(m_element == null)
								? Double.toString((double) 0.0)
								: ((Double) m_element).toString(),
							15);
					}
				} catch(BrokerException e) {
					System.err.println("addDataF exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			case 3 : // binary
				try {
					// Varying binary with length 0 is sent without a limit, and otherwise with the
					// declared length. Fixed binary always passes the declared length.
					if(btype.is_varying()) {
						if(btype.length() == 0)
							marshal.addDataBV((m_element != null)
									? ((byte[]) m_element) : null);
						else
							marshal.addDataBV((m_element != null)
									? ((byte[]) m_element) : null, btype.length());
					} else {
						marshal.addDataB((m_element != null) ? ((byte[]) m_element) : null, btype.length());
					}
				} catch(BrokerException e) {
					System.err.println(
						"addDataF exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			// Kinds 2 and 11 are written the same way, and a missing string is sent as empty.
			case 2 : // string
				try {
					if(btype.is_varying()) {
						if(btype.length() == 0)
							marshal.addDataAV((m_element != null)
									? ((String) m_element) : "");
						else
							marshal.addDataAV((m_element != null)
									? ((String) m_element) : "", btype.length());
					} else {
						marshal.addDataA((m_element != null)
						? ((String) m_element) : "", btype.length());
					}
				} catch(BrokerException e) {
					System.err.println("addDataA exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;
			case 11 : // string
				try {
					if(btype.is_varying()) {
						if(btype.length() == 0)
							marshal.addDataAV((m_element != null)
									? ((String) m_element) : "");
						else
							marshal.addDataAV((m_element != null)
									? ((String) m_element) : "", btype.length());
					} else {
						marshal.addDataA((m_element != null)
						? ((String) m_element) : "", btype.length());
					}
				} catch(BrokerException e) {
					System.err.println("addDataA exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			case 9 :
			case 10 : // numeric
				try {
					// The BigDecimal is passed on as it is, null included.
					marshal.addDataN((BigDecimal) m_element, btype.length(), btype.precision());
				} catch(BrokerException e) {
					System.err.println("addDataN exception : " + e.toString());
					throw wrap_exception(e);
				}
				break;

			case 4 : // date
				try {
					put_date(marshal, (EntireXDate) m_element);
				} catch(BrokerException e) {
					throw wrap_exception(e);
				}
				break;

			case 5 : // time
				try {
					put_time(marshal, (EntireXTime) m_element);
				} catch(BrokerException e) {
					throw wrap_exception(e);
				}
				break;

		}
	}

	/**
	 * Returns the held object itself, so a byte array or date structure is shared with the caller.
	 */
	public Object value() {

		return m_element;
	}

    /**
     * Copies the broker's error class, code and message text into a new EntireXException.
     */
    private static EntireXException wrap_exception(BrokerException e) {
            EntireXException exc = new EntireXException();
            exc.lErrorClass = e.getErrorClass();
            exc.lErrorCode = e.getErrorCode();
            exc.sErrorMessage = e.toString();
            return exc;
    }
}
