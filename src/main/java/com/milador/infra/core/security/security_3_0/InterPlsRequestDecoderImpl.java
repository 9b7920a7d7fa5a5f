/*
 * Reads an inter-PLS request record of communication type 4 from a stream and recovers its
 * plaintext protocol data. The constructor parses the record and creates two Rijndael instances.
 * decrypt must then be called before getProtocolInputStream or getInterPlsKey will return
 * anything. It either reuses an earlier InterPlsKey whose key transport matches, or derives a new
 * key from the client's public key and the server's private key. The private decrypt writes the
 * recovered data and random padding back into the shared SecurityProtocolRecord, and the record's
 * common hash is then checked with the hash instance.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InterPlsKey;
import com.milador.infra.core.security.InterPlsRequestDecoder;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.DecryptorImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Class for interpreting a 3.0 protocol encoded with an inter pls security handler.
 */
public class InterPlsRequestDecoderImpl implements InterPlsRequestDecoder {

    /**
     * Rijndael instance for the bulk decryption; the private decrypt resets its block size, key
     * and IV on every call.
     */
    private SymmetricCrypto crypto = null;
    /**
     * Created in the constructor and only handed to the record's checkCommonHash.
     */
    private SymmetricCrypto hash = null;
    private SymmetricCrypto keyMaker = null;
    /**
     * Set by the private decrypt once the plaintext is in the record; both getters throw
     * ContentNotDecryptedException until then.
     */
    private boolean decrypted = false;
    /**
     * Key that decrypted the current request, returned by decrypt and getInterPlsKey so a caller
     * can pass it back as used_key for a later request with the same key transport.
     */
    private InterPlsKey usedKey = null;
    private SecurityProtocolRecord secDecoder;

    public InterPlsRequestDecoderImpl(InputStream src) throws java.io.IOException,MiladorException {
        secDecoder = new SecurityProtocolRecord(src);
        // Type 4 marks an inter-PLS request; a record of any other type is rejected before any
        // crypto object is created.
        if(secDecoder.getCommunicationType() != 4)
            throw new MiladorException("Invalid decoder for communication type " + secDecoder.getCommunicationType());
        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch(Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto : " + e);
            throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
        }
    }

    public byte[] getClientId() {
        return secDecoder.getPlsId();
    }

    public long getRoundTripId() {
        return secDecoder.getRoundTripId();
    }

    public int getClientPlsKeyId() {
        return secDecoder.getClientPlsKeyId();
    }

    public int getServerPlsKeyId() {
        return secDecoder.getServerPlsKeyId();
    }

    public java.io.InputStream getProtocolInputStream() throws java.io.IOException, MiladorException,ContentNotDecryptedException {
        if(!decrypted)
            throw new ContentNotDecryptedException();
        return new ByteArrayInputStream(secDecoder.getData());
    }

    public InterPlsKey getInterPlsKey() throws ContentNotDecryptedException {
        if(!decrypted)
            throw new ContentNotDecryptedException();
        return usedKey;
    }

    /**
     * Decrypt the current request. The given key is reused if it matches the request's key transport,
     * otherwise a new key is resolved from the key transport using the given public and private keys.
     * @param used_key A previously used key, may be null.
     * @param public_key The client's public key.
     * @param private_key The server's private key.
     * @return InterPlsKey used to decrypt
     */
    public InterPlsKey decrypt(InterPlsKey used_key, PublicKey public_key, PrivateKey private_key)
            throws java.io.IOException, MiladorException {
        // Reuse needs a non-null used_key that equals the record's key transport; in that case the
        // key id checks below are skipped and public_key and private_key are not used at all.
        if(used_key != null && used_key.equals(secDecoder.getKeyTransport())) {
            // If it is the same transport as used by the encoder we can skip the keys and use the old key.
            this.decrypt(used_key.getSymmetricKey());
            usedKey = used_key;
        } else {
            // We were not sent the key used to encrypt the encoder. We must check the keys and make a whole new key object.
            if(public_key.getKeyId() != getClientPlsKeyId())
                throw new MiladorException( " InterPLSDecoder: Request used client Pls key "
                                          + getClientPlsKeyId() + " method was called with client Pls key "
                                          + public_key.getKeyId());
            if(private_key.getKeyId() != getServerPlsKeyId())
                throw new MiladorException( " InterPLSDecoder: Request used server Pls key "
                                          + getServerPlsKeyId() + " method was called with client Pls key "
                                          + private_key.getKeyId());
            // The key is resolved before decrypting, so usedKey is already set when the private
            // decrypt runs.
            usedKey = resolveKeyTransport(secDecoder.getKeyTransport(), public_key,private_key);
            this.decrypt(usedKey.getSymmetricKey());
        }
        // Stores the chosen key's transport back into the record before the hash check; in the
        // reuse branch this is used_key's transport, which matched the record.
        secDecoder.setKeyTransport(usedKey.getKeyTransport());
        // Runs only after the private decrypt has put the plaintext data and the padding back into
        // the record.
        checkCommonHash();
        return usedKey;
    }
   
