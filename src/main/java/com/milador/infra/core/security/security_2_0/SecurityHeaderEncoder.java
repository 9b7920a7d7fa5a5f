/*
 * Writes the outgoing security header after the communication header, using the same six layouts
 * and field orders that the decoder reads. Field values are set first through the setters, with
 * the size setters left to subclasses. buildSecurityHeader then writes the communication header, a
 * fixed size constant and the fields for the current communication type into the inherited stream
 * dos. Fields that a layout does not include are ignored for that type.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;

import java.io.IOException;

/**
 * Responsible for adding security headers to data before
 * sending it to the pen.
 */
public class SecurityHeaderEncoder extends CommunicationHeaderEncoder {

	private long penId = 0;
	private long sessionId = 0;
	private int appKeyId = 0;
	/**
	 * Unlike the other fields, this defaults to the version from Meta rather than zero, and only
	 * layouts 0 and 2 write it.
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
	private byte[] plsId = null;
	private int clientPlsKeyId = 0;
	private int serverPlsKeyId = 0;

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
	 * The size fields are protected, so only subclasses and this package set them, presumably from
	 * the data they encode.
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
	
	/**
	 * Copies the array so that later changes to the caller's array do not affect the header; a
	 * null value throws NullPointerException. Layouts 4 and 5 declare a fixed size, so the id must
	 * be 16 bytes long.
	 */
	public void setPlsId(byte[] value) { 
		this.plsId = new byte[value.length];
		System.arraycopy(value, 0, this.plsId, 0, value.length);
	}

	public void setClientPlsKeyId(int clientPlsKeyId) {
		this.clientPlsKeyId = clientPlsKeyId;
	}

	public void setServerPlsKeyId(int serverPlsKeyId) {
		this.serverPlsKeyId = serverPlsKeyId;
	}

	/**
	 * The communication header must be written first, because the security header follows it
	 * directly in dos.
	 */
	protected void buildSecurityHeader() throws IOException, MiladorException {
		buildCommunicationHeader();
		// A type outside 0 to 5 writes only the communication header, with no security fields.
		switch (getCommunicationType()) {
			case 0 :
				// Each size constant equals the layout's byte length including this field,
				// matching the size the decoder expects for that type.
				dos.writeShort(30);
				dos.writeLong(penId);
				dos.writeLong(sessionId);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(hashSize);
				dos.writeShort(ppVersion);
				dos.writeShort(ppBlockSize);
				break;

			case 1 :
				dos.writeShort(37);
				dos.writeLong(penId);
				dos.writeLong(sessionId);
				dos.writeInt(appKeyId);
				dos.writeShort(appModuloSize);
				dos.writeByte(appExponentSize);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(ticketSize);
				dos.writeShort(hashSize);
				dos.writeShort(ppBlockSize);
				break;

			case 2 :
				dos.writeShort(38);
				dos.writeLong(penId);
				dos.writeLong(sessionId);
				dos.writeInt(appKeyId);
				dos.writeShort(keyTransportSize);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(ticketSize);
				dos.writeShort(hashSize);
				dos.writeShort(ppVersion);
				dos.writeShort(ppBlockSize);
				break;

			case 3 :
				dos.writeShort(28);
				dos.writeLong(penId);
				dos.writeLong(sessionId);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(hashSize);
				dos.writeShort(ppBlockSize);
				break;

			// plsId must be set before building type 4 or 5; it is written at its full length, so
			// any id other than 16 bytes makes the declared 44 or 34 wrong.
			case 4 :
				dos.writeShort(44);
				dos.write(plsId);
				dos.writeLong(sessionId);
				dos.writeInt(clientPlsKeyId);
				dos.writeInt(serverPlsKeyId);
				dos.writeShort(keyTransportSize);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(hashSize);
				break;
				
			case 5 :
				dos.writeShort(34);
				dos.write(plsId);
				dos.writeLong(sessionId);
				dos.writeByte(ivSize);
				dos.writeByte(randomPaddingSize);
				dos.writeInt(penProtocolDataSize);
				dos.writeShort(hashSize);
				break;
		}
	}
}
