package com.zallador.entirex.xml.me;

/**
 * Different checkValidity() functionality from
 * check box dialog
 * - VC_ALL_CHECKS_ALL_PROGS  simply for all programs
 * - VC_ALL_CHECKS            only works with selected programs
 * - VC_PLAUSIBILITY_CHECK    simple plausibility checks
 * - VC_MAPPING_CHECK         mapping checks
 */
public class CheckValidity {
	// do all checks (only mapped)
	static final int VC_ALL_CHECKS         = 0;
	// do all checks (for all programs)
	static final int VC_ALL_CHECKS_ALL_PROGS  = 1;
	// name uniqueness checks
	static final int VC_ELEMENT_NAMES_DIFFERENT = 11;
	static final int VC_ATTRIBUTE_NAMES_DIFFERENT = 12;
	// plausibility checks
	static final int VC_PLAUSIBILITY_CHECK  = 13;
	// mapping checks
	static final int VC_MAPPING_CHECK       = 14;
	// check that all IDL parameters are mapped
	static final int VC_ALL_IDL_MAPPED_CHECK= 15;

	/**
	 * Private constructor; the class only holds constants.
	 */
	private CheckValidity() {}
}
