/*
 * Parses the security data that follows a security header; the header fields and the requestData
 * stream come from SecurityHeaderDecoder. The constructor reads the header through the superclass,
 * then picks a body layout by communication type 0 to 3, and any other type leaves every body
 * field null. In each layout, encryption flag 2 chooses between two bodies: an IV, encrypted
 * random padding, hashed output and encrypted pen data, or the plain pen protocol data alone. Type
 * 1 adds an application modulus and exponent when flag 8 is set, and type 2 reads a key transport
 * block first. Header sizes are checked before arrays are made, and pen data over the size limit
 * is skipped.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Helper class to read the security data following the security header
 */

public final class SecurityDataDecoder extends SecurityHeaderDecoder implements Serializable {

  /**
   * Filled only for unencrypted content, or set to an empty array when the declared size is over
   * the limit.
   */
  private byte[] penProtocolData = null;
  /**
   * Encrypted padded pen data followed by its per-block hashes; it stays null when the data is
   * skipped.
   */
  private byte[] encryptedPenData = null;
  private byte[] encRndPad = null;
  private byte[] appModulo = null;
  private byte[] appExponent = null;
  private byte[] keyTransport = null;
  private byte[] iv = null;
  private byte[] hashedOutput = null;

  public SecurityDataDecoder(InputStream dataReceiver) throws IOException, MiladorException {
    super(dataReceiver);

    // No default branch, so an unknown type reads no body at all.
    switch (getCommunicationType()) {
      case 0:
        parseSecurityData00();
        break;
      case 1:
        parseSecurityData01();
        break;
      case 2:
        parseSecurityData02();
        break;
      case 3:
        parseSecurityData03();
        break;
    }

  }

  // ---------------------------------------------------------
  // SecurityDataDecoder 0
  // ---------------------------------------------------------
  private void parseSecurityData00() throws IOException {

    if ((getEncryptionFlags() & 2) > 0) {

      // Sizes are checked before any allocation, so a negative size throws IOException rather than
      // NegativeArraySizeException.
      checkSizes();
      iv = new byte[getIvSize()];
      requestData.readFully(iv, 0, iv.length);

      encRndPad = new byte[getRandomPaddingSize()];
      requestData.readFully(encRndPad, 0, encRndPad.length);

      hashedOutput = new byte[getHashSize()];
      requestData.readFully(hashedOutput, 0, hashedOutput.length);

      readEncryptedPPData();

    } else {
      readPPData();
    }
  }

  // ---------------------------------------------------------
  // SecurityDataDecoder 1
  // ---------------------------------------------------------
  private void parseSecurityData01() throws IOException {

    if ((getEncryptionFlags() & 2) > 0) {

      // encryptionSpecificData
      checkSizes();
      iv = new byte[getIvSize()];
      requestData.readFully(iv, 0, iv.length);

      // The modulus is read before the exponent, which is the same order checkHash and createHash
      // hash them in.
      if ((getEncryptionFlags() & 8) > 0) {
        appModulo = new byte[getAppModuloSize()];
        requestData.readFully(appModulo, 0, appModulo.length);

        appExponent = new byte[getAppExponentSize()];
        requestData.readFully(appExponent, 0, appExponent.length);
      }

      encRndPad = new byte[getRandomPaddingSize()];
      requestData.readFully(encRndPad, 0, encRndPad.length);

      hashedOutput = new byte[getHashSize()];
      requestData.readFully(hashedOutput, 0, hashedOutput.length);

      readEncryptedPPData();

    } else {

      readPPData();
    }

  }

  // ---------------------------------------------------------
  // SecurityDataDecoder 2
  // ---------------------------------------------------------
  private void parseSecurityData02() throws IOException {

    if ((getEncryptionFlags() & 2) > 0) {

      // encryptionSpecificData
      short ktSize = getKeyTransportSize();

      // The key transport comes before the IV; a size of zero or less reads nothing and leaves the
      // field null.
      if (ktSize > 0) {
        keyTransport = new byte[ktSize];
        requestData.readFully(keyTransport, 0, keyTransport.length);
      }

      checkSizes();
      iv = new byte[getIvSize()];
      requestData.readFully(iv, 0, iv.length);

      encRndPad = new byte[getRandomPaddingSize()];
      requestData.readFully(encRndPad, 0, encRndPad.length);

      hashedOutput = new byte[getHashSize()];
      requestData.readFully(hashedOutput, 0, hashedOutput.length);

      readEncryptedPPData();

    } else {

      readPPData();
    }

  }

  // ---------------------------------------------------------
  // SecurityDataDecoder 3
  // ---------------------------------------------------------
  private void parseSecurityData03() throws IOException {

    if ((getEncryptionFlags() & 2) > 0) {

      // encryptionSpecificData
      checkSizes();
      iv = new byte[getIvSize()];
      requestData.readFully(iv, 0, iv.length);

      encRndPad = new byte[getRandomPaddingSize()];
      requestData.readFully(encRndPad, 0, encRndPad.length);

      hashedOutput = new byte[getHashSize()];
      requestData.readFully(hashedOutput, 0, hashedOutput.length);

      readEncryptedPPData();

    } else {

      readPPData();
    }

  }

