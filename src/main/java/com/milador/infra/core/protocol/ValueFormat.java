package com.milador.infra.core.protocol;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Responsible for encoding/decoding Value objects in the PPDF format.
 */
public class ValueFormat {

	/** The byte indicating that this is a null value. */
	public static final byte NULL = 0;

	/** The byte indicating that this is a boolean. */
	public static final byte BOOLEAN = 1;

	/** The byte indicating that this is a byte. */
	public static final byte BYTE = 2;

	/** The byte indicating that this is a short. */
	public static final byte SHORT = 3;

	/** The byte indicating that this is an int. */
	public static final byte INT = 4;

	/** The byte indicating that this is a long. */
	public static final byte LONG = 5;

	/** The byte indicating that this is a unicode string. */
	public static final byte UNICODE = 6;

	/** The byte indicating that this is a binary data packet. */
	public static final byte BINARY = 7;

	/**
	 * The identifier of Arrays, where each element can have different type.
	 * 
	 * @see Value
	 */
	public static final byte VALUEARRAY = 8;

	/**
	 * The byte flagging that the upcoming binary value is supposed to be handled like an array. May only be
	 * used for outgoing values - will be read as binary data.
	 * 
	 * @see Value
	 */
	public static final byte DATAARRAY = 9;

	/**
	 * The byte indicating that a bunch of encoded values (terminated by a {@link #TERMINATOR}) follow.
	 * 
	 * @see #TERMINATOR
	 */
	public static final byte TERMARRAY = 10;

	/**
	 * In place of normal encoded data, this byte indicates that is the terminator for the above
	 * {@link #TERMARRAY}.
	 * 
	 * @see #TERMARRAY
	 */
	public static final byte TERMINATOR = 11;

	/** Unused type code. */
	public static final byte NOTUSED1 = 12;

	/** Unused type code. */
	public static final byte NOTUSED2 = 13;

	/** The byte indicating that this is a PPDF escaped byte array packet. */
	public static final byte ESCAPED = 14;

	/** The byte indicating that the first two bytes are sequentially converted on decoding. */
	public static final byte ESCAPE = (byte) 0xdb;

	/** The byte indicating that ESCAPEd ESCAPE code encountered, converted on decoding. */
	public static final byte ESCAPED_ESCAPE = (byte) 0xdd;

	/** The byte indicating that ESCAPEd TERM code encountered, converted on decoding. */
	public static final byte ESCAPED_TERM = (byte) 0xdc;

	/** The byte indicating the start of PPDF packet. */
	public static final byte TERM = (byte) 0xc0;

	static final String UNICODE_STRING_ENCODING = "UTF-8";

	static final short VALUE_HEADER_SIZE = 1;

	static final int NUM_TYPES = 15;

	static final int MAX_BINARY_SIZE = 2097152; // 2MB

	/**
	 * Interface for an encoder class.
	 */
	interface ValueEncoder {
		void encode(DataOutputStream out, Value value) throws IOException, BadDataFormatException,
				WrongTypeException;

		byte getPpdfType();

		int getOverhead();
	}

	/**
	 * Interface for a decoder class.
	 */
	interface ValueDecoder {
		Value decode(DataInputStream in, short descrLength) throws IOException, BadDataFormatException;
	}

	static ValueDecoder[] decoders = new ValueDecoder[NUM_TYPES];
	static ValueEncoder[] encoders = new ValueEncoder[NUM_TYPES];
	static {
		decoders[NULL] = new NullValueDecoder();
		decoders[BOOLEAN] = new BooleanValueDecoder();
		decoders[BYTE] = new ByteValueDecoder();
		decoders[SHORT] = new ShortValueDecoder();
		decoders[INT] = new IntValueDecoder();
		decoders[LONG] = new LongValueDecoder();
		decoders[UNICODE] = new UnicodeValueDecoder();
		decoders[BINARY] = new BinaryValueDecoder();
		decoders[VALUEARRAY] = new ValueArrayDecoder();
		decoders[DATAARRAY] = new DataArrayDecoder();
		decoders[TERMARRAY] = new TermArrayDecoder();
		decoders[TERMINATOR] = new TerminatorDecoder();
		decoders[ESCAPED] = new EscapedValueDecoder();

		encoders[NULL] = new NullValueEncoder();
		encoders[BOOLEAN] = new BooleanValueEncoder();
		encoders[BYTE] = new ByteValueEncoder();
		encoders[SHORT] = new ShortValueEncoder();
		encoders[INT] = new IntValueEncoder();
		encoders[LONG] = new LongValueEncoder();
		encoders[UNICODE] = new UnicodeValueEncoder();
		encoders[BINARY] = new BinaryValueEncoder();
		encoders[VALUEARRAY] = new ValueArrayEncoder();
		encoders[DATAARRAY] = new DataArrayEncoder();
		encoders[TERMARRAY] = new TermArrayEncoder();
		encoders[TERMINATOR] = new TerminatorEncoder();
		encoders[ESCAPED] = new EscapedValueEncoder();
	}

