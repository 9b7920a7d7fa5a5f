package com.milador.infra.core.protocol;

import java.io.Serializable;

/**
 * A typed value of the pen protocol. The type is one of the type bytes of {@link ValueFormat}; the
 * typed getters throw a WrongTypeException when the value has another type.
 *
 * @see ValueFactory
 * @see ValueFormat
 */
public interface Value extends Serializable {

	/** Returns the type byte, ValueFormat.NULL ... ValueFormat.ESCAPED. */
	byte getType();

	boolean booleanValue() throws WrongTypeException;

	byte byteValue() throws WrongTypeException;

	short shortValue() throws WrongTypeException;

	int intValue() throws WrongTypeException;

	long longValue() throws WrongTypeException;

	String unicodeValue() throws WrongTypeException;

	/** The elements of a VALUEARRAY, DATAARRAY or TERMARRAY. */
	Value[] arrayValue() throws WrongTypeException;

	/** The bytes of a BINARY or ESCAPED value. */
	byte[] binaryValue() throws WrongTypeException;

	/** Returns the value as a wrapper object (Short, Integer, ...), a String or an array. */
	Object asObject();
}
