package com.milador.infra.core.protocol;

import java.util.List;

/**
 * Creates Value objects.
 *
 * @see Value
 */
public class ValueFactory {

	private ValueFactory() {
	}

	public static Value create(boolean b) {
		return new ValueImpl(b);
	}

	public static Value create(byte b) {
		return new ValueImpl(b);
	}

	public static Value create(short s) {
		return new ValueImpl(s);
	}

	public static Value create(int i) {
		return new ValueImpl(i);
	}

	public static Value create(long l) {
		return new ValueImpl(l);
	}

	public static Value create(String s) {
		return new ValueImpl(s);
	}

	/** Creates a BINARY value. */
	public static Value create(byte[] data) {
		return new ValueImpl(data, Byte.valueOf(ValueFormat.BINARY));
	}

	/** Creates a DATAARRAY value; its elements must be BYTE values. */
	public static Value create(Value[] array) {
		return new ValueImpl(array, Byte.valueOf(ValueFormat.DATAARRAY));
	}

	/** Creates a VALUEARRAY value of the Value elements of the list. */
	public static Value create(List values) {
		return new ValueImpl((Value[]) values.toArray(new Value[values.size()]),
				Byte.valueOf(ValueFormat.VALUEARRAY));
	}

	public static Value createNull() {
		return new ValueImpl(Byte.valueOf(ValueFormat.NULL));
	}

	public static Value createTerminator() {
		return new ValueImpl(Byte.valueOf(ValueFormat.TERMINATOR));
	}

	/** Creates an ESCAPED value, the PPDF packet of the given (unescaped) bytes. */
	public static Value createPPDFPacket(byte[] data) {
		return new ValueImpl(data, Byte.valueOf(ValueFormat.ESCAPED));
	}
}
