/*
 * Decodes a lookup request of communication type 0 through SecurityDataDecoder and, for encrypted
 * requests, decrypts the payload with a supplied key. Plain requests expose their payload at once.
 * Encrypted ones need a successful decrypt(key) before getPenProtocolInputStream or
 * getSymmetricKey, which otherwise throw ContentNotDecryptedException. decrypt rebuilds the
 * ciphertext, runs BlockDecryptor, recomputes the header hash from the headers, IV and recovered
 * padding, and compares it with the transmitted hash. It then passes that hash to the decryptor's
 * block-hash check.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.LookupRequestDecoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LookupRequestDecoderImpl implements LookupRequestDecoder {

	private SymmetricCrypto crypto = null;

	private SymmetricCrypto hash = null;

	private SecurityDataDecoder secDecoder = null;

	private boolean decrypted = false;

	private byte[] symKey = null;

	private byte[] randomPadding = null;

	private byte[] ppData = null;

	private byte[] commonHash = null;

	public LookupRequestDecoderImpl(InputStream data) throws IOException,
			MiladorException {
		secDecoder = new SecurityDataDecoder(data);
		
		// Any other type is rejected, so no other message kind is decoded as a lookup request.
		if (secDecoder.getCommunicationType() != 0) {
			throw new MiladorException("Invalid decoder for communication type "
					+ secDecoder.getCommunicationType());
		}
		
		try{
			crypto = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");
			hash = SymmetricCryptoFactory
					.create("com.milador.infra.core.security.common.Rijndael");

		}catch(Exception e){
			Log.logFatal(" Failed to initiate symmetric crypto : "+e);
			throw new MiladorException(" Failed to initiate symmetric crypto : "+e);
		}
	}

	public long getPenId() {
		return secDecoder.getPenId();
	}

	public long getRoundTripId() {
		return secDecoder.getSessionId();
	}

	public short getPenProtocolVersion() {
		return secDecoder.getPpVersion();
	}

	public short getPenProtocolBlockSize() {
		return secDecoder.getPpBlockSize();
	}

	public boolean isEncrypted() {
		// flag 2 marks encrypted content
		return (secDecoder.getEncryptionFlags() & 2) > 0;
	}

	public byte[] getSymmetricKey() throws ContentNotDecryptedException,
			MiladorException {
		if (!this.isEncrypted())
			throw new MiladorException("Content not encrypted");
		if (!decrypted)
			throw new ContentNotDecryptedException(
					" Symmetric key not available: ");

		return symKey;
	}

	public void decrypt(byte[] key) throws IOException, MiladorException {

		// The key is stored before any check, yet getSymmetricKey still refuses it until decrypted
		// is true.
		this.symKey = key;
		if (!this.isEncrypted())
			throw new MiladorException("Content not encrypted");

		// The cipher block size comes from the padding-size field, which the encoders fill with
		// their 16-byte block size.
		int encryptBlockSize = secDecoder.getRandomPaddingSize();
		int dataSize = secDecoder.getPenProtocolDataSize();
		crypto.setBlockSize(encryptBlockSize);
		crypto.setKey(symKey);
		crypto.setInitialVector(secDecoder.getIv());

		hash.setBlockSize(secDecoder.getHashSize());

		// The padding ciphertext is placed before the payload ciphertext in one array; for
		// example, 16 padding bytes plus 512 data bytes give 528.
		byte[] encData = new byte[secDecoder.getEncryptedPenData().length
				+ secDecoder.getEncryptedRandomPadding().length];
		System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0, encData, 0,
				secDecoder.getEncryptedRandomPadding().length);
		System.arraycopy(secDecoder.getEncryptedPenData(), 0, encData, secDecoder
				.getEncryptedRandomPadding().length, secDecoder
				.getEncryptedPenData().length);
		BlockDecryptor bd = new BlockDecryptor(encData, secDecoder
				.getPpBlockSize(), dataSize, crypto, hash);
		byte[] data = bd.getData();
		randomPadding = bd.getRandomPadding();
		// checkHash needs the padding recovered by the decryptor, and verifyHashes needs the
		// commonHash that checkHash sets, so these three steps must stay in this order.
		checkHash();
		bd.verifyHashes(commonHash);
		// Only the first dataSize bytes of the decrypted data are kept; with a declared size of
		// 100, bytes 0 to 99 are copied.
		ppData = new byte[dataSize];
		System.arraycopy(data, 0, ppData, 0, dataSize);
		// This is set only after both hash checks pass, so a mismatch leaves the content
		// unavailable.
		decrypted = true;

	}

	public InputStream getPenProtocolInputStream() throws IOException,
			MiladorException, ContentNotDecryptedException {
		if (this.isEncrypted()) {
			if (!decrypted)
				throw new ContentNotDecryptedException();
			return new ByteArrayInputStream(ppData);
		} else {
			return new ByteArrayInputStream(secDecoder.getPenProtocolData());
		}
	}

	/**
	 * The hash block size is set to the length of the received hash. The recomputed hash is then
	 * compared byte by byte, and the length check keeps the loop within both arrays.
	 */
	private void checkHash() throws IOException, MiladorException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byteStream.write(secDecoder.getCommunicationHeader());
		byteStream.write(secDecoder.getSecurityHeader());
		byteStream.write(secDecoder.getIv());
		byteStream.write(randomPadding);
		byte[] data = byteStream.toByteArray();
		Utilities.traceByteArray(this, data, "Hash base");
		byte[] receivedHash = secDecoder.getHashedOutput();
		Utilities.traceByteArray(this, receivedHash, "receivedHash");
		hash.setBlockSize(receivedHash.length);
		byte[] calculatedHash = hash.hashCode(data, 0, data.length);
		Utilities.traceByteArray(this, calculatedHash, "calculatedHash");
		if (calculatedHash.length != receivedHash.length) {
			throw new MiladorException("Hashcode length mismatch");
		}
		for (int i = 0; i < calculatedHash.length; i++) {
			if (calculatedHash[i] != receivedHash[i])
				throw new MiladorException("Hashcode mismatch");
		}
		commonHash = calculatedHash;
	}

	/**
	 * Fixed at 0, the only type the constructor accepts.
	 */
	public byte getCommunicationType() {
		return 0;
	}

}
