package com.zallador.entirex.wmadapter;

/**
 * Names the adapter registers with the server and the display texts shared by the connections,
 * the listener and the resource bundle. Connection, listener and template names are the class
 * names the server instantiates, so they must match the classes exactly.
 */
public interface EntireXAdapterConstants {

	// connection factory types
	String ENTIREX_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXConnectionFactory";
	String ENTIREX_RELIABLE_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXReliableConnectionFactory";
	String ENTIREX_DIRECT_RPC_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXDirectConnectionFactory";
	String ENTIREX_LISTENER_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXListenerConnectionFactory";
	String ENTIREX_RELIABLE_LISTENER_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXReliableListenerConnectionFactory";
	String ENTIREX_DIRECT_LISTENER_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXDirectListenerConnectionFactory";
	String ENTIREX_IMS_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.IMSConnectionFactory";
	String ENTIREX_CICS_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.CicsConnectionFactory";
	String ENTIREX_APPLINX_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.ApplinXConnectionFactory";
	String ENTIREX_ACI_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.wmadapter.ACIConnectionFactory";
	String ENTIREX_COBOL_CONVERTER_CONNECTION_IMPLEMENTATION = "com.zallador.entirex.cobconverter.CobolConverterConnectionFactory";

	// listener type and notification template
	String ENTIREX_LISTENER_IMPLEMENTATION = "com.zallador.entirex.wmadapter.EntireXListener";
	String ASYNC_LISTENER_TEMPLATE = "com.zallador.entirex.wmadapter.AsyncListening";

	// adapter service templates
	String SYNC_RPC_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.RPCClient";
	String REL_RPC_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.ReliableRPCClient";
	String IMS_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.IMSClient";
	String CICS_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.CicsClient";
	String APX_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.ApplinXClient";
	String ACI_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.wmadapter.ACIClient";
	String COBOL_CONVERTER_CLIENT_SERVICE_TEMPLATE = "com.zallador.entirex.cobconverter.CobolConverterClient";

	// values of the fixed length string settings (alphanumericParams, trimalpha)
	String ALPHANUMERIC_PARAM_TRIM_YES_L = "Remove whitespace characters";
	String ALPHANUMERIC_PARAM_TRIM_NO_L = "Keep whitespace characters";

	// values of the null value suppression setting, each one adding to the one before
	String NULLVALUE_SUPPRESSION_NONE_L = "No suppression";
	String NULLVALUE_SUPPRESSION_ELEMENTS_L = "Suppress null elements";
	String NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_L = "Suppress null elements and trim array cells at end";
	String NULLVALUE_SUPPRESSION_ELEMENTS_ARRAYS_NUMBERS_L = "Suppress null elements and trim array cells at end containing null elements and zero numbers";
}
