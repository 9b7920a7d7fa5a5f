/*
 * Encodes one value of each kind with ValueFormat and decodes it back, checking that it is equal
 * and that decoding uses exactly the encoded bytes. Malformed streams must raise
 * BadDataFormatException.
 */
package com.milador.infra.core.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class ValueFormatTest {

	private static Value roundTrip(Value value) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ValueFormat.encode(new DataOutputStream(out), value);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		// decode is given the encoded length and must consume all of it; any bytes left over fail
		// the check below.
		Value read = ValueFormat.decode(in, (short) out.size());
		assertEquals("left over after " + value, 0, in.available());
		return read;
	}

	@Test
	public void everyTypeEncodesAndDecodesToTheSameValue() throws Exception {
		byte esc = ValueFormat.ESCAPE;
		byte term = ValueFormat.TERM;
		// The binary value embeds the TERM and ESCAPE bytes, so the round trip shows they come
		// back unchanged inside data.
		Value[] values = { ValueFactory.createNull(), ValueFactory.create(true),
				ValueFactory.create((byte) -5), ValueFactory.create((short) -300),
				ValueFactory.create(0x12C0DB00), ValueFactory.create(Long.MIN_VALUE + 1),
				ValueFactory.create("Zürich \u2713"), ValueFactory.create(new byte[] { 0, term, esc, 0 }),
				ValueFactory.create(Arrays.asList(ValueFactory.create(1), ValueFactory.create((short) 2),
						ValueFactory.create(3L))),
				// escape pairs first and last, zeros between: order, zeros and the end must survive
				ValueFactory.createPPDFPacket(new byte[] { esc, 0, 7, term, 0, 0, term, esc }),
				ValueFactory.createTerminator() };
		for (Value value : values) {
			assertEquals(value, roundTrip(value));
		}
		// DATAARRAY is written as BINARY; TERMARRAY is read back as VALUEARRAY
		Value[] bytes = { ValueFactory.create((byte) 1), ValueFactory.create((byte) 0), ValueFactory.create((byte) -1) };
		// Array contents are compared rather than whole values, because the element values survive
		// while the type changes.
		assertArrayEquals(new byte[] { 1, 0, -1 }, roundTrip(ValueFactory.create(bytes)).binaryValue());
		Value[] terms = { ValueFactory.create(1), ValueFactory.create(2L) };
		assertArrayEquals(terms, roundTrip(new ValueImpl(terms, Byte.valueOf(ValueFormat.TERMARRAY))).arrayValue());
	}

	@Test
	public void malformedStreamIsRefused() {
		// A two-byte stream starting with 15 is refused, and so is a UNICODE value given a length
		// of 0 while a byte follows it.
		assertThrows(BadDataFormatException.class, () -> ValueFormat.decode(
				new DataInputStream(new ByteArrayInputStream(new byte[] { 15, 0 })), (short) 2));
		assertThrows(BadDataFormatException.class, () -> ValueFormat.decode(
				new DataInputStream(new ByteArrayInputStream(new byte[] { ValueFormat.UNICODE, 65 })), (short) 0));
	}
}
