package com.milador.infra.core.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The version that starts every pen stream: one byte major, one byte minor (see FORMAT.md).
 */
public class ProtocolVersion {

	private final int major;

	private final int minor;

	public ProtocolVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	/** Reads the two version bytes from the start of a pen stream. */
	public static ProtocolVersion create(InputStream in) throws IOException {
		DataInputStream din = new DataInputStream(in);
		int major = din.readUnsignedByte();
		return new ProtocolVersion(major, din.readUnsignedByte());
	}

	public void write(OutputStream out) throws IOException {
		out.write(major);
		out.write(minor);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public String toString() {
		return major + "." + minor;
	}
}
