/*
 * Builds a lookup request of communication type 0. Callers set the ids, protocol version and block
 * size, write the payload through getPenProtocolOutputStream, optionally call encrypt(key), and
 * then call encode(). encode never encrypts by itself, so the request is sent plain unless encrypt
 * ran first. Both ciphers are created once in the constructor; if creation fails, the error is
 * only logged and crypto and hash stay null.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.LookupRequestEncoder;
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

public class LookupRequestEncoderImpl implements LookupRequestEncoder {

	/**
	 * Cipher block size in bytes, also used as the random padding length recorded in the header.
	 */
	private static final int ENCRYPT_BLOCKSIZE = 16;

	/**
	 * Hash length in bytes; createHash writes a zeroed placeholder of this size before the headers
	 * are serialized.
	 */
	private static final int HASHSIZE = 32;

	private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();

	private SymmetricCrypto crypto = null;

	private SymmetricCrypto hash = null;

	private SecurityDataEncoder secEncoder = null;

	private byte[] iv = null;

	private byte[] randomPadding = null;

	private byte[] ppData = null;

	private byte[] encPpData = null;

	private byte[] commonHash = null;

	/**
	 * Remains 0 until setPenProtocolBlockSize is called; initiate turns 0 into 512.
	 */
	private short ppBlockSize = 0;

	public LookupRequestEncoderImpl() {
		secEncoder = new SecurityDataEncoder();
		secEncoder.setCommunicationType((byte) 0);
		try{
			crypto = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
		}catch(Exception e){
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
		}
	}

	public void setPenId(long id) {
		secEncoder.setPenId(id);
	}

	public void setRoundTripId(long id) {
		secEncoder.setSessionId(id);
	}

	public void setPenProtocolVersion(short version) {
		secEncoder.setPpVersion(version);
	}

	public void setPenProtocolBlockSize(short size) {
		secEncoder.setPpBlockSize(size);
		ppBlockSize = size;
	}

	/**
	 * The order matters: the IV and padding must exist before hashing, and the hash IV must be set
	 * to commonHash before BlockEncryptor runs.
	 */
	public void encrypt(byte[] key) throws MiladorException, IOException {
		this.initiate(key);
		this.createHash();
		hash.setInitialVector(commonHash);
		BlockEncryptor be = new BlockEncryptor(ppData, ppBlockSize,
				randomPadding, crypto, hash);
		encPpData = be.getEncryptedArray();
		// The unpadded payload length is passed alongside the ciphertext.
		secEncoder.setEncryptedPenData(encPpData, ppData.length);
		byte[] erp = be.getEncryptedRandomPadding();
		secEncoder.setEncryptedRandomPadding(erp);
	}

	/**
	 * Every returned stream writes into the same buffer, in call order.
	 */
	public OutputStream getPenProtocolOutputStream() throws IOException {
		return new DataOutputStream(protocolStream);
	}

	public byte[] encode() throws IOException, MiladorException {
		// flag 2 marks encrypted content
		if ((secEncoder.getEncryptionFlags() & 2) > 0) {
			secEncoder.setHashedOutput(commonHash);
		} else {
			secEncoder.setPenProtocolData(protocolStream.toByteArray());
		}
		return secEncoder.getBytes();
	}

	private void initiate(byte[] key) throws IOException, MiladorException {
		secEncoder.setEncryptionFlag((byte) 2);
		// This snapshot is what gets encrypted; writes made after this point are ignored.
		ppData = protocolStream.toByteArray();
		secEncoder.setPenProtocolDataSize(ppData.length);
		
		crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
		crypto.setKey(key);
		crypto.setInitialVector(null);
		hash.setBlockSize(HASHSIZE);
		// The IV held by crypto after setInitialVector(null) is read back and written into the
		// header.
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
		// A block size of 0 becomes 512 both here and in the header.
		if (ppBlockSize == 0x00) {
			ppBlockSize = 512;
			secEncoder.setPpBlockSize((short)512);
		}
	}

	/**
	 * The headers are serialized with a zeroed hash placeholder and parsed back, and their
	 * communication and security parts are hashed together with the IV and padding.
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
		// This is SymmetricCrypto.hashCode over the byte range; the result is used as the hash IV
		// and placed in the header by encode.
		temp = hash.hashCode(temp, 0, temp.length);
		Utilities.traceByteArray(this, temp, "Hash");
		commonHash = temp;
	}

}
