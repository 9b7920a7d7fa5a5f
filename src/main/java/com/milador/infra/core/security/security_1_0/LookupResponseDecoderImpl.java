/*
 * Decodes a security 1.0 lookup response of communication type 1 from a stream.
 * SecurityDataDecoder parses the header and body in the constructor, and the header getters pass
 * its fields through. Encryption flag bits drive the rest: bit 2 marks encrypted content, bit 4 a
 * ticket, and bit 8 an application public key. For encrypted content the caller must call decrypt
 * with the symmetric key before reading the ticket or the pen protocol stream. decrypt rebuilds
 * and checks the common hash, verifies the per-block hashes with it, and splits the plaintext into
 * ticket and pen protocol data.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.KeyFactory;
import com.milador.infra.core.security.LookupResponseDecoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is the Security 1.0 implementation response decoder of the SecurityLayer. It uses
 * Rijndael based symmetric crypto for both encryption and hashing.
 *
 * @see LookupResponseDecoder
 */

public class LookupResponseDecoderImpl implements LookupResponseDecoder {

  private SymmetricCrypto crypto = null;
  private SymmetricCrypto hash = null;
  private SecurityDataDecoder secDecoder = null;
  /**
   * Set only at the end of a successful decrypt, so after a hash mismatch or other failure
   * getTicket and getPenProtocolInputStream still throw ContentNotDecryptedException.
   */
  private boolean decrypted = false;
  private byte[] randomPadding = null;
  private byte[] ppData = null;
  private byte[] ticket = null;
  /**
   * Set by checkHash; decrypt passes it to verifyHashes, so checkHash has to run before that call.
   */
  private byte[] commonHash = null;

  public LookupResponseDecoderImpl(InputStream inStream) throws IOException, MiladorException {
    secDecoder = new SecurityDataDecoder(inStream);

    // The parser also accepts types 0, 2 and 3, so those are refused here only after the whole
    // stream has been parsed.
    if (secDecoder.getCommunicationType() != 1) {
      throw new MiladorException("Invalid decoder for communication type "
          + secDecoder.getCommunicationType());
    }

    try {
      crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
      hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
    } catch (Exception e) {
      Log.logFatal(" Failed to initiate symmetric crypto : " + e);
      throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
    }
  }

  public long getPenId() {
    return secDecoder.getPenId();
  }

  public long getRoundTripId() {
    return secDecoder.getSessionId();
  }

  public short getPenProtocolBlockSize() {
    return secDecoder.getPpBlockSize();
  }

  public boolean isEncrypted() {
    return ((secDecoder.getEncryptionFlags() & 2) > 0);
  }

  public PublicKey getApplicationKey() {

    // The parser reads the modulus and exponent only when flag 8 is set, so without the flag there
    // is no key to build and null is returned.
    if ((secDecoder.getEncryptionFlags() & 8) == 8) {
      return KeyFactory.createPublicKey(secDecoder.getAppExponent(), secDecoder.getAppModulo(),
                                        secDecoder.getAppKeyId());
    } else {
      return null;
    }
  }

  public byte[] getTicket() throws ContentNotDecryptedException {
    // Without flag 4 this returns null even before decryption; with flag 4, decrypt must have
    // succeeded first.
    if ((secDecoder.getEncryptionFlags() & 4) == 4) {
      if (!decrypted) {
        throw new ContentNotDecryptedException(" Ticket: ");
      }
      return ticket;
    }

    return null;
  }

