/*
 * Produces a Signature from a random value and its double encryption, first with the public
 * encryption key and then with the private signing key. The constructor and both setters call
 * initialize, which rebuilds the two encryptors and the cached moduli so they match the current
 * keys. getSignature compares only leading bytes to keep the random value and the intermediate
 * result below the moduli they are next encrypted under. It retries with new random values until
 * both tests pass. RandomGenerator supplies the random bytes, and Utilities traces intermediate
 * values when tracing is on.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.Encryptor;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.Signer;
import com.milador.infra.core.security.SigningFailedException;
import com.milador.util.Log;

import java.math.BigInteger;

/**
 * Implementation when signing
 * 
 * Computes z and c and stores in Signature object.
 *
 */
public class SignerImpl implements Signer {

	private PrivateKey signingKey;

	private PublicKey encryptionKey;
	/**
	 * Signing modulus computed as P*Q from the private key, without BigInteger's leading sign
	 * byte.
	 */
	private byte[] signModulus;
	/**
	 * Modulus of the public encryption key, as the key returns it.
	 */
	private byte[] encryptionKeyModulus;
	private Encryptor pubEnc;
	private Encryptor privEnc;

	private RandomGenerator generator;

	/**
	 * Both keys must be non-null, because initialize dereferences them at once.
	 */
	public SignerImpl(PrivateKey signingKey, PublicKey encryptionKey) {
		this.signingKey = signingKey;
		this.encryptionKey = encryptionKey;
		generator = new RandomGenerator();
		initialize();
	}

	/**
	 * @see com.milador.infra.core.security.Signer#getSigningKey()
	 */
	public PrivateKey getSigningKey() {
		return signingKey;
	}

	/**
	 * @see com.milador.infra.core.security.Signer#getEncryptionKey()
	 */
	public PublicKey getEncryptionKey() {
		return encryptionKey;
	}

	/**
	 * @see com.milador.infra.core.security.Signer#setSigningKey(com.milador.infra.core.security.PrivateKey)
	 */
	public void setSigningKey(PrivateKey signingKey) {
		this.signingKey = signingKey;
		initialize();
	}

	/**
	 * @see com.milador.infra.core.security.Signer#setEncryptionKey(com.milador.infra.core.security.PublicKey)
	 */
	public void setEncryptionKey(PublicKey encryptionKey) {
		this.encryptionKey = encryptionKey;
		initialize();
	}

