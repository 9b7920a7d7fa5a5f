package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ApplicationRequestDecoder;
import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.infra.core.security.common.BlockDecryptor;
import com.milador.infra.core.security.common.SymmetricKeyTransportImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * ApplicationRequest Security decoder (Java).
 * 
 * 
 */
public class ApplicationRequestDecoderImpl implements
                                          ApplicationRequestDecoder, Serializable {

    /**
     * Size of the common hash, as the request encoder makes it.
     */
    private static final int HASHSIZE = 32;

    /**
     * Security data decoder.
     */
    private SecurityDataDecoder secDecoder = null;

    /**
     * Symmetric crypto object used for decryption.
     */
    private SymmetricCrypto crypto = null;

    /**
     * Symmetric crypto object used for hash.
     */
    private SymmetricCrypto hash = null;

    /**
     * Indicates successful authentication.
     */
    private boolean authenticated = false;

    /**
     * Blocksize to use for encryption.
     */
    private int blockSize = 0;

    /**
     * Key used for decrypting session.
     */
    private byte[] symKey = null;

    /**
     * Random Number used to generate symmetric key.
     */
    private byte[] rnd = null;

    /**
     * Random Data used to insert random data into block being encrypted
     * Blocksize is added to ensure limited part of encrypted data to be used to
     * analyse encrypted data.
     */
    private byte[] randomPadding = null;

    /**
     * Decrypted Pen Data.
     */
    private byte[] ppData = null;

    /**
     * Ticket.
     */
    private byte[] ticket = null;

    /**
     * Hash used for common key generation.
     */
    private byte[] commonHash = null;

    /**
     * Constructs a new ApplicationRequestDecoderImpl based on the given
     * InputStream. The InputStream data will be used to initiate decoder to the
     * specified stream.
     * 
     * @pre (stream != null)
     * @param stream
     *            The stream to use for application data
     * @throws IOException
     *             An IO error occurred getting the InputStream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public ApplicationRequestDecoderImpl(InputStream stream)
            throws IOException, MiladorException {

        // The stream is parsed here, and every getter below reads from secDecoder, so an exception
        // here leaves no usable decoder.
        secDecoder = new SecurityDataDecoder(stream);

        // communication type 2 is an application request
        if (secDecoder.getCommunicationType() != 2) {
            // Only type 2 is accepted, so a response stream (type 3) cannot be read through this
            // class.
            throw new MiladorException("Invalid decoder for communication type "
                    + secDecoder.getCommunicationType());
        }

        // The crypto objects exist only for encrypted content. For clear content they stay null,
        // and decrypt() throws before it would use them.
        if (isEncrypted()) {
            try {
                crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
                hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            } catch (Exception e) {
                Log.logFatal(" Failed to initiate symmetric crypto : " + e);
                throw new MiladorException(
                        " Failed to initiate symmetric crypto : " + e);
            }
        }
    }

    /**
     * Returns Pen id for the device that issued this request.
     * 
     * @pre true
     * @post true
     * @return The pen id
     */
    public long getPenId() {
        return (secDecoder.getPenId());
    }

    /**
     * Returns RoundTrip id for this request. Data streams responding to this
     * request should be encrypted and decrypted using this id as input paramter
     * to cryptographic functions.
     * 
     * @pre true
     * @post true
     * @return Unique RoundTrip id
     */
    public long getRoundTripId() {
        return (secDecoder.getSessionId());
    }

    /**
     * Returns pen protocol version in use.
     * 
     * @pre true
     * @post true
     * @return The version of pen protocol
     */
    public short getPenProtocolVersion() {
        return secDecoder.getPpVersion();
    }

    /**
     * Returns blocksize to use for encryption.
     * 
     * @pre true
     * @post true
     * @return Blocksize to use.
     */
    public short getPenProtocolBlockSize() {
        return (secDecoder.getPpBlockSize());
    }

    /**
     * Checks if content is encrypted and needs to be decrypted.
     * 
     * @pre true
     * @post true
     * @return true if content is encrypted
     */
    public boolean isEncrypted() {
        // Bit value 2 alone marks encryption, and other flag bits are ignored. For example, flags
        // 6 means encrypted, while flags 4 (ticket only) means not encrypted.
        return ((secDecoder.getEncryptionFlags() & 2) > 0);
    }

    /**
     * Returns the key identification that is used for application encryption.
     * 
     * @pre true
     * @post true
     * @return Application key id
     * @throws MiladorException
     *             Content not encrypted
     */
    public int getApplicationKeyId() throws MiladorException {

        if (!isEncrypted())
            throw new MiladorException("Content not encrypted");

        return (secDecoder.getAppKeyId());
    }

    /**
     * Returns ticket received as part of this request. This property is valid
     * after successfull decryption.
     * 
     * @pre isEncrypted()==true
     * @post true
     * @return Ticket received from host.
     * @throws ContentNotDecryptedException
     *             Content not decrypted
     */
    public byte[] getTicket() throws ContentNotDecryptedException {

        // authenticated becomes true only at the end of a successful decrypt(). For clear content
        // this always throws.
        if (!authenticated)
            throw new ContentNotDecryptedException(" Ticket: ");

        return (ticket);
    }

    /**
     * Returns symmetric key received during this session.
     * 
     * @pre isEncrypted()==true
     * @post true
     * @return Symmetric key used during this session
     * @throws ContentNotDecryptedException
     *             Content not decrypted
     */
    public byte[] getSymmetricKey() throws ContentNotDecryptedException {

        // symKey is already set once resolveKey returns, but it is only handed out after both hash
        // checks have passed.
        if (!authenticated)
            throw new ContentNotDecryptedException(
                    " Symmetric key not available: ");

        return (symKey);
    }

    /**
     * Decrypt encrypted content using supplied internal private key. The content
     * is decrypted as a symmetric key and used as input to an symmetric crypto
     * engine. Returns clear text symmetric key for further validation and
     * decryption.
     * 
     * @pre (isEncrypted()==true) & (key != null) & (key has valid contents)
     * @post (symmetric key is being used for decrypting content)
     * @param key
     *            Private key to use for key decryption
     * @return Symmetric key for further decryption
     * @throws IOException
     *             An IO error occurred decrypting stream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public byte[] decrypt(PrivateKey key) throws IOException, MiladorException {

        if (!isEncrypted())
            throw new MiladorException("Content not encrypted");

        // The key transport is run with the random padding size as block size. decrypt() sets this
        // size again before the data pass.
        blockSize = secDecoder.getRandomPaddingSize();
        SymmetricKeyTransport keyTransport = new SymmetricKeyTransportImpl(
                crypto, key);
        crypto.setBlockSize(blockSize);
        symKey = keyTransport.resolveKey(secDecoder.getKeyTransport());

        // rnd must be set before decrypt(), because checkHash() writes it into the hash base.
        rnd = keyTransport.getRandomNumber();
        // If anything inside decrypt() throws, authenticated stays false and the ticket, key and
        // pen data getters keep refusing.
        decrypt();

        return (symKey);
    }

    /**
     * Returns uncompressed and verified pen protocol data InputStream. This
     * method can only be called after successful decryption.
     * 
     * @pre (isEncrypted()==false) | (isEncrypted()==true & symmetric key
     *      successful used).
     * @post true
     * @return InputStream of Pen Protocol data
     * @throws IOException
     *             An IO error occurred getting stream
     * @throws MiladorException
     *             An Milador specific error occurred
     * @throws ContentNotDecryptedException
     *             Content not decrypted
     */

    public InputStream getPenProtocolInputStream() throws IOException,
            MiladorException, ContentNotDecryptedException {

        // Encrypted content is served only from ppData after authentication. Clear content comes
        // straight from the parsed stream.
        if (isEncrypted()) {
            if (!authenticated)
                throw new ContentNotDecryptedException();

            return (new ByteArrayInputStream(ppData));
        }
        return (new ByteArrayInputStream(secDecoder.getPenProtocolData()));

    }

    /*-------------------------------------------------------------------------*\
     
                      Local helper methods 
     
     \*-------------------------------------------------------------------------*/

    /**
     * Helper method to decrypt data received in application request.
     */
    private void decrypt() throws IOException, MiladorException {

        if (!isEncrypted())
            throw new MiladorException("Content not encrypted");

        byte randomPadSize = secDecoder.getRandomPaddingSize();
        int dataSize = secDecoder.getPenProtocolDataSize();
        int ticketSize = secDecoder.getTicketSize();

        // The cipher block size is the random padding size, and the hash is sized from the header.
        // checkHash() sizes the hash to HASHSIZE, as the encoder does.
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

        // The expected plain length includes the ticket, because the ticket was encrypted together
        // with the pen data.
        BlockDecryptor decryptor = new BlockDecryptor(encData,
                secDecoder.getPpBlockSize(), (dataSize + ticketSize), crypto,
                hash);

        byte[] decData = decryptor.getData();
        // The padding must be taken before checkHash(), which hashes it.
        randomPadding = decryptor.getRandomPadding();
        checkHash();
        // verifyHashes uses the commonHash that checkHash() has just set, so these two calls
        // cannot be swapped.
        decryptor.verifyHashes(commonHash);

        // The decrypted data holds the ticket first, then the pen data. With ticketSize 8 and
        // dataSize 100, the ticket is bytes 0..7 and ppData is bytes 8..107. Anything past byte
        // 107 is dropped.
        if (ticketSize != 0) {
            ticket = new byte[ticketSize];
            System.arraycopy(decData, 0, ticket, 0, ticketSize);
            ppData = new byte[dataSize];
            System.arraycopy(decData, ticketSize, ppData, 0, dataSize);
        } else {
            ppData = new byte[dataSize];
            System.arraycopy(decData, 0, ppData, 0, dataSize);
        }

        // Set last, so any exception above leaves the decoder unauthenticated.
        authenticated = true;
    }

    /**
     * Hash acccording to defined procedures.
     */
    private void checkHash() throws IOException, MiladorException {

        // The hash base is the communication header, security header, rnd, IV and decrypted
        // padding, in that order. The encoder's createHash() uses the same order, and any change
        // to either side breaks matching.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        byteStream.write(secDecoder.getCommunicationHeader());
        byteStream.write(secDecoder.getSecurityHeader());
        byteStream.write(rnd);
        byteStream.write(secDecoder.getIv());
        byteStream.write(randomPadding);

        byte[] hashBase = byteStream.toByteArray();
        Utilities.traceByteArray(this, hashBase, "Hash base");

        byte[] receivedHash = secDecoder.getHashedOutput();
        Utilities.traceByteArray(this, receivedHash, "receivedHash");

        // The hash output size is the encoder's, so a received hash of any other length fails.
        hash.setBlockSize(HASHSIZE);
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
