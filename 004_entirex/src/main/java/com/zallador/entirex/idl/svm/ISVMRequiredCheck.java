package com.zallador.entirex.idl.svm;

import com.zallador.entirex.idl.RPCParam;

import java.io.PrintWriter;
import java.util.Vector;

/**
 * Performs the SVM required check for an RPC program. Returns a flag whether
 * it is required to create an SVM mapping entry or not.
 */
public interface ISVMRequiredCheck
{
	/**
	 * Set the input object on which the check is calculated, for example an
	 * RPC library or an RPC program.
	 * 
	 * @param input
	 *            Input object to set.
	 */
	public void setInput(Object input);

	/**
	 * Returns {@code true} if format buffer contains the specified option for
	 * specified {@link RPCParam}.
	 */
	public boolean faBufferContains(int index, String opt);

	/**
	 * Returns {@code true} if format buffer contains the specified option array
	 * for specified {@link RPCParam}. Finds whether at least one of the options
	 * present in format buffer for parameter
	 */
	public boolean faBufferContains(int index, String[] options);

	/**
	 * Returns {@code true} if format buffer contains the specified option array
	 * for specified {@link RPCParam}. Finds whether at least one of the options
	 * present in format buffer for parameter
	 */
	public boolean faBufferContains(Vector<RPCParam> params, String[] options);

	/**
	 * Returns {@code true} if interface type contains COBOL data structure.
	 */
	public boolean isInterfaceTypeDFHCOMMAREA();

	/**
	 * Returns {@code true} if interface type contains large COBOL data
	 * structure.
	 */
	public boolean isInterfaceTypeDFHCOMMAREALargeBuffer();

	/**
	 * Returns {@code true} if interface type contains COBOL data structure in a
	 * Channel Container.
	 */
	public boolean isInterfaceTypeDFHCOMMAREAChannelContainer();

	/**
	 * Returns {@code true} if interface type contains IMS BMP DLI interface.
	 */
	public boolean isInterfaceTypeIMSBMP();

	/**
	 * Returns {@code true} if interface type contains IMS MPP DLI interface.
	 */
	public boolean isInterfaceTypeIMSMPP();

	/**
	 * Returns {@code true} if interface type is the batch interface.
	 */
	public boolean isInterfaceTypeBATCH();

	/**
	 * Returns {@code true} if interface type is the Micro Focus interface.
	 */
	public boolean isInterfaceTypeMicroFocus();

	/**
	 * Returns {@code true} if interface type contains parameters for Cobol
	 * Converter.
	 */
	public boolean isInterfaceTypeConverter();

	/**
	 * Performs the SVM required check for library or RPC program. Returns
	 * {@code false} when at least one validation failed.
	 */
	public boolean check();

	/**
	 * Returns string that represents the result of last check.
	 */
	public String getOutput();

	/**
	 * Returns <code>PrinterWriter</code> instance to where validation entries
	 * will be logged.
	 * 
	 * @return PrinterWriter or <code>null</code> if no <code>PrinterWriter</code>
	 *         assigned to this package validation
	 */
	public PrintWriter getWriter();

	/**
	 * Sets <code>PrinterWriter</code> instance to where validation entries will
	 * be logged.
	 * 
	 * @param writer
	 *            PrinterWriter to log
	 */
	public void setWriter(PrintWriter writer);
}
