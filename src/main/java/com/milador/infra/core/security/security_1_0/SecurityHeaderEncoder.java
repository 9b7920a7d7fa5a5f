/*
 * Writes the security header that follows the communication header. buildSecurityHeader first
 * emits the inherited communication header, then a fixed size constant, the pen and session ids,
 * the type-specific size fields and the block size. Ids, version and block size are public
 * settings. The payload size fields are protected so that a subclass such as SecurityDataEncoder
 * derives them from the arrays it holds.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;

import java.io.IOException;

public class SecurityHeaderEncoder extends CommunicationHeaderEncoder {

	private long penId = 0;
	private long sessionId = 0;

	private int appKeyId = 0;

	/**
	 * Defaults to the version reported by Meta, and setPpVersion overrides it; only types 0 and 2
	 * write it.
	 */
	private short ppVersion = Meta.getVersion().getVersionAsShort();

	private short ppBlockSize = 0;

	private int penProtocolDataSize = 0;
	private short hashSize = 0;
	private short appModuloSize = 0;
	private byte appExponentSize = 0;
	private short ticketSize = 0;
	private short keyTransportSize = 0;
	private byte ivSize = 0;
	private byte randomPaddingSize = 0;

	public void setPenId(long penId) {
		this.penId = penId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public void setAppKeyId(int appKeyId) {
		this.appKeyId = appKeyId;
	}

	public void setPpVersion(short ppVersion) {
		this.ppVersion = ppVersion;
	}

	public void setPpBlockSize(short ppBlockSize) {
		this.ppBlockSize = ppBlockSize;
	}

	/**
	 * Size setters are protected; SecurityDataEncoder calls them with the length of each copied
	 * block, narrowed to the field's width.
	 */
	protected void setHashSize(short hashSize) {
		this.hashSize = hashSize;
	}

	protected void setAppModuloSize(short appModuloSize) {
		this.appModuloSize = appModuloSize;
	}

	protected void setTicketSize(short ticketSize) {
		this.ticketSize = ticketSize;
	}

	protected void setKeyTransportSize(short keyTransportSize) {
		this.keyTransportSize = keyTransportSize;
	}

	protected void setPenProtocolDataSize(int penProtocolDataSize) {
		this.penProtocolDataSize = penProtocolDataSize;
	}

	protected void setAppExponentSize(byte appExponentSize) {
		this.appExponentSize = appExponentSize;
	}

	protected void setIvSize(byte ivSize) {
		this.ivSize = ivSize;
	}

	protected void setRandomPaddingSize(byte randomPaddingSize) {
		this.randomPaddingSize = randomPaddingSize;
	}

	protected void buildSecurityHeader() throws IOException, MiladorException {

		this.buildCommunicationHeader();

		// Each layout and its size constant must match SecurityHeaderDecoder's parse order and
		// expected size. That size counts the size field itself and the trailing block size, so
		// type 0 is 2 + 8 + 8 + 1 + 1 + 4 + 2 + 2 + 2 = 30.
		switch (this.getCommunicationType()) {
		case 0:
			// The declared size is a constant, so this encoder never emits surplus header bytes.
			this.dos.writeShort(30);
			this.dos.writeLong(penId);
			this.dos.writeLong(sessionId);
			this.dos.writeByte(ivSize);// ivSize 1b
			this.dos.writeByte(randomPaddingSize);// randomPaddingSize 1b
			this.dos.writeInt(penProtocolDataSize);// penProtocolDataSize 4b
			this.dos.writeShort(hashSize);// hashSize 2b
			this.dos.writeShort(ppVersion);// protocol version 2b
			break;
		case 1:
			this.dos.writeShort(37);
			this.dos.writeLong(penId);
			this.dos.writeLong(sessionId);
			this.dos.writeInt(appKeyId);// appKeyId 4b
			this.dos.writeShort(appModuloSize);// appModuloSize 2b
			this.dos.writeByte(appExponentSize);// appExponentSize 1b
			this.dos.writeByte(ivSize);// ivSize 1b
			this.dos.writeByte(randomPaddingSize);// randomPaddingSize 1b
			this.dos.writeInt(penProtocolDataSize);// penProtocolDataSize 4b
			this.dos.writeShort(ticketSize);// ticketSize 2b
			this.dos.writeShort(hashSize);// hashSize 2b
			break;
		case 2:
			this.dos.writeShort(38);
			this.dos.writeLong(penId);
			this.dos.writeLong(sessionId);
			this.dos.writeInt(appKeyId);// appKeyId 4b
			this.dos.writeShort(keyTransportSize);// keyTransportSize 2b
			this.dos.writeByte(ivSize);// ivSize 1b
			this.dos.writeByte(randomPaddingSize);// randomPaddingSize 1b
			this.dos.writeInt(penProtocolDataSize);// penProtocolDataSize 4b
			this.dos.writeShort(ticketSize);// ticketSize 2b
			this.dos.writeShort(hashSize);// hashSize 2b
			this.dos.writeShort(ppVersion);// protocol version 2b
			break;
		case 3:
			this.dos.writeShort(28);
			this.dos.writeLong(penId);
			this.dos.writeLong(sessionId);
			this.dos.writeByte(ivSize);// ivSize 1b
			this.dos.writeByte(randomPaddingSize);// randomPaddingSize 1b
			this.dos.writeInt(penProtocolDataSize);// penProtocolDataSize 4b
			this.dos.writeShort(hashSize);// hashSize 2b
			break;
		}
		// Written for every type, so an unknown communication type gets no security fields but
		// still gets the block size.
		this.dos.writeShort(ppBlockSize);

		return;
	}
}
