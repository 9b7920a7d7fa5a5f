package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.InterPlsKey;
import com.milador.infra.core.security.InterPlsRequestEncoder;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.Signer;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.SignerImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Creates an inter PLS request message from a Client PLS. An inter PLS request message
 * is used to transport information from a Client PLS to a Server PLS. The following components
 * must be set for a message, using the relevant setMethods supplied by this interface:
 * Id of the requesting PLS, Id of the round trip with which the message is
 * associated, the output stream to which protocol data is written.
 *
 * When all the data have been written to the protocol output stream the message is encrypted
 * and encoded.
 */
public class InterPlsRequestEncoderImpl implements InterPlsRequestEncoder {
    //Symmetric Crypto
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    private SymmetricCrypto keyMaker = null;

    /**
     * Collects the pen protocol data. It is copied into ppData the first time encryption is set
     * up, so bytes written after the first encrypt call never reach the message.
     */
    private ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();
    private SecurityDataEncoder secEncoder = null;
    private byte[] ppData = null;
    private byte[] randomPadding = null;
    private byte[] iv = null;
    private boolean initiated = false;

    /**
     * Default constructor
     */
    public InterPlsRequestEncoderImpl() {
        secEncoder = new SecurityDataEncoder();
        // Communication type 4: inter PLS request
        secEncoder.setCommunicationType((byte) 4);
    }

    /**
     * Sets the round trip id.
     *
     * @param roundTripId round trip id;
     */
    @Override
    public void setRoundTripId(long roundTripId) {
        secEncoder.setSessionId(roundTripId);
    }

    /**
     * @see InterPlsRequestEncoder#getProtocolOutputStream()
     */
    @Override
    public OutputStream getProtocolOutputStream() throws IOException {
        // Every call wraps the same buffer, so all streams handed out append to one body.
        return new DataOutputStream(protocolStream);
    }

    /**
     * @see InterPlsRequestEncoder#setClientId(byte[])
     */
    @Override
    public void setClientId(byte[] clientId) {
        secEncoder.setPlsId(clientId);
    }

    /**
     * @see InterPlsRequestEncoder#encode()
     */
    @Override
    public byte[] encode() throws IOException, MiladorException {
        // encode needs a prior encrypt call, because createHash reads iv, randomPadding and
        // ppData, which only initiate sets.
        createHash();
        return secEncoder.getBytes();

    }

    /**
     * @see InterPlsRequestEncoder#encrypt(InterPlsKey)
     */
    @Override
    public void encrypt(InterPlsKey key) throws IOException, MiladorException {
        // Set the encryption flag to indicate that the IP-data
        // should be encrypted
        if (!initiated) {
            initiate();
        }

        // Encrypt the message
        crypto.setKey(key.getSymmetricKey());

        // The padding is encrypted ahead of the data. With 16 bytes of padding, bytes 0-15 of the
        // result are the encrypted padding and bytes from 16 on are the encrypted pen data.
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
        // The plain length is sent along because the encrypted data can be longer than ppData.
        secEncoder.setEncryptedPenData(encryptedData, ppData.length);

        secEncoder.setClientPlsKeyId(key.getClientKeyId());
        secEncoder.setServerPlsKeyId(key.getServerKeyId());
        secEncoder.setKeyTransport(key.getKeyTransport());
    }

    /**
     * Builds the key transport from a signature made with the given keys, derives the symmetric
     * key from the signature value and encrypts with it. The returned key can be passed to
     * encrypt(InterPlsKey) for later messages.
     */
    @Override
    public InterPlsKey encrypt(PrivateKey privateKey, PublicKey publicKey) throws IOException, MiladorException {
        // Runs initiate even if it ran before, so ppData, the iv and the padding are taken afresh.
        // The encrypt(key) call below then skips it because initiated is true.
        initiate();

        Signer signer = new SignerImpl(privateKey, publicKey);
        Signature signature = signer.getSignature();

        secEncoder.setClientPlsKeyId(signer.getSigningKey().getKeyId());
        secEncoder.setServerPlsKeyId(signer.getEncryptionKey().getKeyId());

        byte[] signedValue = signature.getSignedValue();
        secEncoder.setKeyTransport(signedValue);

        // InterPlsKey
        byte[] value = signature.getValue();
        // The symmetric key is the keyMaker hash of the signature value. The same key goes into
        // the returned InterPlsKey.
        byte[] symmetricKey = keyMaker.hashCode(value, 0, value.length);
        InterPlsKey key = new InterPlsKey(signedValue, symmetricKey,
                publicKey.getKeyId(), privateKey.getKeyId());

        encrypt(key);
        return key;
    }

    /**
     * initialize encryption parameters and generate the random padding.
     */
    private void initiate() throws IOException, MiladorException {
        // Bit value 2 is what the decoders test with "& 2" to treat a message as encrypted.
        secEncoder.setEncryptionFlag((byte) 2);
        // The recorded size is the plain length, before any growth from encryption.
        ppData = protocolStream.toByteArray();
        secEncoder.setPenProtocolDataSize(ppData.length);

        // Set up parameters for encryption
        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            keyMaker = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch (Exception ex) {
            String msg =
                    " Failed to initiate symmetric crypto : "
                            + ex;

            Log.logFatal(msg);
            throw new MiladorException(msg);
        }

        crypto.setBlockSize(16);
        // The vector read back below is whatever the crypto object holds after this call. It is
        // sent in the header so the receiver can decrypt.
        crypto.setInitialVector(null);

        // Set hash size
        hash.setBlockSize(32);
        keyMaker.setBlockSize(16);
        keyMaker.setInitialVector(null);

        // Store the iv in the message
        iv = crypto.getInitialVector();
        secEncoder.setIv(iv);

        // Make a new random padding
        try {
            RandomGenerator randomGenerator = new RandomGenerator();
            // 16 bytes matches the size announced by setRandomPaddingSize and the cipher block
            // size set above.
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
        // A placeholder of the final 32-byte size gives the headers their final length before they
        // are read back for hashing. The real hash then replaces it in the same slot.
        byte[] emptyHash = new byte[32];
        secEncoder.setHashedOutput(emptyHash);

        // The headers are parsed back so the hash covers exactly the header bytes a receiver will
        // see.
        SecurityHashDecoder hashDecoder = new SecurityHashDecoder(new ByteArrayInputStream(secEncoder.getHeaders()));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // This order must match the receiver's check: communication header, security header, iv,
        // padding, plain data.
        data.write(hashDecoder.getCommunicationHeader());
        data.write(hashDecoder.getSecurityHeader());
        data.write(iv);
        data.write(randomPadding);
        data.write(ppData);
        byte[] buffer = data.toByteArray();
        Utilities.traceByteArray(this, buffer, "Hash base");

        // 32 bytes matches the placeholder, so storing the real hash keeps the header length
        // unchanged.
        hash.setBlockSize(32);

        byte[] hashValue = hash.hashCode(buffer, 0, buffer.length);
        Utilities.traceByteArray(this, hashValue, "Hash");
        secEncoder.setHashedOutput(hashValue);
    }
}
