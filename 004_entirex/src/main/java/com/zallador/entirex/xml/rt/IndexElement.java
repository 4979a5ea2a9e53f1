package com.zallador.entirex.xml.rt;

/**
 * <p>
 * Container Class for single Index of IndexStack. Holds the index, the
 * iterator markers and a maximum.
 * </p>
 *
 */
class IndexElement {

	/* variables */
	private int iIndex;
	/**
	 * A new element has no iterator marker and a maximum of -1 until one is given.
	 */
	private int iMarker = IndexStack.MARKER_NONE;
	private int iMaximum = -1;

	/**
	 * Default Constructor. No parameters are supported.
	 */
	private IndexElement() {
		/*
		 * Default Constructor. No parameters are supported.
		 */
	}

	/**
	 * Constructor. Index must be set with the correct value.
	 *
	 * @param index
	 *            Index of buffer
	 */
	IndexElement(final int index) {
		// Only the index is set; the marker and maximum keep their defaults.
		super();
		iIndex = index;
	}

	/**
	 * Constructor. Index of the buffer field and its iterator markers.
	 *
	 * @param index
	 *            Index of buffer field
	 * @param marker
	 *            The iterator marker(s) for this field
	 *
	 */
	IndexElement(final int index, final int marker) {
		// The maximum stays -1.
		super();
		iIndex = index;
		iMarker = marker;
	}

	/**
	 * Constructor. All parameters must be set with the correct value.
	 *
	 * @param index
	 *            Index of buffer
	 * @param marker
	 *            The iterator marker(s) for this field
	 * @param maximum
	 *            Number of hits
	 */
	IndexElement(final int index, final int marker, final int maximum) {
		super();
		iIndex = index;
		iMarker = marker;
		iMaximum = maximum;
	}

	/**
	 * Getting index value of buffer.
	 *
	 * @return the buffer index
	 */
	int getIndex() {
		return iIndex;
	}

	/**
	 * Getting the iterator marker.
	 *
	 * @return iMarker value
	 */
	int getMarker() {
		return iMarker;
	}

	/**
	 * Getting value for number of hits.
	 *
	 * @return number of hits
	 */
	int getMaximum() {
		return iMaximum;
	}

	/**
	 * Setting new index value to buffer.
	 *
	 * @param index
	 *            New buffer index
	 */
	void setIndex(final int index) {
		iIndex = index;
	}

	/**
	 * Setting new values.
	 * 
	 * @param index
	 *            New buffer index
	 * @param marker
	 *            New buffer marker
	 * @param max
	 *            New maximum value
	 */
	void setIndexElement(final int index, final int marker,
			final int max) {
		// All three fields are replaced together, so callers must pass the current marker and
		// maximum to keep them.
		iIndex = index;
		iMarker = marker;
		iMaximum = max;
	}

	/**
	 * Setting new marker value.
	 *
	 * @param marker
	 *            New marker
	 */
	void setMarker(final int marker) {
		iMarker = marker;
	}

	/**
	 * Setting new maximum value.
	 *
	 * @param max
	 *            New maximum
	 */
	void setMaximum(final int max) {
		iMaximum = max;
	}
}
