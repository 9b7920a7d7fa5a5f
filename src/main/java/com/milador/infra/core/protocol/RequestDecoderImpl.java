/*
 * Decodes a whole version 1.x pen request in the constructor, before any getter is called. Each
 * packet starts with the TERM byte and runs to the next TERM or the end of the stream. Its bytes
 * must decode as one ESCAPED value, whose content is a short field id followed by exactly one
 * value. The trigger pidget address, page and stroke ids fill the fields. Every other id is kept
 * as a property. A stroke joins the most recent page, so each page packet must come before its
 * strokes.
 */
package com.milador.infra.core.protocol;

import com.milador.patterncore.PageAddress;
import com.milador.patterncore.PidgetAddress;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The request decoder of protocol version 1.x. Reads all packets of the stream (see FORMAT.md)
 * when created.
 */
class RequestDecoderImpl implements RequestDecoder {

	/**
	 * ProtocolPageImpl objects in the order their PAGE packets arrived.
	 */
	private final ArrayList pages = new ArrayList();

	private final Map properties = new HashMap();

	private PidgetAddress triggerPidgetAddress;

	RequestDecoderImpl(InputStream in) throws IOException, BadDataFormatException {
		InputStream bin = new BufferedInputStream(in);
		ProtocolPageImpl page = null;
		int b = bin.read();
		// The inner loop stops on the TERM that opens the next packet, so b carries over and is
		// checked again here; -1 ends the stream.
		while (b != -1) {
			if ((byte) b != ValueFormat.TERM) {
				throw new BadDataFormatException("Packet does not start with 0xC0");
			}
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			while ((b = bin.read()) != -1 && (byte) b != ValueFormat.TERM) {
				packet.write(b);
			}
			// decode takes its length as a short, so an empty packet or one over Short.MAX_VALUE
			// bytes is rejected before the cast could wrap.
			if (packet.size() == 0 || packet.size() > Short.MAX_VALUE) {
				throw new BadDataFormatException("Bad packet length " + packet.size());
			}
			try {
				Value escaped = ValueFormat.decode(new DataInputStream(new ByteArrayInputStream(
						packet.toByteArray())), (short) packet.size());
				if (escaped.getType() != ValueFormat.ESCAPED) {
					throw new BadDataFormatException("Packet is not escaped");
				}
				DataInputStream field = new DataInputStream(new ByteArrayInputStream(escaped.binaryValue()));
				short id = field.readShort();
				// After the two id bytes, every remaining byte belongs to the one value.
				Value value = ValueFormat.decode(field, (short) field.available());
				if (field.available() != 0) {
					throw new BadDataFormatException("Field " + id + " has trailing bytes");
				}
				if (id == TRIGGER_PIDGET_ADDRESS) {
					Value[] a = value.arrayValue();
					if (a == null || a.length != 2) {
						throw new BadDataFormatException("Bad trigger pidget address");
					}
					triggerPidgetAddress = new PidgetAddress(new PageAddress(a[0].longValue()),
							a[1].shortValue());
				} else if (id == PAGE) {
					page = new ProtocolPageImpl(new PageAddress(value.longValue()));
					pages.add(page);
				} else if (id == STROKE) {
					Value[] a = value.arrayValue();
					// A stroke array holds a start time and then four values per sample. For
					// example, 9 elements are the start time and 2 samples, and a lone start time
					// is a stroke with no samples.
					if (page == null || a == null || a.length % 4 != 1) {
						throw new BadDataFormatException("Stroke without page or of bad length");
					}
					long startTime = a[0].longValue();
					ProtocolStrokeImpl stroke = new ProtocolStrokeImpl(startTime);
					for (int i = 1; i < a.length; i += 4) {
						// The wire time is an offset from the start time: a start of 1000 and an
						// offset of 25 give a sample time of 1025.
						stroke.addSample(a[i].intValue(), a[i + 1].intValue(), a[i + 2].byteValue(),
								startTime + a[i + 3].intValue());
					}
					page.addStroke(stroke);
				} else {
					// A repeated property id replaces the earlier value.
					properties.put(Short.valueOf(id), value);
				}
			} catch (EOFException e) {
				throw new BadDataFormatException("Packet cut short");
			} catch (WrongTypeException e) {
				throw new BadDataFormatException("Field of wrong type: " + e.getMessage());
			}
		}
		// A trigger address is required. If it is sent twice, the last one wins.
		if (triggerPidgetAddress == null) {
			throw new BadDataFormatException("No trigger pidget address");
		}
	}

	public Iterator getPages() {
		return pages.iterator();
	}

	public Map getProperties() {
		return properties;
	}

	public Value getPropertyValue(short id) throws UnknownFieldException {
		Value value = (Value) properties.get(Short.valueOf(id));
		if (value == null) {
			throw new UnknownFieldException("No property " + id);
		}
		return value;
	}

	public PidgetAddress getTriggerPidgetAddress() {
		return triggerPidgetAddress;
	}
}
