package com.zallador.entirex.wmadapter;

import com.zallador.entirex.appmon.AppMon;
import com.zallador.entirex.dynamicrpc.CallParameters;
import com.zallador.entirex.dynamicrpc.DynamicLibrary;
import com.zallador.entirex.dynamicrpc.Justified;
import com.zallador.entirex.rpcbridge.ResponseBufferHandlingException;
import com.wm.adk.cci.record.WmRecord;
import com.wm.adk.cci.record.WmRecordFactory;
import com.wm.adk.connection.WmManagedConnection;
import com.wm.adk.error.AdapterException;
import com.wm.adk.log.ARTLogger;
import com.wm.adk.metadata.WmTemplateDescriptor;
import com.wm.adk.service.WmServiceTemplate;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.util.Locale;
import java.util.Properties;

import javax.resource.ResourceException;

/**
 * Adapter service that calls one program of the connection's IDL synchronously (or reliably).
 * Input: the program's parameters in "inRec", "throwException", and the connection's dynamic
 * parameters (their dots written as underscores, e.g. "logon_userid"). Output: the program's
 * results in "outRec" and "errorFlag"; on an error that is not thrown, also "errorMessage" and
 * "errorCode". Every call is counted in the service statistics.
 */
public class RPCClient extends WmServiceTemplate implements EntireXAdapterConstants {

	private static final long serialVersionUID = 1L;

	private final boolean reliable;
	private final AppMon appMon;
	private transient DynamicLibrary library;

	private String functionName;
	private boolean mapToString = true;
	private String decimalParams;
	private String alphanumericParams;
	private String justifyNumericParams;
	private String justifyAlphaParams;
	private String nullvalueSuppressionParams;
	private String metaData;
	private String svmData;
	private String[] inputParameterNames, inputParameterIdls, inputParameterTypes;
	private String[] inputFieldNames, inputFieldTypes, inputSignatureNames, inputSignatureTypes;
	private String[] outputParameterNames, outputParameterIdls, outputParameterTypes;
	private String[] outputFieldNames, outputFieldTypes, outputSignatureNames, outputSignatureTypes;

	public RPCClient() {
		this(false);
	}

	public RPCClient(boolean reliable) {
		this(reliable, null);
	}

	/**
	 * @param appMon the application monitoring record handed to the connection for each call
	 */
	public RPCClient(boolean reliable, AppMon appMon) {
		this.reliable = reliable;
		this.appMon = appMon;
	}

	public void fillWmTemplateDescriptor(WmTemplateDescriptor d, Locale locale) throws AdapterException {
		d.createGroup("RPCClient", new String[] { "functionName", "mapToString", "decimalParams", "alphanumericParams",
			"justifyNumericParams", "justifyAlphaParams", "nullvalueSuppressionParams",
			"inputParameterNames", "inputParameterIdls", "inputParameterTypes", "inputFieldNames", "inputFieldTypes",
			"inputSignatureNames", "inputSignatureTypes",
			"outputParameterNames", "outputParameterIdls", "outputParameterTypes", "outputFieldNames", "outputFieldTypes",
			"outputSignatureNames", "outputSignatureTypes", "metaData", "svmData" });
		d.setRequired("functionName");
		d.setFeatureValue("mapToString", "true");
		d.setHidden("mapToString");
		for (String hidden : new String[] { "inputFieldNames", "inputFieldTypes", "inputSignatureNames", "inputSignatureTypes",
			"outputFieldNames", "outputFieldTypes", "outputSignatureNames", "outputSignatureTypes", "metaData", "svmData" }) {
			d.setHidden(hidden);
		}
		// The lookups of the parameters depend on the program and on mapToString, which the
		// connection reads as the second qualifier.
		String[] byFunction = new String[] { "functionName", "mapToString" };
		d.setResourceDomain("functionName", "functionNames", null);
		for (String domain : new String[] { "decimalParams", "alphanumericParams", "justifyNumericParams",
			"justifyAlphaParams", "nullvalueSuppressionParams" }) {
			d.setResourceDomain(domain, domain, null);
		}
		for (String side : new String[] { "input", "output" }) {
			for (String domain : new String[] { "ParameterNames", "ParameterIdls", "ParameterTypes", "SignatureNames", "SignatureTypes" }) {
				d.setResourceDomain(side + domain, side + domain, byFunction);
			}
			d.setResourceDomain(side + "FieldNames", side + "FieldNames", new String[] { side + "ParameterNames", side + "ParameterTypes" });
			d.setResourceDomain(side + "FieldTypes", side + "FieldTypes", new String[] { side + "ParameterTypes" });
			d.createFieldMap(new String[] { side + "ParameterNames", side + "ParameterIdls", side + "ParameterTypes", side + "FieldNames" }, false);
			d.createTuple(new String[] { side + "ParameterNames", side + "ParameterIdls", side + "ParameterTypes" });
		}
		d.setResourceDomain("metaData", "metaData", new String[] { "functionName" });
		d.setResourceDomain("svmData", "svmData", new String[] { "functionName" });
		d.setDescriptions(EntireXAdapter.getInstance().getAdapterResourceBundleManager(), locale);
	}

