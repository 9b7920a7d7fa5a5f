/*
 * Parses an encoded lookup request through SecurityDataDecoder and rejects any communication type
 * other than 0. Unlike the response decoder, it always builds its Rijndael-based crypto and hash
 * objects. Pen id, round trip id and pen protocol version and block size are read straight from
 * the header. For encrypted content, decrypt joins the ciphertext and passes it to BlockDecryptor
 * together with the pen protocol block size. It then checks a hash over headers, IV and random
 * padding, and passes that hash to BlockDecryptor.verifyHashes. Only after both checks does it
 * expose the payload and the symmetric key.
 */
package com.milador.infra.core.security.security_2_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.LookupRequestDecoder;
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
 * Decodes a Lookup Request message.
 *
 */
public class LookupRequestDecoderImpl implements LookupRequestDecoder {

    //Symmetric Crypto
    private SymmetricCrypto crypto = null;
    private SymmetricCrypto hash = null;
    private SecurityDataDecoder secDecoder = null;
    private boolean decrypted = false;
    /**
     * This holds the key given to decrypt. getSymmetricKey hands it out only after decryption has
     * succeeded.
     */
    private byte[] symKey = null;
    private byte[] randomPadding = null;
    private byte[] ppData = null;
    /**
     * This is the verified header hash. checkHash fills it, and decrypt passes it on to the block
     * decryptor.
     */
    private byte[] commonHash = null;

    /**
     * Creates a LookupRequestDecoderImpl based on data from protocolData.
     *
     * @param protocolData the encoded LupRequest
     * @throws IOException rethrows IOException
     * @throws MiladorException if encoded content is not a LUP request
     */
    public LookupRequestDecoderImpl(InputStream protocolData)
            throws IOException, MiladorException {
        secDecoder = new SecurityDataDecoder(protocolData);

        //Make sure that content is of expected type (0: lookup request)
        if (secDecoder.getCommunicationType()
                != 0) {
            throw new MiladorException(
                    "Invalid decoder for communication type "
                            + secDecoder.getCommunicationType());
        }

        // Create encryption providers
        try {
            // Created even for plain requests, so a crypto setup failure rejects any lookup
            // request, encrypted or not.
            crypto =

                    SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
            hash =

                    SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        } catch (Exception ex) {
            String msg =
                    " Failed to initiate symmetric crypto : "
                            + ex;

            Log.logFatal(msg);
            throw new MiladorException(msg);
        }
    }

    /**
     * @see LookupRequestDecoder#getPenId()
     */
    @Override
    public long getPenId() {
        return secDecoder.getPenId();
    }

    /**
     * @see LookupRequestDecoder#getRoundTripId()
     */
    @Override
    public long getRoundTripId() {
        return secDecoder.getSessionId();
    }

    /**
     * @see LookupRequestDecoder#getPenProtocolVersion()
     */
    @Override
    public short getPenProtocolVersion() {
        return secDecoder.getPpVersion();
    }

    /**
     * @see LookupRequestDecoder#getPenProtocolBlockSize()
     */
    @Override
    public short getPenProtocolBlockSize() {
        return secDecoder.getPpBlockSize();
    }

    /**
     * @see LookupRequestDecoder#isEncrypted()
     */
    @Override
    public boolean isEncrypted() {
        // Only the bit with value 2 is tested, so flags of 3 count as encrypted and flags of 1 do
        // not.
        return ((secDecoder.getEncryptionFlags()
                & 2) > 0);
    }

    /**
     * @see LookupRequestDecoder#getSymmetricKey()
     */
    @Override
    public byte[] getSymmetricKey()
            throws ContentNotDecryptedException, MiladorException {
        if (!isEncrypted()) {
            throw new MiladorException("Content not encrypted");
        }
        // A key is returned only after decrypt has run to its end. A failed decrypt leaves this
        // throwing ContentNotDecryptedException.
        if (decrypted) {
            return symKey;
        } else {
            throw new ContentNotDecryptedException(" Symmetric key not available: ");
        }
    }

