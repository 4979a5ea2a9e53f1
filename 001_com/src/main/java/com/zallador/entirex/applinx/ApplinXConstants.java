package com.zallador.entirex.applinx;

/**
 * The ApplinX value types a transformer reads from the IDL and the request and response write
 * and read in that order. Arrays and structures get their own Type objects (ArrayType,
 * StructType); the scalar types are shared.
 */
final class ApplinXConstants {

	enum TYPE {
		TYPE_STRING, TYPE_BYTES, TYPE_INT, TYPE_LONG, TYPE_FLOAT, TYPE_DOUBLE, TYPE_BOOLEAN, TYPE_DATE, TYPE_ARRAY, TYPE_STRUCT
	}

	static final Type STRING = new Type(TYPE.TYPE_STRING);
	static final Type BYTES = new Type(TYPE.TYPE_BYTES);
	static final Type INT = new Type(TYPE.TYPE_INT);
	static final Type LONG = new Type(TYPE.TYPE_LONG);
	static final Type FLOAT = new Type(TYPE.TYPE_FLOAT);
	static final Type DOUBLE = new Type(TYPE.TYPE_DOUBLE);
	static final Type DATE = new Type(TYPE.TYPE_DATE);
	static final Type BOOLEAN = new Type(TYPE.TYPE_BOOLEAN);

	private ApplinXConstants() {
	}
}
