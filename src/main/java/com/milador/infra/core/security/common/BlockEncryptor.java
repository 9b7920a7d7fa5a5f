package com.milador.infra.core.security.common;

import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;

/**
 * Encrypts data in blocks that each carry a hash. The data is zero-filled to whole cipher blocks
 * (the random padding is one cipher block) and cut into blocks of blockSize bytes (0: one block);
 * each block is followed by hash.hashCode(common hash + block), where the common hash is the hash
 * object's initial vector. Random padding, blocks and hashes are encrypted in one chain.
 */
public class BlockEncryptor {

	private byte[] encryptedArray;

	private byte[] encryptedRandomPadding;

	public BlockEncryptor(byte[] data, short blockSize, byte[] randomPadding, SymmetricCrypto crypto,
			SymmetricCrypto hash) throws MiladorException {
		int paddedSize = (data.length + randomPadding.length - 1) / randomPadding.length * randomPadding.length;
		byte[] padded = new byte[paddedSize];
		System.arraycopy(data, 0, padded, 0, data.length);
		byte[] commonHash = hash.getInitialVector();
		int step = (blockSize > 0) ? blockSize : Math.max(paddedSize, 1);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int pos = 0; pos < paddedSize || (pos == 0 && blockSize <= 0); pos += step) {
			int length = Math.min(step, paddedSize - pos);
			body.write(padded, pos, length);
			byte[] blockHash = BlockDecryptor.blockHash(hash, commonHash, padded, pos, length);
			body.write(blockHash, 0, blockHash.length);
		}
		byte[] plain = body.toByteArray();
		byte[] encrypted = crypto.encrypt(plain, 0, plain.length, randomPadding);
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
