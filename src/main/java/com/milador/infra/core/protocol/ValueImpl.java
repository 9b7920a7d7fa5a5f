package com.milador.infra.core.protocol;

import java.util.Arrays;

/**
 * Implementation of the class to contain a value. Only package private constructors. Instances are
 * created with the ValueFactory.
 *
 * @see ValueFactory
 */
class ValueImpl implements Value {

	private static final long serialVersionUID = 9178417818432531337L;

	// type checks in the constructors are disabled
	private static final boolean assertionsOff = true;

	/**
	 * The value type, represented by ValueFormat.NULL, ValueFormat.BOOLEAN, ..., ValueFormat.ESCAPED
	 *
	 * @see ValueFormat
	 */
	private byte type;
	private boolean booleanValue;
	private long numberValue;
	private Object objectValue;

	/** Constructor for the null value and for TERMINATOR. */
	ValueImpl(Byte t) {
		type = t.byteValue();
		// should only handle these types
		if (!assertionsOff && type != ValueFormat.NULL && type != ValueFormat.TERMINATOR) {
			throw new AssertionError();
		}
		objectValue = null;
	}

	/** Variant for boolean value. */
	ValueImpl(boolean b) {
		type = ValueFormat.BOOLEAN;
		booleanValue = b;
	}

	/** Variant for byte value. */
	ValueImpl(byte b) {
		type = ValueFormat.BYTE;
		numberValue = b;
	}

	/** Variant for native short type. */
	ValueImpl(short s) {
		type = ValueFormat.SHORT;
		numberValue = s;
	}

	/** Variant for native int type. */
	ValueImpl(int i) {
		type = ValueFormat.INT;
		numberValue = i;
	}

	/** Variant for long value. */
	ValueImpl(long l) {
		type = ValueFormat.LONG;
		numberValue = l;
	}

	/** Variant for unicode string. */
	ValueImpl(String s) {
		type = ValueFormat.UNICODE;
		objectValue = s;
	}

	/** Variant for binary value. */
	ValueImpl(byte[] it, Byte newType) {
		type = newType.byteValue();
		// should only handle these types
		if (!assertionsOff && type != ValueFormat.BINARY && type != ValueFormat.ESCAPED) {
			throw new AssertionError();
		}
		objectValue = it;
	}

	/** Variant for Value[] (for VALUEARRAY, DATAARRAY and TERMARRAY). */
	ValueImpl(Value[] it, Byte newType) {
		type = newType.byteValue();
		// should only handle these types
		if (!assertionsOff && type != ValueFormat.VALUEARRAY && type != ValueFormat.DATAARRAY
				&& type != ValueFormat.TERMARRAY) {
			throw new AssertionError();
		}
		objectValue = it;
	}

	/*
	 * Interface methods
	 */

	/** @see Value#getType */
	public byte getType() {
		return type;
	}

	/** @see Value#booleanValue */
	public boolean booleanValue() throws WrongTypeException {
		assumeType(ValueFormat.BOOLEAN);
		return booleanValue;
	}

	/** @see Value#byteValue */
	public byte byteValue() throws WrongTypeException {
		assumeType(ValueFormat.BYTE);
		return (byte) numberValue;
	}

	/** @see Value#shortValue */
	public short shortValue() throws WrongTypeException {
		assumeType(ValueFormat.SHORT);
		return (short) numberValue;
	}

	/** @see Value#intValue */
	public int intValue() throws WrongTypeException {
		assumeType(ValueFormat.INT);
		return (int) numberValue;
	}

	/** @see Value#longValue */
	public long longValue() throws WrongTypeException {
		assumeType(ValueFormat.LONG);
		return numberValue;
	}

	/** @see Value#unicodeValue */
	public String unicodeValue() throws WrongTypeException {
		assumeType(ValueFormat.UNICODE);
		return (String) objectValue;
	}

	/** @see Value#arrayValue */
	public Value[] arrayValue() throws WrongTypeException {
		if (type != ValueFormat.DATAARRAY && type != ValueFormat.VALUEARRAY
				&& type != ValueFormat.TERMARRAY && (objectValue != null || type != ValueFormat.NULL)) {
			throw new WrongTypeException("Requested array - is '" + ValueType.TYPENAME[type] + "'");
		} else {
			return (Value[]) objectValue;
		}
	}

	/** @see Value#binaryValue */
	public byte[] binaryValue() throws WrongTypeException {
		if (type != ValueFormat.BINARY && type != ValueFormat.ESCAPED
				&& (objectValue != null || type != ValueFormat.NULL)) {
			throw new WrongTypeException("Requested binary - is '" + ValueType.TYPENAME[type] + "'");
		} else {
			return (byte[]) objectValue;
		}
	}

	/** @see Value#asObject */
	public Object asObject() {
		switch (type) {
			case ValueFormat.SHORT:
				return new Short((short) numberValue);

			case ValueFormat.INT:
				return new Integer((int) numberValue);

			case ValueFormat.LONG:
				return new Long(numberValue);

			case ValueFormat.BOOLEAN:
				return new Boolean(booleanValue);

			case ValueFormat.BYTE:
				return new Byte((byte) numberValue);

			default:
				return objectValue;
		}
	}