	/**
	 * Runs the call on the connection. Errors are thrown as adapter exceptions unless
	 * throwException is "false"; then they are returned in errorFlag, errorMessage and errorCode.
	 */
	public WmRecord execute(WmManagedConnection connection, WmRecord input) throws ResourceException {
		ARTLogger logger = EntireXAdapter.getInstance().getLogger();
		String serviceName = nodeName();
		long start = System.currentTimeMillis();
		IData output = IDataFactory.create();
		IDataCursor inCursor = input.getIData().getCursor();
		IDataCursor outCursor = output.getCursor();
		boolean throwException = !"false".equalsIgnoreCase(IDataUtil.getString(inCursor, "throwException"));
		String status = "Successful";
		boolean isError = false;
		try {
			EntireXAbstractServiceConnection conn = (EntireXAbstractServiceConnection) connection;
			Properties dynamicParameters = new Properties();
			IData inRec = null;
			IDataCursor entries = input.getIData().getCursor();
			while (entries.next()) {
				String key = entries.getKey();
				Object value = entries.getValue();
				logger.logDebugPlus(5, 501, new String[] { serviceName, key,
					key.toLowerCase(Locale.ENGLISH).contains("password") ? "********" : String.valueOf(value) });
				if (key.equals("inRec")) {
					inRec = (IData) value;
				} else if (!key.equals("throwException") && value != null) {
					dynamicParameters.put(key.replace('_', '.'), value);
				}
			}
			entries.destroy();
			IData outRec = IDataFactory.create();
			IDataCursor requestCursor = (inRec != null ? inRec : IDataFactory.create()).getCursor();
			IDataCursor responseCursor = outRec.getCursor();
			conn.setAppMon(appMon);
			try {
				conn.call(requestCursor, responseCursor, createCallParameters(), getLibrary(), dynamicParameters);
			} catch (ResponseBufferHandlingException e) {
				// A converter connection hands back its output buffer this way.
				IDataUtil.put(outCursor, ("BLOB_" + "cobolOutput").substring("BLOB_".length()), e.getBuffer());
			} finally {
				requestCursor.destroy();
				responseCursor.destroy();
			}
			IDataUtil.put(outCursor, "outRec", outRec);
			IDataUtil.put(outCursor, "errorFlag", "false");
		} catch (EntireXException e) {
			isError = true;
			status = EntireXException.createExceptionText(e);
			handleError(logger, e, e.getErrorMessage(), e.getErrorCode(), throwException, outCursor);
		} catch (RuntimeException e) {
			isError = true;
			status = EntireXException.createExceptionText(e);
			handleError(logger, e, status, EntireXException.makeErrorCode(500), throwException, outCursor);
		} finally {
			inCursor.destroy();
			outCursor.destroy();
			long time = System.currentTimeMillis() - start;
			Monitor.getServiceMonitor(serviceName).addCall(functionName, time, isError, status);
			String[] args = new String[] { serviceName, Long.toString(time), status };
			if (EntireXAdapter.getInstance().isLogExecutionTime()) {
				logger.logInfo(502, args);
			} else {
				logger.logDebugPlus(5, 502, args);
			}
		}
		WmRecord result = WmRecordFactory.getFactory().createWmRecord("Output");
		result.setIData(output);
		return result;
	}

	private void handleError(ARTLogger logger, Exception e, String message, String code, boolean throwException,
		IDataCursor outCursor) throws ResourceException {
		logger.logError(500, EntireXException.createExceptionText(e));
		if (throwException) {
			throw EntireXException.createAdapterException(500, e);
		}
		IDataUtil.put(outCursor, "errorFlag", "true");
		IDataUtil.put(outCursor, "errorMessage", message);
		IDataUtil.put(outCursor, "errorCode", code);
	}

	/**
	 * The library of the IDL this service was made from; without one the connection's library is
	 * used.
	 */
	private synchronized DynamicLibrary getLibrary() {
		if (library == null && metaData != null && metaData.length() > 0) {
			library = new DynamicLibrary(metaData, svmData, reliable, functionName);
		}
		return library;
	}

