package com.milador.infra.core.security.common;

import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Encrypts data in blocks that each carry a hash. The data is cut into blocks of blockSize bytes
 * (0: one block); each block is followed by hash.hashCode(common hash + block), where the common
 * hash is the hash object's initial vector. Random padding (one cipher block), blocks and hashes
 * are encrypted in one chain, which the cipher zero-fills to whole cipher blocks.
 */
public class BlockEncryptor {

	private byte[] encryptedArray;

	private byte[] encryptedRandomPadding;

	public BlockEncryptor(byte[] data, short blockSize, byte[] randomPadding, SymmetricCrypto crypto,
			SymmetricCrypto hash) throws MiladorException {
		this(data, blockSize, randomPadding, crypto, hash, true);
	}

	/**
	 * wholeBlocks false (3.0, whose decoders take the data length from the encrypted length) cuts
	 * the result to the length encrypted by ciphertext stealing: the last cipher block moves over
	 * the zero fill's share of the one before.
	 */
	public BlockEncryptor(byte[] data, short blockSize, byte[] randomPadding, SymmetricCrypto crypto,
			SymmetricCrypto hash, boolean wholeBlocks) throws MiladorException {
		byte[] commonHash = hash.getInitialVector();
		int step = (blockSize > 0) ? blockSize : Math.max(data.length, 1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int pos = 0; pos < data.length || (pos == 0 && blockSize <= 0); pos += step) {
			int length = Math.min(step, data.length - pos);
			body.write(data, pos, length);
			byte[] blockHash = BlockDecryptor.blockHash(hash, commonHash, data, pos, length);
			body.write(blockHash, 0, blockHash.length);
		}
		byte[] plain = body.toByteArray();
		byte[] encrypted = crypto.encrypt(plain, 0, plain.length, randomPadding);
		int length = randomPadding.length + plain.length;
		if (!wholeBlocks && encrypted.length > length) {
			int block = randomPadding.length;
			System.arraycopy(encrypted, encrypted.length - block, encrypted, length - block, block);
			encrypted = Arrays.copyOf(encrypted, length);
		}
		encryptedRandomPadding = new byte[randomPadding.length];
		System.arraycopy(encrypted, 0, encryptedRandomPadding, 0, randomPadding.length);
		encryptedArray = new byte[encrypted.length - randomPadding.length];
		System.arraycopy(encrypted, randomPadding.length, encryptedArray, 0, encryptedArray.length);
	}

	public byte[] getEncryptedArray() {
		return encryptedArray;
	}

	public byte[] getEncryptedRandomPadding() {
		return encryptedRandomPadding;
	}
}
