package com.milador.infra.core.security.common;

import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.util.MiladorException;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Rijndael with 16- or 32-byte blocks (the cipher is Bouncy Castle's RijndaelEngine), chained
 * block by block from an initial vector (CBC, zero-filled to whole blocks; decrypt also reads a
 * result cut to the length encrypted, by ciphertext stealing), and a hash one block long built on
 * the cipher. Loaded by name through SymmetricCryptoFactory.
 */
public class Rijndael implements SymmetricCrypto {

	private static final SecureRandom RANDOM = new SecureRandom();

	private int blockSize = 16;

	private byte[] key = null;

	private byte[] iv = null;

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	/**
	 * null asks for a random vector of one block. A random vector already made for this block
	 * size is kept, so getInitialVector always gives the vector that encrypt uses.
	 */
	public void setInitialVector(byte[] iv) {
		if (iv != null) {
			this.iv = iv;
		} else if (this.iv == null || this.iv.length != blockSize) {
			this.iv = new byte[blockSize];
			RANDOM.nextBytes(this.iv);
		}
	}

	public byte[] getInitialVector() {
		return iv;
	}

	public byte[] encrypt(byte[] data, int offset, int length, byte[] randomPadding) throws MiladorException {
		int padLength = (randomPadding == null) ? 0 : randomPadding.length;
		byte[] buffer = new byte[wholeBlocks(padLength + length)];
		if (padLength > 0) {
			System.arraycopy(randomPadding, 0, buffer, 0, padLength);
		}
		System.arraycopy(data, offset, buffer, padLength, length);
		RijndaelEngine engine = engine(true, key);
		byte[] chain = chainStart();
		for (int pos = 0; pos < buffer.length; pos += blockSize) {
			for (int i = 0; i < blockSize; i++) {
				buffer[pos + i] ^= chain[i];
			}
			engine.processBlock(buffer, pos, buffer, pos);
			chain = new byte[blockSize];
			System.arraycopy(buffer, pos, chain, 0, blockSize);
		}
		return buffer;
	}

	/**
	 * Decrypts the whole blocks of the range. A longer range that ends in a partial block is an
	 * encrypt result with the zero fill's share of the next-to-last block left out (ciphertext
	 * stealing, CS1): the decryption of the last block gives that share back.
	 */
	public byte[] decrypt(byte[] data, int offset, int length) throws MiladorException {
		int part = length % blockSize;
		if (part != 0 && length > blockSize) {
			int cut = length - blockSize;
			byte[] last = new byte[blockSize];
			engine(false, key).processBlock(data, offset + cut, last, 0);
			byte[] whole = new byte[length - part + blockSize];
			System.arraycopy(data, offset, whole, 0, cut);
			System.arraycopy(last, part, whole, cut, blockSize - part);
			System.arraycopy(data, offset + cut, whole, length - part, blockSize);
			return Arrays.copyOf(decrypt(whole, 0, whole.length), length);
		}
		byte[] result = new byte[length - length % blockSize];
		RijndaelEngine engine = engine(false, key);
		byte[] chain = chainStart();
		for (int pos = 0; pos < result.length; pos += blockSize) {
			engine.processBlock(data, offset + pos, result, pos);
			for (int i = 0; i < blockSize; i++) {
				result[pos + i] ^= chain[i];
			}
			chain = new byte[blockSize];
			System.arraycopy(data, offset + pos, chain, 0, blockSize);
		}
		return result;
	}

	/**
	 * Davies-Meyer hash: each block of the message (with 0x80, zeros and the 64-bit bit length
	 * appended) is the key that encrypts the running value, which is then added (xor) to the
	 * result. The running value starts at zero; the key and the vector take no part.
	 */
	public byte[] hashCode(byte[] data, int offset, int length) throws MiladorException {
		byte[] message = new byte[wholeBlocks(length + 1 + 8)];
		System.arraycopy(data, offset, message, 0, length);
		message[length] = (byte) 0x80;
		long bits = length * 8L;
		for (int i = 0; i < 8; i++) {
			message[message.length - 1 - i] = (byte) (bits >>> (8 * i));
		}
		byte[] hash = new byte[blockSize];
		byte[] messageKey = new byte[blockSize];
		byte[] step = new byte[blockSize];
		for (int pos = 0; pos < message.length; pos += blockSize) {
			System.arraycopy(message, pos, messageKey, 0, blockSize);
			engine(true, messageKey).processBlock(hash, 0, step, 0);
			for (int i = 0; i < blockSize; i++) {
				hash[i] ^= step[i];
			}
		}
		return hash;
	}

	private int wholeBlocks(int length) {
		return (length + blockSize - 1) / blockSize * blockSize;
	}

	private byte[] chainStart() throws MiladorException {
		if (iv == null || iv.length != blockSize) {
			throw new MiladorException(" Rijndael: initial vector must be one block of " + blockSize + " bytes ");
		}
		return iv;
	}

	private RijndaelEngine engine(boolean forEncryption, byte[] engineKey) throws MiladorException {
		if (engineKey == null) {
			throw new MiladorException(" Rijndael: no key set ");
		}
		try {
			RijndaelEngine engine = new RijndaelEngine(blockSize * 8);
			engine.init(forEncryption, new KeyParameter(engineKey));
			return engine;
		} catch (IllegalArgumentException e) {
			throw new MiladorException(" Rijndael: block size " + blockSize + " or key length " + engineKey.length
					+ " not supported ", e);
		}
	}
}
