/*
 * Holds an RSA public key as unsigned big-endian byte arrays for the exponent and modulus, plus a
 * key id, which EncryptorImpl turns back into BigIntegers. Two keys are equal when the id and both
 * arrays match.
 */
package com.milador.infra.core.security.common;

import com.milador.infra.core.security.PublicKey;

import java.util.Arrays;

public class PublicKeyImpl implements PublicKey {

  private byte[] modulus;
  private byte[] exponent;
  private int id;

  /**
   * Both arrays must be non-empty. A single leading zero byte, like the sign byte
   * BigInteger.toByteArray adds when the top bit is set, is removed, so a 1024-bit modulus given
   * as 129 bytes is stored as 128. The getters return these stored arrays directly.
   */
  public PublicKeyImpl(byte[] exp, byte[] mod, int id) {

    if (exp[0] == 0) {
      exponent = new byte[exp.length - 1];
      System.arraycopy(exp, 1, exponent, 0, exponent.length);
    } else {
      exponent = new byte[exp.length];
      System.arraycopy(exp, 0, exponent, 0, exponent.length);
    }

    if (mod[0] == 0) {
      modulus = new byte[mod.length - 1];
      System.arraycopy(mod, 1, modulus, 0, modulus.length);
    } else {
      modulus = new byte[mod.length];
      System.arraycopy(mod, 0, modulus, 0, modulus.length);
    }

    this.id = id;
  }


  public byte[] getModulus() {
    return modulus;
  }

  public byte[] getExponent() {
    return exponent;
  }

  public int getKeyId() {
    return id;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof PublicKey)) {
      return false;
    }

    PublicKey key = (PublicKey) obj;

    if (this.getKeyId() != key.getKeyId()) {
      return false;
    }

    if (!Arrays.equals(this.getExponent(), key.getExponent())) {
      return false;
    }

    if (!Arrays.equals(this.getModulus(), key.getModulus())) {
      return false;
    }

    return true;
  }
}
