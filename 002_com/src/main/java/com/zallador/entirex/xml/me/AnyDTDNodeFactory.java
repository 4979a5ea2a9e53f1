package com.zallador.entirex.xml.me;

public interface AnyDTDNodeFactory {

	/**
	 * Overloads allow a default value and case-insensitive matching where given.
	 */
	DTDAttribute newDTDAttribute(String name);

	DTDAttribute newDTDAttribute(String name, int deflt);

	DTDAttribute newDTDAttribute(String name, int deflt, boolean ignoreCase);

	DTDContentModel newDTDContentModel(int type);

	DTDElement newDTDElement(String name);

	DTDParseException newDTDParseException(String message);

	/**
	 * dtdOffset places the error within the DTD text.
	 */
	DTDParseException newDTDParseException(String message, int dtdOffset);

}
