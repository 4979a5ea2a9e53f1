/*
 * Builds two static element trees for SOAP fault messages when the class loads, with SOAP 1.1 at
 * index 0 and SOAP 1.2 at index 1, plus a path-to-name table for each in the same index order. The
 * static block creates the roots and then attaches the Envelope, Body and Fault elements and the
 * fault children beneath them. getMapping(index) returns the table that belongs to ROOTS[index].
 * Callers receive the shared arrays themselves, so any change a caller makes affects every later
 * caller.
 */
package com.zallador.entirex.xml.rt;

class FaultDocumentSOAP {

	/**
	 * Sizes ROOTS and bounds the creation loop, so it must match the length of FAULT_NAMES, the
	 * two root indices used in generateFaultTrees and the two cases in getMapping.
	 */
	private static final int NUMBER_OF_FAULTS = 2;

	private static final String[] FAULT_NAMES = { "soap11{default", // SOAP 1.1
			"soap12{default", // SOAP 1.2
	};

	private static final XMLTypeElement[] ROOTS = new XMLTypeElement[NUMBER_OF_FAULTS];
	static {
		// The roots must exist before generateFaultTrees runs, because it registers its children
		// under ROOTS[0] and ROOTS[1].
		for (int i = 0; i < NUMBER_OF_FAULTS; i++) {
			ROOTS[i] = new XMLTypeElement(FAULT_NAMES[i]);
		}
		// Any XMLException is discarded, so a failure here would leave the roots only partly
		// filled and raise no error.
		try {
			generateFaultTrees();
		} catch (XMLException ignoreEx) {
			// may not occur.
		}
	}

	static int getNumberOfFaults() {
		return NUMBER_OF_FAULTS;
	}

	static String[] getNamesOfFaults() {
		return FAULT_NAMES;
	}

	/**
	 * Returns the field itself rather than a copy, as the other two getters do.
	 */
	static XMLTypeElement[] getXmlRoots() {
		return ROOTS;
	}

	private static void generateFaultTrees() throws XMLException {
		XMLTypeElement envelope;
		XMLTypeElement body;
		XMLTypeElement fault;
		XMLTypeElement code;
		XMLTypeElement reason;

		// Builds the SOAP 1.1 tree under ROOTS[0]. The Envelope declares the prefixes and carries
		// the encodingStyle attribute.
		envelope = XMLTypeElement.register(ROOTS[0], "SOAP-ENV",
				"http://schemas.xmlsoap.org/soap/envelope/", "Envelope", 1, 1);
		envelope
				.addNameSpaceDefinition("SOAP-ENV",
						"http://schemas.xmlsoap.org/soap/envelope/");
		envelope.addNameSpaceDefinition("xsd",
				"http://www.w3.org/2001/XMLSchema");
		envelope.addNameSpaceDefinition("xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		envelope.addNameSpaceDefinition("SOAP-ENC",
				"http://schemas.xmlsoap.org/soap/encoding/");
		envelope.addAttribute("SOAP-ENV",
				"http://schemas.xmlsoap.org/soap/envelope/", "encodingStyle",
				"http://schemas.xmlsoap.org/soap/encoding/", 0);
		// Header differs from the other registered elements by passing 0 rather than 1 as the
		// first of the two trailing counts, and it also enables null value suppression.
		XMLTypeElement.register(envelope, "SOAP-ENV",
				"http://schemas.xmlsoap.org/soap/envelope/", "Header", 0, 1)
				.setNullValueSuppression(1);

		body = XMLTypeElement.register(envelope, "SOAP-ENV",
				"http://schemas.xmlsoap.org/soap/envelope/", "Body", 1, 1);
		fault = XMLTypeElement.register(body, "SOAP-ENV",
				"http://schemas.xmlsoap.org/soap/envelope/", "Fault", 1, 1);
		// The SOAP 1.2 fault passes "2" in this position where this one passes "1", which keeps
		// the two program mappings apart.
		fault.addProgramMapping("en", "0", "1", null);

		// The SOAP 1.1 children are registered with an empty prefix and namespace, so their
		// mapping paths in writeMapping0 end in bare names.
		XMLTypeElement.register(fault, "", "", "faultcode", 1, 1);
		XMLTypeElement.register(fault, "", "", "faultstring", 1, 1);
		XMLTypeElement.register(fault, "", "", "faultactor", 1, 1);
		XMLTypeElement.register(fault, "", "", "detail", 1, 1);

		// Builds the SOAP 1.2 tree under ROOTS[1]. It has no Header and no encodingStyle
		// attribute.
		envelope = XMLTypeElement.register(ROOTS[1], "soapenv",
				"http://www.w3.org/2003/05/soap-envelope", "Envelope", 1, 1);
		envelope.addNameSpaceDefinition("soapenv",
				"http://www.w3.org/2003/05/soap-envelope");
		envelope.addNameSpaceDefinition("xsd",
				"http://www.w3.org/2001/XMLSchema");
		envelope.addNameSpaceDefinition("xsi",
				"http://www.w3.org/2001/XMLSchema-instance");

		body = XMLTypeElement.register(envelope, "soapenv",
				"http://www.w3.org/2003/05/soap-envelope", "Body", 1, 1);
		fault = XMLTypeElement.register(body, "soapenv",
				"http://www.w3.org/2003/05/soap-envelope", "Fault", 1, 1);
		fault.addProgramMapping("en", "0", "2", null);

		// In SOAP 1.2 the code and the reason sit one level deeper, under Code/Value and
		// Reason/Text. The first two rows of writeMapping1 point at these leaves.
		code = XMLTypeElement.register(fault, "soapenv",
				"http://www.w3.org/2003/05/soap-envelope", "Code", 1, 1);
		XMLTypeElement.register(code, "soapenv", "http://www.w3.org/2003/05/soap-envelope","Value", 1, 1);

		reason = XMLTypeElement.register(fault, "soapenv",
				"http://www.w3.org/2003/05/soap-envelope", "Reason", 1, 1);
		XMLTypeElement.register(reason, "soapenv", "http://www.w3.org/2003/05/soap-envelope","Text", 1, 1);

		XMLTypeElement.register(fault, "soapenv", "http://www.w3.org/2003/05/soap-envelope","Role", 1, 1);
		XMLTypeElement.register(fault, "soapenv", "http://www.w3.org/2003/05/soap-envelope","Detail", 1, 1);
	}

