package com.milador.infra.core.pensoftware;

/**
 * What a version of the pen software can take in a response. Pen software before 2.0 has no
 * user dialogs (USER_CONFIRM, USER_AUTHENTICATE) and shows texts of up to 40 characters; 2.0
 * shows up to 160.
 */
public class PenSoftware {

	private static final PenSoftware VERSION_1 = new PenSoftware(PenSoftwareVersion.VERSION_1_0, false, 40);

	private static final PenSoftware VERSION_2 = new PenSoftware(PenSoftwareVersion.VERSION_2_0, true, 160);

	private final PenSoftwareVersion version;

	private final boolean userDialogs;

	private final int maxTextLength;

	private PenSoftware(PenSoftwareVersion version, boolean userDialogs, int maxTextLength) {
		this.version = version;
		this.userDialogs = userDialogs;
		this.maxTextLength = maxTextLength;
	}

	public static PenSoftware get(PenSoftwareVersion version) {
		return version.isBefore(PenSoftwareVersion.VERSION_2_0) ? VERSION_1 : VERSION_2;
	}

	public PenSoftwareVersion getVersion() {
		return version;
	}

	public boolean hasUserDialogs() {
		return userDialogs;
	}

	/** Returns the text cut to the length the pen shows. */
	public String fitText(String text) {
		return text.length() > maxTextLength ? text.substring(0, maxTextLength) : text;
	}
}
