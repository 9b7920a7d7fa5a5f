package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.TicketEncoder;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Encoder implementation for ticket framework encoding. This encoder has to be
 * set-up with penId, validity time and signature before encoding.
 * 
 * @see TicketEncoder
 * @see SymmetricCrypto
 * @see SymmetricCryptoFactory
 * @see Signature
 */
public class TicketEncoderImpl implements TicketEncoder {

	/** The default validity-time for a ticket */
	private static final int VALID_DEFAULT = 600;

	/**
	 * Cipher block size in bytes (16 bytes = 128 bits). encrypt() sets it again on every call
	 * because createHash() switches the crypto to HASHSIZE.
	 */
	private static final int ENCRYPT_BLOCKSIZE = 16;

	/**
	 * Size in bytes of the trailing integrity hash. It is written into the header and also used as
	 * the crypto block size while hashing.
	 */
	private static final int HASHSIZE = 32;

	/**
	 * The penId to write inside the encoded ticket
	 */
	private long penId = 0;

	/**
	 * The validity time for the ticket
	 */
	private int valid = VALID_DEFAULT;

	/**
	 * The id of the ANS signing key
	 */
	private int ansKeyId = 0;

	/**
	 * The id of the definition-key that is used to encrypt and decrypt the
	 * content
	 */
	private int ashKeyId = 0;

	private byte[] unsignedValue = null;

	private byte[] digitalSignature = null;

	private byte[] content = null;

	private byte[] encryptedContent = null;

	private byte[] random = null;

	private byte[] iv = null;

	private byte[] randomPadding = null;

	private byte[] hashedOutput = null;

	/**
	 * Time stamp when the ticket was issued
	 */
	private long timestamp = 0;

	/**
	 * The unique id for the ticket.
	 */
	private byte[] id = null;

	private SymmetricCrypto crypto = null;

	/**
	 * @throws MiladorException
	 *           if the Rijndael crypto cannot be created
	 */
	public TicketEncoderImpl() throws MiladorException {
		// The crypto is looked up by class name, so a failure to create it surfaces here as
		// MiladorException and no encoder is built.
		crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
	}

	/**
	 * @param penId
	 * @param signature
	 * @throws MiladorException
	 *           if the Rijndael crypto cannot be created
	 */
	public TicketEncoderImpl(long penId, Signature signature) throws MiladorException {
		// Must run first so that crypto exists before the signature fields are copied.
		this();
		this.penId = penId;
		this.ansKeyId = signature.signingKeyId();
		this.ashKeyId = signature.encryptionKeyId();
		this.digitalSignature = signature.getSignedValue();
		this.unsignedValue = signature.getValue();
	}

	/**
	 * @param penId
	 * @param signature
	 * @param valid
	 * @throws MiladorException
	 *           if the Rijndael crypto cannot be created
	 */
	public TicketEncoderImpl(long penId, Signature signature, int valid) throws MiladorException {
		this(penId, signature);
		this.valid = valid;
	}

	/** {@inheritDoc} */
	@Override
	public void setPenId(long penId) {
		this.penId = penId;
	}

	/** {@inheritDoc} */
	@Override
	public void setValidityTime(int valid) {
		this.valid = valid;
	}

	/** {@inheritDoc} */
	@Override
	public void sign(Signature signature) {
		this.ansKeyId = signature.signingKeyId();
		this.ashKeyId = signature.encryptionKeyId();
		this.digitalSignature = signature.getSignedValue();
		this.unsignedValue = signature.getValue();
	}

