/*
 * Carries one protocol 3.0 message as fields: getBytes serializes it, the stream constructor
 * parses it, and getHashBase gives the bytes the common hash is made from. A sender sets the
 * fields, the flags, the plain random padding and the data, then calls createCommonHash; the
 * header and flags enter the hash, so they must be final first. A receiver parses the record, then
 * must restore the random padding, and with flag 2 the decrypted data, before checkCommonHash,
 * since neither comes back from the wire.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The whole record of secure protocol 3.0, written by getBytes and read by the stream
 * constructor. Layout (big-endian):
 * <pre>
 * short 4, byte communicationType, byte encryptionFlags          (communication header)
 * long penId, long roundTripId, int appKeyId, int clientPlsKeyId, int serverPlsKeyId,
 * short penProtocolVersion, short dataBlockSize, short dataBlockHashSize, int dataSize,
 * short ticketSize
 * then, each as short length + bytes: plsId, iv, keyTransport, appExponent, appModulo,
 * commonHash, encryptedRandomPadding; and as int length + bytes: encryptedData, data
 * </pre>
 * The common hash covers the fields up to ticketSize, plsId, iv, keyTransport, appExponent,
 * appModulo, the plain random padding, which is not sent, and the plain data when the record
 * holds it (inter-PLS messages, whose data carries no block hashes).
 */
public class SecurityProtocolRecord {

	/**
	 * The communication header's own size is the short itself plus the type and flag bytes: 2 + 1
	 * + 1 = 4.
	 */
	private static final short COMMUNICATION_HEADER_SIZE = 4;

	private byte communicationType = 0;
	private byte encryptionFlags = 0;
	private long penId = 0;
	private long roundTripId = 0;
	private int appKeyId = 0;
	private int clientPlsKeyId = 0;
	private int serverPlsKeyId = 0;
	private short penProtocolVersion = 0;
	private short dataBlockSize = 0;
	private short dataBlockHashSize = 0;
	private int dataSize = 0;
	private short ticketSize = 0;

	private byte[] plsId = null;
	private byte[] iv = null;
	private byte[] keyTransport = null;
	private byte[] appExponent = null;
	private byte[] appModulo = null;
	private byte[] commonHash = null;
	private byte[] randomPadding = null;
	private byte[] encryptedRandomPadding = null;
	private byte[] encryptedData = null;
	private byte[] data = null;

	public SecurityProtocolRecord() {
	}

	public SecurityProtocolRecord(InputStream in) throws IOException, MiladorException {
		DataInputStream dis = new DataInputStream(in);
		short headerSize = dis.readShort();
		communicationType = dis.readByte();
		encryptionFlags = dis.readByte();
		// A sender's header longer than 4 bytes is accepted: its extra bytes are skipped after the
		// type and flags.
		if (headerSize > COMMUNICATION_HEADER_SIZE) {
			dis.skipBytes(headerSize - COMMUNICATION_HEADER_SIZE);
		}
		penId = dis.readLong();
		roundTripId = dis.readLong();
		appKeyId = dis.readInt();
		clientPlsKeyId = dis.readInt();
		serverPlsKeyId = dis.readInt();
		penProtocolVersion = dis.readShort();
		dataBlockSize = dis.readShort();
		dataBlockHashSize = dis.readShort();
		dataSize = dis.readInt();
		ticketSize = dis.readShort();
		// Short-prefixed fields are read as unsigned, so each holds 0 to 65535 bytes, and
		// readArray turns a zero length into null.
		plsId = readArray(dis, dis.readUnsignedShort());
		iv = readArray(dis, dis.readUnsignedShort());
		keyTransport = readArray(dis, dis.readUnsignedShort());
		appExponent = readArray(dis, dis.readUnsignedShort());
		appModulo = readArray(dis, dis.readUnsignedShort());
		commonHash = readArray(dis, dis.readUnsignedShort());
		encryptedRandomPadding = readArray(dis, dis.readUnsignedShort());
		// The last two fields have int lengths; a negative one makes readArray throw IOException.
		encryptedData = readArray(dis, dis.readInt());
		data = readArray(dis, dis.readInt());
		// Flag 2 decides which payload counts. An encrypted record drops any plain data that was
		// sent and keeps at least an empty encryptedData, while a plain record keeps at least an
		// empty data array. Other empty fields stay null.
		if ((encryptionFlags & 2) != 0) {
			data = null;
			if (encryptedData == null) {
				encryptedData = new byte[0];
			}
		} else if (data == null) {
			data = new byte[0];
		}
	}

