package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ApplicationResponseDecoder;
import com.milador.infra.core.security.ContentNotDecryptedException;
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
 * ApplicationResponse Security decoder (Java).
 * 
 * 
 */
public class ApplicationResponseDecoderImpl implements
                                           ApplicationResponseDecoder {

    /**
     * Security data decoder
     */
    private SecurityDataDecoder secDecoder = null;

    /**
     * Symmetric crypto object used for decryption
     */
    private SymmetricCrypto crypto = null;

    /**
     * Symmetric crypto object used for hash
     */
    private SymmetricCrypto hash = null;

    /**
     * Indicates successful decryption
     */
    private boolean decrypted = false;

    /**
     * Random Data used to insert random data into block being encrypted
     * Blocksize is added to ensure limited part of encrypted data to be use to
     * analyse encrypted data.
     */
    private byte[] randomPadding = null;

    /**
     * Pen Data
     */
    private byte[] ppData = null;

    /**
     * Hash used for common key generation.
     */
    private byte[] commonHash = null;

    /**
     * Constructs a new ApplicationResponseDecoderImpl based on the given
     * InputStream. The InputStream data will be used to initiate decoder.
     * 
     * @pre (stream != null) & (stream not parsed)
     * @param stream
     *            The stream to read
     * @throws IOException
     *             An IO error occurred getting the InputStream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public ApplicationResponseDecoderImpl(InputStream stream)
            throws IOException, MiladorException {

        // The stream is parsed here, and every getter reads from secDecoder.
        secDecoder = new SecurityDataDecoder(stream);

        // communication type 3 is an application response
        if (secDecoder.getCommunicationType() != 3) {
            // Only type 3 is accepted, so a request stream cannot be read through this class.
            throw new MiladorException(
                    "Invalid decoder for communication type "
                            + secDecoder.getCommunicationType());
        }

        // The crypto objects exist only for encrypted content. For clear content they stay null,
        // and decrypt() throws before it would use them.
        if (isEncrypted()) {
            try {
                crypto = SymmetricCryptoFactory
                        .create("com.milador.infra.core.security.common.Rijndael");
                hash = SymmetricCryptoFactory
                        .create("com.milador.infra.core.security.common.Rijndael");
            } catch (Exception e) {
                Log.logFatal(" Failed to initiate symmetric crypto : " + e);
                throw new MiladorException(
                        " Failed to initiate symmetric crypto : " + e);
            }
        }
    }

    /**
     * Returns pen id. The pen id should contain factory calibration id (at
     * least the lower 16 bits).
     * 
     * @post true
     * @return The pen's id consisting of factory calibration and pen serial
     *         number
     */
    public long getPenId() {
        return (secDecoder.getPenId());
    }

    /**
     * Returns unique RoundTrip id for this data stream. Data streams to
     * responding to this request must be encrypted and decrypted using this id
     * as input paramter to cryptographic functions.
     * 
     * @pre true
     * @post true
     * @return A RoundTrip id uniquely identifying this data stream
     *         communication
     */
    public long getRoundTripId() {
        return (secDecoder.getSessionId());
    }

    /**
     * Returns blocksize of Pen Protocol data. The Pen Protocol will always be
     * aligned to a byte boundry that is the size of the blocks.
     * 
     * @pre true
     * @post true
     * @return The blocksize of encrypted data
     */
    public short getPenProtocolBlockSize() {
        return (secDecoder.getPpBlockSize());
    }

    /**
     * Checks if Application Response needs to be decrypted.
     * 
     * @pre true
     * @post true
     * @return true if content is encrypted
     */
    public boolean isEncrypted() {
        // Bit value 2 alone marks encryption, and other flag bits are ignored. For example, flags
        // 6 means encrypted.
        return ((secDecoder.getEncryptionFlags() & 2) > 0);
    }

    /**
     * Decrypt encoded information using supplied Symmetric key. Content is
     * decrypted using defined symmetric decryption algorithm with given key and
     * specified random paddings and initial vectors.
     * 
     * @pre (isEncrypted()==true) & (symKey != null) & (symKey has valid
     *      contents) & (symKey not used before)
     * @post (symmetric key is being used for decrypting content)
     * @param symKey
     *            Symmetric key used for decryption
     * @throws IOException
     *             An IO error occurred decrypting stream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public void decrypt(byte[] symKey) throws IOException, MiladorException {

        if (!isEncrypted())
            throw new MiladorException("Content not encrypted");

        byte randomPadSize = secDecoder.getRandomPaddingSize();
        int dataSize = secDecoder.getPenProtocolDataSize();

        // The cipher block size is the random padding size, and the hash is sized from the header.
        // checkHash() resizes the hash to the received hash length.
        crypto.setBlockSize(randomPadSize);
        crypto.setKey(symKey);
        crypto.setInitialVector(secDecoder.getIv());
        hash.setBlockSize(secDecoder.getHashSize());

        // Buffer layout is encrypted padding first, then pen data. For example, 16 padding bytes
        // and 512 data bytes give 528 bytes, with pen data starting at offset 16.
        byte[] encData = new byte[secDecoder.getEncryptedPenData().length
                                  + secDecoder.getEncryptedRandomPadding().length];

        System.arraycopy(secDecoder.getEncryptedRandomPadding(), 0, encData, 0,
                secDecoder.getEncryptedRandomPadding().length);
        System.arraycopy(secDecoder.getEncryptedPenData(), 0, encData,
                secDecoder.getEncryptedRandomPadding().length,
                secDecoder.getEncryptedPenData().length);

        // The expected plain length is dataSize alone, because a response carries no ticket.
        BlockDecryptor decryptor = new BlockDecryptor(encData,
                secDecoder.getPpBlockSize(), dataSize, crypto, hash);

        byte[] decData = decryptor.getData();
        // The padding must be taken before checkHash(), which hashes it.
        randomPadding = decryptor.getRandomPadding();
        checkHash();
        // verifyHashes uses the commonHash that checkHash() has just set, so these two calls
        // cannot be swapped.
        decryptor.verifyHashes(commonHash);

        // Only the first dataSize bytes are kept, and any trailing decrypted bytes are dropped.
        ppData = new byte[dataSize];
        System.arraycopy(decData, 0, ppData, 0, dataSize);

        // Set last, so any exception above leaves the decoder not decrypted.
        decrypted = true;
    }

    /**
     * Returns uncompressed and verified pen protocol data InputStream. This
     * method may only be called after successfull decryption to return pen
     * protocoll data.
     * 
     * @pre (isEncrypted()==false) | (isEncrypted()==true & symmetric key
     *      successful used).
     * @post true
     * @return An InputStream that holds pen protocol data
     * @throws IOException
     *             An IO error occurred getting the InputStream
     * @throws MiladorException
     *             An Milador specific error occurred
     * @throws ContentNotDecryptedException
     *             Content was not decrypted before calling this method.
     */
    public InputStream getPenProtocolInputStream() throws IOException,
            MiladorException, ContentNotDecryptedException {

        // Encrypted content is served only after decrypt() has succeeded. Clear content comes
        // straight from the parsed stream.
        if (isEncrypted()) {
            if (!decrypted)
                throw new ContentNotDecryptedException();

            return (new ByteArrayInputStream(ppData));
        }
        return (new ByteArrayInputStream(secDecoder.getPenProtocolData()));
    }

    /*-------------------------------------------------------------------------*\
     
                   Local helper methods 
     
     \*-------------------------------------------------------------------------*/

    /**
     * Hash acccording to defined procedures.
     */
    private void checkHash() throws IOException, MiladorException {

        // Unlike the request hash, this base has no random number: it is the communication header,
        // security header, IV and padding, in that order.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        byteStream.write(secDecoder.getCommunicationHeader());
        byteStream.write(secDecoder.getSecurityHeader());
        byteStream.write(secDecoder.getIv());
        byteStream.write(randomPadding);

        byte[] hashBase = byteStream.toByteArray();

        Utilities.traceByteArray(this, hashBase, "Hash base");

        byte[] receivedHash = secDecoder.getHashedOutput();

        Utilities.traceByteArray(this, receivedHash, "receivedHash");

        // The hash output size follows the received hash length.
        hash.setBlockSize(receivedHash.length);

        byte[] calculatedHash = hash.hashCode(hashBase, 0, hashBase.length);

        Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

        // Lengths are compared first so the byte loop cannot index past receivedHash.
        if (calculatedHash.length != receivedHash.length) {
            throw new MiladorException("Hashcode length mismatch");
        } else {
            for (int i = 0; i < calculatedHash.length; i++) {
                if (calculatedHash[i] != receivedHash[i])
                    throw new MiladorException("Hashcode mismatch");
            }
        }

        // Only a hash equal to the received one is kept for verifyHashes().
        commonHash = calculatedHash;
    }

}