	/**
	 * @see com.milador.infra.core.security.Signer#getSignature()
	 */
	public Signature getSignature() throws SigningFailedException {
		try {
			byte[] randomValue;
			// The random length is the shorter modulus length rounded down to a multiple of 4, as
			// getRandom requires; moduli of 130 and 131 bytes give 128.
			int length = (signModulus.length < encryptionKeyModulus.length)
					? signModulus.length
					: encryptionKeyModulus.length;
			if ((length % 4) != 0) {
				length -= (length % 4);
			}
			byte[] middleEncryptedValue;
			byte signModulusUnsignedHigh;
			byte signModulusUnsignedLow;
			short signModulusUnsigned;
			byte randomValueUnsignedHigh;
			byte randomValueUnsignedLow;
			short randomValueUnsigned;
			byte encryptionKeyModulusUnsignedHigh;
			byte encryptionKeyModulusUnsignedLow;
			short encryptionKeyModulusUnsigned;
			do {
				randomValue = generator.getRandom(length);
				//Generate a correct size random number
				encryptionKeyModulusUnsignedHigh = (byte) ((encryptionKeyModulus[0] & 0x80) >>> 7);
				encryptionKeyModulusUnsignedLow = (byte) (encryptionKeyModulus[0] & 0x7f);
				//Unsign the modulus so we make sure the random number is not too large for the application public encryption key
				encryptionKeyModulusUnsigned = (short) ((short) encryptionKeyModulusUnsignedLow + (short) (encryptionKeyModulusUnsignedHigh * 128));
				randomValueUnsignedHigh = (byte) ((randomValue[0] & 0x80) >>> 7);
				randomValueUnsignedLow = (byte) (randomValue[0] & 0x7f);
				randomValueUnsigned = (short) ((short) randomValueUnsignedLow + (short) (randomValueUnsignedHigh * 128));
				// Only leading bytes are compared, and equality counts as too large.
				while (randomValueUnsigned >= encryptionKeyModulusUnsigned) {
					//Shift the random number for safety
					randomValue[0] = (byte) ((randomValue[0] & 0xff) >>> 1);
					if (randomValue[0] == 0) {
						//Don't pad with zeros, try another random number
						randomValue = generator.getRandom(length);
					}
					randomValueUnsignedHigh = (byte) ((randomValue[0] & 0x80) >>> 7);
					randomValueUnsignedLow = (byte) (randomValue[0] & 0x7f);
					randomValueUnsigned = (short) ((short) randomValueUnsignedLow + (short) (randomValueUnsignedHigh * 128));
				}

				//Encrypt with the application public key
				middleEncryptedValue = pubEnc.encrypt(randomValue);
				// The same unsigned leading-byte test, now for the intermediate value against the
				// signing modulus; failing it restarts the outer loop with a new random value.
				signModulusUnsignedHigh = (byte) ((signModulus[0] & 0x80) >>> 7);
				signModulusUnsignedLow = (byte) (signModulus[0] & 0x7f);
				signModulusUnsigned = (short) ((short) signModulusUnsignedLow + (short) (signModulusUnsignedHigh * 128));
				randomValueUnsignedHigh = (byte) ((middleEncryptedValue[0] & 0x80) >>> 7);
				randomValueUnsignedLow = (byte) (middleEncryptedValue[0] & 0x7f);
				randomValueUnsigned = (short) ((short) randomValueUnsignedLow + (short) (randomValueUnsignedHigh * 128));
				
				//Make sure the new random number (c value) doesn't also exceed the lookup server key modulus
			} while (randomValueUnsigned >= signModulusUnsigned);

			// sign
			byte[] finalEncryptedValue = privEnc.encrypt(middleEncryptedValue);
			// These lines produce output only when tracing is enabled for this object.
			Utilities.traceByteArray(this, randomValue, "randomValue");
			Utilities.traceByteArray(this, middleEncryptedValue, "middleEncryptedValue");
			Utilities.traceByteArray(this, finalEncryptedValue, "finalEncryptedValue");
			Utilities.traceByteArray(this, this.encryptionKeyModulus, "Application key modulus");
			Utilities.traceByteArray(this, this.signModulus, "Lookup server key modulus");
			// The signature keeps the plain random value, the doubly encrypted one and both key
			// ids.
			return new SignatureImpl(
				randomValue,
				finalEncryptedValue,
				signingKey.getKeyId(),
				encryptionKey.getKeyId());
		} catch (Exception e) {
			// Any failure, including an encryption error, is logged and rethrown as
			// SigningFailedException without its cause.
			Log.logFatal(" Error when signing " + e);
			throw new SigningFailedException();
		}
	}

	/**
	 * Must run after any key change, since the encryptors and both moduli cache values derived
	 * from the keys.
	 */
	private void initialize() {
		pubEnc = new EncryptorImpl(encryptionKey);
		privEnc = new EncryptorImpl(signingKey);
		// BigInteger.toByteArray prepends 0x00 when the product's top bit is set; left in place,
		// it would make getSignature's leading-byte tests compare against zero.
		byte[] signModulusTmp =
			new BigInteger(1, signingKey.getPrimeP()).multiply(
				new BigInteger(1, signingKey.getPrimeQ())).toByteArray();

		// Drop the leading sign byte of the modulus
		if (signModulusTmp[0] == 0) {
			byte[] signModulus = new byte[signModulusTmp.length - 1];
			System.arraycopy(signModulusTmp, 1, signModulus, 0, signModulus.length);
			this.signModulus = signModulus;
		} else {
			this.signModulus = signModulusTmp;
		}
		encryptionKeyModulus = encryptionKey.getModulus();
	}

}
