/*
 * Serializes a secured message by storing copies of the payload blocks and recording each block's
 * length in the inherited header size fields. It then writes the security header through
 * buildSecurityHeader and appends the blocks that the communication type and encryption flags call
 * for. Callers set the blocks first, then call getBytes for header plus body, or getHeaders for
 * the header alone.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SecurityDataEncoder extends SecurityHeaderEncoder {

	private byte[] penProtocolData = null;
	private byte[] appModulo = null;
	private byte[] appExponent = null;
	private byte[] keyTransport = null;
	private byte[] iv = null;
	private byte[] hashedOutput = null;
	private byte[] encRndPad = null;
	private ByteArrayOutputStream blockStream = new ByteArrayOutputStream();

	/**
	 * Each setter copies the array into a fresh one, so later changes to the caller's array leave
	 * the output unchanged, and records the length in the matching header size field.
	 */
	public void setPenProtocolData(byte[] data) {
		this.penProtocolData = new byte[data.length];
		this.setPenProtocolDataSize(copyBytes(data, this.penProtocolData));
	}

	public void setAppModulo(byte[] data) {
		this.appModulo = new byte[data.length];

		this.setAppModuloSize((short) copyBytes(data, this.appModulo));
	}

	public void setAppExponent(byte[] data) {
		this.appExponent = new byte[data.length];
		// Byte-sized fields keep lengths unchanged only up to 127, so a 200-byte array would be
		// recorded as -56; short-sized fields keep lengths up to 32767.
		this.setAppExponentSize((byte) copyBytes(data, this.appExponent));
	}

	public void setKeyTransport(byte[] data) {
		this.keyTransport = new byte[data.length];
		this.setKeyTransportSize((short) copyBytes(data, this.keyTransport));
	}

	public void setIv(byte[] data) {
		this.iv = new byte[data.length];
		this.setIvSize((byte) copyBytes(data, this.iv));
	}

	public void setHashedOutput(byte[] data) {
		this.hashedOutput = new byte[data.length];
		this.setHashSize((short) copyBytes(data, this.hashedOutput));
	}

	public void setEncryptedRandomPadding(byte[] data) {
		this.encRndPad = new byte[data.length];
		this.setRandomPaddingSize((byte) copyBytes(data, this.encRndPad));
	}

	/**
	 * Unlike setPenProtocolData, the recorded size is the caller's penDataSize rather than the
	 * array length; this overload also records the ticket size.
	 */
	public void setEncryptedPenData(byte[] data, int penDataSize,
			short ticketSize) {

		this.penProtocolData = new byte[data.length];

		copyBytes(data, this.penProtocolData);

		this.setPenProtocolDataSize(penDataSize);
		this.setTicketSize(ticketSize);

	}

	public void setEncryptedPenData(byte[] data, int penDataSize) {

		this.penProtocolData = new byte[data.length];

		copyBytes(data, this.penProtocolData);

		this.setPenProtocolDataSize(penDataSize);
	}

	/**
	 * trg must be at least as long as src, which each caller ensures by allocating it from
	 * src.length.
	 */
	private int copyBytes(byte[] src, byte[] trg) {
		int length = src.length;
		System.arraycopy(src, 0, trg, 0, length);
		return length;
	}

	public byte[] getHeaders() throws IOException, MiladorException {

		this.buildSecurityHeader();

		return this.byteStream.toByteArray();
	}

	/**
	 * Bit value 2 of the encryption flags selects the full block sequence; otherwise only the pen
	 * protocol data follows the header. Each block written must have been set first, since the
	 * fields start as null.
	 */
	public byte[] getBytes() throws IOException, MiladorException {

		this.buildSecurityHeader();

		byte communicationType = this.getCommunicationType();

		switch (communicationType) {
		case 0:

			if ((getEncryptionFlags() & 2) > 0) {
				this.dos.write(iv);
				this.dos.write(encRndPad);
				this.dos.write(hashedOutput);
				this.dos.write(penProtocolData);
			} else {
				this.dos.write(penProtocolData);
			}
			break;
		case 1:

			if ((getEncryptionFlags() & 2) > 0) {
				this.dos.write(iv);
				// Bit value 8 inserts the application modulus and exponent after the IV, so flags
				// 10 give the order IV, modulus, exponent, padding, hash, data.
				if ((getEncryptionFlags() & 8) > 0) {
					this.dos.write(appModulo);
					this.dos.write(appExponent);
				}
				this.dos.write(encRndPad);
				this.dos.write(hashedOutput);
				this.dos.write(penProtocolData);
			} else {
				this.dos.write(penProtocolData);
			}
			break;
		case 2:

			if ((getEncryptionFlags() & 2) > 0) {
				// Type 2 is the only layout with the key transport block, and it comes ahead of
				// the IV.
				this.dos.write(keyTransport);
				this.dos.write(iv);
				this.dos.write(encRndPad);
				this.dos.write(hashedOutput);
				this.dos.write(penProtocolData);
			} else {
				this.dos.write(penProtocolData);
			}
			break;

		case 3:

			if ((getEncryptionFlags() & 2) > 0) {
				this.dos.write(iv);
				this.dos.write(encRndPad);
				this.dos.write(hashedOutput);
				this.dos.write(penProtocolData);
			} else {
				this.dos.write(penProtocolData);
			}

			break;
		}

		// A type outside 0 to 3 matches no case, so only the header is returned.
		return this.byteStream.toByteArray();
	}
}
