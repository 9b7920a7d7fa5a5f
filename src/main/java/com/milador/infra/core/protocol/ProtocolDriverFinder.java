package com.milador.infra.core.protocol;

/**
 * Finds the driver for the protocol version of a pen stream.
 */
public class ProtocolDriverFinder {

	private ProtocolDriverFinder() {
	}

	/**
	 * Returns the driver of the version; every 1.x version is read by the 1.0 driver.
	 *
	 * @throws BadDataFormatException for any other major version
	 */
	public static ServerProtocolDriver findServerProtocolDriver(ProtocolVersion version)
			throws BadDataFormatException {
		if (version.getMajor() != 1) {
			throw new BadDataFormatException("Unsupported protocol version " + version);
		}
		return new ServerProtocolDriverImpl();
	}
}