	/** {@inheritDoc} */
	@Override
	public byte[] encode() throws IOException, MiladorException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);

		// The order matters: encrypt() reads content, and the header writes iv.length and
		// randomPadding.length, which only encrypt() sets.
		generateTicketContent();
		encrypt();
		buildTicketHeader(output);
		buildTicketData(output);

		byte[] finished = stream.toByteArray();
		return finished;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IOException
	 * @throws MiladorException
	 */
	@Override
	public byte[] encodeDummy(long timestamp) throws IOException, MiladorException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);

		generateDummyTicketContent(timestamp);
		encrypt();
		buildTicketHeader(output);
		buildTicketData(output);

		byte[] finished = stream.toByteArray();
		return finished;
	}

	/** {@inheritDoc} */
	@Override
	public byte[] getTicketId() {
		return id;
	}

	/** {@inheritDoc} */
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	private void encrypt() throws MiladorException {
		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);

		// The key is a hash of the unsigned signature value, so whoever holds the same value
		// derives the same key. sign() or a signature constructor must have run first, or this
		// line throws NullPointerException.
		byte[] key = crypto.hashCode(unsignedValue, 0, unsignedValue.length);
		crypto.setKey(key);

		crypto.setInitialVector(null);
		encryptedContent = crypto.encrypt(content, 0, content.length, crypto
				.getInitialVector());

		// The vector is read back after encryption so the header and data carry the vector the
		// crypto actually used.
		iv = crypto.getInitialVector();
		randomPadding = crypto.getInitialVector();
	}

	/**
	 * The 22 counts the whole header including its own length field: 2 + 4 + 4 + 4 + 2 + 1 + 1 + 2
	 * + 2 = 22. Change it if any field is added or resized.
	 */
	private void buildTicketHeader(DataOutputStream output) throws IOException {
		// header length in bytes
		output.writeShort(22);
		output.writeInt(valid);
		output.writeInt(ansKeyId);
		output.writeInt(ashKeyId);
		output.writeShort(digitalSignature.length);
		// These lengths are single bytes and are truncated above 255.
		output.writeByte(iv.length);
		output.writeByte(randomPadding.length);

		// This is the plaintext length, not the length of encryptedContent.
		output.writeShort(content.length);
		output.writeShort(HASHSIZE);
	}

	private void buildTicketData(DataOutputStream output) throws IOException, MiladorException {

		// Data order is signature, vector, ciphertext, hash. randomPadding is not written here and
		// only enters the hash.
		output.write(digitalSignature);
		output.write(iv);
		output.write(encryptedContent);

		// The hash is built last because it covers header fields that depend on encrypt().
		createHash();
		output.write(hashedOutput);
	}

	/**
	 * Creates the ticket content from the current time, the ticket id and the
	 * penId
	 * 
	 * @throws IOException
	 */
	private void generateTicketContent() throws IOException {
		// Content is timestamp (8) + id (16) + penId (8) = 32 bytes, which is two cipher blocks.
		timestamp = System.currentTimeMillis();

		// Encrypted part of the ticket
		ByteArrayOutputStream encStream = new ByteArrayOutputStream();
		DataOutputStream encOutput = new DataOutputStream(encStream);

		encOutput.writeLong(timestamp);

		// Generate unique id for the ticket
		ByteArrayOutputStream idStream = new ByteArrayOutputStream();
		DataOutputStream idOutput = new DataOutputStream(idStream);
		// The id is penId followed by timestamp. Two tickets for the same pen in the same
		// millisecond get the same id.
		idOutput.writeLong(penId);
		idOutput.writeLong(timestamp);
		id = idStream.toByteArray();

		encOutput.write(id, 0, id.length);
		encOutput.writeLong(penId);

		content = encStream.toByteArray();
	}

	/**
	 * Creates the ticket content from the given timestamp, the ticket id and
	 * the penId
	 * 
	 * @param mockTimestamp
	 *          - the timestamp to use when generating the fake ticket
	 * @throws IOException
	 */
	private void generateDummyTicketContent(long mockTimestamp) throws IOException {
		// Same layout as generateTicketContent, but with a caller-chosen timestamp. Keep the two
		// in step.
		timestamp = mockTimestamp;

		// Encrypted part of the ticket
		ByteArrayOutputStream encStream = new ByteArrayOutputStream();
		DataOutputStream encOutput = new DataOutputStream(encStream);

		encOutput.writeLong(timestamp);

		// Generate unique id for the ticket
		ByteArrayOutputStream idStream = new ByteArrayOutputStream();
		DataOutputStream idOutput = new DataOutputStream(idStream);
		idOutput.writeLong(penId);
		idOutput.writeLong(timestamp);
		id = idStream.toByteArray();

		encOutput.write(id, 0, id.length);
		encOutput.writeLong(penId);

		content = encStream.toByteArray();
	}

	/**
	 * The hash covers the header bytes, the unsigned signature value, the vector, the padding and
	 * the plaintext content. Verifying it therefore needs the unsigned value and the decrypted
	 * content.
	 */
	private void createHash() throws IOException, MiladorException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(stream);

		buildTicketHeader(output);
		output.write(unsignedValue);
		output.write(iv);
		output.write(randomPadding);
		output.write(content);

		byte[] hashBase = stream.toByteArray();
		Utilities.traceByteArray(this, hashBase, "Hash base");

		// Leaves the crypto at HASHSIZE. encrypt() resets the block size before its next use.
		crypto.setBlockSize(HASHSIZE);
		hashedOutput = crypto.hashCode(hashBase, 0, hashBase.length);
		Utilities.traceByteArray(this, hashedOutput, "Hash");
	}

}
