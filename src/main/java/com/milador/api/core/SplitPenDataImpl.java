/*
 * Collects a chosen subset of a request's pages and properties, plus its trigger address, and
 * serves them through RequestDecoder so the part reads like a request of its own. encode passes
 * the trigger, then every property, then every page to a RequestEncoder. It writes the protocol
 * version ahead of the encoder's bytes.
 */
package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.RequestEncoder;
import com.milador.infra.core.protocol.UnknownFieldException;
import com.milador.infra.core.protocol.Value;
import com.milador.patterncore.PidgetAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A part of a request, made by Pen.split(): some of its pages and properties under its trigger.
 * It encodes to a pen stream of its own.
 */
class SplitPenDataImpl implements RequestDecoder {

	private final ProtocolVersion version;

	private final ArrayList pages = new ArrayList();

	/**
	 * Insertion order is the order encode writes properties in; putting an id a second time
	 * replaces its value but keeps its first position.
	 */
	private final Map properties = new LinkedHashMap();

	private PidgetAddress triggerPidgetAddress;

	SplitPenDataImpl(ProtocolVersion version) {
		this.version = version;
	}

	void addPage(ProtocolPage page) {
		pages.add(page);
	}

	/** Adds the properties of the map, Short id to Value. */
	void addProperties(Map properties) {
		this.properties.putAll(properties);
	}

	void addProperty(short id, Value value) {
		properties.put(Short.valueOf(id), value);
	}

	void setTriggerPidgetAddress(PidgetAddress address) {
		triggerPidgetAddress = address;
	}

	boolean hasPages() {
		return !pages.isEmpty();
	}

	public Iterator getPages() {
		return pages.iterator();
	}

	/**
	 * Returns the live map, so changes made by a caller also change what encode writes.
	 */
	public Map getProperties() {
		return properties;
	}

	public Value getPropertyValue(short id) throws UnknownFieldException {
		Value value = (Value) properties.get(Short.valueOf(id));
		// An absent id throws UnknownFieldException instead of returning null.
		if (value == null) {
			throw new UnknownFieldException("No property " + id);
		}
		return value;
	}

	public PidgetAddress getTriggerPidgetAddress() {
		return triggerPidgetAddress;
	}

	/** Returns the pen stream: version, trigger, properties, pages. */
	byte[] encode() throws IOException {
		try {
			RequestEncoder encoder = new RequestEncoder();
			encoder.setTriggerPidgetAddress(triggerPidgetAddress);
			for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				encoder.addProperty(((Short) entry.getKey()).shortValue(), (Value) entry.getValue());
			}
			for (Iterator it = pages.iterator(); it.hasNext();) {
				encoder.addPage((ProtocolPage) it.next());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The version must lead the stream, ahead of the encoded request.
			version.write(out);
			out.write(encoder.encode());
			return out.toByteArray();
		} catch (com.milador.util.MiladorException e) {
			// Wraps the encoder's MiladorException, keeping it as the cause, so callers handle
			// only IOException.
			throw new IOException("Cannot encode the split request: " + e.getMessage(), e);
		}
	}
}
