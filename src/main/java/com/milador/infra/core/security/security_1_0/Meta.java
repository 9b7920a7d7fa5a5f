/*
 * One SecureProtocolVersion for 1.0, built as the class loads. getVersion hands out that same
 * object, and Meta cannot be instantiated.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.SecureProtocolVersion;

/**
 * The secure protocol version of this package.
 */
public final class Meta {

	private static final SecureProtocolVersion VERSION = new SecureProtocolVersion(SecureProtocolVersion.VERSION_1_0);

	private Meta() {
	}

	public static SecureProtocolVersion getVersion() {
		return VERSION;
	}
}
