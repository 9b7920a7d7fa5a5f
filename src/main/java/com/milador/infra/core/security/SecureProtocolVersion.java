package com.milador.infra.core.security;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Version of the secure protocol, sent as two bytes (major, minor) before a secure message:
 * 1.0 is 0x0100.
 */
public class SecureProtocolVersion {

	public static final short VERSION_1_0 = 0x0100;
	public static final short VERSION_2_0 = 0x0200;
	public static final short VERSION_3_0 = 0x0300;

	private short version;

	public SecureProtocolVersion(short version) {
		this.version = version;
	}

	/**
	 * Reads the two version bytes.
	 */
	public SecureProtocolVersion(InputStream in) throws IOException {
		version = new DataInputStream(in).readShort();
	}

	public short getVersionAsShort() {
		return version;
	}

	public void write(OutputStream out) throws IOException {
		out.write(version >> 8);
		out.write(version);
	}

	public boolean equals(Object obj) {
		return (obj instanceof SecureProtocolVersion) && ((SecureProtocolVersion) obj).version == version;
	}

	public int hashCode() {
		return version;
	}

	public String toString() {
		return (version >> 8) + "." + (version & 0xff);
	}
}