    /**
     * @see LookupRequestDecoder#decrypt(byte[])
     */
    @Override
    public void decrypt(byte[] key)
            throws IOException, MiladorException {
        // The key is stored before the encryption check, but getSymmetricKey still refuses it
        // until decrypted is true.
        symKey = key;
        if (!isEncrypted()) {
            throw new MiladorException("Content not encrypted");
        }

        // The header sizes are checked only for being negative here. The payload size is checked
        // against the decrypted length after decryption.
        byte padSize = secDecoder.getRandomPaddingSize();
        int size = secDecoder.getPenProtocolDataSize();
        if (padSize < 0) {
            throw new MiladorException("Invalid random padding size " + padSize);
        }
        if (size < 0) {
            throw new MiladorException("Invalid pen protocol data size " + size);
        }
        // The padding size doubles as the cipher block size.
        crypto.setBlockSize(padSize);
        crypto.setKey(symKey);
        crypto.setInitialVector(secDecoder.getIv());
        // The hash block size comes from the header's hash size and is used by BlockDecryptor.
        // checkHash later resets it to the received hash length.
        hash.setBlockSize(secDecoder.getHashSize());

        // Encrypted padding comes first and encrypted payload second, so the joined buffer starts
        // with the padding the decryptor splits off.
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

        // BlockDecryptor receives the joined ciphertext, the pen protocol block size, the declared
        // payload size and both crypto objects. The payload and the random padding are then read
        // back from it.
        BlockDecryptor decr =
                new BlockDecryptor(
                        encryptedData,
                        secDecoder.getPpBlockSize(),
                        size,
                        crypto,
                        hash);
        byte[] decryptedData = decr.getData();
        randomPadding = decr.getRandomPadding();

        // checkHash must run before verifyHashes, because it sets commonHash, which verifyHashes
        // is given.
        checkHash();
        decr.verifyHashes(commonHash);

        //decryptedLength may be larger than size if encrypted
        if (size > decryptedData.length) {
            throw new MiladorException("Invalid pen protocol data size " + size);
        }
        ppData = new byte[size];
        System.arraycopy(decryptedData, 0, ppData, 0, size);
        decrypted = true;
    }

    /**
     * @see LookupRequestDecoder#getPenProtocolInputStream()
     */
    @Override
    public InputStream getPenProtocolInputStream()
            throws IOException, MiladorException, ContentNotDecryptedException {
        if (isEncrypted()) {
            if (!decrypted) {
                throw new ContentNotDecryptedException();
            } else {
                return new ByteArrayInputStream(ppData);
            }
        } else {
            return new ByteArrayInputStream(secDecoder.getPenProtocolData());
        }
    }

    /**
     * Perform a hash check over the security header, the iv,
     * and the random padding.
     *
     * @throws IOException rethrows a caught IOException
     * @throws MiladorException if the calculated and received hashes mismatch or if the
     * lenghts of the aforementioned hashes does not correspond
     */
    private void checkHash() throws IOException, MiladorException {
        //Perform hash calculation
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Unlike the response decoder, the payload is not part of this hash base: only headers, IV
        // and random padding are.
        data.write(secDecoder.getCommunicationHeader());
        data.write(secDecoder.getSecurityHeader());
        data.write(secDecoder.getIv());
        data.write(randomPadding);
        byte[] buffer = data.toByteArray();
        Utilities.traceByteArray(this, buffer, "Hash base");

        //Get the received hash
        byte[] receivedHash = secDecoder.getHashedOutput();
        Utilities.traceByteArray(this, receivedHash, "receivedHash");

        // The hash length follows the received hash, so the request is checked at whatever length
        // it carries.
        hash.setBlockSize(receivedHash.length);
        byte[] calculatedHash = hash.hashCode(buffer, 0, buffer.length);
        Utilities.traceByteArray(this, calculatedHash, "calculatedHash");

        //Compare hashes
        if (calculatedHash.length != receivedHash.length) {
            throw new MiladorException("Hashcode length mismatch");
        }

        for (int i = 0; i < calculatedHash.length; i++) {
            if (calculatedHash[i] != receivedHash[i]) {
                throw new MiladorException("Hashcode mismatch");
            }
        }
        // Stored only after every byte has matched, so verifyHashes never sees an unchecked hash.
        commonHash = calculatedHash;
    }

	@Override
	public byte getCommunicationType() {
		// Returns the constant 0 without reading the header. The constructor has already rejected
		// any other type.
		return 0;
	}
}
