/*
 * Reads an inter-PLS response record of communication type 5 and, when its encryption flag is set,
 * decrypts its protocol data with a symmetric key the caller supplies. Rijndael instances exist
 * only for encrypted responses. decrypt rejoins the padding and the ciphertext, decrypts them,
 * stores data and padding in the shared record and checks the common hash before marking the
 * content decrypted. getProtocolInputStream returns data only after that succeeds, so an
 * unencrypted response never yields a stream here.
 */
package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InterPlsResponseDecoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Class for interpreting a 3.0 protocol encoded with an inter pls security handler.
 */
public class InterPlsResponseDecoderImpl implements InterPlsResponseDecoder {

    /**
     * Both stay null when the response is not encrypted; decrypt throws before it reaches them in
     * that case.
     */
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    private boolean decrypted = false;
    private SecurityProtocolRecord secDecoder;

    public InterPlsResponseDecoderImpl(InputStream src) throws java.io.IOException,MiladorException {
        secDecoder = new SecurityProtocolRecord(src);
        if(secDecoder.getCommunicationType() != 5)
            throw new MiladorException("Invalid decoder for communication type " + secDecoder.getCommunicationType());
        // Crypto objects are created only when the flag bit with value 2 is set, the bit the
        // response encoder's initiate sets.
        if(isEncrypted()) {
          try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
          } catch(Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto : " + e);
            throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
          }
        }
    }

    public byte[] getServerId() {
        return secDecoder.getPlsId();
    }

    public long getRoundTripId() {
        return secDecoder.getRoundTripId();
    }

    /**
     * Get if content is encrypted. 
     * @return true if encrypted 
     */
    public boolean isEncrypted() {
        // Only the bit with value 2 is tested, so flags 3 and 2 both count as encrypted while 1
        // does not.
        return (secDecoder.getEncryptionFlags() & 2) != 0;
    }

    /**
     * Set the symmetric key to use to decrypt the current response.
     * @param sym_key Symmetric key to use.
     */
    public void decrypt(byte[] sym_key) throws java.io.IOException, MiladorException {
        if(!isEncrypted())
            throw new MiladorException("Content not encrypted");
        int blockSize = secDecoder.getEncryptedRandomPadding().length;
        crypto.setBlockSize(blockSize);
        crypto.setKey(sym_key);
        crypto.setInitialVector(secDecoder.getIv());
        // No zero block is appended here, unlike in the request decoder, so the input is exactly
        // padding plus encrypted data, for example 16 + 48 = 64 bytes.
        int size = secDecoder.getEncryptedData().length + secDecoder.getEncryptedRandomPadding().length;
        byte[] input = new byte[size];
        System.arraycopy(secDecoder.getEncryptedRandomPadding(),0,input,0,secDecoder.getEncryptedRandomPadding().length);
        System.arraycopy(secDecoder.getEncryptedData(),0,input,secDecoder.getEncryptedRandomPadding().length,secDecoder.getEncryptedData().length);
        byte[] decrypted = crypto.decrypt(input,0,size);
        size = secDecoder.getDataSize();
        input = new byte[size];
        System.arraycopy(decrypted,secDecoder.getEncryptedRandomPadding().length,input,0,size);
        secDecoder.setData(input);
        input = new byte[secDecoder.getEncryptedRandomPadding().length];
        System.arraycopy(decrypted,0,input,0,secDecoder.getEncryptedRandomPadding().length);
        secDecoder.setRandomPadding(input);
        // The hash is checked before decrypted is set, so if the check fails,
        // getProtocolInputStream keeps throwing ContentNotDecryptedException.
        checkCommonHash();
        this.decrypted = true;
    }

    public java.io.InputStream getProtocolInputStream() throws java.io.IOException, MiladorException, ContentNotDecryptedException {
        // An unencrypted response also throws ContentNotDecryptedException, so its data is never
        // returned by this method.
        if(!isEncrypted())
            throw new ContentNotDecryptedException();
        if(!decrypted)
            throw new ContentNotDecryptedException();
        return new ByteArrayInputStream(secDecoder.getData());
    }

    private void checkCommonHash() throws java.io.IOException, MiladorException {
        secDecoder.checkCommonHash(hash);
    }
}
