package com.lordevo.router.utilities;

import com.lordevo.router.enums.Server;

/**
 * Build settings of this app build.
 */
public final class LordevoBuildConfig {

	/** The server family this build is made for; it sets the date format of the forms. */
	public static final Server SERVER = Server.INKWRX_LIVE;

	private LordevoBuildConfig() {
	}
}