  public void decrypt(byte[] key) throws IOException, MiladorException {
    if ((!isEncrypted())) {
      throw new MiladorException("Content not encrypted");
    }

    byte rndPadSize = secDecoder.getRandomPaddingSize();
    int ppDataSize = secDecoder.getPenProtocolDataSize();
    short ticketSize = secDecoder.getTicketSize();

    // The symmetric block size is taken from the header's random padding size, and the IV from the
    // parsed body.
    crypto.setBlockSize(rndPadSize);
    crypto.setKey(key);
    crypto.setInitialVector(secDecoder.getIv());

    hash.setBlockSize(secDecoder.getHashSize());

    // The padding goes first and the pen data after it, so BlockDecryptor gets one buffer; 16
    // padding bytes and 1072 encrypted bytes give an array of 1088.
    byte[] encData = new byte[secDecoder.getEncryptedPenData().length
        + secDecoder.getEncryptedRandomPadding().length];
    System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0, encData, 0,
                     secDecoder.getEncryptedRandomPadding().length);
    System.arraycopy(secDecoder.getEncryptedPenData(), 0, encData,
                     secDecoder.getEncryptedRandomPadding().length,
                     secDecoder.getEncryptedPenData().length);
    BlockDecryptor decryptor = new BlockDecryptor(encData, secDecoder.getPpBlockSize(), ppDataSize
        + ticketSize, crypto, hash);

    // This local array shadows the field of the same name and holds the ticket followed by the pen
    // protocol data.
    byte[] decrypted = decryptor.getData();
    randomPadding = decryptor.getRandomPadding();
    // The padding must be decrypted before checkHash runs, because checkHash hashes it and sets
    // the commonHash used on the next line.
    checkHash();

    decryptor.verifyHashes(commonHash);

    // The ticket comes first in the plaintext; with ticketSize 20 and ppDataSize 100, bytes 0 to
    // 19 are the ticket and bytes 20 to 119 are the pen protocol data.
    if (ticketSize != 0) {
      ticket = new byte[ticketSize];
      System.arraycopy(decrypted, 0, ticket, 0, ticketSize);
      ppData = new byte[ppDataSize];
      System.arraycopy(decrypted, ticketSize, ppData, 0, ppDataSize);
    } else {
      ppData = new byte[ppDataSize];
      System.arraycopy(decrypted, 0, ppData, 0, ppDataSize);
    }

    this.decrypted = true;
  }

  public InputStream getPenProtocolInputStream() throws IOException, MiladorException,
      ContentNotDecryptedException {
    if (isEncrypted()) {
      if (!decrypted) {
        throw new ContentNotDecryptedException();
      }
      return new ByteArrayInputStream(ppData);
    } else {
      // Unencrypted responses need no decrypt call, so the raw parsed data is streamed directly.
      return new ByteArrayInputStream(secDecoder.getPenProtocolData());
    }
  }

  /**
   * Recomputes the hash over communication header, security header, IV, app modulus and exponent
   * when flag 8 is set, and the decrypted random padding. The order must match createHash in the
   * encoder. Throws MiladorException on any difference.
   */
  private void checkHash() throws IOException, MiladorException {

    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    bos.write(secDecoder.getCommunicationHeader());
    bos.write(secDecoder.getSecurityHeader());
    bos.write(secDecoder.getIv());

    if ((secDecoder.getEncryptionFlags() & 8) == 8) {
      bos.write(secDecoder.getAppModulo());
      bos.write(secDecoder.getAppExponent());
    }

    bos.write(randomPadding);
    byte[] hashBase = bos.toByteArray();

    Utilities.traceByteArray(this, hashBase, "Hash base");

    byte[] receivedHash = secDecoder.getHashedOutput();

    Utilities.traceByteArray(this, receivedHash, "receivedHash");

    // The hash output length follows the received hash, so the computed value is produced at the
    // length the sender used.
    hash.setBlockSize(receivedHash.length);

    byte[] calculatedHash = hash.hashCode(hashBase, 0, hashBase.length);
    Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

    // Checking the length first keeps the byte loop below from indexing past a shorter received
    // hash.
    if (calculatedHash.length != receivedHash.length) {
      throw new MiladorException("Hashcode length mismatch");
    }

    for (int i = 0; i < calculatedHash.length; i++) {
      if (calculatedHash[i] != receivedHash[i]) {
        throw new MiladorException("Hashcode mismatch");
      }
    }

    // Kept for decrypt, which checks every pen protocol block hash against it.
    commonHash = calculatedHash;
  }

}
