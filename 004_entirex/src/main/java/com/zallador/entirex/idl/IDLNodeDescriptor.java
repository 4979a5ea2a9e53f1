package com.zallador.entirex.idl;

/**
 * IDL node property descriptor. 
 */
public class IDLNodeDescriptor {
	/**
	 * Property identifier.
	 */
	private final String id;
	/**
	 * Property description.
	 */
	private final String description;
	/**
	 * Set of values allowed.
	 */
	private final String[] values;

	/**
	 * Constructor. 
	 * @param id property identifier.
	 * @param description property descripyion.
	 */
	public IDLNodeDescriptor(String id, String description) {
		// No value set means the property takes free text.
		this(id, description, null);
	}
	
	/**
	 * Constructor. 
	 * @param id property identifier.
	 * @param description property descripyion.
	 * @param values set of values allowed.
	 */
	public IDLNodeDescriptor(String id, String description, String[] values) {
		super();
		this.id = id;
		this.description = description;
		this.values = values;
	}
	
	/**
	 * Property description.
	 * @return description.
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * Property identifier.
	 * @return identifier.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Values allowed.
	 * @return values.
	 */
	public String[] getValues() {
		// The returned array is the one given to the constructor, so changing it changes the
		// descriptor.
		return values;
	}
}
