/*
 * Builds a response message of communication type 3 from payload bytes written into an in-memory
 * stream. encode() hands the result to SecurityDataEncoder in plain or encrypted form. When built
 * from a request decoder, it copies that request's pen id, round-trip id and block size, and
 * encrypts with the request's symmetric key whenever the request was encrypted. Encryption runs in
 * a fixed order: initiate sets flag 2, snapshots the payload, prepares the ciphers, IV and random
 * padding, then createHash hashes the headers, then BlockEncryptor encrypts using that hash. Bytes
 * written to the stream after encryption has started are not part of the encrypted output.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ApplicationResponseEncoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ApplicationResponseEncoderImpl implements
		ApplicationResponseEncoder {

	/**
	 * Cipher block size in bytes, and also the random padding length recorded in the header.
	 */
	private static final int ENCRYPT_BLOCKSIZE = 16;

	/**
	 * Hash length in bytes; createHash writes a zeroed placeholder of this size before serializing
	 * the headers.
	 */
	private static final int HASHSIZE = 32;

	private SecurityDataEncoder secEncoder = null;

	private ApplicationRequestDecoder appDecoder = null;

	private SymmetricCrypto crypto = null;

	private SymmetricCrypto hash = null;

	/**
	 * Backing buffer for every stream returned by getPenProtocolOutputStream; initiate snapshots
	 * it into ppData.
	 */
	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();

	private byte[] iv = null;

	private byte[] randomPadding = null;

	private byte[] ppData = null;

	private byte[] encPpData = null;

	private byte[] commonHash = null;

	/**
	 * Kept equal to the block size given to secEncoder; 0 means unset, and initiate then replaces
	 * it with 512.
	 */
	private short ppBlockSize = 0;

	public ApplicationResponseEncoderImpl() {
		secEncoder = new SecurityDataEncoder();
		secEncoder.setCommunicationType((byte) 3);
	}

	/**
	 * The decoder must be non-null, since its getters are called at once; the reply reuses its ids
	 * and block size so it matches the request.
	 */
	public ApplicationResponseEncoderImpl(ApplicationRequestDecoder decoder) {
		secEncoder = new SecurityDataEncoder();
		appDecoder = decoder;
		secEncoder.setPenId(appDecoder.getPenId());
		secEncoder.setSessionId(appDecoder.getRoundTripId());
		secEncoder.setPpBlockSize(appDecoder.getPenProtocolBlockSize());
		ppBlockSize = appDecoder.getPenProtocolBlockSize();
		secEncoder.setCommunicationType((byte) 3);
	}

	public void setPenId(long id) {
		secEncoder.setPenId(id);
	}

	public void setRoundTripId(long id) {
		secEncoder.setSessionId(id);
	}

	public void setPenProtocolBlockSize(short size) {
		secEncoder.setPpBlockSize(size);
		ppBlockSize = size;
	}

	/**
	 * Every call wraps the same buffer, so writes through any returned stream accumulate in call
	 * order.
	 */
	public OutputStream getPenProtocolOutputStream() throws IOException {
		return new DataOutputStream(protocolStream);
	}

	/**
	 * initiate must run first because createHash reads iv and randomPadding, and the hash IV must
	 * be the common hash before BlockEncryptor uses it.
	 */
	public void encrypt(byte[] key) throws MiladorException, IOException {
		this.initiate(key);
		this.createHash();
		hash.setInitialVector(commonHash);
		BlockEncryptor be = new BlockEncryptor(ppData, ppBlockSize,
				randomPadding, crypto, hash);
		encPpData = be.getEncryptedArray();
		secEncoder.setEncryptedPenData(encPpData, ppData.length);
		byte[] erp = be.getEncryptedRandomPadding();
		secEncoder.setEncryptedRandomPadding(erp);
	}

	public byte[] encode() throws IOException, MiladorException {
		// With no decoder, or a plain request, nothing is encrypted here; a caller who called
		// encrypt beforehand has already set flag 2.
		if (appDecoder != null && appDecoder.isEncrypted()) {
			this.encrypt(appDecoder.getSymmetricKey());
		}

		// flag 2 marks encrypted content
		if ((secEncoder.getEncryptionFlags() & 2) > 0) {
			// Encrypted replies carry the common hash in this field instead of the plaintext
			// payload.
			secEncoder.setHashedOutput(commonHash);
		} else {
			secEncoder.setPenProtocolData(protocolStream.toByteArray());
		}
		return secEncoder.getBytes();
	}

	private void initiate(byte[] key) throws IOException, MiladorException {
		secEncoder.setEncryptionFlag((byte) 2);
		// The unpadded payload length goes into the header; the receiving decoder trims its
		// decrypted data to this size.
		ppData = protocolStream.toByteArray();
		secEncoder.setPenProtocolDataSize(ppData.length);
		
		try{
			crypto = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");

		}catch(Exception e){
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
			throw new MiladorException(" Failed to initiate symmetric crypto : "+e);
		}
		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		crypto.setKey(key);
		// The IV is read back from crypto and written into the header so the receiver can decrypt
		// with the same one.
		crypto.setInitialVector(null);
		hash.setBlockSize(HASHSIZE);
		iv = crypto.getInitialVector();
		secEncoder.setIv(iv);
		try {
			randomPadding = new RandomGenerator()
					.getRandom(ENCRYPT_BLOCKSIZE);
		} catch (IOException e) {
			Log.logInformation("Failed to generate new random padding."
					+ "Using default." + e);
			// If random bytes cannot be produced, the padding falls back to the IV bytes.
			randomPadding = iv;
		}
		secEncoder.setRandomPaddingSize((byte) ENCRYPT_BLOCKSIZE);
		// A block size of 0 becomes 512, both locally and in the header, so BlockEncryptor never
		// gets 0.
		if (ppBlockSize == 0x00) {
			ppBlockSize = 512;
			secEncoder.setPpBlockSize((short)512);
		}
	}

	/**
	 * The headers are serialized with a zeroed hash placeholder and parsed back to get the
	 * communication and security headers, which are hashed together with the IV and padding.
	 */
	private void createHash() throws IOException, MiladorException {
		byte[] hashedOutput = new byte[HASHSIZE];
		secEncoder.setHashedOutput(hashedOutput);
		SecurityHashDecoder shd = new SecurityHashDecoder(
				new ByteArrayInputStream(secEncoder.getHeaders()));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(shd.getCommunicationHeader());
		bos.write(shd.getSecurityHeader());
		bos.write(iv);
		bos.write(randomPadding);
		byte[] temp = bos.toByteArray();
		Utilities.traceByteArray(this, temp, "Hash base");
		hash.setBlockSize(HASHSIZE);
		// This calls SymmetricCrypto.hashCode over the byte range, not Object.hashCode; the result
		// becomes commonHash.
		temp = hash.hashCode(temp, 0, temp.length);
		Utilities.traceByteArray(this, temp, "Hash");
		commonHash = temp;
	}

}