	/**
	 * Decodes the Value from a PPDF format. <br>
	 * Reads the type byte and then the payload.
	 * 
	 * @param in The DataInputStream to use for decoding
	 * @param descrLength the length of the encoded value: the type byte plus the payload
	 * @return The decoded Value object of specified type.
	 * @throws IOException If reading from the stream fails
	 * @throws BadDataFormatException
	 * @see Value
	 */
	public static Value decode(DataInputStream in, short descrLength) throws IOException,
			BadDataFormatException {
		byte type = in.readByte(); // get type char

		if (type < 0 || type >= NUM_TYPES) {
			throw new BadDataFormatException("Unknown type " + type);
		}
		if (descrLength < VALUE_HEADER_SIZE
				&& (type == UNICODE || type == BINARY || type == DATAARRAY || type == ESCAPED)) {
			throw new BadDataFormatException("Invalid length " + descrLength + " for type " + type);
		}
		ValueDecoder implementation = decoders[type];

		if (implementation == null) {
			Log.logError("No decoder for data type " + type + " installed");
			return ValueFactory.createNull();
		} else {
			return implementation.decode(in, descrLength);
		}
	}

	/**
	 * Returns the PPDF payload size for a given value. I.e. the information fit in the payload-block
	 * (descriptor not included).
	 * 
	 * @param value The value to get payload size for
	 * @return The size of the payload in the PPDF packet, for the value, in bytes, or -1 on failure
	 * @throws BadDataFormatException
	 * @throws IOException
	 */
	public static int getDataSize(Value value) throws BadDataFormatException, IOException {
		byte type = -1;
		try {
			int size = -1;

			type = value.getType();

			if (type < 0 || type >= NUM_TYPES) {
				throw new BadDataFormatException("Unknown type " + type);
			}
			ValueEncoder implementation = encoders[type];
			if (implementation == null) {
				Log.logError("No encoder for data type " + type + " installed");
			} else {
				int overhead = implementation.getOverhead();
				ByteArrayOutputStream dummyOut = new ByteArrayOutputStream();
				encode(new DataOutputStream(dummyOut), value);
				byte[] data = dummyOut.toByteArray();
				size = data.length - VALUE_HEADER_SIZE - overhead;
			}
			return size;
		} catch (MiladorException e) {
			Log.logError("Exception when encoding value: " + value.toString(), e);
		}
		return -1;
	}

	/**
	 * Encodes a Value to a PPDF format.
	 * 
	 * @param o The DataOutputStream to use for encoding
	 * @param value The Value to encode
	 * @throws WrongTypeException
	 * @see Value
	 */
	public static void encode(DataOutputStream o, Value value) throws IOException,
			BadDataFormatException, WrongTypeException {
		byte type = -1;

		try {
			// 1st get the type so we now what Encoder to use
			type = value.getType();
			if (type < 0 || type >= NUM_TYPES) {
				throw new BadDataFormatException("Unknown type " + type);
			}
			ValueEncoder implementation = encoders[type];
			if (implementation == null) {
				Log.logError("No encoder for data type " + type + " installed");
			} else {
				o.writeByte(implementation.getPpdfType()); // Filling in type

				implementation.encode(o, value);
			}
		} catch (MiladorException e) {
			Log.logError("Exception when encoding value: " + value.toString(), e);
		}
	}

