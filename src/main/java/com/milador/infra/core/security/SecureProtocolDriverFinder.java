/*
 * Maps a secure protocol version to a new application server driver from the matching version
 * package, or throws a MiladorException for versions it does not know.
 */
package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Finds the driver of a secure protocol version.
 */
public final class SecureProtocolDriverFinder {

	private SecureProtocolDriverFinder() {
	}

	public static ApplicationServerProtocolDriver findApplicationServerProtocolDriver(SecureProtocolVersion version)
			throws MiladorException {
		// The version is the two wire bytes read as one short, so bytes 0x02 0x00 give 0x0200 and
		// select the 2.0 driver.
		switch (version.getVersionAsShort()) {
		case SecureProtocolVersion.VERSION_1_0:
			return new com.milador.infra.core.security.security_1_0.ApplicationServerProtocolDriverImpl();
		case SecureProtocolVersion.VERSION_2_0:
			return new com.milador.infra.core.security.security_2_0.ApplicationServerProtocolDriverImpl();
		case SecureProtocolVersion.VERSION_3_0:
			return new com.milador.infra.core.security.security_3_0.ApplicationServerProtocolDriverImpl();
		// The message shows the version as major.minor through its toString.
		default:
			throw new MiladorException(" Unsupported secure protocol version " + version);
		}
	}
}
