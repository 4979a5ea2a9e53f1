package com.zallador.entirex.xml.rt;

/**
 * The default fault document of plain XML: an exx:Fault element (namespace of the runtime) with
 * the elements faultcode, faultstring, faultactor and detail, like the SOAP 1.1 fault without
 * envelope. Same layout as {@link FaultDocumentSOAP}.
 */
class FaultDocumentXML {

	private static final int NUMBER_OF_FAULTS = 1;

	private static final String NAMESPACE = "com.zallador.entirex.xml.rt";

	private static final String[] FAULT_NAMES = { "xml{default" };

	private static final XMLTypeElement[] ROOTS = new XMLTypeElement[NUMBER_OF_FAULTS];
	static {
		for (int i = 0; i < NUMBER_OF_FAULTS; i++) {
			ROOTS[i] = new XMLTypeElement(FAULT_NAMES[i]);
		}
		generateFaultTrees();
	}

	static int getNumberOfFaults() {
		return NUMBER_OF_FAULTS;
	}

	static String[] getNamesOfFaults() {
		return FAULT_NAMES;
	}

	static XMLTypeElement[] getXmlRoots() {
		return ROOTS;
	}

	private static void generateFaultTrees() {
		XMLTypeElement fault = XMLTypeElement.register(ROOTS[0], "exx", NAMESPACE, "Fault", 1, 1);
		fault.addNameSpaceDefinition("exx", NAMESPACE);
		fault.addProgramMapping("en", "0", "0", null);

		XMLTypeElement.register(fault, "", "", "faultcode", 1, 1);
		XMLTypeElement.register(fault, "", "", "faultstring", 1, 1);
		XMLTypeElement.register(fault, "", "", "faultactor", 1, 1);
		XMLTypeElement.register(fault, "", "", "detail", 1, 1);
	}

	private static final String[][] MAPPING0 = new String[][] {
			{ "'" + NAMESPACE + "'Fault/faultcode", "xml/default@@faultcode" },
			{ "'" + NAMESPACE + "'Fault/faultstring", "xml/default@@faultstring" },
			{ "'" + NAMESPACE + "'Fault/faultactor", "xml/default@@faultactor" },
			{ "'" + NAMESPACE + "'Fault/detail", "xml/default@@detail" }, };

	/**
	 * Returns null for any index other than 0.
	 */
	static String[][] getMapping(int index) {
		return index == 0 ? MAPPING0 : null;
	}
}
