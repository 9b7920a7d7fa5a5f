package com.milador.javame;

import com.milador.infra.core.protocol.ProtocolDriverFinder;
import com.milador.infra.core.protocol.ProtocolVersion;
import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.live.driver.engine.protocol.ape.PenSerialUtil;
import com.milador.util.MiladorException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A PGC file, the pen stream of infra/core/protocol/FORMAT.md. The constructor reads the header
 * (trigger page address and pen serial); the pages are read from a second stream of the same file.
 */
public class Pgc {

	private final String triggerPageAddress;

	private final String penSerial;

	/**
	 * @throws MiladorException if the stream does not follow the format or lacks the trigger
	 * pidget address or the pen id
	 */
	public Pgc(InputStream in) throws IOException, MiladorException {
		RequestDecoder decoder = read(in);
		triggerPageAddress = new PageAddress(decoder.getTriggerPidgetAddress().getPageAddress()
				.longValue()).toString();
		penSerial = new PenSerialUtil(decoder.getPropertyValue(RequestDecoder.PEN_ID).longValue())
				.toString();
	}

	/** Returns the address of the page whose pidget triggered the transfer, e.g. "1.2.3.4". */
	public String getTriggerPageAddressAsString() {
		return triggerPageAddress;
	}

	/** Returns the pen serial as text, e.g. "AAB-AAA-AAC-DF". */
	public String getPenSerial() {
		return penSerial;
	}

	/** Reads the pages from a fresh stream of the same file. */
	public PageIterator getPageIterator(InputStream in) throws IOException, MiladorException {
		return new PageIterator(read(in).getPages());
	}

	private static RequestDecoder read(InputStream in) throws IOException, MiladorException {
		ProtocolVersion version = ProtocolVersion.create(in);
		return ProtocolDriverFinder.findServerProtocolDriver(version).createRequestDecoder(in);
	}
}