	/*
	 * Utility methods
	 */

	// Private method implementing dynamic typechecking
	private void assumeType(byte newType) throws WrongTypeException {
		if (type != newType && (objectValue != null || type != ValueFormat.NULL)) {
			throw new WrongTypeException(ValueType.TYPENAME[newType], ValueType.TYPENAME[type]);
		}
	}

	/** Returns false for null, for objects of another class and when the comparison fails. */
	public final boolean equals(Object that) {
		try { // casts of inconsistent values may throw
			if (!that.getClass().equals(ValueImpl.class)) {
				return false;
			}
			return this.equals((ValueImpl) that);
		} catch (Exception ex) {
			return false;
		}
	}

	/** Private method so we only have to compare with the correct class. */
	private boolean equals(ValueImpl that) {
		if (this.type != that.type) {
			return false;
		}
		if (this.objectValue != null) {
			if (that.objectValue != null) {
				switch (this.type) {
					case ValueFormat.BINARY:
					case ValueFormat.ESCAPED:
						return Arrays.equals((byte[]) this.objectValue, (byte[]) that.objectValue);

					case ValueFormat.VALUEARRAY:
					case ValueFormat.DATAARRAY:
					case ValueFormat.TERMARRAY:
						return Arrays.equals((Value[]) this.objectValue, (Value[]) that.objectValue);

					default:
						return this.objectValue.equals(that.objectValue);
				}
			}
			return this.objectValue == that.objectValue;
		}
		if (this.type == ValueFormat.BOOLEAN) {
			return this.booleanValue == that.booleanValue;
		} else {
			return this.numberValue == that.numberValue;
		}
	}

	public final int hashCode() {
		if (objectValue != null) {
			if (objectValue instanceof byte[]) {
				return Arrays.hashCode((byte[]) objectValue);
			}
			if (objectValue instanceof Value[]) {
				return Arrays.hashCode((Value[]) objectValue);
			}
			return objectValue.hashCode();
		}
		if (getType() == ValueFormat.BOOLEAN) {
			return booleanValue ? 1 : 0;
		} else {
			return (int) numberValue; // throw away bits
		}
	}

	/** Returns a humanly readable string representation. */
	public String toString() {
		if (objectValue != null) {
			switch (type) {
				case ValueFormat.VALUEARRAY:
				case ValueFormat.TERMARRAY:
					Value[] array = (Value[]) objectValue;
					StringBuffer b = new StringBuffer("{");
					for (int i = 0; i < array.length; i++) {
						if (i != 0) {
							b.append(", ");
						}
						b.append(array[i].toString());
					}
					if (type == ValueFormat.TERMARRAY) {
						b.append(", \\0");
					}
					return b.append("}").toString();

				case ValueFormat.DATAARRAY:
					StringBuffer b2 = new StringBuffer("[");
					Value[] array2 = (Value[]) objectValue;
					for (int i = 0; i < array2.length; i++) {
						if (i != 0) {
							b2.append(", ");
						}
						b2.append(array2[i].toString());
					}
					return b2.append("]").toString();

				case ValueFormat.BINARY:
				case ValueFormat.ESCAPED:
					byte[] data = (byte[]) objectValue;
					if (data.length < 10) {
						StringBuffer out = new StringBuffer("byte{");
						for (int i = 0; i < data.length; i++) {
							if (i > 0) {
								out.append(", ");
							}
							out.append("0x" + Integer.toString(data[i] & 0xff, 16));
						}
						if (type == ValueFormat.ESCAPED) {
							if (data.length > 0) {
								out.append(", ");
							}
							out.append("ESC");
						}
						return out.append("}").toString();
					} else {
						StringBuffer out = new StringBuffer("byte[" + ((byte[]) objectValue).length
								+ "] {");
						for (int i = 0; i < 6; i++) {
							if (i > 0) {
								out.append(", ");
							}
							out.append("0x" + Integer.toString(data[i] & 0xff, 16));
						}
						if (data.length > 10) {
							out.append(", ...");
						}
						for (int i = 4; i > 0; i--) {
							out.append(", 0x" + Integer.toString(data[data.length - i] & 0xff, 16));
						}
						return out.append("}").toString();
					}

				case ValueFormat.UNICODE:
					return "'" + objectValue.toString() + "'";

				default:
					return objectValue.toString();
			}
		} else {
			if (type == ValueFormat.BOOLEAN) {
				return booleanValue ? "true" : "false";
			} else if (type == ValueFormat.NULL) {
				return "null";
			} else if (type == ValueFormat.TERMINATOR) {
				return "term";
			} else {
				if (numberValue >= 0) {
					return "0x" + Long.toString(numberValue, 16).toUpperCase();
				} else {
					return "-0x" + Long.toString(-numberValue, 16).toUpperCase();
				}
			}
		}
	}
}
