package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.InterPlsRequestDecoder;
import com.milador.infra.core.security.InterPlsResponseEncoder;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates an inter PLS response message from a Server PLS. An inter PLS response message
 * is used to transport information from a Server PLS to a Client PLS. The following components
 * must be set for a message, using the relevant setMethods supplied by this interface:
 * Id of the responding PLS, Id of the round trip with which the message is
 * associated, the output stream to which protocol data (i.e. data sent back to client) is written.
 *
 * It must be possible to relate a response to a request. This can be done by decoding the
 * request message with an InterPlsRequestDecoder, and then using the decoder object as input
 * argument to the constructor of this class. Another constructor is also supplied; with it
 * the responsibility to relate a response to a request falls on the application.
 * When constructed from a request, the protocol data are encrypted, a hash over the message
 * content is constructed and the message is encoded into byte array form.
 */
public class InterPlsResponseEncoderImpl implements InterPlsResponseEncoder {
    private SecurityDataEncoder secEncoder = null;
    /**
     * Set only by the request-based constructor. When present, encode encrypts with the request's
     * symmetric key.
     */
    private InterPlsRequestDecoder plsDecoder =
            null;

    //Symmetric Crypto
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;

    private ByteArrayOutputStream protocolStream =
            new ByteArrayOutputStream();
    private byte[] iv = null;
    private byte[] randomPadding = null;
    private byte[] ppData = null;
    private boolean initiated = false;

    /**
     * Used when not constructed from a request.
     */
    public InterPlsResponseEncoderImpl() {
        secEncoder = new SecurityDataEncoder();
        // Communication type 5: inter PLS response
        secEncoder.setCommunicationType((byte) 5);
    }

    /**
     * Used when constructed from a request.
     *
     * @param request decoded IpRequest
     */
    public InterPlsResponseEncoderImpl(
            InterPlsRequestDecoder request) {
        secEncoder = new SecurityDataEncoder();
        plsDecoder = request;
        // The response carries the request's round trip id; setRoundTripId can still replace it.
        secEncoder.setSessionId(plsDecoder.getRoundTripId());
        // Communication type 5: inter PLS response
        secEncoder.setCommunicationType((byte) 5);
    }

    /**
     * Set the Server Id.
     *
     * @param id the Server Id.
     */
    @Override
    public void setServerId(byte[] id) {
        secEncoder.setPlsId(id);
    }

    /**
     * Set the session Id.
     *
     * @param id the session Id.
     */
    @Override
    public void setRoundTripId(long id) {
        secEncoder.setSessionId(id);
    }

    /**
     * @see InterPlsResponseEncoder#getProtocolOutputStream()
     */
    @Override
    public OutputStream getProtocolOutputStream() throws IOException {
        return new DataOutputStream(protocolStream);
    }

    /**
     * @see InterPlsResponseEncoder#encode()
     */
    @Override
    public byte[] encode() throws IOException, MiladorException {
        // All protocol data must be written before encode, since encryption copies the buffer
        // here. Any failure is rethrown as MiladorException carrying the cause's text.
        if (plsDecoder != null) {
            try {
                // If IP response class was initiated from IP request class
                // then encryption on ppData should be done.
                encrypt(plsDecoder.getInterPlsKey().getSymmetricKey());
            } catch (Exception ex) {
                throw new MiladorException(
                        " Error when calling encrypt " + ex);
            }
        }
        // The encryption flag decides, not plsDecoder, so a direct encrypt call is hashed too.
        // Unencrypted messages carry the plain data and no hash.
        if ((secEncoder.getEncryptionFlags()
                & 2) > 0) {
            createHash();
        } else {
            secEncoder.setPenProtocolData(
                    protocolStream.toByteArray());
        }
        return secEncoder.getBytes();
    }

    /**
     * @see InterPlsResponseEncoder#encrypt(byte[])
     */
    @Override
    public void encrypt(byte[] key) throws MiladorException, IOException {
        // Only the first call copies the buffer. Later calls with other keys re-encrypt the same
        // ppData and padding.
        if (!initiated) {
            initiate();
        }
        crypto.setKey(key);
        // The padding is encrypted ahead of the data. With 16 bytes of padding, bytes 0-15 go to
        // the padding field and the rest to the pen data.
        byte[] data = crypto.encrypt(ppData, 0, ppData.length, randomPadding);

        byte[] padding = new byte[randomPadding.length];
        System.arraycopy(data, 0, padding, 0, padding.length);

        byte[] encryptedData = new byte[data.length - padding.length];
        System.arraycopy(
                data,
                padding.length,
                encryptedData,
                0,
                encryptedData.length);

        secEncoder.setEncryptedRandomPadding(padding);
        // The plain length is sent because the encrypted data can be longer.
        secEncoder.setEncryptedPenData(encryptedData, ppData.length);
    }

    /**
     * initialize encryption parameters and generate the random padding.
     */
    private void initiate() throws IOException, MiladorException {
        // Bit value 2 marks the message as encrypted for the decoders.
        secEncoder.setEncryptionFlag((byte) 2);
        ppData = protocolStream.toByteArray();
        secEncoder.setPenProtocolDataSize(ppData.length);

        // Set up parameters for encryption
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

        // Block size 16 matches the 16-byte padding announced below.
        crypto.setBlockSize(16);
        crypto.setInitialVector(null);

        // Set hash size
        hash.setBlockSize(32);

        // Store the iv in the message
        iv = crypto.getInitialVector();
        secEncoder.setIv(iv);

        // Make a new random padding
        try {
            RandomGenerator randomGenerator = new RandomGenerator();
            randomPadding = randomGenerator.getRandom(16);
        } catch (IOException e) {
            Log.logInformation("Failed to generate new random padding." +
                    "Using default." + e);
            //Use iv
            randomPadding = iv;
        }

        secEncoder.setRandomPaddingSize((byte) 16);

        initiated = true;
    }

    /**
     * Construct a hash over the security header, the iv, the random
     * padding, and the penprotocol data.
     *
     * @throws IOException rethrows IOException
     * @throws MiladorException rethrows MiladorException
     */
    private void createHash() throws IOException, MiladorException {
        // A 32-byte placeholder fixes the header length before the headers are read back for
        // hashing. The real hash replaces it in the same slot.
        byte[] emptyHash = new byte[32];
        secEncoder.setHashedOutput(emptyHash);

        SecurityHashDecoder hashDecoder = new SecurityHashDecoder(new ByteArrayInputStream(secEncoder.getHeaders()));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // This order must match the client decoder's check: communication header, security header,
        // iv, padding, plain data.
        data.write(hashDecoder.getCommunicationHeader());
        data.write(hashDecoder.getSecurityHeader());
        data.write(iv);
        data.write(randomPadding);
        data.write(ppData);
        byte[] buffer = data.toByteArray();
        Utilities.traceByteArray(this, buffer, "Hash base");

        // 32 bytes matches the placeholder, so storing the hash keeps the header length unchanged.
        hash.setBlockSize(32);

        byte[] hashValue = hash.hashCode(buffer, 0, buffer.length);
        Utilities.traceByteArray(this, hashValue, "Hash");
        secEncoder.setHashedOutput(hashValue);
    }
}
