/*
 * Holds an RSA private key as unsigned big-endian byte arrays for the exponent and the primes p
 * and q, plus a key id. At construction it derives the CRT values dp, dq and u that EncryptorImpl
 * reads for its private-key operation. Equality compares only the id and the three arrays, since
 * the CRT values follow from them.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.PrivateKey;

import java.math.BigInteger;
import java.util.Arrays;

public class PrivateKeyImpl implements PrivateKey {

  private byte[] primeP;
  private byte[] primeQ;
  private byte[] exponent;
  private int id;
  private BigInteger dp;
  private BigInteger dq;
  private BigInteger u;

  /**
   * Each array must be non-empty. One leading zero byte, such as the sign byte from
   * BigInteger.toByteArray, is dropped and the rest copied, so later changes to the caller's
   * arrays do not reach the key; the getters return these internal arrays themselves.
   */
  public PrivateKeyImpl(byte[] exp, byte[] p, byte[] q, int id) {

    if (exp[0] == 0) {
      exponent = new byte[exp.length - 1];
      System.arraycopy(exp, 1, exponent, 0, exponent.length);
    } else {
      exponent = new byte[exp.length];
      System.arraycopy(exp, 0, exponent, 0, exponent.length);
    }

    if (p[0] == 0) {
      primeP = new byte[p.length - 1];
      System.arraycopy(p, 1, primeP, 0, primeP.length);
    } else {
      primeP = new byte[p.length];
      System.arraycopy(p, 0, primeP, 0, primeP.length);
    }

    if (q[0] == 0) {
      primeQ = new byte[q.length - 1];
      System.arraycopy(q, 1, primeQ, 0, primeQ.length);
    } else {
      primeQ = new byte[q.length];
      System.arraycopy(q, 0, primeQ, 0, primeQ.length);
    }

    this.id = id;

    initCrt();
  }


  public byte[] getPrimeP() {
    return primeP;
  }

  public byte[] getPrimeQ() {
    return primeQ;
  }

  public byte[] getExponent() {
    return exponent;
  }

  public int getKeyId() {
    return id;
  }

  public BigInteger getDp() {
    return dp;
  }

  public BigInteger getDq() {
    return dq;
  }

  public BigInteger getU() {
    return u;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PrivateKey)) {
      return false;
    }

    PrivateKey key = (PrivateKey) obj;

    if (this.getKeyId() != key.getKeyId()) {
      return false;
    }

    if (!Arrays.equals(this.getExponent(), key.getExponent())) {
      return false;
    }

    if (!Arrays.equals(this.getPrimeP(), key.getPrimeP())) {
      return false;
    }

    if (!Arrays.equals(this.getPrimeQ(), key.getPrimeQ())) {
      return false;
    }

    return true;
  }

  // precomputes the CRT parameters used for private key operations
  private void initCrt() {

    BigInteger e = new BigInteger(1, exponent);
    BigInteger p = new BigInteger(1, primeP);
    BigInteger q = new BigInteger(1, primeQ);

    // With p=5, q=11 and exponent 7: dp = 7 mod 4 = 3, dq = 7 mod 10 = 7, and u = 9 because 5*9 =
    // 45 = 4*11 + 1.
    dp = e.mod(p.subtract(BigInteger.ONE));

    dq = e.mod(q.subtract(BigInteger.ONE));

    // modInverse throws ArithmeticException when p has no inverse mod q, for example when p equals
    // q.
    u = p.modInverse(q);
  }
}
