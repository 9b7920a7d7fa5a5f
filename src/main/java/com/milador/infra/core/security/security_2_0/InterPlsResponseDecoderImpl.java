/*
 * Parses an encoded inter PLS response through SecurityDataDecoder and rejects any communication
 * type other than 5. When the encryption flag bit is set, it also builds two Rijndael-based
 * SymmetricCrypto objects: one to decrypt and one to hash. Ids are read straight from the parsed
 * header. For encrypted content, decrypt must be called with the symmetric key before
 * getProtocolInputStream, which otherwise throws ContentNotDecryptedException. decrypt rejoins
 * padding and payload, decrypts them, splits off the random padding and cuts the payload to its
 * declared size. It then checks a hash over headers, IV, padding and payload.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InterPlsResponseDecoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles the decoding and decryption of an inter PLS response message.
 */
public class InterPlsResponseDecoderImpl implements InterPlsResponseDecoder {
    private SecurityDataDecoder secDecoder = null;
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    private boolean decrypted = false;
    private byte[] randomPadding = null;
    private byte[] ppData = null;

    /**
     * Creates an InterPlsResponseDecoderImpl heeding to information provided
     * by protocolData.
     *
     * @param protocolData the encoded IpResponse
     * @throws IOException rethrows IOException
     * @throws MiladorException if the decoded encoded message is not an inter PLS response
     */
    public InterPlsResponseDecoderImpl(InputStream protocolData)
            throws IOException, MiladorException {
        // The whole message is parsed here, so malformed input fails in the constructor and every
        // getter below reads from this one decoder.
        secDecoder = new SecurityDataDecoder(protocolData);

        //Make sure that content is of expected type (5: inter PLS response)
        if (secDecoder.getCommunicationType() != 5) {
            throw new MiladorException(
                    "Invalid decoder for communication type "
                            + secDecoder.getCommunicationType());
        }

        // If encrypted create encryption providers
        if (isEncrypted()) {
            // The crypto objects exist only for encrypted content. For plain messages they stay
            // null, and decrypt refuses before it would use them.
            try {
                crypto =

                        SymmetricCryptoFactory.create(
                                "com.milador.infra.core.security.common.Rijndael");
                hash =

                        SymmetricCryptoFactory.create(
                                "com.milador.infra.core.security.common.Rijndael");
            } catch (Exception ex) {
                String msg =
                        " Failed to initiate symmetric crypto : "
                                + ex;

                Log.logFatal(msg);
                throw new MiladorException(msg);
            }
        }
    }

    /**
     * @see InterPlsResponseDecoder#getServerId()
     */
    @Override
    public byte[] getServerId() {
        return secDecoder.getPLSId();
    }

    /**
     * @see InterPlsResponseDecoder#getRoundTripId()
     */
    @Override
    public long getRoundTripId() {
        return secDecoder.getSessionId();
    }

    /**
     * @see InterPlsResponseDecoder#isEncrypted()
     */
    @Override
    public boolean isEncrypted() {
        // Only the bit with value 2 is tested, so flags of 3 count as encrypted and flags of 1 do
        // not.
        return ((secDecoder.getEncryptionFlags()
                & 2) > 0);
    }

