/*
 * Performs raw RSA exponentiation on a byte array with the key it holds. A PrivateKey is worked
 * through the Chinese remainder theorem using its precomputed CRT values, while a PublicKey uses a
 * plain modPow. initialize copies the key's numbers into the BigInteger fields, and setKey also
 * clears the key of the other kind. When both keys are set, encrypt uses the private key and
 * getKey returns it.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.AsymmetricKey;
import com.milador.infra.core.security.EncryptionFailedException;
import com.milador.infra.core.security.Encryptor;
import com.milador.infra.core.security.KeyNotFoundException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.util.Log;

import java.math.BigInteger;

public class EncryptorImpl implements Encryptor {

  private PrivateKey privKey = null;
  private PublicKey pubKey = null;
  private BigInteger e = null;
  private BigInteger n = null;
  private BigInteger p = null;
  private BigInteger q = null;

  /**
   * A key of neither kind is only logged, which leaves both keys null, so every later encrypt call
   * throws EncryptionFailedException.
   */
  public EncryptorImpl(AsymmetricKey key) {

    try {
      initialize(key);
    } catch (KeyNotFoundException exception) {
      Log.logError(" Invalid asymmetric key type ");
    }
  }


  public byte[] encrypt(byte[] data) throws EncryptionFailedException {

    BigInteger m = null;
    BigInteger result;

    // Signum 1 reads the bytes as an unsigned big-endian number, and an empty array gives zero.
    m = new BigInteger(1, data);

    if (privKey != null) {

      // private key operation via the Chinese remainder theorem
      BigInteger sp = m.mod(p).modPow(privKey.getDp(), p);
      // Each half reduces m first and uses the shorter exponents dp and dq, so both powers are
      // taken modulo a prime rather than modulo n.
      BigInteger sq = m.mod(q).modPow(privKey.getDq(), q);

      // Recombines the halves as sp + p*((u*(sq - sp + q)) mod q), where u = p^-1 mod q;
      // BigInteger.mod returns 0..q-1, so the sum stays in 0..n-1. With p=5, q=11, exponent 7 and
      // m=2: sp = 2^3 mod 5 = 3, sq = 2^7 mod 11 = 7 and u = 9; then 9*15 mod 11 = 3 and the
      // result is 3 + 3*5 = 18, which equals 2^7 mod 55.
      result = sp.add(privKey.getU().multiply(sq.add(q).subtract(sp)).mod(q).multiply(p));
    }

    else if (pubKey != null) {
      result = m.modPow(e, n);
    }

    else {
      throw new EncryptionFailedException(" Invalid asymmetric key type ");
    }

    if (result.compareTo(BigInteger.ZERO) < 0) {
      result = result.add(n).mod(n);
    }

    // The output is not padded to the modulus length, so a result with leading zero bytes comes
    // back shorter. A zero result yields an empty array once its single zero byte is dropped.
    byte[] resultArray = result.toByteArray();

    // drop the sign byte added by toByteArray()
    if (resultArray[0] == 0) {
      byte[] tmp = resultArray;
      resultArray = new byte[tmp.length - 1];
      System.arraycopy(tmp, 1, resultArray, 0, tmp.length - 1);
    }

    return resultArray;
  }

  public AsymmetricKey getKey() {
    if (privKey != null) {
      return privKey;
    }
    return pubKey;
  }

  /**
   * Clearing the other field makes the new key the only one that encrypt and getKey use.
   */
  public void setKey(AsymmetricKey key) {
    try {
      initialize(key);

      if (key instanceof PrivateKey) {
        pubKey = null;
      } else {
        privKey = null;
      }
    } catch (KeyNotFoundException exception) {
      Log.logError(" Invalid asymmetric key type. No key set.");
    }
  }

  /**
   * Called on its own, this does not clear a key of the other kind set earlier, so an earlier
   * private key still wins in encrypt.
   */
  public void initialize(AsymmetricKey asymmetricKey) throws KeyNotFoundException {

    if (asymmetricKey instanceof PrivateKey) {
      privKey = (PrivateKey) asymmetricKey;
      e = new BigInteger(1, privKey.getExponent());
      p = new BigInteger(1, privKey.getPrimeP());
      q = new BigInteger(1, privKey.getPrimeQ());
      n = p.multiply(q);
    }

    else if (asymmetricKey instanceof PublicKey) {
      pubKey = (PublicKey) asymmetricKey;
      e = new BigInteger(1, pubKey.getExponent());
      n = new BigInteger(1, pubKey.getModulus());
    } else {
      throw new KeyNotFoundException();
    }
  }
}
