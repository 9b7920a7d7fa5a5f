package com.milador.infra.core.security.security_1_0;

import com.milador.infra.core.security.ContentNotDecryptedException;
import com.milador.infra.core.security.InvalidTicketException;
import com.milador.infra.core.security.PrivateKey;
import com.milador.infra.core.security.PublicKey;
import com.milador.infra.core.security.SymmetricCrypto;
import com.milador.infra.core.security.SymmetricCryptoFactory;
import com.milador.infra.core.security.TicketDecoder;
import com.milador.infra.core.security.common.DecryptorImpl;
import com.milador.infra.core.security.common.Utilities;
import com.milador.util.MiladorException;
import com.milador.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This is the class implementing the {@link TicketDecoder} interface.
 * The class parses a ticket and saves and provides access methods for the contents of the ticket.
 * Before the ticket contents can be used the ticket must be authenticated, by calling {@link #validate(PublicKey, PrivateKey, long)}.
 *
 * @see TicketDecoder
 */
public class TicketDecoderImpl implements TicketDecoder {
    private static final int HASHSIZE = 32;
    private static final int TICKET_ID_LENGTH = 16;

    private int valid = 0;
    private int ansKeyId = 0;
    private int ashKeyId = 0;
    private short ticketHeaderSize = 0;
    private short signatureSize = 0;
    private int contentSize = 0;
    private byte ivSize = 0;
    private byte randomPaddingSize = 0;
    private short hashSize = 0;
    private byte[] digitalSignature = null;
    private byte[] unsignedValue = null;
    private byte[] content = null;
    private byte[] encryptedContent = null;
    private byte[] iv = null;
    private byte[] randomPadding = null;
    private byte[] hashedOutput = null;
    private long penId = 0;
    private long timestamp = 0;
    private byte[] id = null;
    private SymmetricCrypto crypto = null;
    private boolean authenticated = false;
    private byte[] excessiveBytes = null;

    public TicketDecoderImpl(InputStream inStream) throws IOException, MiladorException {
        DataInputStream in = new DataInputStream(inStream);
        parseTicketHeader(in);
        parseTicketData(in);
        try {
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        }
        catch (Exception e) {
            Log.logError(" Failed to initiate symmetric crypto ");
        }
    }

    public int getValidityTime() {
        return valid;
    }

    public int getServerKeyId() {
        return ansKeyId;
    }

    public int getApplicationKeyId() {
        return ashKeyId;
    }

    /**
     * Validates and authenticates the ticket
     * @param ansKey The public key used for authentication 
     * @param ashKey The private key used for decryption
     * @param penId The penId that should be in the decrypted ticket
     * @param validTime The time in seconds that the ticket is valid for
     * @throws InvalidTicketException if the ticket cannot be authenticated
     */
    public void validate(PublicKey ansKey, PrivateKey ashKey, long penId, int validTime) throws InvalidTicketException {
        if (getServerKeyId() != ansKey.getKeyId())
            throw new InvalidTicketException(new StringBuffer().append(" ServerKey mismatch. Got key ").append(ansKey.getKeyId()).append(" expected key ").append(getServerKeyId()).toString());
        if (getApplicationKeyId() != ashKey.getKeyId())
            throw new InvalidTicketException(new StringBuffer().append(" ApplicationKey mismatch. Got key ").append(ashKey.getKeyId()).append(" expected key ").append(getApplicationKeyId()).toString());
        try {
            authenticate(ansKey, ashKey);
        }
        catch (IOException io) {
            throw new InvalidTicketException(new StringBuffer().append(" Ticket validation failed ").append(io).toString());
        }
        catch (MiladorException e) {
            throw new InvalidTicketException(new StringBuffer().append(" Ticket validation failed ").append(e).toString());
        }
        try {
            if (getPenId() != penId)
                throw new InvalidTicketException(" Wrong penID in ticket ");
            if (getTimestamp()+validTime*1000L < System.currentTimeMillis())
                throw new InvalidTicketException(" Ticket expired ");                
        }
        catch (ContentNotDecryptedException e) {
            throw new InvalidTicketException(new StringBuffer().append(" Ticket not decrypted, due to previous errors ").append(e).toString());
        }
    }

    /**
     * Same as validate({@link PublicKey}, {@link PrivateKey}, {@link long}, {@link int}) but for the validity time the preset validity time from {@link #getValidityTime()} is used.
     * @param ansKey
     * @param ashKey
     * @param penId
     * @throws InvalidTicketException
     */
    public void validate(PublicKey ansKey, PrivateKey ashKey, long penId) throws InvalidTicketException {
        validate(ansKey, ashKey, penId, getValidityTime());
    }


    private void authenticate(PublicKey ansKey, PrivateKey ashKey) throws IOException, MiladorException {
        DecryptorImpl dAns = new DecryptorImpl(ansKey);
        byte[] useSign = dAns.decrypt(digitalSignature);
        DecryptorImpl dAsh = new DecryptorImpl(ashKey);
        unsignedValue = dAsh.decrypt(useSign);
        Log.trace(this, new StringBuffer().append(" Using lookup server key: ").append(ansKey.getKeyId()).append(" and application key : ").append(ashKey.getKeyId()).toString());
        Utilities.traceByteArray(this, digitalSignature, " Signature ");
        Utilities.traceByteArray(this, useSign, " Middle decrypted value ");
        Utilities.traceByteArray(this, unsignedValue, " Final decrypted value ");
        if (unsignedValue.length <= 2) {
            throw new MiladorException(" Ticket: Resolved random value too short ");
        }
            decrypt();
            checkHash();
        authenticated = true;
    }

    private void decrypt() throws IOException, MiladorException {
        byte[] plainText = null;

        int blockSize = randomPaddingSize;

        int byteCount = contentSize;
        if (crypto == null)
            crypto = SymmetricCryptoFactory.create("com.milador.infra.core.security.common.Rijndael");
        crypto.setBlockSize(blockSize);
        byte[] key = crypto.hashCode(unsignedValue, 0, unsignedValue.length);
        crypto.setKey(key);
        crypto.setInitialVector(iv);
        plainText = crypto.decrypt(encryptedContent, 0, encryptedContent.length);
        randomPadding = new byte[blockSize];
        System.arraycopy(plainText, 0, randomPadding, 0, randomPadding.length);
        content = new byte[byteCount];
        System.arraycopy(plainText, randomPadding.length, content, 0, content.length);
        parseDecryptedContent();
    }

    /**
     * Gets the penId in the ticket. Or throws an exception if the ticket has not been decrypted yet.
     * @return the penId in the ticket
     * @throws ContentNotDecryptedException if the ticket has not been decrypted yet.
     */
    public long getPenId() throws ContentNotDecryptedException {
        if (!authenticated)
            throw new ContentNotDecryptedException(" Ticket is not decrypted "); 
        return penId;
    }

    /**
     * Gets the Ticket ID in the ticket. Or throws an exception if the ticket has not been decrypted yet.
     * @return the Ticket ID in the ticket
     * @throws ContentNotDecryptedException if the ticket has not been decrypted yet.
     */
    public byte[] getTicketId() throws ContentNotDecryptedException {
        if (!authenticated)
            throw new ContentNotDecryptedException(" Ticket is not decrypted "); 
        return id;
    }

    /**
     * Gets the Timestamp in the ticket. Or throws an exception if the ticket has not been decrypted yet.
     * @return the Timestamp in the ticket
     * @throws ContentNotDecryptedException if the ticket has not been decrypted yet.
     */
    public long getTimestamp() throws ContentNotDecryptedException {
        if (!authenticated)
            throw new ContentNotDecryptedException(" Ticket is not decrypted "); 
        return timestamp;
    }

    private void parseTicketHeader(DataInputStream in) throws IOException {
        ticketHeaderSize = in.readShort();
        valid = in.readInt();
        ansKeyId = in.readInt();
        ashKeyId = in.readInt();
        signatureSize = in.readShort();
        ivSize = in.readByte();
        randomPaddingSize = in.readByte();
        contentSize = in.readShort();
        hashSize = in.readShort();
        if (signatureSize < 0 || ivSize < 0 || randomPaddingSize <= 0 || contentSize < 0 || hashSize < 0) {
            throw new IOException(" Malformed ticket header ");
        }
        int expectedSize = 22; // Size of the header fields read above
        if (ticketHeaderSize - expectedSize > 0) {
            Log.logWarning(new StringBuffer().append(" TicketHeader ").append(ticketHeaderSize - expectedSize).append(" bytes longer than expected. ").toString());
            excessiveBytes = new byte[ticketHeaderSize - expectedSize];
            in.readFully(excessiveBytes, 0, excessiveBytes.length);
        }
    }

    private void parseTicketData(DataInputStream in) throws IOException {
        digitalSignature = new byte[signatureSize];
        in.readFully(digitalSignature, 0, digitalSignature.length);
        iv = new byte[ivSize];
        in.readFully(iv, 0, iv.length);
        int blockSize = randomPaddingSize;
        int byteCount = contentSize;
        if(byteCount % blockSize != 0) {
            byteCount += blockSize - (byteCount % blockSize);
        }
        encryptedContent = new byte[randomPaddingSize + byteCount];
        in.readFully(encryptedContent, 0, encryptedContent.length);
        hashedOutput = new byte[hashSize];
        in.readFully(hashedOutput, 0, hashedOutput.length);
    }

    private void parseDecryptedContent() throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        DataInputStream din = new DataInputStream(bais);
        timestamp = din.readLong();
        id = new byte[TICKET_ID_LENGTH];
        din.readFully(id, 0, id.length);
        penId = din.readLong();
    }

    private void checkHash() throws IOException, MiladorException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream cout = new DataOutputStream(baos);
        cout.writeShort(ticketHeaderSize);
        cout.writeInt(valid);
        cout.writeInt(ansKeyId);
        cout.writeInt(ashKeyId);
        cout.writeShort(digitalSignature.length);
        cout.writeByte(iv.length);
        cout.writeByte(randomPadding.length);
        cout.writeShort(content.length);
        cout.writeShort(HASHSIZE);
        if (excessiveBytes != null) {
            cout.write(excessiveBytes);
        }
        cout.write(unsignedValue);
        cout.write(iv);
        cout.write(randomPadding);
        cout.writeLong(timestamp);
        cout.write(id);
        cout.writeLong(penId);
        byte[] content = baos.toByteArray();
        Utilities.traceByteArray(this, content, "Hash base");
        Utilities.traceByteArray(this, hashedOutput, " Received hash ");
        crypto.setBlockSize(HASHSIZE);
        byte[] body = crypto.hashCode(content, 0, content.length);
        Utilities.traceByteArray(this, body, " Calculated hash ");
        if (body.length != hashedOutput.length) {
            throw new MiladorException("Hashcode length mismatch");
        }
        else {
            for (int i = 0; i < body.length; i++) {
                if (body[i] != hashedOutput[i]) {
                    throw new MiladorException("Hashcode mismatch");
                }
            }
        }
    }
}