    /**
     * @see InterPlsResponseDecoder#decrypt(byte[])
     */
    @Override
    public void decrypt(byte[] symKey)
            throws IOException, MiladorException {
        if (!isEncrypted()) {
            throw new MiladorException("Content not encrypted");
        }

        // Both sizes come from the untrusted header. Here they are only checked for being
        // negative; their upper bounds can only be checked once the decrypted length is known.
        byte padSize = secDecoder.getRandomPaddingSize();
        int size = secDecoder.getPenProtocolDataSize();
        if (padSize < 0) {
            throw new MiladorException("Invalid random padding size " + padSize);
        }
        if (size < 0) {
            throw new MiladorException("Invalid pen protocol data size " + size);
        }
        // The padding size doubles as the cipher block size, so a header declaring 16 bytes of
        // padding decrypts with 16-byte blocks.
        crypto.setBlockSize(padSize);
        crypto.setKey(symKey);
        crypto.setInitialVector(secDecoder.getIv());

        // The ciphertext is stored as encrypted padding followed by encrypted payload, and the two
        // are rejoined in that order. For example, 16 padding bytes and 32 payload bytes give one
        // 48-byte buffer.
        byte[] encryptedData =
                new byte[secDecoder.getEncryptedPenData().length
                        + secDecoder.getEncryptedRandomPadding().length];
        System.arraycopy(
                secDecoder.getEncryptedRandomPadding(),
                0,
                encryptedData,
                0,
                secDecoder.getEncryptedRandomPadding().length);
        System.arraycopy(
                secDecoder.getEncryptedPenData(),
                0,
                encryptedData,
                secDecoder.getEncryptedRandomPadding().length,
                secDecoder.getEncryptedPenData().length);

        byte[] decryptedData =
                crypto.decrypt(encryptedData, 0, encryptedData.length);

        // Example: with 48 decrypted bytes and padSize 16, 32 bytes remain. A declared size of 30
        // passes and the last 2 bytes are dropped, while a size of 33 is rejected.
        if (padSize > decryptedData.length) {
            throw new MiladorException("Invalid random padding size " + padSize);
        }
        if (size > decryptedData.length - padSize) {
            throw new MiladorException("Invalid pen protocol data size " + size);
        }

        byte[] pen = new byte[decryptedData.length - padSize];
        System.arraycopy(decryptedData, padSize, pen, 0, pen.length);

        randomPadding = new byte[padSize];
        System.arraycopy(decryptedData, 0, randomPadding, 0, randomPadding.length);

        //decryptedLength may be larger than size if encrypted
        ppData = new byte[size];
        System.arraycopy(pen, 0, ppData, 0, size);

        // checkHash reads the randomPadding and ppData set just above, so it must run after them.
        // The decrypted flag is set only when the hash matches.
        checkHash();
        decrypted = true;
    }

    /**
     * @see InterPlsResponseDecoder#getProtocolInputStream()
     */
    @Override
    public InputStream getProtocolInputStream()
            throws IOException, MiladorException, ContentNotDecryptedException {
        // Encrypted content is served only from the checked ppData; plain content comes straight
        // from the parsed message.
        if (isEncrypted()) {
            if (!decrypted) {
                throw new ContentNotDecryptedException();
            } else {
                return new ByteArrayInputStream(ppData);
            }
        } else {
            return new ByteArrayInputStream(
                    secDecoder.getPenProtocolData());
        }
    }

    /**
     * Perform a hash check over the security header, the iv,
     * the random padding, and the penprotocol data.
     *
     * @throws IOException rethrows IOException
     * @throws MiladorException if the calculated and supplied hashes are not equal
     */
    private void checkHash() throws IOException, MiladorException {
        //Perform hash calculation
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The hash base is built in a fixed order: communication header, security header, IV,
        // random padding, then payload. Any change in this order changes the computed hash.
        data.write(secDecoder.getCommunicationHeader());
        data.write(secDecoder.getSecurityHeader());
        data.write(secDecoder.getIv());
        data.write(randomPadding);
        data.write(ppData);
        byte[] buffer = data.toByteArray();
        Utilities.traceByteArray(this, buffer, "Hash base");

        //Get the received hash
        byte[] receivedHash = secDecoder.getHashedOutput();
        Utilities.traceByteArray(this, receivedHash, "receivedHash");

        // The hash length is taken from the received hash rather than fixed, so a response is
        // checked at whatever hash length it carries.
        hash.setBlockSize(receivedHash.length);
        byte[] calculatedHash = hash.hashCode(buffer, 0, buffer.length);
        Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

        //Compare hashes
        if (calculatedHash.length != receivedHash.length) {
            throw new MiladorException("Hashcode length mismatch");
        }

        // The bytes are compared one by one, and the first differing byte throws.
        for (int i = 0; i < calculatedHash.length; i++) {
            if (calculatedHash[i] != receivedHash[i]) {
                throw new MiladorException("Hashcode mismatch");
            }
        }
    }
}
