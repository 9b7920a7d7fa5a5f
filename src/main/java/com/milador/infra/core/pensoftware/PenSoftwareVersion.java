package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.RequestDecoder;

/**
 * The version of the pen's software, sent as the PEN_SOFTWARE_VERSION property.
 */
public class PenSoftwareVersion {

	public static final PenSoftwareVersion VERSION_1_0 = new PenSoftwareVersion(1, 0);

	public static final PenSoftwareVersion VERSION_2_0 = new PenSoftwareVersion(2, 0);

	public static final PenSoftwareVersion LATEST = VERSION_2_0;

	private final int major;

	private final int minor;

	public PenSoftwareVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/** Returns the version the request names, or the given one if it names none. */
	public static PenSoftwareVersion create(RequestDecoder request, PenSoftwareVersion defaultVersion) {
		try {
			short version = request.getPropertyValue(PropertySet.PEN_SOFTWARE_VERSION.getId()).shortValue();
			return new PenSoftwareVersion((version >> 8) & 0xFF, version & 0xFF);
		} catch (Exception e) {
			return defaultVersion;
		}
	}

	public boolean isBefore(PenSoftwareVersion other) {
		return major < other.major || (major == other.major && minor < other.minor);
	}

	public String toString() {
		return major + "." + minor;
	}
}
