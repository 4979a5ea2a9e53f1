package com.zallador.entirex.xml.me;

public interface AnyDTDNodeFactory {

	/**
	 * Overloads allow a type and a required flag where given.
	 */
	DTDAttribute newDTDAttribute(String name);

	DTDAttribute newDTDAttribute(String name, int type);

	DTDAttribute newDTDAttribute(String name, int type, boolean required);

	DTDContentModel newDTDContentModel(int type);

	DTDElement newDTDElement(String name);

	DTDParseException newDTDParseException(String message);

	/**
	 * dtdOffset places the error within the DTD text.
	 */
	DTDParseException newDTDParseException(String message, int dtdOffset);

}