  private void readEncryptedPPData() throws IOException {
    // The int plus short sum can overflow to a negative value. A negative value passes the limit
    // test, so the negative check inside the branch catches it.
    int ppDataSize = getPenProtocolDataSize() + getTicketSize();
    if (ppDataSize < 4194304) {
      byte rndPadSize = getRandomPaddingSize();
      short hashSize = getHashSize();
      short ppBlockSize = getPpBlockSize();
      // rndPadSize must be positive because it is the divisor in the body size calculation.
      if (ppDataSize < 0 || rndPadSize <= 0 || hashSize < 0 || ppBlockSize < 0) {
        throw new IOException("SecureDataDecoder: invalid sizes in security header");
      }
      // A zero block size means one hash covers the whole of the data.
      int hashIterations = 1;
      if (ppBlockSize != 0) {
        hashIterations = (int) Math.ceil((double) ppDataSize / (double) ppBlockSize);
      }

      // data padded up to the padding size plus one hash per pen protocol block
      long bodySize = (long) ppDataSize + (ppDataSize % rndPadSize != 0 ? rndPadSize - ppDataSize
          % rndPadSize : 0) + (long) hashSize * hashIterations;
      // With ppDataSize 1000, padding 16, hash 32 and block 512, there are two hash iterations and
      // 8 padding bytes reach 1008, giving 1000 + 8 + 64 = 1072. The long arithmetic keeps large
      // products from overflowing before this check.
      if (bodySize > Integer.MAX_VALUE) {
        throw new IOException("SecureDataDecoder: encrypted data size too large (" + bodySize
            + " bytes)");
      }

      // readBytes grows its buffer as bytes arrive, instead of allocating bodySize at once from a
      // header value.
      encryptedPenData = readBytes((int) bodySize);
    } else {
      Log.logError("SecureDataDecoder: PP binary value > 4194304 bytes ("
          + ppDataSize + " bytes). Skipping");
      // The declared bytes are skipped rather than read; encryptedPenData stays null, and the
      // empty penProtocolData marks the skip.
      requestData.skipBytes(ppDataSize);
      penProtocolData = new byte[0];
    }
  }

  private byte[] readBytes(int size) throws IOException {
    // The initial capacity is capped at 8192, so a large declared size only costs memory as data
    // is actually read. A short stream ends in EOFException from readFully.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] buffer = new byte[8192];
    int remaining = size;
    while (remaining > 0) {
      int chunk = Math.min(remaining, buffer.length);
      requestData.readFully(buffer, 0, chunk);
      out.write(buffer, 0, chunk);
      remaining -= chunk;
    }
    return out.toByteArray();
  }

  private void readPPData() throws IOException {
    int ppDataSize = getPenProtocolDataSize();
    // Tested before the limit check because a negative size passes that check and would then fail
    // in the array allocation.
    if (ppDataSize < 0) {
      throw new IOException("SecureDataDecoder: invalid PP data size " + ppDataSize);
    }
    if (ppDataSize < 4194304) {
      penProtocolData = new byte[ppDataSize];
      requestData.readFully(penProtocolData, 0, penProtocolData.length);
    } else {
      Log.logError("SecureDataDecoder: PP binary value > 4194304 bytes ("
          + ppDataSize + " bytes). Skipping");
      requestData.skipBytes(ppDataSize);
      penProtocolData = new byte[0];
    }
  }

  /**
   * Returns the penProtocolData.
   * 
   * @return byte[]
   */
  public byte[] getPenProtocolData() {
    return penProtocolData;
  }

  /**
   * Returns the encryptedPenData.
   * 
   * @return byte[]
   */
  public byte[] getEncryptedPenData() {
    return encryptedPenData;
  }

  /**
   * Returns the encRndPad.
   * 
   * @return byte[]
   */
  public byte[] getEncryptedRandomPadding() {
    return encRndPad;
  }

  /**
   * Returns the appModulo.
   * 
   * @return byte[]
   */
  public byte[] getAppModulo() {
    return appModulo;
  }

  /**
   * Returns the appExponent.
   * 
   * @return byte[]
   */
  public byte[] getAppExponent() {
    return appExponent;
  }

  /**
   * Returns the keyTransport.
   * 
   * @return byte[]
   */
  public byte[] getKeyTransport() {
    return keyTransport;
  }

  /**
   * Returns the iv.
   * 
   * @return byte[]
   */
  public byte[] getIv() {
    return iv;
  }

  /**
   * Returns the hashedOutput.
   * 
   * @return byte[]
   */
  public byte[] getHashedOutput() {
    return hashedOutput;
  }

  /** A negative random padding or hash size in the header is refused before any array is made. */
  private void checkSizes() throws IOException {
    // getRandomPaddingSize returns a signed byte, so a header value read as negative is rejected
    // here along with a negative hash size.
    if (getRandomPaddingSize() < 0 || getHashSize() < 0) {
      throw new IOException("SecureDataDecoder: invalid sizes in security header");
    }
  }
}
