/*
 * Bridge configuration for the COBOL converter: a new CobolConverterTransporter, CVM/SVM messages,
 * adapter-connection implementation and call types B, D and W.
 */
package com.zallador.entirex.cobconverter;

import com.zallador.entirex.rpcbridge.Configuration;

class CobolConverterConfiguration extends Configuration {
    CobolConverterConfiguration() {
        super(new CobolConverterTransporter(), 
                "COBOL Converter", 
                Configuration.MessageType.MSG_TYPE_CVM_SVM, 
                Configuration.ImplementationType.IMPL_ADAPTER_CONNECTION);
        setSupportedCallType('B');
        setSupportedCallType('D');
        setSupportedCallType('W');
    }

    public String getErrorClass() {
        return "2014";
    }
    
    public String[][] getServerEnhancedInfo() {
        return new String[0][0];
    }

    String getEncoding() {
        String encoding = getBridgeProperties().getStringProperty("entirex.bridge.targetencoding");
        // The connection factory stores an unset encoding as an empty string, and this turns it
        // back into null.
        if (encoding.isEmpty()) {
            return null;
        }
        return encoding;
    }
}
