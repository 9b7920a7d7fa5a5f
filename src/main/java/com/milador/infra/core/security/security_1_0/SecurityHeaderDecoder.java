/*
 * Parses a secured request header in the constructor. After the inherited communication header, it
 * reads the security header size, the pen and session ids, and a field layout chosen by the
 * communication type. It then checks that the encryption flags are allowed for that type and reads
 * the trailing block size. Declared header bytes beyond the expected length are kept, so
 * getSecurityHeader can write the parsed header back out in the same order, surplus included.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class  SecurityHeaderDecoder extends CommunicationHeaderDecoder {

	/**
	 * Size as declared by the sender; expectedHeaderSize is the length the parsed layout actually
	 * covers, counting the size field itself and the trailing block size.
	 */
	private short securityHeaderSize = 0;
	private short expectedHeaderSize = 0;

	private long penId = 0;
	private long sessionId = 0;

	private int appKeyId = 0;
	private short ppVersion = 0;
	private short ppBlockSize = 0;
	private int penProtocolDataSize = 0;
	private short hashSize = 0;
	private short appModuloSize = 0;
	private byte appExponentSize = 0;
	private short ticketSize = 0;
	private short keyTransportSize = 0;
	private byte ivSize = 0;
	private byte randomPaddingSize = 0;
	/**
	 * Holds declared header bytes past the expected length; stays null when the declared size is
	 * not larger.
	 */
	private byte[] excessiveBytes = null;

	public SecurityHeaderDecoder(InputStream inputStream) throws IOException,
			MiladorException {
		super(inputStream);

		// Reads must stay in wire order, because getSecurityHeader writes the same fields in the
		// same sequence.
		this.securityHeaderSize = this.requestData.readShort();
		this.penId = this.requestData.readLong();
		this.sessionId = this.requestData.readLong();

		switch (this.getCommunicationType()) {
		case 0:
			parseSecurityHeader00();
			// Expected sizes add up the fixed fields: for type 0, 2 (size) + 8 + 8 (ids) + 1 + 1 +
			// 4 + 2 + 2 + 2 (block size) = 30. Types 1, 2 and 3 sum the same way to 37, 38 and 28.
			this.expectedHeaderSize = 30;
			break;

		case 1:
			parseSecurityHeader01();
			this.expectedHeaderSize = 37; 
			break;
		case 2:
			parseSecurityHeader02();
			this.expectedHeaderSize = 38;
			break;
		case 3:
			parseSecurityHeader03();
			this.expectedHeaderSize = 28;
			break;
		default:
			throw new MiladorException("Invalid communication type "
					+ this.getCommunicationType());
		}

		this.ppBlockSize = this.requestData.readShort();
		// Example: a type 0 header declaring 33 bytes leaves diff 3, so three extra bytes are
		// consumed and kept. A declared size below the expected one is not checked, and nothing is
		// skipped.
		int diff = this.securityHeaderSize - this.expectedHeaderSize;
		if (diff > 0) {
			Log.logWarning(" SecurityHeader " + diff
					+ " bytes longer than expected. ");
			excessiveBytes = new byte[diff];
			requestData.readFully(excessiveBytes, 0, excessiveBytes.length);
		}
	}

	private void parseSecurityHeader00() throws IOException, MiladorException {
		this.ivSize = this.requestData.readByte();
		this.randomPaddingSize = this.requestData.readByte();
		this.penProtocolDataSize = this.requestData.readInt();
		this.hashSize = this.requestData.readShort();
		this.ppVersion = this.requestData.readShort();

		// Flags are matched as exact values, not bits, and the fields have already been consumed
		// from the stream when an unsupported value throws.
		if ((this.getEncryptionFlags() == 0)
				|| (this.getEncryptionFlags() == 2)) {
		} else {
			encryptionError();
		}
	}

	private void parseSecurityHeader01() throws IOException, MiladorException {
		this.appKeyId = this.requestData.readInt();
		this.appModuloSize = this.requestData.readShort();
		this.appExponentSize = this.requestData.readByte();
		this.ivSize = this.requestData.readByte();
		this.randomPaddingSize = this.requestData.readByte();
		this.penProtocolDataSize = this.requestData.readInt();
		this.ticketSize = this.requestData.readShort();
		this.hashSize = this.requestData.readShort();

		// Type 1 allows 0, 2, 10 and 14; 10 and 14 both carry bit value 8, which in
		// SecurityDataEncoder adds the application modulus and exponent to the body.
		if ((this.getEncryptionFlags() == 0)
				|| (this.getEncryptionFlags() == 2)
				|| (this.getEncryptionFlags() == 10)
				|| (this.getEncryptionFlags() == 14)) {
		} else {
			encryptionError();
		}
	}

	private void parseSecurityHeader02() throws IOException, MiladorException {
		this.appKeyId = this.requestData.readInt();
		this.keyTransportSize = this.requestData.readShort();
		this.ivSize = this.requestData.readByte();
		this.randomPaddingSize = this.requestData.readByte();
		this.penProtocolDataSize = this.requestData.readInt();
		this.ticketSize = this.requestData.readShort();
		this.hashSize = this.requestData.readShort();
		this.ppVersion = this.requestData.readShort();

		// Type 2 additionally allows 6.
		if ((this.getEncryptionFlags() == 0)
				|| (this.getEncryptionFlags() == 2)
				|| (this.getEncryptionFlags() == 6)) {
		} else {
			encryptionError();
		}
	}

	private void parseSecurityHeader03() throws IOException, MiladorException {
		this.ivSize = this.requestData.readByte();
		this.randomPaddingSize = this.requestData.readByte();
		this.penProtocolDataSize = this.requestData.readInt();
		this.hashSize = this.requestData.readShort();

		if ((this.getEncryptionFlags() == 0)
				|| (this.getEncryptionFlags() == 2)) {
		} else {
			encryptionError();
		}
	}

	private void encryptionError() throws MiladorException {
		throw new MiladorException("Invalid security scheme "
				+ this.getEncryptionFlags() + " for communication type "
				+ this.getCommunicationType());
	}

	public short getSecurityHeaderSize() {
		return this.securityHeaderSize;
	}

	public short getHashSize() {
		return this.hashSize;
	}

	public short getAppModuloSize() {
		return appModuloSize;
	}

	public short getTicketSize() {
		return ticketSize;
	}

	public short getKeyTransportSize() {
		return keyTransportSize;
	}

	public long getPenId() {
		return penId;
	}

	public long getSessionId() {
		return sessionId;
	}

	public int getAppKeyId() {
		return appKeyId;
	}

	public short getPpVersion() {
		return ppVersion;
	}

	public short getPpBlockSize() {
		return ppBlockSize;
	}

	public int getPenProtocolDataSize() {
		return penProtocolDataSize;
	}
	public byte getAppExponentSize() {
		return appExponentSize;
	}

	public byte getIvSize() {
		return ivSize;
	}
	public byte getRandomPaddingSize() {
		return randomPaddingSize;
	}
	/**
	 * Rebuilds the header from the parsed fields in the constructor's read order. The declared
	 * size is written as stored rather than recomputed, and surplus bytes are appended. The output
	 * length therefore equals the declared size whenever that is at least the expected size, while
	 * a smaller declared size still yields the expected length.
	 */
	public byte[] getSecurityHeader() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		dos.writeShort(securityHeaderSize);
		dos.writeLong(penId);
		dos.writeLong(sessionId);
		// No default case is needed here because the constructor rejects any other communication
		// type.
		switch (this.getCommunicationType()) {
		case 0:
			dos.writeByte(ivSize);
			dos.writeByte(randomPaddingSize);
			dos.writeInt(penProtocolDataSize);
			dos.writeShort(hashSize);
			dos.writeShort(ppVersion);
			break;
		case 1:
			dos.writeInt(appKeyId);
			dos.writeShort(appModuloSize);
			dos.writeByte(appExponentSize);
			dos.writeByte(ivSize);
			dos.writeByte(randomPaddingSize);
			dos.writeInt(penProtocolDataSize);
			dos.writeShort(ticketSize);
			dos.writeShort(hashSize);
			break;
		case 2:
			dos.writeInt(appKeyId);
			dos.writeShort(keyTransportSize);
			dos.writeByte(ivSize);
			dos.writeByte(randomPaddingSize);
			dos.writeInt(penProtocolDataSize);
			dos.writeShort(ticketSize);
			dos.writeShort(hashSize);
			dos.writeShort(ppVersion);
			break;
		case 3:
			dos.writeByte(ivSize);
			dos.writeByte(randomPaddingSize);
			dos.writeInt(penProtocolDataSize);
			dos.writeShort(hashSize);
			break;

		}
		dos.writeShort(ppBlockSize);

		if (excessiveBytes != null) {
			dos.write(excessiveBytes, 0, excessiveBytes.length);
		}

		return baos.toByteArray();
	}
}
