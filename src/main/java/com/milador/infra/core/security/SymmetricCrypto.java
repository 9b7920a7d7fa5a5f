package com.milador.infra.core.security;

import com.milador.util.MiladorException;

/**
 * Symmetric block cipher with chaining from an initial vector, and a hash built on the cipher.
 */
public interface SymmetricCrypto {

	/**
	 * Sets the cipher block size in bytes; it is also the length of hashCode's output.
	 */
	void setBlockSize(int blockSize);

	void setKey(byte[] key);

	/**
	 * null makes a new random initial vector of one block.
	 */
	void setInitialVector(byte[] iv);

	byte[] getInitialVector();

	/**
	 * Encrypts randomPadding followed by the data, zero-filled to whole blocks. The first
	 * randomPadding.length bytes of the result are the encrypted padding.
	 */
	byte[] encrypt(byte[] data, int offset, int length, byte[] randomPadding) throws MiladorException;

	/**
	 * Decrypts whole blocks, with the current key and initial vector. Data that ends in a partial
	 * block is an encrypt result cut to the length encrypted by ciphertext stealing: the zero
	 * fill's share of the next-to-last block left out.
	 */
	byte[] decrypt(byte[] data, int offset, int length) throws MiladorException;

	/**
	 * Hash of the bytes, one block long.
	 */
	byte[] hashCode(byte[] data, int offset, int length) throws MiladorException;
}
