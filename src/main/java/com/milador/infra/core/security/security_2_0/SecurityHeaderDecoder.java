/*
 * Reads the security header that follows the communication header of an incoming request, choosing
 * one of six fixed layouts by communication type and rejecting encryption flags that the type does
 * not allow. The constructor lets the superclass read the request first, then parses each field in
 * wire order into private fields. It then compares the size the header declares with the fixed
 * size of its layout: surplus trailing bytes are kept, while a shorter size fails. Getters expose
 * the parsed values, and getSecurityHeader writes them back in the same order so the header bytes
 * can be reproduced.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Superclass for all "decrypt request" security headers in Infra. This class is
 * responsible for unpacking data send by the pen but encrypted in Infra.
 */
public abstract class SecurityHeaderDecoder extends CommunicationHeaderDecoder {

	/**
	 * Size as declared by the sender; it counts its own two bytes, so the layouts here range from
	 * 28 to 44 bytes.
	 */
	private short securityHeaderSize = 0;
	/**
	 * Fixed byte length of the chosen layout; for type 0 it is 2+8+8+1+1+4+2+2+2 = 30.
	 */
	private short expectedHeaderSize = 0;

	/**
	 * Fields that the chosen layout does not carry keep their zero default; for example, type 0
	 * never sets appKeyId, and types 4 and 5 never set penId.
	 */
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
	 * Stays null unless the declared size is larger than the layout size; it then holds exactly
	 * the surplus bytes.
	 */
	private byte[] excessiveBytes = null; //The excessive bytes in the SecurityHeader

	//PLS
	private byte[] plsId = null;
	/**
	 * Both key ids are set only by the type 4 layout.
	 */
	private int clientPlsKeyId = 0;
	private int serverPlsKeyId = 0;
	
	/**
	 * Each parse method reads its fields and checks the flags before the expected size is
	 * assigned, so a disallowed flag fails before any size comparison.
	 */
	public SecurityHeaderDecoder(InputStream request) throws IOException, MiladorException {
		super(request);
		// Types 0 to 3 begin with penId, while types 4 and 5 carry a 16-byte plsId in its place.
		switch (getCommunicationType()) {
			case 0 :
				parseSecurityHeader00();
				expectedHeaderSize = 30;
				break;

			case 1 :
				parseSecurityHeader01();
				expectedHeaderSize = 37;
				break;

			case 2 :
				parseSecurityHeader02();
				expectedHeaderSize = 38;
				break;

			case 3 :
				parseSecurityHeader03();
				expectedHeaderSize = 28;
				break;

			case 4 :
				parseSecurityHeader04();
				expectedHeaderSize = 44;
				break;
			
			case 5 :
				parseSecurityHeader05();
				expectedHeaderSize = 34;
				break;

			default :
				throw new MiladorException("Invalid communication type " + getCommunicationType());
		}
		int expectedLength = expectedHeaderSize;
		int actualLength = securityHeaderSize;
		// Example: type 1 declaring 40 gives 40 - 37 = 3, so three more bytes are read and kept;
		// declaring 35 gives -2 and the header is rejected.
		int difference = actualLength - expectedLength;
		if (difference > 0) {
			Log.logWarning(" SecurityHeader " + difference + " bytes longer than expected. ");
			excessiveBytes = new byte[difference];
			// Reading the surplus here moves the stream past the whole declared header, so later
			// reads start at the data that follows it.
			requestData.readFully(excessiveBytes, 0, excessiveBytes.length);
		} else if (difference < 0) {
			int diff = Math.abs(difference);
			Log.logError(" SecurityHeader " + diff + " bytes shorter than expected. ");
			throw new MiladorException(" SecurityHeader for communication type " + getCommunicationType() + " was " + diff + " bytes shorter than expected " + expectedHeaderSize + " bytes.");
		}
	}