    /**
     * Recovers the symmetric key by unwrapping the transport twice, first with the client's public
     * key and then with the server's private key, and hashing the result with a fresh Rijndael
     * instance.
     */
    private InterPlsKey resolveKeyTransport(byte[] key_transport,PublicKey public_key, PrivateKey private_key)
            throws java.io.IOException, MiladorException {
        DecryptorImpl decryptor = new DecryptorImpl(public_key);
        byte[] middle_value = decryptor.decrypt(key_transport);
        decryptor = new DecryptorImpl(private_key);
        byte[] decrypted_value = decryptor.decrypt(middle_value);
        Log.trace(this, " Using private key: " + private_key.getKeyId() + " and public key : " + public_key.getKeyId());
        Utilities.traceByteArray(this, key_transport," Key Transport ");
        Utilities.traceByteArray(this, middle_value," Middle decrypted value ");
        // At least three bytes must come out of the double unwrap; two or fewer is rejected as too
        // short.
        if(decrypted_value.length <= 2)
            throw new MiladorException(" InterPLSDecoder: Resolved random value in key transport too short ");
        SymmetricCrypto maker;
        try {
            // A new instance is made on each call and stored both in the local variable and in the
            // keyMaker field.
            maker = keyMaker = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch(Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto for key creation : " + e);
            throw new MiladorException(" Failed to initiate symmetric crypto for key creation : " + e);
        }
        // Block size 16 and a null IV are the same keyMaker settings the request encoder's
        // initiate uses.
        maker.setBlockSize(16);
        keyMaker.setInitialVector(null);
        byte[] symKey = keyMaker.hashCode(decrypted_value,0,decrypted_value.length);
        // Key ids are passed as server (private) first, then client (public), the same order the
        // request encoder uses when it builds its InterPlsKey.
        return new InterPlsKey(key_transport,symKey,private_key.getKeyId(),public_key.getKeyId());
    }

    /**
     * Rebuilds the ciphertext as encrypted padding followed by encrypted data and decrypts it in
     * one call. It then splits the result back into the padding and the first getDataSize bytes of
     * data.
     */
    private void decrypt(byte[] sym_key) throws java.io.IOException, MiladorException {
        // The cipher block size is taken from the encrypted padding length, normally the 16 random
        // bytes the encoders generate.
        int blockSize = secDecoder.getEncryptedRandomPadding().length;
        crypto.setBlockSize(blockSize);
        crypto.setKey(sym_key);
        crypto.setInitialVector(secDecoder.getIv());
        int size = secDecoder.getEncryptedData().length + secDecoder.getEncryptedRandomPadding().length;
        // Example: 16 bytes of padding and 40 of data give 56, which gains 8 zero bytes to reach
        // 64; a total already on a boundary, such as 48, still gains a full block and becomes 64.
        size += (blockSize - size%blockSize); // pad the input up to a multiple of the block size
        byte[] input = new byte[size];
        System.arraycopy(secDecoder.getEncryptedRandomPadding(),0,input,0,secDecoder.getEncryptedRandomPadding().length);
        System.arraycopy(secDecoder.getEncryptedData(),0,input,secDecoder.getEncryptedRandomPadding().length,secDecoder.getEncryptedData().length);
        byte[] decrypted = crypto.decrypt(input,0,size);
        // getDataSize must not exceed the decrypted length minus the padding, or arraycopy throws
        // IndexOutOfBoundsException; any trailing zero bytes added above are dropped here.
        size = secDecoder.getDataSize();
        input = new byte[size];
        System.arraycopy(decrypted,secDecoder.getEncryptedRandomPadding().length,input,0,size);
        secDecoder.setData(input);
        // The first block of the plaintext is the random padding the encoder put in front of the
        // data; it goes back into the record for the hash check.
        input = new byte[blockSize];
        System.arraycopy(decrypted,0,input,0,blockSize);
        secDecoder.setRandomPadding(input);
        this.decrypted = true;
    }

    private void checkCommonHash() throws java.io.IOException, MiladorException {
        secDecoder.checkCommonHash(hash);
    }
}