	/**
	 * Static initializers run in text order, so both tables are built after the roots and the
	 * trees.
	 */
	private static final String[][] MAPPING0 = writeMapping0();
	private static final String[][] MAPPING1 = writeMapping1();

	private static String[][] writeMapping0() {
		// Each row pairs a path with a target name. Path segments are joined by "/", and each
		// namespace is written in single quotes before its local name. Row order matches the
		// registration order of the four fault children.
		return new String[][] {
				{
						"'http://schemas.xmlsoap.org/soap/envelope/'Envelope"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Body"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Fault"
								+ "/faultcode", "soap11/default@@faultcode" },
				{
						"'http://schemas.xmlsoap.org/soap/envelope/'Envelope"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Body"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Fault"
								+ "/faultstring",
						"soap11/default@@faultstring" },
				{
						"'http://schemas.xmlsoap.org/soap/envelope/'Envelope"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Body"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Fault"
								+ "/faultactor", "soap11/default@@faultactor" },
				{
						"'http://schemas.xmlsoap.org/soap/envelope/'Envelope"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Body"
								+ "/'http://schemas.xmlsoap.org/soap/envelope/'Fault"
								+ "/detail", "soap11/default@@detail" }, };
	}

	private static String[][] writeMapping1() {
		// Maps the SOAP 1.2 leaves to the same four names used for 1.1: faultcode, faultstring,
		// faultactor and detail.
		return new String[][] {
				{
						"'http://www.w3.org/2003/05/soap-envelope'Envelope"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Body"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Fault"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Code"
								+ "/'http://www.w3.org/2003/05/soap-envelope'"
								+ "Value", "soap12/default@@faultcode" },
				{
						"'http://www.w3.org/2003/05/soap-envelope'Envelope"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Body"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Fault"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Reason"
								+ "/'http://www.w3.org/2003/05/soap-envelope'"
								+ "Text", "soap12/default@@faultstring" },
				{
						"'http://www.w3.org/2003/05/soap-envelope'Envelope"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Body"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Fault"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Role",
						"soap12/default@@faultactor" },
				{
						"'http://www.w3.org/2003/05/soap-envelope'Envelope"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Body"
								+ "/'http://www.w3.org/2003/05/soap-envelope'Fault"
								+ "/'http://www.w3.org/2003/05/soap-envelope'"
								+ "Detail", "soap12/default@@detail" }, };
	}

	/**
	 * Indices 0 and 1 select the matching table, and any other index falls through to null. For
	 * example, getMapping(2) returns null, so callers must check the result.
	 */
	static String[][] getMapping(int index) {
		String[][] sFaultMapping = (String[][]) null;

		switch (index) {
		case 0:
			sFaultMapping = MAPPING0;
			break;
		case 1:
			sFaultMapping = MAPPING1;
			break;
		default:
		}
		return sFaultMapping;
	}
}
