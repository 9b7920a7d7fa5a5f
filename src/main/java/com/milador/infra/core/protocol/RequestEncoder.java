package com.milador.infra.core.protocol;

import com.milador.patterncore.PidgetAddress;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Writes the packets of a pen request (see FORMAT.md), in the order of the calls. A pen stream is
 * the protocol version followed by these packets.
 */
public class RequestEncoder {

	private final ByteArrayOutputStream packets = new ByteArrayOutputStream();

	public void setTriggerPidgetAddress(PidgetAddress address) throws IOException, MiladorException {
		ArrayList values = new ArrayList();
		values.add(ValueFactory.create(address.getPageAddress().longValue()));
		values.add(ValueFactory.create(address.getPidgetId()));
		addField(RequestDecoder.TRIGGER_PIDGET_ADDRESS, ValueFactory.create(values));
	}

	public void addProperty(short id, Value value) throws IOException, MiladorException {
		addField(id, value);
	}

	/** Writes the page followed by its strokes. */
	public void addPage(ProtocolPage page) throws IOException, MiladorException {
		addField(RequestDecoder.PAGE, ValueFactory.create(page.getPageAddress().longValue()));
		for (Iterator it = page.getStrokes(); it.hasNext();) {
			ProtocolStroke stroke = (ProtocolStroke) it.next();
			ArrayList values = new ArrayList();
			values.add(ValueFactory.create(stroke.getStartTime()));
			for (int i = 0; i < stroke.getSampleCount(); i++) {
				values.add(ValueFactory.create(stroke.getX(i)));
				values.add(ValueFactory.create(stroke.getY(i)));
				values.add(ValueFactory.create(stroke.getForce(i)));
				values.add(ValueFactory.create((int) (stroke.getTime(i) - stroke.getStartTime())));
			}
			addField(RequestDecoder.STROKE, ValueFactory.create(values));
		}
	}

	/** Returns the packets written so far. */
	public byte[] encode() {
		return packets.toByteArray();
	}

	/** Writes 0xC0 and the field id and value as an ESCAPED value. */
	private void addField(short id, Value value) throws IOException, MiladorException {
		ByteArrayOutputStream field = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(field);
		out.writeShort(id);
		ValueFormat.encode(out, value);
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		ValueFormat.encode(new DataOutputStream(packet), ValueFactory.createPPDFPacket(field.toByteArray()));
		if (packet.size() > Short.MAX_VALUE) {
			throw new BadDataFormatException("Field " + id + " too long: " + packet.size() + " bytes");
		}
		packets.write(ValueFormat.TERM);
		packet.writeTo(packets);
	}
}
