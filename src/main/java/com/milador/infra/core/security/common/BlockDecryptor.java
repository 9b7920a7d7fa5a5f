package com.milador.infra.core.security.common;

import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.util.MiladorException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Decrypts what BlockEncryptor made: encrypted random padding followed by the encrypted blocks.
 * The crypto holds key and initial vector (one cipher block long, as is the padding), the hash
 * object the block hash size.
 */
public class BlockDecryptor {

	private byte[] data;

	private byte[] randomPadding;

	private SymmetricCrypto hash;

	// per block: {offset, length} in blocks, and the hash received for it
	private ArrayList blocks = new ArrayList();

	private byte[] plainBlocks;

	public BlockDecryptor(byte[] cipher, short blockSize, int dataSize, SymmetricCrypto crypto, SymmetricCrypto hash)
			throws MiladorException {
		this.hash = hash;
		// the padding is one cipher block, as long as the initial vector; a hash is as long as
		// any hash the hash object makes
		int padSize = crypto.getInitialVector().length;
		int hashSize = hash.hashCode(cipher, 0, 0).length;
		byte[] plain = crypto.decrypt(cipher, 0, cipher.length);
		int step = (blockSize > 0) ? blockSize : Math.max(dataSize, 1);
		int count = (blockSize > 0) ? (dataSize + step - 1) / step : 1;
		if (dataSize < 0 || plain.length < (long) padSize + dataSize + (long) hashSize * count) {
			throw new MiladorException(" BlockDecryptor: encrypted data shorter than its blocks ");
		}
		randomPadding = new byte[padSize];
		System.arraycopy(plain, 0, randomPadding, 0, padSize);
		plainBlocks = new byte[dataSize];
		int in = padSize;
		for (int pos = 0; pos < dataSize || (pos == 0 && count == 1); pos += step) {
			int length = Math.min(step, dataSize - pos);
			System.arraycopy(plain, in, plainBlocks, pos, length);
			byte[] received = new byte[hashSize];
			System.arraycopy(plain, in + length, received, 0, hashSize);
			blocks.add(new Object[] {new int[] {pos, length}, received});
			in += length + hashSize;
		}
		data = new byte[dataSize];
		System.arraycopy(plainBlocks, 0, data, 0, dataSize);
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getRandomPadding() {
		return randomPadding;
	}

	/**
	 * Checks the hash of every block against the common hash it was made with.
	 */
	public void verifyHashes(byte[] commonHash) throws MiladorException {
		for (int i = 0; i < blocks.size(); i++) {
			Object[] block = (Object[]) blocks.get(i);
			int[] range = (int[]) block[0];
			byte[] received = (byte[]) block[1];
			hash.setBlockSize(received.length);
			if (!Arrays.equals(received, blockHash(hash, commonHash, plainBlocks, range[0], range[1]))) {
				throw new MiladorException("Hashcode mismatch in data block " + i);
			}
		}
	}

	static byte[] blockHash(SymmetricCrypto hash, byte[] commonHash, byte[] data, int offset, int length)
			throws MiladorException {
		ByteArrayOutputStream base = new ByteArrayOutputStream();
		base.write(commonHash, 0, commonHash.length);
		base.write(data, offset, length);
		byte[] bytes = base.toByteArray();
		return hash.hashCode(bytes, 0, bytes.length);
	}
}