	/**
	 * Defaults, as for generated services: remove leading zeroes and keep the decimal point,
	 * remove whitespace, not justified, no null value suppression.
	 */
	private CallParameters createCallParameters() {
		boolean keepZeros = decimalParams != null && decimalParams.startsWith("Keep leading zeroes");
		boolean removeDecimalPoint = decimalParams != null && decimalParams.endsWith("remove decimal point");
		boolean nvElements = NULLVALUE_SUPPRESSION_ELEMENTS_L.equals(nullvalueSuppressionParams)
			|| NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_L.equals(nullvalueSuppressionParams)
			|| NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L.equals(nullvalueSuppressionParams);
		boolean nvArrays = NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_L.equals(nullvalueSuppressionParams)
			|| NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L.equals(nullvalueSuppressionParams);
		boolean nvNumbers = NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L.equals(nullvalueSuppressionParams);
		return new CallParameters(functionName, mapToString, !keepZeros, !removeDecimalPoint,
			!ALPHANUMERIC_PARAM_TRIM_NO_L.equals(alphanumericParams), justified(justifyNumericParams),
			justified(justifyAlphaParams), nvElements, nvArrays, nvNumbers);
	}

	private static Justified justified(String value) {
		if ("left justified".equals(value)) {
			return Justified.Left;
		}
		return "right justified".equals(value) ? Justified.Right : Justified.None;
	}

	public String getFunctionName() { return functionName; }
	public void setFunctionName(String value) { functionName = value; library = null; }
	public boolean getMapToString() { return mapToString; }
	public void setMapToString(boolean value) { mapToString = value; }
	public String getDecimalParams() { return decimalParams; }
	public void setDecimalParams(String value) { decimalParams = value; }
	public String getAlphanumericParams() { return alphanumericParams; }
	public void setAlphanumericParams(String value) { alphanumericParams = value; }
	public String getJustifyNumericParams() { return justifyNumericParams; }
	public void setJustifyNumericParams(String value) { justifyNumericParams = value; }
	public String getJustifyAlphaParams() { return justifyAlphaParams; }
	public void setJustifyAlphaParams(String value) { justifyAlphaParams = value; }
	public String getNullvalueSuppressionParams() { return nullvalueSuppressionParams; }
	public void setNullvalueSuppressionParams(String value) { nullvalueSuppressionParams = value; }
	public String getMetaData() { return metaData; }
	public void setMetaData(String value) { metaData = value; library = null; }
	public String getSvmData() { return svmData; }
	public void setSvmData(String value) { svmData = value; library = null; }
	public String[] getInputParameterNames() { return inputParameterNames; }
	public void setInputParameterNames(String[] value) { inputParameterNames = value; }
	public String[] getInputParameterIdls() { return inputParameterIdls; }
	public void setInputParameterIdls(String[] value) { inputParameterIdls = value; }
	public String[] getInputParameterTypes() { return inputParameterTypes; }
	public void setInputParameterTypes(String[] value) { inputParameterTypes = value; }
	public String[] getInputFieldNames() { return inputFieldNames; }
	public void setInputFieldNames(String[] value) { inputFieldNames = value; }
	public String[] getInputFieldTypes() { return inputFieldTypes; }
	public void setInputFieldTypes(String[] value) { inputFieldTypes = value; }
	public String[] getInputSignatureNames() { return inputSignatureNames; }
	public void setInputSignatureNames(String[] value) { inputSignatureNames = value; }
	public String[] getInputSignatureTypes() { return inputSignatureTypes; }
	public void setInputSignatureTypes(String[] value) { inputSignatureTypes = value; }
	public String[] getOutputParameterNames() { return outputParameterNames; }
	public void setOutputParameterNames(String[] value) { outputParameterNames = value; }
	public String[] getOutputParameterIdls() { return outputParameterIdls; }
	public void setOutputParameterIdls(String[] value) { outputParameterIdls = value; }
	public String[] getOutputParameterTypes() { return outputParameterTypes; }
	public void setOutputParameterTypes(String[] value) { outputParameterTypes = value; }
	public String[] getOutputFieldNames() { return outputFieldNames; }
	public void setOutputFieldNames(String[] value) { outputFieldNames = value; }
	public String[] getOutputFieldTypes() { return outputFieldTypes; }
	public void setOutputFieldTypes(String[] value) { outputFieldTypes = value; }
	public String[] getOutputSignatureNames() { return outputSignatureNames; }
	public void setOutputSignatureNames(String[] value) { outputSignatureNames = value; }
	public String[] getOutputSignatureTypes() { return outputSignatureTypes; }
	public void setOutputSignatureTypes(String[] value) { outputSignatureTypes = value; }
}
