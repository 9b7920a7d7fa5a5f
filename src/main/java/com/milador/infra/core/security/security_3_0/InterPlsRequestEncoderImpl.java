package com.milador.infra.core.security.security_3_0;

import com.milador.infra.core.security.InterPlsKey;
import com.milador.infra.core.security.InterPlsRequestEncoder;
import com.milador.infra.core.security.Signature;
import com.milador.infra.core.security.Signer;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.common.RandomGenerator;
import com.milador.infra.core.security.common.SignerImpl;
import com.milador.util.MiladorException;
import com.milador.util.Log;

/**
 * Encoder for creating a plsMessage inter pls security protocol part.
 */
public class InterPlsRequestEncoderImpl implements InterPlsRequestEncoder {

    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    private SymmetricCrypto keyMaker = null;
    private java.io.ByteArrayOutputStream protocolStream = new java.io.ByteArrayOutputStream();
    private boolean initiated = false;

    private SecurityProtocolRecord secEncoder = new SecurityProtocolRecord();

    public InterPlsRequestEncoderImpl() {
        secEncoder.setCommunicationType((byte)4);
    }

    /**
     * Set the round trip id.
     * @param rtId The round trip id.
     */
    public void setRoundTripId(long rtId) {
        secEncoder.setRoundTripId(rtId);
    }

    /**
     * Return a stream to insert the data part of the protocol to encrypt.
     * @throws java.io.IOException
     */
    public java.io.OutputStream getProtocolOutputStream() throws java.io.IOException {
        return new java.io.DataOutputStream(protocolStream);
    }

    /**
     * Set the client id of the encoder part.
     * @param clientId The client id.
     */
    public void setClientId(byte[] clientId) {
        secEncoder.setPlsId(clientId);
    }

    /**
     * Encode the current parts so that they can be sent as a bytebuffer to the client.
     * @throws java.io.IOException At IO errors.
     * @throws MiladorException At formating errors.
     */
    public byte[] encode() throws java.io.IOException, MiladorException {
        secEncoder.validate(); // will throw if validation fails
        return secEncoder.getBytes();
    }

    /**
     * Encrypt using the key transport key and symmetric key.
     * @param inter_key The mix of public/private keys to symmetric key to use.
     */
    public void encrypt(InterPlsKey inter_key) throws java.io.IOException, MiladorException {
        if(!initiated) {
            initiate();
        }
        secEncoder.setEncryptionFlag((byte)2);
        secEncoder.setClientPlsKeyId(inter_key.getClientKeyId());
        secEncoder.setServerPlsKeyId(inter_key.getServerKeyId());
        secEncoder.setKeyTransport(inter_key.getKeyTransport());
        byte[] unencrypted = protocolStream.toByteArray();
        secEncoder.setDataSize(unencrypted.length);
        secEncoder.setData(unencrypted); // hashed; not sent, as the record is encrypted
        checkCommonHash();
        hash.setInitialVector(secEncoder.getCommonHash());
        crypto.setKey(inter_key.getSymmetricKey());
        byte[] unencryptedData = crypto.encrypt(unencrypted,0,unencrypted.length,secEncoder.getRandomPadding());

        byte[] tmp = new byte[secEncoder.getRandomPadding().length];
        System.arraycopy(unencryptedData,0,tmp,0,secEncoder.getRandomPadding().length);
        secEncoder.setEncryptedRandomPadding(tmp);

        tmp = new byte[unencryptedData.length - secEncoder.getRandomPadding().length];
        System.arraycopy(unencryptedData,secEncoder.getRandomPadding().length,tmp,0,tmp.length);
        secEncoder.setEncryptedData(tmp);
    }

    /**
     * Encrypt using the key transport key and symmetric key and return the resulting InterPlsKey.
     * @param signing_key The key to sign with.
     * @param encryption_key The key to encrypt with.
     * @return InterPlsKey used in encryption
     */
    public InterPlsKey encrypt(com.milador.infra.core.security.PrivateKey signing_key, com.milador.infra.core.security.PublicKey encryption_key) 
            throws java.io.IOException, MiladorException {
        if(!initiated) {
            initiate();
        }
        Signer signer = new SignerImpl(signing_key,encryption_key);
        Signature signature = signer.getSignature();
        secEncoder.setClientPlsKeyId(signer.getSigningKey().getKeyId());
        secEncoder.setServerPlsKeyId(signer.getEncryptionKey().getKeyId());
        byte[] keyTransKey = signature.getSignedValue();
        secEncoder.setKeyTransport(keyTransKey);
        byte[] signatureData = signature.getValue();
        byte[] sym_key = keyMaker.hashCode(signatureData,0,signatureData.length);
        InterPlsKey interKey = new InterPlsKey(keyTransKey,sym_key,encryption_key.getKeyId(),signing_key.getKeyId());
        encrypt(interKey);
        return interKey;
    }

    private void initiate() throws java.io.IOException, MiladorException {
        this.secEncoder.setEncryptionFlag((byte)2);
        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            keyMaker = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch(Exception e) {
            Log.logFatal(" Failed to initiate symmetric crypto : " + e);
            throw new MiladorException(" Failed to initiate symmetric crypto : " + e);
        }
        crypto.setBlockSize(16);
        crypto.setInitialVector(null);
        hash.setBlockSize(32);
        keyMaker.setBlockSize(16);
        keyMaker.setInitialVector(null);
        secEncoder.setIv(crypto.getInitialVector());
        try {
            RandomGenerator rand = new RandomGenerator();
            secEncoder.setRandomPadding(rand.getRandom(16));
        } catch(java.io.IOException ioe) {
            Log.logInformation("Failed to generate new random padding." + "Using default." + ioe);
            secEncoder.setRandomPadding(secEncoder.getIv());
        }
        initiated = true;
    }

    private void checkCommonHash() throws java.io.IOException, MiladorException {
        secEncoder.createCommonHash(hash);
    }
}
