package com.zallador.entirex.xml.me;

/**
 * <code>DTDNodeFactory</code> is responsible for creating all nodes
 * used to represent a DTD. The nodes here are simple memory
 * structures. Should other representations be needed other
 * classes could implement the AnyDTDNodeFactory interface.
 * The same is true for DTDAttributes, DTDElements, DTDContentModels.
 *
 */
public class DTDNodeFactory implements AnyDTDNodeFactory {

	/**
	 * This is the <code>DTDNodeFactory</code> constructor.
	 */
	public DTDNodeFactory() {
	}

	/**
	 * Creates a new <code>DTDAttribute</code>.
	 *
	 * @return DTDAttribute
	 */
	public DTDAttribute newDTDAttribute(String name) {
		// Each factory method returns a new in-memory node, so the handler can use another node
		// representation through the AnyDTDNodeFactory interface.
		return new DTDAttribute(name);
	}

	/**
	 * Creates a new <code>DTDAttribute</code>.
	 *
	 * @return DTDAttribute
	 */
	public DTDAttribute newDTDAttribute(String name, int type) {
		return new DTDAttribute(name, type);
	}

	/**
	 * Creates a new <code>DTDAttribute</code>.
	 *
	 * @return DTDAttribute
	 */
	public DTDAttribute newDTDAttribute(String name, int type, boolean required) {
		return new DTDAttribute(name, type, required);
	}

	/**
	 * Creates a new <code>DTDContentModel</code>.
	 *
	 * @return DTDContentModel
	 */
	public DTDContentModel newDTDContentModel(int type) {
		return new DTDContentModel(type);
	}

	/**
	 * Creates a new <code>DTDElement</code>.
	 *
	 * @return DTDElement
	 */
	public DTDElement newDTDElement(String name) {
		return new DTDElement(name);
	}

	/**
	 * Creates a new <code>DTDParseException</code>.
	 *
	 * @return DTDParseException
	 */
	public DTDParseException newDTDParseException(String name) {
		// Parse exceptions are built here as well, so a different factory can supply its own
		// exception objects.
		return new DTDParseException(name);
	}

	/**
	 * Creates a new <code>DTDParseException</code>.
	 *
	 * @return DTDParseException
	 */
	public DTDParseException newDTDParseException(String name, int errorOffset) {
		return new DTDParseException(name, errorOffset);
	}

}
