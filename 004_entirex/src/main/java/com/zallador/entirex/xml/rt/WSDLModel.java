package com.zallador.entirex.xml.rt;

import java.util.Properties;

/**
 * The WSDL settings of a mapping file (service, port, locations ...) as they travel with the
 * mapping file in deployment messages: a set of properties.
 */
public class WSDLModel {

	private final Properties model = new Properties();

	public WSDLModel(Properties properties) {
		if (properties != null) {
			model.putAll(properties);
		}
	}

	/**
	 * @return a copy of the settings
	 */
	public Properties getModelAsProperties() {
		Properties result = new Properties();
		result.putAll(model);
		return result;
	}
}