	/**
	 * Refuses a record that cannot be read back: encrypted content needs its vector, encrypted
	 * padding, encrypted data and common hash; flag 8 needs the application key.
	 */
	public void validate() throws MiladorException {
		// An empty field on the wire parses to null, so a zero-length vector, padding or common
		// hash fails here too.
		if ((encryptionFlags & 2) != 0
				&& (iv == null || encryptedRandomPadding == null || encryptedData == null || commonHash == null)) {
			throw new MiladorException(" SecurityProtocolRecord: encrypted record is not complete ");
		}
		if ((encryptionFlags & 8) != 0 && (appExponent == null || appModulo == null)) {
			throw new MiladorException(" SecurityProtocolRecord: application key missing ");
		}
	}

	/**
	 * A null array is written as length 0, which the stream constructor reads back as null. Each
	 * short-prefixed field must stay within 65535 bytes, because writeShort keeps only the low 16
	 * bits.
	 */
	public byte[] getBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeHeader(dos);
		dos.writeShort(length(plsId));
		write(dos, plsId);
		dos.writeShort(length(iv));
		write(dos, iv);
		dos.writeShort(length(keyTransport));
		write(dos, keyTransport);
		dos.writeShort(length(appExponent));
		write(dos, appExponent);
		dos.writeShort(length(appModulo));
		write(dos, appModulo);
		dos.writeShort(length(commonHash));
		write(dos, commonHash);
		dos.writeShort(length(encryptedRandomPadding));
		write(dos, encryptedRandomPadding);
		dos.writeInt(length(encryptedData));
		write(dos, encryptedData);
		// With flag 2 the plain data is left out even when set, so it stays available to
		// getHashBase without reaching the wire.
		byte[] plain = ((encryptionFlags & 2) != 0) ? null : data;
		dos.writeInt(length(plain));
		write(dos, plain);
		return baos.toByteArray();
	}

	/**
	 * Shares writeHeader with getBytes, so every header field and flag is hashed. The plain random
	 * padding stands where getBytes has commonHash and the encrypted padding, and data is always
	 * included; a parsed flag-2 record hashes it as length 0 until setData.
	 */
	public byte[] getHashBase() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		writeHeader(dos);
		byte[][] parts = {plsId, iv, keyTransport, appExponent, appModulo, randomPadding};
		for (int i = 0; i < parts.length; i++) {
			dos.writeShort(length(parts[i]));
			write(dos, parts[i]);
		}
		dos.writeInt(length(data));
		write(dos, data);
		return baos.toByteArray();
	}

	/**
	 * Hashes at whatever block size the hash object holds and overwrites any earlier common hash.
	 * checkCommonHash recomputes at 32-byte blocks, so the sender needs that size for the check to
	 * pass.
	 */
	public void createCommonHash(SymmetricCrypto hash) throws IOException, MiladorException {
		byte[] base = getHashBase();
		commonHash = hash.hashCode(base, 0, base.length);
	}

	/**
	 * Recomputes the hash over this record's own base and compares it with the received one. It
	 * leaves the hash object set to 32-byte blocks for later use.
	 */
	public void checkCommonHash(SymmetricCrypto hash) throws IOException, MiladorException {
		// A common hash field of length 0 parses to null and is refused here.
		if (commonHash == null) {
			throw new MiladorException("Hashcode missing");
		}
		byte[] base = getHashBase();
		// The encoders hash with 32-byte blocks; the received hash's length is not trusted
		hash.setBlockSize(32);
		byte[] expected = hash.hashCode(base, 0, base.length);
		if (!Arrays.equals(commonHash, expected)) {
			throw new MiladorException("Hashcode mismatch");
		}
	}

	public byte[] getCommonHash() {
		return commonHash;
	}

	public byte getCommunicationType() {
		return communicationType;
	}

	public void setCommunicationType(byte communicationType) {
		this.communicationType = communicationType;
	}

	public byte getEncryptionFlags() {
		return encryptionFlags;
	}

	/**
	 * Flags are ORed in: 2 encrypted, 4 ticket, 8 application key.
	 */
	public void setEncryptionFlag(byte flag) {
		// Flags can be added but never cleared: setting 2 and then 8 gives 10, so both checks in
		// validate apply.
		encryptionFlags |= flag;
	}

	public long getPenId() {
		return penId;
	}

	public void setPenId(long penId) {
		this.penId = penId;
	}

	public long getRoundTripId() {
		return roundTripId;
	}

	public void setRoundTripId(long roundTripId) {
		this.roundTripId = roundTripId;
	}

	public int getAppKeyId() {
		return appKeyId;
	}

	public void setAppKeyId(int appKeyId) {
		this.appKeyId = appKeyId;
	}

	public int getClientPlsKeyId() {
		return clientPlsKeyId;
	}

	public void setClientPlsKeyId(int clientPlsKeyId) {
		this.clientPlsKeyId = clientPlsKeyId;
	}

	public int getServerPlsKeyId() {
		return serverPlsKeyId;
	}

	public void setServerPlsKeyId(int serverPlsKeyId) {
		this.serverPlsKeyId = serverPlsKeyId;
	}

	public byte[] getPlsId() {
		return plsId;
	}

	public void setPlsId(byte[] plsId) {
		this.plsId = plsId;
	}

	public short getPenProtocolVersion() {
		return penProtocolVersion;
	}

	public void setPenProtocolVersion(short penProtocolVersion) {
		this.penProtocolVersion = penProtocolVersion;
	}

	public short getDataBlockSize() {
		return dataBlockSize;
	}

	public void setDataBlockSize(short dataBlockSize) {
		this.dataBlockSize = dataBlockSize;
	}

	public short getDataBlockHashSize() {
		return dataBlockHashSize;
	}

	public void setDataBlockHashSize(short dataBlockHashSize) {
		this.dataBlockHashSize = dataBlockHashSize;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public short getTicketSize() {
		return ticketSize;
	}

	public void setTicketSize(short ticketSize) {
		this.ticketSize = ticketSize;
	}

	public byte[] getIv() {
		return iv;
	}

	public void setIv(byte[] iv) {
		this.iv = iv;
	}

	public byte[] getKeyTransport() {
		return keyTransport;
	}

	public void setKeyTransport(byte[] keyTransport) {
		this.keyTransport = keyTransport;
	}

	public byte[] getAppExponent() {
		return appExponent;
	}

	public void setAppExponent(byte[] appExponent) {
		this.appExponent = appExponent;
	}

	public byte[] getAppModulo() {
		return appModulo;
	}

	public void setAppModulo(byte[] appModulo) {
		this.appModulo = appModulo;
	}

	public byte[] getRandomPadding() {
		return randomPadding;
	}

	/**
	 * The plain padding is never written by getBytes; it only enters the hash base.
	 */
	public void setRandomPadding(byte[] randomPadding) {
		this.randomPadding = randomPadding;
	}

	public byte[] getEncryptedRandomPadding() {
		return encryptedRandomPadding;
	}

	public void setEncryptedRandomPadding(byte[] encryptedRandomPadding) {
		this.encryptedRandomPadding = encryptedRandomPadding;
	}

	public byte[] getEncryptedData() {
		return encryptedData;
	}

	public void setEncryptedData(byte[] encryptedData) {
		this.encryptedData = encryptedData;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Always hashed, but written by getBytes only without flag 2.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	private void writeHeader(DataOutputStream dos) throws IOException {
		// Always writes 4, whatever header size was parsed, so extra header bytes a sender sent
		// are not written back.
		dos.writeShort(COMMUNICATION_HEADER_SIZE);
		dos.writeByte(communicationType);
		dos.writeByte(encryptionFlags);
		dos.writeLong(penId);
		dos.writeLong(roundTripId);
		dos.writeInt(appKeyId);
		dos.writeInt(clientPlsKeyId);
		dos.writeInt(serverPlsKeyId);
		dos.writeShort(penProtocolVersion);
		dos.writeShort(dataBlockSize);
		dos.writeShort(dataBlockHashSize);
		dos.writeInt(dataSize);
		dos.writeShort(ticketSize);
	}

	private static int length(byte[] array) {
		return (array == null) ? 0 : array.length;
	}

	private static void write(DataOutputStream dos, byte[] array) throws IOException {
		if (array != null) {
			dos.write(array);
		}
	}

	/**
	 * Reads a field in chunks of at most 8192 bytes, so a declared length is not allocated before
	 * its bytes arrive; for example, 20000 is read as 8192, 8192 and 3616. readFully throws
	 * EOFException if the stream ends first.
	 */
	private static byte[] readArray(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException(" SecurityProtocolRecord: negative field size ");
		}
		// Absent and empty fields are indistinguishable after parsing.
		if (length == 0) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int chunk = Math.min(remaining, buffer.length);
			dis.readFully(buffer, 0, chunk);
			baos.write(buffer, 0, chunk);
			remaining -= chunk;
		}
		return baos.toByteArray();
	}
}
