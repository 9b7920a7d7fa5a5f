/*
 * Builds an inter-PLS response record of communication type 5 from protocol data written through
 * getProtocolOutputStream into an internal buffer. When built from a request decoder, it takes the
 * round trip id and, if one is available, the symmetric key that decrypted the request. encode
 * then encrypts with that key before validating and serializing the record. Encryption sets up
 * Rijndael, the IV and the random padding once, computes the record's common hash over the
 * plaintext, and stores the encrypted padding and data separately for InterPlsResponseDecoderImpl
 * to rejoin.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.InterPlsRequestDecoder;
import com.milador.infra.core.security.InterPlsResponseEncoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoder for creating a plsMessage inter pls security protocol part.
 */
public class InterPlsResponseEncoderImpl implements InterPlsResponseEncoder {
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    /**
     * Key taken from the request decoder; while it is null, encode skips encryption.
     */
    private byte[] symmKey = null;
    /**
     * Collects everything written through getProtocolOutputStream; encrypt takes a snapshot of it
     * with toByteArray.
     */
    private java.io.ByteArrayOutputStream protocolStream = new java.io.ByteArrayOutputStream();
    /**
     * Guards initiate, so the IV, the padding and the crypto objects are created once per encoder
     * even if encrypt runs more than once.
     */
    private boolean initiated = false;
    private SecurityProtocolRecord secEncoder = new SecurityProtocolRecord();

    public InterPlsResponseEncoderImpl() {
        secEncoder.setCommunicationType((byte)5);
    }

    /**
     * The server id is not copied from the decoder and still has to be set through setServerId.
     */
    public InterPlsResponseEncoderImpl(InterPlsRequestDecoder decoder) {
        secEncoder.setRoundTripId(decoder.getRoundTripId());
        try {
            // Any exception leaves symmKey null, for example ContentNotDecryptedException when the
            // request was never decrypted.
            symmKey = decoder.getInterPlsKey().getSymmetricKey();
        } catch(Exception e) {
            // no key available; the response is encoded without encryption
        }
        secEncoder.setCommunicationType((byte)5);
    }

    /** Set the server id of the encoder part. @param plsId The server id. */
    public void setServerId( byte[] plsId ) {
        secEncoder.setPlsId(plsId);
    }

    /** Set the round trip id. @param rtId The round trip id. */
    public void setRoundTripId( long rtId ) {
        secEncoder.setRoundTripId(rtId);
    }

    /**
     * Return a stream to insert the data part of the protocol to encrypt.
     */
    public OutputStream getProtocolOutputStream() throws IOException {
        // Each call wraps the same buffer, and DataOutputStream does no buffering of its own, so
        // bytes written through any returned stream land in protocolStream at once.
        return new DataOutputStream(protocolStream);
    }

    public byte[] encode() throws IOException, MiladorException {
        // If encrypt was already called directly and symmKey is set, the data is encrypted again
        // here with the same IV and padding, replacing the earlier ciphertext.
        if(symmKey != null) {
            try {
                encrypt(symmKey);
            } catch(Exception e) {
                throw new MiladorException(" Error when calling encrypt " + e);
            }
        }
        secEncoder.validate(); // will throw if validation fails
        return secEncoder.getBytes();
    }

    /**
     * Encrypt the protocol data using the given symmetric key.
     *
     * @param symmetricKey symmetric key to use
     */
    public void encrypt( byte[] symmetricKey ) throws MiladorException, IOException {
        if(!initiated) {
            initiate();
        }
        byte[] unencrypted = protocolStream.toByteArray();
        // Size and plaintext go into the record before the hash is created; the decoder later
        // restores both before it checks the hash.
        secEncoder.setDataSize(unencrypted.length);
        secEncoder.setData(unencrypted); // hashed; not sent, as the record is encrypted
        createCommonHash();
        crypto.setKey(symmetricKey);
        byte[] unencryptedData = crypto.encrypt(unencrypted, 0, unencrypted.length, secEncoder.getRandomPadding());
        // The output is split on the padding length: with 16 bytes of padding and 64 bytes of
        // output, the first 16 become the encrypted padding and the remaining 48 the encrypted
        // data.
        byte[] tmp = new byte[secEncoder.getRandomPadding().length];
        System.arraycopy(unencryptedData, 0, tmp, 0, secEncoder.getRandomPadding().length);
        secEncoder.setEncryptedRandomPadding(tmp);
        tmp = new byte[unencryptedData.length - secEncoder.getRandomPadding().length];
        System.arraycopy(unencryptedData, secEncoder.getRandomPadding().length, tmp, 0, tmp.length);
        secEncoder.setEncryptedData(tmp);
    }

    private void initiate() throws IOException, MiladorException {
        // Flag value 2 is the bit InterPlsResponseDecoderImpl.isEncrypted tests.
        this.secEncoder.setEncryptionFlag((byte)2);
        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch(Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto : " + e);
            throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
        }
        crypto.setBlockSize(16);
        // crypto is given a null IV, and whatever getInitialVector then returns is stored in the
        // record, where the decoder reads it back with getIv.
        crypto.setInitialVector(null);
        hash.setBlockSize(32);
        secEncoder.setIv(crypto.getInitialVector());
        try {
            RandomGenerator rand = new RandomGenerator();
            // Sixteen random bytes form the leading padding; if generation throws IOException, the
            // record's IV bytes are used as the padding instead.
            secEncoder.setRandomPadding(rand.getRandom(16));
        } catch(IOException ioe) {
            Log.logInformation("Failed to generate new random padding." + "Using default." + ioe);
            secEncoder.setRandomPadding(secEncoder.getIv());
        }
        initiated = true;
    }

    private void createCommonHash() throws IOException, MiladorException {
        secEncoder.createCommonHash(hash);
    }
}