	/**
	 * Type 0 layout, which ends with ppVersion and ppBlockSize; only encryption flag 2 is
	 * accepted.
	 */
	private void parseSecurityHeader00() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		penId = requestData.readLong();
		sessionId = requestData.readLong();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		hashSize = requestData.readShort();
		ppVersion = requestData.readShort();
		ppBlockSize = requestData.readShort();
		if (getEncryptionFlags() != 2) {
			encryptionError();
		}
	}

	/**
	 * Type 1 is the only layout with the app modulo and exponent sizes; it accepts flags 0, 2, 10
	 * and 14.
	 */
	private void parseSecurityHeader01() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		penId = requestData.readLong();
		sessionId = requestData.readLong();
		appKeyId = requestData.readInt();
		appModuloSize = requestData.readShort();
		appExponentSize = requestData.readByte();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		ticketSize = requestData.readShort();
		hashSize = requestData.readShort();
		ppBlockSize = requestData.readShort();
		if (getEncryptionFlags() != 0 && getEncryptionFlags() != 2 && getEncryptionFlags() != 10 && getEncryptionFlags() != 14) {
			encryptionError();
		}
	}

	/**
	 * Type 2 carries keyTransportSize in place of the modulo and exponent sizes, plus ppVersion;
	 * it accepts flags 0, 2 and 6.
	 */
	private void parseSecurityHeader02() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		penId = requestData.readLong();
		sessionId = requestData.readLong();
		appKeyId = requestData.readInt();
		keyTransportSize = requestData.readShort();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		ticketSize = requestData.readShort();
		hashSize = requestData.readShort();
		ppVersion = requestData.readShort();
		ppBlockSize = requestData.readShort();
		if (getEncryptionFlags() != 0 && getEncryptionFlags() != 2 && getEncryptionFlags() != 6) {
			encryptionError();
		}
	}

	/**
	 * Type 3 matches type 0 without ppVersion and accepts flags 0 or 2.
	 */
	private void parseSecurityHeader03() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		penId = requestData.readLong();
		sessionId = requestData.readLong();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		hashSize = requestData.readShort();
		ppBlockSize = requestData.readShort();
		if (getEncryptionFlags() != 0 && getEncryptionFlags() != 2) {
			encryptionError();
		}
	}

	/**
	 * Type 4 reads a fixed 16-byte plsId and two key ids; only flag 2 is accepted.
	 */
	private void parseSecurityHeader04() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		plsId = new byte[16];
		requestData.readFully(plsId, 0, plsId.length);
		sessionId = requestData.readLong();
		clientPlsKeyId = requestData.readInt();
		serverPlsKeyId = requestData.readInt();
		keyTransportSize = requestData.readShort();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		hashSize = requestData.readShort();
		if (getEncryptionFlags() != 2) {
			encryptionError();
		}
	}
	
	/**
	 * Type 5 matches type 4 without the key ids and keyTransportSize, and it accepts flags 0 or 2.
	 */
	private void parseSecurityHeader05() throws IOException, MiladorException {
		securityHeaderSize = requestData.readShort();
		plsId = new byte[16];
		requestData.readFully(plsId, 0, plsId.length);
		sessionId = requestData.readLong();
		ivSize = requestData.readByte();
		randomPaddingSize = requestData.readByte();
		penProtocolDataSize = requestData.readInt();
		hashSize = requestData.readShort();
		if (getEncryptionFlags() != 0 && getEncryptionFlags() != 2) {
			encryptionError();
		}
	}
	
	/**
	 * Always throws; the message names both the rejected flags and the communication type.
	 */
	private void encryptionError() throws MiladorException {
		throw new MiladorException("Invalid security scheme " + getEncryptionFlags() + " for communication type " + getCommunicationType());
	}

	public short getSecurityHeaderSize() {
		return securityHeaderSize;
	}

	public short getHashSize() {
		return hashSize;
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
	 * Returns the internal array itself, so a caller's changes alter this decoder's value; it is
	 * null for types 0 to 3.
	 */
	public byte[] getPLSId() {
		return plsId;
	}

	public int getClientPlsKeyId() {
		return clientPlsKeyId;
	}

	public int getServerPlsKeyId() {
		return serverPlsKeyId;
	}

	/**
	 * For any type the constructor accepted, the output matches the header bytes that were read,
	 * because each field is written with the width it was read with. The declared size is written
	 * back unchanged rather than recomputed.
	 */
	public byte[] getSecurityHeader() throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(header);

		// There is no default branch, since an unsupported type has already made the constructor
		// throw.
		switch (getCommunicationType()) {
			case 0 :
				os.writeShort(securityHeaderSize);
				os.writeLong(penId);
				os.writeLong(sessionId);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(hashSize);
				os.writeShort(ppVersion);
				os.writeShort(ppBlockSize);
				break;

			case 1 :
				os.writeShort(securityHeaderSize);
				os.writeLong(penId);
				os.writeLong(sessionId);
				os.writeInt(appKeyId);
				os.writeShort(appModuloSize);
				os.writeByte(appExponentSize);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(ticketSize);
				os.writeShort(hashSize);
				os.writeShort(ppBlockSize);
				break;

			case 2 :
				os.writeShort(securityHeaderSize);
				os.writeLong(penId);
				os.writeLong(sessionId);
				os.writeInt(appKeyId);
				os.writeShort(keyTransportSize);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(ticketSize);
				os.writeShort(hashSize);
				os.writeShort(ppVersion);
				os.writeShort(ppBlockSize);
				break;

			case 3 :
				os.writeShort(securityHeaderSize);
				os.writeLong(penId);
				os.writeLong(sessionId);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(hashSize);
				os.writeShort(ppBlockSize);
				break;

			case 4 :
				os.writeShort(securityHeaderSize);
				os.write(plsId);
				os.writeLong(sessionId);
				os.writeInt(clientPlsKeyId);
				os.writeInt(serverPlsKeyId);
				os.writeShort(keyTransportSize);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(hashSize);
				break;
				
			case 5 :
				os.writeShort(securityHeaderSize);
				os.write(plsId);
				os.writeLong(sessionId);
				os.writeByte(ivSize);
				os.writeByte(randomPaddingSize);
				os.writeInt(penProtocolDataSize);
				os.writeShort(hashSize);
				break;
		}
		// Appending the surplus makes the output length equal the declared size whenever that size
		// exceeded the layout size.
		if (excessiveBytes != null) {
			os.write(excessiveBytes, 0, excessiveBytes.length);
		}
		return header.toByteArray();
	}
}
