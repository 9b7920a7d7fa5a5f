package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ApplicationRequestEncoder;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.SymmetricKeyTransport;
import com.milador.infra.core.security.common.BlockEncryptor;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.SymmetricKeyTransportImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * ApplicationRequest Security encoder (Java).
 * 
 */
public class ApplicationRequestEncoderImpl implements
                                          ApplicationRequestEncoder {

    /**
     * Size of random number.
     */
    private static final int RANDOMSIZE = 128;

    /**
     * Default blocksize to use for encryption.
     */
    private static final int ENCRYPT_BLOCKSIZE = 16;

    /**
     * Size of hash in bytes.
     */
    private static final int HASHSIZE = 32;

    /**
     * Security data encoder.
     */
    private SecurityDataEncoder secEncoder = null;

    /**
     * Symmetric crypto object used for encryption.
     */
    private SymmetricCrypto crypto = null;

    /**
     * Symmetric crypto object used for hash.
     */
    private SymmetricCrypto hash = null;

    /**
     * Pen Protocol data stream.
     */
    private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();

    /**
     * Random Number used to generate symmetric key and hash.
     */
    private byte[] rnd = null;

    /**
     * Initial vector to use for encryption.
     */
    private byte[] iv = null;

    /**
     * Random Data used to insert random data into block being encrypted
     * Blocksize is added to ensure limited part of encrypted data to be used to
     * analyse encrypted data.
     */
    private byte[] randomPadding = null;

    /**
     * Clear text Pen Data.
     */
    private byte[] ppData = null;

    /**
     * Encrypted Pen Data.
     */
    private byte[] encPpData = null;

    /**
     * Ticket for authentication.
     */
    private byte[] tckt = null;

    /**
     * Hash used for common key generation.
     */
    private byte[] commonHash = null;

    /**
     * Blocksize to use for encryption.
     */
    private short ppBlockSize = 0;

    /**
     * Constructs a new ApplicationRequestEncoderImpl.
     * 
     * @pre true
     */
    public ApplicationRequestEncoderImpl() {

        // Type 2 here is what ApplicationRequestDecoderImpl checks for.
        secEncoder = new SecurityDataEncoder();

        // communication type 2 is an application request
        secEncoder.setCommunicationType((byte) 2);
    }

    /**
     * Sets pen id to header. The pen id should contain factory calibration id
     * (at least the lower 16 bits).
     * 
     * @pre true
     * @post getPenId == penId
     * @param penId
     *            The pen's id consisting of factory calibration and pen serial
     *            number
     */
    public void setPenId(long penId) {

        secEncoder.setPenId(penId);
    }

    /**
     * Sets unique RoundTrip id for this request. Data streams responding to
     * this request must be encrypted and decrypted using this id as input
     * paramter to cryptographic functions.
     * 
     * @pre true
     * @post true
     * @param id
     *            A Roundtrip id uniquely identifying this data stream
     *            communication
     */
    public void setRoundTripId(long id) {

        secEncoder.setSessionId(id);
    }

    /**
     * Sets pen protocol version used.
     * 
     * @pre true
     * @post getPenProtocolVersion() == penProtocolVersion
     * @param penProtocolVersion
     *            A pen protocol version used for generating pen protocol data
     */
    public void setPenProtocolVersion(short penProtocolVersion) {

        secEncoder.setPpVersion(penProtocolVersion);
    }

    /**
     * Sets Blocksize to use for encryption.
     * 
     * @pre true
     * @post true
     * @param blockSize
     *            A pen protocol blocksize.
     */
    public void setPenProtocolBlockSize(short blockSize) {

        secEncoder.setPpBlockSize(blockSize);
        // Kept so initiate() can tell whether a block size was set. Zero means none was set.
        ppBlockSize = blockSize;
    }

    /**
     * Sets ticket received from host. This method must be called before
     * encrypt() to ensure that ticket is properly encrypted.
     * 
     * @pre true
     * @post true
     * @param tckt
     *            A ticket received from host.
     */
    public void setTicket(byte[] tckt) {

        // tckt must not be null, since its length is read below. The length is stored as a short.
        this.tckt = tckt;
        // flag 4 marks a ticket in the header
        secEncoder.setEncryptionFlag((byte) 4);
        secEncoder.setTicketSize((short) tckt.length);
        Utilities.traceByteArray(this, tckt, " Ticket ");
    }

    /**
     * Returns pen protocol output stream. This stream is written in order to
     * send pen protocol data.
     * 
     * @pre true
     * @post true
     * @return An OutputStream for pen protocol data
     * @throws IOException
     *             An IO error occurred getting the OutputStream
     */
    public OutputStream getPenProtocolOutputStream() throws IOException {

        // Every call wraps the same buffer, so writes through all returned streams accumulate.
        // Data written after encrypt() is not included, because initiate() has already taken its
        // snapshot.
        return (new DataOutputStream(protocolStream));
    }

    /**
     * Encrypts all the pen protocol data using supplied public key. The
     * encryption consist of a public key encryption, using the public key to
     * encrypt a randomly generated symmetric key. This key is then used as
     * input to a an symmetric crypto engine. The symmetric key is returned in
     * order to be used for further encoding.
     * 
     * @post true
     * @param publicKey
     *            A public key used to enrypt data
     * @return The symetric key used to encrypt data
     * @throws IOException
     *             An IO error occurred getting the OutputStream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public byte[] encrypt(PublicKey publicKey) throws IOException,
            MiladorException {

        // initiate() must come first, because it snapshots the pen data and creates the crypto
        // objects, IV and padding that createHash() uses.
        initiate();

        RandomGenerator generator = new RandomGenerator();
        rnd = generator.getRandom(RANDOMSIZE);

        byte[] publicKeyModulus = publicKey.getModulus();
        // Rebuilds the unsigned value of the first modulus byte. For example, 0xC3 gives 0x43 +
        // 128 = 195.
        byte sign = (byte) ((publicKeyModulus[0] & 0x80) >>> 7);
        short publicKeyFirstByte = (short) ((short) (publicKeyModulus[0] & 0x007F) + (short) sign
                * 128);

        // keep the random number below the key modulus
        sign = (byte) ((rnd[0] & 0x80) >>> 7);
        short rndFirstByte = (short) ((short) (rnd[0] & 0x007F) + (short) sign
                * 128);
        // Halves rnd's first byte until it is below the modulus's first byte. For example, with a
        // modulus byte of 0xB0 (176) and rnd[0] of 0xF4 (244), one shift gives 0x7A (122). If
        // halving reaches 0, a fresh random is drawn and checked again.
        while (rndFirstByte >= publicKeyFirstByte) {
            rnd[0] = (byte) ((rnd[0] & 0xFF) >>> 1);
            if (rnd[0] == 0) {
                rnd = generator.getRandom(RANDOMSIZE);
            }
            sign = (byte) ((rnd[0] & 0x80) >>> 7);
            rndFirstByte = (short) ((short) (rnd[0] & 0x007F) + (short) sign
                    * 128);
        }

        SymmetricKeyTransport keyTransport = new SymmetricKeyTransportImpl(
                crypto, publicKey);
        // rnd is final from here on. createHash(), run inside encrypt(symKey), hashes this same
        // array.
        byte[] symKey = keyTransport.generateKey(rnd);

        secEncoder.setAppKeyId(publicKey.getKeyId());

        // The encrypted random number goes into the header, where the decoder's resolveKey
        // recovers the key from it.
        secEncoder.setKeyTransport(keyTransport.getEncryptedRandomNumber());

        encrypt(symKey);

        return (symKey);

    }

    /**
     * Returns uncompressed and signed Application Request data. If encrypt has
     * been used before this method the resulting data stream will be encrypted
     * using symmetric key before transmission.
     * 
     * If channel security is not to be used this method should always be called
     * without calling encrypt.
     * 
     * @pre true
     * @post true
     * @throws IOException
     *             An IO error occurred getting the OutputStream
     * @throws MiladorException
     *             An Milador specific error occurred
     */
    public byte[] encode() throws IOException, MiladorException {

        // With flag 2, the pen data has already gone in encrypted and only the hash is added.
        // Otherwise, clear data is copied from the stream at this point.
        if ((secEncoder.getEncryptionFlags() & 2) > 0) {
            secEncoder.setHashedOutput(commonHash);
        } else
            secEncoder.setPenProtocolData(protocolStream.toByteArray());

        return (secEncoder.getBytes());
    }

    /*-------------------------------------------------------------------------*\
     
                   Local helper methods 
     
     \*-------------------------------------------------------------------------*/

    /**
     * Symmetric encryption helper method.
     */
    private void encrypt(byte[] symKey) throws IOException, MiladorException {

        crypto.setInitialVector(null);
        crypto.setKey(symKey);
        // createHash() needs rnd, iv and randomPadding to be set, and its result becomes the hash
        // object's initial vector.
        createHash();
        hash.setInitialVector(commonHash);

        byte[] encData;
        // The ticket goes first, then the pen data, which is the order in which the request
        // decoder splits them.
        if (tckt != null) {
            encData = new byte[ppData.length + tckt.length];
            System.arraycopy(tckt, 0, encData, 0, tckt.length);
            System.arraycopy(ppData, 0, encData, tckt.length, ppData.length);
        } else {
            encData = new byte[ppData.length];
            System.arraycopy(ppData, 0, encData, 0, ppData.length);
        }
        BlockEncryptor encryptor = new BlockEncryptor(encData, ppBlockSize,
                randomPadding, crypto, hash);

        encPpData = encryptor.getEncryptedArray();
        // Both lengths are passed so the header records where the ticket ends and the pen data
        // begins.
        if (tckt != null)
            secEncoder
                    .setEncryptedPenData(encPpData, ppData.length, (short) tckt.length);
        else
            secEncoder.setEncryptedPenData(encPpData, ppData.length);

        byte[] encRnd = encryptor.getEncryptedRandomPadding();
        secEncoder.setEncryptedRandomPadding(encRnd);

        secEncoder.setEncryptionFlag((byte) 2);

    }

    /**
     * Symmetric encryption initiate helper method.
     */
    private void initiate() throws IOException, MiladorException {

        // Set before createHash() reads the headers back.
        secEncoder.setEncryptionFlag((byte) 2);

        // Snapshot of the pen data. Later writes to protocolStream are not encrypted.
        ppData = protocolStream.toByteArray();

        secEncoder.setPenProtocolDataSize(ppData.length);

        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch (Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto : " + e);
            throw new MiladorException(
                    " Failed to initiate symmetric crypto : " + e);
        }

        crypto.setBlockSize(ENCRYPT_BLOCKSIZE);
        crypto.setInitialVector(null);
        hash.setBlockSize(HASHSIZE);
        // The IV is read after setInitialVector(null) and written to the header, where the decoder
        // takes it.
        iv = crypto.getInitialVector();
        secEncoder.setIv(iv);

        try {
            RandomGenerator generator = new RandomGenerator();
            randomPadding = generator.getRandom(ENCRYPT_BLOCKSIZE);
        } catch (IOException e) {
            Log.logInformation("Failed to generate new random padding."
                    + "Using default." + e);
            randomPadding = iv;
        }
        secEncoder.setRandomPaddingSize((byte) ENCRYPT_BLOCKSIZE);

        // Zero means no block size was set, so the default is 16 * 32 = 512 bytes.
        if (ppBlockSize == 0) {
            ppBlockSize = (short) (ENCRYPT_BLOCKSIZE * 32);
            secEncoder.setPpBlockSize(ppBlockSize);
        }
    }

    /**
     * Creates hash according to defined procedure.
     */
    private void createHash() throws IOException, MiladorException {

        // A 32-byte zero placeholder stands in for the hash while the headers are read back.
        // encode() replaces it with commonHash.
        byte[] hashDefault = new byte[HASHSIZE];
        secEncoder.setHashedOutput(hashDefault);

        // The headers are re-parsed so the hash covers the communication and security headers
        // exactly as a decoder splits them.
        SecurityHashDecoder shDecode = new SecurityHashDecoder(
                new ByteArrayInputStream(secEncoder.getHeaders()));
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        // The order must match the request decoder's checkHash(): headers, rnd, IV, padding.
        byteStream.write(shDecode.getCommunicationHeader());
        byteStream.write(shDecode.getSecurityHeader());
        byteStream.write(rnd);
        byteStream.write(iv);
        byteStream.write(randomPadding);

        byte[] hashBase = byteStream.toByteArray();
        Utilities.traceByteArray(this, hashBase, "Hash base");

        hash.setBlockSize(HASHSIZE);
        byte[] ha = hash.hashCode(hashBase, 0, hashBase.length);
        Utilities.traceByteArray(this, ha, "Hash");
        commonHash = ha;
    }

}