	//
	// THE IMPLEMENTATIONS
	//

	// NULL
	static class NullValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException {
		}

		public byte getPpdfType() {
			return ValueFormat.NULL;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class NullValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.createNull();
		}
	}

	// BOOLEAN
	static class BooleanValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.writeBoolean(value.booleanValue());
		}

		public byte getPpdfType() {
			return ValueFormat.BOOLEAN;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class BooleanValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.create(in.readBoolean());
		}
	}

	// BYTE
	static class ByteValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.writeByte(value.byteValue());
		}

		public byte getPpdfType() {
			return ValueFormat.BYTE;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class ByteValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.create(in.readByte());
		}
	}

	// SHORT
	static class ShortValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.writeShort(value.shortValue());
		}

		public byte getPpdfType() {
			return ValueFormat.SHORT;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class ShortValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.create(in.readShort());
		}
	}

	// INT
	static class IntValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.writeInt(value.intValue());
		}

		public byte getPpdfType() {
			return ValueFormat.INT;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class IntValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.create(in.readInt());
		}
	}

	// LONG
	static class LongValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.writeLong(value.longValue());
		}

		public byte getPpdfType() {
			return ValueFormat.LONG;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class LongValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			return ValueFactory.create(in.readLong());
		}
	}

	// UNICODE
	static class UnicodeValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream outStream, Value value) throws IOException,
				WrongTypeException {
			String inStr = value.unicodeValue();
			byte[] outArr = null;
			try {
				outArr = inStr.getBytes(UNICODE_STRING_ENCODING);
				outStream.write(outArr);
			} catch (UnsupportedEncodingException e) {
				Log.logError("Unsupported encoding of unicode string");
			}
		}

		public byte getPpdfType() {
			return ValueFormat.UNICODE;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class UnicodeValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			byte[] inArr = new byte[descrLength - VALUE_HEADER_SIZE];
			in.readFully(inArr);
			String outStr = null;
			try {
				outStr = new String(inArr, UNICODE_STRING_ENCODING);
			} catch (UnsupportedEncodingException e) {
				Log.logError("Unsupported encoding of unicode string");
			}
			return ValueFactory.create(outStr);
		}
	}

	// BINARY
	static class BinaryValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			out.write(value.binaryValue());
		}

		public byte getPpdfType() {
			return ValueFormat.BINARY;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class BinaryValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			byte[] byteArr = new byte[descrLength - VALUE_HEADER_SIZE];
			in.readFully(byteArr);
			return ValueFactory.create(byteArr);
		}
	}

	// VALUEARRAY
	static class ValueArrayEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException,
				BadDataFormatException, WrongTypeException {
			Value[] the_array = value.arrayValue();
			if (the_array == null) {
				return;
			}
			for (int i = 0; i < the_array.length; ++i) {
				ValueFormat.encode(out, the_array[i]);
			}
		}

		public byte getPpdfType() {
			return ValueFormat.VALUEARRAY;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class ValueArrayDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException,
				BadDataFormatException {
			ArrayList vector = new ArrayList();
			int bytesRead = 0;
			while (bytesRead < descrLength - VALUE_HEADER_SIZE) {
				Value it = null;
				int before = in.available();
				it = ValueFormat.decode(in, (short) 0);
				int after = in.available();
				bytesRead += before - after;
				vector.add(it);
			}
			return ValueFactory.create(vector);
		}
	}

	// DATAARRAY
	static class DataArrayEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			Value[] the_array = value.arrayValue();
			if (the_array == null) {
				return;
			}
			byte[] buffer = new byte[the_array.length];
			for (int i = 0; i < buffer.length; ++i) {
				buffer[i] = (the_array[i]).byteValue();
			}
			out.write(buffer);
		}

		public byte getPpdfType() {
			return ValueFormat.BINARY;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class DataArrayDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException {
			byte[] byteArr = new byte[descrLength - VALUE_HEADER_SIZE];
			in.readFully(byteArr);

			Value[] out = new Value[byteArr.length];
			for (int i = 0; i < out.length; ++i) {
				out[i] = ValueFactory.create(byteArr[i]);
			}
			return ValueFactory.create(out);
		}
	}

	// TERMARRAY
	static class TermArrayEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException,
				BadDataFormatException, WrongTypeException {
			Value[] the_array = value.arrayValue();
			if (the_array == null) {
				return;
			}
			for (int i = 0; i < the_array.length; ++i) {
				ValueFormat.encode(out, the_array[i]);
			}
			// Now terminate
			out.writeByte(ValueFormat.TERMINATOR);
		}

		public byte getPpdfType() {
			return ValueFormat.TERMARRAY;
		}

		public int getOverhead() {
			return 1;
		}
	}

	static class TermArrayDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException,
				BadDataFormatException {
			ArrayList vector = new ArrayList();
			boolean bTerminated = false;
			Value v;

			while (!bTerminated) {
				v = ValueFormat.decode(in, (short) 0);
				if (v.getType() == TERMINATOR) {
					bTerminated = true;
				} else {
					vector.add(v);
				}
			}
			return ValueFactory.create(vector);
		}
	}

	// TERMINATOR (only appears in arrays)
	static class TerminatorEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			Log.logError("Don't add TERMINATOR elements in any arrays");
		}

		public byte getPpdfType() {
			return ValueFormat.TERMINATOR;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class TerminatorDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) {
			return ValueFactory.createTerminator();
		}
	}

	// ESCAPED
	static class EscapedValueEncoder implements ValueEncoder {
		public void encode(DataOutputStream out, Value value) throws IOException, WrongTypeException {
			byte[] byteArr = value.binaryValue();
			int escapeCount = 0;
			for (int i = 0; i < byteArr.length; i++) {
				if (byteArr[i] == ValueFormat.ESCAPE || byteArr[i] == ValueFormat.TERM) {
					escapeCount++;
				}
			}
			byte[] outData = new byte[byteArr.length + escapeCount];
			int outPos = 0;
			for (int i = 0; i < byteArr.length; i++) {
				if (byteArr[i] == ValueFormat.ESCAPE) {
					outData[outPos++] = ValueFormat.ESCAPE;
					outData[outPos++] = ValueFormat.ESCAPED_ESCAPE;
				} else if (byteArr[i] == ValueFormat.TERM) {
					outData[outPos++] = ValueFormat.ESCAPE;
					outData[outPos++] = ValueFormat.ESCAPED_TERM;
				} else {
					outData[outPos++] = byteArr[i];
				}
			}
			out.write(outData);
		}

		public byte getPpdfType() {
			return ValueFormat.ESCAPED;
		}

		public int getOverhead() {
			return 0;
		}
	}

	static class EscapedValueDecoder implements ValueDecoder {
		public Value decode(DataInputStream in, short descrLength) throws IOException,
				BadDataFormatException {
			byte[] byteArr = new byte[descrLength - VALUE_HEADER_SIZE];
			in.readFully(byteArr);
			int unescapeCount = 0;
			for (int i = 0; i < byteArr.length - 1; i++) {
				if (byteArr[i] == ValueFormat.ESCAPE
						&& (byteArr[i + 1] == ValueFormat.ESCAPED_ESCAPE || byteArr[i + 1] == ValueFormat.ESCAPED_TERM)) {
					unescapeCount++;
					i++; // skip another
				}
			}
			byte[] outData = new byte[byteArr.length - unescapeCount];
			int outPos = 0;
			for (int i = 0; i < byteArr.length; i++) {
				if (i < byteArr.length - 1 && byteArr[i] == ValueFormat.ESCAPE
						&& byteArr[i + 1] == ValueFormat.ESCAPED_ESCAPE) {
					outData[outPos++] = ValueFormat.ESCAPE;
					i++; // skip another
				} else if (i < byteArr.length - 1 && byteArr[i] == ValueFormat.ESCAPE
						&& byteArr[i + 1] == ValueFormat.ESCAPED_TERM) {
					outData[outPos++] = ValueFormat.TERM;
					i++; // skip another
				} else {
					outData[outPos++] = byteArr[i];
				}
			}
			return ValueFactory.createPPDFPacket(outData);
		}
	}
}
