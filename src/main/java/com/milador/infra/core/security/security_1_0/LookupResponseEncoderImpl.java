/*
 * Builds a security 1.0 lookup response of communication type 1. Callers either set the pen id,
 * round trip id and pen protocol block size directly, or have them copied from a request decoder.
 * They write pen protocol data into a shared buffer through getPenProtocolOutputStream, may add a
 * ticket and an application key, and then call encode. Encryption runs in a fixed order: initiate
 * sets flag 2, the data size, the IV and the random padding; createHash hashes the headers, IV,
 * optional key and padding into a common hash; BlockEncryptor then encrypts the ticket plus the
 * pen data. The hash layout has to stay in step with checkHash in the decoder.
 */
package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.LookupRequestDecoder;
import com.milador.infra.core.security.LookupResponseEncoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LookupResponseEncoderImpl implements LookupResponseEncoder {

  /**
   * The cipher block size, which is also the length of the random padding.
   */
  private static final int ENCRYPT_BLOCKSIZE = 16;
  /**
   * Length in bytes of the common hash written as the hashed output.
   */
  private static final int HASHSIZE = 32;
  /**
   * Every stream returned by getPenProtocolOutputStream writes into this one buffer. Its contents
   * are taken as the pen protocol data when encrypting or encoding, so anything written after that
   * point is not sent.
   */
  private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();
  private SymmetricCrypto crypto = null;
  private SymmetricCrypto hash = null;
  private SecurityDataEncoder secEncoder = null;
  private LookupRequestDecoder recDecoder = null;
  private byte[] commonHash = null;
  private byte[] randomPadding = null;
  private byte[] iv = null;
  private byte[] appModulo = null;
  private byte[] appExponent = null;
  private byte[] ppData = null;
  private byte[] encPpData = null;
  private byte[] ticket = null;
  private short ppBlockSize = 0;

  public LookupResponseEncoderImpl() {
    secEncoder = new SecurityDataEncoder();
    secEncoder.setCommunicationType((byte) 1);

    try {
      crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
      hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
    } catch (Exception e) {
      Log.logFatal(" Failed to initiate symmetric crypto : " + e);
    }
  }

  public LookupResponseEncoderImpl(LookupRequestDecoder recDecoder) {
    secEncoder = new SecurityDataEncoder();
    this.recDecoder = recDecoder;
    secEncoder.setPenId(this.recDecoder.getPenId());
    secEncoder.setSessionId(this.recDecoder.getRoundTripId());
    secEncoder.setPpBlockSize(this.recDecoder.getPenProtocolBlockSize());
    // Kept locally because BlockEncryptor and the zero default in initiate read this field, not
    // the header.
    ppBlockSize = this.recDecoder.getPenProtocolBlockSize();
    secEncoder.setCommunicationType((byte) 1);

    try {
      crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
      hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
    } catch (Exception e) {
      Log.logFatal(" Failed to initiate symmetric crypto : " + e);
    }
  }

  public void setPenId(long penId) {
    secEncoder.setPenId(penId);
  }

  public void setRoundTripId(long transactionId) {
    secEncoder.setSessionId(transactionId);
  }

  public void setPenProtocolBlockSize(short blockSize) {
    secEncoder.setPpBlockSize(blockSize);
    this.ppBlockSize = blockSize;
  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#setCommunicationType(byte)
   */
  public void setCommunicationType(byte type) throws MiladorException {
  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#setApplicationEncryptionKey (com.milador.infra.core.security.PublicKey)
   */
  public void setApplicationEncryptionKey(PublicKey appKey) {
    secEncoder.setAppKeyId(appKey.getKeyId());
    secEncoder.setAppExponent(appKey.getExponent());
    secEncoder.setAppModulo(appKey.getModulus());
    // Flag 8 tells the decoder to read the modulus and exponent, and makes createHash include them
    // in the hash.
    secEncoder.setEncryptionFlag((byte) 8);

    appExponent = appKey.getExponent();
    appModulo = appKey.getModulus();

  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#getPenProtocolOutputStream()
   */
  public OutputStream getPenProtocolOutputStream() throws IOException {
    // Each call wraps the same buffer, so data written through several returned streams
    // accumulates in the order it was written.
    return new DataOutputStream(protocolStream);
  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#setTicket(byte[])
   */
  public void setTicket(byte[] ticket) {
    this.ticket = ticket;
    // Flag 4 marks a ticket, and its length goes into the header so the decoder can split it from
    // the pen protocol data.
    secEncoder.setEncryptionFlag((byte) 4);
    secEncoder.setTicketSize((short) ticket.length);
    Utilities.traceByteArray(this, ticket, " Ticket ");
  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#encrypt(byte[])
   */
  public void encrypt(byte[] key) throws MiladorException, IOException {

    // initiate must run before createHash, because createHash hashes the IV and random padding
    // that initiate creates.
    initiate(key);

    createHash();

    // the common hash is used as the initial vector of the hash crypto
    hash.setInitialVector(commonHash);
    byte[] toEnc;
    // The ticket is placed before the pen data, which is the order the decoder splits on.
    if (ticket != null) {
      toEnc = new byte[ticket.length + ppData.length];

      System.arraycopy(ticket, 0, toEnc, 0, ticket.length);
      System.arraycopy(ppData, 0, toEnc, ticket.length, ppData.length);
    } else {
      toEnc = new byte[ppData.length];

      System.arraycopy(ppData, 0, toEnc, 0, ppData.length);
    }

    BlockEncryptor encryptor = new BlockEncryptor(toEnc, ppBlockSize, randomPadding, crypto, hash);

    encPpData = encryptor.getEncryptedArray();
    if (ticket != null) {
      // The ticket length is passed along so the header sizes describe the plaintext layout.
      secEncoder.setEncryptedPenData(encPpData, ppData.length, (short) ticket.length);
    } else {
      secEncoder.setEncryptedPenData(encPpData, ppData.length);
    }

    byte[] encRndPad = encryptor.getEncryptedRandomPadding();
    secEncoder.setEncryptedRandomPadding(encRndPad);
  }

  /**
   * @see com.milador.infra.core.security.LookupResponseEncoder#encode()
   */
  public byte[] encode() throws IOException, MiladorException {

    // When the request came from an encrypted request, the response is encrypted with that
    // request's symmetric key. Otherwise it stays plain unless encrypt was called directly.
    if (recDecoder != null && recDecoder.isEncrypted()) {
      encrypt(recDecoder.getSymmetricKey());
    }

    // Flag 2 is set only in initiate; encrypted responses carry the common hash, and plain ones
    // carry the raw pen protocol bytes.
    if ((secEncoder.getEncryptionFlags() & 2) > 0) {
      secEncoder.setHashedOutput(commonHash);
    } else {
      secEncoder.setPenProtocolData(protocolStream.toByteArray());
    }

    return secEncoder.getBytes();
  }

  private void initiate(byte[] key) throws IOException, MiladorException {

    secEncoder.setEncryptionFlag((byte) 2);

    ppData = protocolStream.toByteArray();
    secEncoder.setPenProtocolDataSize(ppData.length);

    // The decoder sets its cipher block size from the random padding size, which is
    // ENCRYPT_BLOCKSIZE here as well.
    crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
    crypto.setKey(key);
    crypto.setInitialVector(null); // set null to get crypto to create a new iv

    hash.setBlockSize(HASHSIZE);

    // The IV can be read only after the null vector above has been set.
    iv = crypto.getInitialVector();
    secEncoder.setIv(iv);

    try {
      randomPadding = new RandomGenerator().getRandom(ENCRYPT_BLOCKSIZE);
    } catch (IOException e) {
      Log.logInformation("Failed to generate new random padding." + "Using default." + e);
      randomPadding = iv;
    }
    secEncoder.setRandomPaddingSize((byte) ENCRYPT_BLOCKSIZE);

    // A zero block size, for example from a request that gave none, defaults to 512 in both the
    // field and the header.
    if (ppBlockSize == 0) {
      ppBlockSize = 512;
      secEncoder.setPpBlockSize((short) 512);
    }
  }

  private void createHash() throws IOException, MiladorException {

    // A placeholder of the final hash length is set first, so the headers produced next are built
    // with the hashed output already in place.
    byte[] hashCode = new byte[HASHSIZE];
    secEncoder.setHashedOutput(hashCode);

    // The serialized headers are parsed back, so the hash covers the same header bytes the decoder
    // will read.
    SecurityHashDecoder secHashDecoder = new SecurityHashDecoder(new ByteArrayInputStream(
                                                                                          secEncoder
                                                                                              .getHeaders()));

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(secHashDecoder.getCommunicationHeader());
    bos.write(secHashDecoder.getSecurityHeader());
    bos.write(iv);

    // The flag is read from the parsed headers, matching the way checkHash decides whether to
    // include the key.
    if ((secHashDecoder.getEncryptionFlags() & 8) == 8) {
      bos.write(appModulo);
      bos.write(appExponent);
    }

    bos.write(randomPadding);
    byte[] hashBase = bos.toByteArray();

    Utilities.traceByteArray(this, hashBase, "Hash base");
    hash.setBlockSize(HASHSIZE);

    byte[] tmpHash = hash.hashCode(hashBase, 0, hashBase.length);
    Utilities.traceByteArray(this, tmpHash, "Hash");
    commonHash = tmpHash;
  }

}
